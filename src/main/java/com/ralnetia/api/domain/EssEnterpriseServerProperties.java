package com.ralnetia.api.domain;

/**
 * An enterprise server of the domain store and the command that starts it.
 */
public class EssEnterpriseServerProperties extends EssDomainObject
{
    public String name;
    public String description;
    public String startCmd;

    public EssEnterpriseServerProperties(String name, String description)
    {
        this.name = name;
        this.description = description;
    }
}
