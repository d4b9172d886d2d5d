/*
 * Spreads connection requests for one cluster definition across one plain pool per cluster
 * component, each keyed in m_connPools by the component's String[] taken from the cluster. The
 * constructor splits capacities among the components and builds the sub-pools. getConnection and
 * increaseConnections walk the components round-robin, growing sub-pools only after a full round
 * finds nothing free. Each handed-out handle's context is pointed back at its component and at the
 * parent pool, which is how release, remove and reOpen later find the right sub-pool. Status
 * changes, enable, disable, release and monitor notify the parent's monitor so that threads
 * waiting in getConnection retry.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class EssCubeViewClusterConnPool {

    //A cluster is supported by internal, non-cluster connection pool for each of the components in the cluster.
    //This class is responsible for functionality related to clusters, with a lot of help from non-cluster conn pools.
    EssCubeViewConnPool m_parent;
    private EssOrbPluginDirect m_orbPlugin;
    private EssConnPoolDefn m_defn;
    /**
     * Component keys in cluster order; both round-robin indexes step through this array.
     */
    private Object[] m_components;
    /**
     * Keys are String[] arrays, which hash by identity, so get succeeds only with the very array
     * objects stored here, as taken from m_components or from a connection context.
     */
    private Map m_connPools;
    /**
     * Next component to try to grow; it is kept across calls so that growth rotates among the
     * components.
     */
    private int m_lastIncIdx;
    /**
     * Next component to ask for a connection; it is kept across calls so that successive requests
     * start at different components.
     */
    private int m_curIdx;

    EssCubeViewClusterConnPool(EssCubeViewConnPool parent, EssOrbPluginDirect orbPlugin, EssConnPoolDefn defn) throws Exception {
        //Creates and sets up embedded non-cluster conn pools for each of the components in the cluster.
        m_parent = parent;
        m_orbPlugin = orbPlugin;
        m_defn = defn;

        m_connPools = new HashMap();

        EssCubeViewCluster cvCluster = EssCubeViewCluster.getCluster(m_defn.svcCompName);
        if (cvCluster == null) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view._No_matching_cluster_found."));
        }
        Vector compsVector = cvCluster.getAllComponents();
        int num = compsVector.size();
        // An empty cluster would leave nothing to share the capacities among, and the divisions
        // below would divide by zero.
        if (num <= 0) {
           throw new EssException(DsfResourceBundle.sm_getString("Cluster_has_no_components_defined."));
        }
        m_components = new Object[num];
        m_components = compsVector.toArray(m_components);
        // Capacities are split evenly and the remainder goes one each to the first components:
        // initialCapacity 10 over 3 components gives 4, 3, 3, and maxCapacity 20 gives 7, 7, 6.
        int initialCapacityPerOne = m_defn.initialCapacity/num;
        int initialCapacityMod    = m_defn.initialCapacity%num;
        int maxCapacityPerOne = m_defn.maxCapacity/num;
        int maxCapacityMod    = m_defn.maxCapacity%num;

        Object component;
        EssConnPoolDefn defnNoClstr;
        EssCubeViewConnPool connPool;
        for (int i = 0; i < num; ++i) {
            component = m_components[i];
            defnNoClstr = getNoClusterConnPoolDefn(component);
            defnNoClstr.initialCapacity = initialCapacityPerOne + (i < initialCapacityMod ? 1 : 0);
            defnNoClstr.maxCapacity = maxCapacityPerOne + (i < maxCapacityMod ? 1 : 0);
            // Each sub-pool is an ordinary non-cluster pool built from the per-component
            // definition.
            connPool = new EssCubeViewConnPool(m_orbPlugin, defnNoClstr);
            m_connPools.put(component, connPool);
        }
        //point every connection context to its component and to the parent pool
        resetConnection();
        //init indexes
        m_curIdx = 0;
        m_lastIncIdx = 0;

    }/* EssCubeViewClusterConnPool ctor() */

    /**
     * Copies the cluster definition for one component. svrAppDb is set to the component's String[]
     * itself, so a component must be a String[]. capacityIncrement is forced to 1, and the
     * cluster-wide increment is gathered across sub-pools by increaseConnections. cvProps is the
     * same object as the parent definition's, not a copy. Capacities are left for the caller to
     * set.
     */
    private EssConnPoolDefn getNoClusterConnPoolDefn(Object component) {
        EssConnPoolDefn defnNoClstr = new EssConnPoolDefn(m_defn.connPoolName);
        defnNoClstr.svcCompName = null;
        defnNoClstr.svcCompIsCluster = false;
        defnNoClstr.svrAppDb = (String[])component;
        defnNoClstr.userName = m_defn.userName;
        defnNoClstr.password = m_defn.password;
        defnNoClstr.connectDelaySecs = m_defn.connectDelaySecs;
        defnNoClstr.capacityIncrement = 1;
        defnNoClstr.allowShrinking = m_defn.allowShrinking;
        defnNoClstr.shrinkPerionMins = m_defn.shrinkPerionMins;
        defnNoClstr.refreshMinutes = m_defn.refreshMinutes;
        defnNoClstr.waitForConnTimeout = m_defn.waitForConnTimeout;
        defnNoClstr.allowEveryone = m_defn.allowEveryone;
        defnNoClstr.allowUsers = m_defn.allowUsers;
        defnNoClstr.allowGroups = m_defn.allowGroups;
        defnNoClstr.allowRoles = m_defn.allowRoles;
        defnNoClstr.prop_aliasNames_isSet = m_defn.prop_aliasNames_isSet;
        defnNoClstr.prop_aliasTableName_isSet = m_defn.prop_aliasTableName_isSet;
        defnNoClstr.prop_enableDatalessNavigation_isSet = m_defn.prop_enableDatalessNavigation_isSet;
        defnNoClstr.prop_drillLevel_isSet = m_defn.prop_drillLevel_isSet;
        defnNoClstr.prop_emptyGridError_isSet = m_defn.prop_emptyGridError_isSet;
        defnNoClstr.prop_includeSelection_isSet = m_defn.prop_includeSelection_isSet;
        defnNoClstr.prop_indentStyle_isSet = m_defn.prop_indentStyle_isSet;
        defnNoClstr.prop_repeatMemberNames_isSet = m_defn.prop_repeatMemberNames_isSet;
        defnNoClstr.prop_withinSelectedGroup_isSet = m_defn.prop_withinSelectedGroup_isSet;
        defnNoClstr.prop_selectionOnly_isSet = m_defn.prop_selectionOnly_isSet;
        defnNoClstr.prop_suppressMissing_isSet = m_defn.prop_suppressMissing_isSet;
        defnNoClstr.prop_suppressUnderscore_isSet = m_defn.prop_suppressUnderscore_isSet;
        defnNoClstr.prop_suppressZeros_isSet = m_defn.prop_suppressZeros_isSet;
        defnNoClstr.prop_useBothForRowDims_isSet = m_defn.prop_useBothForRowDims_isSet;
        defnNoClstr.cvProps = m_defn.cvProps;
        return defnNoClstr;
    }

    /**
     * Asks sub-pools with status 1 to grow, starting at m_lastIncIdx and moving round-robin, until
     * the summed gain reaches capacityIncrement or a round passes with no gain. Example: 3
     * components, capacityIncrement 2, each grow adding 1: components 0 and 1 each add one, the
     * total reaches 2, and the next call starts at component 2. Returns the number of connections
     * added, which may be 0.
     */
    protected int increaseConnections() throws Exception {
        int countNewConnAdded = 0;
        // Reset to the index of each successful grow, so a round is counted from the last gain.
        int loopStart = m_lastIncIdx;    //to break the loop
        boolean compNewConnsAdded = false;    //to break the loop
        while (countNewConnAdded < m_defn.capacityIncrement) {
            Object component = m_components[m_lastIncIdx];
            EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
            if (connPool.getStatus() == 1) {
                int countNewConnsOnOne = connPool.increaseConnections();
                if (countNewConnsOnOne > 0) {
                    countNewConnAdded += countNewConnsOnOne;
                    compNewConnsAdded = true;
                    loopStart = m_lastIncIdx;
                }
            }
            //get Idx for next one
            m_lastIncIdx++;
            if (m_lastIncIdx >= m_components.length) {
                m_lastIncIdx = 0;
            }
            //a full round without any new connection ends the loop
            if (loopStart == m_lastIncIdx) {
                // The first return to loopStart after a gain only clears the flag and allows one
                // more round; a later return with nothing added breaks.
                if (compNewConnsAdded) {
                    compNewConnsAdded = false;
                }
                else {
                    break;
                }
            }
        }//while
        //reset the pool
        if (countNewConnAdded > 0) {
            //We have to reset the pool since some cxts may be reallocated
            //This may cause problems in concurrency scenario. Sync is required.
            resetConnection();
        }
        return countNewConnAdded;
    }//protected int increaseConnections()

    /**
     * Tries components round-robin from m_curIdx and takes the first free connection without
     * growing any sub-pool. After a full round with nothing free, it grows the cluster and goes
     * round again if that added connections. If nothing was added, it waits on the parent for up
     * to 100 ms before each new round, until the timeout runs out. The returned handle's context
     * already points to its component.
     */
    Object getConnection() throws Exception {
        //1. check with component/non-clustered cp. going as long as may be w/o extending
        Object connHolder = null;
        // Stays fixed for the whole call, so each return to it marks one full round.
        int loopStart = m_curIdx;    //to break the loop
        // Seconds: a positive value bounds the total wait, 0 gives up after the first failed
        // round, and a negative value waits without limit.
        int waitConnTimeout = m_defn.waitForConnTimeout;
        long startTime = System.currentTimeMillis();
        // Set once any component had status 1; if none did, waiting could not help, so the call
        // fails instead.
        boolean compPoolTried = false;
        while (connHolder == null) {
            Object component = m_components[m_curIdx];
            EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
            if (connPool != null && connPool.getStatus() == 1) {
                try {
                    //Notice, here we don't increase the pool, we just go next
                    connHolder = connPool.getConnection(true);
                } catch (EssException ex) {
                    // A failure from one sub-pool just moves on to the next component.
                    connHolder = null;
                }
                compPoolTried = true;
            }
            //get Idx for next one
            m_curIdx++;
            if (m_curIdx >= m_components.length) {
                m_curIdx = 0;
            }
            //after we've tried all of them and did not get a free conn,
            //we'll try and increase all of them (if possible) and then
            //try again to get a free connection
            if ((connHolder == null) && (loopStart == m_curIdx)) {
                //Extended the pool at least for one component
                if (increaseConnections() > 0) {
                    // loopStart is unchanged, so the new connections are sought in another full
                    // round.
                    continue;
                }
                //Cannot extend
                if (!compPoolTried || (waitConnTimeout == 0)) { //durring parallel connections, maybe wrong
                    // Leaves the loop with no handle, which leads to the exception after the loop.
                    break;
                }
                //compPoolTried && (waitConnTimeout != 0)
                try {
                    //maybe it should be configured
                    synchronized (m_parent) {
                        // Waits at most 100 ms on the parent's monitor, which the caller holds,
                        // before the next round.
                        m_parent.wait(100);
                    }
                }
                catch (InterruptedException e) {
                    // An interrupt keeps the thread's interrupted status and ends the wait.
                    Thread.currentThread().interrupt();
                    throw e;
                }
                //still no conn - check for timeout
                if (waitConnTimeout > 0) {
                    // Example: with a timeout of 5, this throws at the first check made more than
                    // 5000 ms after the call began; checks happen only at the end of a failed
                    // round.
                    if (System.currentTimeMillis() - startTime > waitConnTimeout*1000) {
                        throw new Exception(DsfResourceBundle.sm_getString("Cannot_get_connection_from_pool._Timed_out."));
                    }
                }
            }
        }//while
        if (connHolder != null) {
            return connHolder;
        }
        //2. Nothing found or can't extend
        throw new Exception(DsfResourceBundle.sm_getString("Cannot_obtain_connection_from_pool._No_good_cluster_component_found."));
    }

    /**
     * The handle's context names its component, which selects the sub-pool. The reopened handle's
     * context is then pointed back at that component and at the parent pool.
     */
    Object reOpenConnection(Object hCubeView, boolean force) throws Exception {
        EssCubeViewConnCxt cxt = EssOrbPluginDirect.getConnCxtFrom_hCubeView((Integer)hCubeView);
        Object component = cxt.component;
        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
        if (connPool != null) {
            Object connHolder = connPool.reOpenConnection(hCubeView, force);
            resetConnection(component, connHolder);
            return connHolder;
        }
        throw new Exception(DsfResourceBundle.sm_getString("Cannot_re-open_the_conection."));
    }

    /**
     * Closes each sub-pool; the map itself is left as it is.
     */
    void close() throws Exception {
    //Close all components
        Iterator iter = m_connPools.values().iterator();
        EssCubeViewConnPool connPool;
        while (iter.hasNext()) {connPool = (EssCubeViewConnPool)iter.next();
            if (connPool != null) {
                connPool.close();
            }
        }//while
    }/* close() */

    /**
     * Returns the handle to the sub-pool named by its context, then wakes threads waiting on the
     * parent in getConnection. Throws if the context's component is not a key here.
     */
    synchronized void releaseConnection(Object connHolder) throws Exception {
        EssCubeViewConnCxt cxt = EssOrbPluginDirect.getConnCxtFrom_hCubeView((Integer)connHolder);
        Object component = cxt.component;
        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
        if (connPool != null) {
            connPool.releaseConnection(connHolder);
            m_parent.notifyAll();
            return;
        }
        throw new Exception(DsfResourceBundle.sm_getString("Cannot_release_connection_holder._Not_found."));
    }//releaseConnection(Object connHolder)

    /**
     * Works like releaseConnection but does not wake waiting threads.
     */
    void removeConnection(Object connHolder) throws Exception {
        EssCubeViewConnCxt cxt = EssOrbPluginDirect.getConnCxtFrom_hCubeView((Integer)connHolder);
        Object component = cxt.component;
        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
        if (connPool != null) {
            connPool.removeConnection(connHolder);
            return;
        }
        throw new Exception(DsfResourceBundle.sm_getString("Cannot_release_connection_holder._Not_found."));
    }

    /**
     * Re-points the context of every held connection in every sub-pool.
     */
    private void resetConnection() throws Exception {
        Iterator iter = m_connPools.keySet().iterator();
        Object key;
        while (iter.hasNext()) {
            key = iter.next();
            resetConnection(key);
        }
    }

    /**
     * Walks the first m_curPoolCapacity holders of the sub-pool; any failure while reading a
     * holder is wrapped in EssException and stops the walk.
     */
    private void resetConnection(Object component) throws EssException {
        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
        Object connHolder;
        if (connPool != null) {
            for(int i = 0; i < connPool.m_curPoolCapacity; ++i) {
                try {
                    connHolder = (Integer)connPool.m_connHolders[i].getConnection();
                }
                catch (Exception e) {
                    throw new EssException(e);
                }
                resetConnection(component, connHolder);
            }
        }
    }

    /**
     * Setting connPool to the parent rather than the sub-pool makes later calls through the
     * context reach the cluster, and component lets the cluster pick the sub-pool again.
     */
    private void resetConnection(Object component, Object connHolder) throws EssException {
        EssCubeViewConnCxt cxt = EssOrbPluginDirect.getConnCxtFrom_hCubeView((Integer)connHolder);
        cxt.component = component;
        cxt.connPool = m_parent;
    }

    /**
     * A null component applies the status to every sub-pool; otherwise it applies only to the
     * keyed one and does nothing if that key is absent. Waiters are woken so that getConnection
     * rechecks which sub-pools have status 1.
     */
    synchronized void setStatus(Object component, int status) {
        if (component == null) {
        //All components
            Iterator iter = m_connPools.values().iterator();
            EssCubeViewConnPool connPool;
            while (iter.hasNext()) {
                connPool = (EssCubeViewConnPool)iter.next();
                if (connPool != null) {
                    connPool.setStatus(status);
                }
            }//while
        }
        else {
            //Particular component
            EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
            if (connPool != null) {
                connPool.setStatus(status);
            }
        }

        m_parent.notifyAll();
    }

    /**
     * A null component disables every sub-pool. Otherwise the component is compared element by
     * element with each key, so an equal array that is not the stored instance still matches, and
     * every matching sub-pool is disabled. Throws if nothing matched; the finally block wakes
     * waiters in every case.
     */
    synchronized void disable(Object component, boolean hold) throws EssException {
        try {
            if (component == null) {
        //All components
                Iterator iter = m_connPools.values().iterator();
                EssCubeViewConnPool connPool;
                while (iter.hasNext()) {
                    connPool = (EssCubeViewConnPool)iter.next();
                    if (connPool != null) {
                        connPool.disable(hold);
                    }
                }//while
            }
            else {
                //Particular component - could be wild-carded, like database
                String[] compSpecific = (String[])component;
                // Records that at least one key matched.
                boolean defaultExists = false;
                String[] otherCompSpecific;
                Iterator iter = m_connPools.keySet().iterator();
                while (iter.hasNext()) {
                    otherCompSpecific = (String[])iter.next();
                    //match
                    boolean isMatch = true;
                    //values are compared only when the sizes agree
                    if (otherCompSpecific.length == compSpecific.length) {
                        for(int i = 0; i < otherCompSpecific.length && isMatch; ++i) {
                            if (!otherCompSpecific[i].equals(compSpecific[i])) {
                                isMatch = false;
                            }
                        }
                    }
                    //check
                    if (isMatch) {
                        // Looks up with the stored key, so the identity-based map lookup finds it.
                        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(otherCompSpecific);
                        if (connPool != null) {
                            connPool.disable(hold);
                        }
                        if (!defaultExists) {
                            defaultExists = true;
                        }
                    }
                }
                if (!defaultExists) {
                    throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
                }
            }
        }
        finally {
            m_parent.notifyAll();
        }
    }

    /**
     * Mirrors disable: null means all sub-pools, and otherwise every key equal element by element
     * is enabled. Only matches in the specific-component branch get their connection contexts
     * reset. Waiters are woken even when the call fails.
     */
    synchronized void enable(Object component) throws EssException {
        try {
            if (component == null) {
            //All components
                Iterator iter = m_connPools.values().iterator();
                EssCubeViewConnPool connPool;
                while (iter.hasNext()) {
                    connPool = (EssCubeViewConnPool)iter.next();
                    if (connPool != null) {
                        connPool.enable();
                    }
                }//while
            }
            else {
            //Particular component - could be wild-carded, like database
                String[] compSpecific = (String[])component;
                boolean defaultExists = false;
                String[] otherCompSpecific;
                Iterator iter = m_connPools.keySet().iterator();
                while (iter.hasNext()) {
                    otherCompSpecific = (String[])iter.next();
                    //match
                    boolean isMatch = true;
                    //values are compared only when the sizes agree
                    if (otherCompSpecific.length == compSpecific.length) {
                        for(int i = 0; i < otherCompSpecific.length && isMatch; ++i) {
                            if (!otherCompSpecific[i].equals(compSpecific[i])) {
                                isMatch = false;
                            }
                        }
                    }
                    //check
                    if (isMatch) {
                        EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(otherCompSpecific);
                        if (connPool != null) {
                            connPool.enable();
                            // After enabling, re-points the contexts of this sub-pool's holders at
                            // the component and the parent.
                            resetConnection(otherCompSpecific);
                        }
                        if (!defaultExists) {
                            defaultExists = true;
                        }
                    }
                }
                if (!defaultExists) {
                    throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
                }
            }//if (component == null)
        }
        finally {
            m_parent.notifyAll();
        }
    }

    /**
     * Runs monitor only on sub-pools with status 0, then re-points their contexts and wakes
     * waiters. A failure on one component is swallowed so that the others are still checked.
     */
    synchronized void monitor() throws Exception {
        Iterator iter = m_connPools.keySet().iterator();
        Object component;
        while (iter.hasNext()) {
            component = iter.next();
            EssCubeViewConnPool connPool = (EssCubeViewConnPool)m_connPools.get(component);
            if (connPool != null && connPool.getStatus() == 0) {
                try {
                    connPool.monitor();
                    resetConnection(component);
                    m_parent.notifyAll();
                }
                catch (Exception e) {
                    //ignored, the other components are still monitored
                }
            }
        }
    }

}/* class EssCubeViewClusterConnPool */
