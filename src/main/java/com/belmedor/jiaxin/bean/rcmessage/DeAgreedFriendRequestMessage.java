package com.belmedor.jiaxin.bean.rcmessage;

import io.rong.imlib.model.MessageContent;

/**
 * 同意好友请求消息
 */
public class DeAgreedFriendRequestMessage extends MessageContent {
}
