/*
 * Maps numeric method ids to method names, and turns a call into one Serializable[] with the id,
 * the session id and the arguments. On the client side, invoke builds that array and send passes
 * it to the subclass's invokeMethod; a returned Throwable is rethrown as an EssException. On the
 * server side, _invokeMethod looks up the name for the id and calls the first public instance
 * method of the concrete plugin class whose name matches and whose parameters accept the
 * arguments, boxing primitives for the check. The id table is built once per class load and is
 * shared by every plugin; session properties belong to each instance.
 */
package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Base of the ORB plugins. A call travels between client and server as one Serializable[]:
 * the method id (Integer), the session id (String), then the method's arguments. The ids are
 * fixed below (65537 on: main API, 131073 on: cube views, 196609 on: member selection, 262145 on:
 * outlines, 327682 on: MaxL statements); a client plugin sends the array (invokeMethod) and the
 * server's plugin runs it on its public method of that name (_invokeMethod). The SV form of a
 * method reports under the method's id; 13, 131074, 131075, 196610 and 196617 to 196627 are given
 * here to calls that had no id.
 */
public abstract class EssOrbPlugin
{
    /** Id of the session the plugin serves; null until signed on. */
    protected String m_sessId;

    /** Main context handle of the login of the last cube view operation. */
    protected long m_lastLoginIdCtx;

    /** Properties of the plugin's session, e.g. "UserName". */
    private final Hashtable m_properties = new Hashtable();

    /** Method ids and names. */
    private static final String[] s_methods = {
        "1 signOn", "3 signOff", "7 getSessions", "13 getDomainStoreObjectNames", "39 copyAppOrCubeAcrossServers", "65537 essMainLogin",
        "65538 essMainSetOlapPassword", "65539 essMainLogout", "65540 essMainCreateLocalContext",
        "65541 essMainDeleteLocalContext", "65542 essMainGetAPIVersion", "65543 essMainGetVersion",
        "65544 essMainLoginAndGetAppCubeNames", "65546 essMainLogoutUser", "65547 essMainLogSize",
        "65548 essMainShutdownServer", "65549 essMainValidateHCtx", "65550 essMainWriteToLogFile",
        "65551 essMainListAliases", "65552 essMainLoadAlias", "65553 essMainGetAlias",
        "65554 essMainSetAlias", "65555 essMainDisplayAlias", "65556 essMainRemoveAlias",
        "65557 essMainClearAliases", "65558 essMainGetActive", "65559 essMainSetActive",
        "65560 essMainClearActive", "65561 essMainListApplications", "65562 essMainCreateApplication",
        "65563 essMainCreateStorageTypedApplication", "65564 essMainDeleteApplication",
        "65565 essMainRenameApplication", "65566 essMainCopyApplication", "65567 essMainGetApplicationInfoEx",
        "65568 essMainGetApplicationState", "65569 essMainSetApplicationState",
        "65570 essMainGetApplicationInfo", "65571 essMainLoadApplication", "65572 essMainUnloadApplication",
        "65573 essMainCheckAttributes", "65574 essMainGetAssociatedAttributesInfo",
        "65575 essMainGetAttributeInfo", "65576 essMainGetAttributeSpecifications",
        "65577 essMainBeginDataload", "65578 essMainClearDatabase", "65579 essMainCopyDatabase",
        "65580 essMainCreateDatabase", "65581 essMainDeleteDatabase", "65582 essMainEndDataload",
        "65584 essMainGetDatabaseInfo", "65585 essMainGetDatabaseNote", "65586 essMainGetDatabaseState",
        "65587 essMainGetDatabaseStats", "65588 essMainListCurrencyDatabases", "65589 essMainListDatabases",
        "65590 essMainLoadDatabase", "65591 essMainRenameDatabase", "65592 essMainSetDatabaseNote",
        "65593 essMainSetDatabaseState", "65594 essMainUnloadDatabase", "65595 essMainValidateDB",
        "65596 essMainQueryDatabaseMembers", "65597 essMainCheckMemberName", "65598 essMainGetMemberInfo",
        "65599 essMainGetMemberCalc", "65600 essMainGetDimensionInfo", "65601 essMainSpanRelationalSource",
        "65602 essMainVerifyFormula", "65603 essMainGetCalcFunctions", "65604 createCDF", "65605 deleteCDF",
        "65606 createCDM", "65607 deleteCDM", "65608 getCDM_CDF", "65609 essMainConvertApplicationToUnicode",
        "65610 essMainSetServerMode", "65611 essMainGetServerMode", "65612 essMainBuildDimension",
        "65613 essMainBuildDimFile", "65614 essMainBuildDimStart", "65615 essMainArchiveBegin",
        "65616 essMainArchiveEnd", "65617 essMainCalcFile", "65618 essMainExportToFile",
        "65619 essMainImportToRalnetia", "65620 essMainListDbFiles", "65621 essMainReportFile",
        "65622 essMainSetDefaultCalcFile", "65623 essMainUpdateFile", "65624 essMainListOlapGroups",
        "65625 essMainCreateGroup", "65626 essMainDeleteGroup", "65627 essMainRenameGroup",
        "65628 essMainGetOlapGroup", "65629 essMainSetGroup", "65630 essMainGetOlapGroupList",
        "65631 essMainSetGroupList", "65632 essMainAddToGroup", "65633 essMainDeleteFromGroup",
        "65642 essMainCreateLocationAlias", "65643 essMainDeleteLocationAlias",
        "65644 essMainGetLocationAliasList", "65645 essMainGetProcessState", "65646 essMainCancelProcess",
        "65647 essMainGetLogFile", "65648 essMainDeleteLogFile", "65649 essMainGetGlobalState",
        "65650 essMainSetGlobalState", "65651 essMainSetPath", "65652 essMainGetLocalPath",
        "65653 essMainListObjects", "65654 essMainGetObjectInfo", "65655 essMainGetObject",
        "65656 essMainPutObject", "65657 essMainLockObject", "65658 essMainUnlockObject",
        "65659 essMainCreateObject", "65660 essMainDeleteObject", "65661 essMainRenameObject",
        "65662 essMainCopyObject", "65663 essMainPartitionApplyOtlChangeFile",
        "65664 essMainPartitionCloseDefFile", "65665 essMainPartitionFreeOtlChanges",
        "65667 essMainPartitionValidateLocal", "65668 essMainPartitionGetAreaCellCount",
        "65669 essMainDumpPerfStats", "65670 essMainGetStatBufSize", "65671 essMainResetPerfStats",
        "65672 essMainReport", "65673 essMainExecuteMdxQuery", "65674 essMainBeginReport",
        "65675 essMainEndReport", "65676 essMainUpdate", "65677 essMainBeginUpdate", "65678 essMainEndUpdate",
        "65679 essMainGetString", "65680 essMainSendString", "65681 essMainCalc", "65682 essMainBeginCalc",
        "65683 essMainEndCalc", "65684 essMainDefaultCalc", "65685 essMainGetDefaultCalc",
        "65686 essMainSetDefaultCalc", "65687 essMainListFilters", "65688 essMainGetFilter",
        "65689 essMainGetFilterRow", "65690 essMainSetFilter", "65691 essMainCreateFilter",
        "65692 essMainSetFilterRow", "65693 essMainGetFilterList", "65694 essMainSetFilterList",
        "65695 essMainDeleteFilter", "65696 essMainRenameFilter", "65697 essMainCopyFilter",
        "65698 essMainVerifyFilter", "65699 essMainVerifyFilterRow", "65700 essMainCreateVariable",
        "65701 essMainDeleteVariable", "65702 essMainGetVariable", "65703 essMainListVariables",
        "65704 essMainListOlapUsers", "65705 essMainCreateUser", "65706 essMainDeleteUser",
        "65707 essMainRenameUser", "65708 essMainGetOlapUser", "65709 essMainSetUser",
        "65710 essMainResetUser", "65712 essMainGetApplicationAccess", "65713 essMainSetApplicationAccess",
        "65714 essMainGetDatabaseAccess", "65715 essMainSetDatabaseAccess", "65716 essMainGetCalcList",
        "65717 essMainSetCalcList", "65718 essMainListConnections", "65719 essMainListLocks",
        "65720 essMainRemoveLocks", "65721 essMainListRequests", "65722 essMainKillRequest",
        "65724 essMainGetOlapLicenseInfo", "65725 essMainGetNamedSets",
        "65732 essMainBeginIncrementalBuildDim", "65733 essMainIncrementalBuildDim",
        "65734 essMainEndIncrementalBuildDim", "65735 essMainBeginStreamBuildDim",
        "65736 essMainEndStreamBuildDim", "65737 essMainGetLoginID", "65738 essMainLoadBufferInit",
        "65739 essMainLoadBufferTerm", "65740 essMainKillOwnRequest", "65741 essMainSyncUser",
        "65742 essMainSyncUsers", "65743 essMainSyncGroups", "65744 essMainSyncUsersAndGroupsWithApp",
        "65745 essMainSyncUserWithApp", "65746 essMainSyncGroupWithApp", "65747 essMainResyncSSSecurity",
        "65748 essMainMergeDatabaseData", "65749 essMainListExistingLoadBuffers",
        "65750 essMainGetRalnetiaSecurityMode", "131073 openCubeView", "131074 performCubeViewOperation",
        "131075 getCubeViewProperties", "131076 setCubeViewProperties", "131083 closeCubeView",
        "196609 openOutlineQuery", "196610 closeOutlineQuery", "196612 essOtlQueryMembers",
        "196613 essOtlQueryMembersByName", "196614 essOtlQueryMembersEx", "196615 essOtlQueryAttributes",
        "196616 essOtlFreeMembers", "196617 essOtlGetOutlineInfoMS", "196618 essOtlGetDTSMemberAliasMS",
        "196619 essOtlGetEnabledDTSMembersMS", "196620 essOtlGetGenNamesMS", "196621 essOtlGetLevelNamesMS",
        "196622 essOtlGetDimensionUserAttributesMS", "196623 essOtlGetUserAttributesMS",
        "196624 essOtlGetMemberAliasMS", "196625 essOtlGetMemberFormulaMS",
        "196626 essOtlGetMemberLastFormulaMS", "196627 essOtlGetMemberCommentExMS",
        "196628 essOtlGetAliasTableIndexMS", "196629 essOtlQueryGenerationInfo", "262145 openOutline",
        "262146 writeOutline", "262147 restructureCube", "262148 closeOutline", "262149 createDimension",
        "262150 getChildMemberNames", "262152 getSharedMembers", "262153 verifyOutline",
        "262154 essOtlSetOutlineInfo", "262155 essOtlSortChildren", "262156 essOtlGenerateCurrencyOutline",
        "262157 essOtlAddMember", "262158 essOtlAddDimension", "262159 essOtlDeleteMember",
        "262160 essOtlDeleteDimension", "262161 essOtlRenameMember", "262162 essOtlMoveMember",
        "262164 essOtlFindMember", "262165 essOtlFindAlias", "262166 essOtlGetMemberInfo",
        "262167 essOtlGetRelatedMemberNames", "262168 essOtlGetMembers", "262169 essOtlFindMemberInfoOnId",
        "262171 essOtlSetMemberInfo", "262172 essOtlGetFirstMember", "262173 essOtlGetChild",
        "262174 essOtlGetParent", "262175 essOtlGetNextSibling", "262176 essOtlGetPrevSibling",
        "262177 essOtlGetNextSharedMember", "262178 essOtlGetMemberLastFormula",
        "262179 essOtlGetMemberFormula", "262180 essOtlSetMemberFormula", "262181 essOtlDeleteMemberFormula",
        "262182 essOtlGetMemberAlias", "262183 essOtlSetMemberAlias", "262184 essOtlDeleteMemberAlias",
        "262185 essOtlGetMemberCommentEx", "262186 essOtlSetMemberCommentEx",
        "262187 essOtlGetUserAttributes", "262188 essOtlSetUserAttribute", "262189 essOtlDeleteUserAttribute",
        "262190 essOtlGetOutlineInfo", "262191 essOtlGetUpdateTime", "262193 essOtlAddAliasCombination",
        "262194 essOtlDeleteAliasCombination", "262196 essOtlGetNextAliasCombination",
        "262197 essOtlCreateAliasTable", "262198 essOtlCopyAliasTable", "262199 essOtlRenameAliasTable",
        "262200 essOtlClearAliasTable", "262201 essOtlDeleteAliasTable", "262202 essOtlSetGenName",
        "262203 essOtlGetGenName", "262204 essOtlGetGenNameEx", "262205 essOtlGetGenNames",
        "262207 essOtlDeleteGenName", "262208 essOtlSetLevelName", "262209 essOtlGetLevelName",
        "262210 essOtlGetLevelNameEx", "262211 essOtlGetLevelNames", "262213 essOtlDeleteLevelName",
        "262214 essOtlGetDimensionUserAttributes", "262216 essOtlGetDTSMemberAlias",
        "262217 essOtlSetDTSMemberAlias", "262218 essOtlDeleteDTSMemberAlias", "262219 essOtlEnableDTSMember",
        "262220 essOtlGetEnabledDTSMembers", "262221 essOtlAssociateAttributeMember",
        "262223 essOtlDisassociateAttributeMember", "262224 essOtlAssociateAttributeDimension",
        "262225 essOtlDisassociateAttributeDimension", "262226 essOtlGetAssociatedAttributes",
        "262229 essSetActive", "262230 essOtlSetDimNameUniq", "262231 essOtlGetDimNameUniq",
        "262232 essOtlGetOriginalMemberName", "262233 essOtlSetOriginalMemberName",
        "262234 essOtlSetMemberId", "262235 essOtlDeleteMemberId", "262236 essOtlIsMemberNameUniqueWithinDim",
        "262237 essOtlIsMemberNameUniqueWithinDimAtGenLevel", "262238 essOtlGetCountOfDupMemberNameInDim",
        "262239 essOtlDimensionHasHybridChildren", "262240 essOtlAddMemberAndID", "262241 wrapMemberNames",
        "262242 essOtlGetAggLevelUsage", "262243 essOtlSetAggLevelUsage",
        "262244 essOtlGetASOCompressionDimension", "262245 essOtlSetASOCompressionDimension",
        "262246 essOtlGetNumQueryHints", "262247 essOtlGetQueryHintSize", "262248 essOtlDeleteQueryHint",
        "262249 essOtlAddQueryHint", "262250 essOtlGetQueryHint", "262251 essOtlSetQueryHint",
        "327682 executeMaxlStatement", "327684 resultsetNext"
    };

    /**
     * Filled only by the static block from s_methods and read by getMethodName; the keys are
     * Integer ids and the values are method names.
     */
    private static final Hashtable s_names = new Hashtable();

    /** Methods that change the server, its applications, cubes, outlines or security. */
    private static final Pattern s_writes = Pattern.compile(
        "(essMain|essOtl)?(Add|Archive|Associate|Begin(Calc|Dataload|Update)|Build|Calc|Clear|Copy|Create|"
        + "Convert|DefaultCalc|Delete|Disassociate|Enable|Import|Kill|Load|Merge|Move|PartitionApply|Put|Remove|Rename|Reset|Resync|Restructure|"
        + "Set|Sort|Sync|Unload|Update|Write).*", Pattern.CASE_INSENSITIVE);

    /**
     * Each pair maps a primitive parameter type to its wrapper class, because the arguments arrive
     * boxed and int.class.isInstance rejects every object, including an Integer.
     */
    private static final Class[][] s_boxes = {
        { int.class, Integer.class }, { long.class, Long.class }, { short.class, Short.class },
        { boolean.class, Boolean.class }, { double.class, Double.class }, { byte.class, Byte.class },
        { float.class, Float.class }, { char.class, Character.class } };

    /**
     * Each entry is split at its first space: "65537 essMainLogin" gives the key 65537 and the
     * value essMainLogin. An entry without a space makes indexOf return -1, and substring then
     * throws during class initialisation. If an id appeared twice, the later entry would replace
     * the earlier one.
     */
    static
    {
        for (int i = 0; i < s_methods.length; i++)
        {
            int sp = s_methods[i].indexOf(' ');
            s_names.put(Integer.valueOf(s_methods[i].substring(0, sp)), s_methods[i].substring(sp + 1));
        }
    }

    /**
     * @return  The name of the method with the id, or null for an unknown id.
     */
    public static String getMethodName(int methodId)
    {
        // The int is boxed to match the Integer keys, so an id missing from the table returns
        // null.
        return (String) s_names.get(Integer.valueOf(methodId));
    }

    /**
     * @return  True when the method changes what the server holds (cluster mode refuses those).
     */
    protected static boolean methodWrites(int methodId)
    {
        // Unknown ids have no name and count as non-writing.
        String name = getMethodName(methodId);
        // The whole name must match: an optional essMain or essOtl prefix, then a listed verb,
        // then anything, ignoring case. For example, essMainDeleteApplication and writeOutline
        // match; essMainGetApplicationInfo does not, because Get is not listed; essMainBeginUpdate
        // matches, but essMainBeginReport does not, because only Begin followed by Calc, Dataload
        // or Update counts.
        return name != null && s_writes.matcher(name).matches();
    }

    /**
     * Sends a call, data[0] the method id, data[1] the session id, then the arguments.
     *
     * @return  What the method returns.
     */
    public abstract Serializable invokeMethod(Serializable data[]) throws EssException;

    /**
     * Sends a call of the plugin's session (a client plugin).
     *
     * @return  What the method returns.
     * @exception EssException  The call failed at the server or on the way.
     */
    public Serializable invoke(int methodId, Serializable... args) throws EssException
    {
        // The array is two longer than the arguments, with the id and session id ahead of them.
        // For example, invoke(196610, 7, Boolean.FALSE) sends [196610, session id, 7, FALSE]: the
        // 7 is autoboxed to Integer by the varargs call. The session id is null until signed on.
        Serializable[] data = new Serializable[args.length + 2];
        data[0] = Integer.valueOf(methodId);
        data[1] = m_sessId;
        System.arraycopy(args, 0, data, 2, args.length);
        // send does the exception handling, so invoke never returns a Throwable to its caller.
        return send(data);
    }

    /**
     * Sends a call as it is (sign-on goes without a session id).
     */
    Serializable send(Serializable[] data) throws EssException
    {
        // Failures can come back as the returned object rather than being thrown, so the result is
        // examined before it is handed on.
        Serializable result = invokeMethod(data);
        // Checked first so that an EssException reaches the caller as it is, without being
        // wrapped.
        if (result instanceof EssException)
            throw (EssException) result;
        // Any other returned Throwable is wrapped, so callers only have to handle EssException.
        if (result instanceof Throwable)
            throw new EssException((Throwable) result);
        return result;
    }

    /**
     * Runs a call on this plugin: the public method that the id names and whose parameters take
     * the arguments data[2..].
     *
     * @exception EssException  The id is unknown, no such method takes the arguments, or the
     *                          method failed (its own EssException).
     */
    protected Serializable _invokeMethod(Serializable data[]) throws EssException
    {
        // data[0] must be an Integer, or the cast throws ClassCastException. data[1], the session
        // id, is not read here.
        int methodId = ((Integer) data[0]).intValue();
        String name = getMethodName(methodId);
        if (name == null)
            throw new EssException("Unknown method id " + methodId);
        // data must hold at least two elements; the arguments are the remaining ones, so a call
        // with no arguments gives an empty array and matches only parameterless methods.
        Object[] args = new Object[data.length - 2];
        System.arraycopy(data, 2, args, 0, args.length);
        // getMethods lists only public methods, including inherited ones, so a private or
        // protected method with the right name is never found and the call ends in the not-found
        // error below.
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            // The first method in getMethods order that passes wins. The JVM does not fix that
            // order, so two overloads that both accept the same arguments can be picked either
            // way.
            if (methods[i].getName().equals(name) && !Modifier.isStatic(methods[i].getModifiers())
                && takes(methods[i].getParameterTypes(), args))
            {
                try
                {
                    // A void method returns null from Method.invoke, which goes back as a null
                    // result. A non-Serializable return value fails this cast with
                    // ClassCastException.
                    return (Serializable) methods[i].invoke(this, args);
                }
                catch (InvocationTargetException e)
                {
                    // Unwraps the exception the target method threw, so a method's own
                    // EssException reaches the caller unchanged and anything else is wrapped once.
                    Throwable t = e.getTargetException();
                    throw (t instanceof EssException) ? (EssException) t : new EssException(t);
                }
                catch (IllegalAccessException e)
                {
                    throw new EssException(e);
                }
            }
        }
        // Reached both when no public method has the name and when the name exists but no overload
        // takes the argument count and types.
        throw new EssException("Method " + name + " (id " + methodId + ") does not take the " + args.length + " arguments given");
    }

    /**
     * The check is by count and exact class, with no numeric widening: an Integer argument fits an
     * int or Integer parameter, but a Short argument does not fit an int parameter, and a Long
     * does not fit an int.
     */
    private static boolean takes(Class[] types, Object[] args)
    {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++)
        {
            Class type = types[i];
            // Replaces a primitive type with its wrapper, so an int parameter is checked with
            // Integer.class.isInstance.
            for (int b = 0; b < s_boxes.length; b++)
                if (s_boxes[b][0] == type)
                    type = s_boxes[b][1];
            // A null argument fits any reference parameter but no primitive one, since
            // Method.invoke cannot unbox null.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i]))
                return false;
        }
        return true;
    }

    /**
     * @return  The value of a property of the session, or null when it is not set.
     */
    public Object getPropertyValue(String name)
    {
        // Backed by a Hashtable, so a null name throws NullPointerException rather than returning
        // null.
        return m_properties.get(name);
    }

    protected void setPropertyValue(String name, Serializable value)
    {
        // Hashtable does not accept null values, so setting null removes the property instead;
        // after that, getPropertyValue returns null, just as for a property that was never set.
        if (value == null)
            m_properties.remove(name);
        else
            m_properties.put(name, value);
    }
}
