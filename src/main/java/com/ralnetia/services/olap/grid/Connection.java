package com.ralnetia.services.olap.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid connection of the native route (EssGAPI): the handles the native library keeps for it,
 * the retrieval options set on it, the messages on members the server did not know, and the grids
 * of the last cascade. The native library creates it (openConnection) and fills in the messages
 * and the cascade grids as the server answers.
 */
public class Connection
{
    /** Most rows a grid may have. */
    public static final long ESSG_MAXROWS = 65536;
    /** Most columns a grid may have. */
    public static final long ESSG_MAXCOLUMNS = 256;

    private long m_contextHandle;
    private long m_instanceHandle;
    private EssGGridOption m_retrievalOptions;
    private List<String> m_unknownMbrMessages = new ArrayList<String>();
    private List<EssGValue[][]> m_cascadeReports = new ArrayList<EssGValue[][]>();

    public Connection(long contextHandle, long instanceHandle)
    {
        m_contextHandle = contextHandle;
        m_instanceHandle = instanceHandle;
    }

    public long getContextHandle()
    {
        return m_contextHandle;
    }

    public long getInstanceHandle()
    {
        return m_instanceHandle;
    }

    /**
     * @return  The options set on this connection; null until one is set.
     */
    public EssGGridOption getRetrievalOptions()
    {
        return m_retrievalOptions;
    }

    public void setRetrievalOptions(EssGGridOption options)
    {
        m_retrievalOptions = options;
    }

    /**
     * @return  The messages on unknown members since the last reset, oldest first.
     */
    public String[] getAllUnknownMbrMessages()
    {
        return m_unknownMbrMessages.toArray(new String[m_unknownMbrMessages.size()]);
    }

    public void resetUnknownMbrMessages()
    {
        m_unknownMbrMessages.clear();
    }

    public int getNumberOfCascadeReports()
    {
        return m_cascadeReports.size();
    }

    /**
     * @throws IndexOutOfBoundsException  There is no cascade grid with this index.
     */
    public EssGValue[][] getCascadeReport(int index)
    {
        return m_cascadeReports.get(index);
    }

    public EssGValue[][][] getAllCascadeReports()
    {
        return m_cascadeReports.toArray(new EssGValue[m_cascadeReports.size()][][]);
    }
}
