package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssIterator;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssMemberSelection;
import com.ralnetia.api.metadata.IEssMember;
import com.ralnetia.api.metadata.IEssMemberSelection;
import com.ralnetia.api.session.EssOrbPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A cube of an application of an OLAP server the client is connected to. Its calls go on the
 * server's main login after setting the cube active; its outline is read through the session's
 * outline.
 */
public class EssCube implements IEssCube
{
    private final EssOlapServer m_server;
    private final String m_app;
    private final String m_name;

    EssCube(EssOlapServer server, String app, String name)
    {
        m_server = server;
        m_app = app;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    private EssOrbPlugin plugin()
    {
        return m_server.getDomain().getPlugin();
    }

    /** @return  The login's context handle with this cube active. */
    private long active() throws EssException
    {
        long hCtx = m_server.getContext();
        plugin().invoke(65559, hCtx, m_app, m_name);                      // essMainSetActive
        return hCtx;
    }

    public IEssIterator getOlapFileObjects(int type) throws EssException
    {
        // essMainListObjects(login, type, application, cube)
        return new EssIterator((Object[]) plugin().invoke(65653, m_server.getContext(), type, m_app, m_name));
    }

    public void calculate(boolean isScript, String calcScript) throws EssException
    {
        long hCtx = active();
        if (isScript)
            plugin().invoke(65681, hCtx, Boolean.FALSE, calcScript);       // essMainCalc
        else
            plugin().invoke(65617, hCtx, hCtx, m_app, m_name, calcScript, Boolean.TRUE);   // essMainCalcFile, waits
    }

    public String[] getAliasTableNames() throws EssException
    {
        return (String[]) plugin().invoke(65551, active());                // essMainListAliases
    }

    /** Opens the cube's outline on the session: the outline context's handle. */
    private Integer openOutline() throws EssException
    {
        // openOutline(server, user, domain, by user name, application, cube, outline, read only, temp, text,
        //             shared cube, properties, shared, remote)
        return (Integer) plugin().invoke(262145, m_server.getName(), m_server.getDomain().getUserName(),
                                         m_server.getDomain().getName(), Boolean.TRUE, m_app, m_name, m_name, Boolean.TRUE,
                                         Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE);
    }

    public IEssIterator getDimensions() throws EssException
    {
        Integer otl = openOutline();
        try
        {
            List<Object> dims = new ArrayList<Object>();
            for (Long h = (Long) plugin().invoke(262172, otl); h.longValue() != 0; h = (Long) plugin().invoke(262175, otl, h))
                dims.add(plugin().invoke(262166, otl, h));                 // first, next sibling, member info
            return new EssIterator(dims.toArray());
        }
        finally
        {
            plugin().invoke(262148, otl, Boolean.FALSE);                  // closeOutline
        }
    }

    public IEssMember getMember(String name) throws EssException
    {
        Integer otl = openOutline();
        try
        {
            Long h = (Long) plugin().invoke(262164, otl, name);            // essOtlFindMember
            if (h.longValue() == 0)
                throw new EssException("Member " + name + " was not found.");
            EssMemberProperties member = (EssMemberProperties) plugin().invoke(262166, otl, h);
            Long parent = (Long) plugin().invoke(262174, otl, h);          // essOtlGetParent
            if (parent.longValue() != 0)
                member.ParentMbrName = ((EssMemberProperties) plugin().invoke(262166, otl, parent)).szMember;
            return member;
        }
        finally
        {
            plugin().invoke(262148, otl, Boolean.FALSE);
        }
    }

    public IEssMemberSelection openMemberSelection(String name) throws EssException
    {
        // openOutlineQuery(server, user, password, by a program, application, cube, name, guest, span relational)
        Integer session = (Integer) plugin().invoke(196609, m_server.getName(), m_server.getDomain().getUserName(),
                                                    m_server.getDomain().getPassword(), Boolean.TRUE, m_app, m_name, name,
                                                    Boolean.FALSE, Boolean.FALSE);
        return new EssMemberSelection(plugin(), session.intValue());
    }
}
