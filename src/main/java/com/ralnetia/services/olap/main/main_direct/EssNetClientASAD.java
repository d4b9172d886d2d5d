/*
 * Encodes requests into packets in memory and decodes responses from a byte array supplied through
 * setASADBuffer; no socket is opened. On the send side, adNetSendRequest starts a request and
 * adNetSendData or adNetSendStruct append typed tokens. When the declared arguments are used up,
 * the header is written at the front and the packet bytes are returned, preceded by any
 * continuation packets split off for size. On the receive side, adNetReceiveResponse pulls one
 * packet into m_buf, consuming message tokens, and the adNetReceive methods then read tokens one
 * by one. They fetch further packets while the continuation flag is set and reassemble chunked
 * values into a new buffer. Both directions use the byte-order flag, which only reaches streams
 * built by the constructor or init, so connect must run after changing it.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssMessageEx;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

/**
 * Holds one request being built and one response being read at a time; the header, token and
 * message fields are reused across calls, so calls belonging to different requests must not
 * interleave.
 */
public final class EssNetClientASAD  {

    public static final short COPYBUFSIZE        = 1000;

    /**
     * Upper bound of one packet including its 16-byte header; the send paths budget 20464 bytes,
     * which is this value less the header, and the receive paths round reassembled buffers up to
     * multiples of it.
     */
    private static final int MAXSIZE = 20480;

    /**
     * Maximum number of read attempts for the header and for the body in receiveResponse2, with a
     * Thread.yield between attempts.
     */
    private static final int NETRETRYCOUNT = 1000;

    private static final int NETDELAY = 1000;

    private static final int NETCONNECTRETRY = 5;

    /**
     * When true, protocolSend and sendDisconnectRequest print packet byte counts to standard
     * output.
     */
    private static boolean NETDEBUG = false;

    private static Object sync = new Object();

    /**
     * Header plus disconnect request encoded once by the static initializer with the byte-order
     * flag false; null if that encoding threw. Only its length is read, in the debug trace.
     */
    private static byte[] discdata;
    /**
     * Arguments still expected for the request being built; adNetSendData decrements it and
     * finishes the packet when it reaches zero. -1 means uncounted, and then only a call with null
     * data and token 0 ends the request.
     */
    private int m_argsCount = -1;
    /**
     * Outgoing header; m_Length and m_nTokens are tallied as tokens are appended, and it is reset
     * after each packet is produced.
     */
    private EssNetPacketHeader m_header = new EssNetPacketHeader();
    /**
     * Header of the packet most recently read; its token count drops as tokens are consumed, and
     * its continuation flag tells the receive loops whether another packet follows.
     */
    private EssNetPacketHeader m_receiveHeader = new EssNetPacketHeader();
    /**
     * Token header reused for every received token; after chunk reassembly its type is rewritten
     * so readData decodes the assembled bytes.
     */
    private EssNetToken m_lastToken = new EssNetToken();
    /**
     * Last server message seen, or a locally built one on a type mismatch; receive paths overwrite
     * it.
     */
    private EssMessage m_lastMesg = new EssMessage();
    private EssNetRequest m_req = new EssNetRequest();


    private EssDataOutputStream m_outstream;
    private EssDataInputStream m_instream;
    /**
     * Backing store of m_outstream; its toByteArray yields the packet returned to callers.
     */
    private EssByteArrayOutputStream m_bos = new EssByteArrayOutputStream(MAXSIZE);
    /**
     * Continuation packets already completed for the current request; takeSent puts them before
     * the final packet and clears this.
     */
    private ByteArrayOutputStream m_sent = new ByteArrayOutputStream();
    /**
     * Receive buffer laid out as 16 header bytes followed by the packet body. It is replaced when
     * a body does not fit and after chunk reassembly, so any reference to it must be fetched again
     * after a receive.
     */
    private byte[] m_buf = new byte[MAXSIZE];

    /**
     * Raw response bytes supplied by setASADBuffer; receiveResponse2 reads packets from m_asadbis
     * and drops both once the stream is exhausted.
     */
    private byte[] m_asadbuf;
    private ByteArrayInputStream m_asadbis;
    private EssByteArrayInputStream m_bis = new EssByteArrayInputStream(m_buf);
    private Socket socket = null;
    private boolean m_bConnected;
    /**
     * Byte order for both typed streams, taken from Constants at construction.
     */
    private boolean m_isServerNative = Constants.getIfNative();
    private int m_port;

    static int DEFAULT_AGENT_PORT = 1423;

    private int m_agentPort = DEFAULT_AGENT_PORT;

    void setAgentPort(int port) {
       m_agentPort = port;
    }

    public int getAgentPort() {
        return m_agentPort;
    }

    /**
     * Builds discdata once per class load; an encoding failure is only printed, leaving discdata
     * null.
     */
    static
    {
        try {
            EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
            EssDataOutputStream ostream = new EssDataOutputStream(bos, false, null);

            EssNetPacketHeader hdr = new EssNetPacketHeader((short)255, (short)12, 0, (short)0, (short)0, (short)0, (short)1);
            // disconnect request
            EssNetRequest req = new EssNetRequest((short)100,
                                                  (short)8, (short)10040, 0,
                                                  (short)MAXSIZE);
            hdr.writeToDataStream(ostream);
            req.writeToDataStream(ostream);
            discdata = bos.toByteArray();
        }
        catch (IOException e) {
            System.out.println("Error creating EssNetClientASAD. " + e);
        }
    }

    /**
     * The byte-order flag is passed by value here, so a later setIfServerIsNative has no effect on
     * these streams until init rebuilds them.
     */
    public EssNetClientASAD() throws IOException
    {
                m_outstream = new EssDataOutputStream(m_bos, m_isServerNative, null);
                m_instream = new EssDataInputStream(m_bis, m_isServerNative, null);
    }

    Socket getSocket()
    {
        return socket;
    }

    /**
     * Sets the server byte order and resets the buffers; no socket is opened.
     */
    public void connect(String host, int port, boolean serverIsNative) throws IOException
    {
        // The flag is set before init because init rebuilds both streams from it; host and port
        // are not used.
        setIfServerIsNative(serverIsNative);
        init();
    }

    public void connect(String host, int port) throws IOException
    {
        // Uses the process default byte order from Constants.
        connect(host, port, Constants.getIfNative());
    }

        /**
         * Discards all per-connection state: new buffers, streams built with the current
         * byte-order flag, fresh header, token, message and request objects, and no pending
         * response bytes. The request maximum is set to MAXSIZE, as adNetSendRequest also does.
         */
        void init() {
            m_bos = new EssByteArrayOutputStream(MAXSIZE);
            m_buf = new byte[MAXSIZE];
            m_bis = new EssByteArrayInputStream(m_buf);
            m_outstream = new EssDataOutputStream(m_bos, m_isServerNative, null);
            m_instream = new EssDataInputStream(m_bis, m_isServerNative, null);

            m_outstream.reset();

            m_header = new EssNetPacketHeader();
            m_receiveHeader = new EssNetPacketHeader();
            m_lastToken = new EssNetToken();
            m_lastMesg = new EssMessage();
            m_req = new EssNetRequest();

            m_req.setReqMax(MAXSIZE);
            m_asadbuf = null;
        }

        public void close()
    {
    }

    private int getPort()
    {
        return m_port;
    }

    /**
     * The stream object survives buffer swaps, since receive methods give m_bis a new array rather
     * than replacing m_bis; only init replaces it.
     */
    public EssDataInputStream getDataInputStream()
    {
        return m_instream;
    }

    /**
     * Bytes written here become part of the request being built; init replaces this stream.
     */
    public EssDataOutputStream getDataOutputStream()
    {
        return m_outstream;
    }

    public boolean getIfServerIsNative()
    {
        return m_isServerNative;
    }

    public void setIfServerIsNative(boolean b)
    {
        m_isServerNative = b;
    }

    /**
     * Returns the current receive array; receive methods may swap in a new one, so a reference
     * kept across calls can go stale.
     */
    public byte[] getByteArrayInputStreamBuffer()
    {
        return m_buf;
    }

    /**
     * Must be called with a complete response before adNetReceiveResponse or any receive call that
     * fetches a packet, because receiveResponse2 reads only from this stream and sets it to null
     * once drained.
     */
    public void setASADBuffer(byte[] b) {
        m_asadbuf = b;
        m_asadbis = new ByteArrayInputStream(m_asadbuf);
    }

    public EssByteArrayInputStream getByteArrayInputStream()
    {
        return m_bis;
    }

    private void setHeader(EssNetPacketHeader header)
    {
        m_header = header;
        m_argsCount = header.getNoOfArgs();
    }

    /**
     * Length counts only bytes after the 16-byte header, so a stream holding 40 bytes gives 24.
     */
    private void setHeader(int noOfArgs, int tokens)
    {
        // Set the primary packet header
        m_header.setLength(m_outstream.count()-16);
        m_header.setNoOfArgs(noOfArgs);
        m_header.setTokens(tokens);

        m_argsCount = noOfArgs ;
    }

    private void setReceiveHeader(EssNetPacketHeader receiveHeader)
    {
        m_receiveHeader = receiveHeader;
    }

    private void setRequest(EssNetRequest req)
    {
        m_req = req;
    }

    private void setRequest(int reqCode, int reqLoginid)
    {
        m_req.setReqCode(reqCode);
        m_req.setReqLoginid(reqLoginid);
    }

    EssNetRequest getRequest()
    {
        return m_req;
    }

    private EssNetPacketHeader getHeader()
    {
        return m_header;
    }

    public EssNetPacketHeader getReceiveHeader()
    {
        return m_receiveHeader;
    }

    private void setLastMesg(EssMessage lastMesg)
    {
        m_lastMesg = lastMesg;
    }

    public EssMessage getLastMesg()
    {
        return m_lastMesg;
    }

    private EssNetToken getLastToken()
    {
        return m_lastToken;
    }

    private void setLastToken(EssNetToken token)
    {
        m_lastToken = token;
    }

    /**
     * Payload size for a token type, used when adNetSendData gets tbufsize 0. Fixed-width types
     * give 1, 2, 4 or 8 bytes. Types 10 and 16 measure a String with EssUtils plus one byte, a
     * byte[] by its length and null as 1. Any other object under those types, and any unlisted
     * type, gives 0.
     */
    private int getTokenLength(Serializable data, int type)
    {
        int len = 0;

        switch(type)
        {
            case 1 :
            case 2 :
            case 9 : len = 1; break;

            case 3 :
            case 4 : len = 2; break;

            case 5 :
            case 6 :
            case 7 :
            case 11 :
            case 14 : len = 4; break;

            case 8 : len = 8; break;

            case 10 : // String or byte[], server byte order
                    if (data == null)
                        len = 1;
                    else
                        if (data instanceof String)
                            len = EssUtils.getLength((String)data, m_isServerNative, null) + 1;
                    else
                        if (data instanceof byte[])
                            len = ((byte[])data).length;
                break;

            case 16 : // String or byte[]
                    if (data == null)
                        len = 1;
                    else
                        if (data instanceof String)
                            len = EssUtils.getLength((String)data, false, null) + 1;
                    else
                        if (data instanceof byte[])
                            len = ((byte[])data).length;
                break;

            // Matches the 12-byte length adNetSendRequest records for the request token.
            case 100 : len = 12; break; // net request
            default : break;
        }
        return len;
    }

    /**
     * Begins a request by writing the request record after the reserved header space and seeding
     * the header with length 12 and one token, which appended tokens then add to. With noOfArgs 0
     * the header is written at once and reset; otherwise the count is stored for adNetSendData to
     * decrement.
     */
    public void adNetSendRequest( int reqCode, int noOfArgs, int reqLoginid) throws IOException{
        m_req.setReqCode(reqCode);
        m_req.setReqLoginid(reqLoginid);
        m_req.setReqMax(MAXSIZE);

                // Marks offset 16, leaving room for the header that protocolSend writes after
                // marking 0.
                m_outstream.mark(16);

        m_req.writeToDataStream(m_outstream);

        m_header.setLength( 12 );
        m_header.setNoOfArgs(noOfArgs);
        m_header.m_nTokens = 1;
        if (noOfArgs == 0)
        {
                        m_header.setCont(0) ;
            protocolSend();
            m_header.reset();
        }
        else m_argsCount = noOfArgs;
    }

    /**
     * Restarts argument counting for a new packet, recording the count in the outgoing header and
     * re-marking offset 16.
     */
    public void setArgsCount(int noOfArgs)
    {
        m_argsCount = noOfArgs;
        m_header.setNoOfArgs( m_argsCount );
        m_outstream.mark(16);
    }

    /**
     * Writes nothing to any stream. When connected, it drops unsent output bytes, rewinds the
     * input stream and clears the connected flag. Receive paths call it when a message of severity
     * 4 or more arrives.
     */
    public void sendDisconnectRequest() throws IOException
    {
        if (m_bConnected)
        {
                        m_bos.reset(); // If there are any unsent bytes, dont send
            m_instream.reset();
            if (NETDEBUG)
            {
                int count = discdata.length;
                System.out.println("\n\nNETDEBUG ouput: " + count + " bytes");
            }
            m_bConnected = false;
        }
    }

    public boolean getIfConnected()
    {
        return m_bConnected;
    }


    /**
     * Appends one argument token to the request under construction and returns the full request
     * bytes once the last argument is added, otherwise null. tbufsize gives the payload size, or 0
     * to derive it with getTokenLength. A payload too big for one packet is split into a chunk
     * descriptor, type-13 pieces that each close a continuation packet, and a type-13 tail. Throws
     * when more arguments arrive than were declared.
     */
    public byte[] adNetSendData(Serializable data, int token, int tbufsize) throws IOException
    {
                byte[] returnArray = null;
        int remain = 0;     //remaining bytes that need to be sent to server
            int remtoken = 0;   //remaining bytes inside a particular token
            int toksize = 0;    //token size
            int reqmax = 0;
            int pos = 0;
            EssNetToken t = new EssNetToken();

                // Null data is skipped except for type 10, which still sends a 1-byte token; a
                // skipped call can still finish the request below.
                if (data != null || token == 10)
                {
            if (m_argsCount == 0)
                    throw new IOException("Too many arguments supplied for this request");

        remain = tbufsize;
        if (remain == 0)
                    remain = getTokenLength(data, token);

            // Room left in the current packet is 20464, which is MAXSIZE less the 16 header bytes,
            // minus what is already counted. Right after adNetSendRequest this is 20464 - 12 =
            // 20452.
            reqmax = 20464 - m_header.m_Length ;

        // Each token costs a 4-byte type and size header on top of its payload.
        toksize = remain + 4;

                    // Only a token that cannot fit even an empty packet is split; 50000 bytes, for
                    // example, give toksize 50004.
                    if (toksize > 20464)
            {
                        // With fewer than 20 bytes free, the current packet is flushed first, so
                        // the descriptor starts a fresh 20464-byte budget.
                        if (reqmax < 20)
                        {
                            sendContinue();
                            reqmax = 20464;
                        }

                        // chunk header carrying the real data type and size
                        ESS_CHUNK_T chunk = new ESS_CHUNK_T(13,6);
                        // The descriptor records the real type and total size so the receiver can
                        // size its buffer; it counts as 10 bytes in the header length.
                        chunk.m_datatype = (short)token;
                        chunk.m_datasize = remain;
                        chunk.writeToDataStream(m_outstream);
                                        m_header.m_Length += 10;
                        m_header.m_nTokens++;
                        reqmax -= 10;
                        pos = 0;
                        reqmax -= 10;

                        // Trace for 50000 bytes after adNetSendRequest: reqmax 20452 drops by 10
                        // twice to 20432. The first piece carries 20428 bytes, leaving 29572. The
                        // next, with a fresh budget, carries 20460, leaving 9112, whose toksize
                        // 9116 fits and ends the loop.
                        while (toksize > reqmax)
                        {
                            reqmax -= 4;
                            t.setType(13);
                            t.setSize(reqmax);
                            t.writeToDataStream(m_outstream);
                                // Only byte[] payloads can be split; any other object of this size
                                // throws.
                                if (data != null)
                                    if (data instanceof byte[])
                                    {
                                        m_outstream.write((byte[])data, pos, reqmax);
                                    }
                                                else
                                                {
                                        throw new IOException("Too large data not supported yet.");
                                                }

                                        m_header.m_Length += reqmax+4;
                            m_header.m_nTokens++;
                            pos += reqmax;
                            remain -= reqmax;
                            // Each full piece closes the current packet as a continuation stored
                            // in m_sent; the stream and header are then reset for the next packet.
                            sendContinue();
                            reqmax = 20464;
                            toksize = remain + 4;
                                                m_outstream.reset();
                                                m_outstream.mark(16);
                                                m_header.reset();
                        }
                        // The tail is written below as a plain type-13 token holding the bytes
                        // from pos onward.
                        token = 13;
                    }

                    else
                        if (toksize > reqmax)
                            sendContinue();

                // A token that fits an empty packet but not the current one was preceded by a
                // flush, so it is not split.
                t.setType(token);
                t.setSize(remain);

            // Types 12, 13 and 50 carry raw bytes copied from pos, so data must be a byte[] for
            // them; other types are encoded by writeTokenAndData.
            if (token == 12
                   || token == 13
                   || token == 50)
            {
               t.writeToDataStream(m_outstream);
               if (remain > 0)
                   m_outstream.write((byte[])data, pos, remain);
            }
            else
            {
               t.writeTokenAndData(m_outstream, data);
            }

                    m_header.m_Length += remain + 4;
                        m_header.m_nTokens++;

            // An uncounted request keeps -1.
            if (m_argsCount != -1) m_argsCount--;
                }

        // The request ends when the caller passes null with token 0 or the last declared argument
        // has been added. The final header goes out with the continuation flag cleared, and the
        // return value holds every continuation packet followed by this one.
        if ((data == null && token == 0)
            || (m_argsCount == 0))
        {
                    m_header.setCont(0);
            returnArray = takeSent(protocolSend());
            m_header.reset();
        }

                return returnArray;
    }

    /**
     * Serializes the struct with the byte-order flag false and sends it as one type-50 token of
     * its exact length. It therefore takes the raw-bytes branch and counts as one argument.
     */
    public void adNetSendStruct(Serializable data, int structtype) throws IOException
    {
        byte[] binstruct = EssNetToken.writeStruct(structtype, data, false, null);
            adNetSendData(binstruct, 50, binstruct.length);
    }

    /**
     * Closes the current packet with the continuation flag set, writing its header at offset 0,
     * and stores its bytes in m_sent. The stream is cleared and re-marked at 16 and the header
     * reset, so the next tokens start a new packet.
     */
    private void sendContinue() throws IOException
    {
        m_header.setCont(1);
                m_outstream.mark(0);
        m_header.writeToDataStream(m_outstream);
        byte[] packet = protocolSend();
        m_sent.write(packet, 0, packet.length);

        // reset the output stream
        m_outstream.reset();
                m_outstream.mark(16);
                m_header.reset();
    }

    /**
     * Concatenates the stored continuation packets with the final one and empties m_sent, so the
     * next request starts with none.
     */
    private byte[] takeSent(byte[] last)
    {
        m_sent.write(last, 0, last.length);
        byte[] all = m_sent.toByteArray();
        m_sent.reset();
        return all;
    }



    /**
     * Sends one byte array as the sole token of a fresh packet that repeats the current request
     * record. It splits the array like adNetSendData but subtracts the descriptor size only once.
     * The concatenated bytes are not returned, and m_sent is left empty.
     */
    public void adNetSendHugeData(byte[] data, short dataType) throws IOException
    {
        int remain = 0; //remaining bytes that need to be sent to server
            int remtoken = 0; //remaining bytes inside a particular token
            int toksize = 0; //token size
            int reqmax = 0;
            int pos = 0;

        // Discards any bytes still buffered before starting the new packet; m_header.m_Length is
        // not reset, so the budget below uses whatever length the header holds.
        m_outstream.reset();
        m_outstream.mark(16);

        m_req.writeToDataStream(m_outstream);
            EssNetToken t = new EssNetToken(); //Allocate token and set data type and size

                if (data != null)
                {
                        remain = data.length;
                        toksize = remain + 4;
                        reqmax = 20464 - m_header.m_Length;

                        // Example with header length 0 and 30000 bytes: reqmax is 20464 and
                        // toksize 30004. After the descriptor, reqmax is 20454, the first piece
                        // carries 20450 bytes, and the remaining 9550 go out as the final type-13
                        // token.
                        if (toksize > 20464)
                        {
                            if (reqmax < 20)
                            {
                                sendContinue();
                                reqmax = 20464;
                            }

                            //Allocate chunk of data
                            ESS_CHUNK_T chunk = new ESS_CHUNK_T(13,6);
                            chunk.m_datatype = dataType;
                            chunk.m_datasize = remain;
                            chunk.writeToDataStream(m_outstream);
                            m_header.m_Length += 10;
                                m_header.m_nTokens++;
                            reqmax -= 10;
                            pos = 0;
                            while (toksize > reqmax)
                            {
                                    reqmax -= 4;
                                    t.setType(13);
                                t.setSize(reqmax);
                                t.writeToDataStream(m_outstream);

                                                            m_outstream.write(data, pos, reqmax);
                                                            m_header.m_Length += reqmax+4;
                                m_header.m_nTokens++;
                                pos += reqmax;
                                remain -= reqmax;
                                sendContinue();
                                reqmax = 20464;
                                toksize = remain + 4;
                            } // WHILE toksize > reqmax
                            dataType = 13;
                        }
                        else if (toksize > reqmax) sendContinue();

                    t.setType(dataType);
                    t.setSize(remain);
                        t.writeToDataStream(m_outstream);
                                if (remain > 0)
                            m_outstream.write(data, pos, remain);
                m_header.m_Length += remain + 4;
                    m_header.m_nTokens++;
            }
        m_header.setCont(0);
        takeSent(protocolSend());
    }

    /**
     * Builds the same packets as adNetSendHugeData but returns them, continuation packets followed
     * by the final one. The final header is written directly rather than through protocolSend, so
     * no debug trace is printed.
     */
    public byte[] adNetHugeDataGetAsByteArray(byte[] data, short dataType) throws IOException
    {
        int remain = 0; //remaining bytes that need to be sent to server
            int remtoken = 0; //remaining bytes inside a particular token
            int toksize = 0; //token size
            int reqmax = 0;
            int pos = 0;

        m_outstream.reset();
        m_outstream.mark(16);

        m_req.writeToDataStream(m_outstream);
            EssNetToken t = new EssNetToken(); //Allocate token and set data type and size

                if (data != null)
                {
                        remain = data.length;
                        toksize = remain + 4;
                        reqmax = 20464 - m_header.m_Length;

                        if (toksize > 20464)
                        {
                            if (reqmax < 20)
                            {
                                sendContinue();
                                reqmax = 20464;
                            }

                            //Allocate chunk of data
                            ESS_CHUNK_T chunk = new ESS_CHUNK_T(13,6);
                            chunk.m_datatype = dataType;
                            chunk.m_datasize = remain;
                            chunk.writeToDataStream(m_outstream);
                            m_header.m_Length += 10;
                                m_header.m_nTokens++;
                            reqmax -= 10;
                            pos = 0;
                            while (toksize > reqmax)
                            {
                                    reqmax -= 4;
                                    t.setType(13);
                                t.setSize(reqmax);
                                t.writeToDataStream(m_outstream);

                                                            m_outstream.write(data, pos, reqmax);
                                                            m_header.m_Length += reqmax+4;
                                m_header.m_nTokens++;
                                pos += reqmax;
                                remain -= reqmax;
                                sendContinue();
                                reqmax = 20464;
                                toksize = remain + 4;
                            } // WHILE toksize > reqmax
                            dataType = 13;
                        }
                        else if (toksize > reqmax) sendContinue();

                    t.setType(dataType);
                    t.setSize(remain);
                        t.writeToDataStream(m_outstream);
                                if (remain > 0)
                            m_outstream.write(data, pos, remain);
                m_header.m_Length += remain + 4;
                    m_header.m_nTokens++;
            }
        m_header.setCont(0);
        m_outstream.mark(0);
                m_header.writeToDataStream(m_outstream);
                return takeSent(m_bos.toByteArray());
    }

    // writes the header and returns the bytes of the request
    private byte[] protocolSend() throws IOException
    {
        // The header goes at offset 0, ahead of the body written after the 16-byte mark, and the
        // whole stream is returned; the stream is not cleared here.
        m_outstream.mark(0);
        m_header.writeToDataStream(m_outstream);

        if (m_bos.getPos() > 0)
        {
            if (NETDEBUG)
            {
                        byte[] result = m_bos.toByteArray();
                int count = result.length;
        System.out.println("\n\nNETDEBUG ouput: " + count + " bytes");
                    }
                }
                return m_bos.toByteArray();
        }

    /**
     * Records a status and result count on the outgoing header. With count 0 the header is written
     * at once; otherwise adNetSendData finishes the packet after count tokens.
     */
    public void adNetSendResponse(int status, int count)  throws IOException{
        m_header.setStatus(status);
        m_header.setNoOfArgs(count);
            m_argsCount = count;
        if (count == 0)
        {
            protocolSend();
        }
    }



    /**
     * Reads the next packet from the buffer given to setASADBuffer. Returns 0, or the server error
     * number when a message of severity 4 or more comes first.
     */
    public int adNetReceiveResponse() throws IOException {

                 return  receiveResponse2();
    }

    /**
     * Reads the 16-byte header into m_buf and then the body after it, each with up to
     * NETRETRYCOUNT reads. Leading message tokens, type 200 plain and 201 extended, are stored in
     * m_lastMesg. It stops at the first other token and steps back 4 bytes so callers read that
     * token again.
     */
    private int receiveResponse2()  throws IOException {
        int count = 0;
        int cont = m_receiveHeader.getCont();
        String s;

            for ( int retry = 0; retry < NETRETRYCOUNT ; ++retry ) {
                count += m_asadbis.read( m_buf, count, 16 - count );
                if (  count >= 16) {
                    break;
                }
                Thread.yield();
            }

            if ( count < 16 )
                throw new IOException("Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again.");

        // The header was read straight into m_buf, so the typed stream is rewound to offset 0 to
        // parse it.
        m_bis.reset(0);
                m_receiveHeader.readFromDataStream(m_instream);

                if (m_receiveHeader == null)
            throw new IOException ("receiveresponse : Corrupt input stream. ");

            // Do not bother to read further if the header size is zero
        int size = m_receiveHeader.getLength();
            // A zero length means no body or tokens, and m_bis is left just past the header.
            if (size == 0) return 0;

            // A length beyond the bytes left in the supplied buffer is rejected before any body is
            // read.
            if (size < 0 || size > m_asadbis.available())
                throw new IOException ("receiveresponse : Corrupt input stream. ");

            // A 30000-byte body, for example, exceeds 20480 - 16, so m_buf grows to 30016 and the
            // header bytes are copied over.
            if (size > m_buf.length - 16)
            {
                byte[] buf = m_buf;
                m_buf = new byte[ size + 16 ];
                System.arraycopy(buf, 0, m_buf, 0, 16);
                m_bis.setBuffer(m_buf);
            }

        count = 0;

            for ( int retry = 0; retry < NETRETRYCOUNT ; ++retry) {
                count += m_asadbis.read(m_buf, 16 + count, size - count );
                if ( count >= size ) {
                    break;
                }
                Thread.yield();
            }

            if ( count < size) {
                throw new IOException("Network error: The client or server timed out waiting to receive data using TCP/IP.Check network connections.  Increase the NetRetryCount and/or NetDelay values in the RALNETIA.CFG file. Update this file on both client and server.  Restart the client and try again.");
            }


            m_lastToken.readFromDataStream(m_instream);

            // consume leading message tokens
            while (m_lastToken != null
               && ((m_lastToken.getType() == 200)
                  || (m_lastToken.getType() == 201)))
        {
                if (m_lastToken.getType() == 200)
            {
                    m_receiveHeader.decrementTokens();
                            m_lastMesg = (EssMessage)m_lastToken.readData(m_instream);
            }
                    else if (m_lastToken.getType() == 201)
            {
                    m_receiveHeader.decrementTokens();
                            EssMessageEx em = (EssMessageEx)m_lastToken.readData(m_instream);
                            s = em.adBuildMessageEx();

                    m_lastMesg.setErrorNo(em.getMessageNo());
                            m_lastMesg.setMsgLevel(em.getSeverityLevel());
                    m_lastMesg.setMessage(s);
            }

                    // Each message is checked as it arrives; at severity 4 or more the remaining
                    // tokens are left unread.
                    if (m_lastMesg.getMsgLevel() >= 4)
            {
                        sendDisconnectRequest();
                return m_lastMesg.getErrorNo();
                    }
                    m_lastToken.readFromDataStream(m_instream); // Read past the message
        }

        // Undoes the read of the 4-byte token header so the caller reads the first data token
        // again.
        m_bis.setPos(m_bis.getPos() - 4); //Reset the pointer to the last token

        // Once the supplied buffer is used up it is released, so the next packet needs another
        // setASADBuffer call.
        if ( m_asadbis.available() == 0 ) {
           m_asadbis.close();
           m_asadbuf = null;
           m_asadbis = null;
        }

        return 0;
    }

    /**
     * With throwException, a message error becomes an EssMAPIException carrying m_lastMesg, a
     * nonzero header status becomes one carrying that status, and an IOException becomes one
     * carrying its message. Otherwise receiveResponse2's result is returned unchanged.
     */
    private int receiveResponse3(boolean throwException) throws EssMAPIException, IOException
    {
        int retVal = 0;
        if( throwException )
        {
            try
            {
                int error = receiveResponse2();
                if( error != 0 )
                {
                    throw new EssMAPIException( m_lastMesg );
                }
                else
                {
                    int status = m_receiveHeader.getStatus();
                    if( status != 0 )
                    {
                        throw new EssMAPIException( status );
                    }
                    else
                    {
                        retVal = status;
                    }
                }
            }
            catch( IOException ioe )
            {
                throw new EssMAPIException( ioe.getMessage() );
            }
        }
        else
        {
            retVal = receiveResponse2();
        }
        return retVal;
    }



    // Returns the number of bytes read from a chunked token into the
    // input buffer, 0 otherwise
    public int adNetReceiveHugeData(int tokenType) throws IOException {
        // Allocate data
        byte[] structdata = null;

        // If the next token starts a chunked value, all its pieces are reassembled into a new
        // m_buf, followed by any bytes left in the current packet, so later reads continue from
        // the value's start. tokenType 0 accepts any type. A non-chunk token is consumed and 0
        // returned; 0 is also returned when no token is left and no packet follows.
        EssNetToken t = new EssNetToken();	// Allocate token
        int remain;			// Remaining bytes 2b read
        int offset;			// For reading the inputstream


        // Make sure if there are any more tokens, if not get more

        if (m_receiveHeader.m_nTokens == 0) {
            // With the tokens used up, stop if no packet follows; otherwise fetch the continuation
            // packet.
            if (m_receiveHeader.getCont() == 0) {
                return 0 ; // NO MORE DATA !!!
            } else {
                receiveResponse2();
            }
        }

        m_receiveHeader.m_nTokens--;

        // read in token type and size
        t.readFromDataStream(m_instream);

        offset = 0;
        structdata = null;
        ESS_CHUNK_T  chunk;

        if (t.getType() == 13) // retrieve 1st chunk
        {
                    // Allocate data
                    chunk = new ESS_CHUNK_T(m_lastToken.getType(), m_lastToken.getSize());
                    // The descriptor gives the real type and total size; a size of -1 means
                    // unknown, and the buffer then grows piece by piece.
                    chunk.readDataFromStream(m_instream);

                if ((tokenType != 0) && (tokenType != chunk.m_datatype)) {
                        throw new IOException("Invalid structure type. "
                                                + " An application protocol error might exist"
                                                + " between server and client processes.");
                }

                // offset increasing uptil you get chunk.m_datasize of data
                if (chunk.m_datasize > 0)
                   structdata = new byte[(chunk.m_datasize / MAXSIZE)*MAXSIZE + MAXSIZE];

                    // Allocation above rounds past the size: 50000 bytes give (50000 / 20480) *
                    // 20480 + 20480 = 61440.
                    t.readFromDataStream(m_instream);

                while (t.getType() ==  13) {
                    // With an unknown total, the buffer grows to exactly the bytes read so far
                    // plus this piece.
                    if (chunk.m_datasize == -1) {
                        byte[] buf = structdata;
                                        structdata = new byte[offset + t.getSize()];
                        if (buf != null)
                            System.arraycopy(buf,0,structdata,0,buf.length);
                    }

                        m_instream.read(structdata, offset, t.getSize());
                        offset +=  t.getSize();

                    m_receiveHeader.m_nTokens--;
                    // The loop stops when the current packet still has tokens, no packet follows,
                    // or the known size is reached; only otherwise is the next packet fetched and
                    // its first token read.
                    if ((m_receiveHeader.m_nTokens > 0) || (m_receiveHeader.getCont() == 0) || (chunk.m_datasize != -1 && offset >= chunk.m_datasize)) {
                                break;
                            } else {
                                //Get more tokens
                                receiveResponse2();
                            }
                            t.readFromDataStream(m_instream);
                }


                // Tokens still pending in the packet are kept after the value: remain is body
                // length + 16 - current position, so length 1000 at position 600 leaves 416 bytes.
                // The buffer grows to a MAXSIZE multiple if they do not fit.
                if (m_receiveHeader.hasTokens()
                   && (offset == chunk.m_datasize)) {
                    remain = (m_receiveHeader.getLength() - m_bis.getPos()) + 16;
                    if (offset+remain > structdata.length)
                    {
                        byte[] buf = structdata;
                        structdata = new byte[((offset+remain) / MAXSIZE + 1) * MAXSIZE];
                        System.arraycopy(buf, 0, structdata, 0, offset);
                    }
                    System.arraycopy(m_buf, m_bis.getPos(), structdata, offset, remain);
                } else {
                    remain = 0;
                }

            // The assembled array replaces m_buf, and its count covers the value plus the trailing
            // bytes, so the reads that follow see them in order.
            m_buf = structdata; // hand off new buffer
        m_bis.setBuffer(m_buf);
        m_bis.setPos(0); // reset buf, set last position
        m_bis.setCount(offset+remain);

                // The last token now reports the value's real type, and byte swapping on the input
                // stream is switched off.
                m_lastToken.setType(chunk.m_datatype);
                m_instream.setSwap(false);
                return offset;
                 } else if ((tokenType != 0) && (tokenType != t.getType())){
                    throw new IOException("Invalid structure type. "
                                + " An application protocol error might exist between server and client processes.");
        } else {
                  m_instream.setSwap(false);
                  return 0;
        }
    }


    /**
        Receive requested data segregated into tokens, based on type of data requested

        <br>
        @param expectedDataType  - Expected data type of return values. Data type of return values
                                   depend upon request made

        @return the data read, or null if no more data
        @exception IOException               on protocol errors or data type mismatch
        */
        public Object adNetReceiveData(short expectedDataType) throws IOException {
        // Loops until a data token is found. When the packet has no tokens, it returns null if no
        // packet follows, or fetches the next one and throws on an error or nonzero status.
        // Message tokens are stored in m_lastMesg and skipped, unless severity is 4 or more, which
        // disconnects and throws with the message text.
        Serializable result = null;
        boolean habaContinue = true;
        Object o = null;
        String s;

        while (habaContinue)
        {
            if (m_receiveHeader.hasTokens() == false)
            {
                    if (m_receiveHeader.getCont() == 0)
                        return result;

                    if (receiveResponse2() != 0 || m_receiveHeader.getStatus() != 0)
                        throw new IOException("Protocol error. Error: " + m_receiveHeader.getStatus());
            }

                        m_lastToken.readFromDataStream(m_instream);
            m_receiveHeader.decrementTokens();
            if (m_lastToken.getType() == 200)
            {
                        m_lastMesg = (EssMessage)m_lastToken.readData(m_instream);
                if (m_lastMesg.getMsgLevel() >= 4) //success, warnings dont come here
                {
                        sendDisconnectRequest();
                        throw new IOException(m_lastMesg.getMessage());
                }
                continue;	// continue, we've got a message, need data
            }
                    else if (m_lastToken.getType() == 201)
            {
                        // The extended message text is built and copied, with its number and
                        // severity, into the existing m_lastMesg.
                        EssMessageEx em = (EssMessageEx)m_lastToken.readData(m_instream);
                s = em.adBuildMessageEx();
                m_lastMesg.setErrorNo(em.getMessageNo());
                    m_lastMesg.setMsgLevel(em.getSeverityLevel());
                m_lastMesg.setMessage(s);
                if (m_lastMesg.getMsgLevel() >= 4) //success, warnings dont come here
                {
                        sendDisconnectRequest();
                    throw new IOException(m_lastMesg.getMessage());
                }
                continue;	// continue, we've got a message, need data
            }
            else
            {
                        o = null;
                        // Allocate data
                byte[] structdata = null;
                int remain;	// Remaining bytes 2b read
                int offset;	// For reading the inputstream

                // A chunked value is reassembled as in adNetReceiveHugeData, then decoded by
                // readData using the descriptor's type and the assembled length.
                if (m_lastToken.getType() == 13) //Check if chunk
                {
                    // Allocate chunk of data
                            ESS_CHUNK_T chunk = new ESS_CHUNK_T( m_lastToken.getType(), m_lastToken.getSize() );
                            chunk.readDataFromStream(m_instream);

                    if ((expectedDataType != 0) && (expectedDataType != chunk.m_datatype))
                    {
                        // The mismatch is also recorded in m_lastMesg before throwing.
                        m_lastMesg = new EssMessage(1040004, 6);
                        throw new IOException("Invalid structure type. "
                                        + " An application protocol error might exist"
                                        + " between server and client processes.");
                    }
                    else
                    {
                                // Known sizes are rounded up to the next MAXSIZE multiple, so
                                // 20480 bytes give 40960; unknown sizes start with no buffer.
                                if (chunk.m_datasize==-1)
                                    structdata = null; // so that resize can be invoked
                                else
                                    structdata = new byte[((chunk.m_datasize  / MAXSIZE) + 1) * MAXSIZE];

                                offset = 0;
                                        m_lastToken.readFromDataStream(m_instream);
                                while (m_lastToken.getType() ==  13)
                                {
                                    if (chunk.m_datasize==-1)
                                    {
                                            byte[] buf = structdata;
                                            structdata = new byte[offset + m_lastToken.getSize()];
                                            if (buf != null)
                                                System.arraycopy(buf,0,structdata,0,buf.length);
                                        }
                            m_instream.read(structdata, offset, m_lastToken.getSize());
                            offset +=  m_lastToken.getSize();
                            m_receiveHeader.decrementTokens();
                                // Another packet is fetched only when the current one has no
                                // tokens left, a continuation follows and the known size is not
                                // reached; a failed fetch throws.
                                if ((m_receiveHeader.getTokens() > 0) || (m_receiveHeader.getCont() == 0)
                                    || (chunk.m_datasize != -1 && offset >= chunk.m_datasize))
                            {
                                        break;
                                    }
                                    else
                                    {
                                        //Get more tokens

                                if (receiveResponse2() != 0 || m_receiveHeader.getStatus() != 0)
                                throw new IOException("Protocol error");
                                    }

                                        m_lastToken.readFromDataStream(m_instream);
                                }
                                // Bytes left in this packet are appended after the value only when
                                // offset equals the descriptor's size.
                                if (m_receiveHeader.hasTokens() && (offset == chunk.m_datasize))
                                {
                                    remain = (m_receiveHeader.getLength() - m_bis.getPos()) + 16;
                                    if (offset+remain > structdata.length)
                                    {
                    byte[] buf = structdata;
                                structdata = new byte[((offset+remain) / MAXSIZE + 1) * MAXSIZE];
                    System.arraycopy(buf, 0, structdata, 0, offset);
                                    }

                        System.arraycopy(m_buf, m_bis.getPos(), structdata, offset, remain);
                                }
                                else remain = 0;

                        m_buf = structdata; // hand off new buffer
                  m_bis.setBuffer(m_buf);
                        m_bis.setPos(0); // reset buf, set last position
                  m_bis.setCount(offset+remain);

                                m_lastToken.setType(chunk.m_datatype);
                                m_lastToken.setSize(offset);
                                // m_bis now starts at the value, so readData decodes it from
                                // offset 0.
                                return m_lastToken.readData(m_instream);
                    } // else not error
                }
                else
                {
                    // When type 16 is expected, the token is relabelled 16 before the check, so
                    // any non-chunk token passes and is decoded as type 16.
                    if (expectedDataType == 16)
                        m_lastToken.setType(16);

            if ((expectedDataType != 0) && (expectedDataType != m_lastToken.getType()))
                    {
                        m_lastMesg = new EssMessage(1040004, 6);
                        throw new IOException("Invalid structure type. "
                                           + " An application protocol error might exist between server and client processes.");
                    }

            return m_lastToken.readData(m_instream);
                }
            }
        }
        return result;
    }


    public byte[] adNetReceiveStringAsByteArray(short expectedDataType) throws IOException {
        return receiveStringAsByteArray(expectedDataType);
    }


    /**
     * Walks tokens the same way as adNetReceiveData, but every value, chunked or not, is
     * relabelled 101 before readData. The result is cast to byte[].
     */
    private byte[] receiveStringAsByteArray(short expectedDataType) throws IOException {

        // Any other expected type is refused before anything is read.
        if (expectedDataType != 10)
                throw new IOException("Only string datatype can be retrieved as byte array."); 

        byte[] result = null;
        boolean habaContinue = true;
        byte[] o = null;
        String s;

        while (habaContinue)
        {
            if (m_receiveHeader.hasTokens() == false)
            {
                    if (m_receiveHeader.getCont() == 0)
                        return result;

                    if (receiveResponse2() != 0 || m_receiveHeader.getStatus() != 0)
                        throw new IOException("Protocol error. Error: " + m_receiveHeader.getStatus());
            }

            m_lastToken.readFromDataStream(m_instream);
            m_receiveHeader.decrementTokens();
            if (m_lastToken.getType() == 200)
            {
                m_lastMesg = (EssMessage)m_lastToken.readData(m_instream);
                if (m_lastMesg.getMsgLevel() >= 4) //success, warnings dont come here
                {
                    sendDisconnectRequest();
                    throw new IOException(m_lastMesg.getMessage());
                }
                continue;	// continue, we've got a message, need data
            }
            else if (m_lastToken.getType() == 201)
            {
                EssMessageEx em = (EssMessageEx)m_lastToken.readData(m_instream);
                s = em.adBuildMessageEx();
                m_lastMesg.setErrorNo(em.getMessageNo());
                m_lastMesg.setMsgLevel(em.getSeverityLevel());
                m_lastMesg.setMessage(s);
                if (m_lastMesg.getMsgLevel() >= 4) //success, warnings dont come here
                {
                    sendDisconnectRequest();
                    throw new IOException(m_lastMesg.getMessage());
                }
                continue;	// continue, we've got a message, need data
            }
            else
            {
                o = null;
                // Allocate data
                byte[] structdata = null;
                int remain;	// Remaining bytes 2b read
                int offset;	// For reading the inputstream

                if (m_lastToken.getType() == 13) //Check if chunk
                {
                    // Allocate chunk of data
                    ESS_CHUNK_T chunk = new ESS_CHUNK_T( m_lastToken.getType(), m_lastToken.getSize() );
                    chunk.readDataFromStream(m_instream);

                    // A chunked value must carry type 10 in its descriptor.
                    if ((expectedDataType != 0) && (expectedDataType != chunk.m_datatype))
                    {
                        m_lastMesg = new EssMessage(1040004, 6);
                        throw new IOException("Invalid structure type. "
                                          + " An application protocol error might exist"
                                          + " between server and client processes.");
                    }
                    else
                    {
                        if (chunk.m_datasize==-1)
                            structdata = null; // so that resize can be invoked
                        else
                            structdata = new byte[((chunk.m_datasize  / MAXSIZE) + 1) * MAXSIZE];

                        offset = 0;
                        m_lastToken.readFromDataStream(m_instream);
                        while (m_lastToken.getType() ==  13)
                        {
                            if (chunk.m_datasize==-1)
                            {
                                byte[] buf = structdata;
                                structdata = new byte[offset + m_lastToken.getSize()];
                                if (buf != null)
                                    System.arraycopy(buf,0,structdata,0,buf.length);
                            }
                            m_instream.read(structdata, offset, m_lastToken.getSize());
                            offset +=  m_lastToken.getSize();
                            m_receiveHeader.decrementTokens();
                            if ((m_receiveHeader.getTokens() > 0) || (m_receiveHeader.getCont() == 0)
                                                                      || (chunk.m_datasize != -1 && offset >= chunk.m_datasize))
                            {
                                break;
                            }
                            else
                            {
                                //Get more tokens

                                if (receiveResponse2() != 0 || m_receiveHeader.getStatus() != 0)
                                    throw new IOException("Protocol error");
                            }

                            m_lastToken.readFromDataStream(m_instream);
                        }
                        if (m_receiveHeader.hasTokens() && (offset == chunk.m_datasize))
                        {
                            remain = (m_receiveHeader.getLength() - m_bis.getPos()) + 16;
                            if ( offset+ remain > structdata.length)
                            {
                                byte[] buf = structdata;
                                structdata = new byte[((offset+remain) / MAXSIZE + 1) * MAXSIZE];
                                System.arraycopy(buf, 0, structdata, 0, offset);
                            }
                            System.arraycopy(m_buf, m_bis.getPos(), structdata, offset, remain);
                        }
                        else remain = 0;

                        m_buf = structdata; // hand off new buffer
                        m_bis.setBuffer(m_buf);
                        m_bis.setPos(0); // reset buf, set last position
                        m_bis.setCount(offset+remain);

                        // The size is set to the assembled length so readData takes exactly the
                        // value.
                        m_lastToken.setType(101);
                        m_lastToken.setSize(offset);

                        return (byte[])m_lastToken.readData(m_instream);
                    } // else not error
                }
                else
                {

                    if ((expectedDataType != 0) && (expectedDataType != m_lastToken.getType()))
                    {
                        m_lastMesg = new EssMessage(1040004, 6);
                        throw new IOException("Invalid structure type. "
                                         + " An application protocol error might exist between server and client processes.");
                    }

                    // Non-chunk tokens keep their own size and only change type.
                    m_lastToken.setType(101);
                    return (byte[])m_lastToken.readData(m_instream);
                }
            }
        }
        return result;
    }


    /**
     * Passes no connection on to readStruct.
     */
    public Object adNetReceiveStruct(short expectedStructType) throws IOException {
        return adNetReceiveStruct(expectedStructType, null);
    }

    /**
     * Reads a type-50 token, then two swap-safe shorts: the struct type and a version that is not
     * checked. Types 85 and 88, and 86 and 89, are exchanged before comparison, so expecting 88
     * accepts a received 85. A mismatch records a message and throws; null means no more data.
     */
    public Object adNetReceiveStruct(short expectedStructType, Connection conn) throws IOException {
        short swappedStructType;
        short version;

        Short result = (Short) adNetReceiveData((short) 50);

        if (result == null)
                return null;

        swappedStructType = m_instream.readSwapsafeShort();
        version = m_instream.readSwapsafeShort();

        // map the struct type between the two byte orders
         if (swappedStructType == 85)
            swappedStructType = 88;
        else if (swappedStructType == 88)
            swappedStructType = 85;

        if (swappedStructType == 86)
            swappedStructType = 89;
        else if (swappedStructType == 89)
            swappedStructType = 86;

        if (swappedStructType != expectedStructType)
        {
            m_lastMesg = new EssMessage(1040004, 6);
            throw new IOException("Invalid structure type. "
                       + " An application protocol error might exist between server and client processes.");

        }

        // The mapped type selects the decoder, and conn is passed through unchanged.
        return EssNetToken.readStruct(m_instream, swappedStructType, conn);
    }

    /**
     * Acts only while connected; sendDisconnectRequest also clears the flag.
     */
    public void reqDisconnect() throws IOException, EssMAPIException
    {
        if (getIfConnected())
        {
            sendDisconnectRequest();
        }
    }


}
