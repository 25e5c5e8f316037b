/*
 * Shows a list of location-based service categories for one city, with a rotating small
 * advertisement above it, and opens a shop list for the chosen category. onCreate reads the city
 * and an optional preselected levels list from the intent. It then sends the banner and category
 * requests through ProtocolManager. Their listeners fill the ad adapter and the list and, once,
 * open LbsShopsActivity for the first entry of levels. A broadcast with action main_lbs reloads
 * the categories, and picking a city in LbsAreaActivity (request code 1) updates cityId, which
 * later category clicks pass on.
 */
package com.jaldevex.youxiangw.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.adapter.AdvListAdapter;
import com.jaldevex.youxiangw.protocol.action.BannerAction;
import com.jaldevex.youxiangw.protocol.action.LbsAction;
import com.jaldevex.youxiangw.protocol.base.ProtocolManager;
import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.Adv;
import com.jaldevex.youxiangw.protocol.result.AdvResult;
import com.jaldevex.youxiangw.protocol.result.AdvSuperResult;
import com.jaldevex.youxiangw.protocol.result.LbsResult;
import com.jaldevex.youxiangw.utils.CycledThread;
import com.jaldevex.youxiangw.utils.FileCache;
import com.jaldevex.youxiangw.utils.Log;
import com.jaldevex.youxiangw.utils.Util;
import com.jaldevex.youxiangw.view.ecommerce.LbsAreaActivity;
import com.jaldevex.youxiangw.view.ecommerce.LbsItem;
import com.jaldevex.youxiangw.view.ecommerce.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class LbsActivity extends Activity {
	private ListView listview;
	/**
	 * City passed to LbsShopsActivity with each category click; init replaces this empty value
	 * with the intent extra, or with the default 440300 when the extra is empty.
	 */
	private String cityId = "";
	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
	/**
	 * Optional category ids from the launching intent, null when the extra is absent; only the
	 * first element is used, to open that category's shops after the list loads, and setListEvent
	 * then sets the field to null.
	 */
	private ArrayList<Integer> levels;
	//广播接受者(收到"main_lbs"后重新加载分类列表)
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("main_lbs".equals(action)) {
				setListEvent();
			}
			// Stops an ordered broadcast from reaching lower-priority receivers; this runs for
			// every received intent, not only main_lbs.
			abortBroadcast();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_lbs);
		init();
		//注册广播接受者
		IntentFilter filter = new IntentFilter("main_lbs");
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mBroadcastReceiver, filter);
		initSmallAdv();
		setListEvent();
		setSelectCityEvent();
		setSearchEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// The thread exists only after startAutoSlidAdv has run, which needs a banner result,
		// hence the null check.
		if (mSlidAdvThread != null) {
			mSlidAdvThread.interrupt();
		}
	}
	
	private void init(){
		
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		levels = getIntent().getIntegerArrayListExtra("levels");
		this.cityId = getIntent().getStringExtra("cityId");
		if(Util.isEmpty(cityId)){
			// Same fallback as onActivityResult uses when the city picker returns no usable
			// cityId.
			cityId = "440300";
		}
		this.listview = (ListView)this.findViewById(R.id.listview);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes items, which setListEvent assigns together with the adapter it
				// shows, so the row and the item agree.
				LbsItem item = items.get(pos);
				Intent i = new Intent(LbsActivity.this,LbsShopsActivity.class);
				i.putExtra("cityId", LbsActivity.this.cityId);
				i.putExtra("cityName", item.getName());
				i.putExtra("lbsTypeId", item.getId());
				startActivity(i);
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the city picker started in setSelectCityEvent.
		switch(requestCode){
			case 1:
				// A cancelled pick keeps the previous city. A result without data resets cityId to
				// the default. The city label is left as it was.
				if( resultCode != RESULT_OK ){
					break;
				}
				if( intent == null ){
					cityId = "440300";
				}else{
					cityId = intent.getStringExtra("cityId");
					if( TextUtils.isEmpty(cityId) ){
						cityId = "440300";
					}
					String cityName = intent.getStringExtra("cityName");
					if(!Util.isEmpty(cityName)){
						((TextView)findViewById(R.id.lbs_city)).setText(cityName);
					}
					
				}
				break;
			default:
				break;
		}
	}
	/********************************小广告轮转相关代码Start*****************************/
	protected AdvListAdapter mAdvAdapter;
	protected CycledThread mSlidAdvThread;
	protected AdvResult adResult;
	private View smallAd;
	/*******************初始化广告*****************/
	private void initSmallAdv() {
		smallAd = findViewById(R.id.adv_small);
		mAdvAdapter = new AdvListAdapter(this);
		View.OnClickListener adClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Expects the clicked view's tag to hold an Adv; the rotation loop sets that
					// tag on smallAd, and a missing tag or url makes the click do nothing.
					Adv ad = (Adv) v.getTag();
					if (ad != null && ad.url != null) {
						Intent intent = new Intent(LbsActivity.this,WebViewActivity.class);
						intent.putExtra("url", ad.url);
						intent.putExtra("title", ad.title);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception, such as a tag that is not an Adv, is only logged.
					Log.w("ACTION_VIEW", "", e);
				}
			}
		};
		mAdvAdapter.setAdClick(adClick);
		/*----------------------
		* 获取服务器广告图片链接地址
		*------------------------*/
		BannerAction bannerAction = new BannerAction();
		bannerAction.setActionListener(new SoapAction.ActionListener<AdvResult>() {
			@Override
			public void onSucceed(AdvResult result) {
				/*----------------------
				* 缓存滚动的广告图片链接地址
				*------------------------*/
				AdvSuperResult r = new AdvSuperResult();
				// The result is converted and cached under AdvResult so onError can rebuild it
				// later; a replay from onError writes the same data back.
				r.advToSuper(result);
				FileCache.getInstance().put("AdvResult", r,true);
				if (result.list == null || result.list.size() == 0) {

				} else {
					mAdvAdapter.setList(result.list);
				}
				// Only the first result is kept for the small-ad rotation; later results update
				// the list adapter but not adResult.
				if (adResult == null) {
					adResult = result;
					startAutoSlidAdv();
				}
				if (result.smallAd == null || result.smallAd.size() == 0 || smallAd == null) {

				} else {
					smallAd.setVisibility(View.VISIBLE);
					// startAutoSlidAdv does nothing when the thread already exists, so this second
					// call starts no new thread.
					startAutoSlidAdv();
					smallAd.setOnClickListener(adClick);
				}
			}

			@Override
			public void onError(int resultCode) {
					/*----------------------
					 * 获取本地缓存的广告图片链接地址
					 *------------------------*/
					AdvSuperResult r = (AdvSuperResult)FileCache.getInstance().get("AdvResult");
					if(null != r){
						AdvResult advs = new AdvResult();
						advs.advToSuper(r);
						onSucceed(advs);
					}
			}

		});
		ProtocolManager.getProtocolManager().submitAction(bannerAction);
	}

	/**
	 * Position of the next small ad to show; read and advanced only inside the UI-thread runnable.
	 */
	protected int index = 0;

	/*-----------------------
	 * 小图片的轮播效果Run
	 *---------------------*/
	protected void startAutoSlidAdv() {
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {
				/*-----------------------------------------------
				 * 线程一：小图片轮播的效果Run
				 *-----------------------------------------------*/
				@Override
				public void run() {
					// The view work is posted to the UI thread because smallAd is a view touched
					// from the cycled task.
					runOnUiThread(new Runnable() {
						/*-----------------------------------------------
						 *  UI线程：更新小图片的数据或效果
						 *-----------------------------------------------*/
						@Override
						public void run() {
							try {
								if (smallAd != null && adResult != null && adResult.smallAd != null && adResult.smallAd.size() > 0) {
									// Reads then advances index and wraps it after the last ad:
									// with 3 ads the positions go 0, 1, 2, 0. An ad without a
									// bitmap leaves the previous image and tag for that tick.
									Adv adv = adResult.smallAd.get(index++);
									if(adv.bitmap != null){
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if (index >= adResult.smallAd.size()) {
										index = 0;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 6000);
			mSlidAdvThread.start();
		}
	}
	/*************************************小广告轮转相关代码End*******************************/
	
	private void setListEvent(){
		// Each call sends a new LbsType request; the list is rebuilt only when the answer holds
		// items.
		LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"LbsType");
		lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>(){

			@Override
			public void onSucceed(LbsResult result) {
				// The items field is shared with the click listener in init, so it is reassigned
				// only with the list that the adapter gets; an empty reload keeps the rows shown.
				ArrayList<LbsItem> loaded = result.getItems();
				if ( loaded == null || loaded.isEmpty() ) {
					return;
				}
				items = loaded;
				ListAdapter adapter = new ListAdapter(items, LbsActivity.this);
				LbsActivity.this.listview.setAdapter(adapter);
				if( levels == null || levels.isEmpty() ){
					return;
				}
				for(LbsItem i : items){
					// Every item whose id equals the first level starts LbsShopsActivity with the
					// current cityId.
					if( i.getId() == levels.get(0) ){
						Intent intent = new Intent(LbsActivity.this, LbsShopsActivity.class);
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", i.getName());
						intent.putExtra("lbsTypeId", i.getId());
						startActivity(intent);
					}
				}
				// levels is followed once, so a later reload does not open the shops screen again.
				levels = null;
			}

			@Override
			public void onError(int resultCode) {
			}
			
		});
		ProtocolManager.getProtocolManager().submitAction(lbsAction);
	}
	
	private void setSelectCityEvent(){
		findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LbsActivity.this,LbsAreaActivity.class);
				// The picked city comes back in onActivityResult under request code 1.
				startActivityForResult(i, 1);
			}
		});
	}
	
	private void setSearchEvent(){
		// Sets the same SearchActivity action that init set on title_search, replacing that
		// listener.
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Adapter over the category list it is given; rows come from its own reference, so a later
	 * reassignment of the activity's items does not change an adapter already set.
	 */
	class ListAdapter extends BaseAdapter{
		private List<LbsItem> items;
		private Context context;
		public ListAdapter(ArrayList<LbsItem> items, Context context){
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
			
			// Positions double as ids, since categories are addressed by index in the click
			// listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LbsItem item = items.get(position);
			// Each row is built from ec_lbs_list_item and shows the category name and description.
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.ec_lbs_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.lbs_type);
			TextView desc = (TextView) view.findViewById(R.id.lbs_desc);
			name.setText(item.getName());
			desc.setText(item.getDesc());
			
			return view;
		}
		
	}
}
