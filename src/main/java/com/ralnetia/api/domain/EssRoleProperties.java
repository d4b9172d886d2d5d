package com.ralnetia.api.domain;

/**
 * A role of the domain store.
 */
public class EssRoleProperties extends EssDomainObject
{
    public String name;
    public String desc;

    public EssRoleProperties(String name, String desc)
    {
        this.name = name;
        this.desc = desc;
    }
}
