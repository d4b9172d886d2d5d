package com.ralnetia.api.domain;

/**
 * A user of the domain store. authenticator 0 means the store checks the password itself; any other
 * value names the outside security provider. A migrated user is not listed.
 */
public class EssUserProperties extends EssDomainObject
{
    public String name;
    public String password;
    public String desc;
    public String emailAddress;
    public int authenticator;
    public boolean isRoleAdmin;
    public byte userType;
    public long accessFlags;
    public short roleFlags;
    public String firstName;
    public String lastName;
    public String identity;
    public boolean isMigrated;

    public EssUserProperties(String name, String password, String desc, String emailAddress,
            int authenticator, String parentDomSID, boolean isRoleAdmin, byte userType,
            long accessFlags, short roleFlags, String firstName, String lastName, String identity)
    {
        this.name = name;
        this.password = password;
        this.desc = desc;
        this.emailAddress = emailAddress;
        this.authenticator = authenticator;
        this.parentDomSID = parentDomSID;
        this.isRoleAdmin = isRoleAdmin;
        this.userType = userType;
        this.accessFlags = accessFlags;
        this.roleFlags = roleFlags;
        this.firstName = firstName;
        this.lastName = lastName;
        this.identity = identity;
    }
}
