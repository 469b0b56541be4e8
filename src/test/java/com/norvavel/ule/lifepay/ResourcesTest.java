/*
 * Reads two configuration values through the running application's resources, so that a wrong or
 * missing generated id fails here rather than in the screens that use them.
 */
package com.norvavel.ule.lifepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources answer under the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void configResourcesResolveThroughR() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertTrue(res.getString(R.string.SERVER_ULE).startsWith("http://localhost:"));
		// The chat tests connect to this port on localhost.
		assertEquals(15222, res.getInteger(R.integer.XMPP_SERVER_PORT));
	}
}
