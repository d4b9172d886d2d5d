/*
 * Binds every EssAPIInterface query to a native method, so no Java logic runs between the caller
 * and the native library; the only Java-side state is the API instance handle fixed at
 * construction. The class does not load the library itself, so it has to be loaded with
 * System.loadLibrary before the first call, or the JVM throws UnsatisfiedLinkError. Failures reach
 * the caller as the declared EssMAPIException thrown from native code.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

/**
 * EssAPIInterface over the native client library, for an API instance handle. The library is not
 * part of direct mode (Constants.getDirectOnly()), which uses EssAPIInterfaceImplDir instead.
 */
public class EssAPIInterfaceImplJNI implements EssAPIInterface
{
    /** The API instance handle the native calls work on. */
    private long m_hRalnetia;

    /**
     * The handle is set here once and no Java code changes it; the native methods run on this
     * object and can read it through JNI, while the outline and member handles arrive as arguments
     * on each call.
     */
    public EssAPIInterfaceImplJNI(long hRalnetia)
    {
        m_hRalnetia = hRalnetia;
    }

    /**
     * With default JNI linking each native method is bound to an exported symbol built from the
     * package, class and method name, so renaming a method, moving the class or overloading a
     * method breaks the link at call time unless the native side registers its functions
     * explicitly.
     */
    public native String MAPIGetAlias() throws EssMAPIException;

    public native EssOtlGenLevelName[] OtlGetGenNames(long otlHandle, String dimension, long maxNumber) throws EssMAPIException;

    public native EssOtlGenLevelName[] OtlGetLevelNames(long otlHandle, String dimension, long maxNumber) throws EssMAPIException;

    public native long OtlGetFirstMember(long otlHandle) throws EssMAPIException;

    public native long OtlGetNextSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    public native EssOtlOutlineInfo OtlGetOutlineInfo(long otlHandle) throws EssMAPIException;

    public native long OtlFindMember(long otlHandle, String memberName) throws EssMAPIException;

    public native String OtlGetTimeTag(long otlHandle) throws EssMAPIException;

    public native long OtlFindAlias(long otlHandle, String alias, String aliasTableName) throws EssMAPIException;

    /**
     * Array and object results, as here, are built by native code; nothing in Java checks or
     * copies them before the caller gets them.
     */
    public native EssOtlDTSMemberInfo[] OtlGetEnabledDTSMembers(long otlHandle) throws EssMAPIException;

    public native long OtlGetChild(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long OtlGetPrevSibling(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long OtlGetParent(long otlHandle, long memberHandle) throws EssMAPIException;

    public native String OtlGetMemberAlias(long otlHandle, long memberHandle, String aliasTableName) throws EssMAPIException;

    public native String OtlGetDTSMemberAlias(long otlHandle, String dtsMember, String aliasTableName) throws EssMAPIException;

    public native EssOtlMemberInfo OtlGetMemberInfo(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long OtlFindDTSMemberAlias(long otlHandle, String alias, String aliasTableName) throws EssMAPIException;

    public native long[] OtlGetAssociatedBaseMembers(long otlHandle, long memberHandle) throws EssMAPIException;

    /**
     * The int results of the qry group come straight from native code with no range check here, so
     * any sentinel or error value is whatever the library returns.
     */
    public native int qryMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryActualMbrNumber(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryMbrDimNumber(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryMbrValid(long nOtlId, long nMbr) throws EssMAPIException;

    public native boolean qryMbrCurrConvDB(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryMbrStatus(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryMbrLevel(long nOtlId, long nMbr) throws EssMAPIException;

    public native int qryMbrGeneration(long nOtlId, long nMbr) throws EssMAPIException;

    public native String[] OtlGetNextAliasCombination(long otlHandle, long memberHandle, String aliasTableName, String alias) throws EssMAPIException;

    public native String[] OtlGetUserAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long[] OtlGetAssociatedAttributes(long otlHandle, long memberHandle) throws EssMAPIException;

    public native String OtlGetMemberLastFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    public native String OtlGetMemberFormula(long otlHandle, long memberHandle) throws EssMAPIException;

    public native String OtlGetMemberCommentEx(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long OtlGetNextSharedMember(long otlHandle, long memberHandle) throws EssMAPIException;

    public native long[] OtlFindAttributeMembers(long otlHandle, String attrMember, String attrDimension) throws EssMAPIException;
}
