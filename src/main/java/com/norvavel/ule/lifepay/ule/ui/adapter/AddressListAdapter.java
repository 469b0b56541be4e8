/*
 * Lists saved addresses with name, phone and full address, and marks one of them as selected in
 * one of two ways depending on `isFromMain`. In main mode, a row is marked when its
 * `ismyprimaryaddress` is "1", and a check icon is shown. In the other mode, a selector area is
 * shown, and the selection follows `selectAddressId`: while that id is empty, the first primary
 * address that gets bound claims it. Tapping a selector stores that address's id, redraws the list
 * and reports the address to the OnAddressClickListener, but only while a listener is set.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.lifepay.R;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<Address> {
    private Context context;
    private final boolean isFromMain;
    /**
     * Starts empty, which means no selection yet, so in non-main mode the selection is taken from
     * the primary address during binding. An empty string set from outside has the same effect.
     */
    private String selectAddressId = "";

    public AddressListAdapter(Context context, int textViewResourceId, List<Address> objects, boolean IsFromMain) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.isFromMain = IsFromMain;
    }

    public void setSelectAddressId(String selectAddressId) {
        this.selectAddressId = selectAddressId;
    }

    public String getSelectAddressId() {
        return selectAddressId;
    }

    @Override
    public Address getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh = null;
        // A recycled row is reused only when it carries a holder tag, so all per-row state is
        // rebuilt in ViewHolder.setData.
        if (view == null || view.getTag() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.list_address, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Address data = getItem(position);
        vh.setData(data);

        return view;
    }

    public class ViewHolder {
        private LinearLayout list_address_layout;
        private LinearLayout list_address_select2;
        private TextView list_address_name;
        private TextView list_address_phone;
        private TextView list_address;
        private ImageView list_address_select;

        /**
         * Both selection markers start hidden: the check icon keeps its space while the selector
         * area is removed. setData then reveals whichever one the mode uses.
         */
        public ViewHolder(View convertView) {
            list_address_layout = (LinearLayout) convertView.findViewById(R.id.list_address_layout);
            list_address_select2 = (LinearLayout) convertView.findViewById(R.id.list_address_select2);
            list_address_name = (TextView) convertView.findViewById(R.id.list_address_name);
            list_address_phone = (TextView) convertView.findViewById(R.id.list_address_phone);
            list_address = (TextView) convertView.findViewById(R.id.list_address);
            list_address_select = (ImageView) convertView.findViewById(R.id.list_address_select);
            list_address_select.setVisibility(View.INVISIBLE);
            list_address_select2.setVisibility(View.GONE);
        }

        public void setData(final Address address) {
            list_address_name.setText(address.userName);
            list_address_phone.setText(address.phoneNumber);
            // The four parts are joined with no separator, in the order province, city, area,
            // street address.
            list_address.setText(address.provinceName + address.cityName + address.areaName + address.userAddress);

            // Main mode only reflects the primary-address flag and installs no click handler on
            // the selector.
            if (isFromMain) {
                if (address.ismyprimaryaddress.equals("1")) {
                    list_address_layout.setSelected(true);
                    list_address_select.setVisibility(View.VISIBLE);
                } else {
                    list_address_layout.setSelected(false);
                    list_address_select.setVisibility(View.INVISIBLE);
                }
            } else {
                list_address_select2.setVisibility(View.VISIBLE);
                final String mAddressId = address.addressId;
                // Binding can write `selectAddressId` itself. The first primary address drawn
                // while it is empty becomes the selection, and later rows then compare against
                // that id.
                if (TextUtils.isEmpty(selectAddressId)) {
                    if (address.ismyprimaryaddress.equals("1")) {
                        selectAddressId = mAddressId;
                        list_address_layout.setSelected(true);
                        list_address_select2.setSelected(true);
                    } else {
                        list_address_layout.setSelected(false);
                        list_address_select2.setSelected(false);
                    }
                } else {
                    if (selectAddressId.equals(mAddressId)) {
                        list_address_layout.setSelected(true);
                        list_address_select2.setSelected(true);
                    } else {
                        list_address_layout.setSelected(false);
                        list_address_select2.setSelected(false);
                    }
                }

                // A fresh handler is set on each bind so the click reports this row's address.
                // Without a listener the tap changes nothing, and the selection is not updated
                // either.
                list_address_select2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnAddressClickListener != null) {
                            selectAddressId = address.addressId;
                            // Redrawing after changing the id moves the selected state from the
                            // old row to the tapped one.
                            notifyDataSetChanged();
                            mOnAddressClickListener.onOnAddressClick(address);
                        }

                    }
                });
            }
        }
    }

    /**
     * Read at click time, so a listener set after the rows are drawn still takes effect.
     */
    private OnAddressClickListener mOnAddressClickListener = null;

    public void setOnAddressClickListener(OnAddressClickListener onAddressClickListener) {
        this.mOnAddressClickListener = onAddressClickListener;
    }

    public interface OnAddressClickListener {
        public void onOnAddressClick(Address address);
    }
}
