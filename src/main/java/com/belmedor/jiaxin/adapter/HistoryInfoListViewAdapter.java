/*
 * Binds one user's history posts to rows that all show the same name and avatar given to the
 * constructor. Each row also shows the post's text, up to three image thumbnails, colored tag
 * chips, location, time, like count and comment count. getView reuses rows through a ViewHolder
 * and empties the image strip and chip layout of recycled rows. It then decodes the content JSON
 * into HistoryInfoContent and the tags JSON array through MatchTag.parse. addContentImg lays out
 * thumbnails through addViews, and tapping one opens ImgDetailsActivity with the full image list
 * and the tapped index.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.bean.HistoryInfoContent;
import com.belmedor.jiaxin.bean.MatchTag;
import com.belmedor.jiaxin.utils.RandomUtils;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.view.ImgDetailsActivity;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryInfoListViewAdapter extends BaseAdapter {

    private static final String TAG = HistoryInfoListViewAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<HistoryInfo> mInfoList;
    /**
     * Used to build thumbnails, chips and labels, to read colors and the screen width, and to
     * start ImgDetailsActivity.
     */
    private Context mContext;
    /**
     * username and headUri are fixed at construction and shown on every row, whatever HistoryInfo
     * the row holds.
     */
    private String username;
    private String headUri;

    /**
     * Color resource ids from which addLabel picks each chip's background through
     * RandomUtils.getRandom.
     */
    int[] mLabelColors = {
            R.color.label_company,
            R.color.label_post,
            R.color.label_label1,
            R.color.label_label2,
            R.color.label_label3,
            R.color.label_label4,
            R.color.label_label5
    };

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public HistoryInfoListViewAdapter(Context context, List<HistoryInfo> mInfoList, String name, String headUri) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mInfoList = mInfoList;
        this.username = name;
        this.headUri = headUri;

        imageLoader = ImageLoader.getInstance();
        // Shared by the avatar and every thumbnail: a loading placeholder, one failure image for
        // empty or failed URIs, and memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_load_failed) // resource or drawable
                .showImageOnFail(R.drawable.icon_load_failed) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Replaces the list by reference and redraws. getCount calls size on it, so null must not be
     * passed.
     */
    public void setDataChanged(List<HistoryInfo> mInfoList) {
        this.mInfoList = mInfoList;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its child views once, while a recycled row reuses them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_historyinfo, null);
            holder = new ViewHolder();
            holder.mRiv_head = (RoundImageView) convertView.findViewById(R.id.riv_head);
            holder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTv_msg = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.mTv_issue_time = (TextView) convertView.findViewById(R.id.tv_issue_time);
            holder.mTv_issue_praisenum = (TextView) convertView.findViewById(R.id.tv_issue_praisenum);
            holder.mTv_issue_commentsNum = (TextView) convertView.findViewById(R.id.tv_issue_commentsNum);
            holder.mLl_img_content = (LinearLayout) convertView.findViewById(R.id.ll_img_content);
            holder.mFlTagContent = (FlowLayout) convertView.findViewById(R.id.fl_label_content);
            holder.mTv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the thumbnails and chips of its earlier post. Both
            // containers are emptied so they do not stack up across binds.
            holder.mLl_img_content.removeAllViews();
            holder.mFlTagContent.removeAllViews();
        }
        HistoryInfo info = mInfoList.get(position);
        holder.mTv_name.setText(username);
        imageLoader.displayImage(headUri, holder.mRiv_head, options);
        // Content and tags are parsed in separate tries. Invalid content JSON leaves mTv_msg empty
        // and no thumbnails, and the tag chips are still added.
        holder.mTv_msg.setText("");
        try {
            // The content string is parsed once with org.json, then serialized again for Gson to
            // map onto HistoryInfoContent with its txt and img fields.
            JSONObject contentJO = new JSONObject(info.getContent());
            if (contentJO != null || contentJO.length() > 0) {
                Gson gson = new Gson();
                Type type = new TypeToken<HistoryInfoContent>() {
                }.getType();
                HistoryInfoContent content = gson.fromJson(contentJO.toString(), type);
                if (content != null) {
                    holder.mTv_msg.setText(StringUtils.nullStrToEmpty(content.getTxt()));
                    List<HistoryInfoContent.ImgEntity> imgEntities = content.getImg();
                    // imgEntities may be null or empty, in which case addContentImg only clears
                    // the strip.
                    addContentImg(holder.mLl_img_content, imgEntities);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The tags string is parsed as a JSON array, and MatchTag.parse turns it into the
            // chips added below in list order.
            JSONArray tagJA = new JSONArray(info.getTags());
            List<MatchTag> matchTags = MatchTag.parse(tagJA);
            if (matchTags != null && matchTags.size() > 0) {
                for (int i = 0; i < matchTags.size(); i++) {
                    addLabel(holder.mFlTagContent, matchTags.get(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These are set outside the tries, so they are refreshed even when the JSON parsing fails.
        holder.mTv_loc.setText(info.getLocation());
        holder.mTv_issue_time.setText(info.getCreate_time());
        // Counts get a suffix; for example, 8 likes and 3 comments show "8赞" and "3评论".
        holder.mTv_issue_praisenum.setText(info.getDigg_num() + "赞");
        holder.mTv_issue_commentsNum.setText(info.getComment_num() + "评论");

        return convertView;
    }

    /**
     * Fills the strip with square thumbnails and, past three images, a count label. Every slot has
     * the same side length; with a screen width of 1080, (1080 - 105 - 9) / 4 gives 241 after
     * integer division. The strip is cleared first, so the method does not depend on its caller
     * having done it.
     */
    private void addContentImg(LinearLayout mLl_img_content, List<HistoryInfoContent.ImgEntity> imgEntityList) {
        mLl_img_content.removeAllViews();
        if (imgEntityList != null && imgEntityList.size() != 0) {
            int marginWidth = 3;
            int width = (ScreenUtils.getScreenWidth(mContext) - 35 * 3 - marginWidth * 3) / 4;
            int length = imgEntityList.size();
            if (length > 0) {
                // Every origin URL is collected, not just the three shown, so the detail screen
                // receives all images.
                final ArrayList<String> imgsList = new ArrayList<>();
                for (int i = 0; i < imgEntityList.size(); i++) {
                    imgsList.add(imgEntityList.get(i).getOrigin());
                }
                // show at most three thumbnails
                for (int i = 0; i < length; i++) {
                    if (i < 3) {
                        addViews(mLl_img_content, imgsList, marginWidth, width, i);
                    }
                }
                // With more than three images, a fourth slot of the same size shows the total; for
                // example, five images give three thumbnails and the text "共5图". With three or
                // fewer images, no label is added.
                if (length > 3) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                    TextView tv = new TextView(mContext);
                    // Bottom gravity puts the count text at the bottom of its square slot.
                    tv.setGravity(Gravity.BOTTOM);
                    tv.setText("共" + length + "图");
                    tv.setTextSize(13);
                    tv.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                    mLl_img_content.addView(tv, lp);
                }

            }
        }
    }

    /**
     * Builds one chip from a MatchTag: white text, 10-pixel left and 5-pixel top and bottom
     * margins, 5 by 2 pixel padding, and a background from mLabelColors, appended in call order.
     */
    private void addLabel(FlowLayout fl, MatchTag mt) {
        TextView tag = new TextView(mContext);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 0, 5);
        tag.setText(mt.getTag());
        tag.setPadding(5, 2, 5, 2);
        tag.setTextColor(mContext.getResources().getColor(R.color.base_color_white));
        tag.setBackgroundColor(mContext.getResources().getColor(RandomUtils.getRandom(mLabelColors)));
        fl.addView(tag, params);
    }

    /**
     * Adds the thumbnail at position as a width-by-width square with marginWidth pixels to its
     * right, center-cropped and loaded from its origin URL.
     */
    private void addViews(LinearLayout view, final ArrayList<String> imgsList, int marginWidth, int width, final int position) {
        String origin = imgsList.get(position);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(0, 0, marginWidth, 0);
        ImageView img = new ImageView(mContext);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setMaxHeight(width);
        img.setMaxWidth(width);
        img.setPadding(3, 3, 3, 3);
        imageLoader.displayImage(origin, img, options);
        view.addView(img, lp);

        // imgsList and position are final so the listener can capture them. A tap sends the whole
        // list as img_path and the tapped index as index, so the detail screen can open at that
        // image.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImgDetailsActivity.class);
                intent.putStringArrayListExtra("img_path", imgsList);
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Caches the row's child views, including the two containers that getView empties on reuse.
     */
    class ViewHolder {
        TextView mTv_msg;
        LinearLayout mLl_img_content;
        TextView mTv_issue_time;
        TextView mTv_issue_praisenum;
        TextView mTv_issue_commentsNum;
        RoundImageView mRiv_head;
        TextView mTv_name;
        TextView mTv_loc;
        FlowLayout mFlTagContent;
    }
}
