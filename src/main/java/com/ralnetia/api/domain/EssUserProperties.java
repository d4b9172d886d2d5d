package com.ralnetia.api.domain;

/**
 * A user of the domain store. access is the user's access level (0xFFFF for the administrator the
 * store is created with, 0 for others). authenticator, the user type, 0 means the store checks the
 * password itself; any other value names the outside security provider. A migrated user is not
 * listed.
 */
public class EssUserProperties extends EssDomainObject
{
    public String name;
    public String password;
    public String desc;
    public String emailAddress;
    public int access;
    public boolean isRoleAdmin;
    public int authenticator;
    public long accessFlags;
    public short roleFlags;
    public String firstName;
    public String lastName;
    public String identity;
    public boolean isMigrated;

    public EssUserProperties(String name, String password, String desc, String emailAddress,
            int access, String parentDomSID, boolean isRoleAdmin, byte authenticator,
            long accessFlags, short roleFlags, String firstName, String lastName, String identity)
    {
        this.name = name;
        this.password = password;
        this.desc = desc;
        this.emailAddress = emailAddress;
        this.access = access;
        this.parentDomSID = parentDomSID;
        this.isRoleAdmin = isRoleAdmin;
        this.authenticator = authenticator;
        this.accessFlags = accessFlags;
        this.roleFlags = roleFlags;
        this.firstName = firstName;
        this.lastName = lastName;
        this.identity = identity;
    }
}
