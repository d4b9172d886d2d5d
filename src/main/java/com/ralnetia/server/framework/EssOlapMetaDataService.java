/*
 * Connects server code to the outline functions of EssOlapPluginOutlineApi: a connection is opened
 * first, then an outline handle is obtained, and later calls pass that connection context and
 * handle straight through to the plugin API. Most methods catch any failure and turn it into an
 * EssException through ex_olap, labelled with a name from EssOrbPlugin.getMethodName. Private
 * converters translate between the caller-facing EssMemberProperties, EssOutlineProperties, string
 * arrays and int arrays and the API's own structures. The only static state is a flag recording
 * that the outline API library was loaded, and EssSessionContext bundles the handles and flags of
 * one session.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlAttributeQuery;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlFieldInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.EssOtlPredicate;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class EssOlapMetaDataService {

    /**
     * Performs no work; the outline API library is loaded lazily by openOutlineConnection through
     * loadOtlApiJniDll rather than here.
     */
    static void initialize() throws EssException {

    }

    /**
     * Performs no work; each connection is released through closeOutlineConnection instead.
     */
    static void terminate() throws EssException {

    }

    /**
     * Opens an outline connection and returns the context object that the other methods here take
     * as ctx. The library is loaded, a main-service instance is initialized, and the plugin opens
     * a connection on it. A Long result is repackaged as a two-element long array holding the
     * instance and context handles; any other result is handed back unchanged. For example,
     * instance 7 and context 12 come back as {7, 12}.
     */
    public static Object openOutlineConnection(String olapServer,
                                             String user,
                                             String password,
                                             boolean calculatorCache,
                                             String app,
                                             String db)  throws EssException {

        // Stays 0 until Init succeeds, which is how the catch block knows whether an instance
        // exists that must be terminated.
        long hInst = 0;
        Object ctx = null;
        long hCtx = 0;
        try {
            // The library must be loaded before Init and openConnection; the helper does the load
            // only once, guarded by its static flag.
            loadOtlApiJniDll();
            EssINIT ini = new EssINIT();
            hInst = EssOlapMainService.Init(ini, false);
            Object retobj = EssOlapPluginOutlineApi.openConnection(hInst, user, password, calculatorCache, olapServer, app, db, false, false);
            // A non-Long result is returned as the context itself, so closeOutlineConnection later
            // handles it in its non-array branch.
            if (!(retobj instanceof Long)) {
                return retobj;
            }
            hCtx = ((Long) retobj).longValue();
            // Index 0 holds the instance handle and index 1 the context handle;
            // closeOutlineConnection reads them back in exactly this order, so the layout has to
            // change on both sides together.
            long [] outContainer = new long[2];
            outContainer[0] = hInst;
            outContainer[1] = hCtx;
            return outContainer;
        } catch (Throwable th) {
            // Cleanup after a failed open: a failure while terminating is ignored so that the
            // error reported is the one from the open itself.
            try {
                if (hInst != 0)
                    EssOlapMainService.Term(hInst, false);
            } catch (Exception e) {
            }
            throw ex_olap(EssOrbPlugin.getMethodName(262145), th);
        }
    }

    /**
     * Reverses openOutlineConnection. A long array context is split into instance and context
     * handles and the context handle is boxed as a Long for the plugin; any other context is
     * closed as given, with the instance handle left at 0. The connection is closed first and the
     * instance terminated after it. A null context is rejected before any plugin call.
     */
    public static void closeOutlineConnection(Object ctx,boolean rcsEnabled) throws EssException {
        if (ctx == null) {
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_outline_context."));
        }

        long hInst = 0;
        Object ctxToClose = null;
        long hCtx = 0;
        try {
            // Matches the two-element layout built by openOutlineConnection: for {7, 12} the
            // instance 7 is terminated and Long 12 is the context closed.
            if (ctx instanceof long[]) {
                long [] returnCtx = (long []) ctx;
                hInst = returnCtx[0];
                hCtx = returnCtx[1];
                ctxToClose = new Long(hCtx);
            } else {
                ctxToClose = ctx;
                EssOlapPluginOutlineApi.getMainContextHandle(ctx);
            }

            // Read before closeConnection, while the context is still open; Term receives its
            // negation as its second argument.
            boolean isCtxJNI = EssOlapPluginOutlineApi.useJNI(ctxToClose);
            EssOlapPluginOutlineApi.closeConnection(ctxToClose);
            EssOlapMainService.Term(hInst, !isCtxJNI);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262148),
                          th);
        }
    }

    /**
     * Same as the full overload with useCache and lockForRCSSyncRestart both false.
     */
    public static long openOutline(Object ctx,
                                   String app,
                                   String db,
                                   String otlName,
                                   boolean lock,
                                   boolean readOnly,
                                   boolean isOpenOutline,
                                   boolean newOutline,
                                   EssOutlineProperties props,
                                   boolean queryOverCache) throws EssException {
        return openOutline(ctx, app, db, otlName, lock, readOnly, isOpenOutline, newOutline, props, queryOverCache, false);
    }

    /**
     * Same as the full overload with lockForRCSSyncRestart false.
     */
    public static long openOutline(Object ctx,
                                   String app,
                                   String db,
                                   String otlName,
                                   boolean lock,
                                   boolean readOnly,
                                   boolean isOpenOutline,
                                   boolean newOutline,
                                   EssOutlineProperties props,
                                   boolean queryOverCache,
                                   boolean useCache) throws EssException {
        return openOutline(ctx, app, db, otlName, lock, readOnly, isOpenOutline, newOutline, props, queryOverCache, useCache, false);
    }


    /**
     * Returns the outline handle that the member, alias and naming methods take as hOtl. With
     * newOutline false the outline named otlName in app and db is opened, honouring lock,
     * readOnly, isOpenOutline, useCache and lockForRCSSyncRestart. With newOutline true a fresh
     * outline is created from props alone, so props must then be non-null, and the name, lock and
     * read-only arguments have no effect on that branch.
     */
    public static long openOutline(Object ctx,
                                   String app,
                                   String db,
                                   String otlName,
                                   boolean lock,
                                   boolean readOnly,
                                   boolean isOpenOutline,
                                   boolean newOutline,
                                   EssOutlineProperties props,
                                   boolean queryOverCache,
                                   boolean useCache,
                                   boolean lockForRCSSyncRestart) throws EssException {

        long hCtx = 0;
        try {
            // The numeric context handle is needed to build the EssObjectDef; it is resolved
            // before either branch, so an unusable context fails before any outline work.
            hCtx = EssOlapPluginOutlineApi.getMainContextHandle(ctx);
            long hOlapObj = 0;
            if (!newOutline) {
                EssObjectDef olapObj = new EssObjectDef(hCtx, app, db, otlName, 1L);
                hOlapObj = EssOlapPluginOutlineApi.essOtlOpenOutline(ctx, olapObj, lock,
                                              readOnly, isOpenOutline, useCache, lockForRCSSyncRestart);
            } else {
                // Only autoConfigure, caseSensitive, nonUniqueName, varyingAttrs and outlineType
                // are copied from props; alias tables are not set here, unlike
                // essOtlSetOutlineInfo whose converter also sends the alias table count and names.
                EssOtlOutlineInfo otlInfo = new EssOtlOutlineInfo();
                otlInfo.setIfAutoConfigure(props.autoConfigure);
                otlInfo.setIfCaseSensitive(props.caseSensitive);
                otlInfo.setIfNonUniqueName(props.nonUniqueName);
                otlInfo.setIfEnableVaryingAttrs(props.varyingAttrs);
                otlInfo.setOutlineType(props.outlineType);
                hOlapObj = EssOlapPluginOutlineApi.essOtlNewOutline(ctx, otlInfo);
            }
            return hOlapObj;
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262145),th);
        }
    }

    /**
     * Closes an outline handle and, when unlock is true, releases the lock on the outline object
     * of app and db. The context handle is resolved before the outline is closed, and the unlock
     * step uses it afterwards.
     */
    public static void closeOutline(Object ctx,
                                    long hOtl,
                                    String app,
                                    String db,
                                    boolean unlock,
                                    boolean rcsEnabled) throws EssException {

        if (ctx == null){
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_outline_context."));
        }

        long hCtx = 0 ;
        try {
            hCtx = EssOlapPluginOutlineApi.getMainContextHandle(ctx);

            EssOlapPluginOutlineApi.essOtlCloseOutline(ctx, hOtl);
            // Queried after the close so that the unlock call is told whether the context goes
            // through JNI.
            boolean isJNI = EssOlapPluginOutlineApi.useJNI(ctx);
            if (unlock) {
                try {
                    // The outline object is identified by the database name with type 1L, the same
                    // naming writeOutline uses when it builds its object definition with db as the
                    // name.
                    EssOlapMainService.UnlockObject(hCtx, 1L, app, db, db, isJNI);
                } catch (Throwable th) {
                    // should be ok if this fails
                }
            }
        }catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262148),th);
        }
    }

    /**
     * Opens an outline for querying rather than editing and returns its handle, which
     * closeOutlineQuery releases. The context handle is resolved through the data-query service
     * before the try, so anything it throws is not rewrapped by ex_olap. In direct mode the
     * original context is passed to the plugin; otherwise only the boxed numeric handle is.
     */
    public static long openOutlineQuery(Object ctx,
                                      String app,
                                      String db,
                                      String otlName,
                                      boolean readOnly,
                                      boolean queryOverCache)
        throws EssException {

        long hOtl = 0;
        long hCtx = EssOlapDataQueryService.getMainContextHandle(ctx);
        boolean connectJNI = true;

        try {
            // The object definition uses the resolved context handle with otlName as object name
            // and type 1L, the same form openOutline builds for an existing outline.
            EssObjectDef objDef = new EssObjectDef(hCtx, app, db, otlName, 1L);
            if (EssOlapPluginOutlineApi.s_direct) {
                hOtl = EssOlapPluginOutlineApi.essOtlOpenOutlineQuery(ctx, objDef, connectJNI);
            } else {
                hOtl = EssOlapPluginOutlineApi.essOtlOpenOutlineQuery(new Long(hCtx), objDef, connectJNI);
            }
            return hOtl;
        } catch (Exception ex) {
            throw ex_olap(EssOrbPlugin.getMethodName(196609),ex);
        }
    }

    /**
     * Releases a handle from openOutlineQuery through the same close call closeOutline uses, but
     * performs no unlock.
     */
    public static void closeOutlineQuery(Object ctx
                                       , long hOtl
                                       , boolean reuse)
                                        throws EssException {

        if (ctx == null) {
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_outline_context."));
        }

        try {
            EssOlapPluginOutlineApi.essOtlCloseOutline(ctx, hOtl);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262148),th);
        }
    }

    /**
     * Saves the outline held by hOtl to the server object named after db in app. createObjectDef
     * takes the agent handle from ctx only when ctx is a Long, and uses 0 otherwise.
     */
    public static void writeOutline(Object ctx,
                                    long hOtl,
                                    String app,
                                    String db)
                                     throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlWriteOutline(ctx,hOtl,createObjectDef(ctx,app, db, db, 1L));
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262146),th);
        }
    }

    /**
     * Makes app and db the active database, starts a restructure, and blocks until the plugin
     * reports a process state of 0. The options are sent incremented by one, so opts 0 goes out as
     * 1 and opts 2 as 3.
     */
    public static void restructureCube(Object ctx,
                                       long hOtl,
                                       String app,
                                       String db,
                                       short opts)
                                             throws  EssException {
        try {
            EssOlapPluginOutlineApi.essSetActive(ctx, app, db);
            EssOlapPluginOutlineApi.essOtlRestructure(ctx, (short)(opts + 1));
            // Starting at -1 forces at least one poll; the loop then asks again immediately, with
            // no pause, until 0 is reported, and any exception from a poll ends the wait through
            // the catch.
            short pageCount = -1;
            while (pageCount != 0) {
                pageCount = EssOlapPluginOutlineApi.essGetProcessState(ctx);
            }
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262147), th);
        }
    }

    /**
     * Adds a dimension carrying only a name, storage and category; every other member property
     * keeps the value a new EssOtlMemberInfo starts with. Returns the new dimension handle. The
     * afterDim string travels in the argument position where essOtlAddDimension passes memberId.
     */
    public static long createDimension(Object ctx,
                                       long hOtl,
                                       EssMemberProperties memberInfo,
                                       long beforeDim,
                                       String afterDim)
                                       throws EssException {

        long hDim = 0;
        try {
            EssOtlMemberInfo esbMemberInfo = new EssOtlMemberInfo();
            esbMemberInfo.setMember(memberInfo.szMember);
            esbMemberInfo.setStorage(memberInfo.usStorage);
            esbMemberInfo.setCategory(memberInfo.usCategory);
            hDim = EssOlapPluginOutlineApi.essOtlAddDimension(ctx, hOtl, esbMemberInfo, beforeDim, afterDim);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262149),th);
        }
        return hDim;
    }

    /**
     * Lists the direct children of parentHandle, or the first level of the outline when
     * parentHandle is 0, by taking the first child and following next-sibling links until a 0
     * handle comes back. The result has three slots: names in slot 0, handles in slot 1 in the
     * same order, and null in slot 2, which getChildMembers fills. Children A and B give
     * {"A","B"}, {hA, hB}, null; no children give two empty arrays.
     */
    public static Serializable[] getChildMemberNames(Object ctx,
                                                     long hOtl,
                                                     long parentHandle)
                                               throws EssException {

        try {
            long firstMember = 0;
            if (parentHandle == 0) {    //pass zero to get root
                firstMember = EssOlapPluginOutlineApi.essOtlGetFirstMember(ctx, hOtl);
            } else {
                firstMember = EssOlapPluginOutlineApi.essOtlGetChild(ctx, hOtl, parentHandle);
            }
            Vector hMembers = new Vector();
            Vector names = new Vector();
            if (firstMember != 0) {
                long nextMember = 0;
                do {
                    // Holds the current handle, which is the one whose next sibling is requested
                    // at the end of each pass.
                    nextMember = firstMember; // temp store
                    hMembers.addElement(new Long(firstMember));
                    names.addElement(EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, firstMember).szMember);
                    firstMember = EssOlapPluginOutlineApi.essOtlGetNextSibling(ctx, hOtl, nextMember);
                }
                while (firstMember != 0);
            }
            // The vectors are copied into typed arrays because the slots hold a String[] and a
            // long[], and callers such as getChildMembers cast them back to exactly those types.
            int size = names.size();
            String memberNames [] = new String [size];
            long memberHandles [] = new long [size];
            for (int i=0; i<size; i++) {
                memberNames [i] = (String)names.elementAt(i);
                memberHandles [i] = ((Long)hMembers.elementAt(i)).longValue();
            }

            Serializable[] retobj = new Serializable [3];
            retobj[0] = memberNames;
            retobj[1] = memberHandles;
            retobj [2] = null;
            return retobj;

        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262150), th);
        }

    }

    /**
     * Extends getChildMemberNames by putting one EssMemberProperties per handle in slot 2, in the
     * same order as the names and handles. It has no catch of its own; errors arrive already
     * wrapped as EssException from the methods it calls.
     */
    public static Serializable[] getChildMembers(Object ctx,
                                                 long hOtl,
                                                 long parentHandle)
                                               throws EssException {
            Serializable[] ret = getChildMemberNames(ctx, hOtl, parentHandle);
            long[] handles = (long[]) ret[1];
            EssMemberProperties[] info = new EssMemberProperties[handles.length];
            // Slot 2 receives the array before it is filled; the loop then fills that same array
            // in place.
            ret[2] = info;
            for (int j=0; j<handles.length; j++) {
                info [j] = essOtlGetMemberInfo(ctx, hOtl, handles [j]);
            }
            return ret;
    }

    /**
     * Collects the properties of the shared members linked to memberName by following the
     * next-shared chain from the found member until the API returns 0. The found member itself is
     * not added, only those reached from it, so a member with no shared copies yields an empty
     * array.
     */
    public static EssMemberProperties[] getSharedMembers(Object ctx,long hOtl,
                                          String memberName) throws EssException {

        try {
            long member = EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, memberName);
            // Thrown inside the try, so this not-found error is caught below and passes through
            // ex_olap like any API failure.
            if (member == 0) {
                throw new EssException(DsfResourceBundle.sm_getString("The_member_specified_is_not_found."));
            }

            Vector allMembers = new Vector();
            while ((member = EssOlapPluginOutlineApi.essOtlGetNextSharedMember(ctx, hOtl,member)) != 0) {
                allMembers.add (essOtlGetMemberInfo(ctx, hOtl, member));
            }
            int size = allMembers.size();
            EssMemberProperties [] ret = new EssMemberProperties [size];
            for (int i=0; i<size; i++) {
                ret [i] = (EssMemberProperties) allMembers.elementAt(i);
            }
            return ret;

        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262152), th);
        }
    }

    /**
     * Passes memberstr to the plugin's name-wrapping routine for this outline and returns its text
     * unchanged.
     */
    public static String wrapMemberNames(Object ctx,
                                      long hOtl,
                                      String memberstr) throws EssException {
        try {
            return EssOlapPluginOutlineApi.wrapMemberNames(ctx, hOtl, memberstr);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262241), th);
        }
    }

    /**
     * Runs outline verification and turns each reported error into one string: the member name
     * followed by its failing checks in parentheses. A member failing the duplicate-name and share
     * checks gives "Sales ( DUPLICATENAME BADSHARE)", the inner space coming from the flag list.
     * When the API returns no error array the method returns null rather than an empty Vector.
     */
    public static Vector verifyOutline(Object ctx,
                                     long hOtl) throws EssException {

        try {
            EssOtlOutError[] outError = EssOlapPluginOutlineApi.essOtlVerifyOutline(ctx,hOtl);
            Vector errvector = null;
            if (outError != null) {
                int size = outError.length;
                errvector = new Vector(size);
                for (int i=0; i<size; i++) {
                    EssOtlOutError otlError = outError[i];
                    // Each error record carries only the member handle, so the name is fetched
                    // with a separate member-info call.
                    EssMemberProperties memberInfo = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx,hOtl,otlError.getHMember());
                    String errStr = new String(memberInfo.szMember + " (");
                    errStr += getOutlineVerificationErrors(otlError.getErrors(), otlError.getErrors2());
                    errStr += ")";
                    errvector.add(errStr);
                }
            }

            return errvector;

        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262153), th);
        }
    }

    /**
     * Builds a space-prefixed list of flag names by masking each known bit in the two error words,
     * listing first-word names before second-word names in a fixed order. A flag counts only if
     * every bit of its constant is set. With no matching bits the result is the empty string, and
     * bits that match no constant add nothing.
     */
    private static String getOutlineVerificationErrors(long usError, long usError2) {
        StringBuffer errorString = new StringBuffer();
        // in EssOutError
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALNAME) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALNAME)
            errorString.append(" ILLEGALNAME");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_DUPLICATENAME) ==
            EssGlobalStrings.ESS_OUTERROR_DUPLICATENAME)
            errorString.append(" DUPLICATENAME");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALCURRENCY) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALCURRENCY)
            errorString.append(" ILLEGALCURRENCY");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALDEFALIAS) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALDEFALIAS)
            errorString.append(" ILLEGALDEFALIAS");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALCOMBOALIAS) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALCOMBOALIAS)
            errorString.append(" ILLEGALCOMBOALIAS");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALALIASSTRING) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALALIASSTRING)
            errorString.append(" ILLEGALALIASSTRING");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ILLEGALTAG) ==
            EssGlobalStrings.ESS_OUTERROR_ILLEGALTAG)
            errorString.append(" ILLEGALTAG");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_NOTIMEDIM) ==
            EssGlobalStrings.ESS_OUTERROR_NOTIMEDIM)
            errorString.append(" NOTIMEDIM");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_DUPLICATEALIAS) ==
            EssGlobalStrings.ESS_OUTERROR_DUPLICATEALIAS)
            errorString.append(" DUPLICATEALIAS");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_MEMBERCALC) ==
            EssGlobalStrings.ESS_OUTERROR_MEMBERCALC)
            errorString.append(" MEMBERCALC");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_SHARENOTLEVEL0) ==
            EssGlobalStrings.ESS_OUTERROR_SHARENOTLEVEL0)
            errorString.append(" SHARENOTLEVEL0");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_NOSHAREPROTO) ==
            EssGlobalStrings.ESS_OUTERROR_NOSHAREPROTO)
            errorString.append(" NOSHAREPROTO");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_TIMESPARSE) ==
            EssGlobalStrings.ESS_OUTERROR_TIMESPARSE)
            errorString.append(" TIMESPARSE");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_LEAFLABEL) ==
            EssGlobalStrings.ESS_OUTERROR_LEAFLABEL)
            errorString.append(" LEAFLABEL");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_ALIASSHARED) ==
            EssGlobalStrings.ESS_OUTERROR_ALIASSHARED)
            errorString.append(" ALIASSHARED");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADTIMEBAL) ==
            EssGlobalStrings.ESS_OUTERROR_BADTIMEBAL)
            errorString.append(" BADTIMEBAL");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADSKIP) ==
            EssGlobalStrings.ESS_OUTERROR_BADSKIP)
            errorString.append(" BADSKIP");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADSHARE) ==
            EssGlobalStrings.ESS_OUTERROR_BADSHARE)
            errorString.append(" BADSHARE");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADSTORAGE) ==
            EssGlobalStrings.ESS_OUTERROR_BADSTORAGE)
            errorString.append(" BADSTORAGE");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADCATEGORY) ==
            EssGlobalStrings.ESS_OUTERROR_BADCATEGORY)
            errorString.append(" BADCATEGORY");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_BADSTORAGECATEGORY) ==
            EssGlobalStrings.ESS_OUTERROR_BADSTORAGECATEGORY)
            errorString.append(" BADSTORAGECATEGORY");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_CURTOOMANYDIMS) ==
            EssGlobalStrings.ESS_OUTERROR_CURTOOMANYDIMS)
            errorString.append(" CURTOOMANYDIMS");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_SHAREDMEMBERFORMULA) ==
            EssGlobalStrings.ESS_OUTERROR_SHAREDMEMBERFORMULA)
            errorString.append(" SHAREDMEMBERFORMULA");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_SHAREUDA) ==
            EssGlobalStrings.ESS_OUTERROR_SHAREUDA)
            errorString.append(" SHAREUDA");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_DUPGENLEVNAME) ==
            EssGlobalStrings.ESS_OUTERROR_DUPGENLEVNAME)
            errorString.append(" DUPGENLEVNAME");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_VIRTLEV0NOFORMULA) ==
            EssGlobalStrings.ESS_OUTERROR_VIRTLEV0NOFORMULA)
            errorString.append(" VIRTLEV0NOFORMULA");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_VIRTBADPARENT) ==
            EssGlobalStrings.ESS_OUTERROR_VIRTBADPARENT)
            errorString.append(" VIRTBADPARENT");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_VIRTBADCHILD) ==
            EssGlobalStrings.ESS_OUTERROR_VIRTBADCHILD)
            errorString.append(" VIRTBADCHILD");
        if ((usError & EssGlobalStrings.ESS_OUTERROR_VIRTWHOLEDIMVIRTUAL) ==
            EssGlobalStrings.ESS_OUTERROR_VIRTWHOLEDIMVIRTUAL)
            errorString.append(" VIRTWHOLEDIMVIRTUAL");

        // in EssOutError2
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_NOTLEVEL0) ==
            EssGlobalStrings.ESS_OUTERROR2_NOTLEVEL0)
            errorString.append(" NOTLEVEL0");
        // Second-word flags follow, each name appended with a leading space just as for the first
        // word.
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_LEVELMISMATCH) ==
            EssGlobalStrings.ESS_OUTERROR2_LEVELMISMATCH)
            errorString.append(" LEVELMISMATCH");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALORDER) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALORDER)
            errorString.append(" ILLEGALORDER");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALDATATYPE) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALDATATYPE)
            errorString.append(" ILLEGALDATATYPE");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_DATATYPEMISMATCH) ==
            EssGlobalStrings.ESS_OUTERROR2_DATATYPEMISMATCH)
            errorString.append(" DATATYPEMISMATCH");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRIBUTEPARENT) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRIBUTEPARENT)
            errorString.append(" ILLEGALATTRIBUTEPARENT");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ATTRDIMNOTASSOCIATED) ==
            EssGlobalStrings.ESS_OUTERROR2_ATTRDIMNOTASSOCIATED)
            errorString.append(" ATTRDIMNOTASSOCIATED");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALUDA) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALUDA)
            errorString.append(" ILLEGALUDA");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_CHILDCOUNT) ==
            EssGlobalStrings.ESS_OUTERROR2_CHILDCOUNT)
            errorString.append(" CHILDCOUNT");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRCALC) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRCALC)
            errorString.append(" ILLEGALATTRCALC");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_DUPLICATEATTRCALC) ==
            EssGlobalStrings.ESS_OUTERROR2_DUPLICATEATTRCALC)
            errorString.append(" DUPLICATEATTRCALC");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRSET) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRSET)
            errorString.append(" ILLEGALATTRSET");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRCALCSET) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRCALCSET)
            errorString.append(" ILLEGALATTRCALCSET");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_NOTATTRIBUTE) ==
            EssGlobalStrings.ESS_OUTERROR2_NOTATTRIBUTE)
            errorString.append(" NOTATTRIBUTE");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ATTRCALCABSENT) ==
            EssGlobalStrings.ESS_OUTERROR2_ATTRCALCABSENT)
            errorString.append(" ATTRCALCABSENT");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRVALUE) ==
            EssGlobalStrings.ESS_OUTERROR2_ILLEGALATTRVALUE)
            errorString.append(" ILLEGALATTRVALUE");
        if ((usError2 & EssGlobalStrings.ESS_OUTERROR_BADATTRIBUTECODE) ==
            EssGlobalStrings.ESS_OUTERROR_BADATTRIBUTECODE)
            errorString.append(" BADATTRIBUTECODE");
        return errorString.toString();
    }



    /**
     * Copies outline info into EssOutlineProperties while hiding the alias table names "Unique
     * Name" and "Member ID": each match is dropped from the list and subtracts one from the
     * reported count. For example, a count of 3 with tables Default, Unique Name and Long becomes
     * 2 with Default and Long.
     */
    private static EssOutlineProperties convEssOtlOutlineInfoToEssiOtlOutlineInfo(EssOtlOutlineInfo source) {
      short numAliasTables = source.getNumAliasTables();
      String[] aliasTableNames = source.getPAliasTables();
      ArrayList al = new ArrayList();
      for (int i = 0; i< aliasTableNames.length; i++) {
        if ("Unique Name".equals(aliasTableNames[i]) ||
            "Member ID".equals(aliasTableNames[i])) {
            numAliasTables = (short)(numAliasTables-1);
        } else {
            al.add(aliasTableNames[i]);
        }
      }
      // toArray with a zero-length String array yields a String[] holding exactly the kept names
      // in their original order.
      String[] finalAliasTableNames = (String[])al.toArray(new String[0]);
        return new EssOutlineProperties(source.getIfCaseSensitive(),
                                        source.getOutlineType(),
                                        source.getIfAutoConfigure(),
                                        source.getIfNonUniqueName(),
                                        source.getIfEnableVaryingAttrs(),
                                        numAliasTables,
                                        finalAliasTableNames);
    }

    /**
     * Reads outline settings in two calls, general outline info then attribute specifications, and
     * merges them into one EssOutlineProperties through setAttributeSpecs. This is the read side
     * of essOtlSetOutlineInfo, with the hidden alias table names removed on the way out.
     */
    public static EssOutlineProperties essOtlGetOutlineInfo(Object ctx,
                                                             long hOtl
                                                           )
        throws EssException {

        try {
            EssOtlOutlineInfo tmp = EssOlapPluginOutlineApi.essOtlGetOutlineInfo(ctx,hOtl);
            EssOutlineProperties edpTmp = convEssOtlOutlineInfoToEssiOtlOutlineInfo(tmp);
            EssAttributeSpecs edpAttrSpecs = EssOlapPluginOutlineApi.essOtlGetAttributeSpecifications(ctx, hOtl);
            edpTmp.setAttributeSpecs(edpAttrSpecs.getGenNameBy(),
                                     edpAttrSpecs.getUseNameOf(),
                                     edpAttrSpecs.getDelimiter(),
                                     edpAttrSpecs.getDateFormat(),
                                     edpAttrSpecs.getBucketingType(),
                                     edpAttrSpecs.getDefaultTrueString(),
                                     edpAttrSpecs.getDefaultFalseString(),
                                     edpAttrSpecs.getDefaultAttrCalcDimName(),
                                     edpAttrSpecs.getDefaultSumMbrName(),
                                     edpAttrSpecs.getDefaultCountMbrName(),
                                     edpAttrSpecs.getDefaultAverageMbrName(),
                                     edpAttrSpecs.getDefaultMinMbrName(),
                                     edpAttrSpecs.getDefaultMaxMbrName());
            return edpTmp;
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262190),th);
        }
    }

    /**
     * Writes outline settings in two calls, general info then attribute specifications; if the
     * second call fails, the exception is raised after the first call has already returned.
     */
    public static void essOtlSetOutlineInfo(Object ctx,
                                      long hOtl,
                                      EssOutlineProperties edpOutline) throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlSetOutlineInfo(ctx, hOtl, convEssiOtlOutlineInfoToEssOtlOutlineInfo(edpOutline));
            EssOlapPluginOutlineApi.essOtlSetAttributeSpecifications(ctx,hOtl, convEssiAttributeSpecseToEssAttributeSpecs(edpOutline));
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262154),th);
        }
    }

    /**
     * Sorts the children of parentHandle according to sortProps, which passes through unchanged.
     */
    public static void essOtlSortChildren(Object ctx,
                                      long hOtl,
                                      long parentHandle,
                                      short sortProps) throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlSortChildren(ctx,hOtl,parentHandle,sortProps);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262155),th);
        }
    }

    /**
     * The API result is narrowed to int with a cast before it is returned.
     */
    public static int essOtlGenerateCurrencyOutline(Object ctx,
                                                      long hOtl)
        throws EssException {
        try {
            return (int)EssOlapPluginOutlineApi.essOtlGenerateCurrencyOutline(ctx,hOtl);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262156),th);
        }
    }

    /**
     * Returns the outline's update time exactly as the API reports it.
     */
    public static long essOtlGetUpdateTime(Object ctx,
                                           long hOtl)
                                  throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlGetUpdateTime(ctx,hOtl);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262191),th);
        }
    }

    /**
     * Builds the API member structure field by field from EssMemberProperties; a null source gives
     * null, which the calling wrapper hands to the API as is. The Attribute string array goes
     * through the attribute converter, so a null attribute becomes an empty EssAttributeValue
     * rather than null.
     */
    private static EssOtlMemberInfo convEssMemberPropertiesToEssOtlMemberInfo(EssMemberProperties source) {
        if (source == null) {
            return null;
        }
        EssOtlMemberInfo tmp = new EssOtlMemberInfo();
        tmp.setMember(source.szMember);
        tmp.setLevel(source.usLevel);
        tmp.setGen(source.usGen);
        tmp.setConsolidation(source.usConsolidation);
        tmp.setIfTwoPass(source.fTwoPass);
        tmp.setIfExpense(source.fExpense);
        tmp.setConversion(source.usConversion);
        tmp.setCurMember(source.szCurMember);
        tmp.setTimeBalance(source.usTimeBalance);
        tmp.setSkip(source.usSkip);
        tmp.setShare(source.usShare);
        tmp.setStorage(source.usStorage);
        tmp.setCategory(source.usCategory);
        tmp.setStorageCategory(source.usStorageCategory);
        tmp.setComment(source.szComment);
        tmp.setChildCount(source.ulChildCount);
        tmp.setDimName(source.szDimName);
        tmp.setIfAttributed(source.fAttributed);
        tmp.setAttribute(convEssiAttributeValueToEssAttributeValue(source.Attribute));
        tmp.setIfHasRelDesc(source.isRelDesc);
        tmp.setIfHasHAEnabled(source.isRelPartEnabled);
        tmp.setIfIndependentDim(source.fIndependentDim);
        tmp.setHierarchyType(source.ucHierarchyType);
        tmp.setDimSolveOrder(source.ucDimSolveOrder);
        tmp.setSolveOrder(source.ucSolveOrder);
        return tmp;
    }

    // attr[0] holds the data type, attr[1] the value
    private static EssAttributeValue convEssiAttributeValueToEssAttributeValue(String[] attr) {
      // A null array gives a value with neither a data type nor data set.
      if (attr == null)
        return new EssAttributeValue();
      EssAttributeValue retval = new EssAttributeValue();
      // parseShort throws NumberFormatException on a non-numeric type; the public methods that
      // reach this helper call it inside their try, so it arrives as an EssException.
      short typ =  Short.parseShort(attr[0]);
      retval.setDataType(typ);
      // Type 8 parses a double, 9 a Boolean, 10 keeps the string and 11 parses a long; any other
      // type keeps its code with no data. For example {"8", "2.5"} gives type 8 holding 2.5. new
      // Boolean yields true only for "true" in any letter case.
      switch (typ) {
        case 8 :    retval.setDblData(Double.parseDouble(attr[1]));
                    break;
        case 9 :    retval.setBoolData(new Boolean(attr[1]));
                    break;
        case 10 :   retval.setStrData(attr[1]);
                    break;
        case 11 :   retval.setDtData(Long.parseLong(attr[1]));
                    break;
        default :   break;
      }
      return retval;
    }

    /**
     * Adds a member under parent, placed according to the before handle, and returns the new
     * member's handle; the properties go through the member converter first.
     */
    public static long essOtlAddMember(Object ctx,
                                       long hOtl,
                                       EssMemberProperties refMember,
                                       long parent,
                                       long before)   throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlAddMember(ctx, hOtl, convEssMemberPropertiesToEssOtlMemberInfo(refMember), parent, before);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262157),th);
        }
    }

    /**
     * Same as essOtlAddMember but also hands memberId to the API together with the new member.
     */
    public static long essOtlAddMemberAndID(Object ctx,
                                       long hOtl,
                                       EssMemberProperties refMember,
                                       String memberId,
                                       long parent,
                                       long before)   throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlAddMemberAndID(ctx,
                                                       hOtl,
                                                       convEssMemberPropertiesToEssOtlMemberInfo(refMember),
                                                       memberId,
                                                       parent,
                                                       before);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262240), th);
        }
    }

    /**
     * Adds a dimension using the full converted member properties, unlike createDimension, which
     * copies only name, storage and category. Returns the new dimension handle.
     */
    public static long essOtlAddDimension(Object ctx,
                                        long hOtl,
                                        EssMemberProperties refMember,
                                        long before,
                                        String memberId)   throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlAddDimension(ctx, hOtl, convEssMemberPropertiesToEssOtlMemberInfo(refMember), before, memberId);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262158),th);
        }
    }

    /**
     * Deletes the member hRef; delOpt passes through unchanged to the API.
     */
    public static void essOtlDeleteMember(Object ctx,
                                          long hOtl,
                                          long hRef,
                                          short delOpt)   throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlDeleteMember(ctx,hOtl,hRef,delOpt);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262159),th);
        }
    }

    /**
     * Deletes the dimension hRef; memberId passes through unchanged.
     */
    public static void essOtlDeleteDimension(Object ctx,
                                             long hOtl,
                                             long hRef,
                                             String memberId)   throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlDeleteDimension(ctx, hOtl,hRef,memberId);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262160),th);
        }
    }


    /**
     * Renames the member hRef to newName.
     */
    public static void essOtlRenameMember(Object ctx,
                                          long hOtl,
                                          long hRef,
                                          String newName)   throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlRenameMember(ctx, hOtl,hRef,newName);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262161),th);
        }
    }

    /**
     * Moves the member memberPos under parent, placed by sibling, all given as handles.
     */
    public static void essOtlMoveMember(Object ctx,
                                          long hOtl,
                                          long memberPos,
                                          long parent,
                                          long sibling)   throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlMoveMember(ctx, hOtl, memberPos, parent, sibling);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262162),th);
        }
    }

    /**
     * Name-based form of the move: each name is looked up first. A name that is not found resolves
     * to 0 and is passed to the move unchanged, and a failing lookup is reported under the same
     * method name as the move itself.
     */
    public static void essOtlMoveMember(Object ctx,
                                        long hOtl,
                                        String memberPos,
                                        String parent,
                                        String sibling)   throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlMoveMember(ctx,
                                                     hOtl,
                                                     EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, memberPos),
                                                     EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, parent),
                                                     EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, sibling));
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262162), th);
        }
    }


    /**
     * Returns the handle for a member name; the methods in this class treat 0 as not found.
     */
    public static long essOtlFindMember(Object ctx,
                                      long hOtl,
                                      String memberId)   throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, memberId);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262164),th);
        }
    }

    /**
     * Looks up a member by alias within the named alias table and returns its handle.
     */
    public static long essOtlFindAlias(Object ctx,
                                      long hOtl,
                                      String aliasTableName,
                                      String memberId)   throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlFindAlias(ctx, hOtl, aliasTableName, memberId);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262165),th);
        }
    }


    /**
     * Reads member properties without cross-reference data.
     */
    public static EssMemberProperties essOtlGetMemberInfo(Object ctx,
                                                      long hOtl,
                                                      long hRef) throws EssException {

       return essOtlGetMemberInfo(ctx, hOtl, hRef, false);
    }

    /**
     * Returns member properties for hRef; includeXref is forwarded to the API, and the query
     * methods essOtlQueryMembersByName and essOtlQueryMembersEx pass true.
     */
    public static EssMemberProperties essOtlGetMemberInfo(Object ctx,
                                                      long hOtl,
                                                      long hRef,
                                                      boolean includeXref) throws EssException {

        try {
            return EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, hRef, includeXref);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262166),th);
        }
    }

    /**
     * Returns four names: parent, previous sibling, next sibling and first child of hRef, with an
     * empty string where there is none. For member B among siblings A, B, C under P with no
     * children the result is {"P", "A", "C", ""}. Each slot costs one navigation call and, when a
     * handle is found, one member-info call.
     */
    public static String[] essOtlGetRelatedMemberNames(Object ctx,
                                                       long hOtl,
                                                       long hRef) throws EssException {
        try {
            EssMemberProperties tmp;
            String[] ret = new String [4];
            long iter;

            iter = EssOlapPluginOutlineApi.essOtlGetParent(ctx, hOtl, hRef);
            if (iter == 0) {
                ret [0] = "";
            } else {
                tmp = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, iter);
                ret [0] = tmp.szMember;
            }

            iter = EssOlapPluginOutlineApi.essOtlGetPrevSibling(ctx, hOtl, hRef);
            if (iter == 0) {
                ret [1] = "";
            } else {
                tmp = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, iter);
                ret [1] = tmp.szMember;
            }

            iter = EssOlapPluginOutlineApi.essOtlGetNextSibling(ctx, hOtl, hRef);
            if (iter == 0) {
                ret [2] = "";
            } else {
                tmp = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, iter);
                ret [2] = tmp.szMember;
            }

            iter = EssOlapPluginOutlineApi.essOtlGetChild(ctx, hOtl, hRef);
            if (iter == 0) {
                ret [3] = "";
            } else {
                tmp = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, iter);
                ret [3] = tmp.szMember;
            }
            return ret;
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262167), th);
        }
    }

    /**
     * Looks up each name in turn and returns properties in the same positions as the input names;
     * a name not found leaves null in its slot, and a null names array gives an empty result.
     */
    public static EssMemberProperties[] essOtlGetMembers(Object ctx,
                                                 long hOtl,
                                                 String [] memberNames)
                              throws EssException {

        try {
            int size = memberNames == null ? 0 : memberNames.length;
            EssMemberProperties[] returnStructs = new EssMemberProperties[size];
            long hMember;
            for (int i=0; i<size ; i++) {
                hMember = EssOlapPluginOutlineApi.essOtlFindMember(ctx, hOtl, memberNames [i]);
                if (hMember != 0) {
                  returnStructs[i] = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, hMember);
                }
            }
           return returnStructs;
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262168),th);
        }
    }

    /**
     * Resolves a member by its member ID and returns its properties, or null when the lookup
     * returns 0.
     */
    public static EssMemberProperties essOtlFindMemberInfoOnId(Object ctx,
                                                 long hOtl,
                                                 String memberId)
                              throws EssException {

        try {
            EssMemberProperties info = null;
            long hRef = EssOlapPluginOutlineApi.essOtlFindMemberOnId(ctx,
                                                                      hOtl,
                                                                      memberId);
            if (hRef != 0){
                info = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx,
                                                                          hOtl,
                                                                          hRef);
            }
            return info;
        }catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262169),th);
        }
    }

    /**
     * Replaces the stored properties of hMember with the converted memberProperties.
     */
    public static void essOtlSetMemberInfo(Object ctx,
                                   long hOtl,
                                   long hMember,
                                   EssMemberProperties memberProperties) throws EssException {

        try {
            EssOlapPluginOutlineApi.essOtlSetMemberInfo(ctx,
                                                        hOtl,
                                                        hMember,
                                                        convEssMemberPropertiesToEssOtlMemberInfo(memberProperties));
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262171),th);
        }
    }

    /**
     * Returns the first member of the outline; getChildMemberNames makes the same call when given
     * a parent of 0.
     */
    public static long essOtlGetFirstMember(Object ctx,
                                      long hOtl)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetFirstMember(ctx, hOtl);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262172),th);
        }
    }

    /**
     * Returns the first child of hRef; the code in this class treats a 0 result as no child.
     */
    public static long essOtlGetChild(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetChild(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262173),th);
        }
    }

    /**
     * Returns the parent of hRef; essOtlGetRelatedMemberNames treats 0 as no parent.
     */
    public static long essOtlGetParent(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetParent(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262174),th);
        }
    }

    /**
     * Returns the next sibling of hRef; a 0 result ends the sibling walk in getChildMemberNames.
     */
    public static long essOtlGetNextSibling(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetNextSibling(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262175),th);
        }
    }

    /**
     * Returns the previous sibling of hRef, with 0 meaning none as in essOtlGetRelatedMemberNames.
     */
    public static long essOtlGetPrevSibling(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetPrevSibling(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262176),th);
        }
    }

    /**
     * Returns the next member in the shared chain of hRef; getSharedMembers stops when this gives
     * 0.
     */
    public static long essOtlGetNextSharedMember(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetNextSharedMember(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262177),th);
        }
    }

    /**
     * Reads the member's last formula through its own API call, separate from
     * essOtlGetMemberFormula.
     */
    public static String essOtlGetMemberLastFormula(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetMemberLastFormula(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262178),th);
        }
    }
    /**
     * Returns the formula text of hRef as the API gives it.
     */
    public static String essOtlGetMemberFormula(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetMemberFormula(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262179),th);
        }
    }

    /**
     * Sets the formula text of hRef.
     */
    public static void essOtlSetMemberFormula(Object ctx,
                                      long hOtl,
                                      long hRef,
                                      String formula)   throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlSetMemberFormula(ctx, hOtl, hRef,formula);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262180),th);
        }
    }

    /**
     * Removes the formula of hRef.
     */
    public static void essOtlDeleteMemberFormula(Object ctx,
                                      long hOtl,
                                      long hRef)   throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlDeleteMemberFormula(ctx, hOtl, hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262181),th);
        }
    }

    /**
     * Returns the member's alias in aliasSet, turning a null from the API into an empty string so
     * callers of this method receive no null.
     */
    public static String essOtlGetMemberAlias(Object ctx,
                                      long hOtl,
                                      long hRef,
                                      String aliasSet)   throws EssException {
        try {
            String memberAlias = EssOlapPluginOutlineApi.essOtlGetMemberAlias(ctx,hOtl,hRef,aliasSet);
            return (memberAlias == null ? "" : memberAlias);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262182),th);
        }
    }

    /**
     * Package-private: returns the index of the named alias table as the API reports it.
     */
    static int essOtlGetAliasTableIndex(Object ctx,
                                        long hOtl,
                                        String aliasTableName)
                                        throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetAliasTableIndex(ctx,hOtl,aliasTableName);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(196628),th);
        }
    }

    /**
     * Sets the alias of hRef in aliasSet.
     */
    public static void essOtlSetMemberAlias(Object ctx,
                                      long hOtl,
                                      long hRef,
                                      String aliasSet,
                                      String alias)   throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlSetMemberAlias(ctx, hOtl, hRef, aliasSet, alias);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262183),th);
        }
    }

    /**
     * Removes the alias of hRef from aliasSet.
     */
    public static void essOtlDeleteMemberAlias(Object ctx,
                                      long hOtl,
                                      long hRef,
                                      String aliasSet)   throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlDeleteMemberAlias(ctx,hOtl,hRef,aliasSet);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262184),th);
        }
    }

    /**
     * Returns the extended comment of hRef.
     */
    public static String essOtlGetMemberCommentEx(Object ctx,
                                             long hOtl,
                                             long hRef) throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetMemberCommentEx(ctx,hOtl,hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262185),th);
        }
    }

    /**
     * Sets the extended comment of hRef.
     */
    public static void essOtlSetMemberCommentEx(Object ctx,
                                                long hOtl,
                                                long hRef,
                                                String comment) throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlSetMemberCommentEx(ctx,hOtl,hRef,comment);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262186),th);
        }
    }

    /**
     * Collects the user attributes of a dimension using a fixed predicate with query code 16 and a
     * window that starts at 0 and asks for at most 100 entries. The two-array overload further
     * down lets callers choose these values.
     */
    public static String[] essOtlGetDimensionUserAttributes(Object ctx,
                                                            long hOtl,
                                                            String dimension)
                                                           throws EssException {
        try {
            EssOtlPredicate predicate = new EssOtlPredicate();
            EssOtlMemberCounts counts = new EssOtlMemberCounts();
            predicate.setQuery(16L);
            predicate.setDimension(dimension);
            counts.setStart(0);
            counts.setMaxCount(100);
            return EssOlapPluginOutlineApi.essOtlGetDimensionUserAttributes(ctx, hOtl, predicate, counts);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262214),th);
        }
    }

    /**
     * Returns the user attributes attached to hRef.
     */
    public static String[] essOtlGetUserAttributes(Object ctx,
                                             long hOtl,
                                             long hRef) throws EssException {
        try {
            return EssOlapPluginOutlineApi.essOtlGetUserAttributes(ctx,hOtl,hRef);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262187),th);
        }
    }

    /**
     * Attaches userAttribute to hRef.
     */
    public static void essOtlSetUserAttribute(Object ctx,
                                         long hOtl,
                                         long hRef,
                                         String userAttribute) throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlSetUserAttribute(ctx,hOtl,hRef,userAttribute);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262188),th);
        }
    }

    /**
     * Removes userAttribute from hRef.
     */
    public static void essOtlDeleteUserAttribute(Object ctx,
                                            long hOtl,
                                            long hRef,
                                            String userAttribute) throws EssException {
        try {
            EssOlapPluginOutlineApi.essOtlDeleteUserAttribute(ctx,hOtl,hRef,userAttribute);
        } catch (Throwable th) {
            throw ex_olap(EssOrbPlugin.getMethodName(262189),th);
        }
    }


/**
 * Reads a five-element string array: query code and options as integers, then dimension and two
 * strings. A shorter array or a non-numeric code throws, and the calling wrapper rewraps the
 * exception.
 */
private static EssOtlPredicate convEssiOtlPredicateToEssOtlPredicate(String[] predicate) {
    EssOtlPredicate tmp = new EssOtlPredicate();
    tmp.setQuery(Integer.parseInt(predicate[0]));
    tmp.setOptions(Integer.parseInt(predicate[1]));
    tmp.setDimension(predicate[2]);
    tmp.setString1(predicate[3]);
    tmp.setString2(predicate[4]);
    return tmp;
}

/**
 * Flattens counts into four ints in the order start, max count, total count, return count, the
 * same order convEssiOtlMemberCountsToEssOtlMemberCounts reads.
 */
private static int[] convEssOtlMemberCountsToEssiOtlMemberCounts(EssOtlMemberCounts predCount) {
    int[] tmp = new int[4];
    tmp[0] = (int)predCount.getStart();
    tmp[1] = (int)predCount.getMaxCount();
    tmp[2] = (int)predCount.getTotalCount();
    tmp[3] = (int)predCount.getReturnCount();
    return tmp;
}

/**
 * Reads the four-int layout start, max, total, return into a new counts object.
 */
private static EssOtlMemberCounts convEssiOtlMemberCountsToEssOtlMemberCounts(int[] predCount) {
    EssOtlMemberCounts tmp = new EssOtlMemberCounts();
    tmp.setStart(predCount[0]);
    tmp.setMaxCount(predCount[1]);
    tmp.setTotalCount(predCount[2]);
    tmp.setReturnCount(predCount[3]);
    return tmp;
}

/**
 * Narrows each element with an int cast, so values outside the int range wrap: 4294967297 becomes
 * 1. A null array gives null.
 */
private static int[] conv_longArr_to_intArr(long[] largArr) {
    if (largArr == null) {
        return null;
    }
    int length = largArr.length;
    int[] iarr = new int[length];
    for (int i = 0; i < length; i++) {
        iarr[i] = (int)largArr[i];
    }
    return iarr;
}

/**
 * Widens each element to long without loss; a null array gives null.
 */
private static long[] conv_intArr_to_longArr(int[] iarr) {
    if (iarr == null) {
        return null;
    }
    int length = iarr.length;
    long[] largArr = new long[length];
    for (int i = 0; i < length; i++) {
        largArr[i] = (long)iarr[i];
    }
    return largArr;
}

/**
 * Runs a member query described by string and int arrays and returns the matching handles. The
 * counts object is built fresh from predCount, so anything the API writes into it is not copied
 * back into the caller's array.
 */
public static long[] essOtlQueryMembers(Object ctx,
                                       long hOtl,
                                       long hRef,
                                       String[] predicate,
                                       int[] predCount)
                             throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlQueryMembers(ctx,
                                               hOtl,
                                               hRef,
                                               convEssiOtlPredicateToEssOtlPredicate(predicate),
                                               convEssiOtlMemberCountsToEssOtlMemberCounts(predCount));
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(196612),th);
    }
}

/**
 * Runs a name query and returns three slots: the matching handles, their properties read with
 * cross-reference data, and an Integer count. The count is the total when predOptions has bit 8
 * set and the returned count otherwise, both read from the counts object after the call. With no
 * handles, slots 0 and 1 are null.
 */
public static Object[] essOtlQueryMembersByName(Object ctx,
                                            long hOtl,
                                            String name,
                                            int predType,
                                            int predOptions,
                                            String predDimension,
                                            String predString1,
                                            String predString2,
                                            int start,
                                            int maxcount) throws EssException {
    try {
        // Bit 256 is added to every options value sent; the count choice below tests the caller's
        // predOptions, and bit 8 does not overlap the added bit.
        int curOpt = 256;

        EssOtlPredicate pred = new EssOtlPredicate();
        pred.setQuery(predType);
        pred.setOptions(predOptions | curOpt);
        pred.setDimension(predDimension);
        pred.setString1(predString1);
        pred.setString2(predString2);

        // Return and total counts start at 0, so they stay 0 in the result if the API leaves them
        // untouched.
        EssOtlMemberCounts predCount = new EssOtlMemberCounts();
        predCount.setStart(start);
        predCount.setMaxCount(maxcount);
        predCount.setReturnCount(0);
        predCount.setTotalCount(0);

        EssMemberProperties[] ret = null;

        long[] members = EssOlapPluginOutlineApi.essOtlQueryMembersByName(ctx,
                                                                         hOtl,
                                                                         name,
                                                                         pred,
                                                                         predCount);

        Object[] outBox = new Object[3];
        if (members != null) {
            ret= new EssMemberProperties[members.length];
                	for (int i=0; i<members.length; i++) {
                		ret[i] = essOtlGetMemberInfo(ctx, hOtl, members [i],true);
                    }
        }
        outBox[0] = members;
        outBox[1] = ret;
        if ((predOptions & 8) > 0) {
            outBox[2] = new Integer((int)predCount.getTotalCount());
        }
        else {
            outBox[2] = new Integer((int)predCount.getReturnCount());
        }
        return outBox;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(196613),th);
    }
}

/**
 * Packs the attribute query arguments into one EssOtlAttributeQuery; the Attribute string array is
 * converted as a type code plus value.
 */
private static EssOtlAttributeQuery convEssiOtlAttributeQueryToEssOtlAttributeQuery(boolean bInputMemberHandle,
                                                                         int ulInputHMember ,
                                                                         String szInputMember ,
                                                                         short usInputMemberType ,
                                                                         short usOutputMemberType ,
                                                                         String[] Attribute ,
                                                                         short usOperation){

    EssOtlAttributeQuery newAttributeQuery = new EssOtlAttributeQuery();
        newAttributeQuery.setBInputMemberIsHandle(bInputMemberHandle);
        newAttributeQuery.setHMember(ulInputHMember);
        newAttributeQuery.setMember(szInputMember);
        newAttributeQuery.setInputMemberType(usInputMemberType);
        newAttributeQuery.setOutputMemberType(usOutputMemberType);
        newAttributeQuery.setAttribute(convEssiAttributeValueToEssAttributeValue(Attribute));
        newAttributeQuery.setOperation(usOperation);
        return newAttributeQuery;
}

/**
 * Returns the handles found by an attribute query built from the separate arguments.
 */
public static long[] essOtlQueryAttributes(Object ctx ,
                                     long hOtl ,
                                     boolean bInputMemberHandle ,
                                     int ulInputHMember ,
                                     String szInputMember ,
                                     short usInputMemberType ,
                                     short usOutputMemberType ,
                                     String[] AttributeArr ,
                                     short usOperation ) throws EssException {
    try {
      return EssOlapPluginOutlineApi.essOtlQueryAttributes(ctx ,
                                                                hOtl ,
                                                     convEssiOtlAttributeQueryToEssOtlAttributeQuery(bInputMemberHandle ,
                                                                                          ulInputHMember ,
                                                                                          szInputMember ,
                                                                                          usInputMemberType ,
                                                                                          usOutputMemberType ,
                                                                                          AttributeArr ,
                                                                                          usOperation));
    } catch (Throwable th) {
      throw ex_olap(EssOrbPlugin.getMethodName(196615),th);
    }
}



/**
 * Passes an array of member handles back to the API to be freed.
 */
public static void essOtlFreeMembers(Object ctx,
                                     long hOtl,
                                     long[] hMemberArr) throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlFreeMembers(ctx, hOtl, hMemberArr);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(196616),th);
    }
}

/**
 * Runs an extended member query and returns the handles, their properties with cross-reference
 * data and relatives' names, plus an Integer count equal to the number of handles, or 0 when there
 * are none. Only Exception is caught here, so an Error from the API is not rewrapped.
 */
public static Object[] essOtlQueryMembersEx(Object ctx,
                                           long hOtl,
                                           String member,
                                           String compare,
                                           int count) throws EssException {
    try {
        EssMemberProperties[] ret = null;

        long[] members = EssOlapPluginOutlineApi.essOtlQueryMembersEx(ctx,
                                                                     hOtl,
                                                                     member,
                                                                     compare,
                                                                     count).getMembers();

        if (members != null) {
            ret = new EssMemberProperties[members.length];
            for (int i=0; i<members.length; i++) {
                ret[i] = essOtlGetMemberInfo(ctx, hOtl, members[i],true);
                // Add the parent/Child/Prev and next members info
                try {
                    // Each relative is read in its own try: a failed lookup leaves only that name
                    // unset while the remaining fields and members are still processed. The field
                    // code chosen decides whether the value is stored as parent, child, previous
                    // or next name.
                    EssOtlFieldInfo field = EssOlapPluginOutlineApi.essOtlGetMemberField(ctx, hOtl, members[i],
                        4194304L, false);
                    ret[i].ParentMbrName = (String) field.getFieldValue();
                } catch (Throwable t) {}
                try {
                    EssOtlFieldInfo field = EssOlapPluginOutlineApi.essOtlGetMemberField(ctx, hOtl, members[i],
                        8388608L, false);
                    ret[i].ChildMbrName = (String) field.getFieldValue();
                } catch (Throwable t) {}
                try {
                    EssOtlFieldInfo field = EssOlapPluginOutlineApi.essOtlGetMemberField(ctx, hOtl, members[i],
                        2097152L, false);
                    ret[i].PrevMbrName = (String) field.getFieldValue();
                } catch (Throwable t) {}
                try {
                    EssOtlFieldInfo field = EssOlapPluginOutlineApi.essOtlGetMemberField(ctx, hOtl, members[i],
                        1048576L, false);
                    ret[i].NextMbrName = (String) field.getFieldValue();
                } catch (Throwable t) {}
            }
        }

        Object[] outBox = new Object[3];
        outBox[0] = members;
        outBox[1] = ret;
        // With null handles the count is 0 and slot 1 is also null.
        outBox[2] = (members == null ? new Integer(0) : new Integer(members.length));
        return outBox;

    } catch (Exception th) {
        throw ex_olap(EssOrbPlugin.getMethodName(196614),th);
    }
}

/**
 * Adds the alias combination combName on hMember made of firstPart and secondPart.
 */
public static void essOtlAddAliasCombination(Object ctx,
                                             long hOtl,
                                             long hMember,
                                             String combName,
                                             String firstPart,
                                             String secondPart)
                                             throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlAddAliasCombination(ctx,
                                                                    hOtl,
                                                                    hMember,
                                                                    combName,
                                                                    firstPart,
                                                                    secondPart);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262193),th);
    }
}

/**
 * Deletes the combination identified by combName and firstPart.
 */
public static void essOtlDeleteAliasCombination(Object ctx,
                                                long hOtl,
                                                long hMember,
                                                String combName,
                                                String firstPart)
                                                throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlDeleteAliasCombination(ctx,
                                                                    hOtl,
                                                                    hMember,
                                                                    combName,
                                                                    firstPart);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262194),th);
    }
}

/**
 * Collects all alias combinations of hMember by repeated essOtlGetNextAliasCombination calls, each
 * passing the first part of the previous answer and starting from an empty string. The walk stops
 * on a null answer, an empty first part or a null second part. Pairs are flattened, so (a, x) then
 * (b, y) give {"a", "x", "b", "y"}; no pairs give an empty array. Errors arrive already wrapped
 * from the called method.
 */
public static String[] essOtlGetAliasCombinations(Object ctx,
                                                  long hOtl,
                                                  long hMember,
                                                  String combName)
                                                  throws EssException {
    final Vector vec = new Vector();
    String[] answer = new String [2];
    answer[0] = "";
    while ((answer = essOtlGetNextAliasCombination(ctx, hOtl, hMember, combName, answer[0])) != null) {
        final String name1 = answer[0];
        final String name2 = answer[1];
        if (name1.equals("") || name2 == null) {
            break;
        }
        // Stores the returned array itself; its first element is also the cursor for the next
        // call.
        vec.add (answer);
    }
    final int size = vec.size();
    if (size == 0) {
            return new String [0];
    }
    answer = new String [size*2];
    int ix = 0;
    for (int i=0; i<size; i++) {
        String[] tmp = (String[]) vec.elementAt(i);
        answer [ix++] = tmp[0];
        answer [ix++] = tmp[1];
    }
    return answer;
}

/**
 * Returns the combination that follows lastPart1; essOtlGetAliasCombinations treats a null answer,
 * an empty first part or a null second part as the end.
 */
public static String[] essOtlGetNextAliasCombination(Object ctx,
                                                     long hOtl,
                                                     long hMember,
                                                     String combName,
                                                     String lastPart1)
                                                     throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlGetNextAliasCombination(ctx,
                                                                            hOtl,
                                                                            hMember,
                                                                            combName,
                                                                            lastPart1);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262196),th);
    }
}

/**
 * Creates an alias table named aliasSetName.
 */
public static void essOtlCreateAliasTable(Object ctx,
                                          long hOtl, String aliasSetName)
                                          throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlCreateAliasTable(ctx,hOtl,aliasSetName);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262197),th);
    }
}

/**
 * Copies the table oldAliasTableName into aliasSetName; replace is forwarded to the API.
 */
public static void essOtlCopyAliasTable(Object ctx,
                                        long hOtl,
                                        String aliasSetName,
                                        String oldAliasTableName,
                                        boolean replace) throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlCopyAliasTable(ctx,hOtl,aliasSetName,oldAliasTableName,replace);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262198),th);
    }
}

/**
 * Renames an alias table; the new name is the first string argument and the old name the second.
 */
public static void essOtlRenameAliasTable(Object ctx,
                                          long hOtl,String newname,String oldname)
                                          throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlRenameAliasTable(ctx,hOtl,newname,oldname);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262199),th);
    }
}

/**
 * Clears the named alias table.
 */
public static void essOtlClearAliasTable(Object ctx, long hOtl, String aliasSetName)
                                          throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlClearAliasTable(ctx,hOtl,aliasSetName);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262200),th);
    }
}


/**
 * Deletes the named alias table.
 */
public static void essOtlDeleteAliasTable(Object ctx,
                                          long hOtl,String aliasSetName)
                                          throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlDeleteAliasTable(ctx,hOtl,aliasSetName);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262201),th);
    }
}

/**
 * Names generation genNumber of dimension dimName; uniqueNess is forwarded to the API.
 */
public static void essOtlSetGenName(Object ctx,
                                  long hOtl,
                                  String dimName,
                                  short genNumber,
                                  String genName,
                                  boolean uniqueNess)
                                  throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlSetGenName(ctx,hOtl,dimName,genNumber,genName,uniqueNess);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262202),th);
    }
}

/**
 * Returns the name of generation genNumber in dimName.
 */
public static String essOtlGetGenName(Object ctx,
                                    long hOtl,
                                    String dimName,
                                    short genNumber)
                                    throws EssException {
    try {
            return EssOlapPluginOutlineApi.essOtlGetGenName(ctx,hOtl,dimName,genNumber);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262203),th);
    }
}

/**
 * Returns the generation name with its uniqueness flag as {name, uniqueness}, the flag turned into
 * a string by concatenation, or null when the API returns nothing.
 */
public static String[] essOtlGetGenNameEx(Object ctx,
                             long hOtl,
                             String dimName,
                             short genNumber)
                             throws EssException {
    try {
        String[] ret = null;
        EssOtlGenLevelName xtra = EssOlapPluginOutlineApi.essOtlGetGenNameEx(ctx,hOtl,dimName,genNumber);
        if (xtra == null) return null;
        ret = new String [2];
        ret[0] = xtra.getName();
        ret[1] = xtra.getUniqueness() + "";
        return ret;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262204),th);
    }
}

/**
 * Produces {number, name} with the number as a decimal string;
 * convEssiOtlGenLevelNameToEssOtlGenLevelName reads the same layout.
 */
private static String[] convEssOtlGenLevelNameToEssiOtlGenLevelName(EssOtlGenLevelName o) {
    return new String[]{o.getNumber()+"", o.getName()};
}

/**
 * Reads {number, name}; the number must parse as a short or a NumberFormatException follows.
 */
private static EssOtlGenLevelName convEssiOtlGenLevelNameToEssOtlGenLevelName(String[] o) {
    final EssOtlGenLevelName tmp = new EssOtlGenLevelName();
    tmp.setNumber(Short.parseShort(o[0]));
    tmp.setName(o[1]);
    return tmp;
}

// returns four strings per generation: number, name, name from the second query, uniqueness
public static String[] essOtlGetGenNames(Object ctx,
                            long hOtl,
                            String dimName)
                            throws EssException {
    try {
           // Queries the generation names twice, with selectors 2 and 0; the first result sets the
           // length and supplies number and name, the second supplies a name and uniqueness at the
           // same index. Two generations give eight strings. The second array is indexed by the
           // first one's positions, so it must hold at least as many entries.
           EssOtlGenLevelName[] unames = EssOlapPluginOutlineApi.essOtlGetGenNames(ctx,hOtl,dimName,2);
           // A null first result gives an empty array without running the second query.
           if (unames == null) {
               return new String[]{};
           }

           EssOtlGenLevelName[] enames = EssOlapPluginOutlineApi.essOtlGetGenNames(ctx,hOtl,dimName,0);
           int numLevels = unames.length;
           String[] ret = new String[numLevels*4];
           for (int i = 0; i < numLevels; i++)
           {
               ret[i*4] = (new Short(unames[i].getNumber())).toString();
               ret[i*4+1] = unames[i].getName();
               ret[i*4+2] = enames[i].getName();
               ret[i*4+3] = enames[i].getUniqueness()+"";
           }
           return ret;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262205),th);
    }
}

/**
 * Removes the name of generation genNumber in dimName.
 */
public static void essOtlDeleteGenName(Object ctx,
                                     long hOtl,
                                     String dimName,
                                     short genNumber)
                                     throws EssException {
    try {
            EssOlapPluginOutlineApi.essOtlDeleteGenName(ctx,hOtl,dimName,genNumber);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262207),th);
    }
}

/**
 * Names level levelNumber of dimension dimName; uniqueNess is forwarded to the API.
 */
public static void essOtlSetLevelName(Object ctx,
                                    long hOtl,
                                    String dimName,
                                    short levelNumber,
                                    String levelName,
                                    boolean uniqueNess)
                                    throws EssException {
    try {
            EssOlapPluginOutlineApi.essOtlSetLevelName(ctx,hOtl,dimName,levelNumber,levelName,uniqueNess);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262208),th);
    }
}

/**
 * Returns the name of level levelNumber in dimName.
 */
public static String essOtlGetLevelName(Object ctx,
                                      long hOtl,
                                      String dimName,
                                      short levelNumber)
                                      throws EssException {
    try {
            return EssOlapPluginOutlineApi.essOtlGetLevelName(ctx,hOtl,dimName,levelNumber);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262209),th);
    }
}

/**
 * Returns the level name with its uniqueness flag as {name, uniqueness}, or null when the API
 * returns nothing, in the same form as essOtlGetGenNameEx.
 */
public static String[] essOtlGetLevelNameEx(Object ctx,
                               long hOtl,
                               String dimName,
                               short levelNumber)
                               throws EssException {
    try {
        String[] ret = null;
        EssOtlGenLevelName xtra = EssOlapPluginOutlineApi.essOtlGetLevelNameEx(ctx,hOtl,dimName,levelNumber);
        if (xtra == null) return null;
        ret = new String [2];
        ret[0] = xtra.getName();
        ret[1] = xtra.getUniqueness() + "";
        return ret;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262210),th);
    }
}

// returns four strings per level: number, name, name from the second query, uniqueness
public static String[] essOtlGetLevelNames(Object ctx,
                                           long hOtl,
                                           String dimName)
                                           throws EssException {
    try {
           // Same scheme as essOtlGetGenNames applied to levels: four strings per level from two
           // queries with selectors 2 and 0, and an empty array when the first query returns null.
           EssOtlGenLevelName[] unames = EssOlapPluginOutlineApi.essOtlGetLevelNames(ctx,hOtl,dimName,2);
           if (unames == null) {
               return new String[]{};
           }

           EssOtlGenLevelName[] enames = EssOlapPluginOutlineApi.essOtlGetLevelNames(ctx,hOtl,dimName,0);
           int numLevels = unames.length;
           String[] ret = new String[numLevels*4];
           for (int i = 0; i < numLevels; i++)
           {
               ret[i*4] = (new Short(unames[i].getNumber())).toString();
               ret[i*4+1] = unames[i].getName();
               ret[i*4+2] = enames[i].getName();
               ret[i*4+3] = enames[i].getUniqueness()+"";
           }
           return ret;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262211),th);
    }
}

/**
 * Removes the name of level levelNumber in dimName.
 */
public static void essOtlDeleteLevelName(Object ctx,
                                       long hOtl,
                                       String dimName,
                                       short levelNumber)
                                       throws EssException {
     try {
              EssOlapPluginOutlineApi.essOtlDeleteLevelName(ctx,hOtl,dimName,levelNumber);
      } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262213),th);
    }
}

/**
 * Caller-controlled form of the user-attribute query: the predicate comes from a five-string array
 * and the window from the four-int counts layout. Failures are reported under the same method name
 * as the dimension-name overload.
 */
public static String[] essOtlGetDimensionUserAttributes(Object ctx,
                                                       long hOtl,
                                                       String[] predicate,
                                                       int[] predCount)
                                                       throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlGetDimensionUserAttributes(ctx,
                                                       hOtl,
                                                       convEssiOtlPredicateToEssOtlPredicate(predicate),
                                                       convEssiOtlMemberCountsToEssOtlMemberCounts(predCount));
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262214),th);
    }
}


public static String[] essOtlGetAssociatedAttributesInfo(Object ctx,
                                                         long hOtl,
                                                         long hRef)
                                                         throws EssException {

    throw new EssException(DsfResourceBundle.sm_getString("Not_implemented"));
}

/**
 * Returns the alias of the DTS member dtsmember in aliasTable.
 */
public static String essOtlGetDTSMemberAlias(Object ctx,
                                            long hOtl,
                                            String dtsmember,
                                            String aliasTable)
                                            throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlGetDTSMemberAlias(ctx, hOtl, dtsmember, aliasTable);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262216),th);
    }
}

/**
 * Sets the alias of the DTS member dtsmember in aliastable.
 */
public static void essOtlSetDTSMemberAlias(Object ctx,
                                             long hOtl,
                                             String dtsmember,
                                             String aliastable,
                                             String alias)
                                             throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlSetDTSMemberAlias(ctx, hOtl, dtsmember, aliastable, alias);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262217),th);
    }
}

 /**
  * Removes the alias of the DTS member dtsmember from aliastable.
  */
 public static void essOtlDeleteDTSMemberAlias(Object ctx,
                                             long hOtl,
                                             String dtsmember,
                                             String aliastable)
                                             throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlDeleteDTSMemberAlias(ctx, hOtl, dtsmember, aliastable);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262218),th);
    }
}


/**
 * Enables or disables the DTS member at generation gen according to enable.
 */
public static void essOtlEnableDTSMember(Object ctx,
                                         long hOtl,
                                         String dtsmember,
                                         short gen,
                                         boolean enable)
                                         throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlEnableDTSMember(ctx,
                                                     hOtl,
                                                     dtsmember,
                                                     gen,
                                                     enable);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262219),th);
    }
}

/**
 * Returns enabled DTS members as {member, generation} pairs flattened into one array, the
 * generation as a decimal string; a null API result gives an empty array.
 */
public static String[] essOtlGetEnabledDTSMembers(Object ctx,
                                                long hOtl)
                                                throws EssException {
    try {
        EssOtlDTSMemberInfo[] tmp =  EssOlapPluginOutlineApi.essOtlGetEnabledDTSMembers(ctx,hOtl);
        if (tmp == null) return new String[0];
        int numMembers = tmp.length;
        String[] ret = new String[numMembers*2];
        for (int i = 0; i < numMembers; i++) {
          ret[2*i] = tmp[i].getDTSMember();
          ret[2*i+1] = tmp[i].getGen()+"";
        }
        return ret;
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262220),th);
    }
}


/**
 * Associates the attribute member hAttrMember with the base member hBaseMember, both given as
 * handles.
 */
public static void essOtlAssociateAttributeMember(Object ctx,
                                                  long hOtl,
                                                  long hBaseMember,
                                                  long hAttrMember)
                                                  throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlAssociateAttributeMember(ctx,hOtl,hBaseMember,hAttrMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262221),th);
    }
}


/**
 * Name-based association: the base member is found by name and the attribute member is the first
 * handle returned by essOtlFindAttributeMembers with attrMemberName as szAttrMbrPrefix and an
 * empty calc dimension. This overload has no catch, and an empty search result makes the [0]
 * access throw ArrayIndexOutOfBoundsException unwrapped.
 */
public static void essOtlAssociateAttributeMember(Object ctx,
                                                  long hOtl, String memberName,
                                                  String attrMemberName)
                                                  throws EssException {
    essOtlAssociateAttributeMember(ctx,hOtl,essOtlFindMember(ctx,hOtl,memberName),essOtlFindAttributeMembers(ctx,hOtl,attrMemberName,"")[0]);
}

/**
 * Removes the association between hBaseMember and hAttrMember.
 */
public static void essOtlDisassociateAttributeMember(Object ctx,
                                                  long hOtl,
                                                  long hBaseMember,
                                                  long hAttrMember)
                                                  throws EssException {
    try {
        EssOlapPluginOutlineApi.essOtlDisassociateAttributeMember(ctx,hOtl,hBaseMember,hAttrMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262223),th);
    }
}

/**
 * Associates the attribute dimension hAttrDim with the base dimension hBaseDim.
 */
public static void essOtlAssociateAttributeDimension(Object ctx,
                                                     long hOtl,
                                                     long hBaseDim,
                                                     long hAttrDim)
                                                     throws EssException {
    try {
           EssOlapPluginOutlineApi.essOtlAssociateAttributeDimension(ctx, hOtl, hBaseDim, hAttrDim);
   } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262224),th);
   }
}

/**
 * Removes the association between the base dimension hBaseDim and the attribute dimension
 * hAttrDim.
 */
public static void essOtlDisassociateAttributeDimension(Object ctx,
                                                        long hOtl,
                                                        long hBaseDim,
                                                        long hAttrDim)
                                                        throws EssException {
    try {
           EssOlapPluginOutlineApi.essOtlDisassociateAttributeDimension(ctx, hOtl, hBaseDim, hAttrDim);
   } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262225),th);
   }
}

/**
 * Returns the handles of the attribute members associated with hBaseMember.
 */
public static long[] essOtlGetAssociatedAttributes(Object ctx,
                                                   long hOtl,
                                                   long hBaseMember)
                                                   throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlGetAssociatedAttributes(ctx,hOtl,hBaseMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262226),th);
    }
}


/**
 * Copies the thirteen attribute specification fields from EssOutlineProperties, the same fields
 * essOtlGetOutlineInfo passes to setAttributeSpecs when reading.
 */
private static EssAttributeSpecs convEssiAttributeSpecseToEssAttributeSpecs(EssOutlineProperties source) {
  EssAttributeSpecs retval = new EssAttributeSpecs();
  retval.setGenNameBy(source.usGenNameBy);
  retval.setUseNameOf(source.usUseNameOf);
  retval.setDelimiter(source.cDelimiter);
  retval.setDateFormat(source.usDateFormat);
  retval.setBucketingType(source.usBucketingType);
  retval.setDefaultTrueString(source.pszDefaultTrueString);
  retval.setDefaultFalseString(source.pszDefaultFalseString);
  retval.setDefaultAttrCalcDimName(source.pszDefaultAttrCalcDimName);
  retval.setDefaultSumMbrName(source.pszDefaultSumMbrName);
  retval.setDefaultCountMbrName(source.pszDefaultCountMbrName);
  retval.setDefaultAverageMbrName(source.pszDefaultAverageMbrName);
  retval.setDefaultMinMbrName(source.pszDefaultMinMbrName);
  retval.setDefaultMaxMbrName(source.pszDefaultMaxMbrName);
  return retval;
}

/**
 * Makes applname and dbname the active application and database and returns the API's short
 * result; restructureCube performs this same step first.
 */
public static short essSetActive(Object ctx,
                                 String applname,
                                 String dbname) throws EssException {
    try {
        return EssOlapPluginOutlineApi.essSetActive(ctx,applname,dbname);
    } catch (Throwable th){
        throw ex_olap(EssOrbPlugin.getMethodName(65559),th);
    }
}

/**
 * Returns the handles of attribute members found for szAttrMbrPrefix, with szAttrCalcDim forwarded
 * to the API.
 */
public static long [] essOtlFindAttributeMembers(Object ctx,
                                                 long   hOtl,
                                                 String szAttrMbrPrefix,
                                                 String szAttrCalcDim)
                                                 throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlFindAttributeMembers(ctx,
                                                                  hOtl,
                                                                  szAttrMbrPrefix,
                                                                  szAttrCalcDim);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262229),th);
    }
}

/**
 * Returns the API's name-uniqueness flag for the dimension hDimension.
 */
public static boolean essOtlGetDimNameUniq(Object ctx,
                                           long hOtl,
                                           long hDimension)
                                           throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlGetDimNameUniq(ctx, hOtl, hDimension);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262231),th);
    }
}

/**
 * Sets the name-uniqueness flag of hDimension to bNameUniq.
 */
public static void essOtlSetDimNameUniq(Object ctx,
                                        long hOtl,
                                        long hDimension,
                                        boolean bNameUniq)
                                        throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetDimNameUniq(ctx, hOtl, hDimension, bNameUniq);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262230),th);
    }
}

/**
 * Returns the original member name of hMember as the API stores it.
 */
public static String essOtlGetOriginalMemberName(Object ctx,
                                                 long hOtl,
                                                 long hMember)
                                                 throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetOriginalMemberName(ctx, hOtl, hMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262232),th);
    }
}

/**
 * Sets the original member name of hMember to cNewMemberName.
 */
public static void essOtlSetOriginalMemberName(Object ctx,
                                                 long hOtl,
                                                 long hMember,
                                                 String cNewMemberName)
                                                 throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetOriginalMemberName(ctx, hOtl, hMember, cNewMemberName);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262233),th);
    }
}

/**
 * Assigns the member ID cMemberID to hMember; essOtlFindMemberInfoOnId looks members up by such
 * IDs.
 */
public static void essOtlSetMemberId(Object ctx,
                                     long hOtl,
                                     long hMember,
                                     String cMemberID)
                                     throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetMemberId(ctx, hOtl, hMember, cMemberID);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262234),th);
    }
}

/**
 * Removes the member ID of hMember.
 */
public static void essOtlDeleteMemberId(Object ctx,
                                        long hOtl,
                                        long hMember)
                                        throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlDeleteMemberId(ctx, hOtl, hMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262235),th);
    }
}

/**
 * Returns whether the name of hMember is unique within its dimension, as reported by the API.
 */
public static boolean essOtlIsMemberNameUniqueWithinDim(Object ctx,
                                                        long hOtl,
                                                        long hMember)
                                                        throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlIsMemberNameUniqueWithinDim(ctx, hOtl, hMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262236),th);
    }
}

/**
 * Same uniqueness check limited to one generation or level: useLevels chooses which, and
 * levelOrGenNumber gives its number.
 */
public static boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel(Object ctx,
                                                        long hOtl,
                                                        long hMember,
                                                        boolean useLevels,
                                                        short levelOrGenNumber)
                                                        throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlIsMemberNameUniqueWithinDimAtGenLevel(ctx,
                                                                           hOtl,
                                                                           hMember,
                                                                           useLevels,
                                                                           levelOrGenNumber);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262237),th);
    }
}

/**
 * Returns the API's count of members in the dimension sharing hMember's name.
 */
public static long essOtlGetCountOfDupMemberNameInDim(Object ctx,
                                                      long hOtl,
                                                      long hMember)
                                                       throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetCountOfDupMemberNameInDim(ctx,
                                                                       hOtl,
                                                                       hMember);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262238),th);
    }
}

/**
 * Returns the API's hybrid-children flag for the outline.
 */
public static boolean essOtlDimensionHasHybridChildren(Object ctx, long hOtl)
throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlDimensionHasHybridChildren(ctx, hOtl);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262239),th);
    }
}


/**
 * Returns the aggregation level usage of hLevel as a short code from the API.
 */
public static short essOtlGetAggLevelUsage(Object ctx,
                                           long hOtl,
                                           long hLevel)
                                           throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetAggLevelUsage(ctx,
                                                                       hOtl,
                                                                       hLevel);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262242),th);
    }
}

/**
 * Sets the aggregation level usage of hLevel to usLevelUsage.
 */
public static void essOtlSetAggLevelUsage(Object ctx,
                                          long hOtl,
                                          long hLevel,
                                          short usLevelUsage)
                                          throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetAggLevelUsage(ctx,
                                                    hOtl,
                                                    hLevel,
                                                    usLevelUsage);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262243),th);
    }
}

/**
 * Returns the handle of the outline's compression dimension.
 */
public static long essOtlGetASOCompressionDimension(Object ctx,
                                                    long hOtl)
                                                    throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetASOCompressionDimension(ctx,
                                                    hOtl);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262244),th);
    }
}

/**
 * Makes hDimension the outline's compression dimension.
 */
public static void essOtlSetASOCompressionDimension(Object ctx,
                                                    long hOtl,
                                                    long hDimension)
                                                    throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetASOCompressionDimension(ctx,
                                                    hOtl,hDimension);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262245),th);
    }
}

/**
 * Returns the number of query hints in the outline.
 */
public static short essOtlGetNumQueryHints(Object ctx,
                                           long hOtl)
                                           throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetNumQueryHints(ctx, hOtl);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262246),th);
    }
}

/**
 * Returns the query hint size reported by the API.
 */
public static short essOtlGetQueryHintSize(Object ctx,
                                           long hOtl)
                                           throws EssException {
    try {
       return EssOlapPluginOutlineApi.essOtlGetQueryHintSize(ctx, hOtl);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262247),th);
    }
}

/**
 * Deletes the query hint at usIndex.
 */
public static void essOtlDeleteQueryHint(Object ctx,
                                         long hOtl,
                                         short usIndex)
                                         throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlDeleteQueryHint(ctx, hOtl, usIndex);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262248),th);
    }
}

/**
 * Adds a query hint given as an array of member handles.
 */
public static void essOtlAddQueryHint(Object ctx,
                                     long hOtl,
                                     long [] hHint)
                                    throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlAddQueryHint(ctx, hOtl, hHint);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262249),th);
    }
}

/**
 * Returns the members of the hint at usIndex as properties, one per handle in hint order; a null
 * handle array from the API gives an empty array, returned after the try.
 */
public static EssMemberProperties[] essOtlGetQueryHint(Object ctx,
                                                         long hOtl,
                                                         short usIndex,
                                                         short usType)
                                                         throws EssException {
    try {
       long [] hHint = EssOlapPluginOutlineApi.essOtlGetQueryHint(ctx, hOtl, usIndex, usType);
       if (hHint != null) {
            final EssMemberProperties[] members = new EssMemberProperties [hHint.length];
            for (int i=0; i<hHint.length; i++) {
                   members[i] = EssOlapPluginOutlineApi.essOtlGetMemberInfo(ctx, hOtl, hHint[i]);
            }
            return members;
        }
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262250),th);
    }
    return new EssMemberProperties[0];
}

/**
 * Replaces the hint at usIndex with the given handles.
 */
public static void essOtlSetQueryHint(Object ctx,
                                     long hOtl,
                                     short usIndex,
                                     long [] hHint)
                                    throws EssException {
    try {
       EssOlapPluginOutlineApi.essOtlSetQueryHint(ctx, hOtl, usIndex, hHint);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(262251),th);
    }
}

/**
 * Returns the generation info of genNum in dim as an int array straight from the API.
 */
public static int[] essOtlQueryGenerationInfo(Object ctx,
                                     long hOtl,
                                     String dim,
                                     int genNum)
                                      throws EssException {
    try {
        return EssOlapPluginOutlineApi.essOtlQueryGenerationInfo(ctx,
                                                                      hOtl,
                                                                      dim,
                                                                      genNum);
    } catch (Throwable th) {
        throw ex_olap(EssOrbPlugin.getMethodName(196629),th);
    }
}

// Maps outline API errors to OLAP messages.
private String errMsg(Throwable t) {
   // An API exception is turned into a message looked up by its error number; any other throwable
   // gives its own message.
   if (t instanceof EssMAPIException)
  {
     EssMAPIException mapiEx = (EssMAPIException)t;
     return EssErrorMessages.getOlapMessage(mapiEx.getErrorNo());
  }
  else
    return t.getMessage();
}

/**
 * Instance form that forwards a null method name to the two-argument ex_olap.
 */
private EssException ex_olap(Throwable t) {
    return ex_olap(null, t);
}

/**
 * Every ex_olap call in this class ends here, delegating to EssOrbPluginDirect.ex_olap with the
 * method name and cause.
 */
private static EssException ex_olap(String methodName, Throwable t) {
    return EssOrbPluginDirect.ex_olap(methodName, t);
}


/**
 * Holds the state of one outline session: the instance, context and outline handles, the
 * application, database and host names, connection details and the flags used when the outline was
 * opened. The full constructor sets handles, names and flags; the no-argument constructor leaves
 * them at their Java defaults.
 */
public static class EssSessionContext
{
  private long           hInst;
  private long           hCtx;
  private long           hOtl;
  private String         m_appname;
  private String         m_dbname;
  private String         m_olapHostName;
  /**
   * Created with capacity 2 by the full constructor and left null by the no-argument one.
   */
  private Hashtable      m_outlines;
  private int            m_state;
  /**
   * Changed only through the package-private results-pending methods below.
   */
  private boolean        bResultsPending = false;
  private int            m_serverport;
  private int            m_loginid;
  private boolean        m_bLocal;
  /**
   * Public context object, the same kind of value the outer class methods take as ctx.
   */
  public Object          ctx;
  public  boolean          lock;
  public boolean          readOnly;
  public boolean          isOpenOutline = false;
  public boolean          queryOverCache = false;
  public boolean          isCubeActive;

  public EssCubeViewConnCxt cubeViewConnCxt = null;




  /**
   * Leaves every handle at 0, the names null and the outline table null.
   */
  public EssSessionContext()
  {
  m_outlines = null;
  }


	/**
	 * Stores the handles, names and open flags as given and creates the outline table; state,
	 * port, login ID, local flag and isCubeActive keep their defaults.
	 */
	public EssSessionContext(long hOtl, long hCtx, Object ctx, long hInst, String hostName, String appName, String dbName, boolean lockValue, boolean readOnlyValue, boolean isOpenOutlineValue, boolean queryOverCacheValue)
	{
		this.hOtl = hOtl;
		this.hCtx = hCtx;
		this.ctx  = ctx;
		this.hInst = hInst;
		m_olapHostName = hostName;
		m_appname = appName;
		m_dbname  = dbName;
		m_outlines = new Hashtable(2);
		lock = lockValue;
		readOnly = readOnlyValue;
		isOpenOutline = isOpenOutlineValue;
		queryOverCache = queryOverCacheValue;
	}

  public String getAppName(){
    return m_appname;
  }

  public void setAppName(String appName)
  {
    m_appname = appName;
  }

  public void setDBName(String dbName)
  {
    m_dbname = dbName;
  }

  public String getDBName()
  {
    return m_dbname;
  }

  public long getOutlineHandle()
  {
    return hOtl;
  }

  public void setOutlineHandle(long handle)
  {
    hOtl = handle;
  }

  public long getContextHandle()
  {
    return hCtx;
  }

  public long getInstanceHandle()
  {
    return hInst;
  }

  public void close()
  {

  }

  /**
   * Marks results as pending; getResultsPending reports true until clearResultsPending runs.
   */
  void setResultsPending() {
    bResultsPending = true;
  }

  boolean getResultsPending() {
    return bResultsPending;
  }

  void clearResultsPending() {
    bResultsPending = false;
  }

  public void setLoginID(int loginID)
  {
    m_loginid = loginID;
  }

  public int  getLoginID()
  {
    return m_loginid;
  }

  public void setServerPort(int port)
  {
    m_serverport = port;
  }

  public int  getServerPort()
  {
    return m_serverport;
  }


  public String getOlapHostName()
  {
    return m_olapHostName;
  }








  /**
   * Stores a connection state code as given; nothing in this class interprets it.
   */
  public void setState( int olapConnectState)
  {
    m_state = olapConnectState;
  }

  public int getState()
  {
    return m_state;
  }




  /**
   * Records whether the session is local, as reported later by getIfLocal.
   */
  public void setIfLocal(boolean islocal)
  {
    m_bLocal = islocal;
  }


  public boolean  getIfLocal()
  {
    return m_bLocal;
  }



}

  /**
   * Loads the outline API once: the static flag is set only after initAPI succeeds, so a failed
   * load is attempted again on the next call. An EssMAPIException becomes an EssException whose
   * message is the resource-bundle text followed by the API error message; other exceptions pass
   * through unchanged.
   */
  private static void loadOtlApiJniDll() throws EssException {
  if (!s_otlApiJniDllLoaded) {
      try {
        EssOlapPluginOutlineApi.initAPI(null);
        s_otlApiJniDllLoaded = true;
      }
      catch (EssMAPIException ex) {
        throw new EssException(DsfResourceBundle.sm_getString("Cannot_load_eds_library.") + " " +
                               ex.getErrorMessage());
      }
    }
  }

/**
 * Reads a four-string array: member name, dimension name, then type code and value, which the
 * attribute converter turns into the attribute value.
 */
private static EssAttributeInfo convEssiAttributeInfoToEssAttributeInfo(String[] attrInfo) {
  EssAttributeInfo retVal = new EssAttributeInfo();
  retVal.setMbrName(attrInfo[0]);
  retVal.setDimName(attrInfo[1]);
  retVal.setAttribute(convEssiAttributeValueToEssAttributeValue(new String [] {attrInfo[2], attrInfo[3]}));
  return retVal;
}

/**
 * Copies the outline settings including the alias table count and names; the names go out as
 * given, so tables hidden on the read side are not added back here.
 */
private static EssOtlOutlineInfo convEssiOtlOutlineInfoToEssOtlOutlineInfo(EssOutlineProperties source) {
    EssOtlOutlineInfo otlInfo = new EssOtlOutlineInfo();
    otlInfo.setIfCaseSensitive(source.caseSensitive);
    otlInfo.setOutlineType(source.outlineType);
    otlInfo.setIfAutoConfigure(source.autoConfigure);
    otlInfo.setIfNonUniqueName(source.nonUniqueName);
    otlInfo.setIfEnableVaryingAttrs(source.varyingAttrs);
    otlInfo.setNumAliasTables(source.numAliasTables);
    otlInfo.setPAliasTables(source.aliasTables);
    return otlInfo;
}


  /**
   * Builds an object definition whose agent handle is the value of ctx when ctx is a Long, and 0
   * for any other context, including the long array from openOutlineConnection.
   */
  private static EssObjectDef createObjectDef(Object ctx, String app, String db, String name, long type)
  {

   long hAgent = 0;
   if (ctx instanceof Long)
     hAgent=((Long)ctx).longValue();
   return new EssObjectDef(hAgent, app, db, name, type);
  }


  /**
   * False until loadOtlApiJniDll succeeds; shared by all callers of the class.
   */
  private static boolean s_otlApiJniDllLoaded;
}
