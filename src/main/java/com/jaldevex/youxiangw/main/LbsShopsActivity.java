/*
 * Lists shops of one category near the device's network location. The launching intent supplies
 * cityId, cityName and lbsTypeId. onResume starts network location updates and uses the last known
 * fix. Each fix runs updateShopList, which sends an LbsInterval request for page 1 and replaces
 * the list adapter when the answer holds shops. onPause removes the location listener, so fixes
 * only arrive while the screen is in the foreground. A progress dialog shows until the first
 * location update or for at most five seconds.
 */
package com.jaldevex.youxiangw.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.detail.ShopsDetailsActivity;
import com.jaldevex.youxiangw.protocol.action.LbsShopsAction;
import com.jaldevex.youxiangw.protocol.base.ProtocolManager;
import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsShopsResult;
import com.jaldevex.youxiangw.protocol.result.ShopItem;
import com.jaldevex.youxiangw.utils.ImageLoader;
import com.jaldevex.youxiangw.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class LbsShopsActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Latest fix, written by the listener and by onResume from getLastKnownLocation; null until
	 * one exists.
	 */
	private Location location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_shop);
		findViewById(R.id.ec_title_bar).setBackgroundResource(R.drawable.grid_bg);
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsShopsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		this.init();
	}
	
	private void init(){
		String cityName = getIntent().getStringExtra("cityName");
		((TextView)findViewById(R.id.ec_title)).setText(cityName);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mProgressDialog = ProgressDialog.show(this, null , getString(R.string.loading));
		// Closes the dialog after five seconds even without a fix; onLocationChanged may close it
		// earlier, and any exception from dismiss is ignored.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                	mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 1000*5);//5秒后关闭加载对话框
        
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location loc) {
				// A null fix keeps the previous location and sends no request, but still closes
				// the dialog.
				if( loc != null ){
					location = loc;
					updateShopList(loc);
				}
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			
		};
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if( location != null ){
			updateShopList(location);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( locationManager != null ){
			// Min time and distance of 0 ask for every update, and each delivered fix sends a new
			// shop request.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			// The cached fix, when present, fills the list right away without waiting for the
			// listener.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if( location != null ){
				updateShopList(location);
			}
			
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		if( locationManager != null ){
			// Stops updates while paused; onResume registers the same listener again.
			locationManager.removeUpdates(locationListener);
		}
	}
	
	private void updateShopList( Location loc ){
		if( loc != null ){
			String cityId = getIntent().getStringExtra("cityId");
			// A missing lbsTypeId reads as 0, which, like an empty cityId, sends no request.
			int lbsTypeId = getIntent().getIntExtra("lbsTypeId",0);
			if( Util.isEmpty(cityId )
					 ||  lbsTypeId == 0 ){
				return ;
			}
			final ListView list = (ListView) this.findViewById(R.id.listview);
			// Only page 1 is requested; the coordinates are sent as decimal strings.
			LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"LbsInterval");
			action.addJsonParam("cityid", cityId);
			action.addJsonParam("longitude", String.valueOf(location.getLongitude()));
			action.addJsonParam("latitude", String.valueOf(location.getLatitude()));
			action.addJsonParam("lbstypeid", String.valueOf(lbsTypeId));
			action.addJsonParam("page", "1");
			action.setActionListener(new SoapAction.ActionListener<LbsShopsResult>(){

				@Override
				public void onSucceed(LbsShopsResult result) {
					final ArrayList<ShopItem> items = result.getItems();
					// A null or empty answer keeps the current list and click handler.
					if ( items == null || items.isEmpty() ) {
						return;
					}
					ListAdapter adapter = new ListAdapter(items, LbsShopsActivity.this);
					list.setAdapter(adapter);
					// The click handler reads the same items list the adapter shows, so pos
					// matches the tapped row.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {
							Intent intent = new Intent(getApplicationContext(), ShopsDetailsActivity.class);
							// The whole ShopItem is passed to ShopsDetailsActivity as the extra
							// named info.entry.
							intent.putExtra("info.entry", items.get(pos));
							startActivity(intent);
							
						}
					});
				}

				@Override
				public void onError(int resultCode) {

				}
				
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	class ListAdapter extends BaseAdapter{
		private List<ShopItem> items;
		private Context context;
		public ListAdapter(ArrayList<ShopItem> items, Context context){
			this.items = items;
			this.context = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopItem item = items.get(position);
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ec_shop_list_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.shop_icon);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, image, getResources()
							.getDimensionPixelSize(R.dimen.mult_ima_height), 0));
			((TextView) view.findViewById(R.id.title)).setText(item.shopName);
			((TextView) view.findViewById(R.id.phone)).setText(item.phone);
			((TextView) view.findViewById(R.id.addr)).setText(item.address);
			view.findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
			// Integer division truncates: a distance of 2500 shows 2km, 10999 shows 10km, and
			// 11000 gives 11, which shows >10km.
			int distance = item.distance/1000;
			if( distance <= 10 ){
				((TextView) view.findViewById(R.id.distance)).setText( distance + "km" );
			}else{
				((TextView) view.findViewById(R.id.distance)).setText( ">10km" );
			}
			ImageView vip = (ImageView) view.findViewById(R.id.vip_icon);
			// Logo URLs of 5 characters or fewer count as absent and show shop_default instead.
			if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
				ImageLoader
						.getInstance()
						.DisplayImage(
								new ImageLoader.Imager(item.logoImageUrl,
										image));
			} else {
				image.setImageResource(R.drawable.shop_default);
				image.invalidate();
			}
			// Levels 2, 3 and 4 get silver, golden and diamond badges; any other level leaves the
			// layout's own background on vip_icon.
			if (item.level == 2) {
				vip.setBackgroundResource(R.drawable.ec_shop_silver);
			} else if (item.level == 3) {
				vip.setBackgroundResource(R.drawable.ec_shop_golden);
			} else if (item.level == 4) {
				vip.setBackgroundResource(R.drawable.ec_shop_diamond);
			}
			return view;
		}
		
	}
}
