/*
 * Observer that forwards type 1 notifications' event code to the shared map controller as its
 * style mode, and reports events 2 and 3 to the owning navigator.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4 implements BNDayNightChangedObserver {
	final BNavigator navigator;

	BNavigator$4(BNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void update(BNSubject o, int type, int event,
			Object arg) {
		if (type == 1) {
			BNMapController.getInstance().setStyleMode(event);
			// Other event codes still set the map style but leave the navigator's day/night mode
			// unchanged.
			if (2 == event) {
				this.navigator.updateDayNightMode(true);
			} else if (3 == event) {
				this.navigator.updateDayNightMode(false);
			}
		}
	}
}
