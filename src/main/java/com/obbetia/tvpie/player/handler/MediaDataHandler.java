/*
 * Single shared facade over the player's data. It owns the MediaHandler and reaches the shared
 * MediaDataStore, the ratio and resolution handler and the history database on behalf of the view
 * assistants. The first getInstance call fixes the Context; later calls ignore their argument.
 * setMicroMsgMedia fills the episode list and the history record's media fields, MediaHandler
 * later adds item fields, and saveHistory writes the record. The ratio and resolution lists and
 * maps come from string resources via the init methods, which must run before their getters return
 * anything useful.
 */
package com.obbetia.tvpie.player.handler;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.tvpie.MicroMsgMedia;
import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.player.data.DatabaseOperations;
import com.obbetia.tvpie.player.data.MediaDataStore;
import com.obbetia.tvpie.player.data.RatioResolutionHandler;
import com.obbetia.tvpie.player.data.Record;
import com.obbetia.tvpie.player.data.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaDataHandler {

	private static final String TAG = MediaDataHandler.class.getSimpleName();

	/**
	 * Created lazily by getInstance and kept for later calls.
	 */
	private static MediaDataHandler mInstance;

	private MediaHandler mMediaHandler;
	private MediaDataStore mDataStore;
	private RatioResolutionHandler mRatioResolutionHandler;

	private MicroMsgMedia mMicroMedia;
	
	private Context mContext;
	
	private DatabaseOperations mDbOperator;

	/**
	 * The MediaHandler gets this instance back right away, since its message handling calls into
	 * this object.
	 */
	private MediaDataHandler(Context context) {
		mContext = context;

		mRatioResolutionHandler = new RatioResolutionHandler(mContext);
		mDataStore = MediaDataStore.getInstance();
		mMediaHandler = new MediaHandler(context);
		mMediaHandler.setDataHandler(this);		
		mDbOperator = DatabaseOperations.createInstance(mContext);
	}

	public static MediaDataHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaDataHandler(context);
		}
		return mInstance;
	}

	public String getCurrentResolution() {
		return mRatioResolutionHandler.getCurrentResolution();
	}

	/**
	 * Updates the live value and also records it under the key "clarity" through the ratio and
	 * resolution handler.
	 */
	public void setCurrentResolution(String clarity) {
		mRatioResolutionHandler.setCurrentResolution(clarity);
		serializeResolution(clarity);
	}

	public String getCurrentRatio() {
		return mRatioResolutionHandler.getCurrentRatio();
	}

	public void serializeResolution(String resolution) {
		mRatioResolutionHandler.recordData("clarity",
				resolution);
	}

	public int getSerializedRatio() {
		return mRatioResolutionHandler
				.getInt("ratio");
	}

	public void serializeRatio(int ratio) {
		mRatioResolutionHandler
				.recordData("ratio", ratio);
	}

	/**
	 * Plain List.get, so a position outside the stored list throws IndexOutOfBoundsException.
	 */
	public String getResolution(int position) {
		return mDataStore.getResolutionList().get(position);
	}

	public String getResolution(String resolutionKey) {
		return mDataStore.getSpecificResolution(resolutionKey);
	}

	public String getResolutionKey(int id) {
		return mRatioResolutionHandler.getResolutionKey(id);
	}

	public String[] getRatioResolutionKeys() {
		return mRatioResolutionHandler.getRatioResolutionKeys();
	}
	
	public Map<String, String> getCurrentRatioResolution(){
		return mRatioResolutionHandler.getPlayingRatioResolutionMap();
	}

	public void initResolutionPair(HashMap<String, String> resolutionPair) {
		mDataStore.initializeResolutionMap(resolutionPair);
	}
	
	public boolean isResolutionListEmpty(){
		return mDataStore.isResolutionListEmpty();
	}
	
	public boolean isResolutionMapEmpty(){
		return mDataStore.isResolutionMapEmpty();
	}

	public void resetDataCollections() {
		mDataStore.removeAll();
	}

	public List<MicroMsgMediaItem> getEpisodes() {
		return mDataStore.getEpisodeList();
	}

	/**
	 * Throws for an index outside the episode list; callers pass the current play index or a
	 * picker position.
	 */
	public MicroMsgMediaItem getEpisode(int index) {
		List<MicroMsgMediaItem> episodes = mDataStore.getEpisodeList();
		return episodes.get(index);
	}

	private void initEpisodeList(ArrayList<MicroMsgMediaItem> list) {
		mDataStore.initializeEpisodeList(list);
	}
	
	public boolean isRatioListEmpty(){
		return mDataStore.isRatioEntryListEmpty();
	}
	
	public boolean isRatioMapEmpty(){
		return mDataStore.isRatioMapEmpty();
	}
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the resource array; that view is what the
	 * store receives.
	 */
	public void initRatioEntryList(){
		String[] ratioArr = mContext.getResources()
				.getStringArray(R.array.ratios);
		List<String> asList = Arrays.asList(ratioArr);
		mDataStore.initializeRatioEntryList(asList);
	}
	
	public List<String> getRatioEntryList(){
		return mDataStore.getRatioEntryList();
	}
	
	/**
	 * Each label from resources maps to itself, except the 4:3 label, which maps to an empty
	 * string.
	 */
	public void initRatioMap(){
		HashMap<String, String> ratioMap = new HashMap<String, String>();
		String origin = mContext.getString(R.string.origin_screen);
		ratioMap.put(origin, origin);
		String fourToThree = mContext.getString(R.string.four_to_three);
		ratioMap.put(fourToThree, "");
		String sixteenToNine = mContext.getString(R.string.sixteen_to_nine);
		ratioMap.put(sixteenToNine, sixteenToNine);
		String full = mContext.getString(R.string.full_screen);
		ratioMap.put(full, full);
		mDataStore.initializeRatioMap(ratioMap);
	}
	
	public Map<String, String> getRatioMap(){
		return mDataStore.getRatioMap();
	}
	
	public void initResolutionList(){
		String[] resResolutions = mContext.getResources().getStringArray(R.array.resolutions);
		mDataStore.initializeResolutionList(Arrays.asList(resResolutions));
	}
	
	public List<String> getResolutionList(){
		return mDataStore.getResolutionList();
	}
	
	public Map<String, String> getResolutionMap(){
		return mDataStore.getResolutionMap();
	}

	public int getCurrentPlayIndex() {
		return mDataStore.getCurrentIndex();
	}

	/**
	 * Keeps the store's index and the history record's index in step, so a saved record names the
	 * episode actually playing.
	 */
	public void setCurrentPlayIndex(int index) {
		mDataStore.setCurrentIndex(index);
		getHistory().index = index;
	}

	/**
	 * The list is cast to ArrayList, so getList must return one or a ClassCastException is thrown
	 * here.
	 */
	public void setMicroMsgMedia(MicroMsgMedia media) {
		mMicroMedia = media;
		Log.i(TAG,
				String.format("setMicroMsgMedia->episode size: %d", mMicroMedia
						.getList().size()));
		getHistory().mediaCategory = mMicroMedia.getCategory();
		getHistory().mediaPicUrl = mMicroMedia.getThumb();
		getHistory().mediaName = mMicroMedia.getName();
		initEpisodeList((ArrayList<MicroMsgMediaItem>) mMicroMedia.getList());
	}

	public String getMicroMediaName() {
		return mMicroMedia.getName();
	}

	public void setOriginUrl(String url) {
		mDataStore.setOriginUrl(url);
	}

	public String getOriginUrl() {
		return mDataStore.getOriginUrl();
	}

	public MediaHandler getMediaHandler() {
		return mMediaHandler;
	}

	/**
	 * Must be set through setNotifyHelper before notifyRatioClarity runs, or that call throws
	 * NullPointerException.
	 */
	private NotifyHelper mNotifyHelper;
	private int mRatioClarityFlag;

	public void setRatioClarityFlag(int flag) {
		mRatioClarityFlag = flag;
	}

	public int getRatioClarityFlag() {
		return mRatioClarityFlag;
	}

	public void setNotifyHelper(NotifyHelper notifyHelper) {
		mNotifyHelper = notifyHelper;
	}

	/**
	 * Asks the helper to open the ratio and clarity value overlay by sending WINDOW_OPEN with that
	 * window as obj.
	 */
	public void notifyRatioClarity() {
		Message msg = new Message();
		msg.what = Window.WINDOW_OPEN;
		msg.obj = Window.WINDOW_MEDIA_RATIO_CLARITY_VALUE;
		mNotifyHelper.sendMessage(msg);
	}
	
	public String getMicroMediaCategory(){
		return mMicroMedia.getCategory();
	}
	
	public void setHistory(Record re){
		mDataStore.setHistory(re);
	}
	
	public Record getHistory(){
		return mDataStore.getHistory();
	}
	
	//保存到数据库
	public void saveHistory(){
		mDbOperator.saveHistory(getHistory());
	}
	
	/**
	 * Returns null only for a null or empty id. Otherwise it returns a Record, left with default
	 * fields when no row matches; e.g. an id with no row gives a Record whose mediaItemId is still
	 * unset.
	 */
	public Record getHistoryById(String id){
		Record re=null;
		if (!TextUtils.isEmpty(id)) {
			Cursor cur = mDbOperator.queryRecord(null, new String[]{"id"}, new String[]{id});
			re = new Record();
			// Only the first matching row is read; the cursor is closed whether or not a row was
			// found.
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				re.mediaItemId=id;
				re.mediaItemTitle=cur.getString(cur.getColumnIndex("title"));
				re.mediaItemUrl=cur.getString(cur.getColumnIndex("url"));
				re.index=cur.getInt(cur.getColumnIndex("play_index"));
				re.playPosition=cur.getLong(cur.getColumnIndex("play_pos"));
				re.mediaCategory=cur.getString(cur.getColumnIndex("category"));
				re.mediaName=cur.getString(cur.getColumnIndex("name"));
				re.mediaPicUrl=cur.getString(cur.getColumnIndex("picurl"));
			}
			cur.close();
		}
		return re;
	}
}
