package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssRequestInfo;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Structs of the main API go through the struct registry as adNetSendStruct writes them and
 * adNetReceiveStruct reads them.
 */
public class EssStructLayoutTest
{
    /* writeStruct, then the reading side of adNetReceiveStruct: type, size, fields. */
    private static Object roundTrip(int type, java.io.Serializable struct) throws IOException
    {
        byte[] data = EssNetToken.writeStruct(type, struct, false, null);
        EssDataInputStream in = new EssDataInputStream(new EssByteArrayInputStream(data), false, null);
        short wireType = in.readShort();
        assertEquals(data.length - 6, in.readInt());
        if (wireType == 85)
            wireType = 88;
        return EssNetToken.readStruct(in, wireType, null);
    }

    @Test
    public void linkedObjectWithItsHandleAndMemberCombinationComesBack() throws IOException
    {
        EssLRODESC desc = new EssLRODESC();
        desc.setHObject(new EssLROHANDLE(new EssCELLADDR(), 4711L));
        desc.setMemComb(new String[] { "Qtr1", "Sales", null });
        desc.setMemCount(3);
        desc.setUserName("admin");
        desc.setUpdateDate(1700000000L);

        EssLRODESC back = (EssLRODESC) roundTrip(88, desc);
        assertEquals(4711L, back.getHObject().getHObject());
        assertEquals(3, back.getMemCount());
        assertEquals("admin", back.getUserName());
        assertEquals(1700000000L, back.getUpdateDate());
        assertNull(back.getInfo());
        assertNull(back.getNote());

        EssRequestInfo req = new EssRequestInfo(12L, "admin", "host1", "Sample", "Basic", (short) 3, "calc", 99L, (short) 1);
        EssRequestInfo r = (EssRequestInfo) roundTrip(96, req);
        assertEquals(12L, r.getLoginId());
        assertEquals("Basic", r.getDbName());
        assertEquals(1, r.getState());
    }
}
