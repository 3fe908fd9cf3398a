/*
 * Stores typed key-value pairs in one app-private SharedPreferences file named by
 * DEFAULT_PREF_NAME. Each call opens that file again through context.getSharedPreferences, so all
 * methods share the same store. Setters write through apply(), so a value can be read back at once
 * even though the disk write finishes later.
 */
package asia.digitalcreative.vice.util

import android.content.Context

object PreferencesUtils {
    val DEFAULT_PREF_NAME = "vice_app.pref"

    /**
     * When the key is absent, getString returns defVal, which is never null, so the !! does not
     * throw in that case. If the key holds a value of another type, the read throws
     * ClassCastException.
     */
    fun getStringPreference(context: Context, key: String, defVal: String = ""): String {
        val prefs = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE)
        return prefs.getString(key, defVal)!!
    }


    fun getPreferenceBoolean(context: Context, key: String,
                             defValue: Boolean): Boolean {
        val prefs = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE)
        return prefs.getBoolean(key, defValue)
    }

    /**
     * The getters do not convert between types. A key written with setPreference(ctx, "k", 5) is
     * stored as an Int, so getPreferenceLong(ctx, "k", 0L) throws ClassCastException.
     */
    fun getPreferenceInt(context: Context, key: String, defValue: Int): Int {
        val prefs = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE)
        return prefs.getInt(key, defValue)
    }
    fun getPreferenceLong(context: Context, key: String, defaulValue: Long): Long {
        val prefs = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE)
        return prefs.getLong(key, defaulValue)
    }

    fun getPreferenceFloat(context: Context, key: String, defValue: Float): Float {
        val prefs = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE)
        return prefs.getFloat(key, defValue)
    }


    /**
     * Kotlin picks the overload from the static type of value. A literal 5 goes to the Int version
     * and 5L to the Long version, and that choice decides which getter can read the key back.
     */
    fun setPreference(context: Context, key: String, value: Boolean) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.putBoolean(key, value)
        prefsPrivateEditor.apply()
    }

    fun setPreference(context: Context, key: String, value: String) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.putString(key, value)
        prefsPrivateEditor.apply()
    }

    fun setPreference(context: Context, key: String, value: Int) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.putInt(key, value)
        prefsPrivateEditor.apply()
    }

    fun setPreference(context: Context, key: String, value: Long) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.putLong(key, value)
        prefsPrivateEditor.apply()
    }

    fun setPreference(context: Context, key: String, value: Float) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.putFloat(key, value)
        prefsPrivateEditor.apply()
    }

    /**
     * After this call, every getter returns its default for the key.
     */
    fun removePreference(context: Context, key: String) {
        val prefsPrivateEditor = context.getSharedPreferences(DEFAULT_PREF_NAME,
                Context.MODE_PRIVATE).edit()
        prefsPrivateEditor.remove(key)
        prefsPrivateEditor.apply()
    }
}
