/*
 * Runs the app headlessly in a single test method, taking every input from system properties and
 * writing only to standard output and the target directory. The login step and the launch share
 * one Robolectric application, so whatever the login leaves in app state is there when the
 * launcher activity starts.
 */
package com.zalnerio.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric against the stub server at -Dserver.url (README): logs in first
 * through LoginActivity when -Dapp.phone and -Dapp.password are given, starts the manifest's
 * LAUNCHER activity, idles the main looper, prints the visible texts and saves target/launcher.png.
 * Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Login runs only when app.phone is set; the password falls back to an empty string.
        String phone = System.getProperty("app.phone");
        if (phone != null) {
            Activity login = Robolectric.buildActivity(com.zalnerio.server.activity.LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.mPutPhone)).setText(phone);
            ((EditText) login.findViewById(R.id.mPutPass)).setText(System.getProperty("app.password", ""));
            login.findViewById(R.id.mBTLogin).performClick();
            // Three seconds of real time with the looper idled lets the login answer come back and
            // be handled before launch.
            idle(3000);
        }
        // The launcher activity is resolved from the manifest through the launch intent and then
        // loaded by class name.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // app.seconds defaults to 4, which gives the screen 4000 ms to load its data before the
        // dump.
        idle(Long.getLong("app.seconds", 4) * 1000);
        System.out.println("== " + cls.getSimpleName() + " against " + System.getProperty("server.url", "http://127.0.0.1:8080"));
        // Prints the text of every shown TextView depth-first, including EditTexts and buttons.
        print(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        try {
            // A zero-sized decor makes createBitmap throw, and missing native graphics can raise a
            // LinkageError; both are printed instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/launcher.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== window saved to " + png.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== no screenshot here: " + e);
        }
    }

    /**
     * Waits in wall-clock time and idles the main looper every 50 ms, so results from other
     * threads are handled as they arrive.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
