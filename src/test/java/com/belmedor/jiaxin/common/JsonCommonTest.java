/*
 * Checks JsonCommon's parsers on the JSON text that ParnterInfo keeps for tags, active friends and
 * joined groups. ParnterInfo.parse first turns a user object into that text, and the parsers turn
 * it back into lists. Null or empty input text gives null, while an empty or null array in the
 * JSON gives an empty list.
 */
package com.belmedor.jiaxin.common;

import com.belmedor.jiaxin.bean.ActiveFriend;
import com.belmedor.jiaxin.bean.JoinedGroup;
import com.belmedor.jiaxin.bean.ParnterInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonCommonTest {

    /** /user/info 的 data 经 ParnterInfo.parse 存成 JSON 文本, PartnerInfoActivity 再解析回来; 缺或为 null 的数组算空, 其后的字段照常读 */
    @Test
    public void partnerInfoArraysParseBackFromTheirText() throws Exception {
        ParnterInfo pi = ParnterInfo.parse(new JSONObject("{\"uid\":\"u1\",\"tags\":[\"外贸\",\"物流\"],"
                + "\"active_friends\":[{\"uid\":\"u2\",\"username\":\"李四\",\"portrait\":\"b.png\"},{\"uid\":\"u3\"}],"
                + "\"joined_groups\":[{\"gid\":5,\"name\":\"商会\"}]}"));

        // Tags come back in their array order.
        assertEquals(Arrays.asList("外贸", "物流"), JsonCommon.parseTag(pi.getTags()));
        List<ActiveFriend> friends = JsonCommon.parseActiveFriend(pi.getActive_friends());
        assertEquals(2, friends.size());
        assertEquals("李四", friends.get(0).getUsername());
        assertEquals("b.png", friends.get(0).getPortrait());
        assertEquals("u3", friends.get(1).getUid());
        // A friend without a username gets an empty string, not null.
        assertEquals("", friends.get(1).getUsername());
        List<JoinedGroup> groups = JsonCommon.parseJoinedGroups(pi.getJoined_groups());
        assertEquals(5, groups.get(0).getGid());
        assertEquals("商会", groups.get(0).getName());

        // Arrays that are present but empty must still give empty lists rather than null.
        pi = ParnterInfo.parse(new JSONObject("{\"uid\":\"u1\",\"active_friends\":[],\"joined_groups\":[]}"));
        assertTrue(JsonCommon.parseActiveFriend(pi.getActive_friends()).isEmpty());
        assertTrue(JsonCommon.parseJoinedGroups(pi.getJoined_groups()).isEmpty());

        pi = ParnterInfo.parse(new JSONObject("{\"uid\":\"u1\",\"username\":\"李四\",\"active_friends\":null,\"email\":\"a@b.cn\"}"));
        assertEquals("李四 a@b.cn", pi.getUsername() + " " + pi.getEmail());
        assertTrue(JsonCommon.parseActiveFriend(pi.getActive_friends()).isEmpty());
        assertTrue(JsonCommon.parseJoinedGroups(pi.getJoined_groups()).isEmpty());
    }

    @Test
    public void nullOrEmptyTextGivesNull() throws Exception {
        // Here null comes back instead of an empty list, so a caller iterating the result needs a
        // null check.
        assertNull(JsonCommon.parseTag(null));
        assertNull(JsonCommon.parseTag(""));
        assertNull(JsonCommon.parseActiveFriend(null));
        assertNull(JsonCommon.parseJoinedGroups(""));
    }
}
