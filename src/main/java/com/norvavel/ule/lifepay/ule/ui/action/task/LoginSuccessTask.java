package com.norvavel.ule.lifepay.ule.ui.action.task;

import java.io.Serializable;

/**
 * Work to run once the user has logged in (or bound a mobile), posted by the page that did it.
 */
public abstract class LoginSuccessTask implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public void run() {
		doTask();
	}

	protected abstract void doTask();
}
