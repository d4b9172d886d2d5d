package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * The object of a linked reporting object that is not a cell note: its description and its file
 * (or URL) name.
 */
public class EssGLROInfo implements Serializable
{
    private String desc;
    private String objName;

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getObjName()
    {
        return objName;
    }

    public void setObjName(String objName)
    {
        this.objName = objName;
    }
}
