package com.norvavel.ule.lifepay.ule.xmpp.obj;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message on its way out, kept until the chat service has sent it; type as in ChatMessage,
 * msgType the XMPP message type ("chat").
 */
@DatabaseTable(tableName = "temp_chat_message")
public class TempChatMessage {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public int type;
	@DatabaseField
	public String msg;
	@DatabaseField
	public long time;
	@DatabaseField
	public String user;
	@DatabaseField
	public String self;
	@DatabaseField
	public String msgType;
}
