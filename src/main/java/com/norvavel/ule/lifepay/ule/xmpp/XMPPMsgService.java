package com.norvavel.ule.lifepay.ule.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.UleXmppDatabaseHelper;
import com.norvavel.ule.lifepay.ule.xmpp.obj.TempChatMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The customer-service chat connection. start_type 65537 logs in (user_name, user_pwd), 65538
 * sends msg_body to msg_to. A chat message that comes goes to the handler set by the chat screen
 * (message 196609, the smack Message as obj), or, with no handler, into the temporary records that
 * the chat screen shows when it opens. A failed login or send shows the network error.
 */
public class XMPPMsgService extends Service {

	private static final String TAG = "XMPPMsgService";

	private static Handler handler;

	private final IBinder binder = new XmppBinder();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler main = new Handler(Looper.getMainLooper());
	private XMPPConnection connection;
	private String user;

	public class XmppBinder extends Binder {
		public XMPPMsgService getService() {
			return XMPPMsgService.this;
		}
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.execute(new Runnable() {
			public void run() {
				if (connection != null) {
					connection.disconnect();
				}
			}
		});
		worker.shutdown();
	}

	public void getIntentDo(Intent intent) {
		switch (intent.getIntExtra("start_type", 0)) {
		case 65537:
			login(intent.getStringExtra("user_name"), intent.getStringExtra("user_pwd"));
			break;
		case 65538:
			send(intent.getStringExtra("msg_to"), intent.getStringExtra("msg_body"));
			break;
		default:
			break;
		}
	}

	private void login(final String jid, final String pwd) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					if (connection != null && connection.isAuthenticated() && jid != null && jid.equals(user)) {
						return;
					}
					if (connection != null) {
						connection.disconnect();
					}
					user = jid;
					ConnectionConfiguration config = new ConnectionConfiguration(PostLifeApplication.config.XMPP_SERVER,
							PostLifeApplication.config.XMPP_SERVER_PORT, PostLifeApplication.config.XMPP_SERVER_DOMAIN);
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
					config.setDebuggerEnabled(false);
					config.setReconnectionAllowed(false);
					connection = new XMPPConnection(config);
					connection.connect();
					connection.addPacketListener(new PacketListener() {
						public void processPacket(Packet packet) {
							receive((Message) packet);
						}
					}, new MessageTypeFilter(Message.Type.chat));
					connection.login(StringUtils.parseName(jid), pwd, "ule");
				} catch (Exception e) {
					UleLog.excaption(e);
					showError();
				}
			}
		});
	}

	private void send(final String to, final String body) {
		worker.execute(new Runnable() {
			public void run() {
				if (connection == null || !connection.isAuthenticated()) {
					showError();
					return;
				}
				Message m = new Message(to, Message.Type.chat);
				m.setBody(body);
				connection.sendPacket(m);
			}
		});
	}

	private void receive(final Message m) {
		if (m.getBody() == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				UleLog.debug(TAG, "message from " + m.getFrom());
				if (handler != null) {
					handler.obtainMessage(196609, m).sendToTarget();
					return;
				}
				TempChatMessage t = new TempChatMessage();
				t.type = 1;
				t.msg = m.getBody();
				t.time = System.currentTimeMillis();
				t.user = StringUtils.parseBareAddress(m.getFrom());
				t.self = user;
				t.msgType = m.getType().name();
				OpenHelperManager.getHelper(XMPPMsgService.this, UleXmppDatabaseHelper.class).getDataDao(TempChatMessage.class).create(t);
				OpenHelperManager.releaseHelper();
			}
		});
	}

	private void showError() {
		main.post(new Runnable() {
			public void run() {
				((PostLifeApplication) getApplication()).openToast(XMPPMsgService.this, getString(R.string.net_error));
			}
		});
	}
}
