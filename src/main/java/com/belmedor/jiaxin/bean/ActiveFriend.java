package com.belmedor.jiaxin.bean;

import org.json.JSONObject;

/**
 * 活跃好友/群成员：uid、username、portrait，与点赞用户同形，故复用 DiggUsersEntity
 */
public class ActiveFriend extends HistoryInfoDetail.DiggUsersEntity {

    /**
     * Missing keys become "" (group members may carry only uid and portrait).
     */
    public static ActiveFriend parse(JSONObject jo) {
        ActiveFriend friend = new ActiveFriend();
        friend.setUid(jo.optString("uid", ""));
        friend.setUsername(jo.optString("username", ""));
        friend.setPortrait(jo.optString("portrait", ""));
        return friend;
    }
}
