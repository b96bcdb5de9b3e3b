/*
 * Package-private counterpart of ISnailPlayer offering the same playback operations, but with
 * every option, flag and state as a primitive or String. Decoder type and getStat are ints, and
 * mute and loop take ints instead of booleans. setVrOption and setPlayerOption are overloaded by
 * value type instead of taking Object. It declares no setView and no listener setters.
 */
package com.snail.media.player;

interface ISnailPlayerU3d {
    public int setUrl(String url);
    public int resetUrl(String url);
    public void setDecoderOption(int type);
    public void setLogLevel(int level);
    public int setExternalTexture(int w, int h, int angle);
    public int updateExternalTexture();

    public void start();
    public void resume();
    public void stop();
    public void pause();
    public void shutdown();
    public void setMute(int isMute);
    public void setLoop(int isLoop);
    public void seekTo(long pos);
    public void setVrOption(int option, int value);
    public void setVrOption(int option, float value);
    public void setVrOption(int option, String value);
    public void setPlayerOption(int option, int value);
    public void setPlayerOption(int option, float value);
    public void updateTouchVector(float dx, float dy);

    public long getCurrentPosition();
    public long getDuration();
    public int getStat();
    public int getVideoWidth();
    public int getVideoHeight();
    public String getVersion();
    public IMetaData getMetaData();
    public SnailPlaybackInfo getPlaybackInfo();
    public void setVrAngle(float anglex, float angley);
    public void setVrDomeScreenSize(int dome_screen_height, int dome_screen_width);
}
