package com.ralnetia.api.domain;

/**
 * A cluster of OLAP server components of the domain store.
 */
public class EssClusterProperties extends EssDomainObject
{
    public String name;
    public String desc;

    public EssClusterProperties(String name, String desc)
    {
        this.name = name;
        this.desc = desc;
    }
}
