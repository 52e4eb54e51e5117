package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.Tools;
import com.quavitia.plane2.ui.IUpdateData;
import com.quavitia.plane2.bean.BroadcastMessage;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for broadcast messages. The list comes from the constructor or setData and is held
 * by reference.
 */
public class PlaneMessageBroadcastAdapter extends BaseAdapter implements IUpdateData<BroadcastMessage> {

    private List<BroadcastMessage> list = new ArrayList<BroadcastMessage>();
    private Context context;

    /**
     * The list must not be null, because getCount reads its size.
     */
    public PlaneMessageBroadcastAdapter(Context context, List<BroadcastMessage> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Every row reports a null item and id 0. A row's message is available through
     * ViewHolder.data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // A holder is built only for a newly inflated row. Recycled rows bring theirs in the tag.
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.item_plane_message_msg, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) contentView.findViewById(R.id.msg_title_tv);
            holder.description = (TextView) contentView.findViewById(R.id.msg_description_tv);
            holder.date = (TextView) contentView.findViewById(R.id.msg_date_tv);
            holder.sign = contentView.findViewById(R.id.msg_sign_iv);
            holder.divider = contentView.findViewById(R.id.msg_divider_gray);
            holder.arrow = contentView.findViewById(R.id.msg_arrow);
            holder.root = contentView.findViewById(R.id.msg_root);
            contentView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) contentView.getTag();
        holder.data = list.get(position);

        // Titles longer than 11 characters show the first 11 plus "...". When Tools.isAllString is
        // true for the title with spaces removed, the limit becomes 22. For example, a
        // 15-character title is then shown whole.
        if (!TextUtils.isEmpty(list.get(position).getTitle())) {
            if (list.get(position).getTitle().length() > 11) {
                holder.title.setText(list.get(position).getTitle().substring(0, 11) + "...");
            } else {
                holder.title.setText(list.get(position).getTitle());
            }
            if (Tools.isAllString(list.get(position).getTitle().replaceAll(" ", ""))) {
                if (list.get(position).getTitle().length() > 22) {
                    holder.title.setText(list.get(position).getTitle().substring(0, 22) + "...");
                } else {
                    holder.title.setText(list.get(position).getTitle());
                }
            }
        } else {
            holder.title.setText("");
        }

        holder.description.setText(list.get(position).getContent());
        holder.date.setText(list.get(position).getDate());
        // The unread sign is hidden once the message has been seen.
        if (list.get(position).isHadSee()) {
            holder.sign.setVisibility(View.INVISIBLE);
        } else {
            holder.sign.setVisibility(View.VISIBLE);
        }

        String url = list.get(position).getDetailUrl();

        // The arrow shows only when the message has a detail URL.
        if (!TextUtils.isEmpty(url)) {
            needGotoPage(holder);
        } else {
            noNeedGotoPage(holder);
        }

        // Only the last row hides its divider. Both branches set visibility, so a recycled row
        // always gets the right state.
        if (position == list.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    private void needGotoPage(ViewHolder holder) {
        holder.arrow.setVisibility(View.VISIBLE);
    }

    private void noNeedGotoPage(ViewHolder holder) {
        holder.arrow.setVisibility(View.INVISIBLE);
    }

    public class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView date;
        public View sign;
        public View arrow;
        public View root;
        public View divider;
        public BroadcastMessage data;
    }

    @Override
    public void setData(ArrayList<BroadcastMessage> data, boolean append) {
        if (append) {
            list.addAll(data);
        } else {
            list = data;
        }
    }
}
