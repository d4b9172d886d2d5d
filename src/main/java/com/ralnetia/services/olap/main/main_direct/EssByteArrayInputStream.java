package com.ralnetia.services.olap.main.main_direct;

import java.io.ByteArrayInputStream;

/**
 * Byte array input whose buffer, read position and end can be set, so a received packet can be
 * read in place and then replaced by the reassembled data of a huge transfer.
 */
public class EssByteArrayInputStream extends ByteArrayInputStream
{
    public EssByteArrayInputStream(byte[] buf)
    {
        super(buf);
    }

    /**
     * Reads from this buffer from now on; its end is the buffer's length until setCount.
     */
    public void setBuffer(byte[] buf)
    {
        this.buf = buf;
        this.count = buf.length;
        if (pos > count)
            pos = count;
    }

    public int getPos()
    {
        return pos;
    }

    public void setPos(int pos)
    {
        this.pos = pos;
    }

    public int getCount()
    {
        return count;
    }

    /**
     * Sets the end of the valid bytes.
     */
    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * Moves the read position, e.g. back to 0 for the next packet.
     */
    public void reset(int pos)
    {
        this.pos = pos;
    }
}
