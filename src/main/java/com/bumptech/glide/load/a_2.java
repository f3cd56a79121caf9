package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {

    /**
     * Asks each parser in list order for the image type, and the first answer other than UNKNOWN
     * wins. A null stream gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream != null) {
            // Parsers need mark and reset, so a stream without them is wrapped in a
            // RecyclableBufferedInputStream.
            if (!inputStream.markSupported()) {
                inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
            }
            // 5242880 bytes is 5 MiB. A parser that reads further than this past the mark may make
            // reset fail.
            inputStream.mark(5242880);
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                final ImageHeaderParser imageHeaderParser = list.get(i);
                try {
                    final ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type;
                    }
                } finally {
                    // Runs even when a parser throws, so every parser starts from the marked start
                    // of the stream.
                    inputStream.reset();
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same first-match rule for a buffer. A null buffer gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType c(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        for (int size = list.size(), i = 0; i < size; ++i) {
            final ImageHeaderParser.ImageType type = list.get(i).getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Returns the first orientation other than -1, or -1 for a null stream or when no parser
     * matches. Mark and reset work as in b.
     */
    public static int a(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream != null) {
            if (!inputStream.markSupported()) {
                inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
            }
            inputStream.mark(5242880);
            for (int size = list.size(), i = 0; i < size; ++i) {
                final ImageHeaderParser imageHeaderParser = list.get(i);
                try {
                    final int orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                    if (orientation != -1) {
                        return orientation;
                    }
                } finally {
                    inputStream.reset();
                }
            }
        }
        return -1;
    }
}
