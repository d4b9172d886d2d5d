package com.brinera.dsf.server.framework;

import com.brinera.dsf.server.spi.IDsfServiceConfig;

/**
 * Context that the DSF service framework hands to each service it hosts.
 */
public interface IDsfContext
{
    /**
     * @return  The configuration of the framework.
     */
    public IDsfServiceConfig getConfig();
}
