/*
 * Sends HTTP requests for the app through short-lived Apache HttpClient instances and turns the
 * replies into strings, booleans or status codes. Every request method builds its own client with
 * getNewHttpClient, runs one GET or POST, and most shut the client's connection manager down in a
 * finally block, so no connection state is shared between calls. The map-based senders serialise
 * the caller's map to JSON, optionally encrypt it through AESUtilSo, and optionally wrap it in
 * GzipEntity, then reverse the same steps on a 200 reply. Token helpers derive MD5Checksum values
 * from a user id and mobile number, taken from a URL query, a JSON string or saved preferences.
 */
package com.garveren.lock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.garveren.lock.service.SPZService;
import com.umeng.analytics.MobclickAgent;
import com.zhuamob.wifi.jni.AESUtilSo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Instance field in an otherwise static class; it hands every check to the platform's default
     * HttpsURLConnection hostname verifier, so it accepts exactly what that verifier accepts.
     */
    HostnameVerifier hv = new HostnameVerifier() {
        @Override
        public boolean verify(String urlHostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
        }
    };

    /**
     * Builds a client with HTTP/1.1 and a UTF-8 content charset, plain sockets on port 80 and the
     * library's default SSL socket factory on 443. The thread-safe connection manager belongs to
     * the returned client, and callers are expected to shut it down once their request ends.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            DefaultHttpClient defHttpClient = new DefaultHttpClient(ccm, params);
            // Sets a 4 * 1000 = 4000 ms limit on opening a connection; no socket read timeout is
            // set here.
            defHttpClient.getParams().setIntParameter(
                    "http.connection.timeout", 4 * 1000);
            return defHttpClient;
        } catch (Exception e) {
            // Any failure during setup falls back to a plain DefaultHttpClient with library
            // defaults, so callers always get a client back and never an exception.
            return new DefaultHttpClient();
        }
    }

    /**
     * POSTs the given entity to the proxy URL and reports only whether the status was exactly 200;
     * the body is not read, and protocol or I/O errors are printed and yield false.
     */
    public static boolean sendSST2ProxyWithoutReturn(
            HttpEntity httpEntity, String proxy) {
        boolean isOK = false;
        HttpPost request = new HttpPost(proxy); // 创建HttpPost对象
        request.setEntity(httpEntity);
        DefaultHttpClient client = (DefaultHttpClient) getNewHttpClient();
        try {
            HttpResponse httpResponse = client.execute(request); // 发送HTTP
            // POST请求
            int responseCode = httpResponse.getStatusLine().getStatusCode(); // 获取返回码
            if (responseCode == 200) {
                isOK = true;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 当HttpClient实例不再需要时，必须关闭连接管理器以确保释放所有占用的系统资源
            client.getConnectionManager().shutdown();
        }

        return isOK;
    }

    /**
     * 发送HttpGet请求，无返回值读取
     *
     * @param proxy
     * @return
     */
    @Deprecated
    public static boolean sendGetRequestWithoutReturn(String proxy) {
        boolean isOK = false;
        HttpGet httpGet = new HttpGet(proxy); // 创建HttpGet对象
        HttpClient client = getNewHttpClient();
        try {
            HttpResponse httpResponse = client.execute(httpGet); // 发送HTTP
            // GET请求
            int responseCode = httpResponse.getStatusLine().getStatusCode(); // 获取返回码
            if (responseCode == 200) {
                isOK = true;
            }
        } catch (Exception e) {

        } finally {
            // 当HttpClient实例不再需要时，必须关闭连接管理器以确保释放所有占用的系统资源
            client.getConnectionManager().shutdown();
        }
        return isOK;
    }

    /**
     * Returns one of three kinds of string: the decoded body on 200, the bare status code as text
     * (for example "404") otherwise, or "error2:" plus the exception message on failure. The
     * caller's map is changed in place, because a device_sim entry is added before sending.
     */
    public static String sendActiveRequest(Map<String, Object> mapParams, String proxy, boolean isEncrpt, boolean isGzip, Context ctx) {
        // In debug builds encryption is turned off for both the request and the reply, so the
        // server must accept plain JSON in that mode.
        if (ProxyConfig.isDebug) {
            isEncrpt = false;
        }
        mapParams.put("device_sim", PhoneUtil.getSimState(ctx));
        String responseStr = null;
        HttpPost request = new HttpPost(proxy);
        HttpEntity entity = null;
        HttpClient client = getNewHttpClient();
        try {
            String tempStrParams = "";
            JSONObject objParams = new JSONObject(mapParams);
            if (isEncrpt) {
                // The JSON text is encrypted as a whole; the decrypt at the end of the 200 branch
                // undoes this only when the same flag is still set.
                tempStrParams = AESUtilSo.encrypt(ctx, objParams.toString());
            } else {
                tempStrParams = objParams.toString();
            }
            if (isGzip) {
                // GzipEntity changes only getContent and the reported length; sending the request
                // goes through the wrapped StringEntity's own writeTo, which the wrapper inherits.
                entity = new GzipEntity(new StringEntity(tempStrParams));
            } else {
                entity = new StringEntity(tempStrParams);
            }
            request.setEntity(entity);
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                InputStream stream = null;
                Header contentType = response.getFirstHeader("Content-Encoding");
                // Decompression here follows the server's Content-Encoding header, which must
                // equal "gzip" exactly, not the isGzip argument.
                if (contentType != null && contentType.getValue().equals("gzip")) {
                    stream = new GZIPInputStream(response.getEntity().getContent());
                    responseStr = IOHelper.fromIputStreamToString(stream);
                } else {
                    stream = response.getEntity().getContent();
                    responseStr = IOHelper.fromIputStreamToString(stream);
                }
                if (isEncrpt) {
                    responseStr = AESUtilSo.decrypt(ctx, responseStr);
                }
            } else {
                responseStr = String.valueOf(response.getStatusLine()
                        .getStatusCode());
            }

        } catch (Exception e) {
            responseStr = "error2:" + e.getMessage();
        } finally {
            // entity still holds the request entity here, so consumeContent releases that rather
            // than the reply; the connection manager is shut down either way.
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStr;
    }

    /**
     * 发送HttpPost请求，无返回值读取
     *
     * @param proxy
     * @return
     */
    @Deprecated
    public static boolean sendPostRequest(String proxy) {
        boolean isOK = false;
        HttpPost httpPost = new HttpPost(proxy); // 创建HttpPost对象
        HttpClient client = getNewHttpClient();
        try {
            HttpResponse httpResponse = client.execute(httpPost); // 发送HTTP
            // POST请求
            int responseCode = httpResponse.getStatusLine().getStatusCode(); // 获取返回码
            if (responseCode == 200) {
                isOK = true;
            }
        } catch (Exception e) {

        } finally {
            // 当HttpClient实例不再需要时，必须关闭连接管理器以确保释放所有占用的系统资源
            client.getConnectionManager().shutdown();
        }
        return isOK;
    }

    /**
     * 发送POST请求,并接收服务端的返回值
     *
     * @param httpEntity
     * @param proxy
     * @return
     * @throws Exception
     */
    @Deprecated
    public static String sendSST2Proxy(HttpEntity httpEntity,
                                       String proxy) throws Exception {
        String strResult = null;

        HttpPost request = new HttpPost(proxy); // 创建HttpPost对象
        request.setEntity(httpEntity);

        HttpClient client = getNewHttpClient();
        HttpResponse httpResponse = client.execute(request); // 发送HTTP
        // POST请求
        int i = httpResponse.getStatusLine().getStatusCode();
        // 获取返回码
        if (i == 200) {

            // Only the first Content-Encoding header is looked at, and "gzip" only has to appear
            // somewhere in its value.
            Header[] contentEncoding = httpResponse
                    .getHeaders("Content-Encoding");
            // 会是"Content-Encoding: gzip"这样的格式，需要判断这个头的value是否包含gzip字符串
            if (contentEncoding.length == 0) {
                // 没有压缩，直接输出结果
                strResult = IOHelper.fromIputStreamToString(httpResponse
                        .getEntity().getContent());
            } else {
                if (contentEncoding[0].getValue().contains("gzip")) {
                    // 压缩包，需要解压
                    strResult = Utils.guzipCompress(httpResponse.getEntity().getContent());
                } else {
                    strResult = IOHelper.fromIputStreamToString(httpResponse
                            .getEntity().getContent());
                }
            }

        }
        return strResult;
    }

    /**
     * 封装一个采用HttpClient组件获取到指定URL的HTML或者是其他响应内容
     *
     * @param urlStr : 指定的URL地址
     * @return
     * @throws Exception
     */
    public static String sendRequest(String urlStr) throws Exception {
        String strResult = null;
        HttpGet request = new HttpGet(urlStr); // 创建HttpGet对象。

        DefaultHttpClient client = (DefaultHttpClient) getNewHttpClient();
        HttpResponse httpResponse = client.execute(request);

        if (200 == httpResponse.getStatusLine().getStatusCode()) {// "获得服务端反馈回来的信息"
            strResult = IOHelper.fromIputStreamToString(httpResponse.getEntity()
                    .getContent());
        }

        return strResult;
    }

    /**
     * @param jsonstr
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public static HttpEntity getHttpEntity(String jsonstr)
            throws JSONException, UnsupportedEncodingException {
        // 参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("data", jsonstr));
        String toekn = generateProxyToken(jsonstr);
        params.add(new BasicNameValuePair("t", toekn));
        HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        return httpEntity;
    }

    /**
     * Hashes the data, keeps the first 27 characters of that checksum, hashes those again, and
     * cuts the result to at most 27 characters. Null data gives the literal "invalid", which is
     * shorter than 27 and returned whole.
     */
    public static String generateProxyToken(String zdata) {
        String result = null;
        try {
            if (zdata != null) {
                result = MD5Checksum
                        .getChecksum4String(MD5Checksum.getChecksum4String(
                                zdata).substring(0, 27));
            } else {
                result = "invalid";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.length() > 27 ? result.substring(0, 27) : result;

    }

    /**
     * 单一身份验证协议token验证
     *
     * @param params
     * @return
     */
    public static String getTokenByParams(String params) {
        try {
            String substring = params.substring(params.indexOf("?") + 1);
            String[] splitUrl = substring.split("&");
            String userId = "";
            String mobile = "";
            for (String oneAfterSplit : splitUrl) {
                if (oneAfterSplit.startsWith("user_id")) {
                    String[] split2 = oneAfterSplit.split("=");
                    userId = split2[1];
                } else if (oneAfterSplit.startsWith("phonenum")) {
                    String[] split2 = oneAfterSplit.split("=");
                    mobile = split2[1];
                }
            }
            String token = "";
            if (userId != null && !userId.equals("")) {
                String userStr = userId + mobile;
                token = MD5Checksum.getChecksum4String(userStr);
            }
            return token;
        } catch (Exception ex) {
        }
        return "";

    }

    /**
     * 请求https链接
     *
     * @param mapParams
     * @param proxy
     * @param ctx
     * @return
     */
    public static String sendHTTPSRequestByMap(Map<String, Object> mapParams,
                                               String proxy, Context ctx, boolean isGzip, boolean isEncrpt) {
        if (ProxyConfig.isDebug) {
            isEncrpt = false;
        }
        mapParams.put("device_sim", PhoneUtil.getSimState(ctx));
        String responseStr = null;
        HttpPost request = new HttpPost(proxy);
        HttpEntity entity = null;
        HttpClient client = getNewHttpClient();
        // Lets the client follow redirects that come back to a URL it already visited, instead of
        // failing them.
        client.getParams().setParameter("http.protocol.allow-circular-redirects", true);
        JSONObject objParams = new JSONObject(mapParams);

        try {
            String enCode = "";
            if (isEncrpt) {
                enCode = AESUtilSo.encrypt(ctx, objParams.toString());
            } else {
                enCode = objParams.toString();
            }
            // Writes the outgoing payload and target URL to the error log, so they appear in
            // logcat output for every call.
            Log.e("111", "enCode=" + enCode);
            Log.e("111", "proxy=" + proxy);
            if (isGzip) {
                entity = new GzipEntity(new StringEntity(enCode));
            } else {
                entity = new StringEntity(enCode);
            }
            request.setEntity(entity);
            HttpResponse response = client.execute(request);
            response.getStatusLine().getStatusCode();
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                // Here the reply is decompressed because of the isGzip argument rather than the
                // Content-Encoding header; EntityUtils reads it through GzipEntity.getContent. The
                // variable is reused so the finally block consumes the reply rather than the
                // request body.
                entity = isGzip ? new GzipEntity(response.getEntity()) : response.getEntity();
                String responseBody = EntityUtils.toString(entity);
                if (isEncrpt) {//加密
                    responseStr = AESUtilSo.decrypt(ctx, responseBody);
                } else {
                    responseStr = responseBody;
                }
            } else {
                responseStr = "error" + response.getStatusLine().getStatusCode() + "proxy:" + proxy;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStr;
    }

    private static void trustAllHttpsCertificates() throws Exception {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc
                .getSocketFactory());
    }

    static class miTM implements TrustManager, X509TrustManager {
        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            return;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            return;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Wraps an entity so reading its content goes through GZIPInputStream, meaning the wrapped
     * bytes must be gzip data. Returning -1 from getContentLength marks the length as unknown,
     * since the unpacked size is not known in advance.
     */
    private static class GzipEntity extends HttpEntityWrapper {

        public GzipEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(this.wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }

    /**
     * http请求
     *
     * @param mapParams
     * @param proxy
     * @param isGzip
     * @param isEncrpt
     * @param ctx
     * @return
     */
    public static String sendHTTPRequestByMap(Map<String, Object> mapParams,
                                              String proxy, boolean isGzip, boolean isEncrpt, Context ctx) {
        if (ProxyConfig.isDebug) {
            isEncrpt = false;
        }
        mapParams.put("device_sim", PhoneUtil.getSimState(ctx));
        String responseStr = null;
        HttpPost request = new HttpPost(proxy);
        HttpEntity entity = null;
        HttpClient client = getNewHttpClient();

        JSONObject objParams = new JSONObject(mapParams);
        String enCode = "";
        // Encryption runs before the try block, so anything it throws is not handled by this
        // method's catch.
        if (isEncrpt) {
            enCode = AESUtilSo.encrypt(ctx, objParams.toString());
        } else {
            enCode = objParams.toString();
        }
        try {
            if (isGzip) {
                entity = new GzipEntity(new StringEntity(enCode));
            } else {
                entity = new StringEntity(enCode);
            }
            request.setEntity(entity);
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                entity = isGzip ? new GzipEntity(response.getEntity()) : response.getEntity();
                String responseBody = EntityUtils.toString(entity);
                if (isEncrpt) {//加密
                    responseStr = AESUtilSo.decrypt(ctx, responseBody);
                } else {
                    responseStr = responseBody;
                }
            } else {
                responseStr = "error" + response.getStatusLine().getStatusCode();
            }

        } catch (Exception e) {
            Log_E(e.getMessage());
        } finally {
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStr;

    }

    /**
     * http请求
     *
     * @param mapParams
     * @param proxy
     * @return
     */
    public static int sendRequestByMapForCode(Map<String, Object> mapParams,
                                              String proxy) {
        int returnCode = 500;
        HttpEntity entity = null;
        HttpClient client = getNewHttpClient();
        // 创建http请求
        HttpPost request = new HttpPost(proxy);

        List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
        Set<Map.Entry<String, Object>> entrySet = mapParams.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        // Map order decides field order, so with a HashMap the fields may arrive in any order.
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            valuePair.add(new BasicNameValuePair(next.getKey(), String
                    .valueOf(next.getValue())));
        }

        try {
            request.setEntity(new UrlEncodedFormEntity(valuePair, "UTF-8"));
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            returnCode = responseCode;

        } catch (Exception e) {
            Log_E(e.getMessage());
        } finally {
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return returnCode;

    }

    @Deprecated
    public static String sendRequestByParams(String params, String proxy) {
        SPZService.saveLog("sendRequest method."
                + "输入参数:" + params + "," + "代理地址:" + proxy);
        String tResult = null;
        HttpEntity entity = null;
        HttpClient httpclient = getNewHttpClient();
        HttpGet httpget = new HttpGet(proxy + params);
        try {
            HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
                tResult = EntityUtils.toString(entity);
            }
            SPZService.saveLog("返回值:" + tResult);
        } catch (Exception e) {
            Log_D(e.getMessage() + "in method sendRequestByParams.");
            // Stack frames are joined with no separator, so the saved log holds them as one run-on
            // line.
            StringBuilder traceInfo = new StringBuilder();
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                traceInfo.append(stackTraceElement.toString());
            }
            SPZService.saveLog("发生异常" + traceInfo);
        } finally {
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
                httpclient.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tResult;
    }

    /**
     * Both log helpers send messages to LogHelper under the fixed tag "HttpUtil".
     */
    static void Log_D(String result) {
        LogHelper.Log_D("HttpUtil", result);
    }

    static void Log_E(String strResponse) {
        LogHelper.Log_E("HttpUtil", strResponse);
    }

    //将json字符串变成map集合，并加入token
    public static Map<String, Object> getMapByJson(String params) throws JSONException {
        JSONObject objParams = new JSONObject(params);
        String userId = null;
        String mobile = null;
        Iterator<String> iterator = objParams.keys();
        Map<String, Object> mapParams = new HashMap<String, Object>();
        while (iterator.hasNext()) {
            String next = iterator.next();
            Object object = objParams.get(next);
            if (next.equals("userId")) {
                userId = object.toString();

            } else if (next.equals("mobile")) {
                mobile = object.toString();
            }
            mapParams.put(next, object);
        }
        String token = getToken(userId, mobile);
        mapParams.put("token", token);
        return mapParams;
    }

    /**
     * 根据保存的userId和mobile生成token
     *
     * @return
     */
    public static String getTokenBasic(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String userId = "";
        String mobile = "";
        String token = "";
        try {
            SharedPreferences iJsSp = ctx.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
            mobile = iJsSp.getString("mobile", "");
            userId = iJsSp.getString("userId", "");
            token = getToken(userId, mobile);
        } catch (NullPointerException e) {
            // A NullPointerException is sent to the analytics error reporter instead of crashing,
            // and the token stays "".
            MobclickAgent.reportError(ctx, e);
        }
        return token;

    }

    /**
     * An empty or null userId gives "". Without a mobile the token is the checksum of the userId
     * alone; otherwise it is the checksum of the two strings joined, so userId "7" and mobile
     * "123" hash "7123".
     */
    public static String getToken(String userId, String mobile) {
        String token = "";
        if (userId == null || userId.equals("")) {
            return "";
        }
        if (mobile == null || mobile.equals("")) {
            token = MD5Checksum.getChecksum4String(userId);
        } else {
            String userStr = userId + mobile;
            token = MD5Checksum.getChecksum4String(userStr);
        }
        return token;
    }

    /**
     * 获取外网ip
     *
     * @return
     */
    public static String getIp() {
        // Returned unchanged if the request fails, returns null, or the reply has no brackets.
        String ip = "127.0.0.1";
        try {
            String sendRequest = sendRequest("http://1111.ip138.com/ic.asp");
            int openBracket = sendRequest.indexOf("[");
            int closeBracket = sendRequest.lastIndexOf("]");
            ip = sendRequest.subSequence(openBracket + 1, closeBracket).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;

    }

    /**
     * Returns the string the settings provider stores under the ANDROID_ID key, or null if no
     * value is found there.
     */
    public static String getAndroidID(Context ctx) {
        String android_id = Settings.System.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;

    }
}
