/*
 * Drives the search screen against the running shop server. The first test checks that the title
 * search button on three screens starts SearchActivity. The second types keywords, runs the main
 * looper until the results arrive, and checks the listed shop names. It also checks that an empty
 * keyword leaves the list as it was, that a tap passes the chosen ShopItem on, and that an unknown
 * keyword empties the list.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldevex.youxiangw.detail.ShopsDetailsActivity;
import com.jaldevex.youxiangw.main.LbsShopsActivity;
import com.jaldevex.youxiangw.main.SearchActivity;
import com.jaldevex.youxiangw.protocol.result.ShopItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	@Test
	public void eachScreensSearchButtonOpensSearch() {
		// Two of the screens share the simple name LbsActivity, so they are written with their
		// full package names.
		for (Class<? extends Activity> screen : Arrays.asList(com.jaldevex.youxiangw.main.LbsActivity.class,
				com.jaldevex.youxiangw.view.ecommerce.LbsActivity.class, LbsShopsActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.findViewById(R.id.title_search).performClick();
			// Robolectric only records the started intent, so the test checks the target class
			// without the search screen ever running.
			assertEquals(SearchActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aKeywordListsTheShopsFoundAndATapOpensOne() throws Exception {
		Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyword = activity.findViewById(R.id.search_keyword);
		ListView list = activity.findViewById(R.id.listview);

		keyword.setText("茶餐厅");
		activity.findViewById(R.id.search_button).performClick();
		// The results come back asynchronously, and the list has no adapter until the first answer
		// is set.
		ShopServer.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		// The adapter's items are plain name strings, in the order the server returned them.
		assertEquals("海上世界茶餐厅", list.getItemAtPosition(0));
		assertEquals("车公庙茶餐厅", list.getItemAtPosition(1));

		// An empty keyword sends nothing: the server would list every shop for it.
		ListAdapter found = list.getAdapter();
		keyword.setText("");
		activity.findViewById(R.id.search_button).performClick();
		// There is no condition to wait on when nothing should happen, so the test sleeps a fixed
		// half second and then runs pending main-thread work once.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(found, list.getAdapter());

		// Position 1 is the second row, 车公庙茶餐厅.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopsDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The tapped shop travels as a serialized ShopItem under the key "info.entry".
		assertEquals("车公庙茶餐厅", ((ShopItem) next.getSerializableExtra("info.entry")).shopName);

		keyword.setText("不存在");
		activity.findViewById(R.id.search_button).performClick();
		// This fails after the wait's fifteen seconds if the list never drops to zero rows.
		ShopServer.await(() -> list.getCount() == 0);
	}
}
