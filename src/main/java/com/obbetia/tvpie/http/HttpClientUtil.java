/*
 * Sends blocking HTTP GET and POST requests through the Apache HttpClient and returns the response
 * body as a UTF-8 string, but only for status 200. Each call builds its own client, sets 30-second
 * connect and read timeouts, and shuts that client's connection manager down afterwards, so calls
 * share no connection state. Any other status, a missing entity or any exception gives null, and
 * callers treat null as failure.
 */
package com.obbetia.tvpie.http;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    private static final String TAG = "HttpClientUtil";
    /**
     * Timeouts are in milliseconds, kept as strings and parsed to int each time a client is set
     * up. A non-numeric value would throw inside the try block, so every request would return
     * null.
     */
    private static final String CONNECTION_TIMEOUT = "30000";
    private static final String SO_TIMEOUT = "30000";
    private static final int RESPONSE_SUCCESS_CODE = 200;

    public static String sendGetRequest(String serverUrl) {
        Log.i(TAG, "send get server interface:" + serverUrl);
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    Integer.parseInt(CONNECTION_TIMEOUT));
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    Integer.parseInt(SO_TIMEOUT));

            HttpGet getRequest = new HttpGet(serverUrl);
            // Blocks the calling thread until a response arrives or a timeout passes, so it
            // belongs off the Android main thread, which rejects network calls.
            HttpResponse response = httpClient.execute(getRequest);
            int responseCode = response.getStatusLine().getStatusCode();
            Log.e(TAG, "response code is: " + responseCode);
            if (responseCode == RESPONSE_SUCCESS_CODE) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    // Reads the whole body into memory, and the UTF-8 charset applies only when
                    // the response declares none.
                    result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, and releases the connections of this
            // per-call client.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static String sendPostRequest(String serverUrl, String msgData) {
        Log.i(TAG, "send post server interface:" + serverUrl);
        Log.i(TAG, "send post server interface data:" + msgData);
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    Integer.parseInt(CONNECTION_TIMEOUT));
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    Integer.parseInt(SO_TIMEOUT));

            HttpPost postRequest = new HttpPost(serverUrl);
            // The caller's string is sent as the UTF-8 body with a JSON content type, so msgData
            // must already be serialized JSON.
            StringEntity strEntity = new StringEntity(msgData, HTTP.UTF_8);
            strEntity.setContentType("application/json");
            postRequest.setEntity(strEntity);
            HttpResponse response = httpClient.execute(postRequest);

            if (response.getStatusLine().getStatusCode() == RESPONSE_SUCCESS_CODE) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
