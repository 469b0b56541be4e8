/*
 * Draws GoodInfo rows that are either header rows (type 1) or goods rows. The state is a
 * caller-given currentTime plus a set of positions whose countdown has ended. started combines the
 * two, and getView, getCurrentEventPosition and the pay click all read it. A goods row's pay
 * button text and enabled state depend on stock, endTime and started. Its image and name open the
 * detail page, and all clicks go to OnMidAutumnEventAdapterLisenter.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中秋活动列表：type 为 1 的行是活动的标题行，显示倒计时（其 TextView 以行号为 tag），其余是商品行。
 * 一行开始与否先由 currentTime 定，倒计时结束后由 setCountDownEnd 定。
 */
public class MidAutumnEventAdapter extends UleBaseAdapter<GoodInfo> {

	private PostLifeApplication app;
	/**
	 * No clock is read here. Rows change state only when the caller passes a new time or ends a
	 * countdown.
	 */
	private long currentTime;
	/**
	 * Keys are row positions, not items. They are cleared only by setCurrentTime.
	 */
	private Map<Integer, Boolean> ended = new HashMap<Integer, Boolean>();
	private OnMidAutumnEventAdapterLisenter l;

	public MidAutumnEventAdapter(Context context, List<GoodInfo> _datas, long current) {
		super(context, _datas);
		app = (PostLifeApplication) context.getApplicationContext();
		currentTime = current;
	}

	public void setCurrentTime(long time) {
		currentTime = time;
		// A new time decides alone again, so earlier countdown ends are dropped.
		ended.clear();
	}

	/** The row's countdown has reached zero: it has started. */
	public void setCountDownEnd(int position) {
		ended.put(position, true);
		notifyDataSetChanged();
	}

	private boolean started(int position) {
		// With beginTime 1000 and currentTime 900, a row has not started until setCountDownEnd is
		// called for its position.
		return ended.containsKey(position) || getItem(position).beginTime <= currentTime;
	}

	/** The title row of the latest activity that has started, or 0. */
	public int getCurrentEventPosition() {
		// The loop keeps the last match. With started headers at rows 0 and 5 it returns 5, and
		// with none started it returns 0 whatever row 0 holds.
		int current = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).type == 1 && started(i)) {
				current = i;
			}
		}
		return current;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mid_autumn_event_item, null);
		}
		final GoodInfo item = getItem(position);
		boolean started = started(position);
		// A row is sold out once the sold count reaches the stock, for example 10 of 10.
		boolean soldOut = item.sellStorageNum >= item.storageNum;
		View header = convertView.findViewById(R.id.mid_autumn_header);
		View good = convertView.findViewById(R.id.mid_autumn_good_layout);
		TextView countDown = (TextView) convertView.findViewById(R.id.mid_autumn_count_down_text);
		// Cleared first so that a recycled view drops an old position tag. Only a header that has
		// not started is tagged again.
		countDown.setTag(null);
		if (item.type == 1) {
			header.setVisibility(View.VISIBLE);
			good.setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.mid_autumn_title)).setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(item.beginTime)) + " 开抢");
			if (started) {
				countDown.setText(soldOut ? "已抢光" : "秒杀进行中");
			} else {
				countDown.setTag(position);
			}
			return convertView;
		}
		header.setVisibility(View.GONE);
		good.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) convertView.findViewById(R.id.mid_autumn_image);
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(item.goodsImgUrl, ImageType.L), image, app.option);
		TextView name = (TextView) convertView.findViewById(R.id.mid_autumn_good_name);
		name.setText(item.goodsName);
		((TextView) convertView.findViewById(R.id.mid_autumn_good_name_price)).setText(context.getString(R.string.RMB_character)
				+ UtilTools.formatCurrency(item.seckillPrice));
		// An endTime of 0 or less means no end. With endTime 2000 and currentTime 2000 the good is
		// over.
		boolean over = soldOut || (item.endTime > 0 && currentTime >= item.endTime);
		convertView.findViewById(R.id.sell_out_image).setVisibility(over ? View.VISIBLE : View.GONE);
		TextView pay = (TextView) convertView.findViewById(R.id.mid_autumn_go_pay);
		// Over wins over started, so a sold-out good reads 已抢光 even before it starts.
		pay.setText(over ? "已抢光" : started ? "立即抢购" : "即将开始");
		pay.setEnabled(!over);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					// started is checked again at click time, so a countdown that ended after the
					// row was drawn is seen.
					l.onGoToPayClickLisenter(item, started(position));
				}
			}
		});
		View.OnClickListener detail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onGoToGoodDetailClickLisenter(item);
				}
			}
		};
		image.setOnClickListener(detail);
		name.setOnClickListener(detail);
		return convertView;
	}

	public void setOnMidAutumnEventAdapterLisenter(OnMidAutumnEventAdapterLisenter l) {
		this.l = l;
	}

	public interface OnMidAutumnEventAdapterLisenter {
		/** isCountDown: the good's countdown is over, so it is on sale. */
		public void onGoToPayClickLisenter(GoodInfo info, boolean isCountDown);

		public void onGoToGoodDetailClickLisenter(GoodInfo info);
	}
}
