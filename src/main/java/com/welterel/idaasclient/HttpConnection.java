/*
 * Sends HTTP POST and GET requests on a new background HandlerThread for each call, while the
 * calling thread polls a volatile flag every 10 ms, so each call acts synchronously and returns
 * the response body as text. The worker reads the success stream for status 200 and the error
 * stream otherwise, joins the lines, closes everything, and passes any non-200 body to
 * reportHttpError. reportHttpError logs it per server error entry, or by status alone. getHeaders
 * builds the API key headers, which requestToken extends with a form content type before POSTing a
 * token request that carries the current scope.
 */
package com.welterel.idaasclient;

import app.card.sign.AppLogger;
import app.card.sign.ClientUtils;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP通信を行う基底クラス
 *
 */

public class HttpConnection {
    /**
     * サーバエラー情報保持クラス
     */
    public class ServerError {
    }

    /**
     * サーバエラー情報ラッパークラス
     */
    public class ErrorList {
        /**
         * サーバエラー情報のリスト
         */
        public ArrayList<ServerError> errorList;

        /**
         * No code shown calls this constructor; reportError gets its instances from
         * ClientUtils.fromJson.
         */
        private ErrorList() {}
    }

    /**
     * 処理結果
     */
    public String token = null;
    /**
     * 発行申請で使用するスコープ
     *
     */
    public String scope = "";
    /**
     * APIキー
     */
    public String apiKey = null;
    /**
     * サブAPIキー
     */
    public String apiSubKey = null;
    /**
     * レスポンスボディ
     */
    public String responseBody;
    /**
     * HTTP Post処理フラグ
     */
    public volatile boolean postDone = false;
    /**
     * HTTP Get処理フラグ
     */
    public volatile boolean getDone = false;
    /**
     * 非同期処理スレッド
     */
    public HandlerThread handlerThread;

    /**
    * HttpURLConnection を使う通信用メソッド
    *
    * @param url 通信先URL文字列
    * @param charset 応答データキャラセット(string_encoding)
    * @param headers リクエストヘッダ(header_encoding)
    * @param body リクエストボディ
    * @return HTTP応答ボディ(string encoding)
    */
    public String httpPost(final String url, final String charset, final Map<String, String> headers,
                           final String body) {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        // Cleared before the worker starts. The worker assigns it again after its try/finally, so
        // a caught exception still returns whatever text was read, which is often empty.
        responseBody = "";

        // Each call gets its own thread, which is quit once the result has been collected below.
        handlerThread = new HandlerThread("HttpPost");
        handlerThread.start();

        // The Runnable runs on the worker thread's looper, so all network I/O happens there while
        // the caller waits in the polling loop.
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logEvent("", new Throwable().getStackTrace());
                HttpURLConnection urlConn = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                StringBuffer sb = new StringBuffer("");
                // Starting at 200 means an exception thrown before any response, such as an
                // unknown host, is logged only by its catch block and never reaches
                // reportHttpError.
                int status = HttpURLConnection.HTTP_OK;

                try {
                    URL urlobj = new URL(url);
                    urlConn = (HttpURLConnection) urlobj.openConnection();

                    // A connect taking over 1.5 s or a read stalling past 60 s raises
                    // SocketTimeoutException, which is logged as ES701.
                    urlConn.setConnectTimeout(1500);
                    urlConn.setReadTimeout(60000);
                    urlConn.setRequestMethod("POST");
                    urlConn.setUseCaches(false);
                    // Output must be enabled, or getOutputStream below refuses to supply a stream
                    // for the body.
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);

                    // With null headers the request carries only the connection's default headers.
                    if(headers != null) {
                        for (String key : headers.keySet()) {
                            urlConn.setRequestProperty(key, headers.get(key));
                        }
                    }

                    // The writer encodes the body with the platform default charset; the charset
                    // parameter only decodes the reply.
                    OutputStream os = urlConn.getOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(os);
                    OutputStreamWriter osw = new OutputStreamWriter(bos);
                    osw.write(body);
                    // Closing the writer flushes the body through the buffer. This has to happen
                    // before getResponseCode, which sends the request and waits for the status
                    // line.
                    osw.close();

                    // Only exactly 200 counts as success, so a 201 or 204 is read from the error
                    // stream and reported as an error.
                    status = urlConn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        is = urlConn.getInputStream();
                    } else {
                        is = urlConn.getErrorStream();
                    }

                    isr = new InputStreamReader(is, charset);
                    br = new BufferedReader(isr);

                    String s;
                    // readLine strips line terminators, so a body of "a\nb" is returned as "ab".
                    while ((s = br.readLine()) != null) {
                        sb.append(s);
                    }
                } catch (SocketTimeoutException ste) {
                    // The stack passed here is the worker's current stack; the exception's own
                    // trace goes to printStackTrace on the next line.
                    ClientUtils.logError("ES701", "", ste.getClass().getName(), new Throwable().getStackTrace());
                    ste.printStackTrace();
                } catch (UnknownHostException he) {
                    ClientUtils.logError("ES702", "", he.getClass().getName(), new Throwable().getStackTrace());
                    he.printStackTrace();
                } catch (Exception e) {
                    ClientUtils.logError("ES704", "", e.getClass().getName(), new Throwable().getStackTrace());
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so one failure still lets the remaining streams
                    // and the connection be released.
                    try {
                        if (br != null) br.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    try {
                        if (isr != null) isr.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    if (urlConn != null) urlConn.disconnect();
                    // Reported after cleanup, with whatever body was read: a 403 logs as ES703 and
                    // any other non-200 status as ES704.
                    if (status != HttpURLConnection.HTTP_OK) {
                        reportHttpError(status, sb.toString());
                    }
                }
                // Writing responseBody before the volatile postDone publishes it to the polling
                // thread once that thread sees the flag set.
                responseBody = sb.toString();
                postDone = true;
            }
        });
        // 通信スレッドの処理完了まで待機する
        while( !postDone ) {
            try {
                // The wait has no limit of its own, so its length depends on the worker's connect
                // and read timeouts. An interrupt is logged and polling carries on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                ClientUtils.logError("ES704", "", e.getClass().getName(), new Throwable().getStackTrace());
                e.printStackTrace();
            }
        }
        // quit stops the looper so the thread can end. postDone is then reset so the next call
        // waits for its own worker.
        handlerThread.quit();
        postDone = false;
        return responseBody;
    }
    /**
     * HttpURLConnection を使う通信用メソッド
     *
     * @param url 通信先URL文字列
     * @param charset 応答データキャラセット(string_encoding)
     * @param headers リクエストヘッダ(headers)
     * @return HTTP応答ボディ(string encoding)
     */
    public String httpGet(final String url, final String charset, final Map<String, String> headers) {
        // Follows the same thread, wait and reporting flow as httpPost, but sends no body and uses
        // getDone as its flag.
        AppLogger.logEvent("", new Throwable().getStackTrace());
        responseBody = "";

        handlerThread = new HandlerThread("HttpGet");
        handlerThread.start();

        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logEvent("", new Throwable().getStackTrace());
                HttpURLConnection urlConn = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                StringBuffer sb = new StringBuffer("");
                int status = HttpURLConnection.HTTP_OK;
                try {
                    URL urlobj = new URL(url);
                    urlConn = (HttpURLConnection) urlobj.openConnection();

                    urlConn.setConnectTimeout(1500);
                    urlConn.setReadTimeout(60000);
                    urlConn.setRequestMethod("GET");
                    urlConn.setUseCaches(false);
                    // A GET carries no body, so output stays disabled and no output stream is
                    // opened.
                    urlConn.setDoOutput(false);
                    urlConn.setDoInput(true);

                    if(headers != null) {
                        for (String key : headers.keySet()) {
                            urlConn.setRequestProperty(key, headers.get(key));
                        }
                    }

                    // Connects explicitly before asking for the status.
                    urlConn.connect();

                    status = urlConn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        is = urlConn.getInputStream();
                    } else {
                        is = urlConn.getErrorStream();
                    }

                    isr = new InputStreamReader(is, charset);
                    br = new BufferedReader(isr);

                    String s;
                    while ((s = br.readLine()) != null) {
                        sb.append(s);
                    }
                } catch (SocketTimeoutException ste) {
                    ClientUtils.logError("ES701", "", ste.getClass().getName(), new Throwable().getStackTrace());
                    ste.printStackTrace();
                } catch (UnknownHostException he) {
                    ClientUtils.logError("ES702", "", he.getClass().getName(), new Throwable().getStackTrace());
                    he.printStackTrace();
                } catch (Exception e) {
                    ClientUtils.logError("ES704", "", e.getClass().getName(), new Throwable().getStackTrace());
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) br.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    try {
                        if (isr != null) isr.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        ClientUtils.logError("ES704", "",
                                e.getClass().getName(), new Throwable().getStackTrace());
                    }
                    if (urlConn != null) urlConn.disconnect();
                    if (status != HttpURLConnection.HTTP_OK) {
                        reportHttpError(status, sb.toString());
                    }
                }
                responseBody = sb.toString();
                // Set last, after responseBody, for the same visibility reason as in httpPost.
                getDone = true;
            }
        });
        // 通信スレッドの処理完了まで待機する
        while( !getDone ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                ClientUtils.logError("ES704", "", e.getClass().getName(), new Throwable().getStackTrace());
                e.printStackTrace();
            }
        }
        handlerThread.quit();
        // Reset so that a later httpGet call waits for its own worker.
        getDone = false;
        return responseBody;
    }

    /**
     * 処理結果のJWTトークンを返す
     * @return JWTトークン
     */
    public String getToken() {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        return this.token;
    }

    /**
     * HTTPステータスからエラーコード、エラーメッセージを設定する
     *
     * @param status ステータスコード
     * @param response JSON形式の'ErrorList'
     */
    public final void reportHttpError(int status, String response) {
        // For example, 404 is logged under ES704 with status text "404", while 403 goes under
        // ES703.
        if(status != HttpURLConnection.HTTP_FORBIDDEN) {
            reportError("ES704", "" + status, response);
        }
        else {
            reportError("ES703", "" + status, response);
        }
    }

    /**
     * サーバのエラー応答をログに出力する
     *
     * @param baseCode エラーコードのベース
     * @param status ステータスコード
     * @param response JSON形式の'ErrorList'
     */
    public final void reportError(String baseCode, String status, String response) {
        // A body that is null, empty or no ErrorList (an HTML error page, say) logs only the
        // status. Otherwise one line is logged for each entry of the ErrorList.
        ErrorList errorList = ClientUtils.fromJson(response, ErrorList.class);
        if (errorList != null && errorList.errorList != null) {
            String errorCode = null;
            String errorMessage = null;
            for (int i = 0; i < errorList.errorList.size(); i++) {
                // One identical line is logged for each entry in the list.
                ClientUtils.logError(baseCode, "",
                        " HTTP Status : " + status + " Server ErrorCode : " + errorCode + " Server ErrorMessage : " + errorMessage, new Throwable().getStackTrace());
            }
        }
        else {
            // Reached when the body parses to nothing usable, so only the status is logged.
            ClientUtils.logError(baseCode, "",
                    " HTTP Status : " + status, new Throwable().getStackTrace());
        }
    }

    /**
     * リクエストヘッダー
     * <PRE>
     * サーバのREST APIへリクエストする際に必要となる
     * ヘッダの値と値の対応をstringで持つ
     * </PRE>
     */
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so callers such as requestToken can add entries
        // without affecting later calls.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("accept", "application/json");
        // The key is put even when apiKey is null; HashMap accepts null values.
        headers.put("X-IdaasServiceApiKey", this.apiKey);
        // The sub key header is sent only when apiSubKey is non-null and non-empty.
        if(this.apiSubKey != null && !this.apiSubKey.isEmpty())
            headers.put("X-IdaasServiceApiSubKey", this.apiSubKey);
        return headers;
    }

    /**
     * JWTトークン発行要求をサーバに依頼する
     * @return JWTトークン
     */
    public String requestToken() {
        AppLogger.logEvent("", new Throwable().getStackTrace());
        Map<String, String> headers = getHeaders();
        // Added because the body below is form-encoded.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        String client_secret = "";
        String client_key= "";
        String code = "";
        String digital_signature_data = "";
        String grant_type = "client_credentials";

        // Values are joined exactly as given and no encoding is applied here, so scope must
        // already be form-safe. A scope of "a b" is sent as "scope=a b".
        String body =  "client_secret=" + client_secret +
                "&client_key=" + client_key +
                "&code=" + code +
                "&scope=" + this.scope +
                "&digital_signature_data=" + digital_signature_data +
                "&grant_type=" + grant_type;

        String url = "https://dev.auth.example/v1/api/" + "xpki/token";
        // Returns the raw response text as read. This method does not store anything in token.
        String response = httpPost(url, "UTF-8", headers, body);
        return response;
    }
}
