package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.EssLRODESC;

/**
 * A linked reporting object that is a file of the client: the name of the local file that is
 * uploaded once the object is created.
 */
public class EssGLROWinApp extends EssLRODESC
{
    private String objName;

    public EssGLROWinApp(String objName)
    {
        this.objName = objName;
    }

    public String getObjName()
    {
        return objName;
    }
}
