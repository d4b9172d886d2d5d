package com.ralnetia.api.metadata;

/**
 * A member of a cube's outline.
 */
public interface IEssMember
{
    String getName();

    String getDimensionName();

    String getParentMemberName();
}
