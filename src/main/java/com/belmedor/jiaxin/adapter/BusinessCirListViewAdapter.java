/*
 * Binds a list of BusinessCirEntry objects to list rows. Each row shows an avatar loaded through
 * the shared ImageLoader, the user name, the creation time, the distance, a row of colored tag
 * chips and a text body. getView reuses inflated rows through a ViewHolder kept as the view tag.
 * On each bind it decodes two JSON strings from the entry: a tags array that becomes TagsEntity
 * chips in the FlowLayout, and a content object whose txt field fills the body. setDataChanged
 * swaps in a new list reference and asks the list to redraw.
 */
package com.belmedor.jiaxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.utils.RandomUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BusinessCirListViewAdapter extends BaseAdapter {


    /**
     * Kept so addLabel can build chip TextViews and resolve color resources.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BusinessCirEntry> mBusinessCirEntryList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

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

    public BusinessCirListViewAdapter(Context context, List<BusinessCirEntry> businessCirEntries) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mBusinessCirEntryList = businessCirEntries;

        imageLoader = ImageLoader.getInstance();
        // One set of display options is built per adapter and reused for every avatar: a loading
        // placeholder, one failure image for both empty and failed URIs, and memory plus disk
        // caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_load_failed) // resource or drawable
                .showImageOnFail(R.drawable.icon_load_failed) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    /**
     * Replaces the backing list by reference and triggers a redraw. getCount calls size on this
     * list, so null must not be passed.
     */
    public void setDataChanged (List<BusinessCirEntry> businessCirEntries) {
        mBusinessCirEntryList = businessCirEntries;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mBusinessCirEntryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBusinessCirEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once. Later binds reach them
        // through the holder stored in the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_business_cir, null);
            holder = new ViewHolder();
            holder.mRivHead = (RoundImageView) convertView.findViewById(R.id.riv_head);
            holder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.mFl_tags_content = (FlowLayout) convertView.findViewById(R.id.fl_tags_content);
            holder.mTv_demand = (TextView) convertView.findViewById(R.id.tv_demand);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the chips of the entry it showed before, so they are
            // cleared here. Without this, tags from several entries would pile up in one row.
            holder.mFl_tags_content.removeAllViews();
        }
        BusinessCirEntry entry = mBusinessCirEntryList.get(position);
        // With a null entry, only the chip clearing above applies, and the row's other views keep
        // whatever they held.
        if (entry!=null) {
            //设置头像
            imageLoader.displayImage(entry.getPortrait(), holder.mRivHead,options);
            //设置用户名
            holder.mTv_name.setText(entry.getUsername());
            //设置发表时间
            holder.mTv_time.setText(entry.getCreate_time());
            //设置距离
            holder.mTv_distance.setText(entry.getDistance() + "");
            //设置标签
            String entryTags = entry.getTags();
            // Tags are collected here first and turned into chips only after the try. A JSON error
            // part-way still keeps the tags parsed before it; for example, if the third element is
            // not an object, the first two still become chips.
            List<BusinessCirEntry.TagsEntity> tagsList = new ArrayList<>();
            if (!TextUtils.isEmpty(entryTags)) {
                try {
                    // entryTags is expected to be a JSON array of objects. Each object is
                    // serialized again and mapped by Gson onto a TagsEntity.
                    JSONArray ja = new JSONArray(entryTags);
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BusinessCirEntry.TagsEntity>() {
                            }.getType();
                            BusinessCirEntry.TagsEntity tag = gson.fromJson(ja.getJSONObject(i).toString(), type);
                            tagsList.add(tag);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed tags string only prints the stack trace, and the row is still
                    // bound with whatever tags were parsed.
                    e.printStackTrace();
                }
            }
            if (tagsList.size() > 0) {
                for (int i = 0; i < tagsList.size(); i++) {
                    addLabel(holder.mFl_tags_content, tagsList.get(i));
                }
            }
            //设置发表内容
            String content = entry.getContent();
            // Reset first so a recycled row does not keep the previous entry's body text.
            holder.mTv_demand.setText("");
            if (!TextUtils.isEmpty(content)) {
                // content is a JSON object string, and Gson maps it onto a ContentEntity whose txt
                // field becomes the body.
                Gson gson = new Gson();
                Type type = new TypeToken<BusinessCirEntry.ContentEntity>() {
                }.getType();
                BusinessCirEntry.ContentEntity contentEntity = gson.fromJson(content, type);
                // If content is empty or parses to null, mTv_demand stays empty.
                if (contentEntity != null) {
                    holder.mTv_demand.setText(StringUtils.nullStrToEmpty(contentEntity.getTxt()));
                }
            }
        }
        return convertView;
    }


    /**
     * Builds one chip: a wrap-content TextView with white text, a 10-pixel left margin and 5-pixel
     * top and bottom margins, padding of 5 by 2 pixels, and a background color taken from
     * mLabelColors. Chips are appended in call order, so they follow the order of the tags array.
     */
    private void addLabel(FlowLayout fl, BusinessCirEntry.TagsEntity tagsEntity) {
        TextView tag = new TextView(mContext);
        ViewGroup.MarginLayoutParams params =new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,5,0,5);
        tag.setText(tagsEntity.getTag());
        tag.setPadding(5,2,5,2);
        tag.setTextColor(mContext.getResources().getColor(R.color.base_color_white));
        tag.setBackgroundColor(mContext.getResources().getColor(RandomUtils.getRandom(mLabelColors)));
        fl.addView(tag, params);
    }

    /**
     * Caches the row's child views so that binds after the first skip findViewById.
     */
    class ViewHolder {
        RoundImageView mRivHead;
        TextView mTv_name;
        TextView mTv_time;
        TextView mTv_distance;
        FlowLayout mFl_tags_content;
        TextView mTv_demand;
    }
}
