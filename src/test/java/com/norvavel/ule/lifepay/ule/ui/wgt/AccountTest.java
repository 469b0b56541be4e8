/*
 * Exercises the account screens inside one WorkingActivity against the stub server; the tests read
 * its account store to learn the codes it sent and to check saved changes. Setup starts the
 * server, retrying while the port is taken, logs out and builds the activity. Each test then
 * switches the container to a wgt, fills fields by id and clicks. await() runs the main looper
 * until a condition holds, loading() tells whether a request's dialog still shows, and
 * toastAfter() returns the toast a click caused. login() goes through the personal centre the way
 * a signed-out user does.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.IndividualActivity;
import com.norvavel.ule.lifepay.flightbooking.ModifyPwdActivity;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.DeleteCacheActivity;
import com.norvavel.ule.lifepay.ule.ui.UleLoadingDialog;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.stubserver.AccountHandlers;
import com.norvavel.ule.stubserver.UleServer;

import java.io.File;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the main screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class AccountTest {
	UleServer server;
	/**
	 * The stub server's account store, shared with its request handlers: the codes it sent, its
	 * users, the inbox and the feedback list.
	 */
	AccountHandlers.Accounts accounts;
	PostLifeApplication app;
	WorkingActivity acty;
	WGTContainer c;

	@Before
	public void start() throws Exception {
		server = new UleServer();
		// Up to 121 attempts 500 ms apart, about 60 s in all, while the port is still in use; the
		// BindException of the last attempt is rethrown.
		for (int i = 0;; i++) {
			try {
				server.start(UleServer.PORT);
				break;
			} catch (BindException e) {
				if (i == 120)
					throw e;
				Thread.sleep(500);
			}
		}
		accounts = server.store.accounts;
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		// Each test starts signed out, whatever an earlier one left in the application.
		app.LogOut();
		acty = Robolectric.buildActivity(WorkingActivity.class).setup().get();
		c = acty.getContainer();
	}

	@After
	public void stop() {
		server.stop();
	}

	static boolean await(BooleanSupplier done) throws InterruptedException {
		// Runs posted main-thread work without moving the clock, then checks the condition; it
		// gives up after 1000 rounds of 10 ms, about 10 s, and returns false for the caller to
		// assert.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** True while a loading dialog shows, i.e. a request is still on its way. */
	static boolean loading() {
		// Shown dialogs include ones dismissed since, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof UleLoadingDialog && d.isShowing())
				return true;
		return false;
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Taps the button and waits for the next toast, which it returns. */
	static String toastAfter(View root, int id) throws InterruptedException {
		// The count is taken before the click, so a toast from an earlier step is not taken for
		// this one.
		int n = ShadowToast.shownToastCount();
		click(root, id);
		assertTrue(await(() -> ShadowToast.shownToastCount() > n));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the Login wgt, as the personal centre opens it. */
	Login login(String user, String pwd) throws InterruptedException {
		// Opening the info row of the personal centre while signed out shows Login in the
		// container; the cast fails if it does not.
		c.switchView(PersonalCenter.class);
		click(c.getCurrentWgt(), R.id.personal_rl_info);
		Login login = (Login) c.getCurrentWgt();
		type(login, R.id.user, user);
		type(login, R.id.pw, pwd);
		int n = ShadowToast.shownToastCount();
		click(login, R.id.login_login);
		// Waits for either outcome, the container back on PersonalCenter or a new toast; callers
		// check islogin themselves.
		await(() -> c.getCurrentWgt() instanceof PersonalCenter || ShadowToast.shownToastCount() > n);
		return login;
	}

	Map<String, String> user(String mobile) {
		// Finds the stub server's user whose userMobile field equals mobile.
		return accounts.user("userMobile", mobile);
	}

	@Test
	public void registerWithSentCodeThenLogIn() throws Exception {
		c.switchView(Login.class);
		click(c.getCurrentWgt(), R.id.login_register);
		Register reg = (Register) c.getCurrentWgt();
		type(reg, R.id.register_phone_num, "13812345678");
		click(reg, R.id.register_send_mms);
		// The stub server keeps the code it sent under the phone number; the test reads it back in
		// place of the text message.
		assertTrue(await(() -> accounts.codes.containsKey("13812345678")));
		type(reg, R.id.register_security_code, accounts.codes.get("13812345678"));
		type(reg, R.id.register_password, "secret1");
		type(reg, R.id.register_confirm_password, "secret1");
		type(reg, R.id.register_user_nickname, "新用户");
		click(reg, R.id.register_login);
		assertTrue(await(() -> app.islogin()));
		assertEquals("新用户", PostLifeApplication.domainUser.userName);
		app.LogOut();
		// The new account must then work through the normal login with its phone number and
		// password.
		login("13812345678", "secret1");
		assertTrue(app.islogin());
		assertEquals("13812345678", PostLifeApplication.domainUser.loginMobileNum);
	}

	@Test
	public void logInByMail() throws Exception {
		// A mail address is accepted as the user name and signs in as user 100001.
		login("xiaoyou@mail.example", "abc123");
		assertTrue(app.islogin());
		assertEquals("100001", PostLifeApplication.domainUser.userID);
	}

	@Test
	public void wrongShortAndMalformedAreRefused() throws Exception {
		Login login = (Login) c.switchView(Login.class);
		type(login, R.id.user, "13800000001");
		type(login, R.id.pw, "wrong1");
		assertEquals("用户名或密码错误", toastAfter(login, R.id.login_login));
		// A password that is too short is refused with the format message.
		type(login, R.id.pw, "abc");
		assertEquals(app.getString(R.string.login_pwd_format_error), toastAfter(login, R.id.login_login));
		// The password is still abc here, and the account error is the one reported.
		type(login, R.id.user, "1380000");
		assertEquals(app.getString(R.string.login_account_error), toastAfter(login, R.id.login_login));
		assertFalse(app.islogin());
	}

	@Test
	public void rememberMeRefillsTheForm() throws Exception {
		login("13800000001", "abc123");
		assertTrue(app.islogin());
		app.LogOut();
		Login again = (Login) c.switchView(Login.class);
		// After logout the login form comes back with the last signed-in number filled in.
		assertEquals("13800000001", text(again, R.id.user));
	}

	@Test
	public void findAndChangePassword() throws Exception {
		FindLoginPwd find = (FindLoginPwd) c.switchView(FindLoginPwd.class);
		type(find, R.id.change_login_pwd_tel, "13800000001");
		click(find, R.id.change_login_pwd_getcode);
		// The wait also requires the loading dialog to be gone, so the request has finished before
		// the code is typed.
		assertTrue(await(() -> accounts.codes.containsKey("13800000001") && !loading()));
		type(find, R.id.change_login_pwd_code, accounts.codes.get("13800000001"));
		type(find, R.id.change_login_pwd, "newpass1");
		type(find, R.id.change_login_pwd_confirm, "newpass1");
		click(find, R.id.change_login_pwd_ok);
		// The new password is checked in the stub store, where the change request saved it.
		assertTrue(await(() -> "newpass1".equals(user("13800000001").get("password")) && !loading()));
		login("13800000001", "newpass1");
		assertTrue(app.islogin());
		PasswordChangeWgt change = (PasswordChangeWgt) c.switchView(PasswordChangeWgt.class);
		type(change, R.id.old_password, "wrong1");
		type(change, R.id.new_password, "newpass2");
		type(change, R.id.redo_new_password, "newpass2");
		assertEquals("原密码错误", toastAfter(change, R.id.comfirm_password));
		// A wrong old password leaves the change wgt on screen.
		assertEquals(change, c.getCurrentWgt());
		type(change, R.id.old_password, "newpass1");
		click(change, R.id.comfirm_password);
		assertTrue(await(() -> "newpass2".equals(user("13800000001").get("password"))));
		// The flight screen's password change works on the same account: it takes newpass2 as the
		// old password and saves newpass3.
		ModifyPwdActivity flight = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		View f = flight.getWindow().getDecorView();
		int toasts = ShadowToast.shownToastCount();
		click(f, R.id.btn_get_identifying_code);
		assertEquals(toasts, ShadowToast.shownToastCount()); // the code button sends no change
		type(f, R.id.edit_origin_pwd, "newpass2");
		type(f, R.id.edit_new_pwd, "newpass3");
		type(f, R.id.edit_confirm_pwd, "newpass3");
		click(f, R.id.btn_submit);
		// The activity finishing marks the change as done.
		assertTrue(await(() -> flight.isFinishing()));
		assertEquals("newpass3", user("13800000001").get("password"));
	}

	@Test
	public void personalCentreShowsUserAndUnpaidCountsAndOpensEntries() throws Exception {
		login("13800000001", "abc123");
		PersonalCenter pc = (PersonalCenter) c.switchView(PersonalCenter.class);
		assertTrue(await(() -> "小邮".equals(text(pc, R.id.personal_userName_tv))));
		click(pc, R.id.goInnerMail);
		// Entries open a new activity; the inner mail entry carries an Action that names InnerMail
		// as its wgt.
		Intent next = shadowOf(acty).getNextStartedActivity();
		assertEquals(InnerMail.class.getName(), ((Action) next.getSerializableExtra("launch_action")).wgtClass);
		click(pc, R.id.goIndividualActivity2);
		next = shadowOf(acty).getNextStartedActivity();
		IndividualActivity orders = Robolectric.buildActivity(IndividualActivity.class, next).setup().get();
		// The order counts loaded into the fifth and fourth rows must read 2 and 1.
		assertTrue(await(() -> "2".equals(text(orders.getWindow().getDecorView(), R.id.row_05_num))));
		assertEquals("1", text(orders.getWindow().getDecorView(), R.id.row_04_num));
	}

	@Test
	public void profileAndManagerShowAndChangeDetails() throws Exception {
		login("13800000001", "abc123");
		MyProfileWgt profile = (MyProfileWgt) c.switchView(MyProfileWgt.class);
		// The mail address shows at once, while the phone number waits for a request to answer.
		assertEquals("xiaoyou@mail.example", text(profile, R.id.email_value));
		assertTrue(await(() -> "13800000001".equals(text(profile, R.id.phone_value))));
		// The first click switches to editing and the second confirms the typed name.
		click(profile, R.id.btn_edit_or_confirm);
		type(profile, R.id.edit_user_name, "大邮");
		click(profile, R.id.btn_edit_or_confirm);
		assertTrue(await(() -> "大邮".equals(text(profile, R.id.show_user_name))));
		assertEquals("大邮", user("13800000001").get("userName"));
		MyManagerWgt manager = (MyManagerWgt) c.switchView(MyManagerWgt.class);
		assertTrue(await(() -> "王经理".equals(text(manager, R.id.mm_manage_name))));
		click(manager, R.id.mm_edit_btn);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(await(() -> !loading())); // the lookup of the current number lands before the user types another
		((EditText) d.findViewById(R.id.mmd_phone_et)).setText("13900000008");
		// The number just typed makes the dialog look up that manager's name, which must show
		// before OK is pressed.
		assertTrue(await(() -> "赵经理".equals(((TextView) d.findViewById(R.id.mmd_name_tv)).getText().toString())));
		d.findViewById(R.id.mmd_ok_btn).performClick();
		assertTrue(await(() -> "赵经理".equals(text(manager, R.id.mm_manage_name))));
	}

	@Test
	public void inboxListsMessagesAndMarksThemRead() throws Exception {
		login("13800000001", "abc123");
		InnerMail mail = (InnerMail) c.switchView(InnerMail.class);
		// Tab 0 of the inbox is opened; Map.of gives an immutable map, which is copied into a
		// HashMap.
		mail.setLaunchParams(new HashMap<String, Object>(Map.of(InnerMail.WHICH_TAB, "0")));
		ListView list = (ListView) mail.findViewById(R.id.innermail_list);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// getView builds the first row so that performItemClick can pass it to the list's click
		// listener.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// Opening a message sets its msgStatus to 1 in the stub server's inbox.
		assertTrue(await(() -> "1".equals(accounts.inbox.get(0).get("msgStatus"))));
	}

	@Test
	public void aboutShowsTheVersion() {
		About about = (About) c.switchView(About.class);
		// The text reads V, then versionName, then for Android.
		assertEquals("V" + PostLifeApplication.domainAppinfo.versionName + " for Android", text(about, R.id.about_rightsMes));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		FeedBack fb = (FeedBack) c.switchView(FeedBack.class);
		// The stored time of the last submission is removed first, so the result does not depend
		// on earlier feedback.
		app.removeSharedPreferences("last_submit_kf_msg_time");
		type(fb, R.id.feedback_contact_input, "13800000001");
		type(fb, R.id.feedback_detail_input, "希望增加夜间配送");
		assertEquals("提交成功，感谢您的反馈", toastAfter(fb, R.id.feedback_upload));
		// The newest entry in the stub server's feedback list holds the text that was sent.
		assertEquals("希望增加夜间配送", accounts.advices.get(accounts.advices.size() - 1).get("content"));
	}

	@Test
	public void clearCacheEmptiesTheCache() throws Exception {
		DeleteCacheActivity del = Robolectric.buildActivity(DeleteCacheActivity.class).setup().get();
		// A file put in the activity's cache directory must be gone once the finish button shows.
		File f = new File(del.getCacheDir(), "old.tmp");
		assertTrue(f.createNewFile());
		click(del.getWindow().getDecorView(), R.id.delete_cache_confirm);
		assertTrue(await(() -> del.findViewById(R.id.delete_cache_finish_button).getVisibility() == View.VISIBLE));
		assertFalse(f.exists());
	}

	@Test
	public void logOut() throws Exception {
		login("13800000001", "abc123");
		assertTrue(app.islogin());
		IndexMore more = (IndexMore) c.switchView(IndexMore.class);
		click(more, R.id.setting_logout);
		// Runs any work the click posted before the login state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.islogin());
	}
}
