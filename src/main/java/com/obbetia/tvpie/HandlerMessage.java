/*
 * Receives push messages as JSON text, sorts them by their "type", "flag", "id", "room_id", "key"
 * and "imgurl" fields, and hands each one to a ProcessRecMessage built fresh per message, plus a
 * ProcessProgram for the program-history branches. A single shared instance is kept through
 * getHandlerMessageInstance, and initContext must run before messages arrive so the context and
 * player are set. The openId and roomId are written to the "app_info" preferences, the same file
 * MainActivity writes screen size to. The static SystemUtils.isBinded flag, set here by "txwx" or
 * "addepg" messages, decides whether program records are sent to the server on a background
 * thread.
 */
package com.obbetia.tvpie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.push.inter.HandMsgListener;
import com.obbetia.push.inter.MessageData;
import com.obbetia.tvpie.order.ProcessProgram;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.player.comment.RecCommentDataListener;
import com.obbetia.tvpie.util.SystemUtils;
import com.obbetia.tvpie.view.SkyDanmuView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HandlerMessage implements HandMsgListener {
	private final String WLAN = "cat /sys/class/net/wlan0/address";
	private final String ETH = "cat /sys/class/net/eth0/address";
	private Context mContext;
	private static HandlerMessage handlerMessage;
	private CallPlayer callPlayer;
	private static final String TAG = "HandlerMessage";
	private ProcessProgram mProcessProgram;
	private ProcessRecMessage mProcessRecMessage;
	private int pid;
	private RecCommentDataListener mRecDataListener;

	private HandlerMessage(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored, so
	 * initContext is the way to swap it.
	 */
	public static HandlerMessage getHandlerMessageInstance(Context context) {
		if (handlerMessage == null) {
			handlerMessage = new HandlerMessage(context);
		}
		return handlerMessage;
	}

	/**
	 * Replaces the context on every call but fetches the player only once, keeping the first one
	 * obtained.
	 */
	public void initContext(Context mContext) {
		this.mContext = mContext;
		if (callPlayer == null) {
			callPlayer = MicroMsgPushApplication.getCallPlayer();
		}
	}

	@Override
	public void handMsg(MessageData messageData) {
		try {
			// Any exception below, including a bad number in "index", is caught at the end and the
			// whole message is dropped.
			String recMsg = messageData.getMessageContent();
			Log.d(TAG, "recMsg is===>" + recMsg);
			// A new processor is made for every message, so no state carries over between messages
			// through this field.
			mProcessRecMessage = new ProcessRecMessage(mContext);
			if (recMsg != null) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) JSON.parseObject(recMsg, Map.class);

				if ("wx".equals(map.get("type"))) {
					Log.i(TAG, "flag===>" + map.get("flag"));
					String mTxTypeCoocaaPush = map.get("txtype");
					// Setting the flag before any branch runs means a "txwx" message always passes
					// the isBinded check in processEpgInfo for the same message.
					if ("txwx".equals(mTxTypeCoocaaPush)) {
						SystemUtils.isBinded = true;
					}
					String openId = map.get("openid");
					if (openId != null) {
						Log.d(TAG, "rec openId is===>" + openId);
						saveOpenId(mContext, openId);
					}

					// ott
					if (map.get("id") != null && map.get("flag") == null && map.get("room_id") == null) {
						Log.i(TAG, "===>OTT");
						mProcessProgram = new ProcessProgram(mContext);
						String mRoomID = null;
						mRoomID = map.get("room_id");
						if (mRoomID == null) {
							mRoomID = "";
						}
						String mName = "";
						if (map.get("name") != null)
							mName = map.get("name");
						Log.d(TAG, "mProcessRecMessage is===>" + mProcessRecMessage);
						// 1: ott type
						processEpgInfo(map.get("txtype"), map.get("openid"), map.get("id"), mRoomID, 1);
						mProcessRecMessage.processOTTRecDirect(map.get("url"), map.get("id"), mName, map.get("index"));
						mProcessProgram.addPlayHistory(map.get("openid"), map.get("id"), map.get("source"),
								map.get("url"), mName, map.get("index"));
					} else if (map.get("key") != null) {// key event
						Log.i(TAG, "===>key");
						mProcessRecMessage.processKeyEvent(map.get("key"));
					} else if (map.get("imgurl") != null) {// image
						Log.i(TAG, "===>image");
						mProcessRecMessage.processImageFromHttpServer(map.get("imgurl"), "LocalPic", "image");
					} else if ("live".equals(map.get("flag"))) {
						Log.i(TAG, "===>live");
						String tvName;
						try {
							mProcessProgram = new ProcessProgram(mContext);
							tvName = new String(map.get("name").getBytes("utf-8"));
							String roomid;
							roomid = map.get("room_id");
							if (roomid == null) {
								roomid = "";
							}
							processEpgInfo(map.get("txtype"), map.get("openid"), map.get("id"), roomid, 0);

							mProcessRecMessage.processLiveRec(map.get("url"), map.get("id"), tvName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if ("common".equals(map.get("flag"))) {
						String tvName;
						tvName = new String(map.get("name").getBytes("utf-8"));
						mProcessRecMessage.processUrlCommonRec(map.get("url"), tvName, false);
					} else if (map.get("id") != null && map.get("flag") == null && map.get("room_id") != null) {// cinema
						Log.d(TAG, "===>cinema has be start at " + map.get("starttime"));
						saveRoomId(mContext, map.get("room_id"));
						mProcessProgram = new ProcessProgram(mContext);
						// 1: ott type
						processEpgInfo(map.get("txtype"), map.get("openid"), map.get("id"), map.get("room_id"), 1);
						String index = map.get("index");
						int indexVideo = 0;
						if (TextUtils.isEmpty(index)) {
							index = String.valueOf(0);
						}
						Log.d(TAG, "index is===>" + index);
						// The incoming index is 1-based and is turned into a 0-based value clamped
						// at zero: "3" gives 2, "1" gives 0, and an empty index becomes "0", then
						// -1, then 0.
						int temp = Integer.valueOf(index) - 1;
						if (temp < 0) {
							indexVideo = 0;
						} else {
							indexVideo = temp;
						}
						String mName = "";
						if (map.get("name") != null)
							mName = map.get("name");
						mProcessRecMessage.processCinemaOTTRec(map.get("id"), map.get("url"), mName,
								String.valueOf(indexVideo), map.get("starttime"));
					} else {

						Log.i(TAG, "onReceive===>do nothing!!!!! ");
					}
				} else if ("dm".equals(map.get("type"))) {
					Log.d(TAG, "receive danmu Msg is===>" + map.get("msg"));
					try {
						SkyDanmuView.getView(mContext).add(map.get("msg"));
					} catch (Exception e) {
						Log.d(TAG, "===>Show Danmu Error!!!");
						e.printStackTrace();
					}
				} else if ("addepg".equals(map.get("type"))) {
					SystemUtils.isBinded = true;
					saveOpenId(mContext, map.get("openid"));
					mProcessRecMessage.processAddEPGRec(map.get("openid"));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a play record only when txType is "txwx" and the device is bound; otherwise it does
	 * nothing. On a new thread it first deletes the user's current program, then adds the new one,
	 * with ottType sent as its string form (1 for OTT and cinema, 0 for live).
	 */
	private void processEpgInfo(String txType, String openId, String id, String roomId, final int ottType) {
		Log.d(TAG, "roomId is===>" + roomId);
		if (txType != null && "txwx".equals(txType)) {
			if (SystemUtils.isBinded) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						mProcessProgram.delUserPlayProgram(openId);
						mProcessProgram.addProgram2Server(openId, id, roomId, String.valueOf(ottType));
					}
				}.start();

			}

		}
	}

	/**
	 * commit writes synchronously, so the value is on disk before the next branch step runs; a
	 * null openId is stored as given.
	 */
	private void saveOpenId(Context context, String openId) {
		SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		pushInfo.edit().putString("openId", openId).commit();

	}

	private void saveRoomId(Context context, String roomId) {
		SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		pushInfo.edit().putString("roomId", roomId).commit();
	}

	@Override
	public String getSystemMac() {
		return SystemUtils.getDeviceMacAddress();
	}

	@Override
	public long getUserIDFromApp() {
		String userID = SystemUtils.getUserId(mContext);
		Log.d(TAG, "HandlerMessage userID is===>" + Long.valueOf(userID));
		return Long.valueOf(userID);
	}
}
