/*
 * Feeds location fixes to the ecommerce LbsActivity and checks three things: its city label
 * follows the geocoded city, a tapped category carries the last fix's coordinates, and a failed
 * geocode keeps the label.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.view.ecommerce.LbsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityLabelTest {
	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	@Test
	public void aFixShowsItsCityAndGoesWithATappedCategory() throws Exception {
		Activity activity = Robolectric.buildActivity(LbsActivity.class).setup().get();
		TextView city = activity.findViewById(R.id.lbs_city);
		ShopsTest.fix(activity, 30.25, 120.17);
		// Each fix is awaited in turn, so the second city must replace the first on the label.
		ShopServer.await(() -> "杭州市".equals(city.getText().toString()));
		ShopsTest.fix(activity, 22.55, 114.10);
		ShopServer.await(() -> "深圳市".equals(city.getText().toString()));

		ListView list = activity.findViewById(R.id.listview);
		ShopServer.await(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The extra holds the double's string form, so 114.10 arrives as "114.1".
		assertEquals("114.1", next.getStringExtra("longitude"));
		assertEquals("22.55", next.getStringExtra("latitude"));

		// A point with no address near it: the geocode fails and the label keeps its city.
		ShopsTest.fix(activity, 0, 0);
		// Runs the main looper's pending work so that any label change from this fix has happened
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("深圳市", city.getText().toString());
	}
}
