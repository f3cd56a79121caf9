/*
 * Wraps a byte array as a Glide Resource: get returns that same array, getSize reports its length
 * in bytes, and recycle does nothing, so the array stays usable after release.
 */
package app.data.buffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayData(byte[] data) {
        // checkNotNull throws on null, so data is never null and getSize cannot fail.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        return this.data;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getSize() {
        return this.data.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
