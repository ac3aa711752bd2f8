/*
 * Sends one HTTP request per call on a new background thread and reports the outcome to a callback
 * on that thread. post is the only public entry. callMethod configures the connection, writes the
 * body, reads the reply and maps it to an HttpNotifyCode plus an integer. That integer is either a
 * value from a chosen response header or the HTTP status. The caller and the worker share the
 * finished and stopRequested flags, guarded by lockA.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient {
    private final String logTag = "BDHttp";
    private final int maxBodySize = 100 * 1024;
    private final int timeout = 30 * 1000;
    private final int connectTimeout = 15 * 1000;
    private final int readTimeout = 15 * 1000;
    private final Object lockA = new Object();
    private final Object lockB = new Object();
    private final Object lockC = new Object();
    private boolean cancelled = false;
    private boolean running = false;
    private Thread callThread = null;
    private Thread pendingThread = null;
    private Thread waitThread = null;
    private boolean finished = true;
    private boolean enabled = true;
    private boolean ready = true;
    private boolean notified = false;
    private boolean stopRequested = false;
    private ParamList requestHeaders = new ParamList();
    private ParamList paramList = new ParamList();
    private String resultCodeHeader;


    /**
     * Called on the worker thread, not the caller's; not called at all when the url is null or
     * empty.
     */
    public static interface HttpCallback {
        void onResult(HttpNotifyCode code, int param, String response);
    }

    /**
     * PUT goes out as a POST request and DELETE as a GET.
     */
    private static enum HttpMethod{
        GET,
        POST,
        PUT,
        DELETE,
    }

    /**
     * Returns at once; a null or empty url returns without starting a thread or calling back, and
     * each other call replaces callThread with a new thread.
     */
    private void callMethod(final HttpMethod method, final String url, final HttpHeader[] headers, final String body, final HttpCallback callback)
    {
        if (url == null || url.length() == 0) {
            return;
        }

        Logger.logInfo(logTag, "callMethod, begin: " + url);
        callThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(logTag, "callMethod[Thread] begin method thread");
                int responseCode = -1;
                OutputStream output = null;
                InputStreamReader reader = null;
                HttpURLConnection connection = null;

                try {
                        // If opening or configuring fails here, connection stays null and the next
                        // block's first call on it throws, so the catch-all below reports
                        // NetworkFail with 0.
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.setRequestMethod((method == HttpMethod.GET || method == HttpMethod.DELETE) ? "GET" : "POST");
                        if (headers != null) {
                            for (HttpHeader header : headers) {
                                connection.setRequestProperty(header.getName(), header.getValue());
                            }
                        }
                } catch (MalformedURLException e) {
                    Logger.logException(logTag, e);
                } catch (IOException e) {
                    Logger.logException(logTag, e);
                }

                try {
                        if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
                            responseCode = connection.getResponseCode();
                        } else if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                            // The body is UTF-8 encoded and getResponseCode then completes the
                            // exchange; a null body throws here and ends as NetworkFail with 0.
                            connection.setDoOutput(true);
                            output = connection.getOutputStream();
                            output.write(body.getBytes("UTF-8"));
                            output.flush();
                            output.close();
                            responseCode = connection.getResponseCode();
                        }

                        // A non-empty integer header value overrides the status in the callback's
                        // param; with no header name set, an unparsable value or 0, the HTTP
                        // status is used, so a 404 reply passes 404.
                        int resultCode = 0;
                        if (resultCodeHeader != null) {
                            String strResultCode = connection.getHeaderField(resultCodeHeader);
                            if (strResultCode != null && strResultCode.length() > 0) {
                                try {
                                    resultCode = Integer.parseInt(strResultCode);
                                } catch (NumberFormatException e) {
                                    Logger.logException(logTag, e);
                                }
                            }
                        }
                        if (resultCode == 0) {
                            resultCode = responseCode;
                        }

                        Logger.logInfo(logTag, "callMethod[Thread] url: " + url + ", responseCode: " + responseCode);
                        // Any status other than 200 or 201, including -1, is reported as
                        // NetworkFail with resultCode; finished is set and a waiter on lockA woken
                        // before the connection is closed.
                        if (responseCode != 200 && responseCode != 201) {
                            // notify
                            synchronized (lockA) {
                                finished = true;
                                lockA.notify();
                                Logger.logInfo(logTag, "callMethod[Thread] end method thread, url: " + url + ", extraCode: " + resultCode);
                            }

                            if (connection != null) {
                                connection.disconnect();
                            }

                            notifyResult(HttpNotifyCode.HttpNotifyCode_NetworkFail, resultCode, null, callback);
                            return;

                        }
                        // If a stop was requested while the request ran, the response is
                        // discarded and Cancel is reported.
                        synchronized (lockA) {
                            // The Cancel callback runs while lockA is still held.
                            if (stopRequested) {
                                lockA.notify();
                                Logger.logInfo(logTag, "callMethod[Thread] end method thread, url: " + url + ", [user stop 1]");
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                notifyResult(HttpNotifyCode.HttpNotifyCode_Cancel, resultCode, null, callback);
                                return;
                            }
                        }
                        if (responseCode ==  200 || responseCode == 201) {
                            // Decodes with the platform default charset, and readLine drops line
                            // breaks, so a body "a\nb" reaches the callback as "ab".
                            reader = new InputStreamReader(connection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(reader);
                            StringBuffer buffer = new StringBuffer();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                buffer.append(line);
                            }
                            reader.close();


                            notifyResult(HttpNotifyCode.HttpNotifyCode_Success, resultCode, buffer.toString(), callback);
                        } else {
                            notifyResult(HttpNotifyCode.HttpNotifyCode_FileNotFound, resultCode, null, callback);
                        }

                        connection.disconnect();

                        Logger.logInfo(logTag, "callMethod[Thread] end method thread, success, url: " + url);

                } catch (IOException e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    notifyResult(HttpNotifyCode.HttpNotifyCode_NetworkFail, 0, null, callback);
                    Logger.logException(logTag, e);
                } catch (IllegalStateException e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    notifyResult(HttpNotifyCode.HttpNotifyCode_NetworkFail, 0, null, callback);
                    Logger.logException(logTag, e);
                } catch (Exception e) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    notifyResult(HttpNotifyCode.HttpNotifyCode_NetworkFail, 0, null, callback);
                    Logger.logException(logTag, e);
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e2) {
                        //InputStreamReader's close() or OutputStream's close() exception
                    }
                }
            }
        });
        Logger.logInfo(logTag, "callMethod, start method thread");
        // finished is cleared under lockA before start, so the worker's later true cannot be
        // overwritten by this write.
        synchronized (lockA) {
            finished = false;
        }
        callThread.start();
    }

    /**
     * Skips the outcome when callback is null; otherwise forwards it on the calling worker thread.
     */
    private void notifyResult(HttpNotifyCode code, int param, String response, HttpCallback callback)
    {
        if (callback == null)
            return;

        callback.onResult(code, param, response);
    }

    /**
     * Asynchronous: returns before the request is sent, and the outcome arrives through callback.
     */
    public void post(final String url, final HttpHeader[] headers, final String body, final HttpCallback callback)
    {
        callMethod(HttpMethod.POST, url, headers, body, callback);
    }

    /**
     * Success callbacks carry the body text; callbacks with any other code here pass null.
     */
    public static enum HttpNotifyCode{
        HttpNotifyCode_Success,
        HttpNotifyCode_FileNotFound,
        HttpNotifyCode_NetworkFail,
        HttpNotifyCode_NoAuthFound,
        HttpNotifyCode_Cancel,
    }

    /**
     * Name and value are passed to setRequestProperty, so a later header with the same name
     * replaces an earlier one.
     */
    public static class HttpHeader {
        private String name;
        private String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Read by the worker after the reply arrives, so set it before calling post; null skips the
     * lookup.
     */
    public void setResultCodeHeader(String resultCodeHeader) {
        this.resultCodeHeader = resultCodeHeader;
    }

}
