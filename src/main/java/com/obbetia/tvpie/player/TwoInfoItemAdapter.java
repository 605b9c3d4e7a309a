/*
 * Shows one row per tag in the array, with the tag as the main title and the entry map's value for
 * that tag as the subtitle. Rows carry no enabled state or color of their own.
 */
package com.obbetia.tvpie.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.tvpie.R;

import java.util.HashMap;

public class TwoInfoItemAdapter extends BaseAdapter {

    private static final String TAG = TwoInfoItemAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
    private String[] mRatioClarityTags;
	/**
	 * Keyed by the same strings as mRatioClarityTags.
	 */
	private HashMap<String, String> mRatioClarityMap;


    public TwoInfoItemAdapter(
            Context context,
            String[] ratioClarityTags,
            HashMap<String, String> entryMap) {
        mContext = context;
        mRatioClarityTags = ratioClarityTags;
        mRatioClarityMap = entryMap;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null tag array gives an empty list, so no row is ever requested from getView.
        return mRatioClarityTags != null ? mRatioClarityTags.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRatioClarityTags != null ? mRatioClarityTags[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // New rows keep their two text views in a ViewHolder tag, so recycled rows skip the
        // lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.resolution_ratio_item, null);
            vh.mainTitleView = convertView.findViewById(R.id.main_title);
            vh.subtitleView = convertView.findViewById(R.id.subtitle);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String titleString = mRatioClarityTags[position];
        vh.mainTitleView.setText(titleString);
        // A missing key gives an empty subtitle. The map must not be null.
        String resString = mRatioClarityMap.get(titleString);
        vh.subtitleView.setText(resString);

        return convertView;
    }

	/**
	 * Caches the title and subtitle views of one row.
	 */
	class ViewHolder {
		TextView mainTitleView;
		TextView subtitleView;
	}
}
