/*
 * Checks the category list on both LbsActivity classes against ShopServer, which is started before
 * each test. The list shows the served types, and a tap or a "levels" extra opens LbsShopsActivity
 * with the type's id and name. A "main_lbs" broadcast reloads the list, an empty reload keeps the
 * old rows, and destroying the screen removes its receiver and stops its ad thread.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.main.LbsShopsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each test runs on both category screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryListTest {
	/**
	 * The class itself is the parameter, so each test's name shows which screen ran.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[] { com.jaldevex.youxiangw.main.LbsActivity.class },
			new Object[] { com.jaldevex.youxiangw.view.ecommerce.LbsActivity.class });
	}

	private final Class<? extends Activity> screen;

	public CategoryListTest(Class<? extends Activity> screen) {
		this.screen = screen;
	}

	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	static ListView loaded(Activity activity) throws Exception {
		ListView list = activity.findViewById(R.id.listview);
		// The list fills asynchronously, so the test hands ShopServer.await the check that an
		// adapter has been set.
		ShopServer.await(() -> list.getAdapter() != null);
		// Robolectric lays out no rows by itself; populateItems builds them so that getChildAt
		// finds views.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listsTheTypesAndOpensATappedTypesShops() throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = loaded(activity);
		assertEquals(4, list.getCount());
		assertEquals("酒店", ((TextView) list.getChildAt(1).findViewById(R.id.lbs_type)).getText().toString());
		assertEquals("宾馆、公寓", ((TextView) list.getChildAt(1).findViewById(R.id.lbs_desc)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LbsShopsActivity.class.getName(), next.getComponent().getClassName());
		// The tapped type's name travels in the extra named cityName, and its id, 2, travels in
		// lbsTypeId.
		assertEquals("440300", next.getStringExtra("cityId"));
		assertEquals("酒店", next.getStringExtra("cityName"));
		assertEquals(2, next.getIntExtra("lbsTypeId", 0));
	}

	@Test
	public void levelsOpensThatTypesShopsOnceLoaded() throws Exception {
		// A levels list holding type 3 makes the screen open that type's shops by itself once the
		// types load, with no tap.
		Intent start = new Intent().putExtra("cityId", "440100")
				.putIntegerArrayListExtra("levels", new ArrayList<>(Arrays.asList(3)));
		Activity activity = Robolectric.buildActivity(screen, start).setup().get();
		ShopServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LbsShopsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("440100", next.getStringExtra("cityId"));
		assertEquals("购物", next.getStringExtra("cityName"));
		assertEquals(3, next.getIntExtra("lbsTypeId", 0));
	}

	@Test
	public void mainLbsBroadcastReloadsTheList() throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = loaded(activity);
		ListAdapter first = list.getAdapter();
		activity.sendBroadcast(new Intent("main_lbs"));
		// The reload shows as a new adapter object, not a changed one.
		ShopServer.await(() -> list.getAdapter() != first);
	}

	@Test
	public void anEmptyReloadKeepsTheShownTypesTappable() throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = loaded(activity);
		// While this server runs, LbsType is answered with an empty items array; the finally block
		// stops it.
		HttpServer empty = ShopServer.answering("LbsType", "{\"items\":[]}");
		try {
			activity.sendBroadcast(new Intent("main_lbs"));
			// An empty reply changes nothing on screen, so the test waits a fixed second of wall
			// time for it to arrive.
			long replied = System.currentTimeMillis() + 1000;
			ShopServer.await(() -> System.currentTimeMillis() > replied);
		} finally {
			empty.stop(0);
		}
		shadowOf(list).performItemClick(3);
		// Row 3 still opens its own type, so the empty reply did not clear the list that the rows
		// are taken from.
		assertEquals("休闲娱乐", shadowOf(activity).getNextStartedActivity().getStringExtra("cityName"));
	}

	@Test
	public void aDestroyedScreenStopsItsReceiverAndAdSlider() throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		View ad = controller.get().findViewById(R.id.adv_small);
		// Waits until the banner has tagged the small ad view before reading the slider thread.
		ShopServer.await(() -> ad.getTag() != null);
		// The thread sits in a private field, which is read through reflection by its name.
		java.lang.reflect.Field field = screen.getDeclaredField("mSlidAdvThread");
		field.setAccessible(true);
		Thread slider = (Thread) field.get(controller.get());
		controller.pause().stop().destroy();
		assertFalse(shadowOf(controller.get().getApplication()).hasReceiverForIntent(new Intent("main_lbs")));
		// The thread may still be finishing a run or waking from sleep, so the test waits for it
		// to end instead of asserting at once.
		ShopServer.await(() -> !slider.isAlive());
	}
}
