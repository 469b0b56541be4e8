/*
 * Keeps chat messages in the order they are added and draws each as a row with its time and one of
 * two text views, chosen by the message type. addData appends one item, addDatas inserts a batch
 * at an index, and both redraw the list. getView HTML-escapes the text, swaps each configured
 * expression code for an img tag whose source comes from XMPPIconProvider, and renders it through
 * Html.fromHtml with a UleImageGetter made for that row.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.xmpp.icon.XMPPIconProvider;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.obj.MessageItemObject;
import com.norvavel.ule.lifepay.ule.xmpp.parse.UleImageGetter;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconConfig;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of a chat, oldest first: received messages (type 1) on the left, sent ones on the
 * right, each under its time; expression codes in the text are shown as their images.
 */
public class ChatMessageListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageItemObject> datas = new ArrayList<MessageItemObject>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ChatMessageListAdapter(Context context) {
		this.context = context;
	}

	public void addData(MessageItemObject item) {
		datas.add(item);
		notifyDataSetChanged();
	}

	public void addDatas(List<MessageItemObject> items) {
		addDatas(datas.size(), items);
	}

	/**
	 * index grows after each insert, so the batch keeps its order. Null items are skipped and take
	 * no slot: inserting [a, null, b] at 0 into [x] gives [a, b, x]. index must lie between 0 and
	 * the current size.
	 */
	public void addDatas(int index, List<MessageItemObject> items) {
		for (MessageItemObject item : items) {
			if (item != null) {
				datas.add(index++, item);
			}
		}
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chatlist_item_msg, null);
		}
		// Every item must be a ChatMessage, although the list is typed to MessageItemObject; any
		// other kind fails this cast.
		ChatMessage chat = (ChatMessage) datas.get(position);
		TextView time = (TextView) convertView.findViewById(R.id.chatlist_time);
		TextView in = (TextView) convertView.findViewById(R.id.chatlist_in);
		TextView out = (TextView) convertView.findViewById(R.id.chatlist_out);
		TextView text = chat.type == 1 ? in : out;
		// Both visibilities are set on every call because a recycled row still shows the side its
		// previous message used.
		in.setVisibility(chat.type == 1 ? View.VISIBLE : View.GONE);
		out.setVisibility(chat.type == 1 ? View.GONE : View.VISIBLE);
		time.setText(sdf.format(new Date(chat.time)));
		// The tag and the image getter get the same row position.
		text.setTag(position);
		text.setText(Html.fromHtml(toHtml(chat.msg), new UleImageGetter(position, text), null));
		return convertView;
	}

	/** The message as HTML, each expression code an img of the expression. */
	private String toHtml(String msg) {
		// Escaping comes first so that markup typed in a message shows as text. Since the text is
		// escaped, each code is escaped too before it is searched for. A null message becomes
		// empty.
		String html = TextUtils.htmlEncode(msg == null ? "" : msg);
		XMPPIconConfig config = XMPPIconProvider.INSTANCE.getXMPPConfig();
		// Without a config the escaped text is shown with no images.
		if (config != null) {
			for (XMPPIconItem item : config.items) {
				html = html.replace(TextUtils.htmlEncode(item.code), "<img src=\"" + XMPPIconProvider.INSTANCE.mergeImg(item) + "\"/>");
			}
		}
		return html;
	}
}
