package com.norvavel.ule.lifepay.ule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.activity.Loading;
import com.norvavel.ule.lifepay.ule.jpushservice.JPushReciever;
import com.norvavel.ule.stubserver.UleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screen frame: foot bar, back key through the wgt stack, a push message's target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class FrameTest {
	static final String WGT = "com.norvavel.ule.lifepay.ule.ui.wgt.";
	UleServer server;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
	}

	@After
	public void stop() {
		server.stop();
	}

	static String top(WorkingActivity acty) {
		return acty.getContainer().getCurrentWgt().getClass().getName();
	}

	@Test
	public void footBarSwitchesMainWgts() {
		WorkingActivity acty = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		assertEquals(WGT + "Index", top(acty));
		RadioGroup foot = (RadioGroup) acty.findViewById(R.id.main_footer);
		String[] wgts = { "Index", "CategoryWgt", "Search", "Cart", "PersonalCenter" };
		for (int i = wgts.length - 1; i >= 0; i--) {
			foot.getChildAt(i).performClick();
			assertEquals(WGT + wgts[i], top(acty));
			assertTrue(((RadioButton) foot.getChildAt(i)).isChecked());
		}
	}

	@Test
	public void backStepsThroughTheStack() {
		WorkingActivity acty = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		Action about = new Action();
		about.actyName = WorkingActivity.class.getName();
		about.wgtClass = WGT + "About";
		acty.jump(about);
		assertEquals(WGT + "About", top(acty));
		acty.findViewById(R.id.view_left).performClick();
		assertEquals(WGT + "Index", top(acty));
		acty.jump(about);
		acty.onBackPressed();
		assertEquals(WGT + "Index", top(acty));
		acty.onBackPressed();
		assertTrue(acty.isFinishing());
	}

	@Test
	public void pushMessageOpensItsTarget() {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"text\":\"{'acty':'WorkingActivity','wgt':'About','msgid':'m-1'}\"}");
		new JPushReciever().onReceive(RuntimeEnvironment.getApplication(), opened);
		Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Loading.class.getName(), loading.getComponent().getClassName());

		Loading splash = Robolectric.buildActivity(Loading.class, loading).setup().get();
		Intent target = shadowOf(splash).getNextStartedActivity();
		assertEquals(WorkingActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("m_1", PostLifeApplication.MSGID);
		WorkingActivity acty = Robolectric.buildActivity(WorkingActivity.class, target).setup().get();
		assertEquals(WGT + "About", top(acty));
	}
}
