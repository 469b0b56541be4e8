package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the customer-service chat: a user's chat records with a service account, newest first,
 * a page at a time (pageIndex from 1, pageSize). The user's chat account is "u" + userID (see
 * ProductHandlers' getQQInfo). The chat emoticon configuration is StartHandlers'.
 */
public class ChatHandlers {

	public static final String CHAT_RECORDS = "/api/chat/getChatRecords.do";

	/** Chat records, oldest first: owner, peer, withJid (the sender), body, time. */
	public static class Chats {
		public final List<Map<String, String>> records;

		public Chats(File dataDir) throws IOException {
			records = Store.table(dataDir, "chat_records.tsv");
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		server.route(CHAT_RECORDS, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return HomeHandlers.fail("0023", "请先登录");
			String owner = r.get("ownerJid");
			if (!owner.startsWith("u" + r.get("userID") + "@"))
				return HomeHandlers.fail("0002", "无权查看该聊天记录");
			List<Object> items = new ArrayList<Object>();
			for (Map<String, String> c : st.chats.records)
				if (c.get("owner").equals(owner) && c.get("peer").equals(r.get("withJid")))
					items.add(0, obj("withJid", c.get("withJid"), "body", c.get("body"), "time", c.get("time")));
			int size = Integer.parseInt(r.get("pageSize").isEmpty() ? "20" : r.get("pageSize"));
			int index = Integer.parseInt(r.get("pageIndex").isEmpty() ? "1" : r.get("pageIndex"));
			List<Object> page = items.subList(Math.min(items.size(), (index - 1) * size), Math.min(items.size(), index * size));
			return obj("returnCode", HomeHandlers.OK, "returnMessage", "成功", "chatRecordsInfo", obj("total", items.size(), "items", page));
		});
	}
}
