/*
 * Wraps one shared push session behind a lazily built singleton. getInstance creates and
 * initialises the session once, and unInit releases it and clears both statics so the next
 * getInstance starts afresh. pushInfo sends a batch through one addInfo call per entry and then a
 * single pushAddInfo. updateInfo and sendInfo form a two-step path: updateInfo hands a map to the
 * session and keeps it, and sendInfo sends it, logs the outcome using the kept map, then drops the
 * map.
 */
package com.snail.pushinfo;

import android.content.Context;

import com.dorvalio.pushinfosession.ntv.pushInfoSession;
import com.snail.media.player.pragma.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class PushInfoUtil {

    private static final String TAG = PushInfoUtil.class.getName();

    public HashMap<String, String> mInternalMap = null;
    /**
     * Volatile so the unlocked first check in getInstance cannot see a partly built instance.
     */
    private static volatile PushInfoUtil sPushInfoUtil = null;
    /**
     * Shared by every caller through the singleton; set in getInstance and cleared by unInit.
     */
    private static pushInfoSession sPushInfoSession = null;

    private PushInfoUtil() {

    }

    public static PushInfoUtil getInstance(Context ctx) {
        // With double-checked locking, later calls skip the lock; the Context is used only when
        // the instance is built. The instance is published last, once its session is ready.
        if (sPushInfoUtil == null) {
            synchronized (PushInfoUtil.class) {
                if (sPushInfoUtil == null) {
                    sPushInfoSession = new pushInfoSession();
                    sPushInfoSession.init(ctx);
                    pushInfoSession.openLog();
                    sPushInfoUtil = new PushInfoUtil();
                }
            }
        }
        return sPushInfoUtil;
    }

    /**
     * Releases the session and nulls both statics, so a later getInstance builds a new session
     * with the Context passed then.
     */
    public void unInit() {
        sPushInfoSession.unInit();
        // destroy instance
        sPushInfoUtil = null;
        sPushInfoSession = null;
    }

    /**
     * （可选）一次性上传自定义的信息，支持批量模式，每个值只能为 String 类型
     */
    public boolean pushInfo(Map<String, String> infoMap) {
        // Null or empty input returns false without touching the session.
        if (infoMap == null || infoMap.isEmpty()) {
            return false;
        }
        for (String key : infoMap.keySet()) {
            sPushInfoSession.addInfo(key, infoMap.get(key));
        }
        return sPushInfoSession.pushAddInfo();
    }

    public void updateInfo(HashMap<String, String> infoMap) {
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }
        // Keeps a reference to the caller's map, not a copy, so sendInfo can log its entries.
        mInternalMap = infoMap;
        sPushInfoSession.updateMessage(0, mInternalMap);
    }

    public void sendInfo() {
        boolean s = sPushInfoSession.sendMessage(0);
        if (!s) {
            DebugLog.e(TAG, "***************************Send message faild ********************************");
            if (mInternalMap != null) {
                for (String key : mInternalMap.keySet()) {
                    DebugLog.e(TAG, key + "[" + mInternalMap.get(key) + "]");
                }
            }
        } else {
            DebugLog.dfmt(TAG, "Upload done, size %d", mInternalMap == null ? 0 : mInternalMap.size());
        }
        // Cleared on success and failure alike, so each sendInfo logs only the map given by the
        // updateInfo before it.
        mInternalMap = null;
    }


}
