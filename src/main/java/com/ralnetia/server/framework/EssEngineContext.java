package com.ralnetia.server.framework;

import com.ralnetia.api.session.RalnetiaProperties;

/**
 * What the server's services share once the server framework has started: the settings, the
 * domain store, the framework itself, and what the start-up checks found.
 */
public class EssEngineContext
{
    /** Settings read from ralnetia.properties. */
    public RalnetiaProperties config;

    /** Set by EssOrbPluginDirect.initialize. */
    public EssDomainStore domStore;

    public EssServerFramework serverFramework;

    /** Set when a valid, unexpired evaluation licence key allows cluster services. */
    public boolean clusterEvalLiceseExists = false;

    /** Administrator of the OLAP servers, for the jobs the server runs on its own (cube replicas). */
    public String olapAdminName;
    public String olapAdminPwd;
}
