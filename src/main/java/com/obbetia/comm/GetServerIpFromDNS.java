package com.obbetia.comm;

import com.obbetia.mobile.logger.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The access server ("c2s") of the push channel: its host name, resolved through DNS, and its
 * port. Logins and messages go to the port by TCP, heartbeats to the same port by UDP.
 */
public class GetServerIpFromDNS {
	public static final String C2S_HOST = "c2s.push.tvcloud.example";
	public static final int C2S_PORT = 9300;

	/** "ip:port" of the access server; the host name stays when DNS has no answer. */
	public String getC2sUrl() {
		String ip = C2S_HOST;
		try {
			ip = InetAddress.getByName(C2S_HOST).getHostAddress();
		} catch (UnknownHostException e) {
			Logger.i("gqw-p, DNS has no address for " + C2S_HOST);
		}
		return ip + ":" + C2S_PORT;
	}
}
