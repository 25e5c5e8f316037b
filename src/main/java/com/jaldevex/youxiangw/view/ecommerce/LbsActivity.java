/*
 * Shows a list of location-service categories loaded from the server, a rotating small banner ad,
 * and a city label filled by reverse-geocoding the device's network location. onCreate wires
 * everything: init sets up the map search, the list taps and the location listener, initSmallAdv
 * loads banner data, and setListEvent loads the categories. Location updates run only between
 * onResume and onPause; each fix is stored in location and passed to mSearch, and MySearchListener
 * writes the resulting city into the label. Tapping a category opens the shop list with cityId,
 * the category id and, when a fix exists, its coordinates. The city picker's result replaces
 * cityId, and a "main_lbs" broadcast reloads the categories.
 */
package com.jaldevex.youxiangw.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.WiseSiteApplication;
import com.jaldevex.youxiangw.adapter.AdvListAdapter;
import com.jaldevex.youxiangw.main.LbsShopsActivity;
import com.jaldevex.youxiangw.main.SearchActivity;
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

import java.util.ArrayList;
import java.util.List;

public class LbsActivity extends Activity {
    private ListView listview;
    /**
     * Category ids passed in by the caller. When the first one matches a loaded category, that
     * category's shops open automatically, once.
     */
    private ArrayList<Integer> levels;
    /**
     * Sent with every shop request. It starts empty and init replaces an empty value with the
     * default id.
     */
    private String cityId = "";
    /**
     * Rows the list shows. The tap listener reads it by position, so it must be the same list the
     * adapter holds.
     */
    private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
    /**
     * Registered in onCreate and unregistered in onDestroy. On "main_lbs" it requests the
     * categories again, then abortBroadcast stops an ordered broadcast from reaching
     * lower-priority receivers.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("main_lbs".equals(action)) {
                setListEvent();
            }
            this.abortBroadcast();
        }
    };

    private View smallAd;

    /**
     * Adapter for the banner list; adClick is attached to it so banner taps open the ad's page.
     */
    protected AdvListAdapter mAdvAdapter;
    protected CycledThread mSlidAdvThread;
    /**
     * First banner result received. Later results do not replace it, so the small ad keeps cycling
     * through this one's smallAd list.
     */
    protected AdvResult adResult;
    /**
     * Next position in adResult.smallAd to show. It wraps to 0 after the last entry.
     */
    protected int index = 0;

    private MKSearch mSearch;
    private ProgressDialog mProgressDialog;
    private LocationManager locationManager;
    /**
     * Latest network fix, or null until one arrives; while null, shop requests carry no
     * coordinates.
     */
    private Location location;
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_main_lbs);

        // init runs first because the callbacks started below use listview, mSearch and the views
        // it looks up.
        init();

        IntentFilter filter = new IntentFilter("main_lbs");
        registerReceiver(mBroadcastReceiver, filter);
        initSmallAdv();
        setListEvent();
        setSelectCityEvent();
        setSearchEvent();

    }

    private void init() {

        // Geocoding results come back asynchronously through MySearchListener, bound here to the
        // application's map manager.
        mSearch = new MKSearch();
        mSearch.init(WiseSiteApplication.getContext().getBMapMan(), new MySearchListener());
        findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Missing or empty extras fall back to the default city id, so cityId is never empty after
        // this point.
        levels = getIntent().getIntegerArrayListExtra("levels");
        cityId = getIntent().getStringExtra("cityId");
        if (Util.isEmpty(cityId)) {
            cityId = "440300";
        }

        listview = (ListView) this.findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // pos indexes items directly, which holds as long as setListEvent swaps items and
                // the adapter together.
                LbsItem item = items.get(pos);
                Intent i = new Intent(LbsActivity.this, LbsShopsActivity.class);
                i.putExtra("cityId", cityId);
                i.putExtra("cityName", item.getName());
                i.putExtra("lbsTypeId", item.getId());
                // Coordinates travel as strings and are left out entirely when no fix has arrived
                // yet.
                if (location != null) {
                    i.putExtra("longitude", String.valueOf(location.getLongitude()));
                    i.putExtra("latitude", String.valueOf(location.getLatitude()));
                }
                startActivity(i);
            }
        });

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // The loading dialog closes on the first location fix or after 5000 ms, whichever comes
        // first. The delayed dismiss swallows any exception, e.g. when the window is already gone.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 5000);

        // Only onLocationChanged does work. It closes the loading dialog and geocodes each
        // non-null fix.
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String arg0, int arg1, final Bundle arg2) {
            }

            @Override
            public void onProviderEnabled(String arg0) {
            }

            @Override
            public void onProviderDisabled(String arg0) {
            }

            @Override
            public void onLocationChanged(Location location2) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (location2 != null) {
                    location = location2;
                    // GeoPoint takes integer microdegrees: latitude 22.543 × 1E6 gives 22543000,
                    // and the cast drops any fraction beyond six decimals.
                    mSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationManager != null) {
            // Minimum time 0 and distance 0 ask for every network update. The last known fix is
            // geocoded at once so the label fills without waiting for a new one.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                mSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager != null) {
            // Pairs with the request in onResume, so no updates arrive while the screen is hidden.
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate. The ad thread is interrupted only if
        // startAutoSlidAdv created one.
        unregisterReceiver(mBroadcastReceiver);
        if (mSlidAdvThread != null) {
            mSlidAdvThread.interrupt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 1 is the city picker started in setSelectCityEvent. A cancelled pick
            // keeps the previous id; a pick that returns no intent resets cityId to the default.
            case 1: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (intent == null) {
                    cityId = "440300";
                    break;
                }

                cityId = intent.getStringExtra("cityId");
                if (TextUtils.isEmpty(cityId)) {
                    cityId = "440300";
                }

                String cityName = intent.getStringExtra("cityName");
                if (!Util.isEmpty(cityName)) {
                    TextView textview = (TextView) findViewById(R.id.lbs_city);
                    textview.setText(cityName);
                }
                break;
            }
        }

    }

    private void initSmallAdv() {
        smallAd = findViewById(R.id.adv_small);
        mAdvAdapter = new AdvListAdapter(this);

        // The tapped view's tag holds the Adv that the slide step last showed. A tap before any ad
        // is shown, or on an ad with no url, does nothing.
        View.OnClickListener adClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Adv ad = (Adv) v.getTag();
                    if (ad == null || ad.url == null) {
                        return;
                    }
                    Intent intent = new Intent(LbsActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url", ad.url);
                    intent.putExtra("title", ad.title);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.w("ACTION_VIEW", "", e);
                }
            }
        };

        mAdvAdapter.setAdClick(adClick);
        BannerAction bannerAction = new BannerAction();
        bannerAction.setActionListener(new SoapAction.ActionListener<AdvResult>() {

            @Override
            public void onSucceed(AdvResult result) {
                // Every result is cached as an AdvSuperResult under "AdvResult" so that onError
                // can rebuild it when the network fails.
                AdvSuperResult r = new AdvSuperResult();
                r.advToSuper(result);
                FileCache.getInstance().put("AdvResult", r, true);

                if (result.list != null && result.list.size() != 0) {
                    mAdvAdapter.setList(result.list);
                }

                // The first result, whether from the network or the cache, starts the cycling
                // thread.
                if (adResult == null) {
                    adResult = result;
                    startAutoSlidAdv();
                }
                /*** 小轮播广告 ***/
                if (result.smallAd != null && result.smallAd.size() != 0) {
                    if (smallAd != null) {
                        smallAd.setVisibility(View.VISIBLE);
                        // This call does nothing when the thread already exists; it only ensures
                        // cycling once the small ad is made visible.
                        startAutoSlidAdv();
                        smallAd.setOnClickListener(adClick);

                    }
                }

            }

            @Override
            public void onError(int resultCode) {
                // 如果网络加载失败读取缓存
                AdvSuperResult r = (AdvSuperResult) FileCache.getInstance()
                        .get("AdvResult");
                if (r != null) {
                    AdvResult advs = new AdvResult();
                    advs.advToSuper(r);
                    onSucceed(advs);
                }
            }
        });
        ProtocolManager.getProtocolManager().submitAction(bannerAction);
    }

    protected void startAutoSlidAdv() {
        // At most one cycling thread is created; later calls return without effect.
        if (mSlidAdvThread == null) {
            mSlidAdvThread = new CycledThread(new Runnable() {

                @Override
                public void run() {

                    // The step is posted to the UI thread so smallAd is only changed there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            /****** 小轮播广告 ********/

                            try {
                                if (smallAd != null && adResult != null
                                        && adResult.smallAd != null
                                        && adResult.smallAd.size() > 0) {

                                    // With 3 ads and index 2, the third ad is shown and index
                                    // becomes 3, which wraps to 0. An ad whose bitmap is null
                                    // still advances index but leaves the previous image and tag
                                    // in place.
                                    Adv adv = adResult.smallAd.get(index++);
                                    if (adv.bitmap != null) {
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

    private void setListEvent() {
        // Asks the server for the "LbsType" category list. The reply arrives in onSucceed below.
        LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsType");
        lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>() {

            @Override
            public void onSucceed(LbsResult result) {
                // items is replaced after the empty check, so the click listener indexes the list
                // that the adapter shows; an empty reload keeps the rows shown.
                ArrayList<LbsItem> loaded = result.getItems();
                if (loaded == null || loaded.isEmpty()) {
                    return;
                }
                items = loaded;
                ListAdapter adapter = new ListAdapter(items, LbsActivity.this);
                listview.setAdapter(adapter);

                if (levels == null || levels.isEmpty()) {
                    return;
                }
                // Each category whose id equals the first level opens its shops screen. Unlike a
                // row tap, no coordinates are added here.
                for (LbsItem i : items) {
                    if (i.getId() == levels.get(0)) {
                        Intent intent = new Intent(LbsActivity.this,
                                LbsShopsActivity.class);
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

    /**
     * Request code 1 ties this launch to the case handled in onActivityResult.
     */
    private void setSelectCityEvent() {
        findViewById(R.id.select_city).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        final Intent i = new Intent(LbsActivity.this,
                                LbsAreaActivity.class);
                        startActivityForResult(i, 1);
                    }
                });
    }

    private void setSearchEvent() {
        findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the reverse-geocode callback is used. The route, POI, bus and suggestion callbacks are
     * left empty.
     */
    public class MySearchListener implements MKSearchListener {
        @Override
        public void onGetAddrResult(MKAddrInfo result, int iError) {
            // Only the label shows the geocoded city. cityId is left unchanged. A failed geocode
            // gives no result and leaves the label as it was.
            if (iError != 0 || result == null) {
                return;
            }
            String city = result.addressComponents.city;
            TextView textView = (TextView) findViewById(R.id.lbs_city);
            textView.setText(city);
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
        }
    }

    /**
     * Keeps the list reference it was given, so items and the adapter stay the same list.
     */
    class ListAdapter extends BaseAdapter {

        private Context context;
        private List<LbsItem> items;

        public ListAdapter(ArrayList<LbsItem> items, Context context) {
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
            // The row id is just its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            LbsItem item = items.get(position);
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.ec_lbs_list_item, null);
            TextView name = (TextView) view.findViewById(R.id.lbs_type);
            TextView desc = (TextView) view.findViewById(R.id.lbs_desc);
            name.setText(item.getName());
            desc.setText(item.getDesc());
            return view;
        }
    }
}
