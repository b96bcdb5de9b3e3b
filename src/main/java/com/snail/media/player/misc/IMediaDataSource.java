package com.snail.media.player.misc;

import java.io.IOException;

/**
 * Source for media data.
 * <p/>
 * Users can implement this to provide their own data to playback.
 */
public interface IMediaDataSource {
    /**
     * Callback to fill media data into the provided buffer.
     *
     *
     * @param position the position in the media data to read from.
     * @param buffer   the buffer to be filled with media data.
     * @param offset   the start offset in the buffer to where to fill in data.
     * @param size     the max capacity to be filled in bytes from the offset.
     * @return the size fetched to fill in the buffer.
     * @throws IOException If any IOException occurs when reading data this should be thrown.
     */
    int readAt(long position, byte[] buffer, int offset, int size)
        throws IOException;

    /**
     * Return the size of data source in bytes.
     *
     * @return the size of data source in bytes.
     * @throws IOException If any IOException occurs this should be thrown.
     */
    long getSize() throws IOException;

    /**
     * Close and release all resources opened by this media data source.
     *
     * @throws IOException
     */
    void close() throws IOException;
}
