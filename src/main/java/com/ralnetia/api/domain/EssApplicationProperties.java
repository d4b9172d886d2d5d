package com.ralnetia.api.domain;

/**
 * An application (service) of the domain store and the ORB plug-in type and port it is reached by.
 */
public class EssApplicationProperties extends EssDomainObject
{
    public String name;
    public String desc;
    public short orbPluginType;
    public int port;

    public EssApplicationProperties(String name, String desc, short orbPluginType, int port)
    {
        this.name = name;
        this.desc = desc;
        this.orbPluginType = orbPluginType;
        this.port = port;
    }
}
