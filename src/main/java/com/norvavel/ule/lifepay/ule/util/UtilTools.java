package com.norvavel.ule.lifepay.ule.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Shared helpers: screen units, prices, times, order labels and object (de)serialisation for
 * preferences.
 */
public class UtilTools {

	/**
	 * Sort codes sent with product lists: 1/2 sales up/down, 3/4 time, 5/6 comments, 7/8 price
	 * up/down, 9 a store's own order.
	 */
	public static final int[] sort_ = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	/** [0] sorts by popularity. */
	public static final int[] mSort = { 0 };
	/** Share images of activities, by activity title. */
	public static HashMap<String, String> shareWeb = new HashMap<String, String>();

	public static int dip2Px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** A price with two decimals, "12.5" gives "12.50"; text that is no number is returned as it is. */
	public static String formatCurrency(String price) {
		try {
			return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return price == null ? "0.00" : price;
		}
	}


	/** A price without trailing zeros, "12.50" gives "12.5" and "12.00" gives "12". */
	public static String getBigDecimal(String price) {
		try {
			BigDecimal b = new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
			return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
		} catch (Exception e) {
			return price;
		}
	}

	/** The discount in tenths ("折"), one decimal at most: 55 of 100 gives "5.5". */
	public static String getDiscount(String salePrice, String marketPrice) {
		try {
			BigDecimal market = new BigDecimal(marketPrice.trim());
			if (market.signum() <= 0)
				return "10";
			BigDecimal d = new BigDecimal(salePrice.trim()).multiply(BigDecimal.TEN).divide(market, 1, BigDecimal.ROUND_HALF_UP);
			return getBigDecimal(d.toPlainString());
		} catch (Exception e) {
			return "10";
		}
	}

	public static String getCurrentTime(SimpleDateFormat format) {
		return format.format(new Date());
	}

	/** "2014-09-01 10:00:00" gives "9月1日"; text in another form is returned as it is. */
	public static String Date2String(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
		} catch (Exception e) {
			return time;
		}
	}

	/** Time left as "1天2小时3分4秒"; the day part only when there is one. */
	public static String returnTime(long millis) {
		long s = millis / 1000;
		long d = s / 86400, h = s % 86400 / 3600, m = s % 3600 / 60;
		return (d > 0 ? d + "天" : "") + h + "小时" + m + "分" + s % 60 + "秒";
	}

	/** Hours, minutes and seconds digit by digit, " 0   1  :  2   3  :  4   5 " for 01:23:45 (27 characters). */
	public static String returnTimeForMidAutmnEvent(long millis) {
		long[] t = hms(millis);
		return " " + t[0] / 10 + "   " + t[0] % 10 + "  :  " + t[1] / 10 + "   " + t[1] % 10 + "  :  " + t[2] / 10 + "   "
				+ t[2] % 10 + " ";
	}

	/** Two digits a field, " 01  :  23  :  45 " for 01:23:45 (18 characters). */
	public static String returnTimeForVIMidAutmnEvent(long millis) {
		long[] t = hms(millis);
		return String.format(" %02d  :  %02d  :  %02d ", t[0], t[1], t[2]);
	}

	private static long[] hms(long millis) {
		long s = Math.max(millis, 0) / 1000;
		return new long[] { Math.min(s / 3600, 99), s % 3600 / 60, s % 60 };
	}

	/** True when the installed version ("1.2.3") is at least the required one, part by part. */
	public static boolean checkLoacalVersionNew(String local, String required) {
		String[] l = local.split("\\."), r = required.split("\\.");
		for (int i = 0; i < Math.max(l.length, r.length); i++) {
			int a = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
			int b = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
			if (a != b)
				return a > b;
		}
		return true;
	}

	/** A product is a spike (seckill) item when one of its comma-separated promotion ids starts with "seckill". */
	public static boolean getIsSpike(String promotionIds) {
		if (promotionIds == null)
			return false;
		for (String id : promotionIds.split(","))
			if (id.trim().toLowerCase().startsWith("seckill"))
				return true;
		return false;
	}

	/** The message for a purchase limit: limitWay 1 per order, 2 per day, 3 per person, 4 a minimum. */
	public static String LimitWayString(String limitWay, String limitNum) {
		if ("1".equals(limitWay))
			return "每单限购" + limitNum + "件";
		if ("2".equals(limitWay))
			return "每天限购" + limitNum + "件";
		if ("3".equals(limitWay))
			return "每人限购" + limitNum + "件";
		if ("4".equals(limitWay))
			return "最少购买" + limitNum + "件";
		return "";
	}

	public static String getPayMethodStr(String method) {
		if ("UNIONPAY".equals(method))
			return "银联支付";
		if ("POSTCARD".equals(method))
			return "邮储卡支付";
		if ("ULECARD".equals(method))
			return "邮乐卡支付";
		if ("COD".equals(method))
			return "货到付款";
		return method;
	}

	/** The pay type label of a life order by subType (the order type for mobile recharge). */
	public static String getOrderShowType(String subType, Context context) {
		String[] types = { "1101", "水费", "1102", "电费", "1103", "燃气费", "1104", "有线电视", "1105", "固话", "1107", "商户预存" };
		for (int i = 0; i < types.length; i += 2)
			if (types[i].equals(subType))
				return types[i + 1];
		return "手机充值";
	}

	public static int getOrderShowIcon(String subType, Context context) {
		if ("1101".equals(subType))
			return R.drawable.life_order_water;
		if ("1102".equals(subType))
			return R.drawable.life_order_elect;
		if ("1103".equals(subType))
			return R.drawable.life_order_gas;
		if ("1104".equals(subType))
			return R.drawable.life_order_tv;
		if ("1105".equals(subType))
			return R.drawable.life_order_phone;
		if ("1107".equals(subType))
			return R.drawable.life_order_prestore;
		return R.drawable.mobile_recharge_order_icon;
	}

	/** 3 unpaid, 4 and 5 paying, 7 paid, 1 and 9 cancelled. */
	public static String getOrderShowState(String status, Context context) {
		if ("3".equals(status))
			return context.getString(R.string.order_state_unpay_list);
		if ("4".equals(status) || "5".equals(status))
			return "缴费中";
		if ("7".equals(status))
			return "缴费成功";
		if ("1".equals(status) || "9".equals(status))
			return "已取消";
		return context.getString(R.string.order_state_unknow);
	}

	/** Drops punctuation and the text "null" from an address, keeping "-". */
	public static String stringFilter(String str) {
		if (str == null)
			return "";
		return str.replace("null", "").replaceAll("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]", "").trim();
	}

	/** The text cut to fit width pixels in the view's font, with "…" when cut. */
	public static String stringMatch(Context context, String text, TextView view, int width) {
		if (text == null)
			return "";
		return TextUtils.ellipsize(text, view.getPaint(), width, TextUtils.TruncateAt.END).toString();
	}

	/** Each item of an update description on its own line: items end with ";" or "；", or hold "\n" as text. */
	public static String updateMessageFormat(String description) {
		if (description == null)
			return "";
		return description.replace("\\n", "\n").replaceAll("[;；]\\s*", "\n").trim();
	}

	public static String getUleCopyRight() {
		return "Copyright © 2008-" + Calendar.getInstance().get(Calendar.YEAR) + " All Rights Reserved";
	}

	/** The directory that image files are cached in, as a path without a trailing "/". */
	public static String getCacheDir(Context context) {
		File dir = UleImageView.getImageCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getPath();
	}

	/** Where the camera writes a photo before it is cropped. */
	public static String getTempPath(Context context) {
		File dir = context.getExternalCacheDir();
		return new File(dir != null ? dir : context.getCacheDir(), "take_pic_temp.jpg").getPath();
	}

	/** A serialisable object as Base64 text, for preferences. */
	public static String toString(Serializable o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(o);
		out.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/** The object that toString wrote; empty text throws an IOException. */
	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
