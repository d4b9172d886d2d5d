package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.Vector;

/**
 * A pool of cube views on one cube (server, application, cube of the definition), or, for a
 * definition that names a cluster, on the components of the cluster (EssCubeViewClusterConnPool
 * does that work with one pool of this kind per component). A pooled cube view is known by its
 * cube view handle in the plugin's table (EssOrbPluginDirect.getConnCxtFrom_hCubeView).
 * <p>
 * Status: 1 serving, 0 failed (the monitor opens the cube views again), 2 disabled.
 */
public class EssCubeViewConnPool {

    private static final Vector s_pools = new Vector();

    /** One place of the pool and the cube view it holds. */
    class ConnHolder {
        Integer m_hCubeView;
        boolean m_inUse;

        Object getConnection() throws EssException {
            if (m_hCubeView == null)
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_connection_from_pool."));
            return m_hCubeView;
        }
    }

    /** The places; the first m_curPoolCapacity hold open cube views. */
    ConnHolder[] m_connHolders;
    int m_curPoolCapacity;

    private final EssOrbPluginDirect m_orbPlugin;
    private final EssConnPoolDefn m_defn;
    private EssCubeViewClusterConnPool m_clusterPool;
    private int m_status = 1;

    EssCubeViewConnPool(EssOrbPluginDirect orbPlugin, EssConnPoolDefn defn) throws Exception {
        m_orbPlugin = orbPlugin;
        m_defn = defn;
        if (defn.svcCompIsCluster) {
            m_clusterPool = new EssCubeViewClusterConnPool(this, orbPlugin, defn);
        } else {
            m_connHolders = new ConnHolder[Math.max(1, Math.max(defn.maxCapacity, defn.initialCapacity))];
            openUpTo(defn.initialCapacity);
        }
        s_pools.add(this);
    }

    public static EssCubeViewConnPool[] getAllPools() {
        return (EssCubeViewConnPool[]) s_pools.toArray(new EssCubeViewConnPool[0]);
    }

    public String getName() {
        return m_defn.connPoolName;
    }

    public synchronized int getStatus() {
        return m_status;
    }

    public synchronized void setStatus(int status) {
        if (m_clusterPool != null)
            m_clusterPool.setStatus(null, status);
        m_status = status;
        notifyAll();
    }

    /**
     * @param hold  keep the cube views open while disabled; else the idle ones are closed
     */
    public synchronized void disable(boolean hold) throws EssException {
        if (m_clusterPool != null) {
            m_clusterPool.disable(null, hold);
        } else if (!hold) {
            for (int i = m_curPoolCapacity - 1; i >= 0; i--)
                if (!m_connHolders[i].m_inUse)
                    closeAt(i);
        }
        m_status = 2;
        notifyAll();
    }

    public synchronized void enable() throws EssException {
        if (m_clusterPool != null)
            m_clusterPool.enable(null);
        else
            openUpTo(m_defn.initialCapacity);
        m_status = 1;
        notifyAll();
    }

    /**
     * A failed pool opens its cube views again; it serves once that works.
     */
    public synchronized void monitor() throws Exception {
        if (m_clusterPool != null) {
            m_clusterPool.monitor();
            return;
        }
        if (m_status != 0)
            return;
        m_status = 1;
        openUpTo(m_defn.initialCapacity);
        notifyAll();
    }

    public synchronized void close() throws Exception {
        if (m_clusterPool != null)
            m_clusterPool.close();
        else
            while (m_curPoolCapacity > 0)
                closeAt(m_curPoolCapacity - 1);
        s_pools.remove(this);
    }

    /**
     * Hands out a free cube view. Without one the pool grows by its increment, up to its maximum;
     * when it cannot grow it waits for one to come back, waitForConnTimeout seconds (0: not at
     * all, below 0: as long as it takes).
     *
     * @param noIncrease  do not grow and do not wait (a cluster tries its next component instead)
     * @return  the cube view handle
     */
    public synchronized Object getConnection(boolean noIncrease) throws Exception {
        if (m_clusterPool != null)
            return m_clusterPool.getConnection();
        long end = System.currentTimeMillis() + m_defn.waitForConnTimeout * 1000L;
        while (true) {
            if (m_status != 1)
                throw new EssException(DsfResourceBundle.sm_getString("Connection_pool_is_not_enabled."));
            for (int i = 0; i < m_curPoolCapacity; i++) {
                if (!m_connHolders[i].m_inUse) {
                    m_connHolders[i].m_inUse = true;
                    return m_connHolders[i].getConnection();
                }
            }
            if (noIncrease)
                break;
            if (increaseConnections() > 0)
                continue;
            long left = end - System.currentTimeMillis();
            if (m_defn.waitForConnTimeout == 0 || (m_defn.waitForConnTimeout > 0 && left <= 0))
                break;
            wait(m_defn.waitForConnTimeout < 0 ? 0 : left);
        }
        throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_connection_from_pool._Timed_out."));
    }

    public synchronized void releaseConnection(Object hCubeView) throws Exception {
        if (m_clusterPool != null) {
            m_clusterPool.releaseConnection(hCubeView);
            return;
        }
        m_connHolders[indexOf(hCubeView)].m_inUse = false;
        notifyAll();
    }

    /**
     * Closes a pooled cube view and takes it out of the pool.
     */
    public synchronized void removeConnection(Object hCubeView) throws Exception {
        if (m_clusterPool != null)
            m_clusterPool.removeConnection(hCubeView);
        else
            closeAt(indexOf(hCubeView));
    }

    /**
     * Closes the cube view and opens it again in its place, for example after its server went
     * away; it stays handed out.
     *
     * @param force  a failure to close the old cube view does not stop the new one
     * @return  the handle of the new cube view
     */
    public synchronized Object reOpenConnection(Object hCubeView, boolean force) throws Exception {
        if (m_clusterPool != null)
            return m_clusterPool.reOpenConnection(hCubeView, force);
        int i = indexOf(hCubeView);
        ConnHolder holder = m_connHolders[i];
        try {
            closeCubeView(holder.m_hCubeView);
        } catch (Exception e) {
            if (!force)
                throw e;
        }
        try {
            holder.m_hCubeView = openCubeView();
        } catch (Exception e) {
            // the place is given up with its closed cube view
            m_connHolders[i] = m_connHolders[--m_curPoolCapacity];
            m_connHolders[m_curPoolCapacity] = null;
            throw e;
        }
        return holder.m_hCubeView;
    }

    /**
     * Opens up to capacityIncrement (at least one) more cube views, within the maximum. A cube
     * view that cannot be opened marks the pool failed.
     *
     * @return  the cube views opened
     */
    public synchronized int increaseConnections() throws Exception {
        if (m_clusterPool != null)
            return m_clusterPool.increaseConnections();
        int before = m_curPoolCapacity;
        openUpTo(Math.min(m_connHolders.length, m_curPoolCapacity + Math.max(1, m_defn.capacityIncrement)));
        return m_curPoolCapacity - before;
    }

    private void openUpTo(int count) {
        try {
            while (m_curPoolCapacity < Math.min(count, m_connHolders.length)) {
                ConnHolder holder = new ConnHolder();
                holder.m_hCubeView = openCubeView();
                m_connHolders[m_curPoolCapacity++] = holder;
            }
        } catch (Exception e) {
            m_status = 0;
            DsfLoggingService.sm_logError(getName() + ": " + e.getMessage());
        }
    }

    /**
     * Opens a grid connection to the definition's cube and registers it as a cube view of the
     * plugin.
     */
    private Integer openCubeView() throws Exception {
        String[] cube = m_defn.svrAppDb;
        // EssOlapDataQueryService.openConnection hands its arguments on in the order server,
        // application, database, user, password (EssGAPIDir.openConnection)
        Object gridConn = EssOlapDataQueryService.openConnection(cube[0], cube[1], false, cube[2], m_defn.userName,
                                                                 m_defn.password, 0, 0, false, false, null);
        EssCubeViewConnCxt cxt = new EssCubeViewConnCxt(cube[0], cube[1], cube[2], m_defn.userName, m_defn.password,
                                                        gridConn, this, false, m_defn.cvProps);
        cxt.poolName = m_defn.connPoolName;
        return Integer.valueOf(EssOrbPluginDirect.get_hCubeViewForConn(cxt));
    }

    private void closeCubeView(Integer hCubeView) throws Exception {
        EssCubeViewConnCxt cxt = EssOrbPluginDirect.getConnCxtFrom_hCubeView(hCubeView.intValue());
        m_orbPlugin.closeConnFor_hCubeView(hCubeView.intValue());
        if (cxt != null)
            EssOlapDataQueryService.closeConnection(cxt.gridApiConn);
    }

    /**
     * Closes the cube view at the place; the last open one moves into it.
     */
    private void closeAt(int i) throws EssException {
        ConnHolder holder = m_connHolders[i];
        m_connHolders[i] = m_connHolders[--m_curPoolCapacity];
        m_connHolders[m_curPoolCapacity] = null;
        try {
            closeCubeView(holder.m_hCubeView);
        } catch (Exception e) {
            DsfLoggingService.sm_logError(getName() + ": " + e.getMessage());
        }
    }

    private int indexOf(Object hCubeView) throws EssException {
        for (int i = 0; i < m_curPoolCapacity; i++)
            if (hCubeView.equals(m_connHolders[i].m_hCubeView))
                return i;
        throw new EssException(DsfResourceBundle.sm_getString("Cannot_release_connection_holder._Not_found."));
    }
}
