package com.baidu.trace.c;

import com.baidu.trace.OnEntityListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

final class e extends Thread {
    // service type: geofence, entity or track
    String a_3;
    // request id
    int b;
    // base url
    String c;
    // http method
    String d_3;
    // request body
    String e_3;
    // listener
    Object f;

    private URL a() {
        try {
            if ("GET".equals(this.d_3)) {
                return new URL(this.c + "?"
                        + this.e_3);
            } else if ("POST".equals(this.d_3)) {
                return new URL(this.c);
            }
        } catch (MalformedURLException e) {
            com.baidu.trace.d.a("creates a new URL instance failed");
        }
        return null;
    }

    private boolean a(HttpURLConnection conn) {
        try {
            conn.setRequestMethod(this.d_3);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            return true;
        } catch (IOException e) {
            com.baidu.trace.d.a("init HttpURLConnection  failed");
        }
        return false;
    }

    private String b(HttpURLConnection conn) {
        String rt = null;
        InputStream is = null;

        try {
            if (conn instanceof HttpURLConnection) {
                if ("GET".equals(d_3)) {
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                    }
                } else if ("POST".equals(d_3)) {
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    os.write(this.e_3.getBytes());
                    os.flush();
                    os.close();
                    is = conn.getInputStream();
                }
            } else if (conn instanceof HttpsURLConnection) {
                int responseCode;

                if ("POST".equals(this.d_3)) {
                    byte[] byteOfPostContent = this.e_3
                            .getBytes();

                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestProperty("Content-Length",
                            String.valueOf(byteOfPostContent.length));
                    conn.setRequestMethod(this.d_3);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    OutputStream outPutStream = conn.getOutputStream();
                    outPutStream.write(byteOfPostContent);
                    outPutStream.flush();
                    outPutStream.close();

                    is = conn.getInputStream();
                } else if ("GET".equals(this.d_3)) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestMethod(this.d_3);

                    responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        is = conn.getInputStream();
                    }
                }
            }

            // no stream means the server did not answer 200: the request failed
            rt = is == null ? null : a.b(is);
        } catch (Exception e) {
            com.baidu.trace.d.a("parse https or http response failed");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return rt;
    }

    @Override
    public final void run() {
        String responseOfRequest = null;

        try {
            URL url = null;
            HttpURLConnection conn = null;

            if (a.b == a.c) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                int scheme = a.b;

                url = a();

                if (null != url) {
                    conn = (HttpsURLConnection) url.openConnection();

                    ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());

                    if (a(conn)) {
                        responseOfRequest = b(conn);
                    }

                }
            } else if (a.c == 0) {
                url = a();

                if (null != url) {
                    conn = (HttpURLConnection) url.openConnection();

                    if (a(conn)) {
                        responseOfRequest = b(conn);
                    }
                }
            }
        } catch (Exception e) {
            com.baidu.trace.d.a("open https or http connection failed");
        }

        if (responseOfRequest == null) {
            if ("geofence".equals(a_3)) {
                com.baidu.trace.d.a(0, "请求失败");
            } else if ("entity".equals(a_3)) {
                com.baidu.trace.q.a(0, "请求失败",
                        (OnEntityListener) f);
            } else if ("track".equals(a_3)) {
                com.baidu.trace.e.a(0, "请求失败");
            }
        } else {
            if ("geofence".equals(a_3)) {
                try {
                    com.baidu.trace.d.a(b,
                            URLDecoder.decode(responseOfRequest, "UTF-8"));
                } catch (Exception e) {
                    com.baidu.trace.d.a(0, "请求响应解析失败");
                }
            } else if ("entity".equals(a_3)) {
                try {
                    com.baidu.trace.q.a(b,
                            a.a(responseOfRequest),
                            (OnEntityListener) f);
                } catch (Exception e) {
                    com.baidu.trace.q.a(0,
                            "请求响应解析失败", (OnEntityListener) f);
                }
            } else if ("track".equals(a_3)) {
                try {
                    com.baidu.trace.e.a(b,
                            a.a(responseOfRequest));
                } catch (Exception e) {
                    com.baidu.trace.e.a(0, "请求响应解析失败");
                }
            }
        }
    }
}
