package com.ralnetia.standin;

import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayInputStream;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssNetPacketHeader;
import com.ralnetia.services.olap.main.main_direct.EssNetToken;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wire end of the outside OLAP database server: reads a request and writes a
 * reply with the project's own codec classes (EssNetPacketHeader, EssNetToken, the Ess data
 * streams), as EssNetClient frames them at the client end. A request or reply may span packets
 * (the continue flag); a value over one packet goes as a chunk header (type 13: data type, size)
 * and type-13 pieces.
 */
public final class StandInWire
{
    /** Most bytes of a packet body. */
    private static final int BODY = 2032;

    private StandInWire()
    {
    }

    /**
     * Reads one request: its packets up to the one without the continue flag.
     *
     * @return  The request record (EssNetRequest), then the value of each item; a struct (type 50)
     *          as its object, a chunked value as its bytes (type 12, 16) or string (type 10).
     */
    public static List<Object> readRequest(DataInputStream in) throws IOException
    {
        EssByteArrayOutputStream all = new EssByteArrayOutputStream(2048);
        int tokens = 0;
        EssNetPacketHeader header = new EssNetPacketHeader();
        do
        {
            byte[] head = new byte[EssNetPacketHeader.SIZE];
            in.readFully(head);
            header.readFromDataStream(stream(head));
            byte[] body = new byte[header.getLength()];
            in.readFully(body);
            all.write(body);
            tokens += header.getTokens();
        }
        while (header.getCont() != 0);
        EssDataInputStream bin = stream(all.toByteArray());
        List<Object> values = new ArrayList<Object>();
        EssNetToken tk = new EssNetToken();
        for (int i = 0; i < tokens; i++)
        {
            Object value = tk.readTokenAndData(bin);
            if (tk.getType() == 50)
            {
                // struct header as adNetReceiveStruct reads it; 86 and 85 stand for 89 and 88
                short type = bin.readSwapsafeShort();
                bin.readSwapsafeInt();
                value = EssNetToken.readStruct(bin, type == 86 ? 89 : type == 85 ? 88 : type, null);
            }
            else if (tk.getType() == 13)
            {
                EssDataInputStream chunk = stream((byte[]) value);
                short dataType = chunk.readSwapsafeShort();
                int size = chunk.readSwapsafeInt();
                EssByteArrayOutputStream data = new EssByteArrayOutputStream(size);
                while (data.size() < size && i + 1 < tokens)
                {
                    data.write((byte[]) tk.readTokenAndData(bin));
                    i++;
                }
                byte[] b = data.toByteArray();
                value = (dataType == 10) ? new String(b, 0, (b.length > 0 && b[b.length - 1] == 0) ? b.length - 1 : b.length, "UTF-8") : b;
            }
            values.add(value);
        }
        return values;
    }

    /**
     * Writes an OK reply with the given tokens (type, value pairs); a value that does not fit in a
     * packet goes in chunks.
     */
    public static void writeReply(OutputStream os, Object... typeAndValue) throws IOException
    {
        Packets p = new Packets(os, 0);
        for (int i = 0; i < typeAndValue.length; i += 2)
            p.add((Integer) typeAndValue[i], (Serializable) typeAndValue[i + 1]);
        p.flush(0);
    }

    /**
     * Writes an error reply: the status and a message of level 4.
     */
    public static void writeError(OutputStream os, int errNo, Object... args) throws IOException
    {
        Packets p = new Packets(os, errNo);
        p.add(200, new EssMessage(errNo, 4, (args.length == 0) ? null : args));
        p.flush(0);
    }

    static EssDataInputStream stream(byte[] b)
    {
        return new EssDataInputStream(new EssByteArrayInputStream(b), false, null);
    }

    /** The packets of one reply. */
    private static final class Packets
    {
        private final OutputStream m_os;
        private final int m_status;
        private EssByteArrayOutputStream m_body = new EssByteArrayOutputStream(BODY);
        private EssDataOutputStream m_out = new EssDataOutputStream(m_body, false, null);
        private int m_tokens;

        Packets(OutputStream os, int status)
        {
            m_os = os;
            m_status = status;
        }

        void add(int type, Serializable value) throws IOException
        {
            EssByteArrayOutputStream one = new EssByteArrayOutputStream(64);
            EssDataOutputStream out = new EssDataOutputStream(one, false, null);
            EssNetToken tk = new EssNetToken();
            tk.setType(type);
            tk.writeTokenAndData(out, value);
            out.flush();
            byte[] token = one.toByteArray();
            if (token.length <= BODY)
            {
                if (m_body.size() + token.length > BODY)
                    flush(1);
                m_out.write(token);
                m_tokens++;
                return;
            }
            // chunk header and pieces, as EssNetClient sends huge data
            byte[] data = new byte[token.length - 4];
            System.arraycopy(token, 4, data, 0, data.length);
            if (BODY - m_body.size() < 20)
                flush(1);
            m_out.writeSwapsafeShort(13);
            m_out.writeSwapsafeShort(6);
            m_out.writeSwapsafeShort(type);
            m_out.writeSwapsafeInt(data.length);
            m_tokens++;
            int pos = 0;
            while (pos < data.length)
            {
                int room = BODY - m_body.size() - 4;
                int size = Math.min(room, data.length - pos);
                if (size <= 0)
                {
                    flush(1);
                    continue;
                }
                m_out.writeSwapsafeShort(13);
                m_out.writeSwapsafeShort(size);
                m_out.write(data, pos, size);
                m_tokens++;
                pos += size;
                if (pos < data.length)
                    flush(1);
            }
        }

        void flush(int cont) throws IOException
        {
            m_out.flush();
            EssByteArrayOutputStream packet = new EssByteArrayOutputStream(BODY + 16);
            EssDataOutputStream pout = new EssDataOutputStream(packet, false, null);
            new EssNetPacketHeader((short) 0xff, (short) m_body.size(), m_status, (short) 0, (short) cont, (short) 0,
                                   (short) m_tokens).writeToDataStream(pout);
            m_body.writeTo(pout);
            pout.flush();
            packet.writeTo(m_os);
            m_os.flush();
            m_body = new EssByteArrayOutputStream(BODY);
            m_out = new EssDataOutputStream(m_body, false, null);
            m_tokens = 0;
        }
    }
}
