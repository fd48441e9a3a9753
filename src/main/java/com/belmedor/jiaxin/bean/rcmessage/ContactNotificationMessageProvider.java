package com.belmedor.jiaxin.bean.rcmessage;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 好友通知消息模板
 */
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<DeAgreedFriendRequestMessage> {
}
