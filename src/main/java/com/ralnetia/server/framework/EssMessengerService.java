package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.Serializable;

/**
 * Messages between the users of the server, carried by EssEventService. A request is
 * <pre>
 *   { "send", recipient user, message }                 the message waits for the recipient
 *   { "receive", user [, Integer milliseconds to wait] } the user's waiting messages (Serializable[])
 * </pre>
 */
public class EssMessengerService {

    public static Serializable invokeMethod(Serializable[] data) throws EssException {
        String command = (String) data[0];
        if ("send".equalsIgnoreCase(command)) {
            EssEventService.post((String) data[1], data[2]);
            return null;
        }
        if ("receive".equalsIgnoreCase(command)) {
            long wait = (data.length > 2 && data[2] != null) ? ((Integer) data[2]).longValue() : 0;
            try {
                return EssEventService.take((String) data[1], wait);
            } catch (InterruptedException e) {
                throw new EssException(e.getMessage());
            }
        }
        throw new EssException(DsfResourceBundle.sm_getString("Invalid_messenger_request.") + " " + command);
    }
}
