package com.obbetia.tvpie.player.data;

import com.obbetia.tvpie.MicroMsgMediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the class will used as the top data repository
 */
public final class MediaDataStore {

	private static MediaDataStore mInstance;

	/**
	 * Defaults to 0 and is not checked against the episode list size.
	 */
	private int mCurrIndex;

	// the episode collection
	private EpisodeCollection mEpisodeCollect = new EpisodeCollection();

	// this collection stores both the clarity entry list and the clarity map
	private ResolutionCollection mResolutionCollection = new ResolutionCollection();

	// this collection stores both the ratio entry list and the ratio map
	private RatioCollection mRatioCollection = new RatioCollection();

	private String mOriginUrl;

	private Record mHistoryRecord;

	/**
	 * default constructor
	 */
	private MediaDataStore() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one store.
	 */
	public static synchronized MediaDataStore getInstance() {
		if (mInstance == null) {
			mInstance = new MediaDataStore();
		}

		return mInstance;
	}

	/**
	 * A null key fails the assertion; an unknown key gives null.
	 */
	public String getSpecificResolution(String key) {
		return mResolutionCollection.getResolution(key);
	}

	/**
	 * the method is used to return the map of the resolution
	 * @return	It will returns an unmodifiable map to client
	 */
	public Map<String, String> getResolutionMap() {
		return mResolutionCollection.getResolutionMap();
	}

	/**
	 * the method is used to initialize the map of clarity
	 * @param map	the map of clarity
	 */
	public void initializeResolutionMap(HashMap<String, String> map) {
		mResolutionCollection.initializeResolutionMap(map);
	}

	/**
	 * this method is used to return the clarity list
	 * @return	It will return the clarity list to client
	 */
	public List<String> getResolutionList() {
		return mResolutionCollection.getResolutionList();
	}

	/**
	 * the method is used to initialize the list holding the clarities
	 * @param list	the list holding the clarities
	 */
	public void initializeResolutionList(List<String> list) {
		mResolutionCollection.initializeResolutionList(list);
	}

	/**
	 * this method is used to return the episode list
	 * @return	It will return the episode list to client
	 */
	public List<MicroMsgMediaItem> getEpisodeList() {
		// Read-only view; it reflects later changes to the episode list.
		return mEpisodeCollect.getEpisodes();
	}

	/**
	 * the method is used to initialize the episode list
	 * @param list	the episode list
	 */
	public void initializeEpisodeList(ArrayList<MicroMsgMediaItem> list) {
		// The list's elements are copied in, so later changes to the argument do not affect the
		// store; a null list fails the assertion.
		mEpisodeCollect.initializeEpisodeList(list);
	}

	/**
	 * the method is used to return the ratio entries
	 * @return	It will return the ratio entries
	 */
	public List<String> getRatioEntryList() {
		return mRatioCollection.getRatioEntryList();
	}

	/**
	 * the method is used to initialize ratio entry list
	 * @param list	the ratio entry list
	 */
	public void initializeRatioEntryList(List<String> list) {
		mRatioCollection.initializeRatioEntryList(list);
	}

	public boolean isRatioEntryListEmpty() {
		return mRatioCollection.isRatioEntryListEmpty();
	}

	/**
	 * the method is used to return the map holding the ratios
	 * @return	It will return an unmodifiable map holding the ratios
	 */
	public Map<String, String> getRatioMap() {
		return mRatioCollection.getRatioMap();
	}

	/**
	 * this method is used to detect whether the ratio map is empty
	 * @return	It will return true if the map has no entries
	 */
	public boolean isRatioMapEmpty() {
		return mRatioCollection.isRatioMapEmpty();
	}

	/**
	 * the method is used to initialize the ratio map
	 * @param map	the ratio map
	 */
	public void initializeRatioMap(HashMap<String, String> map) {
		mRatioCollection.initializeRatioMap(map);
	}

	/**
	 * Adds or overwrites one entry, while initializeRatioMap replaces the whole map.
	 */
	public void putRatio(String key, String value) {
		mRatioCollection.putRatio(key, value);
	}

	/**
	 * this method is used to set the current index
	 * @param index	the current index
	 */
	public void setCurrentIndex(int index) {
		mCurrIndex = index;
	}

	/**
	 * this method is used to return the current index
	 * @return	It will return the current index to client
	 */
	public int getCurrentIndex() {
		return mCurrIndex;
	}

	/**
	 * Clears only the three collections; the current index, origin URL and history record keep
	 * their values.
	 */
	public void removeAll() {
		mResolutionCollection.clear();
		mEpisodeCollect.clear();
		mRatioCollection.clear();
	}

	/**
	 * this method is used to judge whether the resolution list is empty
	 * @return	It will return true if the list has no entries
	 */
	public boolean isResolutionListEmpty() {
		return mResolutionCollection.isResolutionListEmpty();
	}

	/**
	 * the method is used to return whether the resolution map is empty
	 * @return	It will return true if the map has no entries
	 */
	public boolean isResolutionMapEmpty() {
		return mResolutionCollection.isResolutionMapEmpty();
	}

	/**
	 * the method is used to set the url which is not processed
	 * @param url		the url which is not processed
	 */
	public void setOriginUrl(String url) {
		mOriginUrl = url;
	}

	/**
	 * the method is used to return the url which is not processed
	 *
	 * @return		It will return the url which is not processed
	 */
	public String getOriginUrl() {
		return mOriginUrl;
	}

	public Record getHistory() {
		// Never returns null: an empty Record is created when none is set, including after
		// setHistory(null).
		if (mHistoryRecord == null) {
			mHistoryRecord = new Record();
		}

		return mHistoryRecord;
	}

	public void setHistory(Record record) {
		// The record is kept by reference, so later changes by the caller show through getHistory.
		mHistoryRecord = record;
	}
}
