/*
 * Collects key-value records, saves each one to pushInfoDB before handing it to the native layer,
 * and drives retries from the native result. A record is sent by passing each entry through
 * pushInfoSessionJni.addInfo and then calling pushAddInfo with the record's time, which is also
 * its database key. jniCallBack receives the outcome for that time: 1 deletes the stored row, and
 * 2 raises its failure count and resends until the count reaches 3. init starts the native code
 * and the database, then resends every row still stored from earlier runs.
 */
package com.dorvalio.pushinfosession.ntv;

import android.content.Context;
import android.util.Log;

import com.snail.media.player.pragma.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class pushInfoSession {
    private static Boolean DAC_DEBUG = false;
    private static final String TAG = pushInfoSession.class.getName();
    private pushInfoDB infodb = new pushInfoDB();
    private pushInfoSessionJni sessionJni = new pushInfoSessionJni(this);
    private HashMap<String, String> pushInfoMap = new HashMap<String, String>(); //用于存放中间过程数据，调用addInfo时使用

    public static String getVersion() {
        return pushInfoSessionJni.getVersion();
    }
    
    /**
     * Stores the map under the caller's messageId instead of a clock time, so sendMessage can push
     * it later; an existing row with that id is replaced.
     */
    public boolean updateMessage(long messageId, HashMap<String, String> pushInfoValue) {
    	infodb.insertPushInfo(pushInfoValue, messageId);
    	return true;
    }
    
    /**
     * For an id with no stored row the lookup yields an empty map, so the native side still gets
     * pushAddInfo with no entries added; info is null only when the database cannot be opened.
     */
    public boolean sendMessage(long messageId) {
    	HashMap<String, String> info = infodb.getPushInfoByRecordTime(messageId);
    	if(info!=null)
            pushInfo(info, messageId);
    	
    	return true;
    }

    public static void openLog() {
    	DAC_DEBUG = true;
        pushInfoDB.openLog();
        pushInfoSessionJni.openLog();
    }

    public boolean init(Context context) {
        if (DAC_DEBUG)
            Log.i(TAG, "pushInfoSession.init");
        sessionJni.init();
        infodb.init(context);
        
        // Runs on the calling thread once the database is ready, pushing each leftover row under
        // its original recordTime so that later callbacks match the stored rows.
        pushOldInfo();

        return true;
    }

    public boolean unInit() {
        sessionJni.unInit();

        pushInfoMap.clear();

        return true;
    }

    public boolean addInfo(String key, String value) {
        if (DAC_DEBUG)
            DebugLog.v(TAG, "addInfo:" + key + "---" + value);
        pushInfoMap.put(key, value);

        return true;
    }

    public boolean pushAddInfo() {
        if (DAC_DEBUG)
            DebugLog.v(TAG, "pushAddInfo:pushInfoMap.size=" + Integer.toString(pushInfoMap.size()));

        // pushInfoMap is not cleared here, so its entries stay and are sent again with the next
        // pushAddInfo until unInit clears them.
        pushInfo(pushInfoMap);

        return true;
    }

    public boolean pushInfo(HashMap<String, String> pushInfoValue) {
        // The current time in milliseconds becomes the record key; two calls in the same
        // millisecond share one row, and the later map replaces the earlier one.
        long recordTime = System.currentTimeMillis();
        if (DAC_DEBUG)
            DebugLog.v(TAG, "pushInfo recordTime:" + Long.toString(recordTime));
        
        infodb.insertPushInfo(pushInfoValue, recordTime);
        pushInfo(pushInfoValue, recordTime);

        return true;
    }

    private boolean pushInfo(HashMap<String, String> pushInfoValue, long recordTime) {
        if (DAC_DEBUG)
            DebugLog.v(TAG, "pushInfo:HashMap<String, String> pushInfoValue=" + Integer.toString(pushInfoValue.size()) + ", long recordTime=" + Long.toString(recordTime));

        Iterator iter = pushInfoValue.keySet().iterator();
        while (iter.hasNext()) {
            // An entry whose key or value is null throws inside toString and is skipped, while the
            // remaining entries still go through.
            try {
                Object key = iter.next();
                Object value = pushInfoValue.get(key);
                if (DAC_DEBUG)
                    DebugLog.v(TAG, key.toString() + "----" + value.toString());
                sessionJni.addInfo(key.toString(),
                        pushInfoValue.get(key).toString());

            } catch (Exception e) {
                if (DAC_DEBUG)
                    DebugLog.v(TAG, e.toString());
            }

        }

        sessionJni.pushAddInfo(recordTime);

        return true;
    }


    /*
    将数据库中保存的数据重新上报
    */
    private class pushOldInfoThread implements Runnable {

        @Override
        public void run() {
            if (DAC_DEBUG)
                DebugLog.v(TAG, "pushOldInfoThread");
            List<pushInfoDB.pushInfoWithRecordTime> oldPushInfoList = infodb.getAllPushInfo();
            if (oldPushInfoList == null)
                return;
            if (DAC_DEBUG)
                DebugLog.v(TAG, "oldPushInfoList.size=" + Integer.toString(oldPushInfoList.size()));

            for (pushInfoDB.pushInfoWithRecordTime data : oldPushInfoList) {
                pushInfo(data.pushInfo, data.recordTime);
            }
        }

    }

    private void pushOldInfo() {
        if (DAC_DEBUG)
            DebugLog.v(TAG, "pushOldInfo");
        List<pushInfoDB.pushInfoWithRecordTime> oldPushInfoList = infodb.getAllPushInfo();
        if (oldPushInfoList == null)
            return;
        if (DAC_DEBUG)
            DebugLog.v(TAG, "oldPushInfoList.size=" + Integer.toString(oldPushInfoList.size()));

        for (pushInfoDB.pushInfoWithRecordTime data : oldPushInfoList) {
            DebugLog.d(TAG, "Push last data ...");
            pushInfo(data.pushInfo, data.recordTime);
        }
    }

    public void jniCallBack(long time, int ret) {
        if (DAC_DEBUG)
            DebugLog.v(TAG, "jniCallBack:ret=" + Integer.toString(ret) + ",recordTime=" + Long.toString(time));
        // Example with ret 2: a stored count of 0 becomes 1, is saved, and the record is resent;
        // from 2 it becomes 3 and the row is deleted instead. A count of -1 means no row or no
        // database, so nothing is done. Other ret values are ignored.
        if (1 == ret) {

            infodb.deletePushInfoWithRecordTime(time);
        } else if (2 == ret) {
        	int failedTimes = infodb.getPushFailedTimesWithRecordTime(time);
        	if(-1 == failedTimes)
        		return;
        	failedTimes++;
        	if(failedTimes >= 3) {
                infodb.deletePushInfoWithRecordTime(time);        		
        	}
        	else {
        		infodb.updatePushFailedTimesWithRecordTime(failedTimes,time);
                HashMap<String, String> failedPushInfo = infodb.getPushInfoByRecordTime(time);
                pushInfo(failedPushInfo,time);
        	}
        }
    }

}
