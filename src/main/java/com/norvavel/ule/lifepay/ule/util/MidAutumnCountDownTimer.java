package com.norvavel.ule.lifepay.ule.util;

import android.os.CountDownTimer;

/**
 * A countdown for one list row: start(position) hands that position back to every onTick and to
 * onFinish. A duration of zero or less finishes at once.
 */
public abstract class MidAutumnCountDownTimer {

	private final long millisInFuture;
	private final long countDownInterval;
	private CountDownTimer timer;

	public MidAutumnCountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished, int currentPosition);

	public abstract void onFinish(int currentPosition);

	public synchronized void start(final int position) {
		cancel();
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				MidAutumnCountDownTimer.this.onTick(millisUntilFinished, position);
			}

			@Override
			public void onFinish() {
				MidAutumnCountDownTimer.this.onFinish(position);
			}
		};
		timer.start();
	}

	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
		}
	}
}
