package com.ralnetia.api.domain;

/**
 * A group of the domain store; authenticator as for users. A migrated group is not listed.
 */
public class EssGroupProperties extends EssDomainObject
{
    public String name;
    public String desc;
    public String emailAddress;
    public int authenticator;
    public boolean isMigrated;

    public EssGroupProperties(String name, String desc, String emailAddress, int authenticator)
    {
        this.name = name;
        this.desc = desc;
        this.emailAddress = emailAddress;
        this.authenticator = authenticator;
    }
}
