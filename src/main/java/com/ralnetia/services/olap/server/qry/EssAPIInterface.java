/*
 * Lists the outline and member queries a local member query needs, with no behaviour of its own,
 * so a caller holding only this type can be given either implementation unchanged. Each query
 * names the outline by a long handle and, where it concerns one member, that member by another
 * long. Every method may throw EssMAPIException, so callers must handle it for plain navigation as
 * well as for lookups.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

/**
 * The outline calls a local member query (EssLocalQuery, SSETree, EssQuickSort, EssSliceToGo)
 * makes, so that it runs over the direct API (EssAPIInterfaceImplDir) or the native one
 * (EssAPIInterfaceImplJNI) alike. Member handles 1 to 8 stand for the enabled dynamic time
 * series members.
 */
public interface EssAPIInterface
{
    String MAPIGetAlias() throws EssMAPIException;

    /**
     * Both name queries pick the dimension by its name rather than by a member handle, unlike most
     * methods here, and return arrays of EssOtlGenLevelName.
     */
    EssOtlGenLevelName[] OtlGetGenNames(long otlHandle, String dimension, long maxNumber) throws EssMAPIException;

    EssOtlGenLevelName[] OtlGetLevelNames(long otlHandle, String dimension, long maxNumber) throws EssMAPIException;

    long OtlGetFirstMember(long otlHandle) throws EssMAPIException;

    long OtlGetNextSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    EssOtlOutlineInfo OtlGetOutlineInfo(long otlHandle) throws EssMAPIException;

    long OtlFindMember(long otlHandle, String memberName) throws EssMAPIException;

    String OtlGetTimeTag(long otlHandle) throws EssMAPIException;

    long OtlFindAlias(long otlHandle, String alias, String aliasTableName) throws EssMAPIException;

    /**
     * The dynamic time series calls take their member as a name or alias string, not as a handle;
     * OtlFindDTSMemberAlias, like OtlFindMember and OtlFindAlias, turns such a string into a long.
     */
    EssOtlDTSMemberInfo[] OtlGetEnabledDTSMembers(long otlHandle) throws EssMAPIException;

    long OtlGetChild(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlGetPrevSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlGetParent(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberAlias(long otlHandle, long memberHandle, String aliasTableName) throws EssMAPIException;

    String OtlGetDTSMemberAlias(long otlHandle, String dtsMember, String aliasTableName) throws EssMAPIException;

    EssOtlMemberInfo OtlGetMemberInfo(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlFindDTSMemberAlias(long otlHandle, String alias, String aliasTableName) throws EssMAPIException;

    long[] OtlGetAssociatedBaseMembers(long otlHandle, long memberHandle) throws EssMAPIException;

    /**
     * The qry group names its parameters nOtlId and nMbr rather than otlHandle and memberHandle,
     * but takes the same long types; each returns one int per member except qryMbrCurrConvDB,
     * which returns a boolean.
     */
    int qryMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryActualMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrDimNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrValid(long nOtlId, long nMbr) throws EssMAPIException;

    boolean qryMbrCurrConvDB(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrStatus(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrLevel(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrGeneration(long nOtlId, long nMbr) throws EssMAPIException;

    /**
     * These per-member reads return strings or string arrays; OtlGetNextAliasCombination needs the
     * alias and the alias table's name as well as the member handle.
     */
    String[] OtlGetNextAliasCombination(long otlHandle, long memberHandle, String aliasTableName, String alias) throws EssMAPIException;

    String[] OtlGetUserAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    long[] OtlGetAssociatedAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberLastFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberCommentEx(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlGetNextSharedMember(long otlHandle, long memberHandle) throws EssMAPIException;

    long[] OtlFindAttributeMembers(long otlHandle, String attrMember, String attrDimension) throws EssMAPIException;
}
