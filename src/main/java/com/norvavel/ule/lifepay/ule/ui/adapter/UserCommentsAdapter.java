/*
 * Lists user comments for a product, converting three numeric scores into a star rating and
 * showing the merchant's explanations and follow-up comments only when present. Binding a row
 * calls `getItem`, which starts the next-page request when the row `page.prenum` from the end is
 * reached and shows a loading toast. `setData` drains the delivered page into the adapter and
 * clears the loading flag.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.common.ule.domain.Comment;
import com.norvavel.ule.lifepay.R;

import java.util.List;

public class UserCommentsAdapter extends ArrayAdapter<Comment> {
	private Page page;
	private onNextPagerListener nextpagelistener = null;
	private boolean loading = false;
	/**
	 * Pending page handed to `setData`, emptied by `installData`.
	 */
	private List<Comment> _data = null;
	private int resourceXML;

	public UserCommentsAdapter(Context activity, List<Comment> listItem,
			int resouce) {
		super(activity, 0, listItem);
		resourceXML = resouce;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Calling `getItem` here is what drives paging while rows are bound.
		Comment itemcache = getItem(position);

		if (rowView == null) {
			// The adapter must be built with an Activity context, since it is cast to reach its
			// layout inflater.
			Activity context = (Activity) getContext();
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(resourceXML, null);
		}

		// Each score is parsed from a string, so a non-numeric or missing score makes
		// `Integer.parseInt` throw.
		int starnum = (Integer.parseInt(itemcache.productQuality) +
				Integer.parseInt(itemcache.serviceQuality) +
				Integer.parseInt(itemcache.logisticsSpeed))
				* 2 / 3;
		// Halves the scaled sum rounding up, for example scores 5, 5 and 4 give 28/3 = 9 stars
		// scaled, then 4 remainder 1 = 5 stars; 5, 4 and 4 give 26/3 = 8, then 4 stars.
		int quotient = starnum / 2;
		int remainder = starnum % 2;
		starnum = quotient + remainder;

		rowView.setTag(itemcache);

		TextView merchantExplainText = (TextView) rowView
				.findViewById(R.id.merchantExplaintext);
		TextView merchantPlusExplainText = (TextView) rowView
				.findViewById(R.id.merchantPlusExplaintextView);
		TextView plusComment = (TextView) rowView
				.findViewById(R.id.plusCommenttextView);
		// Rows are recycled, so every optional line is hidden first and shown again only when this
		// comment has text for it.
		merchantExplainText.setVisibility(View.GONE);
		merchantPlusExplainText.setVisibility(View.GONE);
		plusComment.setVisibility(View.GONE);

		TextView user_comments_list_item_name = (TextView) rowView
				.findViewById(R.id.user_comments_list_item_name);

		if (itemcache.merchantExplain != null &&
				!itemcache.merchantExplain.equals("")) {
			merchantExplainText.setVisibility(View.VISIBLE);
			merchantExplainText
					.setText("【掌柜解释】" + itemcache.merchantExplain);
		}
		if (itemcache.merchantPlusExplain != null &&
				!itemcache.merchantPlusExplain.equals("")) {
			merchantPlusExplainText.setVisibility(View.VISIBLE);
			merchantPlusExplainText.setText("【掌柜追加解释】"
					+ itemcache.merchantPlusExplain);
		}
		if (itemcache.plusComment != null
				&& !itemcache.plusComment.equals("")) {
			plusComment.setVisibility(View.VISIBLE);
			plusComment.setText("【追加评论】" + itemcache.plusComment);
		}
		user_comments_list_item_name.setText(itemcache.usrName);

		String tempdatetime = itemcache.commentDay;
		TextView user_comments_list_item_time = (TextView) rowView
				.findViewById(R.id.user_comments_list_item_time);
		int first = tempdatetime.indexOf("-");
		// Every hyphen in the comment day becomes a dot.
		user_comments_list_item_time.setText(tempdatetime.replace("-", "."));

		TextView user_comments_list_item_info = (TextView) rowView
				.findViewById(R.id.user_comments_list_item_info);
		user_comments_list_item_info.setText(itemcache.commentContent);

		RatingBar user_comments_list_item_star = (RatingBar) rowView
				.findViewById(R.id.user_comments_list_item_ratingBar);

		user_comments_list_item_star.setRating(starnum);

		return rowView;
	}

	@Override
	public Comment getItem(int position) {
		// `page` must have been set through `setOnNextPageListener` first, as it is read without a
		// null check.
		if (position == getCount() - 1 - page.prenum) {
			fatchNextPage();
		}
		return super.getItem(position);
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		if (listener == null || page == null) {
			return;
		}
		this.nextpagelistener = listener;
		this.page = page;
	}

	private void fatchNextPage() {

		// Pending data is installed first; the listener is asked for a new page only when nothing
		// was pending and no request is already running.
		if (false == installData() && loading == false) {
			// 如果没有需要安装的要求,则加载下一页
			if (nextpagelistener == null)
				return;
			loading = true;
			nextpagelistener.NextPage(page);

			Toast toast = Toast.makeText(getContext(), "数据加载中....",
					Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	public void setData(List<Comment> data) {
		_data = data;
		installData();
		loading = false;

	}

	/**
	 * Dialog button handler that only closes the dialog.
	 */
	public class MyClick implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	private boolean installData() {
		boolean result = false;
		if (_data == null || _data.size() == 0)
			return result;
		while (_data.size() > 0) {

			super.add(_data.remove(0));
		}
		result = true;
		return result;
	}

}
