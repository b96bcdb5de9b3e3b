/*
 * Bridges pushInfoSession to the native library snaildata, which is loaded once when the class
 * initializes. A load failure is swallowed, so the class still loads but any native method then
 * throws UnsatisfiedLinkError. dacCallBack hands a record time and a result code back to the
 * owning session's jniCallBack.
 */
package com.dorvalio.pushinfosession.ntv;

import com.snail.media.player.pragma.DebugLog;

public class pushInfoSessionJni {
    private static final String TAG = "[PushInfoLog]";
        
    static
    {
        try {
            DebugLog.d(TAG, "Try loading library snaildata ...");
            System.loadLibrary("snaildata");
            DebugLog.d(TAG, "Try loading library snaildata done");
        } catch (UnsatisfiedLinkError e) {
        }
    }
    private pushInfoSession infoSession = null;
    
    public static native String getVersion();
    
    public pushInfoSessionJni(pushInfoSession session) {
    	infoSession = session;
    }
    
    public native boolean init();
    public native boolean unInit();
    public static native void openLog();
    public native boolean addInfo(String key,String value);
    public native boolean pushAddInfo(long recordTime);
    
	public void dacCallBack(long time,int ret) {
		infoSession.jniCallBack(time,ret);
	}
}
