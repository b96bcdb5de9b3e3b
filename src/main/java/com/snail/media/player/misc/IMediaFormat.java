package com.snail.media.player.misc;

/**
 * Media format description
 */
public interface IMediaFormat {

    /**
     * A key describing the mime type of the MediaFormat.
     * <p/>
     * The associated value is a string.
     */
    String KEY_MIME = "mime";

    /**
     * A key describing the width (in pixels) of the format.
     * <p/>
     * Both width and height keys are associated with video, image and thumbnail tracks.
     */
    String KEY_WIDTH = "width";
    /**
     * A key describing the height (in pixels) of the format.
     * <p/>
     * Both width and height keys are associated with video, image and thumbnail tracks.
     */
    String KEY_HEIGHT = "height";

    /*
       Get a value of the given format@KEY_MIME key.
     */
    String getString(String mime);

    /**
     * Returns the value of the given format@KEY_WIDTH or format@KEY_HEIGHT key.
     */
    int getInteger(String name);
}
