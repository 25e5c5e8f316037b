/*
 * Tests the small ad banner on the two LbsActivity screens. showing() runs the main looper until
 * the banner is visible with the Adv titled as asked in its tag, and has an image. One test waits
 * for one ad and then for another to prove that they rotate, taps the banner, and follows the
 * intent to the WebView page. The other test checks that ads still show after the server is
 * stopped.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldevex.youxiangw.protocol.result.Adv;
import com.jaldevex.youxiangw.view.ecommerce.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallAdsTest {
	@Before
	public void server() throws Exception {
		ShopServer.start();
	}

	/** Waits until the screen's small ad shows the ad titled title, with its image. */
	private static View showing(Activity activity, String title) throws Exception {
		View ad = activity.findViewById(R.id.adv_small);
		// Checking the tag's title, not just visibility, lets the wait span a rotation from one ad
		// to the next.
		ShopServer.await(() -> ad.getVisibility() == View.VISIBLE && ad.getTag() != null
				&& title.equals(((Adv) ad.getTag()).title));
		assertNotNull(ad.getBackground());
		return ad;
	}

	@Test
	public void theSmallAdsRotateAndATapOpensTheAdsPage() throws Exception {
		Activity activity = Robolectric.buildActivity(com.jaldevex.youxiangw.main.LbsActivity.class).setup().get();
		// Waiting first for 周末美食节 and then for 酒店特惠 shows that the banner changed ads.
		showing(activity, "周末美食节");
		View ad = showing(activity, "酒店特惠");
		ad.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("酒店特惠", next.getStringExtra("title"));
		String url = next.getStringExtra("url");
		// Only the path is compared, because the part before /ad/ varies with the server address.
		assertEquals("/ad/2", url.substring(url.indexOf("/ad/")));
		Activity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertEquals("酒店特惠", ((TextView) page.findViewById(R.id.ec_title)).getText().toString());
		// The page must load the intent's URL unchanged.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void withTheServerDownTheCachedAdsShow() throws Exception {
		Class<? extends Activity> screen = com.jaldevex.youxiangw.view.ecommerce.LbsActivity.class;
		showing(Robolectric.buildActivity(screen).setup().get(), "周末美食节");
		// The second screen can only get ads from what the first one stored. The next test's start
		// launches a new server, since the port is free again.
		ShopServer.stop();
		showing(Robolectric.buildActivity(screen).setup().get(), "周末美食节");
	}
}
