/*
 * Public-field holder grouping one media entry's text fields with its list of SingleMediaItem
 * sources.
 */
package com.obbetia.tvpie.pojo;

import java.util.List;

public class MediaStruct {
    public String thumb;
    public String category_name;
    public List<SingleMediaItem> source;
    public String title;
    public String v_id;

}
