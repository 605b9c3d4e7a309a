package com.obbetia.tvpie.player.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.obbetia.tvpie.R;

import java.util.HashMap;
import java.util.Map;

/**
 * the class is mainly used to handle the clarity and the ratio
 */
public final class RatioResolutionHandler {
	
	/**
	 * the constant used to access the source of the media
	 */
	public static final String PREFS_SOURCE = "source-change";
	
	/**
	 * the constant to access the ratio code
	 */
	public static final String PREFS_RATIO = "ratio";
	
	/**
	 * the constant to access the clarity
	 */
	public static final String PREFS_CLARITY = "clarity";	
	
	/** 
	 * the unique identifier to the resolution 
	 */
	public static final int FLAG_CLARITY = 1;
	
	/**
	 * the unique identifier to the ratio
	 */
	public static final int FLAG_RATIO = 0;
	
	/**
	 * Kept for the handler's lifetime to read resources and the preference file.
	 */
	private Context mContext;
	
	private Map<String, String> mRatioResolutionMap = new HashMap<String, String>();
	
	/**
	 * this constant is used to access the SharedPreference
	 */
	private static final String PREFS_NAME = "weixinmsgpush";
	/**
	 * Filled lazily with the localized labels; the array positions are FLAG_RATIO (0),
	 * FLAG_CLARITY (1) and 2 for source change.
	 */
	private String[] mRatioClarityTags;
	
	/**
	 * the default constructor
	 * @param context	the {@link Context} used to access resources and preferences
	 */
	public RatioResolutionHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * this method provides a string array holding the UI string info which has client defined
	 * @return	a string array instance
	 */
	public String[] getRatioResolutionKeys() {
		if (mRatioClarityTags == null) {
			mRatioClarityTags = new String[3];
			mRatioClarityTags[FLAG_RATIO] = mContext.getString(R.string.aspect_ratio);
			mRatioClarityTags[FLAG_CLARITY] = mContext.getString(R.string.resolution);
			mRatioClarityTags[2] = mContext.getString(R.string.source_change);
		}
		
		return mRatioClarityTags;
	}
	
	/**
	 * this method is used to convert the ratio flag into the UI string info
	 * @param code	the code stored in the SharePreference
	 * @return		It will returns the ratio value
	 */
	private String getStoredRatio(int code) {
		String ratio_value = "";
		Resources resource = mContext.getResources();
		
		// Ratio.code throws for a stored code outside 0..3, so only the four known codes reach
		// these comparisons.
		if (Ratio.code(code) == Ratio.RATIO_FOUR_TO_THREE) {
			ratio_value = resource.getString(R.string.four_to_three);
		} else if (Ratio.code(code) == Ratio.RATIO_SIXTEEN_TO_NINE) {
			ratio_value = resource.getString(R.string.sixteen_to_nine);
		} else if (Ratio.code(code) == Ratio.RATIO_ORIGINAL_SIZE) {
			ratio_value = resource.getString(R.string.origin_screen);
		} else if (Ratio.code(code) == Ratio.RATIO_FULL_SCREEN) {
			ratio_value = resource.getString(R.string.full_screen);
		} else {
			ratio_value = "";
		}
		
		return ratio_value;
	}
	
	/**
	 * stores the value in the SharedPreferences on a background thread
	 * @param key	the preference key
	 * @param value	a String, Integer, Boolean, Long or Float value
	 */
	public void recordData(final String key, final Object value) {
		// The write happens on a background thread, so a read right after this call may still see
		// the old value. Values of other types are not stored, but the commit still runs.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// PREFS_NAME names the preference file shared by every read and write in this class.
				SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				if (value instanceof String) {
					editor.putString(key, (String)value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer)value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean)value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long)value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float)value);
				}
				
				editor.commit();
				
				return null;
			}
			
		}.execute(null, null);
	}
	
	/**
	 * fetch a user preferred string from {@link SharedPreferences}
	 *
	 * @param key	A String id that identifies a user preferred string
	 * @return		The string kept in SharedPreferences is returned which is identified by String id or an empty String if no matching string is found
	 */
	public String getString(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	/**
	 * get user preferred int information such as ratio code kept in the SharedPreferences
	 * @param key	A String id that identifies a specific int value
	 * @return		The int data kept in SharedPreferences is returned, or default value(here is 0) otherwise
	 */
	public int getInt(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// When read for PREFS_RATIO, the default 0 means RATIO_ORIGINAL_SIZE.
		return preferences.getInt(key, 0);
	}
	
	/**
	 * this method is used to return a String holding the clarity of the current media item
	 * @return		It will return the clarity
	 */
	public String getCurrentResolution() {
		// Reads the PREFS_CLARITY key, which only setCurrentResolution writes; null before that.
		return mRatioResolutionMap.get(PREFS_CLARITY);
	}
	
	/**
	 * this method is used to set the current clarity
	 * @param value	the current clarity
	 */
	public void setCurrentResolution(String value) {
		mRatioResolutionMap.put(PREFS_CLARITY, value);
	}
	
	/**
	 * this method is used to return a map holding the all the preferences
	 * @return	It will returns a map holding the all the preference
	 */
	public Map<String, String> getPlayingRatioResolutionMap() {
		// The labels must be loaded first because they are the map keys below.
		if (mRatioClarityTags == null) {
			getRatioResolutionKeys();
		}
		
		int storedRatio = getInt(PREFS_RATIO);
		String ratioValue = getStoredRatio(storedRatio);
		// Keys are the localized labels, not the PREFS_* constants, so lookups must use
		// getRatioResolutionKeys().
		mRatioResolutionMap.put(mRatioClarityTags[FLAG_RATIO], ratioValue);
		mRatioResolutionMap.put(mRatioClarityTags[FLAG_CLARITY], getString(PREFS_CLARITY));
		mRatioResolutionMap.put(mRatioClarityTags[2], getString(PREFS_SOURCE));
		
		// The internal map is returned, so caller changes persist and later calls overwrite the
		// three label entries.
		return mRatioResolutionMap;
	}
	
	/**
	 * this method is used to return the String that identifies the each key of the map holding the preferences
	 * @param id	String id to be identified with each user preferred string
	 * @return		It will returns a String to identify each data
	 */
	public String getResolutionKey(int id) {
		// id is a string resource id; an unknown id throws Resources.NotFoundException.
		return mContext.getString(id);
	}
	
	/**
	 * the method is used to return the ratio
	 * @return	It will return the String holding the ratio
	 */
	public String getCurrentRatio() {
		// Stored by getPlayingRatioResolutionMap under the localized ratio label; null before that.
		return mRatioResolutionMap.get(getRatioResolutionKeys()[FLAG_RATIO]);
	}
}
