/*
 * Opens UleXmppDatabaseHelper through ORMLite's OpenHelperManager under a plain Application,
 * stores two shares and a chat message through its DAOs, and queries them back.
 */
package com.norvavel.ule.lifepay.ule.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norvavel.ule.lifepay.ule.ui.obj.ShareListingObj;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The helper builds its tables from res/raw/ormlite_config; shares and messages are kept and found again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UleXmppDatabaseHelperTest {

	@After
	public void release() {
		// OpenHelperManager keeps one shared helper; releasing it after each test lets the next
		// getHelper open it afresh.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void keepsSharesAndMessages() throws Exception {
		UleXmppDatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), UleXmppDatabaseHelper.class);
		RuntimeExceptionDao<ShareListingObj, Integer> shares = helper.getDataDao(ShareListingObj.class);
		shares.createIfNotExists(new ShareListingObj("u1", "L9", "A1"));
		// A second share with another user id; the query below must still find exactly the one for
		// u1, L9 and A1.
		shares.createIfNotExists(new ShareListingObj("u2", "L9", "A1"));
		assertEquals(1, shares.queryBuilder().where().eq("userId", "u1").and().eq("listId", "L9").and()
				.eq("activityCode", "A1").query().size());

		ChatMessage m = new ChatMessage(1);
		m.msg = "hi";
		m.user = "peer@chat";
		helper.getDataDao(ChatMessage.class).create(m);
		// queryForEq matches the user column, so the stored message is found by its peer.
		assertEquals("hi", helper.getDataDao(ChatMessage.class).queryForEq("user", "peer@chat").get(0).msg);
	}
}
