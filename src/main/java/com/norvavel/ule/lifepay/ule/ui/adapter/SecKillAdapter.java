/*
 * Shows flash-sale goods as rows of `columns` cells, one horizontal LinearLayout per row. Each
 * cell's start, reminder and sold-out look is worked out from the GoodInfo fields and the
 * currentTime passed in at construction. Two maps keyed by item index, state (sale started) and
 * clockMap (reminder set), are seeded in the constructor. setCountDownEnd, setClock and
 * removeClock update those maps and redraw the list. Taps on a cell are passed to the listener l,
 * and nothing happens while l is null.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecKillAdapter extends ArrayAdapter<GoodInfo> {

	private List<GoodInfo> datas;// 数据
	private int resourceXML;// item的布局
	private int columns;// 每行显示的列数
	private int widthDip;// item的宽度(dip)

	private Context context;
	private LayoutInflater inflater;
	private PostLifeApplication app;
	/**
	 * Keys run from 0 to size-1 of the list given to the constructor, and getView and
	 * getCurrentEventPosition unbox these values by item index.
	 */
	private Map<Integer, Boolean> state = new HashMap<Integer, Boolean>();// 每个商品的秒杀是否已开始
	private Map<Integer, Boolean> clockMap = new HashMap<Integer, Boolean>();// 每个商品是否已设提醒
	private Drawable clock_off;
	private Drawable clock_on;

	/**
	 * Snapshot of the time given to the constructor, which it never advances. It is compared with
	 * beginTime and endTime in the same units, milliseconds judging by the 120000 two-minute
	 * check.
	 */
	private long currentTime = 0;

	public SecKillAdapter(Context _context, int _resourceXML, List<GoodInfo> _datas, int _widthDip, int _columns, long _currentTime) {
		super(_context, _resourceXML, _datas);
		app = (PostLifeApplication) _context.getApplicationContext();
		datas = _datas;
		context = _context;
		resourceXML = _resourceXML;
		widthDip = _widthDip;
		columns = _columns;
		inflater = LayoutInflater.from(_context);

		// Seeds both maps for every index: e.g. currentTime 1000 and beginTime 900 gives state
		// true; no reminder is set at first.
		for (int i = 0; i < _datas.size(); i++) {
			if (_currentTime >= _datas.get(i).beginTime) {
				state.put(i, true);
			} else {
				state.put(i, false);
			}
			clockMap.put(i, false);
		}

		clock_off = app.getResources().getDrawable(R.drawable.seckill_clock_off);
		clock_on = app.getResources().getDrawable(R.drawable.seckill_clock_on);
		// setCompoundDrawables draws nothing without bounds, so both clock icons are given a fixed
		// 34dp square here.
		clock_off.setBounds(0, 0, UtilTools.dip2Px(app, 34), UtilTools.dip2Px(app, 34));
		UtilTools.dip2Px(app, 34);
		clock_on.setBounds(0, 0, UtilTools.dip2Px(app, 34), UtilTools.dip2Px(app, 34));
		UtilTools.dip2Px(app, 34);

		currentTime = _currentTime;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		LinearLayout v = (LinearLayout) p_convertView;
		if (v == null) {
			v = new LinearLayout(context);
			v.setOrientation(LinearLayout.HORIZONTAL);
		}
		// Index of the row's first item: row 2 with 2 columns starts at item 4.
		int p = p_position * columns;
		for (int i = 0; i < columns; i++, p++) {
			// Cells are found by an id equal to their column index, which is set when the cell is
			// inflated.
			View _view = v.findViewById(i);
			if (p < datas.size()) {
				if (_view == null) {
					_view = inflater.inflate(resourceXML, null);
					_view.setId(i);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, widthDip), LinearLayout.LayoutParams.WRAP_CONTENT);
					// Only the first cell gets a left margin, so a row has 7dp on both outer edges
					// and 7dp between cells.
					if (i == 0) {
						layoutParams.setMargins(UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), 0);
					} else {
						layoutParams.setMargins(0, UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), 0);
					}

					// The MarginLayoutParams copy constructor carries over both the width and the
					// margins set above.
					v.addView(_view, (new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams)));
				}
				// A new holder is built on every call, so the subviews are looked up again each
				// time the row binds.
				orderGridItemcache cache = new orderGridItemcache(_view);
				setViewData(cache, datas.get(p), p);
			} else if (_view != null) {
				v.removeView(_view);
			}
		}
		return v;
	}

	/**
	 * Called when an item's countdown reaches zero, so it now draws as started.
	 */
	public void setCountDownEnd(int _position) {
		state.put(_position, true);
		this.notifyDataSetChanged();
	}

	public void setClock(int position) {
		clockMap.put(position, true);
		this.notifyDataSetChanged();
	}

	public void removeClock(int position) {
		clockMap.put(position, false);
		this.notifyDataSetChanged();
	}

	private void setViewData(orderGridItemcache _cache, final GoodInfo item, final int position) {
		_cache.second_kill.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(item.goodsImgUrl, ImageType.L), _cache.image, app.option);
		// Layout: 4-char label, sale price P, three spaces, newline, space, ￥, list price, space.
		// With P = "9.90" (length 4): red and 16dp cover 0–8, gray starts at 12 (the space after
		// the newline), and strikethrough starts at 13 (the ￥).
		String str = "抢购价￥" + UtilTools.formatCurrency(item.seckillPrice) + "   \n ￥" + UtilTools.formatCurrency(item.goodsPrice) + " ";
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#d40000")), 0, UtilTools.formatCurrency(item.seckillPrice).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(UtilTools.dip2Px(app, 16)), 0, UtilTools.formatCurrency(item.seckillPrice).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.GRAY), UtilTools.formatCurrency(item.seckillPrice).length() + 8, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StrikethroughSpan(), UtilTools.formatCurrency(item.seckillPrice).length() + 9, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_cache.price.setText(sp);
		_cache.name.setText(item.goodsName);
		_cache.sell_out_image.setVisibility(View.GONE);
		// A set reminder shows the off icon with _505050 text, and an unset one shows the on icon
		// with f28900 text.
		if (clockMap.get(position)) {
			_cache.seckill_clock.setCompoundDrawables(clock_off, null, null, null);
			_cache.seckill_clock.setTextColor(app.getResources().getColor(R.color._505050));
			_cache.seckill_clock.setText("已设提醒");
		} else {
			_cache.seckill_clock.setText("抢购提醒");
			_cache.seckill_clock.setTextColor(app.getResources().getColor(R.color.f28900));
			_cache.seckill_clock.setCompoundDrawables(clock_on, null, null, null);
		}
		_cache.seckill_clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is forwarded if any one condition holds: sold out, not yet ended, not
				// started, or at least 120000 ms before start.
				if ((item.sellStorageNum >= item.storageNum || currentTime < item.endTime || !state.get(position)
						|| (item.beginTime - currentTime) >= 120000) && l != null) {
					l.onSetClockLisenter(position);
				}
			}
		});

		// A started item shows the second_kill badge, and selling out swaps it for the sold-out
		// image and disables the reminder.
		if (state.get(position)) {
			_cache.second_kill.setVisibility(View.VISIBLE);
			_cache.seckill_clock.setCompoundDrawables(clock_off, null, null, null);
			if (item.sellStorageNum >= item.storageNum) {
				_cache.second_kill.setVisibility(View.GONE);
				_cache.seckill_clock.setCompoundDrawables(clock_off, null, null, null);
				_cache.sell_out_image.setVisibility(View.VISIBLE);
				_cache.seckill_clock.setEnabled(false);
			}
		}
		// The sold-out check is repeated so it also applies to items whose sale has not started.
		if (item.sellStorageNum >= item.storageNum) {
			_cache.second_kill.setVisibility(View.GONE);
			_cache.seckill_clock.setCompoundDrawables(clock_off, null, null, null);
			_cache.sell_out_image.setVisibility(View.VISIBLE);
			_cache.seckill_clock.setEnabled(false);
		}
		// Once endTime is reached the reminder is hidden and the sold-out image is shown whatever
		// the stock.
		if (currentTime >= item.endTime) {

			_cache.second_kill.setVisibility(View.GONE);
			_cache.sell_out_image.setVisibility(View.VISIBLE);
			_cache.seckill_clock.setVisibility(View.GONE);
			_cache.seckill_clock.setEnabled(false);
		}
		// Also true for started items, since beginTime - currentTime is then negative; e.g. a gap
		// of 90000 hides it.
		if ((item.beginTime - currentTime) < 120000) {// 距开始不足两分钟时不再提供提醒
			_cache.seckill_clock.setVisibility(View.GONE);
			_cache.seckill_clock.setEnabled(false);
		}

		// The image, price area and name all open the same item through onGoToVILisenter.
		_cache.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onGoToVILisenter(item, position);
				}
			}
		});
		_cache.price_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onGoToVILisenter(item, position);
				}
			}
		});
		_cache.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onGoToVILisenter(item, position);
				}
			}
		});
	}

	/**
	 * Holds one cell's subviews, looked up by id from the inflated item layout.
	 */
	public class orderGridItemcache {
		public ImageView image;
		public ImageView second_kill;
		public TextView name;
		public TextView price;
		public RelativeLayout price_layout;
		public ImageView sell_out_image;
		public TextView seckill_clock;
		public CountDownTimer _myCount;

		public orderGridItemcache(View view) {
			image = (ImageView) view.findViewById(R.id.mid_autumn_image);
			second_kill = (ImageView) view.findViewById(R.id.second_kill);
			name = (TextView) view.findViewById(R.id.mid_autumn_good_name);
			price = (TextView) view.findViewById(R.id.mid_autumn_good_name_price);
			price_layout = (RelativeLayout) view.findViewById(R.id.price_layout);
			sell_out_image = (ImageView) view.findViewById(R.id.sell_out_image);
			seckill_clock = (TextView) view.findViewById(R.id.seckill_clock);
		}
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (count % 2 != 0) {
			return count / 2 + 1;
		}
		return count / 2;
	}

	/**
	 * Returns the first index whose sale has not started, e.g. states [true, true, false] give 2.
	 * It returns 0 when all have started.
	 */
	public int getCurrentEventPosition() {
		int currentPostion = 0;
		for (int i = 0; i < state.size(); i++) {
			if (!state.get(i)) {
				return i;
			}
		}
		return currentPostion;
	}

	/**
	 * Callbacks: onGoToVILisenter for taps on a cell's image, price or name, and
	 * onSetClockLisenter for reminder taps.
	 */
	public interface OnSecKillAdapterLisenter {
		public void onGoToVILisenter(GoodInfo item, int position);

		public void onSetClockLisenter(int position);
	}

	public OnSecKillAdapterLisenter l;

	public void setSecKillAdapterLisenter(OnSecKillAdapterLisenter l) {
		this.l = l;
	}

}
