/*
 * Binds a list of comment entries to rows showing avatar, commenter name, comment text and time.
 * The list passed in is held by reference, and getCount and getView read it directly, so changes
 * to it only show after notifyDataSetChanged. Each row view is inflated once and its child views
 * are cached in a ViewHolder tag for reuse while scrolling.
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
import com.belmedor.jiaxin.bean.HistoryInfoDetail;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 伙伴圈详情的评论列表
 */
public class CommentListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HistoryInfoDetail.CommentsEntity> mComments;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentListViewAdapter(Context context, List<HistoryInfoDetail.CommentsEntity> comments) {
        mInflater = LayoutInflater.from(context);
        mComments = comments;
        imageLoader = ImageLoader.getInstance();
        // Avatars show icon_loading while fetching and icon_load_failed when the URI is empty or
        // loading fails; results are cached in memory and on disk, so a row scrolled back into
        // view does not fetch again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views looked up once; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_comment, null);
            holder = new ViewHolder();
            holder.mRivHead = (RoundImageView) convertView.findViewById(R.id.riv_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every view is rewritten on each call, including both content branches below, because a
        // recycled row still holds the previous comment's values.
        HistoryInfoDetail.CommentsEntity comment = mComments.get(position);
        imageLoader.displayImage(comment.getPortrait(), holder.mRivHead, options);
        holder.mTvName.setText(comment.getUsername());
        // 回复某人时显示 "回复 xx：内容"
        if (TextUtils.isEmpty(comment.getReusername())) {
            holder.mTvContent.setText(comment.getContent());
        } else {
            holder.mTvContent.setText("回复 " + comment.getReusername() + "：" + comment.getContent());
        }
        holder.mTvTime.setText(comment.getLiteral_time());
        return convertView;
    }

    class ViewHolder {
        RoundImageView mRivHead;
        TextView mTvName;
        TextView mTvContent;
        TextView mTvTime;
    }
}
