/*
 * Displays coupons as rows of amount, code and validity period, read from the internal coupons
 * list, which starts empty. getView inflates a row once and stores its holder in the tag. On reuse
 * it only refreshes the three text fields from the coupon at that position.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 机票我的优惠券适配器
 *
 */
public class CouponAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    @Override
    public Object getItem(int pos) {
        return getCoupon(pos);
    }

    @Override
    public int getCount() {

        return coupons.size();
    }

    public Coupon getCoupon(int pos) {
        return coupons.get(pos);
    }

    @Override
    public long getItemId(int pos) {

        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder = null;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.plane_my_youhuima_adapter_item, null);
            // Tagging before the lookups works because the tag holds this same holder object,
            // which the next three lines fill in.
            convertView.setTag(holder);
            holder.priceView = (TextView) convertView.findViewById(R.id.TV_price);
            holder.codeView = (TextView) convertView.findViewById(R.id.TV_youhuima);
            holder.timeView = (TextView) convertView.findViewById(R.id.TV_youhuima_time_out);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        // The amount string is shown as given with a currency suffix; no number parsing happens.
        holder.priceView.setText(coupons.get(position).price + "元");
        holder.codeView.setText("优惠码：" + coupons.get(position).code);
        // The validity line is a label, then the start time, a fixed separator and the end time,
        // each string used unchanged.
        holder.timeView.setText("有效期：" + coupons.get(position).startTime + "至" + coupons.get(position).endTime);
        return convertView;
    }

    /**
     * Plain data for one coupon; all four fields are strings shown exactly as stored.
     */
    public static class Coupon {
        public String price;
        public String code;
        public String startTime;
        public String endTime;
    }

    public static class CouponViewHolder {
        public TextView priceView;
        public TextView codeView;
        public TextView timeView;
    }
}
