package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * What an outline member query asks: the query code (children, descendants, generation, level,
 * same name...), its option bits, the dimension and the one or two strings the query takes.
 */
public class EssOtlPredicate implements Serializable
{
    private long query;
    private int options;
    private String dimension;
    private String string1;
    private String string2;

    public long getQuery()
    {
        return query;
    }

    public void setQuery(long query)
    {
        this.query = query;
    }

    public int getOptions()
    {
        return options;
    }

    public void setOptions(int options)
    {
        this.options = options;
    }

    public String getDimension()
    {
        return dimension;
    }

    public void setDimension(String dimension)
    {
        this.dimension = dimension;
    }

    public String getString1()
    {
        return string1;
    }

    public void setString1(String string1)
    {
        this.string1 = string1;
    }

    public String getString2()
    {
        return string2;
    }

    public void setString2(String string2)
    {
        this.string2 = string2;
    }
}
