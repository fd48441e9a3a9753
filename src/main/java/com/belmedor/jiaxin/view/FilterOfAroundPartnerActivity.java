/*
 * Lets the user choose a gender filter (any, "男" or "女") and one of four sort orders, starting
 * from the "mGender" and "mOrder" extras. Confirm posts a PartnerConditionEvent on the default
 * EventBus and closes the screen. Each button group acts as a single choice: the selected position
 * is kept in mCurIndex_Gender or mCurIndex_Filter, and onClick moves the selected state. init must
 * call initView first, because initData and initAction both use the button arrays it builds.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.event.PartnerConditionEvent;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DrawableCenterButton;

import de.greenrobot.event.EventBus;

public class FilterOfAroundPartnerActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtn_gender1;
    private Button mBtn_gender2;
    private Button mBtn_gender3;
    private Button mBtn_filter1;
    private Button mBtn_filter2;
    private Button mBtn_filter3;
    private Button mBtn_filter4;
    private Button[] mGenderBtns;
    private Button[] mFilterBtns;
    private AppTitleBar mAtb;

    /**
     * Positions in mGenderBtns/mGenders and mFilterBtns/mFiltersIndex; they must stay in step with
     * the button that is shown selected.
     */
    private int mCurIndex_Gender = 0;
    private int mCurIndex_Filter = 0;
    /**
     * Set as button tags in initAction and matched in onClick; as final int fields with constant
     * values they can be used as case labels.
     */
    public final int Tag_Gender = 101;
    public final int Tag_Filter = 102;

    /**
     * Position 0 ("") means no gender filter, and that empty string is posted as-is.
     */
    private String[] mGenders = {"", "男", "女"};
    private String[] mFilters = {"默认", "时间", "距离", "信用"};
    /**
     * Maps button positions 0..3 to the order codes 1..4 that are posted; for example, the third
     * button (index 2) posts 3.
     */
    private int[] mFiltersIndex = {1, 2, 3, 4};
    private String mGender;
    private int mOrder;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_of_around_partner);
        initView();
        initData();
        initAction();
    }

    private void initData() {
        mGender = getIntent().getStringExtra("mGender");
        // mOrder must be 1..4; it indexes mFilterBtns after subtracting 1, and defaults to 1
        // ("默认").
        mOrder = getIntent().getIntExtra("mOrder", 1);
        if (!TextUtils.isEmpty(mGender)) {
            // The search starts at 1 because "" is handled by the else branch; a non-empty value
            // matching neither entry leaves every gender button unselected, with index 0, so
            // confirming then posts "".
            for (int i = 1; i < mGenders.length; i++) {
                if (mGender.equals(mGenders[i])) {
                    mGenderBtns[i].setSelected(true);
                    mCurIndex_Gender = i;
                    break;
                }
            }
        }else{
            mGenderBtns[0].setSelected(true);
            mCurIndex_Gender = 0;
        }
        // For example, mOrder 3 selects mBtn_filter3 and sets index 2; the reverse of the mapping
        // in mFiltersIndex.
        mFilterBtns[mOrder-1].setSelected(true);
        mCurIndex_Filter = mOrder-1;
    }

    private void initAction() {
        for (Button btn : mGenderBtns) {
            btn.setOnClickListener(this);
            // The int is boxed to an Integer as the tag, and onClick unboxes it.
            btn.setTag(Tag_Gender);
        }
        for (Button btn : mFilterBtns) {
            btn.setOnClickListener(this);
            btn.setTag(Tag_Filter);
        }
    }

    private void initView() {
        initTitleBar();
        mBtn_gender1 = (Button) findViewById(R.id.btn_gender1);
        // These two buttons are DrawableCenterButton in the layout; the cast still fits the Button
        // fields.
        mBtn_gender2 = (DrawableCenterButton) findViewById(R.id.btn_gender2);
        mBtn_gender3 = (DrawableCenterButton) findViewById(R.id.btn_gender3);
        mBtn_filter1 = (Button) findViewById(R.id.btn_filter1);
        mBtn_filter2 = (Button) findViewById(R.id.btn_filter2);
        mBtn_filter3 = (Button) findViewById(R.id.btn_filter3);
        mBtn_filter4 = (Button) findViewById(R.id.btn_filter4);

        mGenderBtns = new Button[]{mBtn_gender1, mBtn_gender2, mBtn_gender3};
        // Array order must match mGenders and mFiltersIndex, since the same index is used to look
        // up the posted values.
        mFilterBtns = new Button[]{mBtn_filter1, mBtn_filter2, mBtn_filter3, mBtn_filter4};
    }

    @Override
    protected void initTitleBar() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mAtb.setTitle(getString(R.string.filtrate))
                .setLeftBtn("")
                .setRightBtn(mRbtnClickListener, getString(R.string.sure));
    }

    View.OnClickListener mRbtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, gender index 2 and filter index 1 post ("女", 2).
            EventBus.getDefault().post(new PartnerConditionEvent(mGenders[mCurIndex_Gender], mFiltersIndex[mCurIndex_Filter]));
            finishWithAnim(FilterOfAroundPartnerActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        // Only buttons tagged in initAction use this listener; the title bar's confirm button has
        // its own, so the cast always finds an Integer here.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case Tag_Gender:
                for (int i = 0; i < mGenderBtns.length; i++) {
                    if (mGenderBtns[i].getId() == v.getId()) {
                        // Tapping the already selected button does nothing, so a second tap cannot
                        // clear the selection.
                        if (mCurIndex_Gender != i) {
                            mGenderBtns[i].setSelected(true);
                            // The new button is selected before the old one is deselected; the
                            // index check above ensures they are different buttons.
                            mGenderBtns[mCurIndex_Gender].setSelected(false);
                            mCurIndex_Gender = i;
                        }
                        break;
                    }
                }
                break;
            case Tag_Filter:
                for (int i = 0; i < mFilterBtns.length; i++) {
                    if (mFilterBtns[i].getId() == v.getId()) {
                        if (mCurIndex_Filter != i) {
                            // Same single-choice switch as for gender, applied to the four order
                            // buttons.
                            mFilterBtns[i].setSelected(true);
                            mFilterBtns[mCurIndex_Filter].setSelected(false);
                            mCurIndex_Filter = i;
                        }
                        break;
                    }
                }

                break;

        }
    }
}
