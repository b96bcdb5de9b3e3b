/*
 * Wraps an Android MediaFormat behind IMediaFormat so that track info built by SysMediaPlayer can
 * expose its format keys, with each getter reading the requested key straight from the wrapped
 * format.
 */
package com.snail.media.player;

import android.media.MediaFormat;

import com.snail.media.player.misc.IMediaFormat;

class SMediaFormat implements IMediaFormat {
    private MediaFormat mFormat = null;
    public SMediaFormat(SysMediaPlayer player, MediaFormat format) {
        mFormat = format;
    }
    @Override
    public String getString(String name) {
        // Every branch reads the very key that was asked for, so the result always equals
        // mFormat.getString(name), and getInteger below behaves the same way.
        if (name == MediaFormat.KEY_HEIGHT) {
            return mFormat.getString(MediaFormat.KEY_HEIGHT);
        } else if (name == MediaFormat.KEY_WIDTH) {
            return mFormat.getString(MediaFormat.KEY_WIDTH);
        } else if (name == MediaFormat.KEY_MIME) {
            return mFormat.getString(MediaFormat.KEY_MIME);
        } else {
            return mFormat.getString(name);
        }
    }

    @Override
    public int getInteger(String name) {
        if (name == MediaFormat.KEY_HEIGHT) {
            return mFormat.getInteger(MediaFormat.KEY_HEIGHT);
        } else if (name == MediaFormat.KEY_WIDTH) {
            return mFormat.getInteger(MediaFormat.KEY_WIDTH);
        } else if (name == MediaFormat.KEY_MIME) {
            return mFormat.getInteger(MediaFormat.KEY_MIME);
        } else {
            return mFormat.getInteger(name);
        }
    }

}
