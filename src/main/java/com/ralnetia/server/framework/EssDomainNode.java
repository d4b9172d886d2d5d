package com.ralnetia.server.framework;

import com.ralnetia.api.domain.EssDomainProperties;

import java.io.Serializable;
import java.util.Vector;

/**
 * One domain of the file domain store (EssDomainStoreFile): its properties, its sub-domains and
 * the properties objects of everything directly under it. The whole tree is written to the
 * store file with Java serialization.
 */
public class EssDomainNode implements Serializable
{
    public EssDomainProperties m_domainProps;

    // EssDomainNode
    public Vector m_domainNodes = new Vector();

    // EssOlapServerProperties
    public Vector m_olapServers = new Vector();

    // EssUserProperties
    public Vector m_users = new Vector();

    // EssGroupProperties
    public Vector m_groups = new Vector();

    // EssApplicationProperties
    public Vector m_services = new Vector();

    // EssEnterpriseServerProperties
    public Vector m_edsServers = new Vector();

    // EssRoleProperties
    public Vector m_roles = new Vector();

    // EssClusterProperties
    public Vector m_clusters = new Vector();

    // EssConnPoolProperties
    public Vector m_connPools = new Vector();

    // EssCubeViewProperties
    public Vector m_cubeViews = new Vector();

    /**
     * An empty domain; the store fills in its name and parent path.
     */
    public EssDomainNode()
    {
        m_domainProps = new EssDomainProperties("", "", false, 0, 0, 0, 0, 0, 0, 0, 0, 0, "");
    }
}
