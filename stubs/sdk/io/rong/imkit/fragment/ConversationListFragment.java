// Stand-in for the IM kit's conversation list (the IM service can't be had here): lists the in-memory
// conversations, newest first, and opens one on a tap.
package io.rong.imkit.fragment;

import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * This stub shows each conversation as one text row: the title, the unread count in parentheses
 * when above zero, and the latest message's text. The rows are rebuilt from the in-memory client
 * on every change, and setUri's empty body means no aggregation setting takes effect.
 */
public class ConversationListFragment extends Fragment {

    private ArrayAdapter<String> mAdapter;
    private List<Conversation> mConversations;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    /** 会话类型的聚合设置, 此处不用 */
    public void setUri(Uri uri) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = mConversations.get(position);
                RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), c.getConversationTitle());
            }
        });
        RongIMClient.getInstance().observable.registerObserver(mObserver);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().observable.unregisterObserver(mObserver);
    }

    private void refresh() {
        mConversations = RongIMClient.getInstance().getConversationList();
        mAdapter.clear();
        for (Conversation c : mConversations) {
            int unread = c.getUnreadMessageCount();
            mAdapter.add(c.getConversationTitle() + (unread > 0 ? " (" + unread + ")" : "") + "\n" + summary(c.getLatestMessage()));
        }
    }

    static String summary(MessageContent content) {
        return ((TextMessage) content).getContent();
    }
}
