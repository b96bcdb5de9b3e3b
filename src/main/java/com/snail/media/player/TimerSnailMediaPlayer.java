package com.snail.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 带定时的播放器。
 *
 */
public class TimerSnailMediaPlayer extends SnailMediaPlayer  implements Runnable{
    /**
     * Playback limit: 5 * 60 = 300 seconds, which run() waits as 300000 ms.
     */
    private long mAllowPlayerTimeSecond = 5 * 60;
    private boolean mOver = false;
    private Thread mThread = new Thread(this); 
    TimerSnailMediaPlayer(Context context) {
        super(context);
    }
    @Override
    public void start() throws IllegalStateException {
        synchronized (this) {
            if (!mOver) {
                super.start();
                // The timer thread starts on the first start() only. The limit counts from then
                // and keeps running while paused.
                if (mThread != null && !mThread.isAlive()) {
                    mThread.start();
                }
            }
        }
        
    }

    @Override
    public void stop() throws IllegalStateException {
        synchronized (this) {
            if (!mOver) {
                super.stop();
                mOver = true;
                notifyAll();
                
            }
        }
        // A Thread can be started only once. Clearing it keeps a later start() from touching it.
        mThread = null;
        
    }
    @Override
    public void pause() throws IllegalStateException {
        synchronized (this) {
            if (!mOver) {
                super.pause();
            }
        }
        
    }
    @Override
    public void release() {
        // Ends the play, so the timer thread wakes and touches the released player no more.
        synchronized (this) {
            mOver = true;
            notifyAll();
        }
        super.release();
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                // stop() or release() wakes this early through notifyAll(), or has already ended
                // the play before this thread got here. Otherwise it returns once the limit has
                // passed, and only then pauses and reports.
                if (!mOver)
                    wait(mAllowPlayerTimeSecond * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!mOver) {
                mOver = true;
                super.pause();
                // 通知播放时间已到
                Handler hwd = mEventHandler;
                Message m = hwd.obtainMessage(100, 0, 0, null);
                hwd.sendMessage(m);
            }
        }
        
    }
    
}
