package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The outline calls of direct mode, the twin of EssOtlAPI (JNI). An outline is opened on the
 * server and kept by the connection under a handle (Connection.addOutline); each call looks it up
 * and talks to the active application's server through EssOtlNet.
 *
 * Requests this class sends itself (EssOtlNet holds the others):
 * <pre>
 *   11653 restructure  request: resume code (type 4); reply: OK. The socket stays open and the
 *                      connection in state 3 until GetProcessState (10500) reports state 0.
 *   11750 next alias combination
 *                      request: outline handle, member handle (type 18), alias table name,
 *                      previous alias ("" for the first) (type 10);
 *                      reply: found (type 9), and when found the alias and its combination
 *                      (type 10).
 * </pre>
 * Member handles 1 to 8 stand for the enabled dynamic time series members, in the order
 * essOtlGetEnabledDTSMembers gives them.
 */
public class EssOtlAPIDir
{
    /**
     * Direct mode needs no native library: classes whose JNI fields are set up when they load
     * must know before they load that they run without one.
     */
    public static void initAPI()
    {
        Constants.setDirectOnly(true);
    }

    public static Connection openConnection(String user, String password, String server) throws EssMAPIException
    {
        return EssMAPIDir.Login(server, user, password, null, null);
    }

    public static void closeConnection(Connection conn) throws EssMAPIException
    {
        EssMAPIDir.Logout(conn);
    }

    /**
     * @return  0 when the names are equal under the case rule, else their order; null sorts
     *          first.
     */
    public static int compareStrings(String s1, String s2, boolean bCaseSensitive)
    {
        if (s1 == null || s2 == null)
            return (s1 == s2) ? 0 : (s1 == null) ? -1 : 1;
        return bCaseSensitive ? s1.compareTo(s2) : s1.compareToIgnoreCase(s2);
    }

    /**
     * Opens an outline on the server.
     *
     * @param bWriteOtl   Open it for changes; the outline object is locked first.
     * @param bKeepTrans  Keep the changes as transactions for the restructure.
     * @return  The outline handle of the connection.
     */
    public static long essOtlOpenOutline(Connection conn, EssObjectDef objDef, boolean bWriteOtl, boolean bKeepTrans)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlOpenOutline(conn, objDef, bWriteOtl, bKeepTrans, false, false);
    }

    public static void essOtlWriteOutline(Connection conn, long hOtl, EssObjectDef objDef) throws EssMAPIException
    {
        EssOtlNet.essOtlWriteOutline(conn, conn.getOutline(hOtl, "EssOtlWriteOutline"), objDef);
    }

    /**
     * Closes the outline on the server; its handle is invalid afterwards.
     */
    public static void essOtlCloseOutline(Connection conn, long hOtl) throws EssMAPIException
    {
        EssOtlNet.essOtlCloseOutline(conn, conn.getOutline(hOtl, "EssOtlCloseOutline"));
        conn.removeOutline(hOtl);
    }

    /**
     * Starts the restructure of the active database after an outline write. The call returns
     * while it runs; essGetProcessState tells when it is done.
     */
    public static void essOtlRestructure(Connection conn, short usResumeCode) throws EssMAPIException
    {
        String procName = "EssOtlRestructure";
        if (!conn.isConnected(0, false, procName, false))
            throw new EssMAPIException(1030001);
        conn.checkServerValidity(procName);
        EssNetClient client = conn.getSession();
        try
        {
            client.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
            client.adNetSendRequest(11653, 1, conn.getLoginID());
            client.adNetSendData(Short.valueOf(usResumeCode), 4, 2);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            conn.setState((short) 3);
        }
        catch (Exception e)
        {
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
            if (e instanceof EssMAPIException)
                throw (EssMAPIException) e;
            throw new EssMAPIException(e.getMessage());
        }
    }

    /**
     * @return  The state of the process running on the server (0: done).
     */
    public static short essGetProcessState(Connection conn) throws EssMAPIException
    {
        return EssMAPIDir.GetProcessState(conn).getState();
    }

    public static EssOtlOutlineInfo essOtlGetOutlineInfo(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetOutlineInfo(conn, conn.getOutline(hOtl, "EssOtlGetOutlineInfo"));
    }

    /**
     * @param maxNumber  Last generation wanted; 0 for all.
     * @return  The generation names of the dimension from generation 1 on.
     */
    public static EssOtlGenLevelName[] essOtlGetGenNames(Connection conn, long hOtl, String dimName, long maxNumber)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetGenNames(conn, conn.getOutline(hOtl, "EssOtlGetGenNames"), dimName, 1, maxNumber);
    }

    /**
     * @param maxNumber  Most names wanted; 0 for all.
     * @return  The level names of the dimension from level 0 on, numbered by level.
     */
    public static EssOtlGenLevelName[] essOtlGetLevelNames(Connection conn, long hOtl, String dimName, long maxNumber)
        throws EssMAPIException
    {
        EssOtlGenLevelName[] names = EssOtlNet.essOtlGetLevelNamesEx2(conn, conn.getOutline(hOtl, "EssOtlGetLevelNames"), dimName, 0);
        if (maxNumber > 0 && names.length > maxNumber)
        {
            EssOtlGenLevelName[] first = new EssOtlGenLevelName[(int) maxNumber];
            System.arraycopy(names, 0, first, 0, first.length);
            names = first;
        }
        for (int i = 0; i < names.length; i++)
            names[i].setNumber((short) i);
        return names;
    }

    /**
     * @return  The first dimension, 0 when the outline has none.
     */
    public static long essOtlGetFirstMember(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetFirstMember(conn, conn.getOutline(hOtl, "EssOtlGetFirstMember"), false);
    }

    /**
     * @return  The first child of the member, 0 for a leaf.
     */
    public static long essOtlGetChild(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetChild(conn, conn.getOutline(hOtl, "EssOtlGetChild"), hMember);
    }

    /**
     * @return  The parent of the member, 0 for a dimension.
     */
    public static long essOtlGetParent(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetParent(conn, conn.getOutline(hOtl, "EssOtlGetParent"), hMember);
    }

    public static long essOtlGetNextSibling(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetNextSibling(conn, conn.getOutline(hOtl, "EssOtlGetNextSibling"), hMember);
    }

    public static long essOtlGetPrevSibling(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetPrevSibling(conn, conn.getOutline(hOtl, "EssOtlGetPrevSibling"), hMember);
    }

    public static long essOtlGetNextSharedMember(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetNextSharedMember(conn, conn.getOutline(hOtl, "EssOtlGetNextSharedMember"), hMember);
    }

    /**
     * @return  The member with that name (aliases are not searched), 0 when there is none.
     */
    public static long essOtlFindMember(Connection conn, long hOtl, String memberName) throws EssMAPIException
    {
        // -1: the member names, not an alias table
        return EssOtlNet.essOtlFindMemberEx(conn, conn.getOutline(hOtl, "EssOtlFindMember"), memberName, (short) -1);
    }

    public static long essOtlFindAlias(Connection conn, long hOtl, String alias, String aliasTableName) throws EssMAPIException
    {
        return EssOtlNet.essOtlFindAlias(conn, conn.getOutline(hOtl, "EssOtlFindAlias"), alias, aliasTableName);
    }

    public static long essOtlFindDTSMemberAlias(Connection conn, long hOtl, String alias, String aliasTableName)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlFindDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlFindDTSMemberAlias"), aliasTableName, alias);
    }

    public static String essOtlGetDTSMemberAlias(Connection conn, long hOtl, String dtsMember, String aliasTableName)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlGetDTSMemberAlias"), aliasTableName, dtsMember);
    }

    public static EssOtlDTSMemberInfo[] essOtlGetEnabledDTSMembers(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetEnabledDTSMembers(conn, conn.getOutline(hOtl, "EssOtlGetEnabledDTSMembers"));
    }

    /**
     * A dynamic time series position (1 to 8) is described as a member of the time dimension,
     * numbered after the dimension itself, with status 320.
     */
    public static EssOtlMemberInfo essOtlGetMemberInfo(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetMemberInfo");
        if (hMember <= 0 || hMember > 8)
            return EssOtlNet.essOtlGetMemberInfo(conn, otl, hMember);

        EssOtlDTSMemberInfo[] dts = EssOtlNet.essOtlGetEnabledDTSMembers(conn, otl);
        if (dts == null || hMember > dts.length)
            throw EssMAPIException.create("Enabled_DTS_Member_array_is_null");
        EssOtlMemberInfo timeDim = EssOtlNet.essOtlGetMemberInfo(conn, otl, findTimeDimension(conn, otl));
        EssOtlMemberInfo info = new EssOtlMemberInfo();
        info.setMember(dts[(int) hMember - 1].getDTSMember());
        info.setGen(dts[(int) hMember - 1].getGen());
        info.setDimName(timeDim.getMember());
        info.setDimNumber(timeDim.getDimNumber());
        info.setMemNumber(timeDim.getMemNumber() + hMember);
        info.setStatus(320L);
        return info;
    }

    /**
     * @return  The time dimension (category 2).
     * @throws EssMAPIException  1060008 when the outline has none.
     */
    private static long findTimeDimension(Connection conn, EssOtlOutline otl) throws EssMAPIException
    {
        for (long dim = EssOtlNet.essOtlGetFirstMember(conn, otl, false); dim != 0; dim = EssOtlNet.essOtlGetNextSibling(conn, otl, dim))
            if (EssOtlNet.essOtlGetMemberInfo(conn, otl, dim).getCategory() == 2)
                return dim;
        throw new EssMAPIException(1060008);
    }

    /**
     * @return  The name of the time dimension, null when the outline has none.
     */
    public static String essOtlGetTimeTag(Connection conn, long hOtl) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetTimeTag");
        try
        {
            return EssOtlNet.essOtlGetMemberInfo(conn, otl, findTimeDimension(conn, otl)).getMember();
        }
        catch (EssMAPIException e)
        {
            if (e.getErrorNo() == 1060008)
                return null;
            throw e;
        }
    }

    public static String essOtlGetMemberAlias(Connection conn, long hOtl, long hMember, String aliasTableName)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberAlias(conn, conn.getOutline(hOtl, "EssOtlGetMemberAlias"), hMember, aliasTableName);
    }

    /**
     * @param aliasName  The alias the previous call returned; null or "" for the first.
     * @return  The next alias of the member in the table and its combination, or null after the
     *          last.
     */
    public static String[] essOtlGetNextAliasCombination(Connection conn, long hOtl, long hMember, String aliasTableName,
                                                         String aliasName) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetNextAliasCombination");
        EssNetClient client = conn.getSession();
        String[] rc = null;
        try
        {
            client.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
            client.adNetSendRequest(11750, 4, conn.getLoginID());
            client.adNetSendData(Long.valueOf(otl.getServerOtlHandle()), 18, 0);
            client.adNetSendData(Long.valueOf(hMember), 18, 0);
            client.adNetSendData(aliasTableName == null ? "" : aliasTableName, 10, 0);
            client.adNetSendData(aliasName == null ? "" : aliasName, 10, 0);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            if (((Boolean) client.adNetReceiveData((short) 9)).booleanValue())
                rc = new String[] { (String) client.adNetReceiveData((short) 10), (String) client.adNetReceiveData((short) 10) };
        }
        catch (IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
        }
        return rc;
    }

    public static String essOtlGetMemberCommentEx(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberCommentEx(conn, conn.getOutline(hOtl, "EssOtlGetMemberCommentEx"), hMember);
    }

    public static String essOtlGetMemberFormula(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberFormula(conn, conn.getOutline(hOtl, "EssOtlGetMemberFormula"), hMember);
    }

    public static String essOtlGetMemberLastFormula(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberLastFormula(conn, conn.getOutline(hOtl, "EssOtlGetMemberLastFormula"), hMember);
    }

    public static String[] essOtlGetUserAttributes(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetUserAttributes(conn, conn.getOutline(hOtl, "EssOtlGetUserAttributes"), hMember);
    }

    /**
     * @return  The attribute members associated with the base member.
     */
    public static long[] essOtlGetAssociatedAttributes(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetAssociatedAttributes(conn, conn.getOutline(hOtl, "EssOtlGetAssociatedAttributes"), hMember);
    }

    /**
     * @return  The attribute members named attrMbrName, in the attribute dimension attrDimName when
     *          one is given.
     */
    public static long[] essOtlFindAttributeMembers(Connection conn, long hOtl, String attrMbrName, String attrDimName)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlFindAttributeMembers(conn, conn.getOutline(hOtl, "EssOtlFindAttributeMembers"), attrMbrName, attrDimName);
    }

    /**
     * @return  The base members the attribute member is associated with, in outline order.
     */
    public static long[] getAssociatedBaseMembers(Connection conn, long hOtl, long hAttribute) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetAssociatedBaseMembers");
        List<Long> found = new ArrayList<Long>();
        for (long dim = EssOtlNet.essOtlGetFirstMember(conn, otl, false); dim != 0; dim = EssOtlNet.essOtlGetNextSibling(conn, otl, dim))
            if (EssOtlNet.essOtlGetMemberInfo(conn, otl, dim).getCategory() != 6)
                collectBaseMembers(conn, otl, EssOtlNet.essOtlGetChild(conn, otl, dim), hAttribute, found);
        long[] rc = new long[found.size()];
        for (int i = 0; i < rc.length; i++)
            rc[i] = found.get(i).longValue();
        return rc;
    }

    private static void collectBaseMembers(Connection conn, EssOtlOutline otl, long hMember, long hAttribute, List<Long> found)
        throws EssMAPIException
    {
        for (; hMember != 0; hMember = EssOtlNet.essOtlGetNextSibling(conn, otl, hMember))
        {
            for (long h : EssOtlNet.essOtlGetAssociatedAttributes(conn, otl, hMember))
                if (h == hAttribute)
                {
                    found.add(Long.valueOf(hMember));
                    break;
                }
            collectBaseMembers(conn, otl, EssOtlNet.essOtlGetChild(conn, otl, hMember), hAttribute, found);
        }
    }

    /**
     * @return  The member's number in the outline; 0 for a dynamic time series position, which
     *          is no outline member (see qryMbrNumberV).
     */
    public static int qryMbrNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return (hMember > 0 && hMember <= 8) ? 0 : qryMbrNumberV(conn, hOtl, hMember);
    }

    /**
     * @return  The member's number, dynamic time series positions numbered after the time
     *          dimension.
     */
    public static int qryMbrNumberV(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return (int) essOtlGetMemberInfo(conn, hOtl, hMember).getMemNumber();
    }

    /**
     * @return  For a shared member the number of the member it shares, else its own number.
     */
    public static int qryActualMbrNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        EssOtlMemberInfo info = essOtlGetMemberInfo(conn, hOtl, hMember);
        if (info.getShare() != 3)
            return (int) info.getMemNumber();
        return (int) essOtlGetMemberInfo(conn, hOtl, essOtlFindMember(conn, hOtl, info.getMember())).getMemNumber();
    }

    public static int qryMbrDimNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return (int) essOtlGetMemberInfo(conn, hOtl, hMember).getDimNumber();
    }

    /**
     * @return  1 when the handle names a member of the outline, 0 when the server knows no such
     *          member (1060001).
     */
    public static int qryMbrValid(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        try
        {
            essOtlGetMemberInfo(conn, hOtl, hMember);
            return 1;
        }
        catch (EssMAPIException e)
        {
            if (e.getErrorNo() == 1060001)
                return 0;
            throw e;
        }
    }

    /**
     * @return  Whether the member's values are converted with the currency database (currency
     *          conversion 1).
     */
    public static boolean qryMbrCurrConvDB(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return essOtlGetMemberInfo(conn, hOtl, hMember).getConversion() == 1;
    }

    public static int qryMbrStatus(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return (int) essOtlGetMemberInfo(conn, hOtl, hMember).getStatus();
    }

    public static int qryMbrLevel(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return essOtlGetMemberInfo(conn, hOtl, hMember).getLevel();
    }

    public static int qryMbrGeneration(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return essOtlGetMemberInfo(conn, hOtl, hMember).getGen();
    }

    /**
     * Makes the application and database active on the connection, as a member selection over
     * them needs; a connection that is not there is left alone.
     */
    public static void initLocalQuery(Connection conn, String appName, String dbName) throws EssMAPIException
    {
        if (conn != null)
            EssMAPIDir.SetActive(conn, appName, dbName);
    }
}
