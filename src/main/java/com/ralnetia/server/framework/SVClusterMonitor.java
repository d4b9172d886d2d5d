package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

/**
 * The thread that watches the service clusters: every interval it asks the agent of each cluster
 * component's OLAP server whether it answers, and marks the component failed or serving by the
 * answer (components an administrator disabled stay as they are). Every so many intervals it also
 * has the session manager end the sessions idle past the session timeout.
 */
public class SVClusterMonitor implements Runnable {

    private static SVClusterMonitor s_monitor;

    private final int m_intervalSecs;
    private final int m_sessionTicks;
    private volatile Thread m_thread;

    private SVClusterMonitor(int intervalSecs, int sessionTicks) {
        m_intervalSecs = intervalSecs;
        m_sessionTicks = sessionTicks;
    }

    /**
     * @param intervalSecs  seconds between two checks
     * @param sessionTicks  checks between two looks for idle sessions
     */
    public static synchronized void start(int intervalSecs, int sessionTicks) {
        if (s_monitor != null)
            return;
        s_monitor = new SVClusterMonitor(intervalSecs, sessionTicks);
        Thread thread = new Thread(s_monitor, "SVClusterMonitor");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        s_monitor.m_thread = thread;
        DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Starting_cluster_monitor_thread"));
        thread.start();
    }

    public static synchronized void terminate() {
        if (s_monitor == null)
            return;
        Thread thread = s_monitor.m_thread;
        // cleared first, so the woken loop sees it is no longer the monitor's thread
        s_monitor.m_thread = null;
        s_monitor = null;
        thread.interrupt();
    }

    public void run() {
        Thread current = Thread.currentThread();
        int ticks = 0;
        while (current == m_thread) {
            checkComponents();
            if (++ticks % m_sessionTicks == 0)
                HASSessionManager.getAllSessions();  // ends the sessions idle past the timeout
            try {
                Thread.sleep(m_intervalSecs * 1000L);
            } catch (InterruptedException e) {
                // woken to stop, or early
            }
        }
    }

    static void checkComponents() {
        String[] names = SVClusterManager.getAllClusterNames();
        for (int i = 0; i < names.length; i++) {
            SVCluster cluster = SVClusterManager.getCluster(names[i]);
            for (int c = 0; cluster != null && c < cluster.getCountComponents(); c++) {
                SVClusterComp comp = cluster.getComponent(c);
                if (comp.getState() == SVClusterComp.DISABLED)
                    continue;
                boolean answers = agentAnswers(comp.getComponent()[0]);
                synchronized (comp) {
                    if (comp.getState() != SVClusterComp.DISABLED)
                        comp.setState(answers ? SVClusterComp.ENABLED : SVClusterComp.FAILED);
                }
            }
        }
    }

    /**
     * The first request of a login (10075), which needs no user, tells whether the agent runs.
     *
     * @param server  host, or host:port of the agent
     */
    static boolean agentAnswers(String server) {
        int colon = server.lastIndexOf(':');
        String host = (colon < 0) ? server : server.substring(0, colon);
        EssNetClient net = null;
        try {
            net = new EssNetClient();
            int port = (colon < 0) ? EssMAPIDir.getDefaultAgentPort() : Integer.parseInt(server.substring(colon + 1));
            net.connect(host, port);
            net.adNetSendRequest(10075, 0, 0);
            net.adNetReceiveResponse();
            EssMAPIDir.checkNetError(null, net);
            net.reqDisconnect();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (net != null)
                net.close();
        }
    }
}
