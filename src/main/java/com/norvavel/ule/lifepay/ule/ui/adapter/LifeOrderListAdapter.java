/*
 * Shows a list of bill-payment orders, one row per LifeOrder, and uses OrderItemViewHolder to
 * cache each row's views. getView derives the row's state text, identifier label, amount and icon
 * from the order's status, subType and classId, using UtilTools helpers. Rows for unpaid orders
 * (status "3") make the state text clickable and pass the clicked view and the order to the
 * OnStateClick listener. setData replaces the whole list and refreshes the view.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.life.domain.LifeOrder;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class LifeOrderListAdapter extends BaseAdapter {

	Context context;
	List<LifeOrder> datas;
	OnStateClick stateClickLinstener;
	
	public LifeOrderListAdapter(Context context){
		this.context = context;
		datas = new ArrayList<LifeOrder>();
	}
	public LifeOrderListAdapter(Context context,List<LifeOrder> datas_input){
		this.context = context;
		// Keeps a reference to the caller's list rather than a copy, so changes to it appear once
		// the adapter is refreshed.
		datas = datas_input;
	}
	
	public void setData(List<LifeOrder> new_data){
		datas = new_data;
		notifyDataSetChanged();
	}
	
	public void setOnStateClick(OnStateClick l){
		stateClickLinstener = l;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		OrderItemViewHolder holder;
		if(v==null){
			v = View.inflate(context, R.layout.ulife_order_list_item, null);
			holder = new OrderItemViewHolder(v);
			v.setTag(holder);
		}
		else{
			holder = (OrderItemViewHolder) v.getTag();
		}
		final LifeOrder order = datas.get(position);
		String orderState = context.getString(R.string.order_state_unknow);
		int orderIcon = UtilTools.getOrderShowIcon(order.subType, context);
		//status为3时，显示未缴费
		if(order.status.equals("3")){
			//设置可以点击的状态
			orderState = context.getString(R.string.order_state_unpay_list);
			// The listener field is read at click time, so a listener set after the row was drawn
			// still receives the click.
			holder.order_cost_state.setClickable(true);
			holder.order_cost_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(stateClickLinstener != null){
						stateClickLinstener.onClick(view, order);
					}
				}
			});
		}
		else{
			orderState = UtilTools.getOrderShowState(order.status, context);
			// A recycled row may still carry the click listener from an unpaid order; turning
			// clickable off stops it from reacting for this order.
			holder.order_cost_state.setClickable(false);
		}
		
		// Subtype "5004" shows the mobile number and hides the company. Other subtypes label
		// billKey by classId. For any classId other than 1, 2 or 3, order_type is cleared here.
		if(order.subType.equals("5004")){
			holder.order_type.setText("手机号"+order.mobile);
			holder.order_pay_company.setVisibility(View.GONE);
		}else{
			if(order.classId.equals("3")){
				holder.order_type.setText("户号" + order.billKey);
			}
			else if(order.classId.equals("2")){
				holder.order_type.setText("设备识别号" + order.billKey);
			}
			else if(order.classId.equals("1")){
				holder.order_type.setText("条形码" + order.billKey);
			}
			else{
				holder.order_type.setText("");
			}
			holder.order_pay_company.setText("缴费单位：" + order.companyName);
			holder.order_pay_company.setVisibility(View.VISIBLE);
		}
		
		holder.order_type_icon.setBackgroundResource(orderIcon);
		holder.order_time.setText(order.orderCreateTime);
		
		// Status "7" shows amount, and every other status shows billAmount. Both values are
		// formatted and given the currency suffix.
		if(order.status.equals("7")){
			holder.order_cost.setText(UtilTools.formatCurrency(order.amount) + context.getString(R.string.rmb_suffix));
		}
		else{
			holder.order_cost.setText(UtilTools.formatCurrency(order.billAmount) + context.getString(R.string.rmb_suffix));
		}
		
		// The success state is drawn as an icon with no text. Every other state shows its text,
		// with the background cleared to 0 so a recycled row loses the icon.
		if(orderState.equals("缴费成功")){
			holder.order_cost_state.setText("");
			holder.order_cost_state.setBackgroundResource(R.drawable.ulife_per_username_ok);
		}
		else{
			holder.order_cost_state.setText(orderState);
			holder.order_cost_state.setBackgroundResource(0);
		}
		
		return v;
	}

	public static class OrderItemViewHolder{
		/** 订单类型 */
		public TextView order_type;
		/** 缴费金额 */
		public TextView order_cost;
		/** 状态：按钮是否可点击  未缴费：点击去缴费 */
		public TextView order_cost_state;
		/** 订单时间 */
		public TextView order_time;
		/** 缴费单位 */
		public TextView order_pay_company;
		/** 订单类型图片  */
		public ImageView order_type_icon;
		/** 去缴费 布局*/
		public LinearLayout go_pay;
		
		public OrderItemViewHolder(View v){
			order_type = (TextView) v.findViewById(R.id.order_type);
			order_cost = (TextView)v.findViewById(R.id.order_cost);
			order_cost_state = (TextView) v.findViewById(R.id.order_cost_state);
			order_time = (TextView) v.findViewById(R.id.order_time);
			order_pay_company = (TextView) v.findViewById(R.id.order_pay_company);
			order_type_icon = (ImageView) v.findViewById(R.id.order_type_icon);
			go_pay = (LinearLayout) v.findViewById(R.id.go_pay);
		}
	}
	
	public interface OnStateClick{
		void onClick(View v, LifeOrder order);
	}
}
