/*
 * Adapts an ISnailPlayer to the Unity-facing ISnailPlayerU3d interface by turning its enums into
 * plain ints and strings. createPlayer builds a VR-type player and wraps it. The constructor then
 * installs three listeners, which turn error, event and state callbacks into integer codes and
 * send them to the Unity GameObject "VRManager" through UnitySendMessage. Most other methods pass
 * straight through to the wrapped player. Int flags become booleans, a decoder int becomes a
 * DecoderType, and getStat uses the same state numbering as the status messages.
 */
package com.snail.media.player;

import android.content.Context;

import com.snail.media.player.pragma.DebugLog;
import com.unity3d.player.UnityPlayer;

public class SnailPlayerU3d implements ISnailPlayerU3d{
    public static final String TAG             = SnailPlayerU3d.class.getName();
    private ISnailPlayer mPlayer               = null;
    private ISnailPlayer.ISnailPlayerErrorNotification mErrorListener                = null;
    private ISnailPlayer.ISnailPlayerEventNotification mEventListener                = null;
    private ISnailPlayer.ISnailPlayerStateChangeNotification mStatListener            = null;

    /**
     * Returns null when SnailPlayer.createPlayer yields no player, so callers must check the
     * result before use.
     */
    public static ISnailPlayerU3d createPlayer(Context ctx) {
        ISnailPlayerU3d u3d = null;
        final ISnailPlayer p = SnailPlayer.createPlayer(ctx, ISnailPlayer.PlayerType.PLAYER_TYPE_SNAIL_VR);
        if (p != null) {
            u3d = new SnailPlayerU3d(p);
        }
        return u3d;
    }

    /**
     * Listeners are registered during construction, so callbacks the player raises afterwards
     * reach Unity. The player must be non-null, because installListener calls it directly.
     */
    protected SnailPlayerU3d(ISnailPlayer player) {
        mPlayer        = player;
        installListener();
    }


    /**
     * The fields keep references to the three listener objects after they are handed to mPlayer.
     */
    private void installListener(){
        mErrorListener = new ISnailPlayer.ISnailPlayerErrorNotification() {
            @Override
            public void onError(ISnailPlayer player, ISnailPlayer.ErrorType what, int extra) {
                // Any ErrorType not listed below leaves -1, so Unity receives a message such as
                // "-1_42".
                int w = -1;
                switch (what) {
                case PLAYER_ERROR_UNKNOWN:
                    w = 0;
                    break;
                case PLAYER_ERROR_TIMEOUT:
                    w = 1;
                    break;
                case PLAYER_ERROR_IO:
                    w = 2;
                    break;
                case PLAYER_ERROR_INVALID_DATA:
                    w = 3;
                    break;
                case PLAYER_ERROR_ADEC:
                    w = 4;
                    break;
                case PLAYER_ERROR_VDEC:
                    w = 5;
                    break;

                case PLAYER_ERROR_EXIT:
                    w = 6;
                    break;
                case PLAYER_ERROR_RESTRICTED_URL:
                    w = 7;
                    break;
                case PLAYER_ERROR_RESTRICTED_TIME_ARRIVAL:
                    w = 8;
                    break;

                case PLAYER_ERROR_HTTP_BAD_REQUEST:
                    w = 9;
                    break;
                case PLAYER_ERROR_HTTP_UNAUTHORIZED:
                    w = 10;
                    break;
                case PLAYER_ERROR_HTTP_FORBIDDEN:
                    w = 11;
                    break;
                case PLAYER_ERROR_HTTP_NOT_FOUND:
                    w = 12;
                    break;

                case PLAYER_ERROR_HTTP_OTHER_4XX:
                    w = 13;
                    break;
                case PLAYER_ERROR_HTTP_SERVER_ERROR:
                    w = 14;
                    break;

                default:
                    break;

                }
                // The message format is "<code>_<extra>": for example, PLAYER_ERROR_IO with extra
                // 404 becomes "2_404".
                String args = String.valueOf(w) + "_" + String.valueOf(extra);
                // Sent to the ErrorMessage method on the VRManager GameObject, whose parsing must
                // use the same numbering as the switch above.
                UnityPlayer.UnitySendMessage("VRManager", "ErrorMessage",args);
            }
        };

        mEventListener = new ISnailPlayer.ISnailPlayerEventNotification(){

            @Override
            public boolean notify(ISnailPlayer player, ISnailPlayer.EventType event,
                    int extra) {
                // Any EventType not listed below is reported as -1.
                int w = -1;

                switch (event) {
                case PLAYER_EVENT_UNKNOWN:
                    w = 0;
                    break;

                case PLAYER_EVENT_BUFFERING:
                    w = 1;
                    break;
                case PLAYER_EVENT_BUFFERED:
                    w = 2;
                    break;
                case PLAYER_EVENT_BUFFER_UPDATE:
                    w = 3;
                    break;
                case PLAYER_EVENT_SEEK_COMPLETED:
                    w = 4;
                    break;

                case PLAYER_EVENT_FINISHED:
                    w = 5;
                    break;
                case PLAYER_EVENT_AUTHORIZED:
                    w = 6;
                    break;

                case PLAYER_EVENT_UNAUTHORIZED:
                    w = 7;
                    break;
                case PLAYER_EVENT_NETWORK_VERIFYING_STARTED:
                    w = 8;
                    break;

                case PLAYER_EVENT_NETWORK_VERIFYING_FAILED:
                    w = 9;
                    break;
                case PLAYER_EVENT_VIDEO_CODEC_AUTO_CHANGED:
                    w = 10;
                    break;
                case PLAYER_EVENT_RECONNECTING:
                    w = 11;
                    break;

                default:
                    break;
                }

                // For example, PLAYER_EVENT_BUFFER_UPDATE with extra 50 becomes "3_50".
                String args = String.valueOf(w) + "_" + String.valueOf(extra);
                UnityPlayer.UnitySendMessage("VRManager", "EventMessage", args);

                // The listener returns false for every event, including unknown ones, after
                // forwarding it.
                return false;
            }
        };
        mStatListener = new ISnailPlayer.ISnailPlayerStateChangeNotification() {

            @Override
            public void notify(ISnailPlayer player, ISnailPlayer.State status) {
                // This numbering matches getStat, so values from StatusMessage and from polling
                // agree.
                int w = -1;
                switch (status) {
                case PLAYER_IDLE:
                    w = 0;
                    break;
                case PLAYER_STARTING:
                    w = 1;
                    break;
                case PLAYER_STARTED:
                    w = 2;
                    break;
                case PLAYER_PLAYING:
                    w = 3;
                    break;
                case PLAYER_PAUSED:
                    w = 4;
                    break;
                case PLAYER_STOP:
                    w = 5;
                    break;
                default:
                    break;
                }
                // Status messages carry only the code, with no extra part: for example,
                // PLAYER_PAUSED becomes "4".
                String args = String.valueOf(w);
                UnityPlayer.UnitySendMessage("VRManager", "StatusMessage", args);
            }

        };

        // All three listeners are registered together at the end, after each one has been built.
        mPlayer.setSnailPlayerErrorNotificationListener(mErrorListener);
        mPlayer.setSnailPlayerEventNotificationListener(mEventListener);
        mPlayer.setSnailPlayerStateChangeNotificationListener(mStatListener);
    }

    @Override
    public int resetUrl(String url){
        return mPlayer.resetUrl(url);
    }

    @Override
    public int setExternalTexture(int id, int width, int height){
        return mPlayer.setExternalTexture(id,width,height);
    }

    @Override
    public int updateExternalTexture(){
        return mPlayer.updateExternalTexture();
    }

    @Override
    public int setUrl(String url){
        return mPlayer.setUrl(url);
    }

    /**
     * Maps 0, 1 and 2 to the default, software and hardware decoders. Any other value is only
     * logged, and the player's decoder option is left as it was.
     */
    @Override
    public void setDecoderOption(int dec_opt) {
        ISnailPlayer.DecoderType type = ISnailPlayer.DecoderType.PLAYER_DECODER_DEFAULT;
        switch (dec_opt) {
        case 0:
            type = ISnailPlayer.DecoderType.PLAYER_DECODER_DEFAULT;
            break;
        case 1:
            type = ISnailPlayer.DecoderType.PLAYER_DECODER_SOFTWARE;
            break;
        case 2:
            type = ISnailPlayer.DecoderType.PLAYER_DECODER_HARDWARE;
            break;
        default:
            DebugLog.efmt(TAG, "Unknown dec opt %d", dec_opt);
            return;
        }
        mPlayer.setDecoderOption(type);
    }

    @Override
    public void setLogLevel(int logLevel){
        mPlayer.setLogLevel(logLevel);
    }

    @Override
    public void start(){
        mPlayer.start();
    }

    @Override
    public void resume(){
        mPlayer.resume();
    }

    @Override
    public void stop(){
        mPlayer.stop();
    }

    @Override
    public void pause(){
        mPlayer.pause();
    }

    @Override
    public void shutdown(){
        mPlayer.shutdown();
    }

    @Override
    public void setMute(int mute) {
        // Unity passes an int, and any nonzero value counts as true: 1 or 2 both mute, and only 0
        // unmutes.
        mPlayer.setMute(mute != 0);
    }

    @Override
    public void setLoop(int loop) {
        // Same rule as setMute: any nonzero loop value turns looping on.
        mPlayer.setLoop(loop != 0);
    }

    @Override
    public void seekTo(long msec){
        mPlayer.seekTo(msec);
    }

    @Override
    public void setVrOption(int option, int key){
        // The int and String overloads pass every option through unchecked, unlike the float
        // overload below.
        mPlayer.setVrOption(option, key);
    }

    @Override
    public void setVrOption(int option, float key){
        // Only the scale factor takes a float value
        if (option == ISnailPlayer.VRCtrlKey.VR_SET_SCALE_FACTOR) {
            mPlayer.setVrOption(option, key);
        } else {
            // Float values for any other option never reach the player; they are only logged.
            DebugLog.efmt(TAG, "Unknown vr option %d key %f", option, key);
        }
    }

    @Override
    public void setVrOption(int option, String key){
        mPlayer.setVrOption(option,key);
    }

    @Override
    public void setPlayerOption(int option, int key){
        mPlayer.setPlayerOption(option, key);
    }

    @Override
    public void setPlayerOption(int option, float key){
        // Float player options are never forwarded; only the int overload reaches mPlayer.
        DebugLog.efmt(TAG, "Unknown player option %d key %f", option, key);
    }

    @Override
    public void updateTouchVector(float vx, float vy) {
        mPlayer.updateTouchVector(vx, vy);
    }

    @Override
    public long getCurrentPosition(){
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration(){
        return mPlayer.getDuration();
    }

    @Override
    public int getStat(){
        // Uses the same numbering as the status listener, 0 for idle through 5 for stop; any other
        // state returns -1.
        ISnailPlayer.State stat = mPlayer.getStat();
        int rev = -1;
        switch (stat) {
        case PLAYER_IDLE:
            rev = 0;
            break;
        case PLAYER_STARTING:
            rev = 1;
            break;
        case PLAYER_STARTED:
            rev = 2;
            break;
        case PLAYER_PLAYING:
            rev = 3;
            break;
        case PLAYER_PAUSED:
            rev = 4;
            break;
        case PLAYER_STOP:
            rev = 5;
            break;
        default:
            break;
        }

        return rev;
    }

    @Override
    public int getVideoWidth(){
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight(){
        return mPlayer.getVideoHeight();
    }

    @Override
    public String getVersion(){
        return mPlayer.getVersion();
    }

    @Override
    public IMetaData getMetaData(){
        return mPlayer.getMetaData();
    }

    @Override
    public SnailPlaybackInfo getPlaybackInfo(){
        return mPlayer.getPlaybackInfo();
    }

    @Override
    public void setVrAngle(float hor, float ver){
        mPlayer.setVrAngle(hor,ver);
    }

    @Override
    public void setVrDomeScreenSize(int hor, int ver) {
        mPlayer.setVrDomeScreenSize(hor, ver);
    }
}
