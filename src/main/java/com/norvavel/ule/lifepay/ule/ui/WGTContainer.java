package com.norvavel.ule.lifepay.ule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of wgts of a host activity under a title bar. The top wgt is the one shown, as the
 * container's child below the bar; the bar shows its title, back button and right view.
 */
public class WGTContainer extends LinearLayout {

	public interface OnContainerEventListener {
		public void onTitleBackClick();

		public void onWgtChange(BaseWgt wgt);

		/** The last wgt stepped back or expired. */
		public void onBackToEnd();

		/** Sees every event first; false passes it on to the wgts. */
		public boolean onUleEvent(WGTContainer container, UleEvent event);
	}

	private static final String LOGIN = "com.norvavel.ule.lifepay.ule.ui.wgt.Login";

	private final List<BaseWgt> stack = new ArrayList<BaseWgt>();
	private OnContainerEventListener listener;
	private final TitleBar titleBar;

	public WGTContainer(Context context) {
		this(context, null);
	}

	public WGTContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.wgt_title_bar, this);
		titleBar = (TitleBar) findViewById(R.id.titlebar_layout);
		titleBar.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentWgt() != null) {
					getCurrentWgt().onBackClick();
				}
			}
		});
	}

	public void setOnContainerEventListener(OnContainerEventListener l) {
		listener = l;
	}

	public BaseWgt switchView(Class<?> cls) {
		return switchView(cls.getName());
	}

	/**
	 * Shows a wgt of the class on top, as its getLifeCycle says (see BaseWgt).
	 *
	 * @return the wgt, or null when it needs a logged-in user and Login is shown instead
	 */
	public BaseWgt switchView(String className) {
		BaseWgt wgt = find(className);
		if (wgt != null && wgt.getLifeCycle() != 2) {
			if (wgt.getLifeCycle() != 3) {
				dispose(wgt);
			}
			wgt = null;
		}
		if (wgt == null) {
			wgt = WGTFactory.INSTANCE.createWgt(getContext(), className);
		}
		if (wgt.needLogin() && !((PostLifeApplication) getContext().getApplicationContext()).islogin()) {
			switchView(LOGIN);
			return null;
		}
		if (!stack.contains(wgt)) {
			wgt.build(this, titleBar);
		}
		show(wgt);
		return wgt;
	}

	/**
	 * The back key: the top wgt may handle it, else it leaves the stack.
	 *
	 * @return false when there is nothing to go back to
	 */
	public boolean back() {
		BaseWgt top = getCurrentWgt();
		if (top == null) {
			return false;
		}
		if (top.onBackKeyDown()) {
			return true;
		}
		if (stack.size() < 2) {
			return false;
		}
		expireWgt(top);
		return true;
	}

	/** What the title bar's back button does when the wgt does not handle it: the host decides. */
	public void titleBack() {
		if (listener != null) {
			listener.onTitleBackClick();
		} else {
			back();
		}
	}

	/** The top wgt leaves the stack without being asked. */
	public void stepBack() {
		BaseWgt top = getCurrentWgt();
		if (top != null) {
			expireWgt(top);
		}
	}

	/** The wgt leaves the stack; when it was the last one the host hears onBackToEnd. */
	public void expireWgt(BaseWgt wgt) {
		if (!stack.contains(wgt)) {
			return;
		}
		if (wgt != getCurrentWgt()) {
			dispose(wgt);
		} else if (stack.size() < 2) {
			if (listener != null) {
				listener.onBackToEnd();
			}
		} else {
			dispose(wgt);
			show(getCurrentWgt());
		}
	}

	/**
	 * The host's listener sees the event first; if it does not handle it, the wgts get it from
	 * the top down until one handles it.
	 */
	public void alertUleEvent(UleEvent event) {
		if (listener != null && listener.onUleEvent(this, event)) {
			return;
		}
		BaseWgt sender = getCurrentWgt();
		List<BaseWgt> wgts = new ArrayList<BaseWgt>(stack);
		for (int i = wgts.size() - 1; i >= 0; i--) {
			if (wgts.get(i).onUleEvent(event, sender, this)) {
				return;
			}
		}
	}

	public BaseWgt getCurrentWgt() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public boolean hasWgt(Class<?> cls) {
		return find(cls.getName()) != null;
	}

	public void onResume() {
		BaseWgt top = getCurrentWgt();
		if (top != null) {
			top.onResume();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		for (BaseWgt wgt : new ArrayList<BaseWgt>(stack)) {
			wgt.onDestory();
		}
	}

	private BaseWgt find(String className) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).getClass().getName().equals(className)) {
				return stack.get(i);
			}
		}
		return null;
	}

	private void show(BaseWgt wgt) {
		BaseWgt top = getCurrentWgt();
		if (top != null && top != wgt && top.getParent() == this) {
			removeView(top);
			top.onSentToBack();
			if (top.getLifeCycle() == 1) {
				dispose(top);
			}
		}
		if (!stack.remove(wgt)) {
			stack.add(wgt);
			wgt.onAddToStack();
		} else {
			stack.add(wgt);
		}
		if (wgt.getParent() == null) {
			addView(wgt, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		titleBar.reset();
		String text = wgt.titleString();
		titleBar.setVisibility(wgt.hasTitle() ? VISIBLE : GONE);
		titleBar.titleView.setText(text);
		titleBar.back.setVisibility(wgt.leftBackVisibility());
		titleBar.setRightView(wgt.setRightView());
		wgt.onBringToFront();
		if (listener != null) {
			listener.onWgtChange(wgt);
		}
	}

	/** 3585 tells the wgt it is disposed. */
	private void dispose(BaseWgt wgt) {
		stack.remove(wgt);
		removeView(wgt);
		wgt.onUleEvent(new UleEvent(3585), wgt, this);
		wgt.onDispose();
	}
}
