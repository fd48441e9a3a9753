/*
 * Lists the device contacts so the user can pick phone numbers to invite. Contacts are loaded on a
 * background thread with retries, then handed to ContactListViewAdapter together with
 * mCheckedArray. Item taps toggle a contact's phone number in that list and pass both lists back
 * to the adapter. A progress dialog covers the load and is closed whether or not any contacts were
 * found.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.ContactListViewAdapter;
import com.belmedor.jiaxin.bean.Contact;
import com.belmedor.jiaxin.utils.ContactUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DrawableCenterButton;

import java.util.ArrayList;
import java.util.List;

public class GetContactsActivity extends BaseActivity {

    // 邀请通讯录伙伴
    private AppTitleBar mAtb;
    private ListView mLvContacts;
    private DrawableCenterButton mBtnContacts;
    private List<Contact> mAllContacts;
    private ContactListViewAdapter mAdapter;
    /**
     * Holds the selected phone numbers and is shared with the adapter. Entries are matched by
     * string value, so a selection follows the number, not the list position.
     */
    private ArrayList<String> mCheckedArray;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAct();
    }



    private void initView() {
        setContentView(R.layout.activity_get_contacts);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mLvContacts = (ListView) findViewById(R.id.lv_contacts);
        mBtnContacts = (DrawableCenterButton) findViewById(R.id.btn_contacts);
        mAtb.setLeftBtn("").setTitle("邀请通讯录伙伴");
    }

    private void initData() {
        mCheckedArray = new ArrayList<>();

        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to five attempts, with a 300 ms pause after each empty result, so at most
                // about 1.5 s of waiting before the loop gives up.
                for (int i = 0; i < 5; i++) {
                    mAllContacts = ContactUtils.getAllContacts(GetContactsActivity.this);
                    if (mAllContacts != null && mAllContacts.size() > 0)
                        break;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // With no contacts no adapter is set, the list stays empty and the click listener
                // never fires.
                if (mAllContacts != null && mAllContacts.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 数据获取完成
                            mAdapter = new ContactListViewAdapter(GetContactsActivity.this, mAllContacts, mCheckedArray);
                            mLvContacts.setAdapter(mAdapter);
                            dismissProgressDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }

            }
        }).start();


    }

    private void initAct() {
        mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the number: it is added if absent, otherwise its first equal entry is
                // removed.
                boolean contains = mCheckedArray.contains(mAllContacts.get(position).getPhone());
                if (!contains) {
                    mCheckedArray.add(mAllContacts.get(position).getPhone());
                } else {
                    mCheckedArray.remove(mAllContacts.get(position).getPhone());
                }
                mAdapter.setDataChanged(mAllContacts, mCheckedArray);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog in case the loading thread has not finished when the screen is
        // destroyed.
        dismissProgressDialog();
    }
}
