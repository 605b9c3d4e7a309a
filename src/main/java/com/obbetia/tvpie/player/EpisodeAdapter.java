/*
 * Supplies the rows of an episode list, one text row per media item, and marks the row at the play
 * index with a playing icon and background. Callers set the play index and a fallback media name
 * that stands in for items without a title. Rows are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.obbetia.tvpie.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.tvpie.MicroMsgMediaItem;
import com.obbetia.tvpie.R;

import java.util.List;

public final class EpisodeAdapter extends BaseAdapter {
	private Context context;
	private List<MicroMsgMediaItem> episodeList;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row shows as playing until setPlayIndex is called; an index
	 * outside the list highlights no row.
	 */
	private int playIndex;
	private String mediaName;

	public EpisodeAdapter(Context context, List<MicroMsgMediaItem> data) {
		this.context = context;
		this.episodeList = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so an AdapterView will not ask getView for any position.
		return (this.episodeList != null) ? this.episodeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (this.episodeList != null) ? this.episodeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index; the highlight moves when the list view next calls getView.
	 */
	public void setPlayIndex(int index) {
		this.playIndex = index;
	}
	
	public void setMediaName(String title) {
		this.mediaName = title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.list_txt_item, null);
			viewHolder.root = convertView;
			viewHolder.textView = convertView.findViewById(R.id.menu_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setCompoundDrawables(null, null, null, null);
		MicroMsgMediaItem mediaItem = this.episodeList.get(position);
		String title = mediaItem.getTitle();
		// A null or empty title falls back to mediaName.
		if (TextUtils.isEmpty(title)) {
			title = mediaName;
		}
		viewHolder.textView.setText(title);
		// Both branches set the icon and background explicitly because a recycled view may still
		// carry the highlight of the row it showed before.
		if (position == playIndex) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.playing_current);
			viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			viewHolder.root.setBackgroundResource(R.drawable.playing_current_bg);
		} else {
			viewHolder.root.setBackgroundResource(0);
			viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		View root;
	}
}
