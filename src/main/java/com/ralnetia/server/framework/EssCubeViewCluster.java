package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;

/**
 * The cube views a service cluster can serve: the components of the SV cluster of that name that
 * are serving now, as [server, application, cube], handed out round-robin (EssCluster).
 */
public class EssCubeViewCluster extends EssCluster {

    private EssCubeViewCluster(int capacity) throws EssException {
        super(capacity);
    }

    /**
     * @return  the cluster's serving components, null when there is no cluster of that name
     */
    public static EssCubeViewCluster getCluster(String name) throws EssException {
        SVCluster svCluster = SVClusterManager.getCluster(name);
        if (svCluster == null)
            return null;
        int count = svCluster.getCountComponents();
        EssCubeViewCluster cluster = new EssCubeViewCluster(Math.max(1, count));
        for (int i = 0; i < count; i++) {
            SVClusterComp comp = svCluster.getComponent(i);
            if (comp.getState() == SVClusterComp.ENABLED)
                cluster.addComponent(comp.getComponent());
        }
        return cluster;
    }
}
