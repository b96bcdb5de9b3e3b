/*
 * Shares one connectivity BroadcastReceiver across the process. getInstance creates it lazily;
 * registNetBroadCast and unRegistNetBroadCast count callers, registering with the application
 * context on the first and unregistering on the last. onReceive maps the active network to a
 * NetState and passes it to every listener. Listeners are kept apart from the count, so one added
 * while nobody is registered hears nothing until someone registers.
 */
package com.snail.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One connectivity receiver for the process. Each registNetBroadCast is matched by one
 * unRegistNetBroadCast; the receiver stays registered while any caller still holds it.
 */
public class SnailNetReceiver extends BroadcastReceiver {
    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE, NET_OTHER
    }

    public interface NetStateChangedListener {
        void onNetStateChanged(NetState state);
    }

    private static SnailNetReceiver sInstance = null;
    /**
     * Copy-on-write, so onReceive iterates over a snapshot and a listener may add or remove
     * listeners from inside its callback.
     */
    private final List<NetStateChangedListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the instance lock taken by the two registration methods.
     */
    private int mRegistrations = 0;

    private SnailNetReceiver() {
    }

    public static synchronized SnailNetReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SnailNetReceiver();
        }
        return sInstance;
    }

    public synchronized void registNetBroadCast(Context context) {
        // The post-increment registers only on the 0 to 1 step; a second caller just raises the
        // count to 2.
        if (mRegistrations++ == 0) {
            // The application context is used so that a later unregister from a different context
            // still finds this registration.
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegistNetBroadCast(Context context) {
        // At 0 extra calls are ignored, so the count never goes negative; 2 to 1 keeps the
        // receiver registered and 1 to 0 unregisters it.
        if (mRegistrations > 0 && --mRegistrations == 0) {
            context.getApplicationContext().unregisterReceiver(this);
        }
    }

    public void addNetStateChangeListener(NetStateChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeNetStateChangeListener(NetStateChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network reports NET_NO; a connected network
        // other than Wi-Fi or mobile reports NET_OTHER.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        NetState state = NetState.NET_NO;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                state = NetState.NET_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                state = NetState.NET_MOBILE;
            } else {
                state = NetState.NET_OTHER;
            }
        }
        for (NetStateChangedListener listener : mListeners) {
            listener.onNetStateChanged(state);
        }
    }
}
