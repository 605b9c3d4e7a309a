/*
 * Static helpers for a TV app: they build file paths under a tvPie folder, read the screen size
 * and user id saved in the "app_info" preferences, find the device's IPv4 address and network
 * state, and read a MAC address by running a shell command on sysfs. getDeviceMacAddress tries the
 * wireless interface first and then the wired one, and each attempt passes through getMacBySystem,
 * which normalizes the text. isQRCodeImageExists checks the same location that getDownLoadPath
 * returns. The class keeps no instance state, and its public static fields are shared by all
 * callers.
 */
package com.obbetia.tvpie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/*
 * 系统工具类
 */
public class SystemUtils {
	
	private static final String TAG = "SystemUtils";
	
	public static final String QR_CODE_IMAGE_NAME = "bindQrCode.png";
	
	//得到设备的无线mac地址
	public static final String WLAN = "cat /sys/class/net/wlan0/address";
	//得到设备的有线mac地址
	public static final String ETH = "cat /sys/class/net/eth0/address";
	
	//标记是否已经绑定设备
	public static boolean isBinded = false;
	
	public static int[] displayMetrics = {1920, 1080};

	/**
	 * 
	 * @Title: isQRCodeImageExists 
	 * @Description: 二维码图片是否已存在
	 */
	public static boolean isQRCodeImageExists(Context context, String filePath){
		
		// The result depends only on the fixed image name, so the path matches wherever
		// getDownLoadPath stores files at the moment of the call.
		String sQRCodeImageFile = SystemUtils.getDownLoadPath(context, QR_CODE_IMAGE_NAME);
		
		File file = new File(sQRCodeImageFile);
		
		return file.exists();
	}
	
	public static int[] getDisplayMetrics(Context context){
		// Each dimension falls back to 1920 or 1080 separately, so a stored width with no stored
		// height gives, for example, {1280, 1080}.
		SharedPreferences appInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		int [] defaultMetrics = {1920, 1080};
		defaultMetrics[0] = appInfo.getInt("widthPixels", 1920);
		defaultMetrics[1] = appInfo.getInt("heightPixels", 1080);
		return defaultMetrics;
	}
	/**
	 * 
	 * @Title: getDownLoadPath 
	 * @Description: 获取文件的存放路径
	 */
	public static String getDownLoadPath(Context context, String fileName){
		
		// The storage state is read on every call, so the same file name can resolve to external
		// storage at one time and to the cache directory at another.
		boolean sdCardIsExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		String filePath = null;
		String foldFileName = "tvPie";
		
		//如果SD卡已经插入
		if(sdCardIsExist){
			//得到SDCard绝对路径
			String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
			File destDir = new File(sdCardPath + foldFileName);
			// The folder is created on first use so the returned path has a parent directory, for
			// example "<external root>/tvPie/bindQrCode.png".
			if(!destDir.exists()){
				destDir.mkdir();
			}
			
			filePath = destDir.getAbsolutePath() +File.separator+fileName;
		}else{
			//没SDCard时 得到手机目录路径
			String absolutePath = context.getCacheDir().getAbsolutePath()+ File.separator ;
			// Without mounted external storage, files go straight into the app's cache directory
			// with no tvPie subfolder.
			filePath = absolutePath + fileName;
		}
		Log.d(TAG, "path is===>"+filePath);
		
		return filePath;
	}
	
	/**
	 * 
	 * @Title: getUserId 
	 * @Description: 获取该SDK的用户的id
	 * @return String
	 */
	public static String getUserId(Context context){
		// When no uid has been stored, "000000" is returned.
		String uid = context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getString
				("uid", "000000");
				
		return uid;
	}


	/*
	 * 获取IP地址
	 */
	public static String getLocalIpAddress() {
		try {
			ArrayList<NetworkInterface> nilist = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			// Interfaces and addresses are scanned in enumeration order, and the first IPv4
			// address that is not loopback wins; IPv6 addresses are skipped.
			for (NetworkInterface ni : nilist) {
				ArrayList<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						String ipaddress = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipaddress)) {
							Log.i(TAG, "ipaddress===>" + ipaddress);
							return ipaddress;
						}
					}

				}

			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		// Reached when no interface has a non-loopback IPv4 address or when the enumeration fails.
		return null;
	}
	
	/*
	 * 检测网络是否连通
	 */
	public static boolean isConnectionInternet(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			// A single CONNECTED network of any type is enough to return true.
			NetworkInfo [] info = cm.getAllNetworkInfo();
			if(info != null){
				for (int i = 0; i < info.length; i++) {
					if(info[i].getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	/**
	 * 得到设备的mac地址
	 * @return
	 */
	public static String getDeviceMacAddress(){
		// Wireless is preferred; the wired interface is read only when the wlan0 read produced no
		// line.
		String macSerial = getMacBySystem(WLAN);
		if(macSerial == null){
			macSerial =  getMacBySystem(ETH);
		}else{
			Log.d(TAG, "devices mac is===>"+macSerial);
		}
		return macSerial;
	}
	
	
	private static String getMacBySystem(String address){
		
		
		String macSerial = null;
		String str = "";
		Process pp;
		try {
			pp = Runtime.getRuntime().exec(address);
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
	        LineNumberReader input = new LineNumberReader(ir); 
	        // Only the first non-null line of the command output is kept; the loop ends at that
	        // line or at end of stream.
	        for (;null != str;) {  
	            str = input.readLine();  
	            if (str != null) {  
	               macSerial = str.trim();// 去空格  
	               break;  
	            }  
	        }  
	        input.close();
	        pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Normalizes the MAC, for example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
		// Locale.ENGLISH keeps the lowercasing independent of the device locale.
		if(macSerial != null){
			if(macSerial.contains(":")){
				macSerial = macSerial.replaceAll(":", "");
			}
			macSerial = macSerial.toLowerCase(Locale.ENGLISH);
		}
		Log.d(TAG, "macSerial is===>"+macSerial);
		
		return macSerial;
	}
	
	/*
	 * 字节数组转十六进制字符串
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			// Masking with 0xFF turns signed bytes into 0–255, so -1 gives "ff". A single digit is
			// padded, so 10 gives "0a" and each byte always yields two characters.
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}

}
