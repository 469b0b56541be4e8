package com.norvavel.ule.api.base.service;

import com.norvavel.ule.api.ule.service.AsyncShoppingGetIndexService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;

/**
 * Loads the index section named by section_key into an IndexViewModleV4, as
 * AsyncShoppingGetIndexService does; the section key comes last, as in the other index services.
 */
public class AsyncUleGetIndexService extends AsyncShoppingGetIndexService {

	public AsyncUleGetIndexService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String section_key) {
		super(Server, app, user, section_key, device, clm_id, market_id, base_info);
	}
}
