package com.ralnetia.services.olap.main.main_direct;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Growing byte buffer with a movable write position. mark(pos) moves the position, so a packet
 * body can be written first (from 16) and its header last (at 0); the content is every byte up
 * to the furthest one written (size()).
 */
public class EssByteArrayOutputStream extends OutputStream
{
    private final int m_initialSize;
    private byte[] m_buf;
    /* Next write position. */
    private int m_pos;
    /* Number of valid bytes: the furthest position written. */
    private int m_count;
    /* While set, writeTo waits, so nothing goes out during the kill of a running request. */
    private volatile boolean m_cancelOperation;

    public EssByteArrayOutputStream()
    {
        this(2048);
    }

    public EssByteArrayOutputStream(int size)
    {
        m_initialSize = size;
        m_buf = new byte[size];
    }

    private void ensure(int end)
    {
        if (end > m_buf.length)
            m_buf = Arrays.copyOf(m_buf, Math.max(end, m_buf.length * 2));
    }

    public void write(int b)
    {
        ensure(m_pos + 1);
        m_buf[m_pos++] = (byte) b;
        if (m_pos > m_count)
            m_count = m_pos;
    }

    public void write(byte[] b, int off, int len)
    {
        ensure(m_pos + len);
        System.arraycopy(b, off, m_buf, m_pos, len);
        m_pos += len;
        if (m_pos > m_count)
            m_count = m_pos;
    }

    /**
     * Moves the write position; the bytes in between keep their values (zero if never written).
     */
    public void mark(int pos)
    {
        ensure(pos);
        m_pos = pos;
    }

    public int getPos()
    {
        return m_pos;
    }

    public int size()
    {
        return m_count;
    }

    /**
     * @return  The buffer itself (not a copy); its valid bytes are the first size().
     */
    public byte[] getBuffer()
    {
        return m_buf;
    }

    public byte[] toByteArray()
    {
        return Arrays.copyOf(m_buf, m_count);
    }

    /**
     * Writes the content (size() bytes) to the stream, waiting first while a cancel is set.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        while (m_cancelOperation)
            Thread.yield();
        out.write(m_buf, 0, m_count);
    }

    public void setCancelOperation(boolean val)
    {
        m_cancelOperation = val;
    }

    /**
     * Empties the stream; the buffer is kept.
     */
    public void reset()
    {
        m_pos = 0;
        m_count = 0;
    }

    /**
     * Empties the stream and gives back a buffer grown by a large transfer.
     */
    public void resetForOPG()
    {
        reset();
        if (m_buf.length > m_initialSize)
            m_buf = new byte[m_initialSize];
    }
}
