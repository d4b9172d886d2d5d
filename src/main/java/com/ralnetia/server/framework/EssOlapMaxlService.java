package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;

import java.io.IOException;
import java.io.Serializable;

/**
 * Administration statements (MaxL) on a login of a session's MaxL context (EssMaxlContext): the
 * OLAP server's agent runs a statement and keeps its result set with the login, and the rows are
 * fetched in pieces. Requests (agent port):
 * <pre>
 *   10130 statement  request: statement (type 10), mode, flags (type 6);
 *                    reply: column count (type 4) and the column names (type 10), none for a
 *                    statement without a result set
 *   10131 next rows  request: most rows wanted (type 6);
 *                    reply: row count, column count (type 4), the values row by row (type 10);
 *                    no rows once the result set is read
 * </pre>
 */
public class EssOlapMaxlService {

    /**
     * @param hCtx  the context handle of the MaxL login
     * @return  the column names of the statement's result set (String[], empty without one)
     */
    public static Serializable executeMaxlStatement(long hCtx, String statement, int iMode, int iFlags)
        throws EssMAPIException {
        Connection conn = login(hCtx, "EssMaxlExecute");
        EssNetClient net = conn.getSession();
        try {
            net.connect(conn.getServerName(), net.getAgentPort());
            net.adNetSendRequest(10130, 3, conn.getLoginID());
            net.adNetSendData(statement, 10, 0);
            net.adNetSendData(Integer.valueOf(iMode), 6, 4);
            net.adNetSendData(Integer.valueOf(iFlags), 6, 4);
            net.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, net);
            String[] columns = new String[((Short) net.adNetReceiveData((short) 4)).shortValue()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = (String) net.adNetReceiveData((short) 10);
            return columns;
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            disconnect(net);
        }
    }

    /**
     * @return  the next rows of the result set (String[][], at most iRows; none at its end)
     */
    public static Serializable resultsetNext(long hCtx, int iRows) throws EssMAPIException {
        Connection conn = login(hCtx, "EssMaxlNext");
        EssNetClient net = conn.getSession();
        try {
            net.connect(conn.getServerName(), net.getAgentPort());
            net.adNetSendRequest(10131, 1, conn.getLoginID());
            net.adNetSendData(Integer.valueOf(iRows), 6, 4);
            net.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, net);
            int rows = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            int columns = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            String[][] values = new String[rows][columns];
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < columns; c++)
                    values[r][c] = (String) net.adNetReceiveData((short) 10);
            return values;
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            disconnect(net);
        }
    }

    /**
     * @exception EssMAPIException  1100036 when no login has the handle; 1030001 when the login
     *                              is busy with another request
     */
    private static Connection login(long hCtx, String procName) throws EssMAPIException {
        Connection conn = Connection.getConnection(hCtx);
        if (conn == null)
            throw new EssMAPIException(1100036, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        if (!conn.isConnected(0, false, procName, true))
            throw new EssMAPIException(1030001);
        conn.checkAgentValidity(procName);
        return conn;
    }

    private static void disconnect(EssNetClient net) {
        try {
            net.reqDisconnect();
        } catch (IOException | EssMAPIException e) {
            // the socket is closed below in any case
        }
        net.close();
    }
}
