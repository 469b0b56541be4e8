/*
 * A ViewPager adapter that builds a UleImageView for each URL in mUrls, loads it at ImageType.O
 * and adds it to the container. The view itself serves as the page key. The load callback passes
 * each decoded bitmap with a width above zero to OnImageBitmapLoadedLinstener, and a click reports
 * the page position and the page count. addData and release both redraw, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt each time.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon pictures of the coupon page, one page each. The listener hears each picture as it
 * loads, so the pager can take its height.
 */
public class CouponAdapter extends PagerAdapter {

	public interface OnImageBitmapLoadedLinstener {
		public void onBitmapLoaded(Bitmap bmp);
	}

	public interface OnChildClickLinstener {
		public void onChildClick(View v, int position, int length);
	}

	private Context mContext;
	private List<String> mUrls = new ArrayList<String>();
	private OnImageBitmapLoadedLinstener mLoadedLinstener;
	private OnChildClickLinstener mChildClickLinstener;

	public CouponAdapter(Context context) {
		mContext = context;
	}

	public void setOnImageBitmapLoadedLinstener(OnImageBitmapLoadedLinstener l) {
		mLoadedLinstener = l;
	}

	public void setOnChildClickLinstener(OnChildClickLinstener l) {
		mChildClickLinstener = l;
	}

	public void addData(String imgUrl) {
		mUrls.add(imgUrl);
		notifyDataSetChanged();
	}

	/** Drops the pictures. */
	public void release() {
		mUrls.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object a page is keyed by is the view that instantiateItem returned.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		UleImageView image = new UleImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setOnImageLoadCallback(new UleImageView.OnImageLoadCallback() {
			@Override
			public Bitmap handleBitmap(ImageView view, Drawable drawable) {
				// The drawable is cast to BitmapDrawable. A bitmap of width 0 is not reported.
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (mLoadedLinstener != null && bmp.getWidth() > 0) {
					mLoadedLinstener.onBitmapLoaded(bmp);
				}
				return null;
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChildClickLinstener != null) {
					// The page count is read at click time, so it includes pages added after this
					// page was built.
					mChildClickLinstener.onChildClick(v, position, mUrls.size());
				}
			}
		});
		image.setImageUrl(mUrls.get(position), ImageType.O);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild all pages on each data change, so release
		// empties it rather than leaving old pictures.
		return POSITION_NONE;
	}
}
