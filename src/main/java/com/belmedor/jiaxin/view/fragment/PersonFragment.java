/*
 * Shows the profile tab for the user whose phone number is stored in preferences: avatar, name,
 * account number and credits, plus rows that open the posting, history and settings screens.
 * onCreateView subscribes to EventBus, binds views in initView, then initData loads the Self
 * record from SelfDao and fills the header through resetView. Location events cache coordinates
 * and an address that are later handed to the posting screen, while update events reload the
 * record and refresh the avatar or name. The EventBus subscription lasts until onDestroy.
 */
package com.belmedor.jiaxin.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.event.GDLocEvent;
import com.belmedor.jiaxin.bean.event.UpdateInfoEvent;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.view.HistoryInfoActivity;
import com.belmedor.jiaxin.view.ImgDetailsActivity;
import com.belmedor.jiaxin.view.IssueInfoActivity;
import com.belmedor.jiaxin.view.PersonalProfileActivity;
import com.belmedor.jiaxin.view.SettingActivity;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PersonFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PersonFragment.class.getSimpleName();
    private ImageView mHistoryInfoLmb_right_img;
    private ImageView mIssueInfoLmb_right_img;
    private ImageView mSettingLmb_right_img;
    private RoundImageView mRivHead;
    private ImageView mHistoryInfoLmb_left_img;
    private TextView mHistoryInfoLmb_left_text;
    private ImageView mIssueInfoLmb_left_img;
    private TextView mIssueInfoLmb_left_text;
    private TextView mSettingLmb_left_text;
    private ImageView mSettingLmb_left_img;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Local record of the user; stays null when no row matches the stored phone number, and every
     * click or refresh path that reads it checks for that first.
     */
    private Self mSelf;
    /**
     * Last position delivered by a GDLocEvent; until one arrives these stay 0.0 and address stays
     * null, and those values are what the posting screen receives.
     */
    private double latitude;
    private double longitude;
    private String address;
    private TextView mTvJxNo;
    private TextView mTvCredit;
    private TextView mTvName;
    private ImageView mIvV;

    /**
     * initView must run before initData, because initData ends in resetView, which writes into the
     * views bound there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_person,
                container, false);

        // Registering a subscriber that is already registered makes EventBus throw, so a fragment
        // whose view is recreated checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView(inflateView);
        initData();
        return inflateView;
    }

    @Override
    protected void initView(View inflateView) {
        // initTitleBar has to run before mATitleBar is used on the next line.
        initTitleBar(inflateView);
        mATitleBar.setTitle(getString(R.string.person));
        mRivHead = (RoundImageView) inflateView.findViewById(R.id.riv_head);
        mTvName = (TextView) inflateView.findViewById(R.id.tv_name);
        mIvV = (ImageView) inflateView.findViewById(R.id.iv_v);
        mTvJxNo = (TextView) inflateView.findViewById(R.id.tv_jiaxin_no);
        mTvCredit = (TextView) inflateView.findViewById(R.id.tv_credit);
        RelativeLayout mLlHeadCon = (RelativeLayout) inflateView.findViewById(R.id.ll_head);
        View vIssueInfo = inflateView.findViewById(R.id.issue_info);
        View vHistoryInfo = inflateView.findViewById(R.id.history_info);
        View vSetting = inflateView.findViewById(R.id.setting);

        // The three rows share one item layout, so each child is looked up inside its own row view
        // rather than in the whole fragment view.
        mIssueInfoLmb_left_img = (ImageView) vIssueInfo.findViewById(R.id.lmb_left_img);
        mIssueInfoLmb_left_text = (TextView) vIssueInfo.findViewById(R.id.lmb_left_text);
        mIssueInfoLmb_right_img = (ImageView) vIssueInfo.findViewById(R.id.lmb_right_img);
        mHistoryInfoLmb_left_img = (ImageView) vHistoryInfo.findViewById(R.id.lmb_left_img);
        mHistoryInfoLmb_left_text = (TextView) vHistoryInfo.findViewById(R.id.lmb_left_text);
        mHistoryInfoLmb_right_img = (ImageView) vHistoryInfo.findViewById(R.id.lmb_right_img);
        mSettingLmb_left_img = (ImageView) vSetting.findViewById(R.id.lmb_left_img);
        mSettingLmb_left_text = (TextView) vSetting.findViewById(R.id.lmb_left_text);
        mSettingLmb_right_img = (ImageView) vSetting.findViewById(R.id.lmb_right_img);

        /** 设置左侧图片和文字及右侧箭头 */
        mIssueInfoLmb_left_img.setImageResource(R.drawable.icon_issueinfo);
        mHistoryInfoLmb_left_img.setImageResource(R.drawable.icon_historyinfo);
        mSettingLmb_left_img.setImageResource(R.drawable.icon_setting);
        mIssueInfoLmb_left_text.setText("发布信息");
        mHistoryInfoLmb_left_text.setText("历史信息");
        mSettingLmb_left_text.setText("设置");
        mIssueInfoLmb_right_img.setVisibility(View.VISIBLE);
        mHistoryInfoLmb_right_img.setVisibility(View.VISIBLE);
        mSettingLmb_right_img.setVisibility(View.VISIBLE);

        // Both the avatar and the header container take clicks; onClick tells them apart by view
        // id.
        mRivHead.setOnClickListener(this);
        mLlHeadCon.setOnClickListener(this);
        vIssueInfo.setOnClickListener(this);
        vHistoryInfo.setOnClickListener(this);
        vSetting.setOnClickListener(this);
    }

    public static final int MODE_LOAD_NET_DATA = 0x1f5;
    public static final int MODE_LOAD_LOC_DATA = 0x1f6;

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Reads the phone number kept under "user_phone_num" and uses it as the lookup key for the
        // local user record.
        String phone = PreferencesUtils.getString(getActivity(), "user_phone_num");
        mSelf = SelfDao.getInstance(getActivity()).findByPhone(phone);
        handleLocData();
    }

    /**
     * With no stored record the header keeps whatever the layout shows by default.
     */
    private void handleLocData() {
        if (mSelf != null) {
            resetView();
        }
    }

    private void resetView() {
        imageLoader.displayImage(mSelf.getPortrait(), mRivHead, options);
        // Prefixing an empty string turns the credits value into text, so a value of 120 is shown
        // as "120".
        mTvCredit.setText("" + mSelf.getCredits());
        mTvName.setText(mSelf.getUsername());
        mTvJxNo.setText("加信号: " + mSelf.getJid());
    }

    /**
     * Redraws the header when a MODE_LOAD_LOC_DATA message arrives and a record is loaded;
     * returning false leaves the message unconsumed.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_LOAD_LOC_DATA:
                    if (mSelf != null) {
                        resetView();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the image viewer with a one-item list holding the portrait and index 0;
            // nothing happens while mSelf is null.
            case R.id.riv_head:
                if (mSelf == null) {
                    break;
                }
                ArrayList<String> imgsList = new ArrayList<>();
                imgsList.add(mSelf.getPortrait());
                Intent imgIntent = new Intent(getActivity(), ImgDetailsActivity.class);
                imgIntent.putStringArrayListExtra("img_path", imgsList);
                imgIntent.putExtra("index", 0);
                startActivity(imgIntent);
                break;
            case R.id.ll_head:
                startAct(getActivity(), PersonalProfileActivity.class);
                break;
            case R.id.issue_info:
                // Passes the most recently cached location; if no location event has arrived yet
                // this is 0.0, 0.0 and a null address.
                Intent issueIntent = new Intent(getActivity(), IssueInfoActivity.class);
                issueIntent.putExtra("latitude", latitude);
                issueIntent.putExtra("longitude", longitude);
                issueIntent.putExtra("address", address);
                startAct(getActivity(), issueIntent);
                break;
            case R.id.history_info:
                // The history screen needs the user's uid, name and portrait, so this row does
                // nothing without a loaded record.
                if (mSelf == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), HistoryInfoActivity.class);
                intent.putExtra("uid", mSelf.getUid());
                intent.putExtra("username", mSelf.getUsername());
                intent.putExtra("portrait", mSelf.getPortrait());
                // Sends the fixed value 5002 as an extra named request_code, not as an activity
                // result request code.
                intent.putExtra("request_code", 5002);
                startAct(getActivity(), intent);
                break;
            case R.id.setting:
                startAct(getActivity(), SettingActivity.class);
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread; it only caches the fields and does not touch any
     * view.
     */
    public void onEventMainThread(GDLocEvent event) {
        latitude = event.latitude;
        longitude = event.longitude;
        address = event.address;
    }

    /**
     * Reloads the record from the database on every update instead of patching the cached copy, so
     * mSelf reflects the latest stored data even when neither branch below applies.
     */
    public void onEventMainThread(UpdateInfoEvent event) {
        String phone = PreferencesUtils.getString(getActivity(), "user_phone_num");
        mSelf = SelfDao.getInstance(getActivity()).findByPhone(phone);
        if (mSelf == null) {
            return;
        }
        // A HEAD update redraws only the avatar and a POSTINFO update only the name; any other
        // type changes mSelf but leaves the views as they are.
        if (event.getTypeInfo() == UpdateInfoEvent.TypeInfo.HEAD) {
            // 刷新头像
            imageLoader.displayImage(mSelf.getPortrait(), mRivHead, options);
        } else if (event.getTypeInfo() == UpdateInfoEvent.TypeInfo.POSTINFO) {
            // 刷新昵称
            mTvName.setText(StringUtils.nullStrToEmpty(mSelf.getUsername()));

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the coordinates are written to the bundle; address is not included.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so once the fragment is destroyed it receives
        // no more location or update events.
        EventBus.getDefault().unregister(this);
    }
}
