/*
 * Lists names as single text rows and enables a row only when its name maps to a non-empty value
 * in the entry map. Disabled rows use the disabled text color and are not clickable; enabled rows
 * are white.
 */
package com.obbetia.tvpie.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.tvpie.R;

import java.util.HashMap;
import java.util.List;

public class SingleInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<String> echoList;
	private HashMap<String, String> entryMap;

	public SingleInfoAdapter(Context context, List<String> echoList, HashMap<String, String> entryMap) {
		this.context = context;
		this.echoList = echoList;
		this.entryMap = entryMap;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Only swaps the reference; rows already drawn change when the list is redrawn, for example
	 * after notifyDataSetChanged.
	 */
	public void setEntryMap(HashMap<String, String> entryMap) {
		this.entryMap = entryMap;
	}

	@Override
	public int getCount() {
		return echoList != null ? echoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return echoList != null ? echoList.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_txt_item, null);
			vh.textView = convertView.findViewById(R.id.menu_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every row is colored, so a recycled view never keeps the color and enabled state from
		// its last use. entryMap must not be null.
		if (echoList.size() > 0) {
			int txtColorId = 0;
			// The name is the map key. Example: a name mapped to a non-empty string gives a white,
			// enabled row; a name absent from the map yields null, which TextUtils.isEmpty counts
			// as empty, so the row is disabled.
			String url = entryMap.get(echoList.get(position));

			if (TextUtils.isEmpty(url)) {
				txtColorId = R.color.disabled_txt_color;
			} else {
				txtColorId = android.R.color.white;
			}

			int txtColor = context.getResources().getColor(txtColorId);

			setTextColorAndEnable(convertView, !TextUtils.isEmpty(url),
					vh.textView, txtColor);
		}
		vh.textView.setText(echoList.get(position));
		return convertView;
	}

	/**
	 * Color and enabled state go on the text view, but clickability goes on the whole row view.
	 */
	private void setTextColorAndEnable(View convertView, boolean isEnable,
									   TextView textView, int txtColor) {
		textView.setTextColor(txtColor);
		textView.setEnabled(isEnable);
		convertView.setClickable(isEnable);
	}

	class ViewHolder {
		TextView textView;
	}

}
