package com.ralnetia.server.framework;

import java.util.Vector;

/**
 * A service cluster: cubes of like content on one or more OLAP servers, the components a cluster
 * session is served by and fails over between.
 */
public class SVCluster {

    private final String m_name;
    private final Vector m_components = new Vector();

    SVCluster(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    void addComponent(SVClusterComp component) {
        m_components.add(component);
    }

    public SVClusterComp getComponent(int index) {
        return (SVClusterComp) m_components.elementAt(index);
    }

    public int getCountComponents() {
        return m_components.size();
    }
}
