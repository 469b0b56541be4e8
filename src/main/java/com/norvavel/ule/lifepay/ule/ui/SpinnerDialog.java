/*
 * A single-choice list dialog: the caller gives it a layout, then sets a title, an adapter and a
 * listener. Tapping a row reports the row's view and position to the listener and then closes the
 * dialog.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.SpinnerDialogAdapter;

/**
 * 单选列表框：点一项即通知监听者并关闭
 */
public class SpinnerDialog extends Dialog {

	private TextView titleText;
	private ListView listView;
	private SpinnerDialogAdapter adapter;
	private OnDialogItemSelectLinstener linstener;

	public interface OnDialogItemSelectLinstener {
		public void onItemSelect(View v, int position);
	}

	/**
	 * The layout must hold a TextView with id spinner_dialog_title and a ListView with id
	 * spinner_dialog_list, which are looked up once here.
	 */
	public SpinnerDialog(Activity activity, int layout) {
		super(activity);
		// Must come before setContentView, since a window feature can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		titleText = (TextView) findViewById(R.id.spinner_dialog_title);
		listView = (ListView) findViewById(R.id.spinner_dialog_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (linstener != null) {
					linstener.onItemSelect(view, position);
				}
				// Dismisses even when no listener is set, so a tap always closes the dialog.
				dismiss();
			}
		});
	}

	public void setTitleData(String title) {
		titleText.setText(title);
	}

	public void setSpinnerDialogAdapter(SpinnerDialogAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void setOnDialogItemSelectLinstener(OnDialogItemSelectLinstener l) {
		linstener = l;
	}

	/** 标记已选的一项 */
	public void setPrimePositon(int position) {
		// Does nothing until setSpinnerDialogAdapter has run, so set the adapter first.
		if (adapter != null) {
			adapter.setChosedPosition(position);
		}
	}

	/** 列表的高度，如ViewGroup.LayoutParams.MATCH_PARENT */
	public void adjustListView(int height) {
		ViewGroup.LayoutParams p = listView.getLayoutParams();
		p.height = height;
		listView.setLayoutParams(p);
	}
}
