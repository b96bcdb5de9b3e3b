package com.snail.media.player;

/**
 * Figures the engine measured while playing. downloadSpeed is in bits per second.
 */
public class SnailPlaybackInfo {
    public long downloadSpeed;
    public String videoDecoder;
    public long droppedFrames;
    public long displayedFrames;
    public long startElapsedTime;
}
