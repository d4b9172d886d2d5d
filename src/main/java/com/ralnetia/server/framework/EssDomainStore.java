package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssDomainObject;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.spi.IEssDomainStore;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.Serializable;
import java.util.Vector;

/**
 * The domain store the server works with. It opens the provider named by domain.store.type
 * ("file": EssDomainStoreFile on the file domain.store.file; "rdbms": EssDomainStoreRdbms on the
 * database domain.store.rdbms.jdbc.url) and runs each call in a connection of its own, committed
 * when the call succeeds and rolled back when it fails.
 */
public class EssDomainStore
{
    private IEssDomainStore m_store;

    /**
     * One step that runs on an open connection of the provider.
     */
    private interface Call
    {
        Object run(Object conn) throws EssException;
    }

    public EssDomainStore(RalnetiaProperties config) throws EssException
    {
        String type = config.getDomainStoreType().trim();
        if (type.equalsIgnoreCase("file")) {
            m_store = new EssDomainStoreFile(config.getDomainStoreFileName());
            m_store.initialize(config.getStringValue("system.dataDir"), null, config.getProperties());
        }
        else if (type.equalsIgnoreCase("rdbms")) {
            m_store = new EssDomainStoreRdbms();
            // No user given: the provider takes domain.store.rdbms.user and password.
            m_store.initialize(null, null, config.getProperties());
        }
        else
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_domain_store_type.") + " " + type);
    }

    public void terminate() throws EssException
    {
        m_store.terminate();
    }

    public String[] verifyPassword(final String userName, final String password, final String domainName)
        throws EssException
    {
        return (String[]) call(new Call() {
            public Object run(Object conn) throws EssException {
                return m_store.verifyPassword(conn, userName, password, domainName);
            }
        });
    }

    public void createObject(String name, int objectType, String parentName) throws EssException
    {
        createObject(name, objectType, parentName, null);
    }

    /**
     * @param properties the properties of the new object, or null for the provider's defaults
     */
    public void createObject(final String name, final int objectType, final String parentName,
                             final Serializable properties) throws EssException
    {
        call(new Call() {
            public Object run(Object conn) throws EssException {
                m_store.createObject(conn, name, objectType, parentName, properties);
                return null;
            }
        });
    }

    public void deleteObject(final String name, final int objectType, final String parentName)
        throws EssException
    {
        call(new Call() {
            public Object run(Object conn) throws EssException {
                m_store.deleteObject(conn, name, objectType, parentName);
                return null;
            }
        });
    }

    public String[] getObjectNames(final int objectType, final String parentName) throws EssException
    {
        return (String[]) call(new Call() {
            public Object run(Object conn) throws EssException {
                return m_store.getObjectNames(conn, objectType, parentName);
            }
        });
    }

    public Serializable getObjectProperties(final String name, final int objectType, final String parentName)
        throws EssException
    {
        return (Serializable) call(new Call() {
            public Object run(Object conn) throws EssException {
                return m_store.getObjectProperties(conn, name, objectType, parentName);
            }
        });
    }

    public void setObjectProperties(final String name, final int objectType, final Serializable properties,
                                    final String parentName) throws EssException
    {
        call(new Call() {
            public Object run(Object conn) throws EssException {
                m_store.setObjectProperties(conn, name, objectType, properties, parentName);
                return null;
            }
        });
    }

    /**
     * The providers keep no change stamps, so there is no later change for overwrite to guard
     * against: the properties are always written.
     */
    public void setObjectProperties(String name, int objectType, Serializable properties,
                                    String parentName, boolean overwrite) throws EssException
    {
        setObjectProperties(name, objectType, properties, parentName);
    }

    /**
     * Adds names to the member list of an object (for example users to a group). Names already
     * in the list (in any case) are not added twice.
     */
    public void addMembers(final String name, final int objectType, final String parentName,
                           final String[] memberNames) throws EssException
    {
        call(new Call() {
            public Object run(Object conn) throws EssException {
                EssDomainObject obj = (EssDomainObject) m_store.getObjectProperties(conn, name, objectType, parentName);
                if (obj.members == null)
                    obj.members = new Vector();
                for (int i = 0; i < memberNames.length; i++)
                    if (indexOf(obj.members, memberNames[i]) < 0)
                        obj.members.add(memberNames[i]);
                m_store.setObjectProperties(conn, name, objectType, obj, parentName);
                return null;
            }
        });
    }

    /**
     * Takes names out of the member list of an object; names that are not in it are skipped.
     */
    public void removeMembers(final String name, final int objectType, final String parentName,
                              final String[] memberNames) throws EssException
    {
        call(new Call() {
            public Object run(Object conn) throws EssException {
                EssDomainObject obj = (EssDomainObject) m_store.getObjectProperties(conn, name, objectType, parentName);
                for (int i = 0; obj.members != null && i < memberNames.length; i++) {
                    int at = indexOf(obj.members, memberNames[i]);
                    if (at >= 0)
                        obj.members.removeElementAt(at);
                }
                m_store.setObjectProperties(conn, name, objectType, obj, parentName);
                return null;
            }
        });
    }

    /**
     * @return the member list of an object, empty when it has none
     */
    public String[] getMemberNames(String name, int objectType, String parentName) throws EssException
    {
        EssDomainObject obj = (EssDomainObject) getObjectProperties(name, objectType, parentName);
        if (obj.members == null)
            return new String[0];
        return (String[]) obj.members.toArray(new String[obj.members.size()]);
    }

    private static int indexOf(Vector names, String name)
    {
        for (int i = 0; i < names.size(); i++)
            if (((String) names.elementAt(i)).equalsIgnoreCase(name))
                return i;
        return -1;
    }

    /**
     * Runs one call in a connection of its own: committed when the call succeeds, rolled back
     * when it fails, and handed back to the provider either way.
     */
    private synchronized Object call(Call call) throws EssException
    {
        Object conn = m_store.openConnection();
        try {
            Object result = call.run(conn);
            m_store.commit(conn);
            return result;
        }
        catch (Exception e) {
            try {
                m_store.rollback(conn);
            }
            catch (Exception re) {
                // the error of the call is the one reported
            }
            if (e instanceof EssException)
                throw (EssException) e;
            throw new EssException(e.getMessage());
        }
        finally {
            m_store.closeConnection(conn);
        }
    }
}
