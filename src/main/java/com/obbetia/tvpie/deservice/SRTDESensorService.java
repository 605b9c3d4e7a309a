/*
 * Passes a sensor name and its params text on the SensorService channel under the keys sensor and
 * params. sendSensor packs them into an SRTDEBCData for sendData. onProcessData unpacks the same
 * keys and hands them to the registered listener's onSensorControl, and it drops the data when
 * there is no listener.
 */
package com.obbetia.tvpie.deservice;

/*
 * data protocol
 * 
 * Sensor Service 数据格式 sensor=string;params=string;
 */

public class SRTDESensorService extends SRTDEService {

	public SRTDESensorService() {
		super("SensorService");
	}

	public void sendSensor(String enumName, String json) {
		SRTDEBCData data = new SRTDEBCData();
		data.addValue("sensor", enumName);
		data.addValue("params", json);
		sendData(data.toByteArray());
	}

	@Override
	public void onProcessData(String target, byte[] data, int dataLen) {

		// The registered listener must implement SRTDESensorListener.
		SRTDESensorListener sensorListener = (SRTDESensorListener) listener;

		if (sensorListener != null) {
			SRTDEBCData dataBuf = new SRTDEBCData(data, dataLen);
			sensorListener.onSensorControl(dataBuf.getStringValue("sensor"), dataBuf.getStringValue("params"));
		}
	}

	public interface SRTDESensorListener extends SRTDEServiceListener {
		public void onSensorControl(String enumName, String json);
	}
}
