/*
 * Event created with an ACTION value saying whether a group was joined or left.
 */
package com.belmedor.jiaxin.bean.event;

/**
 * 加入或退出群组
 */
public class JoinOrQuitGroupEvent {

    public enum ACTION {
        JOIN, QUIT
    }

    public JoinOrQuitGroupEvent(ACTION action) {
    }
}
