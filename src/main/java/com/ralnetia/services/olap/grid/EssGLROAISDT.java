package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.EssLRODESC;

/**
 * A linked reporting object that leads to a drill-through report: the report metadata it names
 * (EMC) and the connection string of the drill-through data source.
 */
public class EssGLROAISDT extends EssLRODESC
{
    private String[] emc;
    private String connection;

    public EssGLROAISDT(String[] emc, String connection)
    {
        this.emc = emc;
        this.connection = connection;
    }

    public String[] getEMC()
    {
        return emc;
    }

    public String getConnection()
    {
        return connection;
    }
}
