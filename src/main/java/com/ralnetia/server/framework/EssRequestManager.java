package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.plugins.tcpip.EssClientServerThread;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool of the TCP/IP listener (server.tcpip.threadPool.enable): the accepted client
 * connections wait in a queue until one of a fixed number of threads serves them, each thread
 * with a connection handler of its own that it reuses for every connection.
 */
public class EssRequestManager {

    private final ThreadPoolExecutor m_pool;
    private final boolean m_ssl;

    /** The handler of each pool thread. */
    private final ThreadLocal<EssClientServerThread> m_handler = new ThreadLocal<EssClientServerThread>() {
        protected EssClientServerThread initialValue() {
            return new EssClientServerThread();
        }
    };

    /**
     * @param threads          the threads serving connections
     * @param maxQueueSize     the connections that may wait for a thread
     * @param waitIfQueueFull  with a full queue, wait until there is room; else the connection is
     *                         closed at once
     */
    public EssRequestManager(int threads, int maxQueueSize, boolean waitIfQueueFull) throws EssException {
        m_ssl = RalnetiaProperties.getInstance().getBooleanValue("server.tcpip.ssl.enable");
        RejectedExecutionHandler whenFull = waitIfQueueFull ? new WaitForRoom() : new Refuse();
        m_pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                                        new ArrayBlockingQueue<Runnable>(Math.max(1, maxQueueSize)), whenFull);
    }

    /**
     * Queues a client connection; a pool thread reads its requests and answers them.
     */
    public void submitRequest(Socket socket) {
        m_pool.execute(new Request(socket));
    }

    private class Request implements Runnable {
        final Socket m_socket;

        Request(Socket socket) {
            m_socket = socket;
        }

        public void run() {
            EssClientServerThread handler = m_handler.get();
            handler.set(m_socket, m_ssl);
            handler.run();
        }
    }

    private static class WaitForRoom implements RejectedExecutionHandler {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor pool) {
            try {
                pool.getQueue().put(r);
            } catch (InterruptedException e) {
                new Refuse().rejectedExecution(r, pool);
            }
        }
    }

    private static class Refuse implements RejectedExecutionHandler {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor pool) {
            DsfLoggingService.sm_logWarning(DsfResourceBundle.sm_getString("Request_queue_is_full._Connection_refused."));
            try {
                ((Request) r).m_socket.close();
            } catch (IOException e) {
                // the client is gone already
            }
        }
    }
}
