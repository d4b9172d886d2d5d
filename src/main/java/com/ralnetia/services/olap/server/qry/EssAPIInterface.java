package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

/**
 * The outline and grid queries that local member selection, outline sorting and slicing make,
 * on an outline handle; EssAPIInterfaceImplDir answers them over the direct API.
 */
public interface EssAPIInterface
{
    String MAPIGetAlias() throws EssMAPIException;

    EssOtlGenLevelName[] OtlGetGenNames(long lOtlHnd, String sPrefix, long lMaxNumber) throws EssMAPIException;

    EssOtlGenLevelName[] OtlGetLevelNames(long lOtlHnd, String sPrefix, long lMaxNumber) throws EssMAPIException;

    long OtlGetFirstMember(long otlHandle) throws EssMAPIException;

    long OtlGetNextSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    EssOtlOutlineInfo OtlGetOutlineInfo(long otlHandle) throws EssMAPIException;

    long OtlFindMember(long otlHandle, String memberName) throws EssMAPIException;

    String OtlGetTimeTag(long otlHandle) throws EssMAPIException;

    long OtlFindAlias(long otlHandle, String aliasTableName, String aliasName) throws EssMAPIException;

    EssOtlDTSMemberInfo[] OtlGetEnabledDTSMembers(long otlHandle) throws EssMAPIException;

    long OtlGetChild(long otlHandle, long memberHanlde) throws EssMAPIException;

    long OtlGetPrevSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlGetParent(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberAlias(long otlHandle, long memberHandle, String aliasTableName) throws EssMAPIException;

    String OtlGetDTSMemberAlias(long otlHandle, String outlineName, String aliasTableName) throws EssMAPIException;

    EssOtlMemberInfo OtlGetMemberInfo(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlFindDTSMemberAlias(long otlHandle, String outlineName, String aliasname) throws EssMAPIException;

    long[] OtlGetAssociatedBaseMembers(long otlHandle, long memberHandle) throws EssMAPIException;

    int qryMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrNumberV(long nOtlId, long nMbr) throws EssMAPIException;

    int qryActualMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrDimNumber(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrValid(long nOtlId, long nMbr) throws EssMAPIException;

    boolean qryMbrCurrConvDB(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrStatus(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrLevel(long nOtlId, long nMbr) throws EssMAPIException;

    int qryMbrGeneration(long nOtlId, long nMbr) throws EssMAPIException;

    String[] OtlGetNextAliasCombination(long otlHandle, long memberHandle, String alias, String aliasTableName) throws EssMAPIException;

    String[] OtlGetUserAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    long[] OtlGetAssociatedAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberLastFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    String OtlGetMemberCommentEx(long otlHandle, long memberHandle) throws EssMAPIException;

    long OtlGetNextSharedMember(long otlHandle, long memberHandle) throws EssMAPIException;

    void initLocalQuery(String sql, String name) throws EssMAPIException;

    long[] OtlFindAttributeMembers(long otlHandle, String attr, String ATName) throws EssMAPIException;

    Object GAPIGetGridOption(short grid_Option) throws EssMAPIException;
}
