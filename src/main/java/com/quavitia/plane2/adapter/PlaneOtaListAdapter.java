/*
 * Feeds a list view with offer rows for one flight, with a blank entry added at each end of its
 * data. setData stores a new list with those two entries, or inserts new items before the trailing
 * one. getView shows the title view at the first position when one is set, a zero-height white
 * filler at the last position, and a holder-backed inflated row everywhere else. Tapping a row's
 * name or rule text opens a dialog activity with that offer and the shared flight object, and
 * sends an analytics event.
 */
package com.quavitia.plane2.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.core.util.AppUtils;
import com.quavitia.plane2.ui.IUpdateData;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.PlaneFlight2Wrap;
import com.quavitia.plane2.ui.activity.dialog.PlaneOTADialogActivity;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public class PlaneOtaListAdapter extends BaseAdapter implements IUpdateData<OTABean> {

    /**
     * Holds the two blank end entries once the constructor has run, so its size is the real item
     * count plus two.
     */
    private ArrayList<OTABean> data = new ArrayList<OTABean>();
    private Context context;
    /**
     * Page key sent with both click events.
     */
    protected String pagetype = "m.jipiao.resultdetail";
    private PlaneFlight2Wrap flight;

    public PlaneOtaListAdapter(Context context, ArrayList<OTABean> data, PlaneFlight2Wrap flight) {
        this.context = context;
        setData(data, false);
        this.flight = flight;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Used for position 0 when set; when null, position 0 takes the ordinary row path and is bound
     * with the blank first entry.
     */
    private View titleItem;

    public View getTitleItem() {
        return titleItem;
    }

    public void setTitleItem(View titleItem) {
        this.titleItem = titleItem;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class NormalViewHolder {
        TextView ota_name;
        TextView rebook_rule;

        TextView insurance_price;
        TextView price;
        TextView seatspace_type_and_dis;
    }

    class TitleViewHolder {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the last entry is an empty placeholder row
        if (position == data.size() - 1) {
            // Built fresh on every call rather than recycled, and zero dp high.
            LinearLayout emptyView = new LinearLayout(context);
            emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(context, 0)));
            emptyView.setBackgroundResource(android.R.color.white);
            return emptyView;
        }

        NormalViewHolder holder = null;

        // A recycled view is kept only if it is already tagged as the title; otherwise the shared
        // titleItem is used. holder stays null, so the binding below is skipped.
        if (position == 0 && titleItem != null) {
            if (convertView == null) {
                convertView = titleItem;
                convertView.setTag(new TitleViewHolder());
            } else {
                if (!(convertView.getTag() instanceof TitleViewHolder)) {
                    convertView = titleItem;
                    convertView.setTag(new TitleViewHolder());
                }
            }
        } else {
            // A recycled view is reused only when it carries a NormalViewHolder; title views and
            // untagged views get a fresh inflate.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NormalViewHolder) {
                holder = (NormalViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_plane_ota_list, null);
                convertView.setBackgroundResource(R.drawable.bg_item_underline_list_selector);
                holder = new NormalViewHolder();
                convertView.setTag(holder);

                holder.ota_name = (TextView) convertView.findViewById(R.id.ota_name);
                holder.rebook_rule = (TextView) convertView.findViewById(R.id.rebook_rule);
                holder.insurance_price = (TextView) convertView.findViewById(R.id.insurance_price);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.seatspace_type_and_dis = (TextView) convertView.findViewById(R.id.seatspace_type_and_dis);
            }
        }

        if (holder != null) {
            // Both listeners are set again on every bind, so a recycled row opens its current
            // offer, not the offer it showed before.
            final OTABean otaBean = data.get(position);
            holder.ota_name.setText(otaBean.getName());
            holder.price.setText(otaBean.getPrice());
            holder.rebook_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PlaneOTADialogActivity.class);
                    i.putExtra("ota", otaBean);
                    i.putExtra("flight", flight);
                    context.startActivity(i);
                    KxMobclickAgent.onEvent(pagetype, "resultdetail_click_tuigaiqian");
                }
            });

            holder.ota_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KxMobclickAgent.onEvent(pagetype, "resultdetail_click_tuigaiqian");
                    Intent i = new Intent(context, PlaneOTADialogActivity.class);
                    i.putExtra("ota", otaBean);
                    i.putExtra("flight", flight);
                    context.startActivity(i);
                }
            });

            // For example, an insurance price of "20" shows as "+20". An absent one shows nothing.
            holder.insurance_price.setText(TextUtils.isEmpty(otaBean.getInsurancePrice()) ? "" : "+" + otaBean.getInsurancePrice());
            // The type and the dis value are joined with no separator, and an empty one is
            // skipped: "A" and "B" give "AB", and two empty values give "".
            String seatspaceAndDis = "";
            if (!TextUtils.isEmpty(otaBean.getSeatspaceType())) {
                seatspaceAndDis += otaBean.getSeatspaceType();
            }
            if (!TextUtils.isEmpty(otaBean.getDis())) {
                seatspaceAndDis += otaBean.getDis();
            }
            holder.seatspace_type_and_dis.setText(seatspaceAndDis);
        }

        return convertView;
    }

    /**
     * Example: [A, B] with append false becomes [blank, A, B, blank] with a count of 4: the title
     * is at 0, A and B are at 1 and 2, and the filler is at 3. Appending [C] then inserts at index
     * 3, giving [blank, A, B, C, blank].
     */
    @Override
    public void setData(ArrayList<OTABean> data, boolean append) {
        if (append) {
            // Appended items go before the placeholder at the end, and no blank entries are added.
            this.data.addAll(this.data.size() - 1, data);
        } else {
            // The caller's list is stored as is and the blank entries are added to it, so the
            // caller sees them too.
            this.data = data;
            this.data.add(0, new OTABean());
            this.data.add(new OTABean());
        }
    }
}
