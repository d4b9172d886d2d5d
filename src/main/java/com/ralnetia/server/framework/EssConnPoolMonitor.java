/*
 * Runs a low-priority background thread that calls monitor on each pool returned by
 * EssCubeViewConnPool.getAllPools, once every monitorInterval seconds. start creates the thread on
 * first use and starts it if it is not running. stop clears _thread and interrupts the thread,
 * which ends the loop because run keeps going only while its own thread is still _thread.
 */
package com.ralnetia.server.framework;

import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

public class EssConnPoolMonitor implements Runnable {

    private Thread _thread = null;
    private int monitorInterval;

    public EssConnPoolMonitor(int interval) {
        monitorInterval = interval;
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == _thread) {
            EssCubeViewConnPool[] pools = EssCubeViewConnPool.getAllPools();
            for (int i = 0; pools != null && i < pools.length; i++) {
                if (pools[i] != null) {
                    try {
                        // An exception from one pool must not stop the other pools from being
                        // checked in this pass.
                        pools[i].monitor();
                    } catch (Exception e) {
                        // ignored, keep monitoring the remaining pools
                    }
                }//if
            }//for
            try {
                // The interval is in seconds; multiplying by 1000L does the arithmetic in long, so
                // large values do not overflow int.
                Thread.sleep(monitorInterval*1000L);
            } catch (InterruptedException ex) {
                // just woke up too early, ignore
            }

        }//while
    }//public void run()

    public void start() {
        if (_thread == null) {
            _thread = new Thread(this);
            _thread.setPriority(Thread.MIN_PRIORITY);
        }
        if (!_thread.isAlive()) {
            DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Starting_connection_pool_monitor_thread"));
            _thread.start();
        }
    }//start()

    public void stop() {
        if (_thread != null && _thread.isAlive()) {
            DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Stopping_connection_pool_monitor_thread"));
            Thread thread = _thread;
            // Clearing _thread before the interrupt makes the loop condition fail even if the
            // interrupt arrives outside sleep.
            _thread = null;
            thread.interrupt();
        }
    }//stop()

}
