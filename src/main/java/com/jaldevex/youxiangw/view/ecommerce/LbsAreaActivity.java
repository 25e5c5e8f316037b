/*
 * Two-pane province and city picker started for a result. onCreate asks for provinces (type "0",
 * parent "0"). Tapping a province highlights it, shows the city pane, empties it, and asks for
 * that province's cities (type "1", its id). Tapping a city returns cityId and cityName with
 * RESULT_OK and finishes. Tapping the main view finishes without setting a result. Both panes use
 * the same adapter class, each with its own list, and the tap listeners read provinces and cities
 * by position, so each must match what its adapter shows.
 */
package com.jaldevex.youxiangw.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.protocol.action.LbsAreaAction;
import com.jaldevex.youxiangw.protocol.base.ProtocolManager;
import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsAreaResult;

import java.util.ArrayList;
import java.util.List;

public class LbsAreaActivity extends Activity {

	private ListView provinceList;
	private ListView cityList;
	private ListAdapter provinceAdapter;
	private ListAdapter cityAdapter;
	/**
	 * Indexed by tap position, so these must hold the same rows as the matching adapter.
	 */
	private ArrayList<LbsAreaItem> provinces = new ArrayList<LbsAreaItem>();
	private ArrayList<LbsAreaItem> cities = new ArrayList<LbsAreaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_area);

		init();
		// Type "0" with parent "0" requests the province list.
		updateList("0", "0");
	}

	private void init() {
		provinceAdapter = new ListAdapter(this);
		cityAdapter = new ListAdapter(this);

		provinceList = (ListView) findViewById(R.id.province_list);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				LbsAreaItem p = provinces.get(pos);
				findViewById(R.id.lbs_city_list).setVisibility(View.VISIBLE);
				provinceAdapter.setSelectedPos(pos);
				provinceAdapter.notifyDataSetChanged();
				// The last province's cities go at once, so none stays to pick when this one has
				// no cities or its request fails.
				cities = new ArrayList<LbsAreaItem>();
				cityAdapter.setItems(cities);
				cityAdapter.notifyDataSetChanged();
				updateList("1", p.getId());
			}
		});

		cityList = (ListView) findViewById(R.id.city_list);
		// Hidden until a province is tapped, which is what makes it visible.
		findViewById(R.id.lbs_city_list).setVisibility(View.INVISIBLE);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				LbsAreaItem c = cities.get(pos);
				Intent i = new Intent(LbsAreaActivity.this, LbsActivity.class);
				i.putExtra("cityId", c.getId());
				i.putExtra("cityName", c.getName());
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void updateList(final String type, final String id) {
		// One "LbsPcdInfo" request serves both panes; type chooses the pane and pid names the
		// parent.
		LbsAreaAction action = new LbsAreaAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsPcdInfo");
		action.addJsonParam("type", type);
		action.addJsonParam("pid", id);
		action.setActionListener(new SoapAction.ActionListener<LbsAreaResult>() {
			@Override
			public void onSucceed(LbsAreaResult result) {
				ArrayList<LbsAreaItem> items = result.getItems();
				// An empty response is ignored. The city pane was emptied when its province was
				// tapped.
				if (items == null || items.isEmpty()) {
					return;
				}
				if (type.equals("0")) {
					provinceAdapter.setItems(items);
					provinces = result.getItems();
					// setAdapter comes after setItems because getCount reads items, which stays
					// null until setItems is called.
					provinceList.setAdapter(provinceAdapter);
				} else if (type.equals("1")) {
					cityAdapter.setItems(items);
					cities = result.getItems();
					cityList.setAdapter(cityAdapter);
				}
			}

			@Override
			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	class ListAdapter extends BaseAdapter {

		private Context context;
		private List<LbsAreaItem> items;
		/**
		 * -1 means no row is highlighted. Only the province adapter ever sets it, so city rows
		 * always draw white.
		 */
		private int selectedPos = -1;

		public ListAdapter(Context context) {
			this.context = context;
		}

		public void setItems(ArrayList<LbsAreaItem> items) {
			this.items = items;
		}

		public void setSelectedPos(int pos) {
			selectedPos = pos;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			LbsAreaItem item = items.get(position);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.ec_lbs_area_item, null);
			View rightpoint = view.findViewById(R.id.select_right);
			rightpoint.setVisibility(View.INVISIBLE);
			TextView name = (TextView) view.findViewById(R.id.area_name);
			name.setText(item.getName());
			// The selected row shows its marker and the area background color; every other row is
			// white with the marker hidden.
			if (selectedPos == position) {
				view.findViewById(R.id.select_right).setVisibility(View.VISIBLE);
				view.setBackgroundColor(getResources().getColor(R.color.lbs_area_bg_color));
			} else {
				view.findViewById(R.id.select_right).setVisibility(View.INVISIBLE);
				view.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
			return view;
		}
	}

}
