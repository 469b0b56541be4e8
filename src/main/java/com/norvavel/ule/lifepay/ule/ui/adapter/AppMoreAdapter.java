package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.data.PrdListItem;

import java.util.List;

/**
 * Shows a list of apps, each with an icon and one button whose label follows the item's appType,
 * such as download, install, open, downloading or update. The icon is loaded through Universal
 * Image Loader using the display options held by the application object. The constructor casts the
 * given Context to PostLifeApplication, so only that application instance can be passed in.
 * Tapping the button hands the item currently bound to that row to the onAppListenEvent listener,
 * if one is set.
 */
public class AppMoreAdapter extends ArrayAdapter<PrdListItem>{
	
	private PostLifeApplication context;
	
	public AppMoreAdapter(Context context, int textViewResourceId,
			List<PrdListItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = (PostLifeApplication) context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The holder is created only for a freshly inflated row; any recycled row is assumed to
		// carry an AppCache tag.
		if(v == null){
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			v = layoutInflater.inflate(R.layout.appmore_item_layout, null);
			AppCache appCache = new AppCache(v);
			v.setTag(appCache);
		}
		AppCache appCache = (AppCache) v.getTag();
		appCache.setOldValue(position);
		appCache.setUpdate(getItem(position));
		return v;
	}
	
	public class AppCache extends BaseAdapterCache{
		
		private View v;
		private ImageView mImage;
		private TextView mButton;
		private PrdListItem item;
		
		public AppCache(View v) {
			this.v = v;
			initView();
		}

		private void initView() {
			mImage = (ImageView) v.findViewById(R.id.ami_icon_img);
			mButton = (TextView) v.findViewById(R.id.ami_install_btn);
			setHandler();
		}
		
		private void setHandler(){
			// Installed once per holder. It reads the `item` field at click time, so it always
			// reports the app most recently bound to the row.
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_l != null) {
						_l.AppListenEvent(item);
					}
				}
			});
		}
		
		public void setUpdate(PrdListItem prdItem){
			// The item is stored before the image and label are set, so the click handler and the
			// display stay in step.
			item = prdItem;
			ImageLoader.getInstance().displayImage(item.ImageUrl, mImage,context.option);
			switch (prdItem.appType) {
			case DOWNLOAD:
				mButton.setText("下载");
				break;
			case INSTALL:
				mButton.setText("安装");
				break;
			case OPEN:
				mButton.setText("打开");
				break;
			case DOWNLOADING:
				mButton.setText("下载中");
				break;
			case UPDATE:
				mButton.setText("更新");
				break;
			}
		}
	}
	
	/**
	 * Read at click time, so the listener can be set or changed after rows exist.
	 */
	private onAppListenEvent _l;
	
	public void setOnAppListenEvent(onAppListenEvent l){
		_l = l;
	}

	public interface onAppListenEvent {
		void AppListenEvent(PrdListItem prdItem);
	}
}
