/*
 * Performs the app's blocking HTTP work with static helpers: JSON POST and plain GET calls through
 * the Apache HttpClient, a properties-file version lookup through HttpURLConnection, URL query
 * building, a connectivity check, and JSON upload of ExceptionInfo to a crash endpoint. Each
 * request method opens its own client or connection, so calls share nothing but the constants.
 * Caught failures are logged or printed and turn into a null or false result.
 */
package com.obbetia.tvpie.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.tvpie.pojo.ExceptionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 用于获取网络请求
 */
public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();
    private static final String CHARSET = "utf-8";
    private static final int SOCKET_TIMEOUT = 20000;
    private static final int CONNECTION_TIMEOUT = 20000;
    private static final int RESPONSE_SUCCESS_CODE = 200;
    /**
     * Kept as text and parsed with Integer.parseInt at each use, giving a 30000 ms read timeout
     * next to the 20000 ms connect timeout.
     */
    private static final String SO_TIMEOUT = "30000";

    /**
     * The host comes from the system property tvpie.crash.server when it is set, otherwise from
     * the built-in default, and is fixed once when the class loads.
     */
    private static final String EXCEPTION_ADDR = "http://" + System.getProperty("tvpie.crash.server", "203.0.113.1") + "/" +
            "SkyService/rest/common/savePaiTvException";

    /**
     * 向服务器发送json数据post请求，并获得返回的结果
     *
     * @param strurl  服务器地址
     * @param dataStr 向服务器提交的json字符串信息
     * @return 返回的数据信息
     */
    public static String sendPostRequest(String strurl, String dataStr) {
        // Stays null unless the server answers 200 with a body, which is then read as UTF-8.
        String strResult = null;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, Integer.parseInt(SO_TIMEOUT));
            HttpPost httpPost = new HttpPost(strurl);
            StringEntity se = new StringEntity(dataStr, "UTF-8");

            // The entity carries the JSON as UTF-8 and labels it application/json.
            se.setContentType("application/json");
            httpPost.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity hentity = httpResponse.getEntity();
                if (hentity != null) {
                    strResult = EntityUtils.toString(hentity, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down this call's connection manager releases the connection on every path,
            // since the client is never reused.
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 从服务器上的版本属性文件读取版本号
     */
    public static String getVersion(String versionUrl) {
        // Expects a Java properties body; for one containing version=2.1 the result is "2.1",
        // while a missing key, bad URL or I/O error gives null.
        String version = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(versionUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(Integer.parseInt(SO_TIMEOUT));

            InputStream inputStream = conn.getInputStream();

            Properties properties = new Properties();
            properties.load(inputStream);

            version = properties.getProperty("version");
            Log.i("version", String.format("apk on server, version: %s", version));
            inputStream.close();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Illegal version url", e);
        } catch (IOException e) {
            Log.e(TAG, "Load version properties file error", e);
        } finally {
            if (conn != null) {
                // disconnect also runs when reading failed, because conn is assigned before
                // getInputStream is called.
                conn.disconnect();
            }
        }
        return version;
    }

    /**
     * 发送url请求,从服务端获取数据
     */
    public static String sendGetRequest(String strurl) {
        String strResult = null;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, Integer.parseInt(SO_TIMEOUT));
            HttpGet httpGet = new HttpGet(strurl);
            HttpResponse response = httpClient.execute(httpGet);
            int responseCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "responseCode is===>" + responseCode);
            // Logs the entity object itself, not its content, so the body can still be read below.
            Log.d(TAG, "response is===>" + response.getEntity());
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity hentity = response.getEntity();
                if (hentity != null) {
                    strResult = EntityUtils.toString(hentity, "UTF-8");
                    Log.i(TAG, "response get server interface data:" + strResult);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 获取HTTP连接返回的内容信息
     *
     * @param url 链接的URL地址
     * @return 返回的内容信息
     */
    public static String getWebContent(String url) {
        // Differs from sendGetRequest by passing the timeouts at construction, 20000 ms for both
        // connect and read, and by reading the body with the charset the entity declares, or the
        // library default when it declares none.
        String ret = null;
        HttpClient client = null;
        try {
            HttpGet get = new HttpGet(url);
            HttpParams connectParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(connectParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(connectParams, CONNECTION_TIMEOUT);

            client = new DefaultHttpClient(connectParams);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                ret = EntityUtils.toString(resEntity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // client is still null when the HttpGet constructor failed, so there is nothing to
            // shut down.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return ret;
    }

    /**
     * 生成请求的参数
     */
    public static String getQueryString(Map<String, String> params) {
        // A null map gives null, while an empty map gives an empty string.
        if (params == null) {
            return null;
        }

        // Values are URL-encoded as UTF-8 and keys are not; the counter puts & between pairs but
        // not after the last, so {a=1, b=x y} becomes a=1&b=x+y, in the map's iteration order.
        int i = 0;
        String retStr = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                retStr += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            i++;
            if (i != params.size()) {
                retStr += "&";
            }
        }
        System.out.println("getQueryString " + retStr);

        return retStr;
    }

    /**
     * 网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Looks at the active network and needs it connected, unlike
        // ContextAssistant.accessNetworkState, which only asks whether Wi-Fi or Ethernet could
        // connect.
        boolean isAvailable = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * 将异常信息发送给服务器
     *
     * @return 上传的结果信息
     */
    public static boolean uploadException(ExceptionInfo exceptionInfo) {
        //判断传入的数据是否为空
        if (null == exceptionInfo) {
            return false;
        }
        //判断异常信息地址是否为空
        if (TextUtils.isEmpty(EXCEPTION_ADDR)) {
            return false;
        }
        // True only when the server answers 200; every caught exception is logged and gives false.
        //进行值的封装，将异常通过json数据格式传递给服务器
        String strData = JSON.toJSONString(exceptionInfo);
        // fastjson serializes the ExceptionInfo bean to a JSON string, which is logged and then
        // posted as UTF-8.
        StringEntity postingString = null;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(EXCEPTION_ADDR);
        post.setHeader("Content-Type", "application/json");
        try {
            postingString = new StringEntity(strData, "UTF-8");
            Log.i(TAG, String.format("exception json:%s", strData));
            post.setEntity(postingString);
            HttpResponse response = client.execute(post);
            int resultCode = response.getStatusLine().getStatusCode();
            Log.i("exception", "upload result code:" + resultCode);
            // The return happens inside try, so the finally block still runs before the method
            // exits.
            return resultCode == RESPONSE_SUCCESS_CODE;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "json encoding unsupported", e);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "request protocol exception", e);
        } catch (IOException e) {
            Log.e(TAG, "IO exception", e);
        } finally {
            // Aborting the request after it finished or failed releases its connection; the
            // isAborted check avoids aborting twice.
            if (!post.isAborted()) {
                post.abort();
            }
        }
        return false;
    }
}
