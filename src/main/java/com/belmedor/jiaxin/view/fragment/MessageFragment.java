/*
 * Shows a message list filled with generated sample entries. Twelve Message objects are built with
 * fixed text and a generated name and handed to the adapter. On pull-down the list is built again
 * after a two-second delay and passed to the adapter, which ends the pull. Only pulling from the
 * start is enabled, so there is no paging.
 */
package com.belmedor.jiaxin.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.MsgListViewAdapter;
import com.belmedor.jiaxin.bean.Message;
import com.belmedor.jiaxin.utils.RandomUtils;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView mPullListView;
    private MsgListViewAdapter mAdapter;
    private ArrayList<Message> mMsgArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_message, container, false);
        initView(inflateView);
        initData();
        return inflateView;
    }

    @Override
    protected void initView(View inflateView) {
        initTitleBar(inflateView);
        mATitleBar.setTitle(getString(R.string.message));

        mPullListView = (PullToRefreshListView) inflateView.findViewById(R.id.ptrl_content);
    }

    private void initData() {
        simulateData();

        // Only pull-from-start is enabled, so onRefresh is reached only through the header.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullListView.setOnRefreshListener(this);
        mAdapter = new MsgListViewAdapter(getActivity(), mMsgArray);
        mPullListView.setAdapter(mAdapter);
    }

    /**
     * Each call replaces mMsgArray with a new list, so the adapter has to be handed the new
     * reference, as onRefresh does. Each name joins the results of two RandomUtils.getRandom
     * calls, one per string pool, and i from 0 to 11 fills two of the fields as text.
     */
    private void simulateData() {
        mMsgArray = new ArrayList<>();
        String randomStr1 ="\u8d75\u94b1\u5b59\u674e\u5468\u5434\u90d1\u738b\u51af\u9648\u891a\u536b\u848b\u6c88\u97e9\u6768\u6731\u79e6\u5c24\u8bb8\u4f55\u5415\u65bd\u5f20\u5b54\u66f9\u4e25\u534e\u91d1\u9b4f\u9676\u59dc\u621a\u8c22\u90b9\u55bb\u67cf\u6c34\u7aa6\u7ae0";
        String randomStr2 = "\u6866\u714a\u88f4\u8317\u67d2\u6c50\u82d2\u59c8\u67c3\u6faa\u74f4\u5919\u6f46 \u6e6e \u829c \u7f15\u59dd\u865e\u94b0\u7199\u66e6\u5c39\u4edf";

        for (int i = 0; i < 12; i++) {
            String name = RandomUtils.getRandom(randomStr1, 1) + RandomUtils.getRandom(randomStr2, 1);
            Message msg = new Message("孙悟空：师傅，等等我。。。", "" + i, "123", "唐三藏",
                    "" + i , name, "1" , "12");
            mMsgArray.add(msg);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The refresh is simulated: after 2000 ms the data is rebuilt, the adapter gets the new
        // list and the pull animation ends, all on mHandler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                simulateData();
                mAdapter.setDataChanged(mMsgArray);
                mPullListView.onRefreshComplete();
            }
        }, 2000);
    }

    /**
     * Created with the looper of the creating thread, which is the main thread for a fragment
     * field, so the delayed runnable can touch views.
     */
    Handler mHandler = new Handler();

}
