package com.norvavel.ule.lifepay.ule.xmpp.obj;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat message kept in the chat database; type 0 was sent by this user (self), 1 received
 * from the other (user).
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMessage implements MessageItemObject {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public int type;
	@DatabaseField
	public String msg;
	@DatabaseField
	public long time;
	@DatabaseField(index = true)
	public String user;
	@DatabaseField
	public String self;

	ChatMessage() {
	}

	public ChatMessage(int type) {
		this.type = type;
	}
}
