// Compile-time stand-in for androidx.appcompat.app.AppCompatActivity (not on Maven Central):
// Cordova 10's CordovaInterface.getActivity() returns this type.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {}
