package com.norvavel.ule.lifepay.ule.xmpp.obj;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Someone this user (self) has chatted with (user), with the last message and its time.
 */
@DatabaseTable(tableName = "chatter")
public class ChatterObj {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(index = true)
	public String user;
	@DatabaseField
	public String self;
	@DatabaseField
	public String msg;
	@DatabaseField
	public long time;
}
