package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service clusters of the server, made at start-up from the clusters of the domain store
 * (object type 8 of the root domain): a cluster's member names are its components, each the full
 * name "server/application/cube". A component joins only when its OLAP server passes the cluster
 * licence check (EssOrbPluginDirect.checkOlapClusterComponentIsValid).
 */
public class SVClusterManager {

    /** Allow cluster table updates (devuser.enableClusterUpdates). */
    public static boolean s_enableCusterUpdates = false;

    /** Clusters by name in lower case, in the order of the domain store. */
    private static final Map s_clusters = new LinkedHashMap();

    public static void createAllSVClusters() throws EssException {
        EssDomainStore store = EssOrbPluginDirect.s_engCxt.domStore;
        String[] names = store.getObjectNames(8, null);
        Map clusters = new LinkedHashMap();
        EssOrbPluginDirect licenceCheck = new EssOrbPluginDirect();
        for (int i = 0; names != null && i < names.length; i++) {
            SVCluster cluster = new SVCluster(names[i]);
            String[] members = store.getMemberNames(names[i], 8, null);
            for (int m = 0; m < members.length; m++) {
                String[] component = EssObject.convStrToStrArr(members[m], "/");
                try {
                    if (component == null || component.length != 3)
                        throw new EssException(DsfResourceBundle.sm_getString("Invalid_cluster_component_name."));
                    licenceCheck.checkOlapClusterComponentIsValid(null, names[i], component[0], null, null);
                    cluster.addComponent(new SVClusterComp(component));
                } catch (EssException e) {
                    DsfLoggingService.sm_logError(names[i] + ": " + members[m] + ": " + e.getMessage());
                }
            }
            clusters.put(names[i].toLowerCase(), cluster);
        }
        synchronized (s_clusters) {
            s_clusters.clear();
            s_clusters.putAll(clusters);
        }
    }

    /**
     * @return  the cluster of that name (case ignored), null when there is none
     */
    public static SVCluster getCluster(String name) {
        synchronized (s_clusters) {
            return (name == null) ? null : (SVCluster) s_clusters.get(name.toLowerCase());
        }
    }

    public static String[] getAllClusterNames() {
        synchronized (s_clusters) {
            String[] names = new String[s_clusters.size()];
            int i = 0;
            for (Object cluster : s_clusters.values())
                names[i++] = ((SVCluster) cluster).getName();
            return names;
        }
    }
}
