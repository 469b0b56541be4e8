/*
 * Lists messages in a ListView with lazy paging and a per-row expand or collapse toggle. getView
 * draws rows through the itemCache holder, which fills texts and icons and applies the expanded
 * state stored in stateMap by position. When getItem reaches a row near the end, fatchNextPage
 * first installs any messages waiting in _data. If none were waiting and no request is in flight,
 * it asks the listener for the next Page. The caller answers through setData, which moves the new
 * messages into the adapter and clears the loading flag.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.UleMessage;
import com.norvavel.ule.lifepay.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerMailAdapter extends ArrayAdapter<UleMessage>{

	private Page page;
	
	private onNextPagerListener nextpagelistener=null;
	
	private List<UleMessage> _data=null;
	
	/**
	 * Expanded state per list position; a missing key means collapsed. Because the key is the
	 * position rather than the row view, the state survives row recycling.
	 */
	private Map<Integer,Boolean> stateMap = new HashMap<Integer, Boolean>();
	
	public boolean isRead = false;
	
	/**
	 * True from a NextPage request until the next setData call, so repeated getItem calls near the
	 * end do not send duplicate requests.
	 */
	private boolean loading = false;
	
	public InnerMailAdapter(Context context, int textViewResourceId,
			List<UleMessage> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public UleMessage getItem(int position) {
		if(page!=null){
			// Fires when the requested row is prenum rows before the last one. For example, with
			// 20 items and prenum 5 the request fires at position 14.
			if(position ==getCount()-1-page.prenum){
				fatchNextPage();
			}
		}
		
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v==null){
			v = LayoutInflater.from(getContext()).inflate(R.layout.innermail_list_item, null);
			itemCache itemcache = new itemCache(v);
			v.setTag(itemcache);
		}
		itemCache itemcache = (itemCache) v.getTag();
		itemcache.setOldValue(position);
		itemcache.getData(getItem(position));
		return v;
	}
	
	/**
	 * 下一页
	 * @param listener
	 * @param page
	 */
	public void setOnNextPageListener(onNextPagerListener listener,Page page){
		// Both arguments must be non-null; otherwise the previous listener and page stay in place.
		if(listener!=null&&page!=null){
			this.nextpagelistener = listener;
			this.page = page;
		}
	}
	
	/**
	 * 获取下一页
	 */
	private void fatchNextPage(){
		//如果还有待装载的数据或者正在加载
		if(installData()||loading){
			return;
		}
		
		//如果没有设置监听器
		if(nextpagelistener==null){
			return;
		}
		loading=true;
		nextpagelistener.NextPage(page);
	}
	
	public Page getCurrentPage(){
		return page;
	}
	
	/**
	 * 把_data中的数据装载进父类
	 */
	private boolean installData(){
		// Returns true only if something was moved. Each item is removed from _data as it is
		// added, so _data ends up empty and the same batch is never installed twice.
		boolean b=false;
		if(_data!=null&&_data.size()!=0){
			while(_data.size()>0){
				super.add(_data.remove(0));
			}
			b=true;
		}
		return b;
	}
	
	public void setData(List<UleMessage> data){
		_data = data;
		installData();
		loading=false;
	}
	
	public class itemCache extends BaseAdapterCache{
		
		/** 订单编号 */
		private TextView innermail_ordernum;
		
		/** 通知,已读，未读 */
		public ImageView innermail_nofityIcon;
		
		/** 通知内容 */
		private TextView innermail_wrapmsg;
		
		/** 订单时间 */
		private TextView innermail_ordertime;
		
		/** 状态,来自哪 */
		private TextView innermail_fromstation;
		
		/** 下箭头 */
		private ImageView innermail_downIcon;
		
		/**动画对象*/
		private RotateAnimation mRotateAnimation;
		
		private UleMessage product;
		
		private Integer position;
		
		private View v;
		
		public itemCache(View v) {
			initView(v);
			this.v = v;
		}
		
		private void initView(View v){
			innermail_ordernum = (TextView) v.findViewById(R.id.innermail_ordernum);
			innermail_wrapmsg = (TextView) v.findViewById(R.id.innermail_wrapmsg);
			innermail_ordertime = (TextView) v.findViewById(R.id.innermail_ordertime);
			innermail_fromstation = (TextView) v.findViewById(R.id.innermail_fromstation);
			innermail_nofityIcon = (ImageView) v.findViewById(R.id.innermail_notifyIcon_img);
			innermail_downIcon = (ImageView) v.findViewById(R.id.innermail_downIcon_img);
		}

		@Override
		public void setOldValue(int Position) {
			position = Position;
		}

		/**
		 * Fills the row from the message. The arrow is set with a zero-length rotation so a
		 * recycled row shows its stored state at once instead of animating.
		 */
		public void getData(UleMessage product) {
			this.product = product;
			//订单编号
			innermail_ordernum.setText(product.msgSubject);
			//通知内容
			innermail_wrapmsg.setText(product.msgContent);
			//订单时间
			innermail_ordertime.setText(product.createTime);
			//状态
			if("0".equals(product.sendUsrOnlyid)){//由邮乐机构发出，显示邮乐
				innermail_fromstation.setText("邮乐");
			}
			else{//由用户发出，显示用户
				innermail_fromstation.setText("用户");
			}
			//通知，已读，未读
			if(isRead){
				innermail_nofityIcon.setImageResource(R.drawable.innermail_unread);
			}
			else{
				innermail_nofityIcon.setImageResource(R.drawable.innermail_read);
			}
			//收缩文本
			changeText(isBooleanChagne());
			//收缩按钮动画
			smallIconAnimation(isBooleanChagne(), 0);
		}
		

		/**文本内容，收缩展开*/
		private void changeText(Boolean is){
			if(is){
				innermail_wrapmsg.setVisibility(View.VISIBLE);
			}else{
				innermail_wrapmsg.setVisibility(View.GONE);
			}
		}
		
		/**判断 是否Switcher 已经打开 还是关闭*/
		private Boolean isBooleanChagne(){
			//是否map中存在
			if(stateMap.containsKey(position)){
				return stateMap.get(position)?true:false;
			}else{
				return false;
			}
		}
		

		/**点击标题栏，展开或收缩内容*/
		public void onClick(){
			// Marks the message with status "1" and flips this position's entry in stateMap. It
			// then updates the text visibility and animates the arrow over 300 ms.
			product.msgStatus = "1";
			if(isBooleanChagne()){
				stateMap.put(position, false);
			}else{
				stateMap.put(position, true);
			}			
			changeText(isBooleanChagne());
			smallIconAnimation(isBooleanChagne(), 300);
		}
		
		/**小图片动画*/
		private void smallIconAnimation(boolean isOpen,int ANIMATIME){
			
			// When open, the arrow rotates from 0 to -180 degrees about its centre; when closed,
			// it rotates back. setFillAfter keeps the final angle after the animation ends.
			if(isOpen){
				RotateAnimation rotateAnima = new RotateAnimation(0f, -180f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnima.setInterpolator(new LinearInterpolator());
				rotateAnima.setDuration(ANIMATIME);
				rotateAnima.setFillAfter(true);
				innermail_downIcon.startAnimation(rotateAnima);
			}else{
				RotateAnimation rotateAnima = new RotateAnimation(-180f, 0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnima.setInterpolator(new LinearInterpolator());
				rotateAnima.setDuration(ANIMATIME);
				rotateAnima.setFillAfter(true);
				innermail_downIcon.startAnimation(rotateAnima);
			}
		}
	}
}
