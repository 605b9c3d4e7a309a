/*
 * Registers this device with the WeChat device API and hands back a QR ticket, all on a background
 * thread. accessQRCodeUrl starts a RegisterThread, which first fetches an access token by GET. It
 * builds a device id from the MAC address and user id, then queries the binding status. Only when
 * the status check reports errcode 0 and status 0 does it POST an authorize request. It then
 * always requests a QR code and passes the first returned ticket to the listener.
 */
package com.obbetia.tvpie.qrcode;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.HttpsClientUtils;
import com.obbetia.tvpie.util.JsonConvertUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class AccessQRCodeInfo {
    private String TAG = "AccessQRCodeInfo";
    /**
     * 获取access_token
     * 
     */
    private final String GET_TOKEN_URL = "http://token-api.example/tvpai/getAccessToken"
	    + "?token=YOUR_ACCESS_TOKEN_KEY";
    /**
     * Each endpoint URL ends in access_token=, so the token is appended directly as the query
     * value and later parameters follow with an ampersand.
     */
    private final String GET_AUTH_URL = "https://api.weixin.qq.com/device/authorize_device?access_token=";
    private final String CHECK_AUTH_URL = "https://api.weixin.qq.com/device/get_stat?access_token=";
    private final String QR_CODE_URL = "https://api.weixin.qq.com/device/create_qrcode?access_token=";
    private Context mContext;
    /**
     * The listener is called on the worker thread, so touching views from it needs a hand-off to
     * the main thread.
     */
    private NotifyQRCodeUrlListener mNotifyQRCodeListener;

    public AccessQRCodeInfo(Context context, NotifyQRCodeUrlListener listener) {
	mContext = context;
	mNotifyQRCodeListener = listener;

    }

    /**
     * Returns at once. Each call starts a fresh thread, so two calls run the whole sequence twice
     * in parallel.
     */
    public void accessQRCodeUrl() {
	RegisterThread mRegisterThread = new RegisterThread();
	mRegisterThread.start();
    }

    class RegisterThread extends Thread {
	/**
	 * Starts as true, so binding is skipped whenever the check throws or reports anything other
	 * than errcode 0 with status 0.
	 */
	boolean isAuthed=true;
	@Override
	public void run() {
	    super.run();
	    // The raw response body is used as the token string and appended to all three endpoint
	    // URLs below.
	    String accessToken = HttpClientUtil.sendGetRequest(GET_TOKEN_URL);
	    Log.d(TAG, "token is===>" + (accessToken != null ? "<received>" : "null"));
	    String authUrl = GET_AUTH_URL + accessToken;
	    String qrCodeUrl = QR_CODE_URL + accessToken;
	    // 获取设备号
	    String key = SystemUtils.getDeviceMacAddress();
	    // Joins MAC, user id and a trailing 1 with underscores, so MAC m and user u give m_u_1.
	    // The same id is used for the check, the bind and the QR request.
	    String device_id=key+"_"+SystemUtils.getUserId(mContext)+"_1";
	    Map<String, String> deviceList = new HashMap<String, String>();
	    deviceList.put("id", device_id);
	    deviceList.put("mac",key);
	    deviceList.put("connect_protocol", "4");
	    deviceList.put("auth_key", "1234567890ABCDEF1234567890ABCDEF");
	    deviceList.put("close_strategy", "1");
	    deviceList.put("conn_strategy", "1");
	    deviceList.put("crypt_method", "0");
	    deviceList.put("auth_ver", "0");
	    deviceList.put("manu_mac_pos", "-1");
	    deviceList.put("ser_mac_pos", "-1");

	    // Serialised to one JSON object, which becomes the single element of device_list in the
	    // bind body.
	    String device = JsonConvertUtil.beanToJsonStr(deviceList);
	    Log.d(TAG, "device is===>"+device);

		//检查该设备号是否已经绑定过,未绑定则进行绑定
	    try {
			String getCheckInfo = HttpClientUtil
					.sendGetRequest(CHECK_AUTH_URL + accessToken + "&device_id="
							+ device_id);
		// 解析返回的字符串
			Log.d(TAG, "check auth result is===>"+getCheckInfo);
			// If errcode or status is missing, get returns null and the comparison with 0 throws
			// NullPointerException. The catch below absorbs it, leaving isAuthed true.
			Map<String, Integer> code = JSON.parseObject(getCheckInfo, Map.class);
			Log.d(TAG, "errcode  is===>"+code.get("errcode"));
			Log.d(TAG,"status  is===>"+code.get("status"));

			if (code.get("errcode")==0){
			    if ((code.get("status")==0)){
			    	isAuthed=false;
			    }
			}

		}catch (Exception e) {
		e.printStackTrace();
	    }

	    String jsonString = "{\"device_num\":\"1\",\"device_list\":["+device+"]}";
	    Log.d(TAG, "isAuthed  is===>"+isAuthed);
		if (!isAuthed){
		    // 1.绑定
		    try {
		    	Log.d(TAG,"===>devices is not bind any other devices, need to be Bind");
		    	HttpsClientUtils.httpsRequest(authUrl, "POST",
						jsonString);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}

	    // 2.获取二维码
	    String getQrcode = "{\"device_num\":\"1\",\"device_id_list\":"
		    + "[\"" +  device_id+ "\"]}";
	    Log.d(TAG,"getQrcode is===>"+getQrcode);

	    try {
		// Runs whether or not binding was attempted or succeeded.
		String bindResponse = HttpsClientUtils.httpsRequest(qrCodeUrl,
			"POST", getQrcode);
		Log.d(TAG, "bindResponse is===>" + bindResponse);
		if (bindResponse != null) {
		    // 解析返回的字符串
		    Map<String,JSONArray> code = JSON.parseObject(bindResponse,Map.class);
		    JSONArray codeList = code.get("code_list");
			// Only the first code_list entry is read. A missing or empty list throws, the catch
			// absorbs it, and the listener is not called for that run.
			String bindUrl = codeList.getJSONObject(0).getString("ticket");
		    Log.d(TAG, "bindUrl is===>" + bindUrl);
			mNotifyQRCodeListener.notifyQRCodeUrl(bindUrl);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

    }

    /**
     * Receives the ticket string taken from the first code_list entry, at most once per run.
     */
    public interface NotifyQRCodeUrlListener {
	/**
	 * 返回ticket的url
	 * @param bindUrl
	 */
	public void notifyQRCodeUrl(String bindUrl);
    }
}
