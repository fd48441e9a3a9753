/*
 * Started service that asks HttpCommon to load the address-book activities, groups and partners,
 * then returns START_NOT_STICKY so Android does not restart it after its process is killed.
 */
package com.belmedor.jiaxin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmedor.jiaxin.common.HttpCommon;

/**
 * 登录后加载通讯录数据(活动, 群组, 伙伴)
 */
public class LoadDataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HttpCommon httpCommon = new HttpCommon(this);
        httpCommon.loadAddressActData();
        httpCommon.loadAddressGroupData();
        httpCommon.loadAddressPartnerData();
        return START_NOT_STICKY;
    }
}
