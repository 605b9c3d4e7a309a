/*
 * Sends remote commands as SRTDEBCData messages with action=exec plus command and params, and on
 * receipt hands the command and params of exec messages to the service listener.
 */
package com.obbetia.tvpie.deservice;

/*
 * data protocol
 * 
 * Command Service 数据格式 action=exec;command=string;params=string;
 */

public class SRTDECommandService extends SRTDEService {

	public SRTDECommandService() {
		super("CommandService");
	}

	public void execCmd(String cmd, String params) {
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("action", "exec");
		data.addValue("command", cmd);
		data.addValue("params", params);
		sendData(data.toString().getBytes());
	}

	@Override
	public void onProcessData(String target, byte[] data, int dataLen) {

		// The cast comes before the null check, so a set listener that is not an SRTDECmdListener
		// throws ClassCastException.
		SRTDECmdListener infoListener = (SRTDECmdListener) listener;

		if (infoListener != null) {
			SRTDEBCData dataBuf = new SRTDEBCData(data, dataLen);
			// Messages with any other action are ignored; a missing command or params arrives as
			// "".
			if (dataBuf.getStringValue("action").equals("exec")) {
				infoListener.onExecCmd(dataBuf.getStringValue("command"),
						dataBuf.getStringValue("params"));
			}

		}
		
	}

	public interface SRTDECmdListener extends SRTDEServiceListener {
		public void onExecCmd(String cmd, String params);
	}
	
}
