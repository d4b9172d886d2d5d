/*
 * Holds everything tied to one open cube-view connection: the target server, app and cube or the
 * pool name, the credentials, the grid API connection, the owning pool and component, and an
 * optional cached copy of the last grid result. updateCacheIfCachingEnabled fills the cache from
 * an operation's result only when cvProps enables caching, and the two clear methods drop it. The
 * cached flag tells which of these states it is in.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.Serializable;
import java.util.Vector;

public class EssCubeViewConnCxt {

    public String olapSvrName;
    public String appName;
    public String cubeName;
    public String poolName;
    public String userName;
    public String password;
    public Object gridApiConn;
    public EssCubeViewConnPool connPool;
    /**
     * Set by the cluster pool to the component key whose sub-pool issued the connection.
     */
    public Object component;
    public Object connPoolObj;
    public boolean connPerOp;

    public EssCubeViewProperties cvProps;

    /**
     * True only between a cache update and the next clear; the arrays and counts hold meaningful
     * values only then.
     */
    public boolean cached = false;
    public String values[][];
    public int attributes[][];
    public byte types[][];
    public int countRows;
    public int countColumns;

    public EssCubeViewConnCxt(String olapSvr, String app, String db, String uName, String passw,
                               Object apiConn, EssCubeViewConnPool pool, boolean conPerOp, EssCubeViewProperties cp) throws EssException
    {
        olapSvrName = olapSvr;
        appName = app;
        cubeName = db;
        userName = uName;
        password = passw;
        gridApiConn = apiConn;
        connPool = pool;
        connPerOp = conPerOp;
        cvProps = cp;

        // Records in the shared properties which pool the connection came from.
        if (connPool != null) {
            cvProps.usedConnPoolName = connPool.getName();
        }
        else {
            cvProps.usedConnPoolName = "";
        }
    }/* EssCubeViewConnCxt ctor() */

    /**
     * This form leaves server, app and cube null and does not touch cvProps.usedConnPoolName.
     */
    public EssCubeViewConnCxt(String pool, String uName, String passw,
                               Object apiConn, EssCubeViewConnPool connPool, boolean conPerOp, EssCubeViewProperties cp) {
        poolName = pool;
        userName = uName;
        password = passw;
        gridApiConn = apiConn;
        this.connPool = connPool;
        connPerOp = conPerOp;
        cvProps = cp;
    }/* EssCubeViewConnCxt ctor() */

    /**
     * Returns quietly when caching is off, before the op check, so unsupported ops fail only when
     * caching is on. The result must be a Vector with attributes at index 0, types at 1 and values
     * at 2. For example, a values grid of 3 rows and 4 columns gives countRows 3 and countColumns
     * 4.
     */
    public void updateCacheIfCachingEnabled(Serializable cubeViewReturn, short op) throws EssException {

        if (!cvProps.mtCachingEnabled) {
            return;
        }

        if (op != 1 && op != 4 && op != 5) {
            throw new EssException(DsfResourceBundle.sm_getString("Caching_not_supported_for_the_operation."));
        }

        Vector vct = (Vector)cubeViewReturn;
        if (!cached) {
            System.out.println("\nAllocating and updating data query cache...");
        }
        else {
            System.out.println("\nUpdating data query cache...");
        }
        values = (String[][])vct.elementAt(2);
        attributes = (int[][])vct.elementAt(0);
        types = (byte[][])vct.elementAt(1);
        countRows = values.length;
        int cols = 0;
        // Columns are taken from the first row, so an empty grid gives 0 columns instead of an
        // index error.
        if (countRows !=0) {
            cols = values[0].length;
        }
        countColumns = cols;
        
        cached = true;
    }

    public void clearCacheIfCachingDisabled() throws EssException {
        if (!cvProps.mtCachingEnabled) {
            clearCacheIfCached();
        }//if
    }//clearCacheIfCachingDisabled

    /**
     * Does nothing when nothing is cached.
     */
    public void clearCacheIfCached() throws EssException {
        if (cached) {
            System.out.println("\nFreeing data query cache...");
            values = (String[][])null;
            attributes = (int[][])null;
            types = (byte[][])null;
            countRows = 0;
            countColumns = 0;
            cached = false;
        }//if
    }//clearCacheIfCached

}/* EssCubeViewConnCxt */
