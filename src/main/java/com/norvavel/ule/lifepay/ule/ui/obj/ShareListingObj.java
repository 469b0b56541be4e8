package com.norvavel.ule.lifepay.ule.ui.obj;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A listing's activity that a user has already shared, so the share need not be asked again.
 */
@DatabaseTable(tableName = "share_listing")
public class ShareListingObj {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String userId;
	@DatabaseField
	public String listId;
	@DatabaseField
	public String activityCode;

	ShareListingObj() {
	}

	public ShareListingObj(String userId, String listId, String activityCode) {
		this.userId = userId;
		this.listId = listId;
		this.activityCode = activityCode;
	}
}
