/*
 * Checks that a call the server rejects comes back to the action's listener as an error code. The
 * test starts the shop server, submits an action naming a method the server does not know, and
 * runs the main looper until onError has stored a code. It then expects HTTP status 500.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jaldevex.youxiangw.protocol.action.LbsAction;
import com.jaldevex.youxiangw.protocol.base.ProtocolManager;
import com.jaldevex.youxiangw.protocol.base.SoapAction;
import com.jaldevex.youxiangw.protocol.result.LbsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
	@Test
	public void anHttpErrorReachesOnErrorWithItsCode() throws Exception {
		ShopServer.start();
		// A one-element array lets the anonymous listener write the code, since it may only
		// capture effectively final locals; 0 means no callback has come yet.
		int[] code = { 0 };
		LbsAction action = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "NoSuchMethod");
		action.setActionListener(new SoapAction.ActionListener<LbsResult>() {
			@Override
			public void onSucceed(LbsResult result) {
				fail("succeeded");
			}

			@Override
			public void onError(int resultCode) {
				code[0] = resultCode;
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
		// The wait ends only once onError stores a nonzero code; if onSucceed is called instead,
		// the test fails there.
		ShopServer.await(() -> code[0] != 0);
		assertEquals(500, code[0]);
	}
}
