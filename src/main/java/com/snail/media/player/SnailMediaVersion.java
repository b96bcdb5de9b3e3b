package com.snail.media.player;

/**
 * The engine's version: a note such as "1.0.3 (build)" and the magic number that
 * MediaPlayerFactory compares with its own.
 */
public class SnailMediaVersion {
    private final String mNote;
    private final int mMagic;

    public SnailMediaVersion(String note, int magic) {
        mNote = note;
        mMagic = magic;
    }

    public String getNote() { return mNote; }
    public int getMagic() { return mMagic; }
}
