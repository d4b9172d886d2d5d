/*
 * Adapts the plugin's outline calls, which take an untyped context, to the direct outline route:
 * the context is the Connection that openConnection returns, and conn() casts it on each call, so
 * a Long or any other object fails with a ClassCastException there. Most methods forward to
 * EssOtlAPIDir one to one, some drop flags that direct mode ignores or put arguments in the order
 * the direct route takes. A few build their result from several calls: performMemberSelection
 * opens its own query outline, runs the selection in this process and turns each member into
 * EssMemberProperties; essOtlQueryGenerationInfo walks a dimension's tree; essOtlGetMemberInfo
 * copies the member's fields and may add its neighbours. Member handles only mean something with
 * the outline handle (hOtl) they came from, so an outline must be opened before its members are
 * read or changed.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssLocalQuery;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlAPI;
import com.ralnetia.services.olap.outline.EssOtlAttributeQuery;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlFieldInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;
import com.ralnetia.services.olap.outline.EssOtlQueryMembersExResult;
import com.ralnetia.services.olap.outline.outline_direct.EssOtlAPIDir;

import java.io.Serializable;

/**
 * The outline calls of the plugin, over the outline route of direct mode (EssOtlAPIDir). The
 * outline context is the main Connection of the login that openConnection makes; a Long context
 * is a context handle of the native route, which this server does not load (initAPI fails for it).
 * Member queries (essOtlQueryMembers and the like) run in this process over the outline
 * (EssLocalQuery), as the native route's local queries do.
 */
public class EssOlapPluginOutlineApi {

    /** Direct = true, native (JNI) = false; initAPI reads it from service.olap.direct. */
    public static boolean s_direct = true;

    /** No limit on the members a member selection gives back. */
    private static final long ALL_MEMBERS = Integer.MAX_VALUE;

    /**
     * Reads the mode from the properties (null keeps the current one) and prepares the route: the
     * native route needs its library, direct mode needs none.
     */
    public static void initAPI(Object config) throws EssException, EssMAPIException {
        // Starts from the current mode, so a config that is not RalnetiaProperties (null included,
        // since instanceof is false for null) leaves the mode as it was.
        boolean direct = s_direct;
        if (config instanceof RalnetiaProperties)
            direct = ((RalnetiaProperties) config).getBooleanValue("service.olap.direct");
        // The chosen route is prepared before s_direct changes, so an initAPI that throws leaves
        // the previous mode in place.
        if (direct)
            EssOtlAPIDir.initAPI();
        else
            EssOtlAPI.initAPI();
        // Stored only after the route is prepared; nothing else in this class reads it.
        s_direct = direct;
    }

    /**
     * Logs in to the OLAP server and makes the application and database active when both are
     * given. The instance handle, the calculator cache and the two flags have no part in direct
     * mode.
     *
     * @return  the login's Connection, which is the outline context of the other calls
     */
    public static Object openConnection(long hInst, String user, String password, boolean calculatorCache,
                                        String olapServer, String app, String db,
                                        boolean bSpanRelSource, boolean bLocal) throws EssMAPIException {
        Connection conn = EssMAPIDir.Login(olapServer, user, password, null, null);
        // Both names are needed; with only one of them the login is returned with no active
        // database.
        if (app != null && db != null) {
            try {
                // A failed SetActive must not leave a login behind that the caller never gets a
                // handle to, so it is logged out before the same exception is rethrown.
                EssMAPIDir.SetActive(conn, app, db);
            } catch (EssMAPIException e) {
                EssMAPIDir.Logout(conn);
                throw e;
            }
        }
        return conn;
    }

    public static void closeConnection(Object ctx) throws EssMAPIException {
        // The same cast as every other call, so a native (Long) context fails here with a
        // ClassCastException.
        EssMAPIDir.Logout(conn(ctx));
    }

    /**
     * @return  true for a context handle of the native route
     */
    public static boolean useJNI(Object ctx) {
        // A Connection from openConnection gives false.
        return ctx instanceof Long;
    }

    /**
     * @return  the context handle under which the main API knows the login
     */
    public static long getMainContextHandle(Object ctx) {
        // A Long is already the handle; anything else is cast to Connection, so a null context
        // throws a NullPointerException and another type a ClassCastException.
        if (ctx instanceof Long)
            return ((Long) ctx).longValue();
        return ((Connection) ctx).getContextHandle();
    }

    /**
     * Only a cast; no check for null or for a closed login is made here.
     */
    private static Connection conn(Object ctx) {
        return (Connection) ctx;
    }

    public static short essSetActive(Object ctx, String app, String db) throws EssMAPIException {
        // The cast keeps the low 16 bits of SetActive's int result.
        return (short) EssMAPIDir.SetActive(conn(ctx), app, db);
    }

    public static short essGetProcessState(Object ctx) throws EssMAPIException {
        return EssOtlAPIDir.essGetProcessState(conn(ctx));
    }

    public static void essOtlRestructure(Object ctx, short usResumeCode) throws EssMAPIException {
        EssOtlAPIDir.essOtlRestructure(conn(ctx), usResumeCode);
    }

    /**
     * Runs a member selection string (for example "@CHILDREN(Year)") over the outline of the
     * application and database.
     *
     * @param opInfo  the member selection string
     * @return  the members found, in the order of the selection
     */
    public static EssMemberProperties[] performMemberSelection(Object ctx, String app, String cube, Serializable opInfo)
        throws EssMAPIException {
        // The query runs over an outline this method opens and closes itself, so no outline handle
        // from the caller is needed or touched.
        Connection conn = conn(ctx);
        // The local query is set up for the application and database before the outline is opened.
        EssOtlAPIDir.initLocalQuery(conn, app, cube);
        // The cube name is passed in both name slots of the object definition, with the login's
        // own context handle.
        long hOtl = EssOtlAPIDir.essOtlOpenOutlineQuery(conn, new EssObjectDef(conn.getContextHandle(), app, cube, cube, 1L));
        try {
            // opInfo must be a String, or the cast throws; the ALL_MEMBERS cap means no member the
            // selection finds is dropped.
            long[] members = new EssLocalQuery(conn, hOtl, null).adQueryMembersEx((String) opInfo, ALL_MEMBERS).getMembers();
            // A null member list gives an empty array rather than null.
            EssMemberProperties[] rc = new EssMemberProperties[members == null ? 0 : members.length];
            for (int i = 0; i < rc.length; i++)
                rc[i] = essOtlGetMemberInfo(ctx, hOtl, members[i]);
            return rc;
        } finally {
            // Runs even when the selection or a member lookup throws, so the query outline is
            // never left open.
            EssOtlAPIDir.essOtlCloseOutline(conn, hOtl);
        }
    }

    // Outlines

    /**
     * Opens the outline; a locked open (lock, or the lock of an RCS restart) is an open for
     * changes, and an open that is not read-only keeps its changes as transactions. The open and
     * cache flags have no part in direct mode, where the outline stays on the server.
     */
    public static long essOtlOpenOutline(Object ctx, EssObjectDef objDef, boolean lock, boolean readOnly,
                                         boolean isOpenOutline, boolean useCache, boolean lockForRCSSyncRestart)
        throws EssMAPIException {
        // lockForRCSSyncRestart counts as a lock; readOnly is inverted into the transaction flag,
        // so readOnly = false, lock = false opens without a lock but keeps changes as
        // transactions. isOpenOutline and useCache are dropped.
        return EssOtlAPIDir.essOtlOpenOutline(conn(ctx), objDef, lock || lockForRCSSyncRestart, !readOnly);
    }

    public static long essOtlNewOutline(Object ctx, EssOtlOutlineInfo info) throws EssMAPIException {
        return EssOtlAPIDir.essOtlNewOutline(conn(ctx), info);
    }

    public static long essOtlOpenOutlineQuery(Object ctx, EssObjectDef objDef, boolean connectJNI) throws EssMAPIException {
        // connectJNI is not passed on; direct mode has no native connection.
        return EssOtlAPIDir.essOtlOpenOutlineQuery(conn(ctx), objDef);
    }

    public static void essOtlCloseOutline(Object ctx, long hOtl) throws EssMAPIException {
        EssOtlAPIDir.essOtlCloseOutline(conn(ctx), hOtl);
    }

    public static void essOtlWriteOutline(Object ctx, long hOtl, EssObjectDef objDef) throws EssMAPIException {
        EssOtlAPIDir.essOtlWriteOutline(conn(ctx), hOtl, objDef);
    }

    public static EssOtlOutError[] essOtlVerifyOutline(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlVerifyOutline(conn(ctx), hOtl);
    }

    public static String wrapMemberNames(Object ctx, long hOtl, String formula) throws EssMAPIException {
        // The plugin name and the direct route's name differ; the arguments are the same.
        return EssOtlAPIDir.essOtlWrapMemberNames(conn(ctx), hOtl, formula);
    }

    public static EssOtlOutlineInfo essOtlGetOutlineInfo(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetOutlineInfo(conn(ctx), hOtl);
    }

    public static void essOtlSetOutlineInfo(Object ctx, long hOtl, EssOtlOutlineInfo info) throws EssMAPIException {
        EssOtlAPIDir.essOtlSetOutlineInfo(conn(ctx), hOtl, info);
    }

    public static EssAttributeSpecs essOtlGetAttributeSpecifications(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetAttributeSpecifications(conn(ctx), hOtl);
    }

    public static void essOtlSetAttributeSpecifications(Object ctx, long hOtl, EssAttributeSpecs specs)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetAttributeSpecifications(conn(ctx), hOtl, specs);
    }

    public static void essOtlSortChildren(Object ctx, long hOtl, long hParent, short sortMethod) throws EssMAPIException {
        EssOtlAPIDir.essOtlSortChildren(conn(ctx), hOtl, hParent, sortMethod);
    }

    public static long essOtlGenerateCurrencyOutline(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGenerateCurrencyOutline(conn(ctx), hOtl);
    }

    public static long essOtlGetUpdateTime(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetUpdateTime(conn(ctx), hOtl);
    }

    /**
     * @return  [0] the members of the dimension at the generation, [1] the dimension's deepest
     *          generation
     */
    public static int[] essOtlQueryGenerationInfo(Object ctx, long hOtl, String dimName, int gen) throws EssMAPIException {
        Connection conn = conn(ctx);
        // A result of 0 means no member has that name.
        long hDim = EssOtlAPIDir.essOtlFindMember(conn, hOtl, dimName);
        if (hDim == 0)
            throw new EssMAPIException(new EssMessage(1007090, 4, dimName, null));
        // Both counters start at zero; countGeneration adds to the first and raises the second.
        int[] rc = new int[2];
        // For a dimension Year (generation 1) with four quarters (generation 2) and twelve months
        // (generation 3), gen = 2 gives {4, 3}.
        countGeneration(conn, hOtl, hDim, gen, rc);
        return rc;
    }

    /**
     * Depth first over the dimension's subtree, with one generation query per member; the
     * recursion is as deep as the dimension, and rc is the shared accumulator for the whole walk.
     */
    private static void countGeneration(Connection conn, long hOtl, long hMember, int gen, int[] rc) throws EssMAPIException {
        int memberGen = EssOtlAPIDir.qryMbrGeneration(conn, hOtl, hMember);
        // A member counts when its own generation equals the one asked for; the dimension member
        // itself is counted too.
        if (memberGen == gen)
            rc[0]++;
        // The deepest generation seen so far; as it starts at 0, a generation below 1 is never
        // reported.
        rc[1] = Math.max(rc[1], memberGen);
        // Children are the first child and then its siblings until a 0 handle ends the list, so a
        // leaf makes no recursive call.
        for (long h = EssOtlAPIDir.essOtlGetChild(conn, hOtl, hMember); h != 0; h = EssOtlAPIDir.essOtlGetNextSibling(conn, hOtl, h))
            countGeneration(conn, hOtl, h, gen, rc);
    }

    // Members

    public static long essOtlAddMember(Object ctx, long hOtl, EssOtlMemberInfo info, long hParent, long hSibling)
        throws EssMAPIException {
        // hParent and hSibling are passed as they are; which of them the direct route uses for the
        // place of the new member is left to it.
        return EssOtlAPIDir.essOtlAddMember(conn(ctx), hOtl, info, hParent, hSibling);
    }

    public static long essOtlAddMemberAndID(Object ctx, long hOtl, EssOtlMemberInfo info, String memberId, long hParent,
                                            long hSibling) throws EssMAPIException {
        return EssOtlAPIDir.essOtlAddMemberAndID(conn(ctx), hOtl, info, memberId, hParent, hSibling);
    }

    public static long essOtlAddDimension(Object ctx, long hOtl, EssOtlMemberInfo info, long hSibling, String dataTgtName)
        throws EssMAPIException {
        return EssOtlAPIDir.essOtlAddDimension(conn(ctx), hOtl, info, hSibling, dataTgtName);
    }

    /**
     * delOption is passed through unchanged.
     */
    public static void essOtlDeleteMember(Object ctx, long hOtl, long hMember, short delOption) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteMember(conn(ctx), hOtl, hMember, delOption);
    }

    public static void essOtlDeleteDimension(Object ctx, long hOtl, long hDimension, String dataTgtName)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteDimension(conn(ctx), hOtl, hDimension, dataTgtName);
    }

    public static void essOtlRenameMember(Object ctx, long hOtl, long hMember, String newName) throws EssMAPIException {
        EssOtlAPIDir.essOtlRenameMember(conn(ctx), hOtl, hMember, newName);
    }

    public static void essOtlMoveMember(Object ctx, long hOtl, long hMember, long hParent, long hSibling)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlMoveMember(conn(ctx), hOtl, hMember, hParent, hSibling);
    }

    /**
     * A 0 result means no member of that name, as essOtlQueryGenerationInfo relies on.
     */
    public static long essOtlFindMember(Object ctx, long hOtl, String memberName) throws EssMAPIException {
        return EssOtlAPIDir.essOtlFindMember(conn(ctx), hOtl, memberName);
    }

    public static long essOtlFindMemberOnId(Object ctx, long hOtl, String memberId) throws EssMAPIException {
        return EssOtlAPIDir.essOtlFindMemberOnId(conn(ctx), hOtl, memberId);
    }

    public static long essOtlFindAlias(Object ctx, long hOtl, String aliasTableName, String alias) throws EssMAPIException {
        // The plugin gives the table before the alias; the direct route takes the alias first, so
        // the two are swapped here.
        return EssOtlAPIDir.essOtlFindAlias(conn(ctx), hOtl, alias, aliasTableName);
    }

    public static EssMemberProperties essOtlGetMemberInfo(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        // Without the four neighbour names, so one server lookup fewer per neighbour.
        return essOtlGetMemberInfo(ctx, hOtl, hMember, false);
    }

    /**
     * The member as clients see it; a member with a formula carries it.
     *
     * @param includeXref  also name the parent, the first child and the previous and next sibling
     */
    public static EssMemberProperties essOtlGetMemberInfo(Object ctx, long hOtl, long hMember, boolean includeXref)
        throws EssMAPIException {
        Connection conn = conn(ctx);
        // One info call gives every field copied below; only the formula and the neighbours need
        // more calls.
        EssOtlMemberInfo info = EssOtlAPIDir.essOtlGetMemberInfo(conn, hOtl, hMember);
        EssMemberProperties p = new EssMemberProperties();
        p.szMember = info.getMember();
        p.usLevel = info.getLevel();
        p.usGen = info.getGen();
        p.usConsolidation = info.getConsolidation();
        p.fTwoPass = info.getIfTwoPass();
        p.fExpense = info.getIfExpense();
        p.usConversion = info.getConversion();
        p.szCurMember = info.getCurMember();
        p.usTimeBalance = info.getTimeBalance();
        p.usSkip = info.getSkip();
        p.usShare = info.getShare();
        p.usStorage = info.getStorage();
        p.usCategory = info.getCategory();
        p.usStorageCategory = info.getStorageCategory();
        p.szComment = info.getComment();
        p.ulChildCount = info.getChildCount();
        p.szDimName = info.getDimName();
        p.fAttributed = info.getIfAttributed();
        // The attribute is turned into the [data type, value] text of toStrings, or null when the
        // member has none.
        p.Attribute = toStrings(info.getAttribute());
        p.isRelDesc = info.getIfHasRelDesc();
        p.isRelPartEnabled = info.getIfHasHAEnabled();
        p.fIndependentDim = info.getIfIndependentDim();
        p.ucHierarchyType = info.getHierarchyType();
        p.ucDimSolveOrder = info.getDimSolveOrder();
        p.ucSolveOrder = info.getSolveOrder();
        // Member and dimension numbers are narrowed from long to int.
        p.mbrNumber = (int) info.getMemNumber();
        p.dimNumber = (int) info.getDimNumber();
        // The formula is fetched only when the member says it has one; otherwise p.formula keeps
        // its default.
        if (info.getIfHasFormula())
            p.formula = EssOtlAPIDir.essOtlGetMemberFormula(conn, hOtl, hMember);
        // Four more lookups, each of which ends in a member-info call unless the neighbour handle
        // is 0.
        if (includeXref) {
            // A member with no parent, child or sibling on a side gets null for that name, through
            // memberName.
            p.ParentMbrName = memberName(conn, hOtl, EssOtlAPIDir.essOtlGetParent(conn, hOtl, hMember));
            p.ChildMbrName = memberName(conn, hOtl, EssOtlAPIDir.essOtlGetChild(conn, hOtl, hMember));
            p.PrevMbrName = memberName(conn, hOtl, EssOtlAPIDir.essOtlGetPrevSibling(conn, hOtl, hMember));
            p.NextMbrName = memberName(conn, hOtl, EssOtlAPIDir.essOtlGetNextSibling(conn, hOtl, hMember));
        }
        return p;
    }

    /**
     * @return  null for no member (0)
     */
    private static String memberName(Connection conn, long hOtl, long hMember) throws EssMAPIException {
        // A 0 handle is the route's answer for no such neighbour, so it is not looked up.
        return (hMember == 0) ? null : EssOtlAPIDir.essOtlGetMemberInfo(conn, hOtl, hMember).getMember();
    }

    /**
     * The attribute as [data type, value] text, the layout EssOlapMetaDataService reads back: a
     * number (8), true or false (9), the text (10) or the date in seconds (11).
     */
    private static String[] toStrings(EssAttributeValue attr) {
        // No attribute gives null, not a pair with a null value.
        if (attr == null)
            return null;
        String value;
        switch (attr.getDataType()) {
            case 8:  value = Double.toString(attr.getDblData()); break;
            case 9:  value = Boolean.toString(attr.getBoolData()); break;
            case 10: value = attr.getStrData(); break;
            case 11: value = Long.toString(attr.getDtData()); break;
            // An unknown data type still gives the pair, with a null value beside the type.
            default: value = null;
        }
        // For example a date attribute of type 11 holding 86400 gives {"11", "86400"}.
        return new String[] { Short.toString(attr.getDataType()), value };
    }

    public static void essOtlSetMemberInfo(Object ctx, long hOtl, long hMember, EssOtlMemberInfo info)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetMemberInfo(conn(ctx), hOtl, hMember, info);
    }

    public static long essOtlGetFirstMember(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetFirstMember(conn(ctx), hOtl);
    }

    public static long essOtlGetChild(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetChild(conn(ctx), hOtl, hMember);
    }

    public static long essOtlGetParent(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetParent(conn(ctx), hOtl, hMember);
    }

    public static long essOtlGetNextSibling(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetNextSibling(conn(ctx), hOtl, hMember);
    }

    public static long essOtlGetPrevSibling(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetPrevSibling(conn(ctx), hOtl, hMember);
    }

    public static long essOtlGetNextSharedMember(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetNextSharedMember(conn(ctx), hOtl, hMember);
    }

    public static String essOtlGetMemberLastFormula(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetMemberLastFormula(conn(ctx), hOtl, hMember);
    }

    public static String essOtlGetMemberFormula(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetMemberFormula(conn(ctx), hOtl, hMember);
    }

    public static void essOtlSetMemberFormula(Object ctx, long hOtl, long hMember, String formula) throws EssMAPIException {
        EssOtlAPIDir.essOtlSetMemberFormula(conn(ctx), hOtl, hMember, formula);
    }

    public static void essOtlDeleteMemberFormula(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteMemberFormula(conn(ctx), hOtl, hMember);
    }

    // Aliases

    public static String essOtlGetMemberAlias(Object ctx, long hOtl, long hMember, String aliasTableName)
        throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetMemberAlias(conn(ctx), hOtl, hMember, aliasTableName);
    }

    public static void essOtlSetMemberAlias(Object ctx, long hOtl, long hMember, String aliasTableName, String alias)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetMemberAlias(conn(ctx), hOtl, hMember, aliasTableName, alias);
    }

    public static void essOtlDeleteMemberAlias(Object ctx, long hOtl, long hMember, String aliasTableName)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteMemberAlias(conn(ctx), hOtl, hMember, aliasTableName);
    }

    /**
     * @return  the place of the alias table among the outline's alias tables (case ignored), -1
     *          when the outline has no such table
     */
    public static int essOtlGetAliasTableIndex(Object ctx, long hOtl, String aliasTableName) throws EssMAPIException {
        // The position is worked out here from the outline info instead of a separate call.
        EssOtlOutlineInfo info = EssOtlAPIDir.essOtlGetOutlineInfo(conn(ctx), hOtl);
        // The array may be longer than the count of tables or null, so both bounds are checked
        // below.
        String[] tables = info.getPAliasTables();
        // The loop stops at the smaller of the table count and the array length; for tables
        // {"Default", "Long Names"} with count 2, "long names" gives 1.
        for (int i = 0; tables != null && i < info.getNumAliasTables() && i < tables.length; i++)
            if (tables[i] != null && tables[i].equalsIgnoreCase(aliasTableName))
                return i;
        // Also the answer for an outline whose table list is null.
        return -1;
    }

    public static void essOtlAddAliasCombination(Object ctx, long hOtl, long hMember, String aliasTableName,
                                                 String alias, String combination) throws EssMAPIException {
        // Arguments are forwarded in the plugin's own order.
        EssOtlAPIDir.essOtlAddAliasCombination(conn(ctx), hOtl, hMember, aliasTableName, alias, combination);
    }

    public static void essOtlDeleteAliasCombination(Object ctx, long hOtl, long hMember, String aliasTableName, String alias)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteAliasCombination(conn(ctx), hOtl, hMember, aliasTableName, alias);
    }

    public static String[] essOtlGetNextAliasCombination(Object ctx, long hOtl, long hMember, String aliasTableName,
                                                         String lastAlias) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetNextAliasCombination(conn(ctx), hOtl, hMember, aliasTableName, lastAlias);
    }

    public static void essOtlCreateAliasTable(Object ctx, long hOtl, String aliasTableName) throws EssMAPIException {
        EssOtlAPIDir.essOtlCreateAliasTable(conn(ctx), hOtl, aliasTableName);
    }

    /**
     * Copies the table oldAliasTableName into aliasTableName.
     */
    public static void essOtlCopyAliasTable(Object ctx, long hOtl, String aliasTableName, String oldAliasTableName,
                                            boolean replace) throws EssMAPIException {
        // The plugin gives the target first; the direct route takes the source first, so the two
        // names are swapped.
        EssOtlAPIDir.essOtlCopyAliasTable(conn(ctx), hOtl, oldAliasTableName, aliasTableName, replace);
    }

    public static void essOtlRenameAliasTable(Object ctx, long hOtl, String newName, String oldName) throws EssMAPIException {
        // The plugin gives the new name first; the direct route takes the old name first.
        EssOtlAPIDir.essOtlRenameAliasTable(conn(ctx), hOtl, oldName, newName);
    }

    public static void essOtlClearAliasTable(Object ctx, long hOtl, String aliasTableName) throws EssMAPIException {
        EssOtlAPIDir.essOtlClearAliasTable(conn(ctx), hOtl, aliasTableName);
    }

    public static void essOtlDeleteAliasTable(Object ctx, long hOtl, String aliasTableName) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteAliasTable(conn(ctx), hOtl, aliasTableName);
    }

    // Comments and user attributes

    public static String essOtlGetMemberCommentEx(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        // Forwarded as is; the member must come from this outline handle.
        return EssOtlAPIDir.essOtlGetMemberCommentEx(conn(ctx), hOtl, hMember);
    }

    public static void essOtlSetMemberCommentEx(Object ctx, long hOtl, long hMember, String comment)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetMemberCommentEx(conn(ctx), hOtl, hMember, comment);
    }

    public static String[] essOtlGetDimensionUserAttributes(Object ctx, long hOtl, EssOtlPredicate predicate,
                                                            EssOtlMemberCounts counts) throws EssMAPIException {
        // predicate and counts are handed to the direct route unchanged.
        return EssOtlAPIDir.essOtlGetDimensionUserAttributes(conn(ctx), hOtl, predicate, counts);
    }

    public static String[] essOtlGetUserAttributes(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetUserAttributes(conn(ctx), hOtl, hMember);
    }

    public static void essOtlSetUserAttribute(Object ctx, long hOtl, long hMember, String attribute)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetUserAttribute(conn(ctx), hOtl, hMember, attribute);
    }

    public static void essOtlDeleteUserAttribute(Object ctx, long hOtl, long hMember, String attribute)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteUserAttribute(conn(ctx), hOtl, hMember, attribute);
    }

    // Member queries

    public static long[] essOtlQueryMembers(Object ctx, long hOtl, long hMember, EssOtlPredicate predicate,
                                            EssOtlMemberCounts counts) throws EssMAPIException {
        // A new local query over the given outline for each call, so nothing is kept between
        // queries.
        return new EssLocalQuery(conn(ctx), hOtl, null).localAdReqOutlineQueryMembers(hMember, predicate, counts);
    }

    public static long[] essOtlQueryMembersByName(Object ctx, long hOtl, String member, EssOtlPredicate predicate,
                                                  EssOtlMemberCounts counts) throws EssMAPIException {
        // The same local query as above, started from a member name instead of a handle.
        return new EssLocalQuery(conn(ctx), hOtl, null).localAdReqOutlineQueryMembers(member, predicate, counts);
    }

    public static long[] essOtlQueryAttributes(Object ctx, long hOtl, EssOtlAttributeQuery query) throws EssMAPIException {
        // Attribute queries also run locally, over the outline of hOtl.
        return new EssLocalQuery(conn(ctx), hOtl, null).adReqOutlineQueryAttributes(query);
    }

    /**
     * The handles of a query are the server's member handles, so nothing is held for them here;
     * the outline must still be open.
     */
    public static void essOtlFreeMembers(Object ctx, long hOtl, long[] hMembers) throws EssMAPIException {
        // The lookup's result is discarded and hMembers is not read; the call is there only for
        // the lookup's own checks on hOtl.
        conn(ctx).getOutline(hOtl, "EssOtlFreeMembers");
    }

    /**
     * Runs the member selection string selection (the query criteria are not used, as in the
     * native route's local query) and keeps at most maxResults members.
     */
    public static EssOtlQueryMembersExResult essOtlQueryMembersEx(Object ctx, long hOtl, String criteria,
                                                                  String selection, int maxResults)
        throws EssMAPIException {
        // criteria is not passed on; maxResults is widened to the long limit the local query
        // takes.
        return new EssLocalQuery(conn(ctx), hOtl, null).adQueryMembersEx(selection, maxResults);
    }

    /**
     * @param bLocal  work the field out from the outline here instead of asking the server
     */
    public static EssOtlFieldInfo essOtlGetMemberField(Object ctx, long hOtl, long hMember, long field, boolean bLocal)
        throws EssMAPIException {
        // Without bLocal the field comes from the server, with no local query made.
        if (!bLocal)
            return EssOtlAPIDir.essOtlGetMemberField(conn(ctx), hOtl, hMember, field);
        // The local query reads the field from the outline in this process.
        EssLocalQuery query = new EssLocalQuery(conn(ctx), hOtl, null);
        // handles 1 to 8 are the dynamic time series positions
        return (hMember <= 8) ? query.adShrOtlDTSGetMemberField(hMember, field) : query.adShrOtlGetMemberField(hMember, field);
    }

    // Generation and level names

    public static void essOtlSetGenName(Object ctx, long hOtl, String dimName, short gen, String name, boolean bUnique)
        throws EssMAPIException {
        // bUnique is passed on with the name.
        EssOtlAPIDir.essOtlSetGenName(conn(ctx), hOtl, dimName, gen, name, bUnique);
    }

    public static String essOtlGetGenName(Object ctx, long hOtl, String dimName, short gen) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetGenName(conn(ctx), hOtl, dimName, gen);
    }

    public static EssOtlGenLevelName essOtlGetGenNameEx(Object ctx, long hOtl, String dimName, short gen)
        throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetGenNameEx(conn(ctx), hOtl, dimName, gen);
    }

    /**
     * @param flags  0 for the names with their uniqueness, any other value for the names alone
     */
    public static EssOtlGenLevelName[] essOtlGetGenNames(Object ctx, long hOtl, String dimName, int flags)
        throws EssMAPIException {
        // Only flags equal to 0 takes the call that also gives uniqueness.
        if (flags == 0)
            return EssOtlAPIDir.essOtlGetGenNamesEx2(conn(ctx), hOtl, dimName);
        // Any other flags value goes to the plain call, which is always given 0 whatever the
        // caller passed.
        return EssOtlAPIDir.essOtlGetGenNames(conn(ctx), hOtl, dimName, 0);
    }

    public static void essOtlDeleteGenName(Object ctx, long hOtl, String dimName, short gen) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteGenName(conn(ctx), hOtl, dimName, gen);
    }

    public static void essOtlSetLevelName(Object ctx, long hOtl, String dimName, short level, String name, boolean bUnique)
        throws EssMAPIException {
        // The same as the generation call above, with a level instead of a generation.
        EssOtlAPIDir.essOtlSetLevelName(conn(ctx), hOtl, dimName, level, name, bUnique);
    }

    public static String essOtlGetLevelName(Object ctx, long hOtl, String dimName, short level) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetLevelName(conn(ctx), hOtl, dimName, level);
    }

    public static EssOtlGenLevelName essOtlGetLevelNameEx(Object ctx, long hOtl, String dimName, short level)
        throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetLevelNameEx(conn(ctx), hOtl, dimName, level);
    }

    /**
     * The level names always come with their uniqueness, whatever the flags.
     */
    public static EssOtlGenLevelName[] essOtlGetLevelNames(Object ctx, long hOtl, String dimName, int flags)
        throws EssMAPIException {
        // flags is never passed on; the call always gets 0.
        return EssOtlAPIDir.essOtlGetLevelNames(conn(ctx), hOtl, dimName, 0);
    }

    public static void essOtlDeleteLevelName(Object ctx, long hOtl, String dimName, short level) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteLevelName(conn(ctx), hOtl, dimName, level);
    }

    // Dynamic time series

    public static String essOtlGetDTSMemberAlias(Object ctx, long hOtl, String dtsMember, String aliasTableName)
        throws EssMAPIException {
        // DTS members are named, not given by handle, on every call in this group.
        return EssOtlAPIDir.essOtlGetDTSMemberAlias(conn(ctx), hOtl, dtsMember, aliasTableName);
    }

    public static void essOtlSetDTSMemberAlias(Object ctx, long hOtl, String dtsMember, String aliasTableName, String alias)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlSetDTSMemberAlias(conn(ctx), hOtl, dtsMember, aliasTableName, alias);
    }

    public static void essOtlDeleteDTSMemberAlias(Object ctx, long hOtl, String dtsMember, String aliasTableName)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteDTSMemberAlias(conn(ctx), hOtl, dtsMember, aliasTableName);
    }

    public static void essOtlEnableDTSMember(Object ctx, long hOtl, String dtsMember, short gen, boolean bEnable)
        throws EssMAPIException {
        // gen and bEnable are forwarded together as the member's setting.
        EssOtlAPIDir.essOtlEnableDTSMember(conn(ctx), hOtl, dtsMember, gen, bEnable);
    }

    public static EssOtlDTSMemberInfo[] essOtlGetEnabledDTSMembers(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetEnabledDTSMembers(conn(ctx), hOtl);
    }

    // Attributes

    public static void essOtlAssociateAttributeMember(Object ctx, long hOtl, long hMember, long hAttribute)
        throws EssMAPIException {
        // Both are member handles of the same open outline.
        EssOtlAPIDir.essOtlAssociateAttributeMember(conn(ctx), hOtl, hMember, hAttribute);
    }

    public static void essOtlDisassociateAttributeMember(Object ctx, long hOtl, long hMember, long hAttribute)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDisassociateAttributeMember(conn(ctx), hOtl, hMember, hAttribute);
    }

    public static void essOtlAssociateAttributeDimension(Object ctx, long hOtl, long hDimension, long hAttributeDim)
        throws EssMAPIException {
        // The dimension and the attribute dimension are both given by member handle.
        EssOtlAPIDir.essOtlAssociateAttributeDimension(conn(ctx), hOtl, hDimension, hAttributeDim);
    }

    public static void essOtlDisassociateAttributeDimension(Object ctx, long hOtl, long hDimension, long hAttributeDim)
        throws EssMAPIException {
        EssOtlAPIDir.essOtlDisassociateAttributeDimension(conn(ctx), hOtl, hDimension, hAttributeDim);
    }

    public static long[] essOtlGetAssociatedAttributes(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetAssociatedAttributes(conn(ctx), hOtl, hMember);
    }

    public static long[] essOtlFindAttributeMembers(Object ctx, long hOtl, String attrMbrName, String attrDimName)
        throws EssMAPIException {
        // Forwarded with the attribute member name first and the dimension name second.
        return EssOtlAPIDir.essOtlFindAttributeMembers(conn(ctx), hOtl, attrMbrName, attrDimName);
    }

    // Unique names and member ids

    public static boolean essOtlGetDimNameUniq(Object ctx, long hOtl, long hDimension) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetDimNameUniq(conn(ctx), hOtl, hDimension);
    }

    public static void essOtlSetDimNameUniq(Object ctx, long hOtl, long hDimension, boolean bUnique)
        throws EssMAPIException {
        // bUnique is passed through unchanged.
        EssOtlAPIDir.essOtlSetDimNameUniq(conn(ctx), hOtl, hDimension, bUnique);
    }

    public static String essOtlGetOriginalMemberName(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetOriginalMemberName(conn(ctx), hOtl, hMember);
    }

    public static void essOtlSetOriginalMemberName(Object ctx, long hOtl, long hMember, String name)
        throws EssMAPIException {
        // Forwarded unchanged with the member handle and the name.
        EssOtlAPIDir.essOtlSetOriginalMemberName(conn(ctx), hOtl, hMember, name);
    }

    public static void essOtlSetMemberId(Object ctx, long hOtl, long hMember, String memberId) throws EssMAPIException {
        EssOtlAPIDir.essOtlSetMemberId(conn(ctx), hOtl, hMember, memberId);
    }

    public static void essOtlDeleteMemberId(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        // Goes through essOtlSetMemberId, passing an empty id.
        EssOtlAPIDir.essOtlSetMemberId(conn(ctx), hOtl, hMember, "");
    }

    public static boolean essOtlIsMemberNameUniqueWithinDim(Object ctx, long hOtl, long hDimension)
        throws EssMAPIException {
        return EssOtlAPIDir.essOtlIsMemberNameUniqueWithinDim(conn(ctx), hOtl, hDimension);
    }

    public static boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel(Object ctx, long hOtl, long hMember,
                                                                      boolean useLevels, short genLevel)
        throws EssMAPIException {
        // useLevels tells the route whether genLevel is a level or a generation.
        return EssOtlAPIDir.essOtlIsMemberNameUniqueWithinDimAtGenLevel(conn(ctx), hOtl, hMember, useLevels, genLevel);
    }

    public static long essOtlGetCountOfDupMemberNameInDim(Object ctx, long hOtl, long hDimension)
        throws EssMAPIException {
        // Forwarded as is; the count comes from the direct route.
        return EssOtlAPIDir.essOtlGetCountOfDupMemberNameInDim(conn(ctx), hOtl, hDimension);
    }

    public static boolean essOtlDimensionHasHybridChildren(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlDimensionHasHybridChildren(conn(ctx), hOtl);
    }

    // Aggregate storage

    public static short essOtlGetAggLevelUsage(Object ctx, long hOtl, long hMember) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetAggLevelUsage(conn(ctx), hOtl, hMember);
    }

    public static void essOtlSetAggLevelUsage(Object ctx, long hOtl, long hMember, short usage) throws EssMAPIException {
        // usage is passed as a short, unchanged.
        EssOtlAPIDir.essOtlSetAggLevelUsage(conn(ctx), hOtl, hMember, usage);
    }

    public static long essOtlGetASOCompressionDimension(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetASOCompressionDimension(conn(ctx), hOtl);
    }

    public static void essOtlSetASOCompressionDimension(Object ctx, long hOtl, long hDimension) throws EssMAPIException {
        // The dimension is given by its member handle.
        EssOtlAPIDir.essOtlSetASOCompressionDimension(conn(ctx), hOtl, hDimension);
    }

    public static short essOtlGetNumQueryHints(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetNumQueryHints(conn(ctx), hOtl);
    }

    public static short essOtlGetQueryHintSize(Object ctx, long hOtl) throws EssMAPIException {
        return EssOtlAPIDir.essOtlGetQueryHintSize(conn(ctx), hOtl);
    }

    public static void essOtlDeleteQueryHint(Object ctx, long hOtl, short nHint) throws EssMAPIException {
        EssOtlAPIDir.essOtlDeleteQueryHint(conn(ctx), hOtl, nHint);
    }

    public static void essOtlAddQueryHint(Object ctx, long hOtl, long[] hints) throws EssMAPIException {
        EssOtlAPIDir.essOtlAddQueryHint(conn(ctx), hOtl, hints);
    }

    public static long[] essOtlGetQueryHint(Object ctx, long hOtl, short nStart, short nCount) throws EssMAPIException {
        // nStart and nCount are shorts, passed through unchanged.
        return EssOtlAPIDir.essOtlGetQueryHint(conn(ctx), hOtl, nStart, nCount);
    }

    public static void essOtlSetQueryHint(Object ctx, long hOtl, short nStart, long[] hints) throws EssMAPIException {
        // The hints array is forwarded as the caller built it, starting at nStart.
        EssOtlAPIDir.essOtlSetQueryHint(conn(ctx), hOtl, nStart, hints);
    }
}
