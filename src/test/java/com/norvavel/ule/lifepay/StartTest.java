/*
 * Runs the app's start-up jobs against the stub server, which is started before each test and
 * stopped after it. Launch tests build Loading, take what it starts through started(), build that
 * as a WorkingActivity through open() and then check the container's current wgt. Other tests
 * press footer buttons and back keys, broadcast a push notification, or run the update service
 * before and after a change to the server's stored data.
 */
package com.norvavel.ule.lifepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.norvavel.ule.lifepay.activity.Loading;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateDialogActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateService;
import com.norvavel.ule.lifepay.ule.ui.wgt.Index;
import com.norvavel.ule.lifepay.ule.ui.wgt.IndexMore;
import com.norvavel.ule.stubserver.UleServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the app's start, with the stub server up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	UleServer server;
	PostLifeApplication app;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The next activity the app starts, waited for while the main looper runs; null after 10 s. */
	Intent started() throws InterruptedException {
		// 1000 rounds with a 10 ms sleep give about 10 s; the sleep gives the app's other threads
		// time to post their results before the looper runs again.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each call takes the intent off the shadow's queue, so the next call to started()
			// waits for a later one.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		return null;
	}

	WorkingActivity open(Intent intent, Class<?> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The WorkingActivity is built from the intent itself, so the extras on that intent decide
		// which wgt the container opens.
		return Robolectric.buildActivity(WorkingActivity.class, intent).setup().get();
	}

	@Test
	public void appStartsOnHome() throws Exception {
		assertNotNull(PostLifeApplication.lrucache);
		assertEquals("1", app.getSharedPreferences("current_version"));
		Robolectric.buildActivity(Loading.class).setup();
		WorkingActivity main = open(started(), WorkingActivity.class);
		// The UUID the app cached must be one that the stub server's store handed out, so the
		// start fetched it over the network.
		assertTrue(server.store.uuids.containsValue(app.getcachedUUID()));
		assertTrue(main.getContainer().getCurrentWgt() instanceof Index);
	}

	@Test
	public void startsWithoutServer() throws Exception {
		// With the server stopped before Loading runs, start-up must still reach Index and leave
		// the cached UUID empty.
		server.stop();
		Robolectric.buildActivity(Loading.class).setup();
		WorkingActivity main = open(started(), WorkingActivity.class);
		assertEquals("", app.getcachedUUID());
		assertTrue(main.getContainer().getCurrentWgt() instanceof Index);
	}

	@Test
	public void footBarSwitchesMainWgts() {
		WorkingActivity main = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		RadioGroup foot = (RadioGroup) main.findViewById(R.id.main_footer);
		String[] wgts = { "Index", "Search", "KeywordWgt", "Cart", "PersonalCenter" };
		for (int i = wgts.length - 1; i >= 0; i--) {
			foot.getChildAt(i).performClick();
			assertEquals(wgts[i], main.getContainer().getCurrentWgt().getClass().getSimpleName());
			assertEquals(foot.getChildAt(i).getId(), foot.getCheckedRadioButtonId());
		}
	}

	@Test
	public void backKeyStepsBack() {
		WorkingActivity main = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		WGTContainer c = main.getContainer();
		RadioGroup foot = (RadioGroup) main.findViewById(R.id.main_footer);
		foot.getChildAt(1).performClick();
		foot.getChildAt(2).performClick();
		// After Search and then KeywordWgt were opened, back presses return first to Search and
		// then to Index; a further press on Index finishes the activity.
		String[] back = { "Search", "Index" };
		for (String wgt : back) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(wgt, c.getCurrentWgt().getClass().getSimpleName());
		}
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushMessageOpensItsScreen() throws Exception {
		String text = "{\"acty\":\"WorkingActivity\",\"wgt\":\"IndexMore\",\"msgid\":\"m7\"}";
		// The notification's extra is JSON whose text field is itself a JSON string naming
		// activity, wgt and message id; JSONObject.quote escapes it so that it nests as a string.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"m7\",\"text\":" + org.json.JSONObject.quote(text) + "}");
		app.sendBroadcast(push);
		// Opening the notification first starts Loading, which then starts WorkingActivity on the
		// named IndexMore wgt.
		Intent loading = started();
		assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
		Robolectric.buildActivity(Loading.class, loading).setup();
		WorkingActivity main = open(started(), WorkingActivity.class);
		assertTrue(main.getContainer().getCurrentWgt() instanceof IndexMore);
		// The message id is tracked with a PUSH# prefix: msgid m7 gives PUSH#m7.
		assertEquals("PUSH#m7", PostLifeApplication.STRONG_ITEM_TRACK);
	}

	@Test
	public void updateCheckAsksServer() throws Exception {
		Intent check = new Intent(app, UpdateService.class).putExtra("show_failure", true);
		Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		Intent dialog = started();
		assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertTrue(dialog.getBooleanExtra("need_update", false));
		assertEquals("首页加载更快;修复已知问题", dialog.getStringExtra("update_des"));
		// Setting attribute1 of the update_key section in the server's store to 1.0 makes the
		// second check report no update.
		for (Map<String, String> e : server.store.home.sections)
			if (e.get("sectionKey").equals("update_key"))
				e.put("attribute1", "1.0");
		Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 2);
		// The default of true means the assertion passes only when the dialog carries need_update
		// as false.
		assertFalse(started().getBooleanExtra("need_update", true));
	}
}
