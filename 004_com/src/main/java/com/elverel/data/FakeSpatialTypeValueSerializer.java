package com.elverel.data;

/**
            A fake spatial data type value serializer for testing
 */
public class FakeSpatialTypeValueSerializer implements ILargeValueSerializer {
    int m_left;

    /**
     * Initialize the fake serializer
     *
     * @param vs: virtual size
     */
    public FakeSpatialTypeValueSerializer(int vs) {
        m_left = vs;
    }

    @Override
    public boolean hasNext() {
        if (m_left > 0) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] next(int maxLen) throws Exception {
        // Each chunk holds at most maxLen bytes, and every byte is 1.
        byte[] buf = new byte[Math.min(maxLen, m_left)];
        // m_left shrinks with each byte written, so after vs bytes in total hasNext() turns false.
        for (int i = 0; m_left > 0 && i < maxLen; i++, m_left--) {
            buf[i] = 1;
        }
        return buf;
    }
}
