/*
 * Fetches catalogue and media data over HTTP and turns the JSON into the pojo types. Each method
 * builds a URL from one of the base strings, gets the body with HttpClientUtil.sendGetRequest, and
 * converts it with JsonConvertUtil or fastjson. The only instance is built when the class loads
 * and is returned by getInstance, and no field changes after that.
 */
package com.obbetia.tvpie.pojo;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.JsonConvertUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class connects with the server and gives the application a convenient
 * interface
 * 
 */
public class ServerEngine {
    private final static String TAG = "ServerEngine";

    private static final String serverUrl = "http://rest-api.example/SkyService/rest/";
    /**
     * Its one %s is the ids value, which getMediaStruct and getSingleMediaItemList fill in with
     * String.format.
     */
    private static final String videoInfoUrl="http://media-api.example/Framework/tvos/index.php" +
            "?_r=aggregation/Api/ShowSource&_s=YOUR_SYSTEM_ID&" +
            "ids=%s&topCate=0001&fields=&ws";
    /**
     * The three %s take pagesize, sid and source in that order; page stays 0, so only the first
     * page is asked for.
     */
    private static final String seriesInfoUrl = "http://media-api.example/Framework/tvos/index.php" +
            "?_r=aggregation/Api/ListSegment&_s=YOUR_SYSTEM_ID&" +
            "pagesize=%s&sid=%s&source=%s&page=0&topCate=0001&ws";
    private static ServerEngine serverEngine = new ServerEngine();

    private ServerEngine() {

    }

    public static ServerEngine getInstance() {
        return serverEngine;
    }

    /**
     * 根据关键字返回推荐列表
     * 
     * @param key
     *            搜索字段
     * @param pageno
     *            第几页
     * @param pagesize
     *            每页记录条数
     * @return
     */
    public NewsRecommendList searchMedia(String key, int pageno, int pagesize) {
	String encodedKey = "";

	// A null or blank key is sent as an empty key value; if encoding fails, the error is logged
	// and the key stays empty.
	if (key != null && !"".equals(key.trim())) {
	    try {
		encodedKey = URLEncoder.encode(key, "utf-8");
	    } catch (UnsupportedEncodingException e) {
		Log.e(TAG, e.getMessage());
	    }
	}
	String url = serverUrl + "search/keyword" + "?key=" + encodedKey
		+ "&pageno=" + pageno + "&pagesize=" + pagesize;
	String jsonStr = HttpClientUtil.sendGetRequest(url);

	// 解析返回的字符串
	Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	// Tells the converter that items under "list" become RecommendInfo objects.
	classMap.put("list", RecommendInfo.class);
	NewsRecommendList nr = (NewsRecommendList) JsonConvertUtil.jsonToObject(jsonStr,
		NewsRecommendList.class, classMap);

	// 检测页数是否合法

	if (nr != null && nr.getTotal() != null
		&& Integer.parseInt(nr.getTotal()) > 0) {
	    int total = Integer.parseInt(nr.getTotal());
	    int totalPage = 1;
	    // The page count is total divided by pagesize, rounded up: total 45 with pagesize 10 gives
	    // (45-5)/10+1 = 5, total 40 gives 4, and total 8 gives 1.
	    if (total <= pagesize) {
		totalPage = 1;
	    } else {
		if (total % pagesize == 0) {
		    totalPage = total / pagesize;
		} else {
		    totalPage = (total - (total % pagesize)) / pagesize + 1;
		}

	    }
	    // A page past the end is asked for again as the last page: pageno 7 with 5 pages requests
	    // page 5, and that call does not recurse again unless the total changed between the two
	    // requests.
	    if (pageno > totalPage) {
		nr = searchMedia(key, totalPage, pagesize);
	    }

	}
	return nr;

    }

    public RecommendInfo getMediaInfo(String id) {
	String url = serverUrl + "media/" + id;
	String jsonStr = HttpClientUtil.sendGetRequest(url);
	// 只有一个对象
	List<RecommendInfo> list = (List<RecommendInfo>) JsonConvertUtil.jsonToList(jsonStr,
		RecommendInfo.class);
	RecommendInfo ri = null;
	// Only the first entry counts; an empty list or no list gives null.
	if (list != null && list.size() > 0) {
	    ri = list.get(0);

	}
	return ri;

    }

    public MediaStruct getMediaStruct(String id){
        String url=String.format(videoInfoUrl,id);
        String response=HttpClientUtil.sendGetRequest(url);
        MediaStruct temp=null;
        // The body's first and last characters are dropped and the rest is parsed as one object; a
        // null body or one under two characters gives null.
        if(response==null || response.length() < 2){
            return null;
        }
        temp = JSON.parseObject(response.substring(1,response.length()-1), MediaStruct.class);
        if(temp==null){
            return null;
        }
        Log.d(TAG,"temp title  is===>"+temp.title);
        Log.d(TAG,"temp id  is===>"+temp.v_id);

        return temp;
    }

    public List<SingleMediaItem> getSingleMediaItemList(String id) {
        String url=String.format(videoInfoUrl,id);
        String response=HttpClientUtil.sendGetRequest(url);
        List<SingleMediaItem> list=null;
        if(response==null || response.length() < 2){
            return null;
        }
        Map<String,String> temp = JSON.parseObject(response.substring(1, response.length()-1),Map.class);
        if(temp==null){
            return null;
        }
        // Thumb and category name come from the outer object and are copied onto every source item
        // parsed from its "sources" value.
        String thumb = temp.get("thumb");
        String category_name = temp.get("category_name");
        String sources = JSON.parseObject(response.substring(1, response.length()-1),
                Map.class).get("sources").toString();
        list = JSON.parseArray(sources, SingleMediaItem.class);
        for(SingleMediaItem item: list) {
            item.setThumb(thumb);
            item.setCategory_name(category_name);
        }
        return list;
    }


    public List<SegmentItem> getSeriesInfo(String pageSize,String id,String source) {
        String url=String.format(seriesInfoUrl,pageSize,id,source);
        Log.d(TAG,"get series url  is===>"+url);
        String response=HttpClientUtil.sendGetRequest(url);
        List<SegmentItem> list=new ArrayList<SegmentItem>();
        // A body that parses to no object gives an empty list; otherwise the "result" value is
        // parsed as the episode array.
        Map<String,Object> temp = JSON.parseObject(response,Map.class);
        if(temp==null){
            return list;
        }
        String result = temp.get("result").toString();
        list = JSON.parseArray(result, SegmentItem.class);
        return list;
    }

    public SegmentList getSegmentList(String id, String category) {
	String url = serverUrl + "recommend/segment/" + category + "?id=" + id;
	String jsonStr = HttpClientUtil.sendGetRequest(url);
	Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	classMap.put("list", SegmentInfo.class);
	return (SegmentList) JsonConvertUtil.jsonToObject(jsonStr,
		SegmentList.class, classMap);

    }

    public ZySegmentList getZySegmentList(String id, String category) {
	// Same request as getSegmentList; only the classes the JSON becomes differ.
	String url = serverUrl + "recommend/segment/" + category + "?id=" + id;
	String jsonStr = HttpClientUtil.sendGetRequest(url);
	Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	classMap.put("list", ZySegmentInfo.class);
	return (ZySegmentList) JsonConvertUtil.jsonToObject(jsonStr,
		ZySegmentList.class, classMap);

    }
}
