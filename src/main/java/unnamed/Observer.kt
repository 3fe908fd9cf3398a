/*
 * Runs subscription work on the App.pool executor and delivers emissions on the Android main
 * thread.
 */
package unnamed

import asia.digitalcreative.vice.App
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<T>.process(): Observable<T> = this.subscribeOn(Schedulers.from(App.pool)).observeOn(AndroidSchedulers.mainThread())
