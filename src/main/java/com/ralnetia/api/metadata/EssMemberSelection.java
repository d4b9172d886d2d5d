package com.ralnetia.api.metadata;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssIterator;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.session.EssOrbPlugin;

/**
 * A member selection of the client API: the session's member selection context on the middle
 * tier (openOutlineQuery), queried with essOtlQueryMembersByName.
 */
public class EssMemberSelection implements IEssMemberSelection
{
    private final EssOrbPlugin m_plugin;
    private final int m_session;
    private EssMemberProperties[] m_members = new EssMemberProperties[0];

    public EssMemberSelection(EssOrbPlugin plugin, int session)
    {
        m_plugin = plugin;
        m_session = session;
    }

    public void executeQuery(String member, int query, int options, String dimension, String string1, String string2)
        throws EssException
    {
        // essOtlQueryMembersByName(session, member, query, options, dimension, string 1, string 2, start, count (0 all))
        Object[] result = (Object[]) m_plugin.invoke(196613, m_session, member, query, options, dimension, string1, string2, 0, 0);
        m_members = (result[1] == null) ? new EssMemberProperties[0] : (EssMemberProperties[]) result[1];
    }

    public IEssIterator getMembers()
    {
        return new EssIterator(m_members);
    }

    public void close() throws EssException
    {
        m_plugin.invoke(196610, m_session, Boolean.FALSE);               // closeOutlineQuery
    }
}
