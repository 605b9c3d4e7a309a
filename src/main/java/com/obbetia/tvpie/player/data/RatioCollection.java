/*
 * Keeps aspect-ratio choices as an ordered entry list plus a separate key-to-value map; callers
 * replace either wholesale, add map entries singly, and read both through unmodifiable views.
 */
package com.obbetia.tvpie.player.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

final class RatioCollection {

	private ArrayList<String> mRatioEntryList = new ArrayList<String>();
	private HashMap<String, String> mRatioMap = new HashMap<String, String>();

	public void initializeRatioEntryList(List<String> list) {
		// A null list fails here before clear, so existing entries survive.
		Assert.assertNotNull(list);
		mRatioEntryList.clear();
		mRatioEntryList.addAll(list);
	}

	public List<String> getRatioEntryList() {
		// A live read-only view: later initialize or clear calls show through it.
		return Collections.unmodifiableList(mRatioEntryList);
	}

	public void initializeRatioMap(HashMap<String, String> map) {
		Assert.assertNotNull(map);
		mRatioMap.clear();
		mRatioMap.putAll(map);
	}

	public Map<String, String> getRatioMap() {
		return Collections.unmodifiableMap(mRatioMap);
	}

	public void putRatio(String key, String value) {
		mRatioMap.put(key, value);
	}

	public boolean isRatioEntryListEmpty() {
		return mRatioEntryList.isEmpty();
	}

	public boolean isRatioMapEmpty() {
		return mRatioMap.isEmpty();
	}

	public void clear() {
		mRatioEntryList.clear();
		mRatioMap.clear();
	}
}
