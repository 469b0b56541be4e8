package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norvavel.ule.lifepay.ule.database.UleXmppDatabaseHelper;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatterObj;
import com.norvavel.ule.lifepay.ule.xmpp.obj.MessageItemObject;
import com.norvavel.ule.lifepay.ule.xmpp.obj.TempChatMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat screen's records: the messages of a conversation in the database, the messages that
 * came while no chat screen showed (kept by XMPPMsgService) and the list of chatters.
 */
public class BaseChattingActivity extends Activity {

	protected UleXmppDatabaseHelper mHelper;
	protected RuntimeExceptionDao<ChatMessage, Integer> messageDao;
	protected RuntimeExceptionDao<TempChatMessage, Integer> tempMessageDao;
	protected RuntimeExceptionDao<ChatterObj, Integer> chatterDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = OpenHelperManager.getHelper(this, UleXmppDatabaseHelper.class);
		messageDao = mHelper.getDataDao(ChatMessage.class);
		tempMessageDao = mHelper.getDataDao(TempChatMessage.class);
		chatterDao = mHelper.getDataDao(ChatterObj.class);
	}

	/**
	 * Sends the handler a page of the conversation, oldest first, that ends "offset" messages before
	 * the newest (131075); with none left, 327681 on the first load (the records are then fetched
	 * from the server) and 131076 after it.
	 */
	protected void getChatRecordFromDatabase(Page page, Handler handler, String withJid, String ownerJid, int offset, Long limit, boolean first) {
		List<ChatMessage> rs;
		try {
			rs = messageDao.queryBuilder().orderBy("time", false).orderBy("id", false).offset(Long.valueOf(offset)).limit(limit)
					.where().eq("user", withJid).and().eq("self", ownerJid).query();
		} catch (SQLException e) {
			e.printStackTrace();
			rs = new ArrayList<ChatMessage>();
		}
		if (rs.size() > 0) {
			Collections.reverse(rs);
			handler.obtainMessage(131075, new ArrayList<MessageItemObject>(rs)).sendToTarget();
		} else {
			handler.obtainMessage(first ? 327681 : 131076).sendToTarget();
		}
	}

	/**
	 * The messages that came from withJid while no chat screen showed, oldest first, or null; they
	 * move into the conversation's records.
	 */
	protected List<MessageItemObject> getTempCacheMessage(String withJid, String ownerJid) {
		if (tempMessageDao == null) {
			return null;
		}
		List<TempChatMessage> temps;
		try {
			temps = tempMessageDao.queryBuilder().orderBy("time", true).orderBy("id", true)
					.where().eq("user", withJid).and().eq("self", ownerJid).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		if (temps.size() == 0) {
			return null;
		}
		List<MessageItemObject> ret = new ArrayList<MessageItemObject>();
		for (TempChatMessage t : temps) {
			ChatMessage chat = new ChatMessage(t.type);
			chat.msg = t.msg;
			chat.time = t.time;
			chat.user = t.user;
			chat.self = t.self;
			insertMessageToDatabase(chat);
			ret.add(chat);
		}
		tempMessageDao.delete(temps);
		return ret;
	}

	protected void insertMessageToDatabase(ChatMessage chat) {
		if (chat != null && messageDao != null) {
			messageDao.create(chat);
		}
	}

	/** Keeps m as the last message with its chatter. */
	protected void updateChatterDatabase(TempChatMessage m) {
		if (chatterDao == null) {
			return;
		}
		ChatterObj chatter = null;
		try {
			chatter = chatterDao.queryBuilder().where().eq("user", m.user).and().eq("self", m.self).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (chatter == null) {
			chatter = new ChatterObj();
			chatter.user = m.user;
			chatter.self = m.self;
		}
		chatter.msg = m.msg;
		chatter.time = m.time;
		chatterDao.createOrUpdate(chatter);
	}
}
