package com.ralnetia.api.datasource;

import com.ralnetia.api.domain.EssDomainObject;

/**
 * An OLAP server of the domain store: its access and the command that starts it.
 */
public class EssOlapServerProperties extends EssDomainObject
{
    public String name;
    public String desc;
    public int access;
    public String startCmd;

    public EssOlapServerProperties(String name, String desc)
    {
        this.name = name;
        this.desc = desc;
    }
}
