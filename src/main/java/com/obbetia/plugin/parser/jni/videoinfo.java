/*
 * Holds the result of one native parse: URLs at three quality tiers, the raw and parsed URLs,
 * titles, quality, source, ids, segment, seek time, user agent and error id.
 */
package com.obbetia.plugin.parser.jni;

public class videoinfo {
	public String SupreUrl;
	public String HighUrl;
	public String NomalUrl;
	public String UnParseUrl;
	public String ParsedUrl;
	public String GroupTitle;
	public String VideoTitle;
	public int CurrentQuality;
	public String Source;
	public String SkyRsId;
	public String CurrentSegment;
	public String VideoId;
	public long SeekTime;
	public String UserAgent;
	public int ErrorId;

	/**
	 * UserAgent and ErrorId are left out, so they never appear in logs built from this string.
	 */
	public String toString() {
		return "[HighUrl: " + HighUrl + "]" + "[NomalUrl: " + NomalUrl
				+ "]" + "[SuperUrl: " + SupreUrl + "]" + "[parsedurl="
				+ ParsedUrl + "]" + "[GroupTitle: " + GroupTitle + "]"
				+ "[VideoTitle:" + VideoTitle + "]" + "[UnPaserUrl: "
				+ UnParseUrl + "]" + "[CurrentQuality: " + CurrentQuality + "]"
				+ "[Source: " + Source + "]" + "[SkyRsId:" + SkyRsId + "]"
				+ "[CurrentSegment: " + CurrentSegment + "]"
				+ "[VideoId: " + VideoId + "]" + "[SeekTime:" + SeekTime + "]";
	}
}
