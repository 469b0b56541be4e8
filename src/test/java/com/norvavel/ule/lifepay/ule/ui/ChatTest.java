/*
 * Drives the chat screen reached from a product detail against two servers: the stub server,
 * started for each test, and an XMPP chat server on localhost port 15222, started once by script
 * if nothing answers there. Setup signs in through PostLifeApplication.domainUser and hands the
 * activities a binder from a directly created XMPPMsgService. openChat() walks from product detail
 * to chat, await() runs the main looper until a condition holds, and rows() reads the chat list as
 * type:text strings. Every controller that openChat() builds is kept in opened and destroyed after
 * the test.
 */
package com.norvavel.ule.lifepay.ule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.PrdDetail;
import com.norvavel.ule.lifepay.ule.xmpp.XMPPMsgService;
import com.norvavel.ule.lifepay.ule.xmpp.icon.XMPPIconProvider;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.view.ChatExpressionView;
import com.norvavel.ule.stubserver.UleServer;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer-service chat from a product detail's chat button, signed in as user 100001, with the
 * stub server and the chat server (stubs/prosody) up; the service account cs501 is the other party.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PostLifeApplication.class)
public class ChatTest {
	UleServer server;
	PostLifeApplication app;
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	ServiceController<XMPPMsgService> service;

	@BeforeClass
	public static void chatServer() throws Exception {
		// A connection that opens means the chat server is already up; the empty body only closes
		// it again.
		try (Socket s = new Socket("localhost", 15222)) {
		} catch (Exception e) {
			// Otherwise start.sh is run with its output shown among the test's output, and it must
			// exit with 0.
			assertEquals(0, new ProcessBuilder(new File("stubs/prosody/start.sh").getAbsolutePath()).inheritIO().start().waitFor());
		}
	}

	@Before
	public void start() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
		app = (PostLifeApplication) RuntimeEnvironment.getApplication();
		XMPPIconProvider.INSTANCE.init(app);
		PostLifeApplication.domainUser.userID = "100001";
		PostLifeApplication.domainUser.userToken = "t";
		service = Robolectric.buildService(XMPPMsgService.class).create();
		// The system does not bind the service: its onBind binder is registered with the shadow
		// application, so any bindService for that component receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPMsgService.class), service.get().onBind(null));
	}

	@After
	public void stop() throws Exception {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		service.destroy();
		server.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round moves the main looper's clock on by 10 ms and sleeps 10 ms for the network
		// threads, for at most 1000 rounds; the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The chat that the chat button of listing 1001's detail opens. */
	ChattingActivity openChat() throws Exception {
		Action act = new Action();
		act.actyName = ProductActivity.class.getName();
		act.wgtClass = PrdDetail.class.getName();
		act.parameters.put("listId", "1001");
		ActivityController<ProductActivity> p = Robolectric.buildActivity(ProductActivity.class,
				new Intent(app, ProductActivity.class).putExtra("launch_action", act)).setup();
		opened.add(p);
		View chat = p.get().findViewById(R.id.prddetail_headerChat_iv);
		TextView price = (TextView) p.get().findViewById(R.id.prdDetial_salePrice_tv);
		// The sale price appearing shows that the listing's detail has arrived; the chat button is
		// clicked only after that.
		await(() -> price.length() > 0);
		chat.performClick();
		await(() -> shadowOf(p.get()).peekNextStartedActivity() != null);
		ActivityController<ChattingActivity> c = Robolectric.buildActivity(ChattingActivity.class, shadowOf(p.get()).getNextStartedActivity()).setup();
		opened.add(c);
		return c.get();
	}

	static List<String> rows(ChattingActivity c) {
		ListView list = (ListView) c.findViewById(R.id.chatting_list);
		List<String> out = new ArrayList<String>();
		// Rows read as type:text; the user's own messages show type 0 and the service's type 1, as
		// the tests expect.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((ChatMessage) list.getAdapter().getItem(i)).type + ":" + ((ChatMessage) list.getAdapter().getItem(i)).msg);
		return out;
	}

	static void send(ChattingActivity c, String text, boolean smile) {
		EditText input = (EditText) c.findViewById(R.id.chatting_input);
		input.setText(text);
		// With the cursor at the end, the chosen expression is appended: 你好 plus the first
		// expression gives 你好[微笑].
		input.setSelection(input.length());
		if (smile) {
			// Opens the expression panel, then clicks the first cell of the first row of its
			// table.
			c.findViewById(R.id.chatting_expression).performClick();
			ChatExpressionView v = (ChatExpressionView) c.findViewById(R.id.chat_expression);
			((TableRow) ((TableLayout) v.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		}
		c.findViewById(R.id.chatting_send).performClick();
	}

	@Test
	public void opensWithTheHistoryFromTheServer() throws Exception {
		ChattingActivity c = openChat();
		await(() -> rows(c).size() == 3);
		assertEquals("[0:请问栖霞苹果什么时候发货？, 1:您好，下单后48小时内发货[微笑], 0:好的，谢谢]", rows(c).toString());
		assertEquals("果园小乐", ((TextView) c.findViewById(R.id.chatting_header_title)).getText().toString());
	}

	@Test
	public void sendsWithExpressionsAndShowsTheAnswer() throws Exception {
		// A second client logs straight into the chat server as cs501 to play the service side,
		// with TLS turned off.
		ConnectionConfiguration cfg = new ConnectionConfiguration("localhost", 15222, "localhost");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection cs = new XMPPConnection(cfg);
		cs.connect();
		cs.login("cs501", "cscs501", "test");
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		// messages kept for cs501 while it was offline (other tests) come delayed: not this test's
		cs.addPacketListener(m -> {
			// Offline-stored messages carry a delay extension in the urn:xmpp:delay namespace;
			// only messages without it are queued.
			if (m.getExtension("delay", "urn:xmpp:delay") == null)
				got.add((Message) m);
		}, new MessageTypeFilter(Message.Type.chat));
		try {
			ChattingActivity c = openChat();
			await(() -> rows(c).size() == 3);
			send(c, "你好", true);
			Message m = got.poll(10, TimeUnit.SECONDS);
			assertEquals("你好[微笑]", m.getBody());
			// The app's session signs in as u plus the user id, so user 100001 appears as u100001
			// on localhost with some resource.
			assertTrue(m.getFrom().startsWith("u100001@localhost/"));
			Message answer = new Message(m.getFrom(), Message.Type.chat);
			answer.setBody("马上为您查询[赞]");
			cs.sendPacket(answer);
			await(() -> rows(c).contains("1:马上为您查询[赞]"));
		} finally {
			cs.disconnect();
		}
	}

	@Test
	public void messagesAreKeptAndShowAgainOnReopening() throws Exception {
		ChattingActivity c = openChat();
		await(() -> rows(c).size() == 3);
		send(c, "记住我", false);
		for (ActivityController<?> o : opened)
			o.pause().stop().destroy();
		opened.clear();
		// With the server's chat records cleared, all four rows after reopening must come from
		// what the app stored itself.
		server.store.chats.records.clear();
		ChattingActivity again = openChat();
		await(() -> rows(again).size() == 4);
		assertEquals("0:记住我", rows(again).get(3));
	}

	@Test
	public void showsTheErrorWithTheChatServerDown() throws Exception {
		// Points the app at a port with no chat server; config is static, so it keeps this value
		// for the rest of the test.
		PostLifeApplication.config.XMPP_SERVER_PORT = 15299;
		openChat();
		await(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
