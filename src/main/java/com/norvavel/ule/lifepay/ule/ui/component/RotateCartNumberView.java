/*
 * A cart-count badge that starts hidden, shows a number through showCarItems and can spin around
 * its Y axis again and again. start3DRotate runs one Rotate3DAnimation, and the end of that spin
 * posts mAnimaMsg after a short gap. mHanlder then calls rotate3DAnim again, so spins chain until
 * cancel3DRotate clears isInAmina and removes the pending message. Attach and detach keep
 * isInScreen current, and that flag decides whether cancelling happens at once or after a delay.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.animation.Rotate3DAnimation;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

public class RotateCartNumberView extends RelativeLayout {
	private static final int mAnimaMsg = 0x12334;
	/**
	 * Length of one turn in milliseconds; GAP_ANIM_3DTIME is the pause before the next turn
	 * starts.
	 */
	private int ANIM_3DTIME = 900;//3dtime
	private int GAP_ANIM_3DTIME = 90;
	private ImageView mCartNumbersBg_IMG;
	private TextView mCartNumber_TV;
	private boolean isInAmina = false;
	private boolean isInScreen = true;
	private int mAnimaNumbers = 4;
	private Context mContext;

	/**
	 * 带3d旋转动画的购物车数量控件
	 * 
	 * @param context
	 * @param attrs
	 */
	public RotateCartNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RotateCartNumberView(Context context) {
		super(context);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		isInScreen = true;
		super.onAttachedToWindow();

	}

	private void initView() {
		mContext = this.getContext();
		inflate(mContext, R.layout.rotate_cartnumber_layout, this);
		mCartNumbersBg_IMG = (ImageView) findViewById(R.id.prddetail_cartNumbersBg_img);
		mCartNumber_TV = (TextView) findViewById(R.id.prddetail_cartNumbers_tv);
		mCartNumber_TV.setText("0");
		// The badge stays invisible until showCarItems receives a positive count.
		setVisibility(View.INVISIBLE);
	}

	public void start3DRotate() {
		rotate3DAnim();
	}

	/**
	 * 当控件脱离当前窗口时调用
	 */
	@Override
	protected void onDetachedFromWindow() {
		isInScreen = false;
		cancel3DRotate();
		super.onDetachedFromWindow();
	}

	public void cancel3DRotate() {
		// When detached, the chain stops at once; on screen, it stops after two turn lengths (1800
		// ms), so the running spin can finish first.
		if (!isInScreen) {
			if (mHanlder != null) {
				isInAmina = false;
				mHanlder.removeMessages(mAnimaMsg);
			}
		} else {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mHanlder != null) {
						isInAmina = false;
						mHanlder.removeMessages(mAnimaMsg);
					}
				}
			}, ANIM_3DTIME * 2);
		}
	}

	/**
	 * 显示购物车数量
	 * 
	 * @param i
	 */
	public void showCarItems(Integer i) {
		// The count goes into the shared application field even when it is null or zero.
		PostLifeApplication.cartNumber = i;
		if (i != null && i > 0) {
			String countStr = String.valueOf(i).toString();
			RelativeLayout.LayoutParams tempCartNumbersBG = null;
			// Three or more digits are shortened, so 125 shows "1.." on a 23×20 dp oval; 1 to 99
			// show in full on a 20×20 dp circle.
			if (countStr.length() > 2) {
				countStr = countStr.charAt(0) + "..";
				tempCartNumbersBG = new RelativeLayout.LayoutParams(
						UtilTools.dip2Px(mContext, 23),
						UtilTools.dip2Px(mContext, 20));
				mCartNumbersBg_IMG.setImageResource(R.drawable.cartnumber_oval_bg);
				mCartNumbersBg_IMG.setLayoutParams(tempCartNumbersBG);
				mCartNumber_TV.setText(countStr);
			} else {
				tempCartNumbersBG = new RelativeLayout.LayoutParams(
						UtilTools.dip2Px(mContext, 20),
						UtilTools.dip2Px(mContext, 20));
				mCartNumbersBg_IMG.setImageResource(R.drawable.cartnumber_cricle_bg);
				mCartNumbersBg_IMG.setLayoutParams(tempCartNumbersBG);
				mCartNumber_TV.setText(String.valueOf(i).toString());
			}
			mCartNumbersBg_IMG.setVisibility(RelativeLayout.VISIBLE);
			mCartNumber_TV.setVisibility(RelativeLayout.VISIBLE);
			setVisibility(View.VISIBLE);
			// Showing a count also schedules the end of any running spin.
			cancel3DRotate();
		} else {
			mCartNumbersBg_IMG.setVisibility(RelativeLayout.GONE);
			mCartNumber_TV.setVisibility(RelativeLayout.GONE);
			setVisibility(View.GONE);
			mCartNumber_TV.setText("");
			cancel3DRotate();
		}
	}

	private void rotate3DAnim() {
		// Runs when the badge is on screen or not already spinning, and only while the badge is
		// visible.
		if (isInScreen || !isInAmina) {
			if (getVisibility() == View.VISIBLE) {
				isInAmina = true;
				// The pivot is the horizontal centre at the bottom edge.
				Rotate3DAnimation rotateAnima = new Rotate3DAnimation(0, 360,
						getWidth() / 2, getHeight(),
						Rotate3DAnimation.RotateOrientation.RotateY);
				rotateAnima.setInterpolator(new LinearInterpolator());
				rotateAnima.setDuration(ANIM_3DTIME);// 设置动画的过渡时间
				rotateAnima.setFillAfter(false);// true 保持动画结束状态
				// The callback flips the number between visible and invisible during the spin;
				// onAnimationEnd makes it visible again, so a spin never ends with the number
				// hidden.
				rotateAnima.setOnRotateStateEventListnerAndRotateFlag(
						new Rotate3DAnimation.onRotateStateEventListner() {

							@Override
							public void onRotateStateChangeEventLister() {
								if (mCartNumber_TV.getVisibility() == View.VISIBLE) {
									mCartNumber_TV.setVisibility(View.INVISIBLE);
								} else if (mCartNumber_TV.getVisibility() == View.INVISIBLE) {
									mCartNumber_TV.setVisibility(View.VISIBLE);
								}
							}
						}, 0.5f);
				rotateAnima.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						UleLog.debug(this.toString(),
								animation.computeDurationHint() + ":Start");
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						UleLog.debug(this.toString(),
								animation.computeDurationHint() + ":Repeate");
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						UleLog.debug(this.toString(),
								animation.computeDurationHint() + ":End");
						mCartNumber_TV.setVisibility(View.VISIBLE);
						// The next turn is queued only while isInAmina is still true, so clearing
						// that flag ends the chain after the current turn.
						if (mHanlder != null && isInAmina) {
							mHanlder.sendEmptyMessageDelayed(mAnimaMsg,
									GAP_ANIM_3DTIME);
						}
					}
				});
				startAnimation(rotateAnima);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it uses the looper of the thread that built the view;
	 * each mAnimaMsg starts another turn.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case mAnimaMsg:
				rotate3DAnim();
				break;
			default:
				break;
			}
		};
	};
}//end
