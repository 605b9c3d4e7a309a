package com.obbetia.mobile.push;

import com.obbetia.comm.Sky;
import com.obbetia.ice.codec.IceInputStream;
import com.obbetia.ice.codec.IceOutputStream;
import com.obbetia.ice.codec.IceStruct;
import com.obbetia.mobile.logger.Logger;

import tordelio.BroadcastMsg;
import tordelio.GetKeyResp;
import tordelio.GroupMsg;
import tordelio.UsrMsg;

/**
 * The push protocol above the socket. A frame is an int length (of what follows), a short
 * command and an Ice-encoded body. The client sends LOGIN (user ID tag 0, MAC tag 1) and STAT
 * (text tag 0); the server answers the login with GET_KEY_RESP and then sends USR_MSG, GROUP_MSG
 * and BROADCAST_MSG, whose sContent is UTF-8 text.
 */
public class PushEngine {
	public static final short CMD_LOGIN = 1;
	public static final short CMD_GET_KEY_RESP = 2;
	public static final short CMD_USR_MSG = 3;
	public static final short CMD_GROUP_MSG = 4;
	public static final short CMD_BROADCAST_MSG = 5;
	public static final short CMD_STAT = 6;

	public byte[] loginBody(long userId, String mac) {
		IceOutputStream os = new IceOutputStream();
		os.write(userId, 0);
		os.write(mac, 1);
		return os.toByteArray();
	}

	public byte[] statBody(String stat) {
		IceOutputStream os = new IceOutputStream();
		os.write(stat, 0);
		return os.toByteArray();
	}

	/** Decodes a frame from the server; called on the socket's reader thread. */
	public void onFrame(short cmd, byte[] body) {
		IceInputStream is = new IceInputStream(body);
		switch (cmd) {
		case CMD_GET_KEY_RESP:
			GetKeyResp resp = new GetKeyResp();
			resp.readFrom(is);
			log(resp);
			Sky.loginController.onLoginResp(resp);
			break;
		case CMD_USR_MSG:
			UsrMsg usrMsg = new UsrMsg();
			usrMsg.readFrom(is);
			log(usrMsg);
			Sky.msgController.addMsg(usrMsg.sContent);
			break;
		case CMD_GROUP_MSG:
			GroupMsg groupMsg = new GroupMsg();
			groupMsg.readFrom(is);
			log(groupMsg);
			Sky.msgController.addMsg(groupMsg.sContent);
			break;
		case CMD_BROADCAST_MSG:
			BroadcastMsg broadcastMsg = new BroadcastMsg();
			broadcastMsg.readFrom(is);
			log(broadcastMsg);
			Sky.msgController.addMsg(broadcastMsg.sContent);
			break;
		default:
			Logger.i("gqw-p, unknown command " + cmd);
		}
	}

	private void log(IceStruct s) {
		StringBuilder sb = new StringBuilder("gqw-p, received ").append(s.className()).append('\n');
		s.display(sb, 1);
		Logger.i(sb.toString());
	}
}
