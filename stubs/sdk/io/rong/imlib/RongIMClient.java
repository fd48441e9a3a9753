// Stand-in for the IM SDK client: the IM service can't be had here, so this keeps this process's
// conversations and messages in memory. deliver() is how a message from another user arrives; none
// arrives from a group quit in this process.
package io.rong.imlib;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * This stub keeps all state in this process and contacts no IM service, and every operation calls
 * back at once. Sending, delivering, read-clearing and title changes all pass through store or
 * find and then fire observable, which the kit's fragments and RongIM's unread counter listen to.
 */
public class RongIMClient {

    private static RongIMClient sInstance;
    /** 会话或消息有变化时通知 */
    public final DataSetObservable observable = new DataSetObservable();
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, String> titles = new HashMap<String, String>();
    /** 已退出的群组, 不再收到其消息 */
    private final Set<String> quitGroups = new HashSet<String>();
    private String currentUserId;
    private OnReceiveMessageListener receiveListener;

    public static RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    /** token 为 "im-<userId>" 或 userId 本身 */
    public void connect(String token, ConnectCallback callback) {
        // Unlike a real token check, any non-empty token is accepted here. For example, "im-42"
        // becomes user "42", and "42" stays "42".
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return;
        }
        currentUserId = token.startsWith("im-") ? token.substring(3) : token;
        callback.onSuccess(currentUserId);
    }

    public void disconnect() {
        currentUserId = null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Joining succeeds without a server and only re-enables delivery for the group and records its
     * title; onError is never called.
     */
    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        quitGroups.remove(groupId);
        setTitle(Conversation.ConversationType.GROUP, groupId, groupName);
        callback.onSuccess();
    }

    public void quitGroup(String groupId, OperationCallback callback) {
        quitGroups.add(groupId);
        callback.onSuccess();
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = find(conversations, type, targetId);
        conversations.remove(conversation);
        observable.notifyChanged();
        callback.onSuccess(conversation != null);
    }

    /** 会话列表, 最新的在前 */
    public List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(conversations);
    }

    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
                list.add(m);
            }
        }
        return list;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = new Message(type, targetId, currentUserId, content);
        // A message sent by this user adds 0 to the unread count, while deliver adds 1.
        store(message, 0);
        return message;
    }

    /** 模拟 IM 服务投递一条他人的消息: 存为未读并通知监听; 已退出的群组的消息不投递 (返回 null) */
    public Message deliver(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        if (type == Conversation.ConversationType.GROUP && quitGroups.contains(targetId)) {
            return null;
        }
        Message message = new Message(type, targetId, senderUserId, content);
        store(message, 1);
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
        return message;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = find(conversations, type, targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            observable.notifyChanged();
        }
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation c : conversations) {
            for (Conversation.ConversationType type : types) {
                if (c.getConversationType() == type) {
                    count += c.getUnreadMessageCount();
                }
            }
        }
        return count;
    }

    /** 会话标题 (来自开聊、入群、群信息刷新) */
    public void setTitle(Conversation.ConversationType type, String targetId, String title) {
        titles.put(type.getName() + "/" + targetId, title);
        Conversation conversation = find(conversations, type, targetId);
        if (conversation != null) {
            conversation.setConversationTitle(title);
            observable.notifyChanged();
        }
    }

    private void store(Message message, int unread) {
        messages.add(message);
        Conversation conversation = find(conversations, message.getConversationType(), message.getTargetId());
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            String title = titles.get(message.getConversationType().getName() + "/" + message.getTargetId());
            conversation.setConversationTitle(title != null ? title : message.getTargetId());
        }
        conversations.remove(conversation);
        conversations.add(0, conversation);
        conversation.setLatestMessage(message.getContent());
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + unread);
        observable.notifyChanged();
    }

    private static Conversation find(List<Conversation> list, Conversation.ConversationType type, String targetId) {
        for (Conversation c : list) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        return null;
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
    }
}
