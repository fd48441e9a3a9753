// Stand-in for the IM kit (the IM service can't be had here): works on the in-memory RongIMClient and
// opens chats with the same rong:// intent the kit fires, so the app's ConversationActivity opens.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;

/**
 * Connects to no server in this stub: init, registerMessageType and registerMessageTemplate do
 * nothing, connect passes the token to the in-memory RongIMClient, which answers at once, and
 * every change there re-sends the unread total to the one registered listener.
 */
public class RongIM {

    private static RongIM sInstance;
    private OnReceiveUnreadCountChangedListener mCountListener;
    private Conversation.ConversationType[] mCountTypes;

    private RongIM() {
        RongIMClient.getInstance().observable.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyUnreadCount();
            }
        });
    }

    public static void init(Context context) {
    }

    /** 内存中无需解码, 只接受注册 */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
        return getInstance();
    }

    public static RongIM getInstance() {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
        return sInstance;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        mCountListener = listener;
        mCountTypes = types;
        notifyUnreadCount();
    }

    private void notifyUnreadCount() {
        if (mCountListener != null) {
            mCountListener.onMessageIncreased(RongIMClient.getInstance().getUnreadCount(mCountTypes));
        }
    }

    /**
     * The isReceivePush argument is ignored in this stub; disconnecting only clears the client's
     * current user id.
     */
    public void disconnect(boolean isReceivePush) {
        RongIMClient.getInstance().disconnect();
    }

    public void startPrivateChat(Context context, String userId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, userId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    /** rong://<包名>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().setTitle(type, targetId, title);
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void refreshGroupInfoCache(Group group) {
        RongIMClient.getInstance().setTitle(Conversation.ConversationType.GROUP, group.getId(), group.getName());
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
