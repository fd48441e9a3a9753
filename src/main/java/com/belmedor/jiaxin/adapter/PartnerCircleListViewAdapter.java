/*
 * Binds each PartnerCirEntry post to a row showing the author's portrait, name, credits, time and
 * distance, then the post text, up to three thumbnails, and the like and comment counts. Each
 * post's content field is a JSON string that Gson parses on every bind into a text and an image
 * list. setImgsView fills the row's image strip, using addViews for each thumbnail and adding a
 * count cell when there are more than three images. Child views are cached in a ViewHolder tag,
 * and the image strip is cleared on reuse so thumbnails never carry over between posts.
 * setDataChanged replaces the list and triggers a redraw.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class PartnerCircleListViewAdapter extends BaseAdapter {

    private static final String TAG = PartnerCircleListViewAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PartnerCirEntry> mInfoList;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public PartnerCircleListViewAdapter(Context context,
                                        List<PartnerCirEntry> mInfoList) {
        mContext = context;
        this.mInfoList = mInfoList;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        // One options object is used for the portrait and every thumbnail: a loading drawable
        // while fetching, the failed drawable for an empty URI or an error, and caching in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The given list replaces the old one as is, and the redraw rebinds every visible row from it.
     */
    public void setDataChanged(List<PartnerCirEntry> mInfoList) {
        this.mInfoList = mInfoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_issueinfo, null);
            holder = new ViewHolder();
            holder.mRiv_head = (RoundImageView) convertView.findViewById(R.id.riv_head);
            holder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
            holder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.mTv_msg = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.mTv_issue_time = (TextView) convertView.findViewById(R.id.tv_issue_time);
            holder.mTv_issue_praisenum = (TextView) convertView.findViewById(R.id.tv_issue_praisenum);
            holder.mTv_issue_commentsNum = (TextView) convertView.findViewById(R.id.tv_issue_commentsNum);
            holder.mLl_img_content = (LinearLayout) convertView.findViewById(R.id.ll_img_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // This clear is needed because setImgsView only runs when the content parses to a
            // non-null entity. Without it, a recycled row whose post has empty content would keep
            // the previous post's thumbnails.
            holder.mLl_img_content.removeAllViews();
        }

        // 设置数据
        PartnerCirEntry info = mInfoList.get(position);
        imageLoader.displayImage(info.getPortrait(), holder.mRiv_head, options);
        holder.mTv_name.setText(info.getUsername());
        // Appending "" makes these values text, so setText never takes a number as a resource id.
        holder.mTv_credit.setText(info.getCredits() + "");
        holder.mTv_time.setText(info.getCreate_time());
        holder.mTv_distance.setText(info.getDistance() + "");

        // The content is a JSON string holding the text and the image list. An empty string skips
        // parsing and leaves the message empty and no images.
        holder.mTv_msg.setText("");
        if(!TextUtils.isEmpty(info.getContent())){
            // Nothing from the parse is stored, so the same JSON is parsed again each time the row
            // is shown.
            Gson gson = new Gson();
            Type type = new TypeToken<PartnerCirEntry.ContentEntity>(){}.getType();
            PartnerCirEntry.ContentEntity content = gson.fromJson(info.getContent(), type);
            // A null parse result leaves the message empty and no images.
            if (content != null) {
                holder.mTv_msg.setText(content.getTxt());
                setImgsView(holder.mLl_img_content, content.getImg());
            }
        }

        holder.mTv_issue_time.setText(info.getCreate_time());
        // The counts are followed by a suffix character; for example, a digg count of 12 shows as
        // "12赞".
        holder.mTv_issue_praisenum.setText(info.getDigg_num() + "赞");
        holder.mTv_issue_commentsNum.setText(info.getComment_num() + "评论");

        return convertView;
    }

    /**
     * Fills the row with at most three thumbnails, then adds a text cell with the total count when
     * there are more. Content without an image list (a text-only post) gets none.
     */
    private void setImgsView(LinearLayout mLl_img_content, List<PartnerCirEntry.ContentEntity.ImgEntity> img) {
        // Clearing here as well means the strip holds only this post's cells, whichever path
        // reached this call.
        mLl_img_content.removeAllViews();

        int marginWidth = 3;
        // The side length uses integer division on the width from ScreenUtils. For example, a
        // width of 1080 gives (1080 - 105 - 9) / 4 = 966 / 4 = 241. Each cell is a square of that
        // side.
        int cellSideLength = (ScreenUtils.getScreenWidth(mContext) - 105 - 9) / 4;

        // A null list counts as zero images, so nothing is added.
        int length = img == null ? 0 : img.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (i < 3) {
                    // 最多显示 3 张图片
                    addViews(mLl_img_content, marginWidth, cellSideLength, img.get(i).getOrigin());
                } else {
                    break;
                }
            }

            // 显示大于3的图片数
            if (length > 3) {
                // Example: 5 images give 3 thumbnails from the loop and then a fourth square cell
                // reading 共5图. That cell shows the total, not the number left unshown.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        cellSideLength, cellSideLength);
                TextView tv = new TextView(mContext);
                tv.setGravity(Gravity.BOTTOM);
                tv.setText("共" + length + "图");
                tv.setTextSize(13F);
                tv.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                mLl_img_content.addView(tv, lp);
            }
        }
    }

    /**
     * Adds one square ImageView cell of side width with a right margin of marginWidth. The max
     * sizes and adjustViewBounds keep the image inside the square.
     */
    private void addViews(LinearLayout view, int marginWidth, int width, String urlpath) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                width);
        lp.setMargins(0, 0, marginWidth, 0);
        ImageView img = new ImageView(mContext);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setMaxHeight(width);
        img.setMaxWidth(width);
        img.setPadding(3, 3, 3, 3);
        // An empty URL adds the cell without starting a load, so it stays blank.
        if (!TextUtils.isEmpty(urlpath)) {
            imageLoader.displayImage(urlpath, img, options);
        }
        view.addView(img, lp);
    }

    class ViewHolder {
        RoundImageView mRiv_head;
        TextView mTv_name;
        TextView mTv_credit;
        TextView mTv_time;
        TextView mTv_distance;
        TextView mTv_msg;
        TextView mTv_issue_time;
        TextView mTv_issue_praisenum;
        TextView mTv_issue_commentsNum;
        LinearLayout mLl_img_content;
    }
}
