/*
 * Lets Glide read a ByteBuffer more than once. Factory wraps each buffer in a rewinder, and
 * rewindAndGet moves the position back to 0 and hands back that same buffer, so each reader starts
 * from byte 0.
 */
package app.data.buffer;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public static class Factory implements DataRewinder.Factory<ByteBuffer> {
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer buffer) {
            return new ByteBufferRewinder(buffer);
        }
    }

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position moves; the limit stays as it is, so a buffer whose limit was lowered
        // stays short.
        buffer.position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
    }


}
