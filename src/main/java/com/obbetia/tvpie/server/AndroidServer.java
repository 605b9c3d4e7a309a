/*
 * An embedded HTTP server on port 9898, built on NanoHTTPD, that takes remote-control commands as
 * query parameters and answers with a small JSON status. serve checks the parameters in a fixed
 * order: live and common links go to ProcessRecMessage, key presses and media playback go to the
 * CallPlayer taken from the application, and an ip request answers with the device MAC. The reply
 * is wrapped as JSONP when a valid callback name is given. loadSegments turns a RecommendInfo into
 * a MediaInfo with its segment list by category, and MediaRequest uses it as well.
 */
package com.obbetia.tvpie.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.ProcessRecMessage;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.pojo.MediaInfo;
import com.obbetia.tvpie.pojo.RecommendInfo;
import com.obbetia.tvpie.pojo.Segment;
import com.obbetia.tvpie.pojo.SegmentInfo;
import com.obbetia.tvpie.pojo.SegmentItem;
import com.obbetia.tvpie.pojo.SegmentList;
import com.obbetia.tvpie.pojo.ServerEngine;
import com.obbetia.tvpie.pojo.SingleMediaItem;
import com.obbetia.tvpie.pojo.ZySegmentInfo;
import com.obbetia.tvpie.pojo.ZySegmentList;
import com.obbetia.tvpie.util.JsonConvertUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidServer extends NanoHTTPD {

	private static final String TAG = "AndroidServer";
	/**
	 * Set by the first getInstance call; later calls return the same object and ignore the Context
	 * they pass.
	 */
	public static AndroidServer instance;
	private ProcessRecMessage mProcessRecMessage;
	private CallPlayer callPlayer;
	private Context context;

	public static AndroidServer getInstance(Context ctx) {
		if (instance == null) {
			instance = new AndroidServer(ctx);
		}

		return instance;
	}

	/**
	 * Chains to the no-arg constructor so the port is set first. Only this constructor creates
	 * ProcessRecMessage and stores the Context, so "live" and "common" requests depend on it.
	 */
	public AndroidServer(Context ctx) {
		this();
		mProcessRecMessage = new ProcessRecMessage(ctx);
		context = ctx;
	}

	public AndroidServer() {
		super(9898);
	}

	/**
	 * The first matching branch wins, in this order: type live, type common, key, ip, callback.
	 * For example, a request with both key and callback only simulates the key. The reply stays
	 * "success" unless no branch matches or an exception is thrown, and both cases give "error".
	 */
	@Override
	public Response serve(String uri, Method method,
			Map<String, String> header, Map<String, String> parms,
			Map<String, String> files) {
		String returnStr = "{\"code\":\""+ SUCCESS +"\"}";
		String callback = "";
		// The player is fetched on the first request rather than at construction.
		if (null == callPlayer) {
			callPlayer = MicroMsgPushApplication.getCallPlayer();
		}
		try {
			Log.i(TAG, "====>serve start");

			Log.i(TAG, "parms===>" + parms);

			callback = parms.get("callback");
			String url = parms.get("url");
			String id = parms.get("id");
			String ip = parms.get("ip");
			String key = parms.get("key");
			String indexStr = parms.get("index");
			String type = parms.get("type");
			String name = parms.get("name");
			Log.i(TAG, "type===>" + type);

			int index = 0;
			Log.i(TAG, "indexStr===>" + indexStr);
			if ("live".equals(type)) {
				Log.i(TAG, "===>live!");
				mProcessRecMessage.processLiveRec(url, id, name);
			} else if ("common".equals(type)) {
				Log.i(TAG, "===>common");
				mProcessRecMessage.processUrlCommonRec(url,name , true);
			} else if (!TextUtils.isEmpty(key)) {
				Log.d(TAG, "key: " + key);
				callPlayer.simulateKey(key);
			}else if(!TextUtils.isEmpty(ip)){
				// Any non-empty ip value gets the MAC address back in place of the status code.
				returnStr = "{\"mac\":\"" + SystemUtils.getDeviceMacAddress()+ "\"}";
			} else if (!TextUtils.isEmpty(callback)) {
				if (!TextUtils.isEmpty(indexStr)) {
					index = Integer.parseInt(indexStr);
				}

				Log.i(TAG, "push data url:" + url);
				Log.i(TAG, "push data id:" + id);

				MediaInfo mi = null;

				// A direct url wins over an id. It becomes a one-segment "dy" entry whose title
				// and name are the url itself.
				if (!TextUtils.isEmpty(url)) {
					mi = new MediaInfo();
					mi.setCategory("dy");
					mi.setName(url);

					Segment seg = new Segment();
					seg.setId("");
					seg.setTitle(url);
					seg.setUrl(url);
					seg.setAry(new boolean[] { true, true });

					List<Segment> segList = new ArrayList<Segment>();
					segList.add(seg);
					mi.setList(segList);

				} else if (!TextUtils.isEmpty(id)) {
					Log.d(TAG, "ANDROIDSERVER->id=" + id);
					// get the info of one video
					List<SingleMediaItem> singleMediaItems = ServerEngine
							.getInstance().getSingleMediaItemList(id);
					Log.d(TAG, "List sieze is===>" + singleMediaItems.size());
					if (singleMediaItems.size() > 0) {
						String segment = singleMediaItems.get(0).getSegment();
						// The first item's segment field decides the path: 1 gives one segment
						// with that item's url, and more than 1 fetches the series, one Segment
						// per entry. A value of 0 or below leaves mi null, and non-numeric text
						// throws NumberFormatException, which the outer catch turns into "error".
						if (segment != null
								&& Integer.valueOf(segment).intValue() == 1) {
							mi = new MediaInfo();
							mi.setCategory("dy");
							mi.setName(name);

							Segment seg = new Segment();
							seg.setId(id);
							seg.setTitle(name);
							seg.setUrl(singleMediaItems.get(0).getUrl());
							seg.setAry(new boolean[] { true, true });

							List<Segment> segList = new ArrayList<Segment>();
							segList.add(seg);
							mi.setList(segList);

						} else if (segment != null
								&& Integer.valueOf(segment).intValue() > 1) {
							List<Segment> segList = new ArrayList<Segment>();
							// get the series information
							SingleMediaItem item = singleMediaItems.get(0);
							List<SegmentItem> segmentItems = ServerEngine
									.getInstance().getSeriesInfo(
											item.getSegment(), item.getV_id(),
											item.getSource());

							mi = new MediaInfo();
							mi.setCategory("dy");
							mi.setName(name);
							for (SegmentItem segItem : segmentItems) {
								Segment seg = new Segment();
								seg.setId(segItem.getV_id());
								seg.setTitle(segItem.getTitle());
								seg.setUrl(segItem.getUrl());
								seg.setAry(new boolean[] { true, true });
								segList.add(seg);
							}
							mi.setList(segList);
						}
					}
				}

				String data = "";
				if (null != mi) {
					data = JsonConvertUtil.beanToJsonStr(mi);
				}

				Log.d(TAG, "<----receive data is ---->" + data);

				MicroMsgMedia item = JSON.parseObject(data,
						MicroMsgMedia.class);
				// get(0) needs at least one segment, so an empty series list throws here and the
				// reply becomes "error".
				Log.d(TAG, "item array  is===>" + item.getList().get(0));
				// start play the media
				callPlayer.callMediaPlayer(item, index);

			} else {
				returnStr = "{\"code\":\""+ ERROR +"\"}";
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnStr = "{\"code\":\"" + ERROR + "\"}";
		}

		String msg;
		// For example, callback=cb gives cb({"code":"success"}). A name with any other characters
		// gets the bare JSON instead.
		if (!TextUtils.isEmpty(callback) && isCallbackName(callback)) {
			msg = callback + "(" + returnStr + ")";
		} else {
			msg = returnStr;
		}
		return new Response(msg);
	}

	/**
	 * Accepts only letters, digits, '_', '$' and '.'. An empty name passes this loop, but serve
	 * checks for emptiness first.
	 */
	private static boolean isCallbackName(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
				return false;
			}
		}
		return true;
	}

	private static final String SUCCESS = "success";
	private static final String ERROR = "error";

	/**
	 * Returns null for a null input. "dy" gets one segment built from the item's own url. "zy" and
	 * every other category fetch their list from ServerEngine and make one Segment per entry, all
	 * with the item's id. A missing list turns the whole result into null rather than an empty
	 * list.
	 */
	public  static MediaInfo loadSegments(RecommendInfo ri) {
		MediaInfo mi = null;
		if (null != ri) {
			String category = ri.getCategory();
			mi = new MediaInfo();
			mi.setCategory(category);
			mi.setName(ri.getTitle());
			mi.setPicurl(ri.getThumb());
			if ("dy".equals(category)) {
				Segment seg = new Segment();
				seg.setId(ri.getId());
				seg.setTitle("");
				seg.setUrl(ri.getUrl());

				List<Segment> segList = new ArrayList<Segment>();
				segList.add(seg);
				mi.setList(segList);

			} else if ("zy".equals(category)) {
				// get the segment list of a "zy" video
				ZySegmentList zySegList = ServerEngine.getInstance()
						.getZySegmentList(ri.getId(), ri.getCategory());
				if (null != zySegList && null != zySegList.getList()) {
					List<ZySegmentInfo> segInfoList = zySegList.getList();
					List<Segment> segList = new ArrayList<Segment>();
					for (ZySegmentInfo segInfo : segInfoList) {
						Segment seg = new Segment();
						seg.setId(ri.getId());
						seg.setTitle(segInfo.getList_title());
						seg.setUrl(segInfo.getUrl());
						segList.add(seg);
					}
					mi.setList(segList);
				} else {
					mi = null;
				}
			} else {
				// get the segment list of any other category
				SegmentList dsjSegList = ServerEngine.getInstance()
						.getSegmentList(ri.getId(), ri.getCategory());
				if (null != dsjSegList && null != dsjSegList.getList()) {
					List<SegmentInfo> segInfoList = dsjSegList.getList();
					List<Segment> segList = new ArrayList<Segment>();
					for (SegmentInfo segInfo : segInfoList) {
						Segment seg = new Segment();
						seg.setId(ri.getId());
						seg.setTitle(segInfo.getList_title());
						seg.setUrl(segInfo.getUrl());
						segList.add(seg);
					}
					mi.setList(segList);
				} else {
					mi = null;
				}
			}
		}

		return mi;
	}
}
