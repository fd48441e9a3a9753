/*
 * Checks the app's DAOs on Robolectric's database. It covers the logged-in user row, the feed,
 * history and group tables kept apart, and detail rows updated in place and looked up by key. All
 * twelve tables are cleared before and after each test, and once mid-test to stand for an account
 * switch.
 */
package com.belmedor.jiaxin.db;

import android.content.Context;

import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.Group;
import com.belmedor.jiaxin.bean.GroupInfo;
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.bean.ParnterInfo;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.bean.PartnerList;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.JsonCommon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** 与 LoginActivity 换账号时一样清空全部表(DAO 单例与库在测试间共用) */
    @Before
    @After
    public void clearAll() {
        AddressActDao.getInstance(ctx).clear();
        AddressGroupDao.getInstance(ctx).clear();
        AddressPartnerDao.getInstance(ctx).clear();
        AroundActDao.getInstance(ctx).clear();
        BusinessCirEntryDao.getInstance(ctx).clear();
        GroupDao.getInstance(ctx).clear();
        GroupInfoDao.getInstance(ctx).clear();
        HistoryInfoDao.getInstance(ctx).clear();
        PartnerCirEntryDao.getInstance(ctx).clear();
        PartnerDao.getInstance(ctx).clear();
        PartnerInfoDao.getInstance(ctx).clear();
        SelfDao.getInstance(ctx).clear();
    }

    @Test
    public void loginSelfIsFoundByUidPhoneAndJid() throws Exception {
        JSONObject data = new JSONObject("{\"uid\":\"u1\",\"jid\":20000001,\"token\":\"t\",\"username\":\"张三\","
                + "\"phone\":\"13800000001\",\"location\":\"江苏省 南京市\",\"tags\":[\"外贸\",\"物流\"]}");
        SelfDao dao = SelfDao.getInstance(ctx);
        dao.add(Self.parse(data));
        data.put("username", "张三丰");
        // Adding the same uid twice with a new username must leave one row holding the later name,
        // as findAll's size of 1 confirms.
        dao.add(Self.parse(data));

        Self self = dao.findByPhone("13800000001");
        assertEquals("张三丰", self.getUsername());
        assertEquals("江苏省 南京市", self.getLocation());
        // Tags are kept as JSON text and read back with JsonCommon.parseTag.
        assertEquals(Arrays.asList("外贸", "物流"), JsonCommon.parseTag(self.getTags()));
        // The input has no show_contact or show_location keys, yet both read as 1.
        assertEquals(1, self.getShow_contact());
        assertEquals(1, self.getShow_location());
        // The jid given as a JSON number is found again as the long 20000001.
        assertEquals("u1", dao.findByJid(20000001L).getUid());
        assertEquals(20000001L, dao.findByUid("u1").getJid());
        assertEquals(1, dao.findAll().size());
        // An unknown phone gives null rather than an exception.
        assertNull(dao.findByPhone("13800000002"));
    }

    @Test
    public void subclassTablesAreSeparateAndAccountSwitchEmptiesAll() throws Exception {
        // One post JSON is parsed into three entry types, each stored through its own DAO.
        JSONObject post = new JSONObject("{\"id\":7,\"uid\":\"u2\",\"username\":\"李四\",\"content\":\"hi\","
                + "\"digg_num\":3,\"portrait\":\"p.png\",\"location\":\"南京\"}");
        BusinessCirEntryDao.getInstance(ctx).addOrUpData(BusinessCirEntry.parse(post));
        PartnerCirEntryDao.getInstance(ctx).addOrUpData(PartnerCirEntry.parse(post));
        HistoryInfoDao.getInstance(ctx).addOrUpData(HistoryInfo.parse(post));
        GroupDao.getInstance(ctx).addOrUpData(Group.parse(new JSONObject("{\"gid\":5,\"name\":\"商会\",\"is_top\":1}")));
        AddressGroup ag = new AddressGroup();
        ag.setGid(5);
        ag.setName("通讯录群");
        AddressGroupDao.getInstance(ctx).addOrUpData(ag);

        // Only one row sits in the business table although three types were stored from the same
        // post with id 7, so the tables are separate.
        assertEquals(1, BusinessCirEntryDao.getInstance(ctx).findAll().size());
        PartnerCirEntry pce = PartnerCirEntryDao.getInstance(ctx).findByUid("u2");
        assertEquals(7, pce.getId());
        assertEquals("p.png", pce.getPortrait());
        HistoryInfo hi = HistoryInfoDao.getInstance(ctx).findAll().get(0);
        assertEquals("南京", hi.getLocation());
        assertEquals(3, hi.getDigg_num());
        assertEquals(1, GroupDao.getInstance(ctx).findAll().get(0).getIs_top());
        // The address-book group shares gid 5 with the group row but keeps its own name.
        assertEquals("通讯录群", AddressGroupDao.getInstance(ctx).findAll().get(0).getName());

        // This is the same clearing as the account switch; afterwards each table checked must be
        // empty.
        clearAll();
        assertTrue(BusinessCirEntryDao.getInstance(ctx).findAll().isEmpty());
        assertTrue(PartnerCirEntryDao.getInstance(ctx).findAll().isEmpty());
        assertTrue(HistoryInfoDao.getInstance(ctx).findAll().isEmpty());
        assertTrue(GroupDao.getInstance(ctx).findAll().isEmpty());
        assertTrue(AddressGroupDao.getInstance(ctx).findAll().isEmpty());
    }

    @Test
    public void detailRowsAreUpdatedInPlaceAndFoundByKey() throws Exception {
        GroupInfoDao groupInfoDao = GroupInfoDao.getInstance(ctx);
        GroupInfo gi = GroupInfo.parse(new JSONObject("{\"gid\":9,\"name\":\"商会\",\"is_joined\":0,"
                + "\"users\":[{\"uid\":\"u1\",\"portrait\":\"a.png\"}],\"admin\":{\"uid\":\"u1\",\"username\":\"张三\"}}"));
        groupInfoDao.createOrUpdate(gi);
        gi.setIs_joined(1);
        // A second createOrUpdate with the same gid 9 replaces the row, so is_joined then reads 1.
        groupInfoDao.createOrUpdate(gi);
        gi = groupInfoDao.findByGid(9);
        assertEquals(1, gi.getIs_joined());
        // users and admin are kept as JSON text, so they are read with org.json here.
        assertEquals("a.png", new JSONArray(gi.getUsers()).getJSONObject(0).getString("portrait"));
        assertEquals("张三", new JSONObject(gi.getAdmin()).getString("username"));
        // A gid with no row gives null.
        assertNull(groupInfoDao.findByGid(8));

        PartnerInfoDao partnerInfoDao = PartnerInfoDao.getInstance(ctx);
        JSONObject info = new JSONObject("{\"uid\":\"u3\",\"is_friend\":0,\"active_friends\":[],\"joined_groups\":[]}");
        partnerInfoDao.createOrUpdate(ParnterInfo.parse(info));
        // JSONObject.put returns the same object, so the second parse sees is_friend 1 and must
        // update u3's row.
        partnerInfoDao.createOrUpdate(ParnterInfo.parse(info.put("is_friend", 1)));
        assertEquals(1, partnerInfoDao.findByUid("u3").getIs_friend());

        PartnerDao partnerDao = PartnerDao.getInstance(ctx);
        PartnerList list = PartnerList.parse(new JSONObject("{\"users\":[{\"uid\":\"u4\",\"username\":\"王五\"},{\"uid\":\"u5\"}]}"));
        for (int i = 0; i < list.getUsers().size(); i++) {
            partnerDao.addOrUpData(list.getUsers().get(i));
        }
        assertEquals("王五", partnerDao.findByUid("u4").getUsername());
        // With two partners stored, findAllByLimit(1, 10) is expected to give exactly one row.
        assertEquals(1, partnerDao.findAllByLimit(1, 10).size());

        AddressPartnerDao addressPartnerDao = AddressPartnerDao.getInstance(ctx);
        // u4 is added twice around u5; after deleting u4, only u5 must remain.
        for (String uid : new String[]{"u4", "u5", "u4"}) {
            AddressPartner ap = new AddressPartner();
            ap.setUid(uid);
            addressPartnerDao.addOrUpData(ap);
        }
        addressPartnerDao.deleteByUid("u4");
        assertEquals(1, addressPartnerDao.findAll().size());
        assertEquals("u5", addressPartnerDao.findAll().get(0).getUid());
    }
}
