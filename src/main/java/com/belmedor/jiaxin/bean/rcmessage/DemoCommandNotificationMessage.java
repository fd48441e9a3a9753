package com.belmedor.jiaxin.bean.rcmessage;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义命令通知消息
 */
public class DemoCommandNotificationMessage extends MessageContent {
}
