package com.belmedor.jiaxin.bean.event;

/**
 * 加入或退出活动
 */
public class JoinOrQuitActEvent {

    public enum ACTION {
        JOIN, QUIT
    }

    private ACTION action;

    public JoinOrQuitActEvent(ACTION action) {
        this.action = action;
    }

    public ACTION getAction() {
        return action;
    }
}
