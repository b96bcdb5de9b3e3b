/*
 * Holds one device entry: a model name and three flag masks, set once in the constructor and read
 * back through getters, with no setters to change them later.
 */
package com.snail.media.player;

class SnailWhiteListCell {
    private String               mModel;
    private int                  mCodecFlag                   = 0;
    private int                  mPlayerFlag                  = 0;
    private int                  mRenderFlag                  = 0;

    public SnailWhiteListCell(String model, int codecFlag, int playerFlag, int renderFlag){
        mModel = model;
        mCodecFlag = codecFlag;
        mPlayerFlag = playerFlag;
        mRenderFlag = renderFlag;
    }

    public int flagCodec() { return mCodecFlag; }
    public int flagPlayer() { return mPlayerFlag; }
    public int flagRender() { return mRenderFlag; }

    /**
     * Returns the model string that the whitelist lookup compares against Build.MODEL.
     */
    public String name() { return mModel; }
}
