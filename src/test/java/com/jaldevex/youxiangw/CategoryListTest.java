package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.youxiangw.main.LbsShopsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each test runs on both category screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryListTest {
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
		ShopServer.await(() -> list.getAdapter() != null);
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
		assertEquals("440300", next.getStringExtra("cityId"));
		assertEquals("酒店", next.getStringExtra("cityName"));
		assertEquals(2, next.getIntExtra("lbsTypeId", 0));
	}

	@Test
	public void levelsOpensThatTypesShopsOnceLoaded() throws Exception {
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
		ShopServer.await(() -> list.getAdapter() != first);
	}
}
