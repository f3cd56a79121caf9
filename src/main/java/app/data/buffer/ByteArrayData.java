package app.data.buffer;

import com.bumptech.glide.load.engine.s_2;

import util.ByteArrayUtils;

public class ByteArrayData implements s_2<byte[]> {
    private final byte[] data;

    public ByteArrayData(byte[] data) {
        this.data = ByteArrayUtils.requireNonNull(data);
    }

    @Override
    public byte[] c() {
        // Returns the stored array itself, not a copy, so writes by the caller change this data.
        return this.data;
    }

    /**
     * Nothing to release.
     */
    @Override
    public void a() {
    }

    @Override
    public int d() {
        return this.data.length;
    }

    @Override
    public Class<byte[]> e() {
        return byte[].class;
    }
}
