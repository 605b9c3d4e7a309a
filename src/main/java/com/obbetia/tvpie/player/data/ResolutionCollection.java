package com.obbetia.tvpie.player.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Holds the resolution map and list; getters return read-only views that reflect later changes.
 */
final class ResolutionCollection {

	private HashMap<String, String> mResolutionMap = new HashMap<String, String>();
	private ArrayList<String> mResolutionList = new ArrayList<String>();

	/**
	 * the method is used to initialize the clarity map
	 * @param map	the map whose entries are copied into the clarity map
	 */
	public void initializeResolutionMap(HashMap<String, String> map) {
		// Replaces the whole map with the given entries; a null map fails the assertion.
		Assert.assertNotNull(map);
		mResolutionMap.clear();
		mResolutionMap.putAll(map);
	}

	/**
	 * this method is used to return the clarity map
	 * @return	It will return an unmodifiable view of the clarity map
	 */
	public Map<String, String> getResolutionMap() {
		return Collections.unmodifiableMap(mResolutionMap);
	}

	/**
	 *  return the string to what the specific key in the map points
	 * @param key	the key used to get the value from the map
	 * @return		It will return the value to what the key in the map points
	 */
	public String getResolution(String key) {
		// A null key fails the assertion; a missing key returns null.
		Assert.assertNotNull(key);
		return mResolutionMap.get(key);
	}

	/**
	 * this method is used to initialize the list of clarities
	 * @param list	the list of clarities
	 */
	public void initializeResolutionList(List<String> list) {
		Assert.assertNotNull(list);
		// Clears first, so the list holds exactly the given entries afterward.
		mResolutionList.clear();
		mResolutionList.addAll(list);
	}

	/**
	 * this method is used to return the list of clarities
	 * @return	It will return the list of clarities
	 */
	public List<String> getResolutionList() {
		return Collections.unmodifiableList(mResolutionList);
	}

	public void clear() {
		mResolutionMap.clear();
		mResolutionList.clear();
	}

	public boolean isResolutionListEmpty() {
		return mResolutionList.isEmpty();
	}

	public boolean isResolutionMapEmpty() {
		return mResolutionMap.isEmpty();
	}
}
