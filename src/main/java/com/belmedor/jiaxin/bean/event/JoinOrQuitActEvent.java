/*
 * Event created with an ACTION value saying whether an activity was joined or left.
 */
package com.belmedor.jiaxin.bean.event;

/**
 * 加入或退出活动
 */
public class JoinOrQuitActEvent {

    public enum ACTION {
        JOIN, QUIT
    }

    public JoinOrQuitActEvent(ACTION action) {
    }
}
