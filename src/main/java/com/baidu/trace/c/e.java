/*
 * Performs one request on its own thread, using fields that a's private a fills in before start().
 * run picks HTTPS or plain HTTP from a.c, and buildUrl puts requestContent in the query for GET or
 * keeps it for the body for POST. prepare sets the method and timeouts, and readResponse sends any
 * body and reads the reply through a.b. run then reports to one of three calls chosen by
 * serviceType: code 0 with a fixed message when there is no reply, otherwise requestId with the
 * decoded reply.
 */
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
    // geofence, entity or track
    String serviceType;
    /**
     * Passed back only on success; every failure report uses 0 instead.
     */
    int requestId;
    String serviceUrl;
    String method;
    /**
     * Already holds the common parameters appended by a; GET appends it after "?" and POST writes
     * it as the body.
     */
    String requestContent;
    Object listener;

    /**
     * Method names match case-sensitively, so "get" or "PUT" returns null, as does a malformed
     * URL; run then reports failure.
     */
    private URL buildUrl() {
        try {
            if ("GET".equals(this.method)) {
                return new URL(this.serviceUrl + "?"
                        + this.requestContent);
            } else if ("POST".equals(this.method)) {
                return new URL(this.serviceUrl);
            }
        } catch (MalformedURLException e) {
            com.baidu.trace.d.a("creates a new URL instance failed");
        }
        return null;
    }

    private boolean prepare(HttpURLConnection conn) {
        try {
            conn.setRequestMethod(this.method);
            // 10 s to connect and 15 s per read; a timeout throws inside readResponse and leaves
            // the result null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            return true;
        } catch (IOException e) {
            com.baidu.trace.d.a("init HttpURLConnection  failed");
        }
        return false;
    }

    private String readResponse(HttpURLConnection conn) {
        String rt = null;
        InputStream is = null;

        try {
            if (conn instanceof HttpURLConnection) {
                if ("GET".equals(method)) {
                    // For GET any status other than 200 leaves is null, which becomes a null
                    // result.
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                    }
                } else if ("POST".equals(method)) {
                    // setDoOutput must come before getOutputStream. For POST the status is not
                    // checked, but getInputStream throws on statuses of 400 and up, and the catch
                    // below turns that into null.
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    // getBytes() uses the platform default charset.
                    os.write(this.requestContent.getBytes());
                    os.flush();
                    os.close();
                    is = conn.getInputStream();
                }
            } else if (conn instanceof HttpsURLConnection) {
                int responseCode;

                if ("POST".equals(this.method)) {
                    byte[] byteOfPostContent = this.requestContent
                            .getBytes();

                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestProperty("Content-Length",
                            String.valueOf(byteOfPostContent.length));
                    conn.setRequestMethod(this.method);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    OutputStream outPutStream = conn.getOutputStream();
                    outPutStream.write(byteOfPostContent);
                    outPutStream.flush();
                    outPutStream.close();

                    is = conn.getInputStream();
                } else if ("GET".equals(this.method)) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestMethod(this.method);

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
                // init with null managers uses the installed default key and trust managers; the
                // factory also becomes the process-wide default for later HttpsURLConnection
                // objects.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

                url = buildUrl();

                if (null != url) {
                    conn = (HttpsURLConnection) url.openConnection();

                    ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());

                    if (prepare(conn)) {
                        responseOfRequest = readResponse(conn);
                    }

                }
            } else if (a.c == a.a) {
                url = buildUrl();

                if (null != url) {
                    conn = (HttpURLConnection) url.openConnection();

                    if (prepare(conn)) {
                        responseOfRequest = readResponse(conn);
                    }
                }
            }
        } catch (Exception e) {
            com.baidu.trace.d.a("open https or http connection failed");
        }

        // A null reply covers a bad method or URL, a failed open, a non-200 GET and any exception
        // while reading.
        if (responseOfRequest == null) {
            if ("geofence".equals(serviceType)) {
                com.baidu.trace.d.a(0, "请求失败");
            } else if ("entity".equals(serviceType)) {
                com.baidu.trace.q.a(0, "请求失败",
                        (OnEntityListener) listener);
            } else if ("track".equals(serviceType)) {
                com.baidu.trace.e.a(0, "请求失败");
            }
        } else {
            // Geofence replies are URL-decoded, so + becomes a space and %XX escapes are expanded;
            // a malformed escape throws and is reported as a parse failure.
            if ("geofence".equals(serviceType)) {
                try {
                    com.baidu.trace.d.a(requestId,
                            URLDecoder.decode(responseOfRequest, "UTF-8"));
                } catch (Exception e) {
                    com.baidu.trace.d.a(0, "请求响应解析失败");
                }
            } else if ("entity".equals(serviceType)) {
                // Entity and track replies go through a.a instead; an exception thrown by the
                // reporting call itself also lands in the catch and triggers a second report with
                // code 0.
                try {
                    com.baidu.trace.q.a(requestId,
                            a.a(responseOfRequest),
                            (OnEntityListener) listener);
                } catch (Exception e) {
                    com.baidu.trace.q.a(0,
                            "请求响应解析失败", (OnEntityListener) listener);
                }
            } else if ("track".equals(serviceType)) {
                try {
                    com.baidu.trace.e.a(requestId,
                            a.a(responseOfRequest));
                } catch (Exception e) {
                    com.baidu.trace.e.a(0, "请求响应解析失败");
                }
            }
        }
    }
}
