package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.EssMessage;

/**
 * Texts of the OLAP server's error numbers, for the errors the server passes on to clients.
 */
public class EssErrorMessages {

    /**
     * @return  the message text of the error number, or the general text when the number has
     *          none of its own
     */
    public static String getOlapMessage(int errNo) {
        return EssMessage.getMsgForError(errNo);
    }
}
