/*
 * Shows the user's promo codes as styled cards. The list is fixed at construction. getView
 * inflates a card once with a tagged holder, then on each bind fills title, code, scope and
 * expiry. It rewrites the expiry from a full timestamp layout into a shorter date layout and picks
 * colours and backgrounds from the status string.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.plane2.bean.PromoCode;
import com.quavitia.dalritec.plane.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 我的优惠码适配器
 * 
 */
public class PromoCodeAdapter extends BaseAdapter {
	private Context context;
	private List<PromoCode> promoCodes;
	/**
	 * Expected layout of getEndtime() values. Both formatters use the default locale and time zone
	 * and are shared by every bind.
	 */
	private DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Display layout: year, month and day with unit characters and no leading zeros.
	 */
	private DateFormat displayFormat = new SimpleDateFormat("yyyy年M月d日");

	public PromoCodeAdapter(Context context, List<PromoCode> promoCodes) {
		this.context = context;
		// Kept by reference with no setter, so changes to this list show on the next redraw.
		this.promoCodes = promoCodes;
	}

	@Override
	public int getCount() {
		return promoCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromoViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_plane_mypromo_item, null);
			holder = new PromoViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.promo_title);
			holder.code = (TextView) convertView.findViewById(R.id.promo_code);
			holder.status = (TextView) convertView.findViewById(R.id.promo_status);
			holder.scope = (TextView) convertView.findViewById(R.id.promo_scope);
			holder.endTime = (TextView) convertView.findViewById(R.id.promo_endtime);
			holder.root = (ViewGroup) convertView.findViewById(R.id.mypromo_item_root);
			holder.dottedLine = (ImageView) convertView.findViewById(R.id.promo_dottedline);
			convertView.setTag(holder);
		}
		// Reading the tag after the if covers both new and recycled rows, since a new row was
		// tagged just above.
		holder = (PromoViewHolder) convertView.getTag();
		holder.title.setText(promoCodes.get(position).getTitle());
		holder.code.setText("密码：" + promoCodes.get(position).getCode());
		holder.scope.setText("适用范围：" + promoCodes.get(position).getScope());
		try {
			// The stored string is parsed with the full timestamp layout and rewritten in the
			// display layout, dropping the time of day and leading zeros in month and day.
			holder.endTime.setText("有效期至" + displayFormat.format(parseFormat.parse(promoCodes.get(position).getEndtime())));
		} catch (ParseException e) {
			// When the text does not match the parse layout, the raw string is shown after the
			// same prefix instead.
			holder.endTime.setText("有效期至" + promoCodes.get(position).getEndtime());
			e.printStackTrace();
		}
		String status = promoCodes.get(position).getStatus();
		// Every branch sets all five text colours and both backgrounds, which keeps a recycled
		// card from keeping the previous card's style. Both recognised statuses get the blue card
		// and dotted line and differ only in the status label's colour.
		if ("可用".equals(status)) {
			holder.status.setText("可用");
			holder.status.setTextColor(context.getResources().getColor(R.color.mypromo_white));
			holder.code.setTextColor(context.getResources().getColor(R.color.mypromo_bule));
			holder.title.setTextColor(context.getResources().getColor(R.color.mypromo_bule));
			holder.scope.setTextColor(context.getResources().getColor(R.color.mypromo_white));
			holder.endTime.setTextColor(context.getResources().getColor(R.color.mypromo_white));
			holder.root.setBackgroundResource(R.drawable.mypromo_bule_bk);
			holder.dottedLine.setBackgroundResource(R.drawable.mypromo_dotted_line_bule);
		} else if ("已使用".equals(status)) {
			holder.status.setText("已使用");
			holder.status.setTextColor(context.getResources().getColor(R.color.mypromo_bule));
			holder.code.setTextColor(context.getResources().getColor(R.color.mypromo_bule));
			holder.title.setTextColor(context.getResources().getColor(R.color.mypromo_bule));
			holder.scope.setTextColor(context.getResources().getColor(R.color.mypromo_white));
			holder.endTime.setTextColor(context.getResources().getColor(R.color.mypromo_white));
			holder.dottedLine.setBackgroundResource(R.drawable.mypromo_dotted_line_bule);
			holder.root.setBackgroundResource(R.drawable.mypromo_bule_bk);
		} else {
			// Any other status string is shown verbatim, with every text field and both
			// backgrounds set to the grey variants.
			holder.status.setText(status);
			holder.status.setTextColor(context.getResources().getColor(R.color.mypromo_gray));
			holder.code.setTextColor(context.getResources().getColor(R.color.mypromo_gray));
			holder.title.setTextColor(context.getResources().getColor(R.color.mypromo_gray));
			holder.scope.setTextColor(context.getResources().getColor(R.color.mypromo_gray));
			holder.endTime.setTextColor(context.getResources().getColor(R.color.mypromo_gray));
			holder.root.setBackgroundResource(R.drawable.mypromo_gray_bk);
			holder.dottedLine.setBackgroundResource(R.drawable.mypromo_dotted_line_gray);
		}
		return convertView;
	}

	class PromoViewHolder {
		TextView title;
		TextView code;
		TextView status;
		TextView scope;
		TextView endTime;
		ViewGroup root;
		public ImageView dottedLine;
	}

}
