/*
 * Exercises the app center and the client update inside PostLifeApplication, with a fresh stub
 * UleServer for each test, so edits to server.store last only for that test. The app center lists
 * three apps. A row's button reads 下载 (download) until its APK is in the download folder, then 安装
 * (install), and clicking it then starts the package installer's view intent. The update tests
 * edit the stub's update_key section, start UpdateService, and build the dialog activity from the
 * intent it starts.
 */
package com.norvavel.ule.lifepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.ui.AppMoreActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateDialogActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateService;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateUtil;
import com.norvavel.ule.stubserver.UleServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app center's list and downloads, and the client update, with the stub server up. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = PostLifeApplication.class)
public class AppsTest {
	UleServer server;
	PostLifeApplication app;
	File folder;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Marked as mounted so the external download folder can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external storage root plus Config.ULE_DOWNLOAD_PATH, where the app center saves and
		// looks for APKs.
		folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + Config.ULE_DOWNLOAD_PATH);
		// Static, so it is reset before each test.
		UpdateUtil.isBackstage = false;
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			// Fails after 1000 rounds, about 10 s.
			assertTrue(i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The button of the app center's row. */
	TextView button(GridView grid, int row) {
		// Measures and lays out the grid so its rows exist; row is a child index, which equals the
		// adapter position only while the grid sits at its top.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		return (TextView) grid.getChildAt(row).findViewById(R.id.ami_install_btn);
	}

	GridView appCenter() throws Exception {
		final GridView grid = (GridView) Robolectric.buildActivity(AppMoreActivity.class).setup().get()
				.findViewById(R.id.appmore_grid);
		// The adapter is set only once the stub's list has arrived.
		await(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		return grid;
	}

	@Test
	public void appCenterDownloadsAndOffersInstall() throws Exception {
		GridView grid = appCenter();
		assertEquals("下载", button(grid, 0).getText().toString());
		button(grid, 0).performClick();
		await(() -> "安装".equals(button(grid, 0).getText().toString()));
		File apk = new File(folder, "travel.apk");
		// Saved under the stub's file name, with the stub's file size.
		assertEquals(40960, apk.length());
		button(grid, 0).performClick();
		// A second click on the same button starts the install view intent for the saved file.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void downloadedAppIsFoundLocally() throws Exception {
		folder.mkdirs();
		// An empty file is enough: the row switches to install because a file with that name
		// exists.
		new FileOutputStream(new File(folder, "shop.apk")).close();
		GridView grid = appCenter();
		assertEquals("下载", button(grid, 0).getText().toString());
		assertEquals("安装", button(grid, 1).getText().toString());
	}

	@Test
	public void failedDownloadShowsError() throws Exception {
		// Without the wallet file on the stub, the download fails, a toast says so, and the button
		// goes back to download.
		server.store.files.byPath.remove("/download/wallet.apk");
		GridView grid = appCenter();
		button(grid, 2).performClick();
		await(() -> "下载失败请再次尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载", button(grid, 2).getText().toString());
	}

	/** The update service's dialog for the server's update entry. */
	UpdateDialogActivity updateDialog() throws Exception {
		Intent check = new Intent(app, UpdateService.class).putExtra("show_failure", true);
		// Runs UpdateService with show_failure set; the first activity it starts is the update
		// dialog, which is rebuilt here from that intent.
		Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		Intent[] dialog = new Intent[1];
		// A one-element array lets the lambda hand the intent back.
		await(() -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(UpdateDialogActivity.class, dialog[0]).setup().get();
	}

	@Test
	public void updateDownloadsAndOffersInstall() throws Exception {
		// Sets attribute4 of the stub's update_key section to "1" before the check, and the test
		// then expects a confirm to lead to download and install.
		for (Map<String, String> e : server.store.home.sections)
			if (e.get("sectionKey").equals("update_key"))
				e.put("attribute4", "1");
		UpdateDialogActivity dialog = updateDialog();
		// Confirming downloads the update, 51200 bytes, then starts the installer with the
		// progress text at 100%.
		dialog.findViewById(R.id.update_force_confirm).performClick();
		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(51200, new File(install[0].getData().getPath()).length());
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_progress_text)).getText().toString());
	}

	@Test
	public void noUpdateSaysSo() throws Exception {
		// With attribute1 set to "1.0", the dialog shows the no-update text.
		for (Map<String, String> e : server.store.home.sections)
			if (e.get("sectionKey").equals("update_key"))
				e.put("attribute1", "1.0");
		UpdateDialogActivity dialog = updateDialog();
		assertEquals(app.getString(R.string.update_no),
				((TextView) dialog.findViewById(R.id.update_describe)).getText().toString());
	}
}
