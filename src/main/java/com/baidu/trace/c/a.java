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
    private static final Pattern d_3;

    // cached device cuid
    private static String e_3;

    // http scheme
    public static int a;

    // https scheme
    public static int b;

    // scheme in use
    public static int c;

    static {
        d_3 = Pattern.compile("[0-9A-Fa-f]{4}");

        e_3 = "";

        a = 0;

        b = 1;

        c = b;
    }

    static String b(InputStream is) {
        String str = "";

        if (is == null)
            return str;

        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        try {
            String line;

            while ((line = in.readLine()) != null) {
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

        if (!TextUtils.isEmpty(s)) {
            final StringBuilder ucodeBuffer = new StringBuilder("");

            int bufferLength = s.length();

            for (int i = 0; i < bufferLength; i++) {
                char ch1 = s.charAt(i);
                if (ch1 == '\\' && i < bufferLength - 1) {
                    char ch2 = s.charAt(++i);
                    if (ch2 == 'u' && i <= bufferLength - 5) {
                        String hex = s.substring(i + 1, i + 5);
                        if (d_3.matcher(hex).find()) {
                            ucodeBuffer.append((char) Integer.parseInt(hex, 16));

                            i += 4;
                        } else {
                            ucodeBuffer.append(ch1).append(ch2);
                        }
                    } else {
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
        StringBuffer sb = new StringBuffer(parameters);

        sb.append("&").append("os").append("=").append(g.b());
        sb.append("&").append("sdk_version").append("=")
                .append(g.c());

        if (TextUtils.isEmpty(e_3)) {
            e_3 = g.c(context);
        }

        sb.append("&").append("cuid").append("=").append(e_3);
        sb.append("&").append("pcn").append("=")
                .append(g.d(context));

        String requestContent = sb.toString();

        e task = new e();
        task.a_3 = serviceType;
        task.b = requestId;
        task.c = serviceUrl;
        task.d_3 = method;
        task.e_3 = requestContent;
        task.f = listener;
        task.start();
    }
}
