package com.zalnerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnerio.server.utils.MD5Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stub server per test run on a free port, set as `server.url`
 * before Constant loads; helpers to idle the main looper and to act as the operator.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String URL_KEY = "server.url";

    static {
        if (System.getProperty(URL_KEY) == null) {
            try {
                StubServer server = new StubServer(0);
                server.start();
                System.setProperty(URL_KEY, "http://127.0.0.1:" + server.getListeningPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Each case starts from the server's seed. */
    @Before
    public void resetServer() {
        post("/operator/reset");
    }

    /** Idles the main looper until the condition holds or the time runs out; returns the condition. */
    protected static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Idles the main looper until every request the app has sent is answered and its answer handled. */
    protected static boolean answered() {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
        return idleUntil(() -> {
            if (client.dispatcher().runningCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return client.dispatcher().runningCallsCount() == 0;
        }, 5000);
    }

    /** A plain form POST to the stub server (operator routes); returns the body. */
    protected static String post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(URL_KEY) + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and sets up `cls`; an intent that names a component must name `cls`. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent.getComponent() != null) assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that `a` started next, or null. */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the activity started last is `cls` (earlier ones may still be listed); answers its intent. */
    static Intent started(Activity a, Class<?> cls) {
        assertTrue(cls.getName(), idleUntil(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        }, 5000));
        return next(a);
    }

    /** Waits for this toast, then forgets the toasts so that the next wait needs a new one. */
    static void toast(String text) {
        assertTrue(text, idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
        ShadowToast.reset();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for the PopInfo popup with `msg`, then closes it with its OK. */
    static void popup(String msg) {
        assertTrue(msg, idleUntil(() -> popup() != null && popup().isShowing()
                && msg.equals(text(popup().getContentView(), R.id.tePopMsg)), 5000));
        PopupWindow w = popup();
        w.getContentView().findViewById(R.id.teOk).performClick();
        assertFalse(w.isShowing());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** Clicks the view showing `text` (views bound by android:onClick have no id). */
    static void click(Activity a, String text) {
        assertTrue(find(a.getWindow().getDecorView(), text).performClick());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Saves a login in "Login" as LoginActivity does after code 200. */
    protected static void saveLogin(String phone, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("mPhone", phone).putString("mPassword", MD5Utils.MD532(password)).putString("token", token(phone, password)).commit();
    }

    /** The login's token, which the server checks. */
    static String token(String phone, String password) {
        return MD5Utils.MD532("SALT_PREFIX" + phone + "SALT_MIDDLE" + MD5Utils.MD532(password) + "SALT_SUFFIX");
    }
}
