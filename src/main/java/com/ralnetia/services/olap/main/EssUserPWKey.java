package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * The key the server keeps for a user's password, and the platform token it was made on.
 */
public class EssUserPWKey implements Serializable
{
    private int m_key;
    private short m_platformToken;

    public EssUserPWKey(int key, short platformToken)
    {
        m_key = key;
        m_platformToken = platformToken;
    }

    public int getKey()
    {
        return m_key;
    }

    public short getPlatformToken()
    {
        return m_platformToken;
    }
}
