/*
 * Value holder for an update package description: download URL, MD5 checksum, description, size,
 * final version and owner, all as strings filled by the constructor.
 */
package com.obbetia.tvpie.deservice.data;

public class DongleNetInfo {

	public String downloadUrl;
	
	public String md5;
	
	public String desc;
	
	public String fileSize;
	
	public String finalVersion;
	
	public String packageOwner;

	public DongleNetInfo(String downloadUrl, String md5, String desc,
			String fileSize, String finalVersion, String packageOwner) {
		super();
		this.downloadUrl = downloadUrl;
		this.md5 = md5;
		this.desc = desc;
		this.fileSize = fileSize;
		this.finalVersion = finalVersion;
		this.packageOwner = packageOwner;
	}
	
}
