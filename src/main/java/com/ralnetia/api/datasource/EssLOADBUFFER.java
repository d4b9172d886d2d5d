package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A data load buffer that exists on a cube, by its id.
 */
public class EssLOADBUFFER implements Serializable
{
    public int bufferId;

    public EssLOADBUFFER(int bufferId)
    {
        this.bufferId = bufferId;
    }
}
