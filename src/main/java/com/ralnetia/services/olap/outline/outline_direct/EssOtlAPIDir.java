/*
 * Exposes outline calls for a client that talks to the server over its own network session, with
 * no native library. Nearly every public method turns the caller's outline handle into the
 * connection's EssOtlOutline through conn.getOutline, which is also given the call's name, and
 * passes that object to EssOtlNet. The requests built here follow one fixed sequence on the
 * connection's session client: connect, send the request code with its item count and the login
 * id, send the items, receive the response, check it with EssMAPIDir.checkNetError, read the reply
 * items, then disconnect and close. An outline handle is valid from essOtlOpenOutline,
 * essOtlOpenOutlineQuery or essOtlNewOutline until essOtlCloseOutline removes it. Member handles 1
 * to 8 are resolved locally against the enabled dynamic time series list rather than sent to the
 * server as members.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlFieldInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;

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
 *   11654 new outline  request: outline info (struct 301); reply as 11650 (open outline): handle
 *                      size (type 4) and the server's outline handle (type 18).
 *   11656 update time  request: outline handle (type 18); reply: the time of the last change,
 *                      seconds since 1970 (type 18).
 *   11657 add alias combination
 *                      request: outline handle, member handle (type 18), alias table name,
 *                      alias, combination (type 10); reply: OK.
 *   11660 delete alias combination
 *                      request: outline handle, member handle (type 18), alias table name,
 *                      alias (type 10); reply: OK.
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
        // The flag is set through a static call on Constants rather than on a connection, so it
        // covers every connection made after this call.
        Constants.setDirectOnly(true);
    }

    /**
     * The parameters arrive as user, password, server, but EssMAPIDir.Login takes the server
     * first; keep that mapping if the signature changes.
     */
    public static Connection openConnection(String user, String password, String server) throws EssMAPIException
    {
        return EssMAPIDir.Login(server, user, password, null, null);
    }

    /**
     * Only logs the connection out; outlines still registered with the connection are not closed
     * by this method.
     */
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
        // Example: (null, null) gives 0, (null, "a") gives -1 and ("a", null) gives 1, whatever
        // the case flag.
        if (s1 == null || s2 == null)
            return (s1 == s2) ? 0 : (s1 == null) ? -1 : 1;
        // Both String methods return a difference rather than just -1, 0 or 1 (for instance "a"
        // against "c" gives -2), so callers must test only the sign.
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
        // The fifth argument is false here and true in essOtlOpenOutlineQuery, and that is the
        // only difference between the two opens as far as this class shows; the sixth is false in
        // both.
        return EssOtlNet.essOtlOpenOutline(conn, objDef, bWriteOtl, bKeepTrans, false, false);
    }

    public static void essOtlWriteOutline(Connection conn, long hOtl, EssObjectDef objDef) throws EssMAPIException
    {
        // Each wrapper passes its own call name to getOutline together with the handle, so a
        // lookup made there can be tied to the call that made it.
        EssOtlNet.essOtlWriteOutline(conn, conn.getOutline(hOtl, "EssOtlWriteOutline"), objDef);
    }

    /**
     * Closes the outline on the server; its handle is invalid afterwards.
     */
    public static void essOtlCloseOutline(Connection conn, long hOtl) throws EssMAPIException
    {
        // The server close runs first: if it throws, removeOutline is never reached and the handle
        // stays registered with the connection.
        EssOtlNet.essOtlCloseOutline(conn, conn.getOutline(hOtl, "EssOtlCloseOutline"));
        // After removal, the same handle passed to any other method of this class is no longer
        // found by getOutline.
        conn.removeOutline(hOtl);
    }

    /**
     * Starts the restructure of the active database after an outline write. The call returns
     * while it runs; essGetProcessState tells when it is done.
     */
    public static void essOtlRestructure(Connection conn, short usResumeCode) throws EssMAPIException
    {
        String procName = "EssOtlRestructure";
        // A connection that fails this check raises error 1030001 before any socket is opened or
        // any state changes.
        if (!conn.isConnected(0, false, procName, false))
            throw new EssMAPIException(1030001);
        conn.checkServerValidity(procName);
        EssNetClient client = conn.getSession();
        try
        {
            // The socket is opened with the connection's server, port and character set settings,
            // the same way as in the other requests this class builds.
            client.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
            // The item count of 1 matches the single resume code sent next.
            client.adNetSendRequest(11653, 1, conn.getLoginID());
            // The resume code is boxed as a Short and sent as type 4; the last argument is 2 here,
            // whereas the handle and string items elsewhere in this class pass 0.
            client.adNetSendData(Short.valueOf(usResumeCode), 4, 2);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            // There is no finally block: on success the socket is left open and the state set, so
            // a caller must go on to essGetProcessState rather than issue other requests in the
            // meantime.
            conn.setState((short) 3);
        }
        catch (Exception e)
        {
            // On any failure the server is asked to drop the session, with an IOException from
            // that ignored, and the socket is then closed locally. The state is never set to 3,
            // because the exception arose before that step.
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
            // A server error keeps its own exception and error number; any other exception is
            // wrapped with only its message.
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
        // Polls the server through EssMAPIDir; callers repeat this after essOtlRestructure until
        // it returns 0.
        return EssMAPIDir.GetProcessState(conn).getState();
    }

    public static EssOtlOutlineInfo essOtlGetOutlineInfo(Connection conn, long hOtl) throws EssMAPIException
    {
        // Reads the outline-wide settings; essOtlSetOutlineInfo sends such an object back.
        return EssOtlNet.essOtlGetOutlineInfo(conn, conn.getOutline(hOtl, "EssOtlGetOutlineInfo"));
    }

    /**
     * @param maxNumber  Last generation wanted; 0 for all.
     * @return  The generation names of the dimension from generation 1 on.
     */
    public static EssOtlGenLevelName[] essOtlGetGenNames(Connection conn, long hOtl, String dimName, long maxNumber)
        throws EssMAPIException
    {
        // Generation names start at 1, and maxNumber goes to the server as given, whereas the
        // level names below are trimmed here.
        return EssOtlNet.essOtlGetGenNames(conn, conn.getOutline(hOtl, "EssOtlGetGenNames"), dimName, 1, maxNumber);
    }

    /**
     * @param maxNumber  Most names wanted; 0 for all.
     * @return  The level names of the dimension from level 0 on, numbered by level.
     */
    public static EssOtlGenLevelName[] essOtlGetLevelNames(Connection conn, long hOtl, String dimName, long maxNumber)
        throws EssMAPIException
    {
        // All level names are fetched from level 0 (the last argument is 0), and the limit is
        // applied afterwards.
        EssOtlGenLevelName[] names = EssOtlNet.essOtlGetLevelNamesEx2(conn, conn.getOutline(hOtl, "EssOtlGetLevelNames"), dimName, 0);
        // Example: the server returns 5 names; maxNumber 3 keeps the first 3, while maxNumber 0, a
        // negative value or any value of 5 or more keeps all 5.
        if (maxNumber > 0 && names.length > maxNumber)
        {
            // The cast cannot overflow, because this branch runs only when maxNumber is below
            // names.length.
            EssOtlGenLevelName[] first = new EssOtlGenLevelName[(int) maxNumber];
            System.arraycopy(names, 0, first, 0, first.length);
            names = first;
        }
        // The array index becomes the level number, overwriting whatever number the reply carried,
        // so the reply must list levels in order starting at 0.
        for (int i = 0; i < names.length; i++)
            names[i].setNumber((short) i);
        return names;
    }

    /**
     * @return  The first dimension, 0 when the outline has none.
     */
    public static long essOtlGetFirstMember(Connection conn, long hOtl) throws EssMAPIException
    {
        // Walks over dimensions start here and continue through essOtlGetNextSibling until it
        // returns 0, as in findTimeDimension and getAssociatedBaseMembers.
        return EssOtlNet.essOtlGetFirstMember(conn, conn.getOutline(hOtl, "EssOtlGetFirstMember"), false);
    }

    /**
     * @return  The first child of the member, 0 for a leaf.
     */
    public static long essOtlGetChild(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // The loops in this class treat a child of 0 as the end of descent.
        return EssOtlNet.essOtlGetChild(conn, conn.getOutline(hOtl, "EssOtlGetChild"), hMember);
    }

    /**
     * @return  The parent of the member, 0 for a dimension.
     */
    public static long essOtlGetParent(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // The parent value comes from the server as given, with nothing checked here.
        return EssOtlNet.essOtlGetParent(conn, conn.getOutline(hOtl, "EssOtlGetParent"), hMember);
    }

    public static long essOtlGetNextSibling(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // A result of 0 ends the sibling loops in this class.
        return EssOtlNet.essOtlGetNextSibling(conn, conn.getOutline(hOtl, "EssOtlGetNextSibling"), hMember);
    }

    public static long essOtlGetPrevSibling(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Mirrors essOtlGetNextSibling and walks the chain the other way.
        return EssOtlNet.essOtlGetPrevSibling(conn, conn.getOutline(hOtl, "EssOtlGetPrevSibling"), hMember);
    }

    public static long essOtlGetNextSharedMember(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Walks the shared copies of a member one call at a time, each call being one server
        // request.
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
        // The alias comes before the table name here, as in this method's own parameters.
        return EssOtlNet.essOtlFindAlias(conn, conn.getOutline(hOtl, "EssOtlFindAlias"), alias, aliasTableName);
    }

    public static long essOtlFindDTSMemberAlias(Connection conn, long hOtl, String alias, String aliasTableName)
        throws EssMAPIException
    {
        // EssOtlNet takes the alias table name before the alias, the reverse of this method's
        // parameter order.
        return EssOtlNet.essOtlFindDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlFindDTSMemberAlias"), aliasTableName, alias);
    }

    public static String essOtlGetDTSMemberAlias(Connection conn, long hOtl, String dtsMember, String aliasTableName)
        throws EssMAPIException
    {
        // As in essOtlFindDTSMemberAlias, the table name and the member are swapped when passed
        // on.
        return EssOtlNet.essOtlGetDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlGetDTSMemberAlias"), aliasTableName, dtsMember);
    }

    public static EssOtlDTSMemberInfo[] essOtlGetEnabledDTSMembers(Connection conn, long hOtl) throws EssMAPIException
    {
        // The order of this array fixes which enabled member each handle from 1 to 8 means in
        // essOtlGetMemberInfo.
        return EssOtlNet.essOtlGetEnabledDTSMembers(conn, conn.getOutline(hOtl, "EssOtlGetEnabledDTSMembers"));
    }

    /**
     * A dynamic time series position (1 to 8) is described as a member of the time dimension,
     * numbered after the dimension itself, with status 320.
     */
    public static EssOtlMemberInfo essOtlGetMemberInfo(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // The outline is looked up before the range test, so an unknown outline handle fails even
        // for a dynamic time series position.
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetMemberInfo");
        // Any handle from 1 to 8 is taken as a dynamic time series position and is never sent to
        // the server as a member; 0, negative values and 9 or more go to the server.
        if (hMember <= 0 || hMember > 8)
            return EssOtlNet.essOtlGetMemberInfo(conn, otl, hMember);

        // The enabled list is fetched again on every call, so positions follow the outline's
        // current state.
        EssOtlDTSMemberInfo[] dts = EssOtlNet.essOtlGetEnabledDTSMembers(conn, otl);
        // Example: with 3 members enabled, handle 5 fails here and so does handle 4, because the
        // position must not exceed the list length.
        if (dts == null || hMember > dts.length)
            throw EssMAPIException.create("Enabled_DTS_Member_array_is_null");
        // This throws 1060008 when the outline has no time dimension, so positions cannot be
        // described without one.
        EssOtlMemberInfo timeDim = EssOtlNet.essOtlGetMemberInfo(conn, otl, findTimeDimension(conn, otl));
        EssOtlMemberInfo info = new EssOtlMemberInfo();
        // Handles start at 1, so handle 1 reads dts[0] and handle 8 reads dts[7].
        info.setMember(dts[(int) hMember - 1].getDTSMember());
        info.setGen(dts[(int) hMember - 1].getGen());
        info.setDimName(timeDim.getMember());
        info.setDimNumber(timeDim.getDimNumber());
        // Example: if the time dimension has member number 10, handle 2 gets number 12, so the
        // positions fall just after the dimension's own number.
        info.setMemNumber(timeDim.getMemNumber() + hMember);
        // Every position gets the same fixed status, whichever member it is.
        info.setStatus(320L);
        return info;
    }

    /**
     * @return  The time dimension (category 2).
     * @throws EssMAPIException  1060008 when the outline has none.
     */
    private static long findTimeDimension(Connection conn, EssOtlOutline otl) throws EssMAPIException
    {
        // Each dimension costs one member-info request, and the first one with category 2 is
        // returned, so with two such dimensions only the earlier one is ever found.
        for (long dim = EssOtlNet.essOtlGetFirstMember(conn, otl, false); dim != 0; dim = EssOtlNet.essOtlGetNextSibling(conn, otl, dim))
            if (EssOtlNet.essOtlGetMemberInfo(conn, otl, dim).getCategory() == 2)
                return dim;
        // essOtlGetTimeTag turns this error number into a null result; essOtlGetMemberInfo lets it
        // through.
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
            // Only the missing-time-dimension error becomes null; every other error is thrown
            // again unchanged.
            if (e.getErrorNo() == 1060008)
                return null;
            throw e;
        }
    }

    public static String essOtlGetMemberAlias(Connection conn, long hOtl, long hMember, String aliasTableName)
        throws EssMAPIException
    {
        // An unset alias is reported by EssOtlNet as it chooses; nothing is mapped here.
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
        // The outline is looked up before the socket is opened, so an unknown handle opens no
        // connection.
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetNextAliasCombination");
        // The session object belongs to the connection and is reused by each request; this call
        // opens and closes its socket itself.
        EssNetClient client = conn.getSession();
        String[] rc = null;
        try
        {
            client.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
            // The item count of 4 matches the two handles and two strings sent below.
            client.adNetSendRequest(11750, 4, conn.getLoginID());
            // The server's own outline handle is sent, not the connection's local handle that the
            // caller passed.
            client.adNetSendData(Long.valueOf(otl.getServerOtlHandle()), 18, 0);
            client.adNetSendData(Long.valueOf(hMember), 18, 0);
            // A null table name is sent as an empty string instead.
            client.adNetSendData(aliasTableName == null ? "" : aliasTableName, 10, 0);
            // A null or empty previous alias asks for the first combination; to iterate, pass
            // element 0 of the last result until null comes back.
            client.adNetSendData(aliasName == null ? "" : aliasName, 10, 0);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            // When the found flag is false nothing more is read, and rc stays null to mark the
            // end.
            if (((Boolean) client.adNetReceiveData((short) 9)).booleanValue())
                rc = new String[] { (String) client.adNetReceiveData((short) 10), (String) client.adNetReceiveData((short) 10) };
        }
        catch (IOException e)
        {
            // Only socket errors are wrapped here; a server error raised by checkNetError passes
            // through unchanged.
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            // The socket is closed on success as well as on failure, so each step of an iteration
            // is a separate round trip; a failed disconnect request is ignored so that close
            // always runs.
            try { client.reqDisconnect(); }
            catch (IOException ex) { }
            client.close();
        }
        return rc;
    }

    public static String essOtlGetMemberCommentEx(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Comments and formulas are read separately, one server request each.
        return EssOtlNet.essOtlGetMemberCommentEx(conn, conn.getOutline(hOtl, "EssOtlGetMemberCommentEx"), hMember);
    }

    public static String essOtlGetMemberFormula(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberFormula(conn, conn.getOutline(hOtl, "EssOtlGetMemberFormula"), hMember);
    }

    public static String essOtlGetMemberLastFormula(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Sits beside essOtlGetMemberFormula and goes to a separate EssOtlNet call.
        return EssOtlNet.essOtlGetMemberLastFormula(conn, conn.getOutline(hOtl, "EssOtlGetMemberLastFormula"), hMember);
    }

    public static String[] essOtlGetUserAttributes(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Returns the user attributes attached to the member, as EssOtlNet reads them.
        return EssOtlNet.essOtlGetUserAttributes(conn, conn.getOutline(hOtl, "EssOtlGetUserAttributes"), hMember);
    }

    /**
     * @return  The attribute members associated with the base member.
     */
    public static long[] essOtlGetAssociatedAttributes(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // getAssociatedBaseMembers calls the same EssOtlNet method once for every member it
        // visits.
        return EssOtlNet.essOtlGetAssociatedAttributes(conn, conn.getOutline(hOtl, "EssOtlGetAssociatedAttributes"), hMember);
    }

    /**
     * @return  The attribute members named attrMbrName, in the attribute dimension attrDimName when
     *          one is given.
     */
    public static long[] essOtlFindAttributeMembers(Connection conn, long hOtl, String attrMbrName, String attrDimName)
        throws EssMAPIException
    {
        // An attribute member name may occur in more than one attribute dimension, which is why an
        // array comes back.
        return EssOtlNet.essOtlFindAttributeMembers(conn, conn.getOutline(hOtl, "EssOtlFindAttributeMembers"), attrMbrName, attrDimName);
    }

    /**
     * @return  The base members the attribute member is associated with, in outline order.
     */
    public static long[] getAssociatedBaseMembers(Connection conn, long hOtl, long hAttribute) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetAssociatedBaseMembers");
        List<Long> found = new ArrayList<Long>();
        // Dimensions of category 6 are skipped entirely. For every other dimension the search
        // starts at its first child, so a dimension member itself is never tested.
        for (long dim = EssOtlNet.essOtlGetFirstMember(conn, otl, false); dim != 0; dim = EssOtlNet.essOtlGetNextSibling(conn, otl, dim))
            if (EssOtlNet.essOtlGetMemberInfo(conn, otl, dim).getCategory() != 6)
                collectBaseMembers(conn, otl, EssOtlNet.essOtlGetChild(conn, otl, dim), hAttribute, found);
        // The boxed list is copied into a primitive array; when nothing matches, the result is an
        // empty array, not null.
        long[] rc = new long[found.size()];
        for (int i = 0; i < rc.length; i++)
            rc[i] = found.get(i).longValue();
        return rc;
    }

    /**
     * Depth first: each member is tested before its subtree and its next sibling after that
     * subtree, which gives outline order; recursion goes one level deeper per generation. Each
     * visited member costs an attribute request, a child request and a sibling request.
     */
    private static void collectBaseMembers(Connection conn, EssOtlOutline otl, long hMember, long hAttribute, List<Long> found)
        throws EssMAPIException
    {
        for (; hMember != 0; hMember = EssOtlNet.essOtlGetNextSibling(conn, otl, hMember))
        {
            // The scan stops at the first match, so a member is added at most once even if the
            // attribute appears twice in its list.
            for (long h : EssOtlNet.essOtlGetAssociatedAttributes(conn, otl, hMember))
                if (h == hAttribute)
                {
                    found.add(Long.valueOf(hMember));
                    break;
                }
            // A leaf returns child 0, which ends the recursive call at once.
            collectBaseMembers(conn, otl, EssOtlNet.essOtlGetChild(conn, otl, hMember), hAttribute, found);
        }
    }

    /**
     * @return  The member's number in the outline; 0 for a dynamic time series position, which
     *          is no outline member (see qryMbrNumberV).
     */
    public static int qryMbrNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Example: handle 3 gives 0 with no server request, while handle 9 asks the server through
        // qryMbrNumberV.
        return (hMember > 0 && hMember <= 8) ? 0 : qryMbrNumberV(conn, hOtl, hMember);
    }

    /**
     * @return  The member's number, dynamic time series positions numbered after the time
     *          dimension.
     */
    public static int qryMbrNumberV(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // This goes through essOtlGetMemberInfo, so a position gets the time dimension's number
        // plus its position.
        return (int) essOtlGetMemberInfo(conn, hOtl, hMember).getMemNumber();
    }

    /**
     * @return  For a shared member the number of the member it shares, else its own number.
     */
    public static int qryActualMbrNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // For a position from 1 to 8 the info is built locally, and its share value is whatever
        // EssOtlMemberInfo holds by default.
        EssOtlMemberInfo info = essOtlGetMemberInfo(conn, hOtl, hMember);
        if (info.getShare() != 3)
            return (int) info.getMemNumber();
        // For share value 3 the member is looked up again by its own name, and that member's
        // number is returned; this costs three server requests in all.
        return (int) essOtlGetMemberInfo(conn, hOtl, essOtlFindMember(conn, hOtl, info.getMember())).getMemNumber();
    }

    public static int qryMbrDimNumber(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Positions from 1 to 8 report the time dimension's number.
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
            // Only the throw matters here; the info itself is discarded.
            essOtlGetMemberInfo(conn, hOtl, hMember);
            return 1;
        }
        catch (EssMAPIException e)
        {
            // Only the unknown-member error means "not valid"; any other failure, including the
            // locally raised position errors, is thrown.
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
        // Conversion values other than 1 all give false.
        return essOtlGetMemberInfo(conn, hOtl, hMember).getConversion() == 1;
    }

    public static int qryMbrStatus(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // The status is narrowed from long to int; positions from 1 to 8 always report 320.
        return (int) essOtlGetMemberInfo(conn, hOtl, hMember).getStatus();
    }

    public static int qryMbrLevel(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // Goes through essOtlGetMemberInfo, so a position from 1 to 8 reports the level held by a
        // newly made info object.
        return essOtlGetMemberInfo(conn, hOtl, hMember).getLevel();
    }

    public static int qryMbrGeneration(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        // A position from 1 to 8 reports the generation of its enabled time series member.
        return essOtlGetMemberInfo(conn, hOtl, hMember).getGen();
    }

    /**
     * Makes the application and database active on the connection, as a member selection over
     * them needs; a connection that is not there is left alone.
     */
    public static void initLocalQuery(Connection conn, String appName, String dbName) throws EssMAPIException
    {
        // A null connection makes this a no-op; the names themselves are passed on unchecked.
        if (conn != null)
            EssMAPIDir.SetActive(conn, appName, dbName);
    }

    /**
     * Creates an empty outline on the server from the outline settings.
     *
     * @return  The outline handle of the connection, as essOtlOpenOutline gives it.
     */
    public static long essOtlNewOutline(Connection conn, EssOtlOutlineInfo info) throws EssMAPIException
    {
        // The client stays null if the helper fails before returning, and disconnect then does
        // nothing.
        EssNetClient client = null;
        try
        {
            // One item is announced, matching the single outline-settings struct sent next.
            client = connect(conn, 11654, 1);
            client.adNetSendStruct(info, 301);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            // The handle size is read first and given to the client, before the type-18 handle
            // that follows it in the reply is read.
            client.setULongLongSize((Short) client.adNetReceiveData((short) 4));
            EssOtlOutline otl = new EssOtlOutline(true);
            // Only the server's handle is stored in the new outline object; the caller never sees
            // it.
            otl.setServerOtlHandle(((Long) client.adNetReceiveData((short) 18)).longValue());
            // A new outline keeps no transactions, unlike an outline opened with bKeepTrans.
            otl.setKeepTrans(false);
            // Registering the outline yields the local handle that all the other methods expect.
            return conn.addOutline(otl);
        }
        catch (IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            disconnect(client);
        }
    }

    /**
     * Opens an outline for member queries only: it is not locked and keeps no transactions.
     */
    public static long essOtlOpenOutlineQuery(Connection conn, EssObjectDef objDef) throws EssMAPIException
    {
        // The fifth argument set to true is the only difference from essOtlOpenOutline, whose
        // write and keep-transaction flags are both false here.
        return EssOtlNet.essOtlOpenOutline(conn, objDef, false, false, true, false);
    }

    /**
     * @return  The time of the outline's last change, seconds since 1970.
     */
    public static long essOtlGetUpdateTime(Connection conn, long hOtl) throws EssMAPIException
    {
        EssOtlOutline otl = conn.getOutline(hOtl, "EssOtlGetUpdateTime");
        EssNetClient client = null;
        try
        {
            // One item is announced, matching the single outline handle sent next.
            client = connect(conn, 11656, 1);
            client.adNetSendData(Long.valueOf(otl.getServerOtlHandle()), 18, 0);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
            // The time is read only after checkNetError, so an error reply is never taken for a
            // time.
            return ((Long) client.adNetReceiveData((short) 18)).longValue();
        }
        catch (IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            disconnect(client);
        }
    }

    public static void essOtlAddAliasCombination(Connection conn, long hOtl, long hMember, String aliasTableName,
                                                 String aliasName, String combination) throws EssMAPIException
    {
        // Adding sends request 11657 with a combination, which makes five items.
        aliasCombination(conn, conn.getOutline(hOtl, "EssOtlAddAliasCombination"), 11657, hMember, aliasTableName, aliasName,
                         combination);
    }

    public static void essOtlDeleteAliasCombination(Connection conn, long hOtl, long hMember, String aliasTableName,
                                                    String aliasName) throws EssMAPIException
    {
        // Deleting passes a null combination, which makes aliasCombination announce 4 items and
        // send no fifth one.
        aliasCombination(conn, conn.getOutline(hOtl, "EssOtlDeleteAliasCombination"), 11660, hMember, aliasTableName, aliasName,
                         null);
    }

    private static void aliasCombination(Connection conn, EssOtlOutline otl, int reqCode, long hMember, String aliasTableName,
                                         String aliasName, String combination) throws EssMAPIException
    {
        EssNetClient client = null;
        try
        {
            // Example: an add announces 5 items and a delete announces 4, so the header count
            // always matches the items sent below.
            client = connect(conn, reqCode, (combination == null) ? 4 : 5);
            client.adNetSendData(Long.valueOf(otl.getServerOtlHandle()), 18, 0);
            client.adNetSendData(Long.valueOf(hMember), 18, 0);
            // The names are passed as given; unlike essOtlGetNextAliasCombination, null is not
            // replaced with an empty string here.
            client.adNetSendData(aliasTableName, 10, 0);
            client.adNetSendData(aliasName, 10, 0);
            if (combination != null)
                client.adNetSendData(combination, 10, 0);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(conn, client);
        }
        catch (IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            disconnect(client);
        }
    }

    /**
     * The caller must send exactly the number of items given here before it receives the response;
     * the caller also owns the returned client and must pass it to disconnect.
     */
    private static EssNetClient connect(Connection conn, int reqCode, int items) throws IOException, EssMAPIException
    {
        EssNetClient client = conn.getSession();
        client.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
        client.adNetSendRequest(reqCode, items, conn.getLoginID());
        return client;
    }

    /**
     * A null client means connecting never finished, so there is nothing to close.
     */
    private static void disconnect(EssNetClient client)
    {
        if (client == null)
            return;
        // Errors from the disconnect request are ignored so that the local close always runs.
        try { client.reqDisconnect(); }
        catch (IOException | EssMAPIException ex) { }
        client.close();
    }

    public static EssOtlOutError[] essOtlVerifyOutline(Connection conn, long hOtl) throws EssMAPIException
    {
        // The errors come back as an array; this method does not throw for verification failures
        // itself.
        return EssOtlNet.essOtlVerifyOutline(conn, conn.getOutline(hOtl, "EssOtlVerifyOutline"), false);
    }

    public static String essOtlWrapMemberNames(Connection conn, long hOtl, String formula) throws EssMAPIException
    {
        return EssOtlNet.essOtlWrapMemberNames(conn, conn.getOutline(hOtl, "EssOtlWrapMemberNames"), formula);
    }

    public static void essOtlSetOutlineInfo(Connection conn, long hOtl, EssOtlOutlineInfo info) throws EssMAPIException
    {
        // The last argument is always false here.
        EssOtlNet.essOtlSetOutlineInfo(conn, conn.getOutline(hOtl, "EssOtlSetOutlineInfo"), info, false);
    }

    public static EssAttributeSpecs essOtlGetAttributeSpecifications(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetAttributeSpecifications(conn, conn.getOutline(hOtl, "EssOtlGetAttributeSpecifications"));
    }

    public static void essOtlSetAttributeSpecifications(Connection conn, long hOtl, EssAttributeSpecs specs)
        throws EssMAPIException
    {
        // The trailing value is always 0 here.
        EssOtlNet.essOtlSetAttributeSpecifications(conn, conn.getOutline(hOtl, "EssOtlSetAttributeSpecifications"), specs,
                                                   (short) 0);
    }

    public static void essOtlSortChildren(Connection conn, long hOtl, long hParent, short sortMethod) throws EssMAPIException
    {
        EssOtlNet.essOtlSortChildren(conn, conn.getOutline(hOtl, "EssOtlSortChildren"), hParent, sortMethod);
    }

    /**
     * @return  The server's handle of the currency outline made from this one.
     */
    public static long essOtlGenerateCurrencyOutline(Connection conn, long hOtl) throws EssMAPIException
    {
        // The returned handle is the server's and is not registered with the connection, unlike
        // the handles from the open calls.
        return EssOtlNet.essOtlGenerateCurrencyOutline(conn, conn.getOutline(hOtl, "EssOtlGenerateCurrencyOutline"));
    }

    /**
     * Adds the member under the parent, after the sibling (0: as first child).
     */
    public static long essOtlAddMember(Connection conn, long hOtl, EssOtlMemberInfo info, long hParent, long hSibling)
        throws EssMAPIException
    {
        // The trailing value is always 0 here, the same as in essOtlAddMemberAndID.
        return EssOtlNet.essOtlAddMember(conn, conn.getOutline(hOtl, "EssOtlAddMember"), info, hParent, hSibling, (short) 0);
    }

    public static long essOtlAddMemberAndID(Connection conn, long hOtl, EssOtlMemberInfo info, String memberId, long hParent,
                                            long hSibling) throws EssMAPIException
    {
        return EssOtlNet.essOtlAddMemberAndID(conn, conn.getOutline(hOtl, "EssOtlAddMemberAndID"), info, memberId, hParent,
                                              hSibling, (short) 0);
    }

    /**
     * @param hSibling     The dimension after which the new one comes (0: first).
     * @param dataTgtName  The member that keeps the data of the existing dimensions.
     */
    public static long essOtlAddDimension(Connection conn, long hOtl, EssOtlMemberInfo info, long hSibling, String dataTgtName)
        throws EssMAPIException
    {
        // The data target name goes to the server unchanged.
        return EssOtlNet.essOtlAddDimension(conn, conn.getOutline(hOtl, "EssOtlAddDimension"), info, hSibling, dataTgtName);
    }

    public static void essOtlDeleteMember(Connection conn, long hOtl, long hMember, short delOption) throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteMember(conn, conn.getOutline(hOtl, "EssOtlDeleteMember"), hMember, delOption);
    }

    public static void essOtlDeleteDimension(Connection conn, long hOtl, long hDimension, String dataTgtName)
        throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteDimension(conn, conn.getOutline(hOtl, "EssOtlDeleteDimension"), hDimension, dataTgtName);
    }

    /**
     * Renames the member itself (-1: not an alias).
     */
    public static void essOtlRenameMember(Connection conn, long hOtl, long hMember, String newName) throws EssMAPIException
    {
        // essOtlSetOriginalMemberName sends 0 in the same trailing position.
        EssOtlNet.essOtlRenameMember(conn, conn.getOutline(hOtl, "EssOtlRenameMember"), hMember, newName, (short) -1);
    }

    public static void essOtlMoveMember(Connection conn, long hOtl, long hMember, long hParent, long hSibling)
        throws EssMAPIException
    {
        EssOtlNet.essOtlMoveMember(conn, conn.getOutline(hOtl, "EssOtlMoveMember"), hMember, hParent, hSibling);
    }

    public static long essOtlFindMemberOnId(Connection conn, long hOtl, String memberId) throws EssMAPIException
    {
        // Unlike the other wrappers, this one passes the server's outline handle rather than the
        // outline object.
        return EssOtlNet.essOtlFindMemberOnId(conn, conn.getOutline(hOtl, "EssOtlFindMemberOnId").getServerOtlHandle(), memberId);
    }

    /**
     * Sets every property of the member from info (mask 0xFFFF).
     */
    public static void essOtlSetMemberInfo(Connection conn, long hOtl, long hMember, EssOtlMemberInfo info)
        throws EssMAPIException
    {
        // Every field of info is sent, so fields the caller left unset overwrite the member's
        // current values.
        EssOtlNet.essOtlSetMemberInfo(conn, conn.getOutline(hOtl, "EssOtlSetMemberInfo"), hMember, info, 0xFFFF);
    }

    public static void essOtlSetMemberFormula(Connection conn, long hOtl, long hMember, String formula) throws EssMAPIException
    {
        // The trailing flag is always false here.
        EssOtlNet.essOtlSetMemberFormula(conn, conn.getOutline(hOtl, "EssOtlSetMemberFormula"), hMember, formula, false);
    }

    public static void essOtlDeleteMemberFormula(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteMemberFormula(conn, conn.getOutline(hOtl, "EssOtlDeleteMemberFormula"), hMember);
    }

    public static void essOtlSetMemberAlias(Connection conn, long hOtl, long hMember, String aliasTableName, String alias)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetMemberAlias(conn, conn.getOutline(hOtl, "EssOtlSetMemberAlias"), hMember, aliasTableName, alias,
                                       (short) 0);
    }

    public static void essOtlDeleteMemberAlias(Connection conn, long hOtl, long hMember, String aliasTableName)
        throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteMemberAlias(conn, conn.getOutline(hOtl, "EssOtlDeleteMemberAlias"), hMember, aliasTableName);
    }

    public static void essOtlSetMemberCommentEx(Connection conn, long hOtl, long hMember, String comment)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetMemberCommentEx(conn, conn.getOutline(hOtl, "EssOtlSetMemberCommentEx"), hMember, comment);
    }

    public static String[] essOtlGetDimensionUserAttributes(Connection conn, long hOtl, EssOtlPredicate predicate,
                                                            EssOtlMemberCounts counts) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetDimensionUserAttributes(conn, conn.getOutline(hOtl, "EssOtlGetDimensionUserAttributes"),
                                                          predicate, counts);
    }

    public static void essOtlSetUserAttribute(Connection conn, long hOtl, long hMember, String attribute)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetUserAttribute(conn, conn.getOutline(hOtl, "EssOtlSetUserAttribute"), hMember, attribute);
    }

    public static void essOtlDeleteUserAttribute(Connection conn, long hOtl, long hMember, String attribute)
        throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteUserAttribute(conn, conn.getOutline(hOtl, "EssOtlDeleteUserAttribute"), hMember, attribute);
    }

    public static EssOtlFieldInfo essOtlGetMemberField(Connection conn, long hOtl, long hMember, long field)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetMemberField(conn, conn.getOutline(hOtl, "EssOtlGetMemberField"), hMember, field);
    }

    public static void essOtlCreateAliasTable(Connection conn, long hOtl, String aliasTableName) throws EssMAPIException
    {
        // The trailing character argument is always 0 here.
        EssOtlNet.essOtlCreateAliasTable(conn, conn.getOutline(hOtl, "EssOtlCreateAliasTable"), aliasTableName, (char) 0);
    }

    public static void essOtlCopyAliasTable(Connection conn, long hOtl, String srcAliasTableName, String destAliasTableName,
                                            boolean bOverwrite) throws EssMAPIException
    {
        EssOtlNet.essOtlCopyAliasTable(conn, conn.getOutline(hOtl, "EssOtlCopyAliasTable"), srcAliasTableName,
                                       destAliasTableName, bOverwrite);
    }

    public static void essOtlRenameAliasTable(Connection conn, long hOtl, String oldName, String newName)
        throws EssMAPIException
    {
        // The trailing flag is always false here.
        EssOtlNet.essOtlRenameAliasTable(conn, conn.getOutline(hOtl, "EssOtlRenameAliasTable"), oldName, newName, false);
    }

    public static void essOtlClearAliasTable(Connection conn, long hOtl, String aliasTableName) throws EssMAPIException
    {
        EssOtlNet.essOtlClearAliasTable(conn, conn.getOutline(hOtl, "EssOtlClearAliasTable"), aliasTableName);
    }

    public static void essOtlDeleteAliasTable(Connection conn, long hOtl, String aliasTableName) throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteAliasTable(conn, conn.getOutline(hOtl, "EssOtlDeleteAliasTable"), aliasTableName);
    }

    public static void essOtlSetGenName(Connection conn, long hOtl, String dimName, short gen, String name, boolean bUnique)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetGenName(conn, conn.getOutline(hOtl, "EssOtlSetGenName"), dimName, gen, name, bUnique);
    }

    public static String essOtlGetGenName(Connection conn, long hOtl, String dimName, short gen) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetGenName(conn, conn.getOutline(hOtl, "EssOtlGetGenName"), dimName, gen);
    }

    public static EssOtlGenLevelName essOtlGetGenNameEx(Connection conn, long hOtl, String dimName, short gen)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetGenNameEx(conn, conn.getOutline(hOtl, "EssOtlGetGenNameEx"), dimName, gen);
    }

    /**
     * @return  The generation names of the dimension from generation 1 on, with their uniqueness.
     */
    public static EssOtlGenLevelName[] essOtlGetGenNamesEx2(Connection conn, long hOtl, String dimName)
        throws EssMAPIException
    {
        // Uses the same call name as essOtlGetGenNames and always asks for all generations from 1,
        // with no limit.
        return EssOtlNet.essOtlGetGenNamesEx2(conn, conn.getOutline(hOtl, "EssOtlGetGenNames"), dimName, 1, 0);
    }

    public static void essOtlDeleteGenName(Connection conn, long hOtl, String dimName, short gen) throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteGenName(conn, conn.getOutline(hOtl, "EssOtlDeleteGenName"), dimName, gen);
    }

    public static void essOtlSetLevelName(Connection conn, long hOtl, String dimName, short level, String name,
                                          boolean bUnique) throws EssMAPIException
    {
        EssOtlNet.essOtlSetLevelName(conn, conn.getOutline(hOtl, "EssOtlSetLevelName"), dimName, level, name, bUnique);
    }

    public static String essOtlGetLevelName(Connection conn, long hOtl, String dimName, short level) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetLevelName(conn, conn.getOutline(hOtl, "EssOtlGetLevelName"), dimName, level);
    }

    public static EssOtlGenLevelName essOtlGetLevelNameEx(Connection conn, long hOtl, String dimName, short level)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlGetLevelNameEx(conn, conn.getOutline(hOtl, "EssOtlGetLevelNameEx"), dimName, level);
    }

    public static void essOtlDeleteLevelName(Connection conn, long hOtl, String dimName, short level) throws EssMAPIException
    {
        EssOtlNet.essOtlDeleteLevelName(conn, conn.getOutline(hOtl, "EssOtlDeleteLevelName"), dimName, level);
    }

    public static void essOtlSetDTSMemberAlias(Connection conn, long hOtl, String dtsMember, String aliasTableName,
                                               String alias) throws EssMAPIException
    {
        // The table name is passed before the member name, the reverse of this method's
        // parameters.
        EssOtlNet.essOtlSetDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlSetDTSMemberAlias"), aliasTableName, dtsMember,
                                          alias);
    }

    public static void essOtlDeleteDTSMemberAlias(Connection conn, long hOtl, String dtsMember, String aliasTableName)
        throws EssMAPIException
    {
        // Same swap of table name and member as in essOtlSetDTSMemberAlias.
        EssOtlNet.essOtlDeleteDTSMemberAlias(conn, conn.getOutline(hOtl, "EssOtlDeleteDTSMemberAlias"), aliasTableName,
                                             dtsMember);
    }

    public static void essOtlEnableDTSMember(Connection conn, long hOtl, String dtsMember, short gen, boolean bEnable)
        throws EssMAPIException
    {
        // Changing which members are enabled changes what handles 1 to 8 stand for in later calls.
        EssOtlNet.essOtlEnableDTSMember(conn, conn.getOutline(hOtl, "EssOtlEnableDTSMember"), dtsMember, gen, bEnable);
    }

    public static void essOtlAssociateAttributeMember(Connection conn, long hOtl, long hMember, long hAttribute)
        throws EssMAPIException
    {
        // The trailing flag is always false here.
        EssOtlNet.essOtlAssociateAttributeMember(conn, conn.getOutline(hOtl, "EssOtlAssociateAttributeMember"), hMember,
                                                 hAttribute, false);
    }

    public static void essOtlDisassociateAttributeMember(Connection conn, long hOtl, long hMember, long hAttribute)
        throws EssMAPIException
    {
        EssOtlNet.essOtlDisassociateAttributeMember(conn, conn.getOutline(hOtl, "EssOtlDisassociateAttributeMember"),
                                                    hMember, hAttribute);
    }

    public static void essOtlAssociateAttributeDimension(Connection conn, long hOtl, long hDimension, long hAttributeDim)
        throws EssMAPIException
    {
        EssOtlNet.essOtlAssociateAttributeDimension(conn, conn.getOutline(hOtl, "EssOtlAssociateAttributeDimension"),
                                                    hDimension, hAttributeDim);
    }

    public static void essOtlDisassociateAttributeDimension(Connection conn, long hOtl, long hDimension, long hAttributeDim)
        throws EssMAPIException
    {
        EssOtlNet.essOtlDisassociateAttributeDimension(conn, conn.getOutline(hOtl, "EssOtlDisassociateAttributeDimension"),
                                                       hDimension, hAttributeDim);
    }

    public static boolean essOtlGetDimNameUniq(Connection conn, long hOtl, long hDimension) throws EssMAPIException
    {
        // The public name is shortened, but the EssOtlNet call it maps to reads the dimension's
        // name uniqueness.
        return EssOtlNet.essOtlGetDimensionNameUniqness(conn, conn.getOutline(hOtl, "EssOtlGetDimNameUniq"), hDimension);
    }

    public static void essOtlSetDimNameUniq(Connection conn, long hOtl, long hDimension, boolean bUnique)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetDimensionNameUniqness(conn, conn.getOutline(hOtl, "EssOtlSetDimNameUniq"), hDimension, bUnique);
    }

    public static String essOtlGetOriginalMemberName(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetOriginalMemberName(conn, conn.getOutline(hOtl, "EssOtlGetOriginalMemberName"), hMember);
    }

    public static void essOtlSetOriginalMemberName(Connection conn, long hOtl, long hMember, String name)
        throws EssMAPIException
    {
        EssOtlNet.essOtlSetOriginalMemberName(conn, conn.getOutline(hOtl, "EssOtlSetOriginalMemberName"), hMember, name,
                                              (short) 0);
    }

    /**
     * An empty identifier takes the member's id away (essOtlDeleteMemberId).
     */
    public static void essOtlSetMemberId(Connection conn, long hOtl, long hMember, String memberId) throws EssMAPIException
    {
        // The identifier goes to EssOtlNet unchanged; the handling of an empty one is described
        // above.
        EssOtlNet.essOtlSetMemberId(conn, conn.getOutline(hOtl, "EssOtlSetMemberId"), hMember, memberId);
    }

    public static boolean essOtlIsMemberNameUniqueWithinDim(Connection conn, long hOtl, long hDimension)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlIsMemberNameUniqueWithinDim(conn, conn.getOutline(hOtl, "EssOtlIsMemberNameUniqueWithinDim"),
                                                           hDimension);
    }

    public static boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel(Connection conn, long hOtl, long hMember,
                                                                      boolean bUseParent, short genLevel)
        throws EssMAPIException
    {
        return EssOtlNet.essOtlIsMemberNameUniqueWithinDimAtGenLevel(conn,
            conn.getOutline(hOtl, "EssOtlIsMemberNameUniqueWithinDimAtGenLevel"), hMember, bUseParent, genLevel);
    }

    public static long essOtlGetCountOfDupMemberNameInDim(Connection conn, long hOtl, long hDimension)
        throws EssMAPIException
    {
        // The count comes back as a long from EssOtlNet.
        return EssOtlNet.essOtlGetCountOfDupMemberNameInDim(conn, conn.getOutline(hOtl, "EssOtlGetCountOfDupMemberNameInDim"),
                                                            hDimension);
    }

    public static boolean essOtlDimensionHasHybridChildren(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlDimensionHasHybridChildren(conn, conn.getOutline(hOtl, "EssOtlDimensionHasHybridChildren"));
    }

    public static short essOtlGetAggLevelUsage(Connection conn, long hOtl, long hMember) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetAggLevelUsage(conn, conn.getOutline(hOtl, "EssOtlGetAggLevelUsage"), hMember);
    }

    public static void essOtlSetAggLevelUsage(Connection conn, long hOtl, long hMember, short usage) throws EssMAPIException
    {
        EssOtlNet.essOtlSetAggLevelUsage(conn, conn.getOutline(hOtl, "EssOtlSetAggLevelUsage"), hMember, usage);
    }

    public static long essOtlGetASOCompressionDimension(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetASOCompressionDimension(conn, conn.getOutline(hOtl, "EssOtlGetASOCompressionDimension"));
    }

    public static void essOtlSetASOCompressionDimension(Connection conn, long hOtl, long hDimension) throws EssMAPIException
    {
        EssOtlNet.essOtlSetASOCompressionDimension(conn, conn.getOutline(hOtl, "EssOtlSetASOCompressionDimension"), hDimension);
    }

    public static short essOtlGetNumQueryHints(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetNumQueryHints(conn, conn.getOutline(hOtl, "EssOtlGetNumQueryHints"));
    }

    public static short essOtlGetQueryHintSize(Connection conn, long hOtl) throws EssMAPIException
    {
        return EssOtlNet.essOtlGetQueryHintSize(conn, conn.getOutline(hOtl, "EssOtlGetQueryHintSize"));
    }

    public static void essOtlDeleteQueryHint(Connection conn, long hOtl, short nHint) throws EssMAPIException
    {
        // The hint number goes to EssOtlNet without any range check here.
        EssOtlNet.essOtlDeleteQueryHint(conn, conn.getOutline(hOtl, "EssOtlDeleteQueryHint"), nHint);
    }

    public static void essOtlAddQueryHint(Connection conn, long hOtl, long[] hints) throws EssMAPIException
    {
        EssOtlNet.essOtlAddQueryHint(conn, conn.getOutline(hOtl, "EssOtlAddQueryHint"), hints);
    }

    public static long[] essOtlGetQueryHint(Connection conn, long hOtl, short nStart, short nCount) throws EssMAPIException
    {
        // nStart and nCount select a run of hints; essOtlGetNumQueryHints gives how many there
        // are.
        return EssOtlNet.essOtlGetQueryHint(conn, conn.getOutline(hOtl, "EssOtlGetQueryHint"), nStart, nCount);
    }

    public static void essOtlSetQueryHint(Connection conn, long hOtl, short nStart, long[] hints) throws EssMAPIException
    {
        // Writes the hints starting at nStart.
        EssOtlNet.essOtlSetQueryHint(conn, conn.getOutline(hOtl, "EssOtlSetQueryHint"), nStart, hints);
    }
}
