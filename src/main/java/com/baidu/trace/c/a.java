/*
 * Builds requests for three service kinds (entity, geofence, track) and sends each on its own e
 * thread; it also holds two string helpers for the replies. Each public overload tags the request
 * with its service type and calls the private a, which appends os, sdk_version, cuid and pcn to
 * the caller's parameter string and starts the thread. The cuid value is fetched once and then
 * kept in a static field, as long as it is non-empty. The static ints a, b and c pick the scheme
 * that e.run checks, and c starts equal to b.
 */
package com.baidu.trace.c;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnGeoFenceListener;
import com.baidu.trace.OnTrackListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public final class a {
    /**
     * Each use tests a substring of exactly four characters, so find() succeeds only when all four
     * are hex digits.
     */
    private static final Pattern hexPattern;

    // cached device cuid
    private static String cuid;

    // http scheme
    public static int a;

    // https scheme
    public static int b;

    // scheme in use
    public static int c;

    static {
        hexPattern = Pattern.compile("[0-9A-Fa-f]{4}");

        cuid = "";

        a = 0;

        b = 1;

        // e.run sends over HTTPS while c equals b and over plain HTTP while it equals a; any other
        // value sends nothing.
        c = b;
    }

    /**
     * Reads the whole stream as text; a null stream gives "" and a read error gives null.
     */
    static String b(InputStream is) {
        String str = "";

        if (is == null)
            return str;

        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        try {
            String line;

            while ((line = in.readLine()) != null) {
                // Line breaks are dropped: a body of "ab" and "cd" on two lines yields "abcd".
                str += line;
            }
        } catch (Exception e) {
            // a cut-off answer is no answer
            str = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }

        return str;
    }

    // Replaces backslash-u hex escapes with the characters they encode.
    static String a(String s) {
        String rt = "";

        // Null or empty input returns "".
        if (!TextUtils.isEmpty(s)) {
            final StringBuilder ucodeBuffer = new StringBuilder("");

            int bufferLength = s.length();

            for (int i = 0; i < bufferLength; i++) {
                char ch1 = s.charAt(i);
                // A backslash that is the last character falls to the else branch and is copied as
                // is.
                if (ch1 == '\\' && i < bufferLength - 1) {
                    char ch2 = s.charAt(++i);
                    if (ch2 == 'u' && i <= bufferLength - 5) {
                        String hex = s.substring(i + 1, i + 5);
                        if (hexPattern.matcher(hex).find()) {
                            ucodeBuffer.append((char) Integer.parseInt(hex, 16));

                            i += 4;
                        } else {
                            ucodeBuffer.append(ch1).append(ch2);
                        }
                    } else {
                        // The character after the backslash is consumed here, so a doubled
                        // backslash followed by u0041 stays literal text.
                        ucodeBuffer.append(ch1).append(ch2);
                    }
                } else {
                    ucodeBuffer.append(ch1);
                }
            }

            rt = ucodeBuffer.toString();
        }

        return rt;
    }

    public static void a(Context context, String serviceUrl,
                         String method, int requestId, String parameters,
                         OnEntityListener listener) {
        // Only this overload passes its listener on; e.run casts it to OnEntityListener.
        a(context, "entity", serviceUrl, method, requestId, parameters,
                listener);
    }

    public static void a(Context context, String serviceUrl,
                         String method, int requestId, String parameters,
                         OnGeoFenceListener listener) {
        a(context, "geofence", serviceUrl, method, requestId,
                parameters, null);
    }

    public static void a(Context context, String serviceUrl,
                         String method, int requestId, String parameters,
                         OnTrackListener listener) {
        a(context, "track", serviceUrl, method, requestId, parameters,
                null);
    }

    private static void a(Context context, String serviceType,
                          String serviceUrl, String method, int requestId, String parameters,
                          Object listener) {
        // parameters must be non-null, since new StringBuffer(null) throws NullPointerException;
        // the values appended below are not URL-encoded here.
        StringBuffer sb = new StringBuffer(parameters);

        sb.append("&").append("os").append("=").append(g.b());
        sb.append("&").append("sdk_version").append("=")
                .append(g.c());

        if (TextUtils.isEmpty(cuid)) {
            cuid = g.c(context);
        }

        sb.append("&").append("cuid").append("=").append(cuid);
        sb.append("&").append("pcn").append("=")
                .append(g.d(context));

        String requestContent = sb.toString();

        // All fields are set before start(), which makes them visible to the new thread; this call
        // returns at once and the reply is handled on that thread.
        e task = new e();
        task.serviceType = serviceType;
        task.requestId = requestId;
        task.serviceUrl = serviceUrl;
        task.method = method;
        task.requestContent = requestContent;
        task.listener = listener;
        task.start();
    }
}
