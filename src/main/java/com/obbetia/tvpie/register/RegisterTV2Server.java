/*
 * Registers this device with a remote service by sending one HTTP GET request whose query string
 * carries device identifiers: the MAC address from SystemUtils, a model-based device name, the
 * first non-loopback IPv4 address, the Wi-Fi BSSID and the user id given to the constructor.
 * registerDEService builds the URL from the helper methods, sends it synchronously and reads the
 * plain-text body as the result. The other helpers read the Wi-Fi or interface addresses in
 * different ways, hex-encode a hardware address, or ask an outside service for the public IP,
 * which is only logged.
 */
package com.obbetia.tvpie.register;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Registers this device with the server.
 */
public class RegisterTV2Server {
	private static final String TAG = "RegisterTV2Server";
	/**
	 * registerDEService replaces the client and request with new objects on each call, and its
	 * finally block shuts down the connection manager of the client held here.
	 */
	private HttpClient httpClient;
	private HttpGet httpGet;
	/**
	 * The base URL already contains a query string, so every parameter is appended with "&".
	 */
	private String entry = "http://tvos.example/Framework/tvos/index.php?_r=res/deService/register";
	private long userId;
	private Context mContext;

	public RegisterTV2Server(Context context, long userId) {
		Log.i(TAG, "===>RegisterTV2Server");
		this.mContext = context;
		this.userId = userId;
	}

	/**
	 * Blocks on the network, so it must not run on a UI thread. It returns true only when the
	 * status is 200 and the body is exactly "1" (first registration) or "2" (repeat registration).
	 * Any other status or body, or an IOException, leads to false.
	 */
	public boolean registerDEService() {
		Log.i(TAG, "===>registerDEServiceGet");

		try {
			// devName and uname are both "Mobile_" plus the model, UTF-8 encoded. The other values
			// are appended as they are, so a null from getLocalIpAddress becomes the text "null".
			String url = entry + "&devID=" + SystemUtils.getDeviceMacAddress()
					+ "&devName=" + URLEncoder.encode(getDevType(), "UTF-8")
					+ "&proto=http" + "&intraIP=" + getLocalIpAddress()
					+ "&token=" + getWifiBSSID() + "&uname="
					+ URLEncoder.encode(getDevName(), "UTF-8") + "&uid="
					+ userId + "&_new&ws";

			Log.i(TAG, "===>url = " + url);

			httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			Log.i(TAG,
					"getStatusCode===>"
							+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				// This is a second blocking request, made only for the log line; its result does
				// not affect the return value.
				Log.i(TAG, "wanIP ===>" + getWanIP());
				if (response.equals("1")) {
					Log.i(TAG, "===>device register success");
					return true;
				} else if (response.equals("2")) {
					Log.i(TAG, "===>device register success second time");
					return true;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exception alike, so the client's connections are
			// released before the method returns.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.i(TAG, "===>device register failed");
		return false;
	}
	
	/**
	 * get device ip address
	 * 
	 * @return String ip
	 */
	public static String getLocalIpAddress() {
		try {
			ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface ni : nilist) {
				ArrayList<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						String ipaddress = address.getHostAddress();
						boolean isIPv4 = InetAddressUtils
								.isIPv4Address(ipaddress);
						if (isIPv4) {
							Log.i(TAG, "ipaddress===>" + ipaddress);
							return ipaddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	public String getIp() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiinfo == null ? 0 : wifiinfo.getIpAddress();
		byte[] addr = { (byte) (ipAddress & 0xff),
				(byte) (ipAddress >> 8 & 0xff), (byte) (ipAddress >> 16 & 0xff),
				(byte) (ipAddress >> 24 & 0xff) };
		InetAddress myaddr = null;
		String ip = "";
		try {
			myaddr = InetAddress.getByAddress(addr);
			ip = myaddr.getHostAddress().toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Finds the interface that owns the address from getLocalIpAddress and hex-encodes its
	 * hardware address. Any exception on the way leaves the empty string as the result.
	 */
	public String getLocalMacAddressFromIp(Context context) {
		Log.i(TAG, "===>getLocalMacAddressFromIp");
		String mac_s = "";
		try {
			String ip = getLocalIpAddress();
			byte[] mac;
			NetworkInterface ne = NetworkInterface
					.getByInetAddress(InetAddress.getByName(ip));
			mac = ne.getHardwareAddress();
			mac_s = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "mac_s===>" + mac_s);
		return mac_s;
	}

	/**
	 * Produces two lowercase hex digits per byte with no separators, so {0x0A, (byte) 0xFF}
	 * becomes "0aff". The & 0xFF mask keeps negative bytes from sign-extending into "ffffff..".
	 */
	public String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}

	public String getDevType() {
		Log.i(TAG, "getDevType===>" + android.os.Build.MODEL);
		return "Mobile" + "_" + android.os.Build.MODEL;
	}

	/**
	 * get device name
	 * 
	 * @return String devname
	 */
	public static String getDevName() {
		return "Mobile" + "_" + Build.MODEL;
	}

	/**
	 * The BSSID is sent as the token parameter; a null BSSID becomes "" so the URL never holds
	 * "null" here.
	 */
	public String getWifiBSSID() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(mContext.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Log.i(TAG, "SSID===>" + info.getBSSID());
		return info.getBSSID() == null ? "" : info.getBSSID();
	}

	/**
	 * Returns the raw response body of a GET to a public IP-echo service, as HttpClientUtil gives
	 * it.
	 */
	public static String getWanIP() {
		String url = "http://members.3322.org/dyndns/getip";
		String response  = HttpClientUtil.sendGetRequest(url);
		Log.d(TAG, "wan ip  is===>" + response);
		return response;
	}
}
