package com.ralnetia.api.domain;

/**
 * A cube view connection pool of the domain store.
 */
public class EssConnPoolProperties extends EssDomainObject
{
    public String name;
    public String desc;

    public EssConnPoolProperties(String name, String desc)
    {
        this.name = name;
        this.desc = desc;
    }
}
