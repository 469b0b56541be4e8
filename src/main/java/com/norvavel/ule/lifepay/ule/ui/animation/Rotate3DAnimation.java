package com.norvavel.ule.lifepay.ule.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about an axis through the pivot (centerX, centerY) from one angle to another, and
 * can tell a listener once when the turn passes a point of its course.
 */
public class Rotate3DAnimation extends Animation {

	public enum RotateOrientation {
		RotateX, RotateY, RotateZ
	}

	public interface onRotateStateEventListner {
		public void onRotateStateChangeEventLister();
	}

	private final float from, to, centerX, centerY;
	private final RotateOrientation orientation;
	private Camera camera;
	private onRotateStateEventListner listener;
	private float flag;
	private boolean told;

	public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			RotateOrientation orientation) {
		from = fromDegrees;
		to = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.orientation = orientation;
	}

	/**
	 * @param rotateFlag the part of the course (0 to 1) at which the listener is told
	 */
	public void setOnRotateStateEventListnerAndRotateFlag(onRotateStateEventListner l, float rotateFlag) {
		listener = l;
		flag = rotateFlag;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
		told = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = from + (to - from) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		if (orientation == RotateOrientation.RotateX) {
			camera.rotateX(degrees);
		} else if (orientation == RotateOrientation.RotateY) {
			camera.rotateY(degrees);
		} else {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		if (listener != null && !told && interpolatedTime >= flag) {
			told = true;
			listener.onRotateStateChangeEventLister();
		}
	}
}
