package com.obbetia.tvpie.player.data;

import com.obbetia.tvpie.MicroMsgMediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

/**
 * Holds the episode list; callers get read-only views, never the backing list itself.
 */
final class EpisodeCollection {

	private ArrayList<MicroMsgMediaItem> mEpisodeList = new ArrayList<MicroMsgMediaItem>();

	/**
	 * this method will initialize the episode list
	 *
	 * @param episodeList	episode list to be used
	 */
	public void initializeEpisodeList(ArrayList<MicroMsgMediaItem> episodeList) {
		// A null list fails the assertion; otherwise its elements replace the current ones.
		Assert.assertNotNull(episodeList);
		mEpisodeList.clear();
		mEpisodeList.addAll(episodeList);
	}

	/**
	 * this method will return the episode list
	 *
	 * @return	It will returns the episode list to client
	 */
	public List<MicroMsgMediaItem> getEpisodes() {
		return Collections.unmodifiableList(mEpisodeList);
	}

	/**
	 * this method will return the size of the episode list
	 *
	 * @return It will return the size of the episode list
	 */
	public int size() {
		return mEpisodeList.size();
	}

	/**
	 * The method will get a {@link MicroMsgMediaItem} object with designated position index
	 *
	 * @param index The position of the {@link MicroMsgMediaItem}
	 * @return it will returns the object
	 */
	public MicroMsgMediaItem getEpisodeItem(int index) {
		// An index outside 0..size()-1 throws IndexOutOfBoundsException.
		return mEpisodeList.get(index);
	}

	public void add(MicroMsgMediaItem episode) {
		Assert.assertNotNull(episode);
		mEpisodeList.add(episode);
	}

	/**
	 * An invalid position throws; false comes back only when the removed element was null.
	 */
	public boolean remove(int position) {
		MicroMsgMediaItem deletedItem = mEpisodeList.remove(position);

		return deletedItem != null;
	}

	public void clear() {
		mEpisodeList.clear();
	}
}
