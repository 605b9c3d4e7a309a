/*
 * Runs the device-side control endpoint: a UDP service provider advertised under a name built from
 * the device model and local IPv4 address, with command, info, sensor and input services each
 * bound to a processor. Activation builds processors, then services, then marks the service
 * active; activating again tears everything down first. A changed IP or TV name triggers
 * reactivation so the advertised name stays current, deferred until disconnect when the TV name
 * changes during a connection. Provider callbacks track the connected peer and start or stop
 * player updates.
 */
package com.obbetia.tvpie.de.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.obbetia.tvpie.de.util.PlayerInfoUtil;
import com.obbetia.tvpie.deservice.SRTDECommandService;
import com.obbetia.tvpie.deservice.SRTDEInfoService;
import com.obbetia.tvpie.deservice.SRTDEInputService;
import com.obbetia.tvpie.deservice.SRTDENotifyListener;
import com.obbetia.tvpie.deservice.SRTDESensorService;
import com.obbetia.tvpie.deservice.SRTDEServiceProvider;
import com.obbetia.tvpie.deservice.SRTDEUDPServiceProvider;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

public class ControlService implements SRTDEServiceProvider.SRTServiceProviderListener {
    private static final String TAG = "ControlService";

    private static ControlService service = null;

    protected float completed;

    protected String ip;
    /**
     * "Android SP" marks an address not yet read: getIpAddr queries the interfaces only while
     * localIpAddr still holds it. lastIpAddr is the address at the last activation or last
     * detected change, compared in checkIpAddrEqual.
     */
    private String localIpAddr = "Android SP";
    private String lastIpAddr = "Android SP";

    private SRTDECommandService commandService;
    private SRTDEInfoService infoService;
    private SRTDESensorService sensorService;
    private SRTDEInputService inputService;

    private CommandProcessor commandProcessor;
    private InfoProcessor infoProcessor;
    private SensorProcessor sensorProcessor;
    private InputProcessor inputProcessor;
    private SRTDEUDPServiceProvider sp;
    /**
     * Set by init() from package info. It stays 0 if init never ran or the package is not found,
     * and is handed to the provider at each activation.
     */
    private int versionCode = 0;

    private String targetName = "";
    protected String userName = "";
    protected String password = "";

    private boolean isConnected = false;
    private boolean controlServiceActived = false;
    /**
     * Set when the TV name changes while a peer is connected, so reactivation waits for
     * onDisconnected instead of tearing down the live session.
     */
    private boolean needUpdateTVName = false;

    private Context mContext;
    /**
     * Stops initProcessors from building a second set. deactive clears it so the next activation
     * creates fresh processors.
     */
    private boolean hasInitProc = false;

    private ControlService(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public static ControlService getService(Context context) {
        if (service == null) {
            service = new ControlService(context);
        }
        return service;
    }

    public boolean getConnectStatus() {
        Log.i(TAG, ">>>connect status = " + isConnected);
        return isConnected;
    }

    /**
     * Sensor and input processors need init() here, paired with cleanup() in cleanupProcessors.
     * Command and info processors have no setup step.
     */
    private void initProcessors() {
        if (!hasInitProc) {
            commandProcessor = new CommandProcessor(mContext);
            infoProcessor = new InfoProcessor(mContext);
            sensorProcessor = new SensorProcessor();
            sensorProcessor.init();

            inputProcessor = new InputProcessor(mContext);
            inputProcessor.init();
            hasInitProc = true;
        } else {
            Log.i(TAG, "initProcessors, has init");
        }
    }

    private void cleanupProcessors() {
        sensorProcessor.cleanup();

        inputProcessor.cleanup();
    }

    /**
     * Order matters: processors come first because each service takes one as its listener, and
     * sp.init runs only after all four services are added. Each call builds new service objects;
     * active calls deactive first to release the previous set.
     */
    private void initServices() throws IOException {
        long time0 = System.currentTimeMillis();

        initProcessors();
        Log.d(TAG, "getTVName is===>" + getTvName());
        sp = new SRTDEUDPServiceProvider(getTvName(), versionCode);
        sp.setListener(this);

        commandService = new SRTDECommandService();
        commandService.setListener(commandProcessor);

        infoService = new SRTDEInfoService();
        infoService.setListener(infoProcessor);

        sensorService = new SRTDESensorService();
        sensorService.setListener(sensorProcessor);

        inputService = new SRTDEInputService();
        inputService.setListener(inputProcessor);

        sp.addService(commandService);
        sp.addService(infoService);
        sp.addService(sensorService);
        sp.addService(inputService);
        sp.init();
        Log.i(TAG, "initServices total time = " + (System.currentTimeMillis() - time0));
    }

    private String getTvName() {
        Log.i(TAG, "===>getTvName");
        // Three fields joined by '|': device model, the fixed tag MicroMsgTV and the IP address,
        // e.g. "<model>|MicroMsgTV|<ip>". A null address is appended as the text null.
        String domain = Build.MODEL;
        String split = "|";
        StringBuffer buffer = new StringBuffer();
        buffer.append(domain);
        buffer.append(split);
        buffer.append("MicroMsgTV");
        buffer.append(split);
        String ipaddr = getIpAddr();
        buffer.append(ipaddr);
        String result = buffer.toString();
        Log.d(TAG, "tvName is===>" + result);
        return result;
    }

    /**
     * Does nothing when no provider exists, so a second call has no effect. Processors are cleaned
     * up only together with the provider.
     */
    private synchronized void cleanupServices() {
        if (sp != null) {
            sp.disconnect();
            sp.cleanup();
            sp = null;
            cleanupProcessors();
        }
    }

    /**
     * Once localIpAddr holds anything but the marker, including null, this returns the cached
     * value without reading the interfaces. checkIp is the path that forces a fresh read.
     */
    private String getIpAddr() {
        if ("Android SP".equals(localIpAddr)) {
            updateIPAddr();
        }

        return localIpAddr;
    }

    private void updateIPAddr() {
        Log.i(TAG, "===>updateIPAddr");
        localIpAddr = getLocalIpAddress();
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address whose text form is IPv4, so IPv6 addresses are skipped. Returns null when none is
     * found or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()) {
                        String ipaddress = address.getHostAddress();
                        boolean isIPV4 = InetAddressUtils.isIPv4Address(ipaddress);
                        if (isIPV4) {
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

    public void init() {
        Log.i(TAG, "===>ControlService init");
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo("com.obbetia.tvpie", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance, so concurrent restarts, such as those from separate checkIp
     * threads, run one after another.
     */
    public synchronized void active() {
        Log.i(TAG, "active, controlServiceActived = " + controlServiceActived);
        if (!controlServiceActived) {
            startService();
        } else {
            deactive();
            startService();
        }
    }

    /**
     * Records the current IP as lastIpAddr first, so a later checkIp restarts only when the
     * address differs. The active flag is set even if initServices throws, so the next active or
     * deactive still runs teardown.
     */
    private void startService() {
        lastIpAddr = getIpAddr();
        try {
            initServices();
        } catch (IOException e) {
            Log.e(TAG, "init control service failed: " + e.getMessage());
            e.printStackTrace();
        }
        controlServiceActived = true;
    }

    /**
     * Acts only while active. Clearing hasInitProc is what lets the next activation build new
     * processors.
     */
    public synchronized void deactive() {
        Log.i(TAG,
                " deactive()" + this.getClass().getName() + "....controlServiceActived:" + controlServiceActived);
        if (controlServiceActived) {
            cleanupServices();
            controlServiceActived = false;
            hasInitProc = false;
        }
    }

    @Override
    public void onConnected(String targetName) {
        Log.i(TAG, "Connected with device:" + targetName);
        this.targetName = targetName == null ? "" : targetName;
        isConnected = true;

        notifyTVSystem();

        PlayerInfoUtil.getInstance().startUpdate();
        getService(mContext).startPlayerNotify();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "===>onDisconnected");
        isConnected = false;

        Log.i(TAG, "Disconnected ");
        PlayerInfoUtil.getInstance().stopUpdate();
        if (needUpdateTVName) {
            needUpdateTVName = false;
            active();
        }

    }

    @Override
    public void onInterrupted() {
        isConnected = false;
        Log.i(TAG, "===>onInterrupted");
    }

    @Override
    public void onRecovered(String targetName) {
        Log.i(TAG, "===>onRecovered");
        isConnected = true;
        this.targetName = targetName == null ? "" : targetName;

    }

    /**
     * Null until the first activation builds the info service, and replaced on each reactivation.
     */
    public SRTDENotifyListener getNotifyListener() {
        return infoService;
    }

    public void netStateChange(byte[] body) {
        int netType = getAPNType(mContext);
        Log.i(TAG, "netStateChange(), net state = " + netType);
        dealNetType(netType);
    }

    /**
     * Only Wi-Fi leads to an IP check. Mobile and other types are ignored, and -1, meaning no
     * usable network, is logged as an error.
     */
    private void dealNetType(int networkState) {
        if (networkState != -1) {
            Log.i(TAG, "dealNetType, networkState = " + networkState);
            switch (networkState) {
                case ConnectivityManager.TYPE_MOBILE:

                    break;
                case ConnectivityManager.TYPE_WIFI:
                    checkIp();
                    break;
                case -1:
                    deactive();
                    break;
                default:
                    break;
            }
        } else {
            Log.e(TAG, "dealNetType, networkState is null");
        }
    }

    /**
     * Returns -1 when there is no active network or its type is neither mobile nor Wi-Fi. Both
     * branches of the mobile extra-info check give TYPE_MOBILE.
     */
    public static int getAPNType(Context context) {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
            if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                netType = ConnectivityManager.TYPE_MOBILE;
            } else {
                netType = ConnectivityManager.TYPE_MOBILE;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = ConnectivityManager.TYPE_WIFI;
        }
        return netType;
    }

	public void startPlayerNotify() {
		Log.i(TAG, "===>startPlayerNotify");
	}

    public void stopPlayerNotify() {
		Log.i(TAG, "===>stopPlayerNotify");
    }
    
    private void notifyTVSystem() {
    	if (infoService != null) {
        	infoService.onNotifyInfo(SkyDEServiceDefs.SkyDEServiceInfoEnum.SKY_INFO_SYSTEM_NAME.toString(), SkyDEServiceDefs.SkyDEServiceSystemNameEnum.SKY_TVOS.toString());
    	}
	}

	/**
	 * The body is decoded with the platform default charset and must equal "TVNAME" exactly; any
	 * other key is ignored. The restart happens now when no peer is connected, or is deferred to
	 * onDisconnected otherwise.
	 */
	public void checkTvName(byte[] body) {
		Log.i(TAG, "===>checkTvName");

		String key = new String(body);
		Log.i(TAG, "_ENV_CHANCHED, keyy = " + key);

		if ("TVNAME".equals(key)) {
			Log.i(TAG, "TV name is changer, isConnect = " + isConnected);
			if (!isConnected) {
				active();
			} else {
				needUpdateTVName = true;
			}
		}
	}

	/**
	 * A null body is logged and ignored; otherwise its content is not read and only an IP check
	 * starts. wifiNetEvent below works the same way.
	 */
	public void ethNetEvent(byte[] body) {
		if (body == null) {
			Log.e(TAG, "ethNetEvent(),body is null.. ");
			return;
		}

		checkIp();
	}

	public void wifiNetEvent(byte[] body) {
		if (body == null) {
			Log.e(TAG, "ethNetEvent(),body is null.. ");
			return;
		}

		checkIp();
	}

	/**
	 * Starts a new thread per call: it waits 200 ms, forces a fresh interface read, then
	 * reactivates only on a new non-null address. For example, last "a" and now "b" gives a
	 * restart, while now null gives none.
	 */
	private void checkIp() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
			      Thread.sleep( 200 );
			    } catch (InterruptedException e) {
			      Log.e(TAG, "checkIp, InterruptedException = " + e.getMessage());
			    }
				updateIPAddr();
				Log.i(TAG, "checkIp, ip = " + localIpAddr + ", last = "  + lastIpAddr);
				
				if (!checkIpAddrEqual()) {
					active();
				}
			}
		}).start();
		 
	}

	// A null address counts as unchanged.
	private synchronized boolean checkIpAddrEqual() {
		// On a change it also moves lastIpAddr to the new address, so a second check with the same
		// address returns true and does not restart again.
		boolean isEquals = true;
		
		if (localIpAddr != null && !localIpAddr.equals(lastIpAddr)) {
			isEquals = false;
			lastIpAddr = localIpAddr;
		} else {
			isEquals = true;
		}
		return isEquals;
	}
}
