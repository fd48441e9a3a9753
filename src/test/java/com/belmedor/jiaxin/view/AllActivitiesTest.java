/*
 * Starts every listed activity with the extras its callers pass, on top of a logged-in user stored
 * as a local Self row and preferences. Any failure to inflate, find a view, or survive failed
 * requests with no server is rethrown, naming the screen and its extras. MainActivity also has
 * each tab clicked and every fragment's view checked. Each start is followed by pumping the main
 * looper, and a final longer pump lets late callbacks run inside the test.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.PhotoInfo;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.SerializableMap;
import com.belmedor.jiaxin.bean.interim.CreateGroupInfo;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {

    /**
     * Shared by the DAO, the preferences and the intent builder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** 清单里每个界面按其调用方传的参数启动：缺布局、缺id、缺资源都会失败；没有服务器时请求失败也不能崩 */
    @Test
    public void everyActivityStartsWithItsCallersExtras() throws Exception {
        // 已登录用户：本地 Self 行与偏好
        SelfDao.getInstance(app).add(Self.parse(new JSONObject(
                "{uid:'u1',jid:1001,token:'tk',username:'张三',phone:'13800000000',location:['广东','深圳']}")));
        // Each pair is split on "=" into key and value. The values must not contain a comma or
        // "=".
        for (String kv : "jx_token=tk,jx_uid=u1,user_name=张三,user_phone_num=13800000000,user_password=123456,rc_token=rc".split(",")) {
            PreferencesUtils.putString(app, kv.split("=")[0], kv.split("=")[1]);
        }
        // jx_jid is stored as a long, not a string.
        PreferencesUtils.putLong(app, "jx_jid", 1001);
        // The Self read back from the table is passed as an extra to the screens that take a
        // "self" argument.
        Self self = SelfDao.getInstance(app).findByUid("u1");
        Gson gson = new Gson();
        ArrayList<String> imgs = new ArrayList<>(Collections.singletonList("file:///sdcard/a.jpg"));
        // The conversation screen is started through a view Uri with its target in the query. The
        // others are built with in, using their callers' extra keys.
        List<Intent> intents = new ArrayList<>(Arrays.asList(
                in("Main"), in("Welcome"), in("Splash"), in("Login"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.belmedor.jiaxin/conversation/private?targetId=u1&title=t"))
                        .setClass(app, ConversationActivity.class),
                in("AboutJX"), in("ActDetails", "aid", 1), in("ActOrGroupMembers", "aid", 1), in("AddContacts"),
                in("AddPartner"), in("AroundActSift", "city", "深圳", "order", 1),
                in("BaseInfo", "self", self),
                in("BusinessCirSearch", "search_map", new SerializableMap(Collections.singletonMap("1001", "不限"))),
                in("CreateActOneStep"), in("CreateGroupSucceed", "CreateGroupInfo", gson.fromJson("{gid:1,name:'g'}", CreateGroupInfo.class)),
                in("ExpandBusinessCir"), in("FillinGroupInfo", "ind", "IT"), in("FilterOfAroundPartner", "mGender", "不限", "mOrder", 1),
                in("ForgetPassword"), in("GetContacts"), in("GroupDetails", "gid", 1, "groupname", "g"),
                in("HistoryInfo", "uid", "u1", "username", "张三", "portrait", "", "request_code", 5002),
                in("ImgDetails", "img_path", imgs, "index", 0), in("IndustryOfRegister", "REQUEST_CODE_IND", 1002),
                in("IssueInfo", "latitude", 22.5, "longitude", 114.0, "address", "深圳"),
                in("JiaXinAgreement"), in("JoinOrCreateAct"), in("JoinOrCreateGroup"),
                in("LocationOfRegister", "province", "广东", "city", "深圳"), in("ModifyPassword"),
                in("ParnterGourps", "uid", "u2", "username", "李四"),
                in("PartnerCirDetails", "BusinessCirEntry", gson.fromJson("{id:1,uid:'u2',username:'李四'}", BusinessCirEntry.class)),
                in("PartnerInfo", "uid", "u2", "username", "李四"), in("PersonDescribe", "self", self), in("PersonalProfile"),
                in("PhotoDetails", "img_path", imgs, "index", 0), in("PhotoFolders", "uris", imgs),
                in("PickUpPhotos", "photoInfos", new ArrayList<>(Collections.singletonList(gson.fromJson("{uri:'file:///sdcard/a.jpg'}", PhotoInfo.class)))),
                in("PickupGroupSite", "REQUEST_CODE_PICK_LOC", 50024), in("PostInfo", "self", self), in("RecommendInterest"),
                in("RegisterOne"), in("RegisterThree"), in("RegisterTwo2"), in("RegisterTwo"), in("Search"), in("Setting"),
                in("SubLocationOfRegister", "province", "广东", "cityNames", imgs),
                in("SubSetting", "title", "联系方式", "sel_item", "所有人可见")));
        for (int code : new int[]{11011, 11012, 2001, 2002, 2003, 2}) { // 每个请求码一组字符串数组
            intents.add(in("SelectCondition", "request_code", code, "sel_item", ""));
        }
        // Starts each screen in turn. A failure on one screen stops the loop.
        for (Intent intent : intents) {
            try {
                @SuppressWarnings("unchecked")
                Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // setup runs the full create, start and resume sequence, so layout and view
                // lookups fail here.
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                // Gives background requests time to fail and post back before the next screen
                // starts.
                pump(200);
                // Each clicked tab adds its fragment, so its layout is checked too.
                if (a instanceof MainActivity) { // 五个页签各自的 fragment 布局
                    for (int id : new int[]{R.id.tab_btn_msg, R.id.tab_btn_business, R.id.tab_btn_address_book, R.id.tab_btn_person}) {
                        a.findViewById(id).performClick();
                        pump(200);
                    }
                    List<Fragment> tabs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
                    // Five fragments after four clicks means one already existed from launch. Each
                    // fragment must have built a view.
                    assertEquals(5, tabs.size());
                    for (Fragment f : tabs) assertNotNull(f.toString(), f.getView());
                }
            } catch (Throwable t) {
                // Wraps any error, including assertion failures, with the screen's short class
                // name and its extras, so the failing screen can be identified.
                throw new AssertionError(intent.getComponent().getShortClassName() + " " + intent.getExtras(), t);
            }
        }
        // A final longer pump lets delayed callbacks from all the screens run while the test is
        // still active.
        pump(3000);
    }

    /**
     * Takes alternating keys and values. The instanceof check picks the Parcelable overload of
     * putExtra; any other value is cast to Serializable, and a value that is neither throws
     * ClassCastException.
     */
    private Intent in(String name, Object... kv) throws ClassNotFoundException {
        Intent i = new Intent(app, Class.forName("com.belmedor.jiaxin.view." + name + "Activity"));
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof Parcelable) i.putExtra((String) kv[k], (Parcelable) kv[k + 1]);
            else i.putExtra((String) kv[k], (Serializable) kv[k + 1]);
        }
        return i;
    }

    /**
     * Sleeps in 50 ms steps and idles the main looper after each one, so other threads get real
     * time to post results. For example, pump(200) runs four rounds, and a value that is not a
     * multiple of 50 is rounded up.
     */
    private static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
