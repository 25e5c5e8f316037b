/*
 * Drives LbsAreaActivity, the two-level province and city picker, along with the two LbsActivity
 * screens that start it for a result. A picked city returns RESULT_OK with its id and name and
 * finishes the picker. A province with no cities empties the city list, and a cancelled pick
 * leaves the caller's city as it was.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.main.LbsActivity;
import com.jaldevex.youxiangw.view.ecommerce.LbsAreaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	/**
	 * Waits for a list's adapter, then builds its rows so that getChildAt works.
	 */
	private static ListView loaded(ListView list) throws Exception {
		ShopServer.await(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void aProvinceThenACityReturnsThatCity() throws Exception {
		Activity picker = Robolectric.buildActivity(LbsAreaActivity.class).setup().get();
		View cityPane = picker.findViewById(R.id.lbs_city_list);
		ListView provinces = loaded(picker.findViewById(R.id.province_list));
		assertEquals(3, provinces.getCount());
		// The city pane stays hidden until a province is chosen.
		assertEquals(View.INVISIBLE, cityPane.getVisibility());

		shadowOf(provinces).performItemClick(0);
		assertEquals(View.VISIBLE, cityPane.getVisibility());
		// Rows are built again so that the marker and background read below reflect the tap.
		shadowOf(provinces).populateItems();
		assertEquals(View.VISIBLE, provinces.getChildAt(0).findViewById(R.id.select_right).getVisibility());
		// The chosen province row is marked by select_right and the lbs_area_bg_color background,
		// while the other rows keep the marker hidden.
		assertEquals(picker.getColor(R.color.lbs_area_bg_color),
				((ColorDrawable) provinces.getChildAt(0).getBackground()).getColor());
		assertEquals(View.INVISIBLE, provinces.getChildAt(1).findViewById(R.id.select_right).getVisibility());

		ListView cities = loaded(picker.findViewById(R.id.city_list));
		assertEquals(3, cities.getCount());
		shadowOf(cities).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("440100", shadowOf(picker).getResultIntent().getStringExtra("cityId"));
		assertEquals("广州市", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
		// The picker finishes itself right after setting the result.
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aProvinceWithoutCitiesLeavesNoneOfTheLastOnesToPick() throws Exception {
		Activity picker = Robolectric.buildActivity(LbsAreaActivity.class).setup().get();
		ListView provinces = loaded(picker.findViewById(R.id.province_list));
		shadowOf(provinces).performItemClick(0);
		ListView cities = loaded(picker.findViewById(R.id.city_list));
		// Province 2 has no cities, so the list loaded for province 0 must be emptied rather than
		// left showing.
		shadowOf(provinces).performItemClick(2);
		// An empty list looks the same before and after the reply, so the test waits a fixed
		// second.
		long replied = System.currentTimeMillis() + 1000;
		ShopServer.await(() -> System.currentTimeMillis() > replied);
		assertEquals(0, cities.getCount());
	}

	@Test
	public void theCallerKeepsThePickedCityThroughACancelledPick() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(LbsActivity.class,
				com.jaldevex.youxiangw.view.ecommerce.LbsActivity.class)) {
			Activity caller = Robolectric.buildActivity(screen).setup().get();
			ListView types = loaded(caller.findViewById(R.id.listview));
			caller.findViewById(R.id.select_city).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
			// The caller starts the picker with request code 1.
			assertEquals(1, pick.requestCode);
			assertEquals(LbsAreaActivity.class.getName(), pick.intent.getComponent().getClassName());

			// A delivered OK result sets the label and also the city id that the next category tap
			// sends.
			shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().putExtra("cityId", "440100").putExtra("cityName", "广州市"));
			assertEquals("广州市", ((TextView) caller.findViewById(R.id.lbs_city)).getText().toString());
			shadowOf(types).performItemClick(0);
			assertEquals("440100", shadowOf(caller).getNextStartedActivity().getStringExtra("cityId"));

			// The picker closed by a tap on its root: cancelled, with no result.
			Activity picker = Robolectric.buildActivity(LbsAreaActivity.class).setup().get();
			picker.findViewById(R.id.main).performClick();
			assertTrue(picker.isFinishing());
			// The cancelled picker's own code and intent, which carry no city, go back under the
			// first pick's request.
			shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			shadowOf(types).performItemClick(0);
			// The id from the earlier pick is still the one sent.
			assertEquals("440100", shadowOf(caller).getNextStartedActivity().getStringExtra("cityId"));
		}
	}
}
