/*
 * Public-field holder pairing a count and two source strings with a list of SegmentItem entries.
 */
package com.obbetia.tvpie.pojo;

import java.util.List;

public class Segments {
	public int size;
	public String source;
	public String sourceUrl;
	public List<SegmentItem> segmentItems;

}
