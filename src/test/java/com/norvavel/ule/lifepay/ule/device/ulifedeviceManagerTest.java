/*
 * Builds ulifedeviceManager on a plain Application with a faked active network and checks the
 * device information it reads. It then removes the network and re-reads it.
 */
package com.norvavel.ule.lifepay.ule.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device manager reads an id, the network type and a cache directory from the system. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ulifedeviceManagerTest {

	@Test
	public void readsTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow ConnectivityManager reports a connected Wi-Fi network, which the device info
		// records as network type 1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ulifedeviceManager dev = new ulifedeviceManager();
		dev.init(app);
		assertFalse(dev.deviceInfo.getDeviceId().isEmpty());
		assertEquals(1, dev.deviceInfo.getNetworktype());
		assertTrue(dev.deviceInfo.isNetconnected());
		assertTrue(dev.deviceInfo.getExternalcachepath().isDirectory());

		shadowOf(cm).setActiveNetworkInfo(null);
		// readNetwork re-reads the network state without a new init; with no active network it
		// reports not connected and type 0.
		dev.deviceInfo.readNetwork(app);
		assertFalse(dev.deviceInfo.isNetconnected());
		assertEquals(0, dev.deviceInfo.getNetworktype());
	}
}
