package com.ralnetia.services.olap.main;

/**
 * A group of the OLAP server's security. The server keeps groups in the same record as users, so a
 * group carries the same fields.
 */
public class EssGroupInfo extends EssUSERINFO
{
    public EssGroupInfo(String name, String appName, String dbName, boolean logIn, short type,
                        int access, int maxAccess, int expiration, long lastLogin, long dbConnectTime,
                        int failCount, long loginId, String description, String eMailID,
                        boolean lockedOut, boolean pwdChgNow)
    {
        super(name, appName, dbName, logIn, type, access, maxAccess, expiration, lastLogin,
              dbConnectTime, failCount, loginId, description, eMailID, lockedOut, pwdChgNow);
    }
}
