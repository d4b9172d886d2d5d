/*
 * Holds up to a fixed number of component objects in a slot array and hands them out in
 * round-robin order. addComponent fills the first empty slot, removeComponent empties the slot
 * holding that exact object, and getComponent moves a shared cursor forward, skipping empty slots.
 * The mutating calls and getComponent all lock on the cluster. close discards the slots, after
 * which add, remove, get, getAll and close all throw.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.Vector;

public class EssCluster {

    /**
     * Slot array of length m_capacity; a null entry is a free slot, so components need not sit
     * next to each other after removals.
     */
    private EssClusterCompHolder[] m_clusCompHolders;
    private int m_cntAvailableComps;
    private int m_capacity;
    /**
     * Round-robin cursor; it starts at -1 so the first getNextIndex returns 0.
     */
    private int m_curIndex;
    private boolean m_closed;

    public EssCluster(int capacity) throws EssException {
        m_capacity = capacity;
        m_cntAvailableComps = 0;
        m_closed = false;
        m_curIndex  = -1;

        m_clusCompHolders = new EssClusterCompHolder[m_capacity];
    }//constructor

    /**
     * A component added twice takes two slots. Throws once m_cntAvailableComps reaches capacity,
     * or if no null slot is found.
     */
    public synchronized void addComponent(Object o) throws EssException {
        assertClusterIsNotClosed();
        if (m_cntAvailableComps < m_capacity) {
            for(int i = 0; i < m_clusCompHolders.length; i++) {
                if (m_clusCompHolders[i] == null) {
                    m_clusCompHolders[i] = new EssClusterCompHolder(o);
                    ++m_cntAvailableComps;
                    return;
                }
            }
        }
        throw new EssException(DsfResourceBundle.
                                 sm_getString("Cannot_add_component_to_cluster._Reached_limit."));
    }//public void addComponent(Object o)

    /**
     * Matches by reference (==), not equals, and clears only the first matching slot, lowering the
     * count by one.
     */
    public synchronized void removeComponent(Object o) throws EssException {
        assertClusterIsNotClosed();
        for(int i = 0; i < m_clusCompHolders.length; i++) {
            if (m_clusCompHolders[i] != null && m_clusCompHolders[i].getComponent() == o) {
                m_clusCompHolders[i] = null;
                --m_cntAvailableComps;
                return;
            }
        }
        throw new EssException(DsfResourceBundle.
                                 sm_getString("Cannot_remove_component_from_cluster._Not_found."));
    }//public void removeComponent(Object o)

    public int getCountAvailableComponents() throws EssException {
        return m_cntAvailableComps;
    }

    /**
     * Advances the cursor and wraps at capacity: with capacity 3 and cursor 2 the next index is 0.
     */
    private synchronized int getNextIndex() throws EssException {
        if (++m_curIndex == m_capacity) {
            m_curIndex = 0;
        }
        return m_curIndex;
    }

    /**
     * Tries at most capacity slots, starting after the last one returned. Example: capacity 3,
     * slots [A, null, C], cursor -1: calls return A (index 0), then C (index 1 skipped), then A
     * again after wrapping. Throws when every slot is empty, and also when capacity is 0 because
     * the loop never runs.
     */
    public synchronized Object getComponent() throws EssException {
        assertClusterIsNotClosed();
        int ind;
        for(int i = 0; i < m_capacity; i++) {
            ind = getNextIndex();
            if (m_clusCompHolders[ind] != null) {
                return m_clusCompHolders[ind].getComponent();
            }
        }
        throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_component_from_cluster._None_found."));
    }//public Object getComponent()

    public synchronized Vector getAllComponents() throws EssException {
        assertClusterIsNotClosed();
        Vector v = new Vector();
        for(int i = 0; i < m_clusCompHolders.length; i++) {
            if (m_clusCompHolders[i] != null) {
                v.add(m_clusCompHolders[i].getComponent());
            }
        }
        return v;
    }//public Vector getAllComponents()

    /**
     * Drops the slot array; the closed flag makes later calls fail in assertClusterIsNotClosed, so
     * a second close throws too.
     */
    public synchronized void close() throws EssException {
        assertClusterIsNotClosed();
        m_clusCompHolders = null;
        m_closed = true;
    }//public void close()

    private void assertClusterIsNotClosed() throws EssException {
        if (m_closed) {
            throw new EssException(DsfResourceBundle.
                                     sm_getString("Cannot_perform_operation._Cluster_is_closed."));
        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its enclosing cluster; it only
     * wraps the component object.
     */
    public class EssClusterCompHolder {

        private Object m_comp;

        public EssClusterCompHolder(Object o) throws EssException {
            m_comp = o;
        }

        public Object getComponent() throws EssException {
            return m_comp;
        }

        public void setComponent(Object o) throws EssException {
            m_comp = o;
        }
    }

}
