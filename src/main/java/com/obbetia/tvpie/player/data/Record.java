package com.obbetia.tvpie.player.data;

import android.provider.BaseColumns;

/**
 * This class is intended for holding information of historical play
 */
public class Record {

	protected static final String TAG = Record.class.getSimpleName();

	/**
	 * The class's simple name is used as the table name, so renaming the class changes the table
	 * name.
	 */
	public static final String NAME = TAG;

	/**
	 * this class holds the column names of the record table
	 */
	public static class RecordColumns implements BaseColumns {

		/**
		 * These strings are the stored column names, spelling included; onUpgrade leaves existing
		 * tables unchanged, so a rename would no longer match them.
		 */
		public static final String MEDIA_ITEM_ID = "id";

		public static final String MEDIA_ITEM_TITLE = "title";

		public static final String MEDIA_ITEM_URL = "url";

		public static final String MEDIA_NAME = "name";

		public static final String MEDIA_CATEGORY = "category";

		public static final String MEDIA_PIC_URL = "picurl";

		public static final String MEDIA_ITEM_INDEX = "play_index";

		public static final String MEDIA_PLAY_POSITION = "play_pos";

		public static final String RECORD_UPDATE_TIME = "uppdate_time";

	}

	/**
	 * this class will define all the categories
	 */
	public static class Category {

		public static final String CATEGORY_TELEVISION = "dsj";

		public static final String CATEGORY_LIVE = "live";

		public static final String CATEGORY_SHOW = "zy";

		public static final String CATEGORY_CARTOON = "dm";

		public static final String CATEGORY_MOVIE = "dy";

	}

	// the unique identifier of the media item
	public String mediaItemId;

	// the title of the current media item
	public String mediaItemTitle;

	// this holds the url that is not processed
	public String mediaItemUrl;

	// the holds different category
	public String mediaCategory;

	// the holds the arbitrary name
	public String mediaName;

	// the holds the url of the picture
	public String mediaPicUrl;

	// the holds the index of the media item
	public int index;

	// the holds the play position
	public long playPosition;

}
