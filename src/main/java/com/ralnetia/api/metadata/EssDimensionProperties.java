package com.ralnetia.api.metadata;

import java.io.Serializable;

/**
 * A dimension of a cube: its number, type (dense or sparse), tag, declared and actual size,
 * description and data type.
 */
public class EssDimensionProperties implements Serializable
{
    public String dimName;
    public long dimNumber;
    public short dimType;
    public short dimTag;
    public long declaredDimSize;
    public long actualDimSize;
    public String description;
    public short dimDataType;

    public EssDimensionProperties(String dimName, long dimNumber, short dimType, short dimTag,
            long declaredDimSize, long actualDimSize, String description, short dimDataType)
    {
        this.dimName = dimName;
        this.dimNumber = dimNumber;
        this.dimType = dimType;
        this.dimTag = dimTag;
        this.declaredDimSize = declaredDimSize;
        this.actualDimSize = actualDimSize;
        this.description = description;
        this.dimDataType = dimDataType;
    }
}
