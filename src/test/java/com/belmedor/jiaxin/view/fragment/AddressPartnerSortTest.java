/*
 * Sorts AddressPartner rows with AddressPartnerFragment's PinyinComparator and checks the order of
 * mixed Chinese, Latin and digit-led names.
 */
package com.belmedor.jiaxin.view.fragment;

import com.belmedor.jiaxin.bean.AddressPartner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressPartnerSortTest {

    /** 通讯录按姓名拼音首字母排序(PinYinUtils), 同字母保持原顺序 */
    @Test
    public void partnersSortByPinyinInitial() {
        List<AddressPartner> partners = new ArrayList<>();
        for (String name : new String[]{"张三", "Tom", "李四", "8号", "阿明", "赵六", "bob", "王五"}) {
            AddressPartner p = new AddressPartner();
            p.setUsername(name);
            partners.add(p);
        }
        // PinyinComparator is an inner class, so a fragment instance is needed to create it.
        Collections.sort(partners, new AddressPartnerFragment().new PinyinComparator());
        List<String> names = new ArrayList<>();
        for (AddressPartner p : partners) {
            names.add(p.getUsername());
        }
        // The digit-led name comes first, then names by initial letter: 阿明 (a), bob, 李四 (l), Tom,
        // 王五 (w), then 张三 and 赵六, both z, in input order.
        assertEquals(Arrays.asList("8号", "阿明", "bob", "李四", "Tom", "王五", "张三", "赵六"), names);
    }
}
