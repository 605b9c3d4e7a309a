/*
 * A command addressed to a target, with a command name and a SkyData of parameters. It serializes
 * to a SkyData string with params nested as their own serialized string.
 */
package com.obbetia.tvpie.deservice.data;

import com.obbetia.tvpie.deservice.temp.SkyData;

public class DECommandData {
	public String target;
	public String command;
	public SkyData params;
	
	
	public DECommandData(String data) {
		SkyData sd = new SkyData(data);
		target = sd.getString("target");
		command = sd.getString("command");
		// params is stored as a string inside the outer data, so it is parsed a second time here.
		params = new SkyData(sd.getString("params"));
	}
	
	public DECommandData(String target , String command , SkyData params) {
		this.target = target;
		this.command = command;
		this.params = params;
	}
	
	public DECommandData(String target , String command) {
		this.target = target;
		this.command = command;
		this.params = new SkyData();
	}
	
	public void addParams(String key , String value) {
		// Creates params lazily for instances whose params were set to null.
		if(params == null) params = new SkyData();
		params.add(key, value);
	}
	
	@Override
	public String toString() {
		SkyData sd = new SkyData();
		// A null target is written as an empty string.
		if(target == null)
			sd.add("target", "");
		else
			sd.add("target", target.toString());
		sd.add("command", command);
		// Nests params as a string, which mirrors the second parse in the string constructor.
		sd.add("params", params.toString());
		return sd.toString();
	}

}
