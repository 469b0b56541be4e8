/* Stand-in for the Baidu navigation SDK's BNavigator: keeps day or night mode, switched by its day/night observer (BNavigator$4) on a BNSubject; no route guidance. */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;

public class BNavigator {
	private boolean dayMode = true;

	public BNavigator(BNSubject dayNightSubject) {
		dayNightSubject.addObserver(new BNavigator$4(this));
	}

	public void updateDayNightMode(boolean isDay) {
		dayMode = isDay;
	}

	public boolean isDayMode() {
		return dayMode;
	}
}
