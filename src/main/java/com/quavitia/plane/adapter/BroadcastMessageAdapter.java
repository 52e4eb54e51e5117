package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.plane2.bean.BroadcastMessage;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed to the constructor is used directly, not copied, and must be non-null.
 */
public class BroadcastMessageAdapter extends BaseAdapter {
    private List<BroadcastMessage> messages = new ArrayList<>();
    private Context context;

    public BroadcastMessageAdapter(Context context, List<BroadcastMessage> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed. The bound message is kept on the row's holder instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Only a fresh row gets a holder, so a recycled row must have come from this adapter.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_plane_message_msg,null);
            MessageViewHolder holder = new MessageViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.msg_title_tv);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.msg_description_tv);
            holder.dateView = (TextView)convertView.findViewById(R.id.msg_date_tv);
            holder.signView = convertView.findViewById(R.id.msg_sign_iv);
            holder.dividerView = convertView.findViewById(R.id.msg_divider_gray);
            holder.arrowView = convertView.findViewById(R.id.msg_arrow);
            holder.rootView = convertView.findViewById(R.id.msg_root);

            convertView.setTag(holder);
        }

        final MessageViewHolder holder = (MessageViewHolder)convertView.getTag();
        holder.message = messages.get(position);

        // An empty title clears the recycled row's previous title.
        if(!TextUtils.isEmpty(messages.get(position).getTitle())){
            //11个汉字/字母 后显示...
            if(messages.get(position).getTitle().length() > 11){
                holder.titleView.setText(messages.get(position).getTitle().substring(0, 11)+"...");
            }
            else{
                holder.titleView.setText(messages.get(position).getTitle());
            }

            // If StringUtils.isChinese accepts the title with spaces removed, the 11-character cut
            // is replaced with a 22-character limit. The length check still uses the title with
            // its spaces.
            if(StringUtils.isChinese(messages.get(position).getTitle().replaceAll(" ", ""))){
                if(messages.get(position).getTitle().length() > 22){
                    holder.titleView.setText(messages.get(position).getTitle().substring(0, 22)+"...");
                }
                else{
                    holder.titleView.setText(messages.get(position).getTitle());
                }
            }
        }
        else{
            holder.titleView.setText("");
        }

        holder.descriptionView.setText(messages.get(position).getContent());
        holder.dateView.setText(messages.get(position).getDate());

        // The unread mark is set both ways because rows are recycled.
        if (messages.get(position).isHadSee()) {
            holder.signView.setVisibility(View.INVISIBLE);
        } else {
            holder.signView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(messages.get(position).getDetailUrl())){
            showArrow(holder);
        }
        else{
            hideArrow(holder);
        }

        // The last row has no divider below it.
        if (position == messages.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void showArrow(MessageViewHolder holder){
        holder.arrowView.setVisibility(View.VISIBLE);
    }
    private void hideArrow(MessageViewHolder holder){
        holder.arrowView.setVisibility(View.INVISIBLE);
    }
    /**
     * Append adds to whatever list is current, possibly the caller's. Neither branch calls
     * notifyDataSetChanged, so the caller must.
     */
    public void setMessages(ArrayList<BroadcastMessage> messages, boolean append) {
        if (append) {
            this.messages.addAll(messages);
        } else {
            this.messages = messages;
        }
    }

    public class MessageViewHolder {
        public TextView titleView, dateView, descriptionView;
        public View signView, dividerView, arrowView;
        public BroadcastMessage message;
        public View rootView;
    }
}
