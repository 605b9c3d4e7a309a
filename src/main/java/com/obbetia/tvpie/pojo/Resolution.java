package com.obbetia.tvpie.pojo;

/**
 * Play URLs per resolution
 * 
 */
public class Resolution {
	public String superUrl;
	public String highUrl;
	public String normalUrl;
	public String sourceUrl;
}
