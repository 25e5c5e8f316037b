/*
 * Tests the nearby-shops list end to end. shops() starts LbsShopsActivity with a city and shop
 * type, checks that a dialog shows while it waits for a location, and sends a network fix at
 * Shenzhen's centre. It then runs the main looper until the list has an adapter and lays out its
 * rows. The tests check row order, distance labels, VIP badges and contact text, the back button,
 * and that a tapped shop opens its details page.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.detail.ShopsDetailsActivity;
import com.jaldevex.youxiangw.main.LbsShopsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	/**
	 * shops() sets this field, so the tests can reach the screen afterwards.
	 */
	private Activity activity;

	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	/** Sends a network fix to activity. */
	static void fix(Activity activity, double latitude, double longitude) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** The food shops of Shenzhen near its centre. */
	private ListView shops() throws Exception {
		// cityName becomes the screen title, as the next check shows. cityId and lbsTypeId select
		// which shops are shown.
		Intent start = new Intent().putExtra("cityId", "440300").putExtra("cityName", "美食").putExtra("lbsTypeId", 1);
		activity = Robolectric.buildActivity(LbsShopsActivity.class, start).setup().get();
		assertEquals("美食", ((TextView) activity.findViewById(R.id.ec_title)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// These coordinates equal the first centre in MKSearch's table, so its reverse geocode
		// answers 深圳市.
		fix(activity, 22.5431, 114.0579);
		ListView list = activity.findViewById(R.id.listview);
		ShopServer.await(() -> list.getAdapter() != null);
		// Without laying out the rows, getChildAt would find no row views to inspect.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCitysShopsOfTheTypeNearestFirst() throws Exception {
		ListView list = shops();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The rows are nearest first. Distances are shown in whole kilometres, and the farthest
		// shop shows ">10km".
		String[][] rows = { { "海上世界茶餐厅", "1km" }, { "华强北湘菜馆", "4km" }, { "车公庙茶餐厅", "8km" }, { "大梅沙海鲜酒家", ">10km" } };
		// 0 marks a shop without a VIP badge, whose icon must have no background.
		int[] vip = { R.drawable.ec_shop_silver, R.drawable.ec_shop_golden, 0, R.drawable.ec_shop_diamond };
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], text(row, R.id.title));
			assertEquals(rows[i][1], text(row, R.id.distance));
			View icon = row.findViewById(R.id.vip_icon);
			if (vip[i] == 0) {
				assertNull(icon.getBackground());
			} else {
				// Each getDrawable call gives a new instance, so the drawables are compared by
				// their constant state.
				assertEquals(activity.getDrawable(vip[i]).getConstantState(), icon.getBackground().getConstantState());
			}
		}
		assertEquals("0755-26880003", text(list.getChildAt(0), R.id.phone));
		assertEquals("南山区望海路1128号", text(list.getChildAt(0), R.id.addr));
		activity.findViewById(R.id.ec_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTappedShopOpensItsPage() throws Exception {
		ListView list = shops();
		// Position 1 is 华强北湘菜馆, the second-nearest shop.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopsDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details page is built from the captured intent, so it shows exactly what the list
		// passed on.
		Activity page = Robolectric.buildActivity(ShopsDetailsActivity.class, next).setup().get();
		assertEquals("华强北湘菜馆", text(page.getWindow().getDecorView(), R.id.title));
		assertEquals("0755-83210002", text(page.getWindow().getDecorView(), R.id.phone));
		assertEquals("福田区华强北路1002号", text(page.getWindow().getDecorView(), R.id.addr));
	}
}
