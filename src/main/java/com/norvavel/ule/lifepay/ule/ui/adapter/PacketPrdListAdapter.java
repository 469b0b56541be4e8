/*
 * An ArrayAdapter of Order.Prd that fills orderdetail_item with the product's first picture, name,
 * attributes, price and count. The comment button shows only while showGoEtComment is set and
 * is_comment is "false". A click on it reports the row position to EtCommentListener.
 * setShowGoEtComment does not redraw; the caller must call notifyDataSetChanged.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

/**
 * The products of a package: picture, name, attributes, price and number; while showGoEtComment
 * is set, a product not commented yet offers "去评论", reported to the EtCommentListener.
 */
public class PacketPrdListAdapter extends ArrayAdapter<Order.Prd> {

	private boolean showGoEtComment;
	private EtCommentListener etCommentListener;

	public interface EtCommentListener {
		public void goEtComment(int position);
	}

	public PacketPrdListAdapter(Context context, int textViewResourceId, List<Order.Prd> objects) {
		// The resource id goes only to super, because getView always inflates orderdetail_item.
		super(context, textViewResourceId, objects);
	}

	public void setShowGoEtComment(boolean showGoEtComment) {
		this.showGoEtComment = showGoEtComment;
	}

	public void setEtCommentListener(EtCommentListener l) {
		etCommentListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.orderdetail_item, null);
		}
		Order.Prd prd = getItem(position);
		// The pattern matches the literal text "|*|", so "a.jpg|*|b.jpg" gives "a.jpg". A null
		// picture gives "".
		String pic = prd.product_pic == null ? "" : prd.product_pic.split("[|][*][|]")[0];
		((UleImageView) view.findViewById(R.id.orderDetailItem_leftPic_img)).setImageUrl(pic, ImageType.L);
		((TextView) view.findViewById(R.id.orderDetail_prdTitle_TV)).setText(prd.product_name);
		((TextView) view.findViewById(R.id.orderDetail_special_TV)).setText(prd.attributes == null ? "" : prd.attributes.replace("|.|", "    "));
		((TextView) view.findViewById(R.id.orderDetail_price_tv)).setText(getContext().getString(R.string.RMB_character) + UtilTools.formatCurrency(prd.sal_price));
		((TextView) view.findViewById(R.id.orderDetail_number_tv)).setText("共" + prd.product_num + "件");
		TextView comment = (TextView) view.findViewById(R.id.orderDetail_feedback_btn);
		// is_comment must be exactly "false". Null or any other value hides the button.
		comment.setVisibility(showGoEtComment && "false".equals(prd.is_comment) ? View.VISIBLE : View.GONE);
		comment.setText("去评论");
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etCommentListener != null) {
					// Only the position is passed; the listener looks up the product itself.
					etCommentListener.goEtComment(position);
				}
			}
		});
		return view;
	}
}
