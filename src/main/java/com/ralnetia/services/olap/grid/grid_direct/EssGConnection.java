package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.main.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * A login that works with a grid in direct mode. It takes the place of the plain login it is made
 * from (Operation.login), keeps the retrieval options of its grid, and collects the messages the
 * server sends on members it does not know.
 */
public class EssGConnection extends Connection
{
    private long m_gridHandle;
    private EssGGridOption m_retrievalOptions = new EssGGridOption();
    private List<String> m_unknownMbrMessages = new ArrayList<String>();

    public EssGConnection(long apiHandle, long gridHandle, long contextHandle, long instanceHandle)
    {
        super(apiHandle, contextHandle, instanceHandle);
        m_gridHandle = gridHandle;
    }

    public EssGGridOption getRetrievalOptions()
    {
        return m_retrievalOptions;
    }

    /**
     * Keeps a message (1020019) on a member the server did not know; EssNetClient adds them while
     * option 51 is on.
     */
    public void addUnknownMbrMessage(String message)
    {
        m_unknownMbrMessages.add(message);
    }
}
