package com.ralnetia.server.framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events waiting for the users they are meant for, held until the user's session fetches them
 * (EssMessengerService). A fetch may wait a while for the first event. Stopping the service, when
 * the server shuts down, wakes every waiting fetch and drops what is still held and what is sent
 * until the server starts again.
 */
public class EssEventService {

    /** Events by user name, in lower case. */
    private static final Map<String, List<Serializable>> s_events = new HashMap<String, List<Serializable>>();

    private static boolean s_stopped = false;

    static synchronized void post(String userName, Serializable event) {
        if (s_stopped) {
            return;
        }
        String key = userName.toLowerCase();
        List<Serializable> events = s_events.get(key);
        if (events == null) {
            events = new ArrayList<Serializable>();
            s_events.put(key, events);
        }
        events.add(event);
        EssEventService.class.notifyAll();
    }

    /**
     * Takes the user's events, waiting up to waitMillis for the first one.
     *
     * @return  the events in the order they came, none when the wait ran out or the service
     *          stopped
     */
    static synchronized Serializable[] take(String userName, long waitMillis) throws InterruptedException {
        String key = userName.toLowerCase();
        long end = System.currentTimeMillis() + waitMillis;
        long left = waitMillis;
        while (!s_events.containsKey(key) && !s_stopped && left > 0) {
            EssEventService.class.wait(left);
            left = end - System.currentTimeMillis();
        }
        List<Serializable> events = s_events.remove(key);
        return (events == null) ? new Serializable[0] : events.toArray(new Serializable[events.size()]);
    }

    /** Takes events again after a stop, when the server starts anew. */
    static synchronized void startService() {
        s_stopped = false;
    }

    public static synchronized void stopService() {
        s_stopped = true;
        s_events.clear();
        EssEventService.class.notifyAll();
    }
}
