/*
 * Shows push messages in a list, each row with a shortened title, a description and a date. Each
 * row also has an unread marker, an arrow for messages that carry both an action and a url, and a
 * divider between rows. The message list is given to the constructor and may be replaced or
 * appended through setMessages. Neither setMessages nor removeMessage redraws, so callers must
 * call notifyDataSetChanged afterwards.
 */
package com.quavitia.plane.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.apps.StringUtils;
import com.quavitia.plane2.bean.Message;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter {
    private List<Message> messages = new ArrayList<Message>();
    private Context context;

    /**
     * The list passed in is held directly and must not be null, since getCount calls size on it.
     */
    public MessageAdapter(Context context, List<Message> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_plane_message_msg,null);
            MessageHolder holder = new MessageHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.msg_title_tv);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.msg_description_tv);
            holder.dateView = (TextView)convertView.findViewById(R.id.msg_date_tv);
            holder.signView = convertView.findViewById(R.id.msg_sign_iv);
            holder.dividerView = convertView.findViewById(R.id.msg_divider_gray);
            holder.arrowView = convertView.findViewById(R.id.msg_arrow);
            holder.rootView = convertView.findViewById(R.id.msg_root);
            // The holder is created only when a row is inflated; recycled rows reuse it through
            // the tag and are rebound below.
            convertView.setTag(holder);
        }

        Message message = messages.get(position);
        MessageHolder holder = (MessageHolder)convertView.getTag();
        holder.message = message;

        // An empty title clears the recycled row's previous title.
        if(!TextUtils.isEmpty(message.getTitle())){
            //11个汉字/字母 后显示...
            if(message.getTitle().length() > 11){
                holder.titleView.setText(message.getTitle().substring(0, 11)+"...");
            }
            else{
                holder.titleView.setText(message.getTitle());
            }

            // A title that is Chinese once spaces are removed, as judged by StringUtils.isChinese,
            // gets a 22-character limit instead, overriding the 11 above: a 15-character Chinese
            // title shows whole, a 15-character Latin one shows 11 characters and "...".
            if(StringUtils.isChinese(message.getTitle().replaceAll(" ", ""))){
                if(message.getTitle().length() > 22){
                    holder.titleView.setText(message.getTitle().substring(0, 22)+"...");
                }
                else{
                    holder.titleView.setText(message.getTitle());
                }
            }
        }
        else{
            holder.titleView.setText("");
        }

        holder.descriptionView.setText(message.getDescription());
        message.setPushtime(message.getPushtime());
        holder.dateView.setText(message.getPushdate());

        // The marker stays visible until the message has been seen.
        if (message.isHadSee()) {
            holder.signView.setVisibility(View.INVISIBLE);
        } else {
            holder.signView.setVisibility(View.VISIBLE);
        }

        String url = message.getUrl();
        // Both action and url must be non-empty; otherwise the arrow is hidden, which also clears
        // it on a recycled row.
        if(!TextUtils.isEmpty(message.getAction()) && !TextUtils.isEmpty(url)){
            showArrow(convertView, holder, message);
        }
        else{
            hideArrow(convertView, holder);
        }

        // The last row has no divider below it.
        if (position == messages.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void showArrow(View convertView, MessageHolder holder, Message message){
        holder.arrowView.setVisibility(View.VISIBLE);

    }

    /**
     * 删除消息
     * @param message
     */
    public void removeMessage(Message message){
        messages.remove(message);
    }

    private void hideArrow(View convertView, MessageHolder holder){
        holder.arrowView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置消息
     * @param messages
     * @param append
     */
    public void setMessages(ArrayList<Message> messages,boolean append) {
        // Appending adds to the current list, which may be the one the caller passed in earlier;
        // replacing adopts the new list by reference.
        if (append) {
            this.messages.addAll(messages);
        } else {
            this.messages = messages;
        }
    }

    public class MessageHolder {
        public TextView titleView, dateView, descriptionView;
        public View signView, dividerView, arrowView;
        public Message message;
        public View rootView;
    }
}
