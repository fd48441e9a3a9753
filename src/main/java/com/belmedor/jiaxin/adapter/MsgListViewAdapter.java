/*
 * Binds conversation rows for a message list: avatar, conversation name, latest message text and
 * an unread badge. The message list is held by reference and swapped wholesale by setDataChanged,
 * which also redraws. Avatars come from the shared ImageLoader with placeholders and memory plus
 * disk caching set up once.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Message;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息列表：头像、会话名、最后一条消息、未读数
 */
public class MsgListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Message> mMsgArray;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MsgListViewAdapter(Context context, ArrayList<Message> msgArray) {
        mInflater = LayoutInflater.from(context);
        mMsgArray = msgArray;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Replaces the list reference rather than merging, so the caller passes the complete new list;
     * the old list is no longer read.
     */
    public void setDataChanged(ArrayList<Message> msgArray) {
        mMsgArray = msgArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMsgArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_msg, null);
            holder = new ViewHolder();
            holder.mRivHead = (RoundImageView) convertView.findViewById(R.id.riv_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.mTvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message msg = mMsgArray.get(position);
        imageLoader.displayImage(msg.getPortrait(), holder.mRivHead, options);
        holder.mTvName.setText(msg.getTargetName());
        holder.mTvContent.setText(msg.getContent());
        // The unread count is a string compared as text: null, "" and "0" all hide the badge,
        // while any other text, such as "3", is shown as is.
        String unread = msg.getUnreadCount();
        // 没有未读消息时隐藏
        if (TextUtils.isEmpty(unread) || "0".equals(unread)) {
            holder.mTvUnread.setVisibility(View.GONE);
        } else {
            holder.mTvUnread.setText(unread);
            // Visibility is set in both branches because a recycled row may carry a badge shown or
            // hidden for another conversation.
            holder.mTvUnread.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        RoundImageView mRivHead;
        TextView mTvName;
        TextView mTvContent;
        TextView mTvUnread;
    }
}
