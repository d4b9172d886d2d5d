package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Version of an OLAP server, as its login reply gives it: release, version, revision
 * (e.g. 7, 1, 2 for 7.1.2).
 */
public class EssVERSION implements Serializable
{
    private short m_release;
    private short m_version;
    private short m_revision;

    public EssVERSION(short release, short version, short revision)
    {
        m_release = release;
        m_version = version;
        m_revision = revision;
    }

    public short getRelease()
    {
        return m_release;
    }

    public short getVersion()
    {
        return m_version;
    }

    public short getRevision()
    {
        return m_revision;
    }
}
