/*
 * Lists discounted flight segments as rows of carrier and cabin, date, discount figure and price.
 * setDiscounts replaces the list and triggers a redraw. getView inflates and styles each row once,
 * keeping its views in a tagged holder, then fills them for the current segment.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.core.view.KxPriceView;
import com.quavitia.model.plane.bean.FlightSegment;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 本土特价机票适配器
 * 
 */
public class DiscountAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FlightSegment> discounts;

	@Override
	public Object getItem(int position) {
		return getDiscount(position);
	}

	public DiscountAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		discounts = new ArrayList<FlightSegment>();
	}

	/**
	 * A null argument is ignored; otherwise the list is stored by reference and the view
	 * refreshes.
	 */
	public void setDiscounts(ArrayList<FlightSegment> discounts) {
		if (null != discounts) {
			this.discounts = discounts;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return discounts.size();
	}

	public FlightSegment getDiscount(int index) {
		return discounts.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountViewHolder holder = null;
		if (convertView == null) {
			holder = new DiscountViewHolder();
			convertView = inflater.inflate(R.layout.view_plane_dis_list_item, null);

			holder.routeView = (TextView) convertView.findViewById(R.id.da);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.discountView = (TextView) convertView.findViewById(R.id.discount);
			holder.priceView = (KxPriceView) convertView.findViewById(R.id.price);
			// The price view's style is set only when the row is created. Recycled rows keep it,
			// so any per-row styling must go below the if/else.
			holder.priceView.setTextBold(false);
			holder.priceView.setColor(0xFF333333);
			holder.priceView.setPriceSize(25);

			convertView.setTag(holder);
		} else {
			holder = (DiscountViewHolder) convertView.getTag();
		}

		FlightSegment discount = discounts.get(position);
		// The first line joins carrier and cabin with a hyphen.
		holder.routeView.setText(discount.getCarrier() + "-" + discount.getCabin());
		holder.dateView.setText(discount.getDisplayDate());
		// The discount value is divided by ten and shown with one decimal before the suffix, e.g.
		// 75 becomes "7.5" and 8 becomes "0.8".
		holder.discountView.setText(String.format(
				"%.1f折",
				discount.getDiscount() / 10f));
		holder.priceView.setPrice(discount.getPrice());

		return convertView;
	}

	public static class DiscountViewHolder {
		public TextView routeView;
		public TextView dateView;// 日期
		public TextView discountView;// 折扣
		public KxPriceView priceView;// 票价
	}
}
