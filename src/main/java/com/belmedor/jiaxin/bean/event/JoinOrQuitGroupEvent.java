package com.belmedor.jiaxin.bean.event;

/**
 * 加入或退出群组
 */
public class JoinOrQuitGroupEvent {

    public enum ACTION {
        JOIN, QUIT
    }

    private ACTION action;

    public JoinOrQuitGroupEvent(ACTION action) {
        this.action = action;
    }

    public ACTION getAction() {
        return action;
    }
}
