/*
 * Shows each ad of a list as a bare ImageView row holding the ad's decoded drawable, and puts the
 * ad in the view's tag so that the one shared click listener can tell which ad was tapped.
 */
package com.jaldevex.youxiangw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldevex.youxiangw.protocol.result.Adv;

import java.util.ArrayList;
import java.util.List;

/** The ads' images, one row an ad, each tagged with its ad and clicking through adClick. */
public class AdvListAdapter extends BaseAdapter {
	private final Context context;
	private List<Adv> list = new ArrayList<Adv>();
	private View.OnClickListener adClick;

	public AdvListAdapter(Context context) {
		this.context = context;
	}

	public void setAdClick(View.OnClickListener adClick) {
		this.adClick = adClick;
	}

	public void setList(List<Adv> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled ImageView is reused; any other recycled view is dropped and a new one is
		// made.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		Adv ad = list.get(position);
		view.setImageDrawable(ad.bitmap);
		// adClick reads the tapped ad back from this tag, because one listener serves every row.
		view.setTag(ad);
		view.setOnClickListener(adClick);
		return view;
	}
}
