/* Stand-in for the Baidu navigation SDK's BNSubject: a subject that hands each event to the observers added to it. */
package com.baidu.navisdk.comapi.base;

import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;

import java.util.ArrayList;
import java.util.List;

public class BNSubject {
	private List<BNDayNightChangedObserver> observers = new ArrayList<BNDayNightChangedObserver>();

	public void addObserver(BNDayNightChangedObserver observer) {
		observers.add(observer);
	}

	public void notifyObservers(int type, int event, Object arg) {
		for (BNDayNightChangedObserver observer : observers) {
			observer.update(this, type, event, arg);
		}
	}
}
