/*
 * Implements the query interface by passing each outline, member-query, alias and grid-option call
 * to a static method of the direct API classes, with the stored connection as its first argument.
 * Built from a grid connection, that one object also serves as the outline connection. Built from
 * a plain connection, the grid connection stays null. Only GAPIGetGridOption reads the grid
 * connection; every other method uses the outline connection and returns the callee's result and
 * exceptions unchanged. Neither field is reassigned after construction.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.grid.grid_direct.EssGAPIDir;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;
import com.ralnetia.services.olap.outline.outline_direct.EssOtlAPIDir;

// Forwards outline and grid queries straight to the direct API layer.
public class EssAPIInterfaceImplDir implements EssAPIInterface {
  /**
   * Null when the object was built from a plain Connection; GAPIGetGridOption checks for that
   * case.
   */
  private EssGConnection m_gridconn;

  /**
   * Passed as the first argument of every outline and member call below.
   */
  private Connection m_otlconn;

  public EssAPIInterfaceImplDir(EssGConnection gridconn) {
    m_gridconn = gridconn;
    // The same grid connection object is stored as the outline connection, so outline and grid
    // calls go through one connection.
    m_otlconn = m_gridconn;
  }

  /**
   * Leaves m_gridconn null, so this instance supports outline calls but GAPIGetGridOption throws
   * 1030001.
   */
  public EssAPIInterfaceImplDir(Connection otlconn) {
    m_otlconn = otlconn;
  }

  /**
   * Goes to the main API rather than the outline API, but still uses the outline connection.
   */
  public String MAPIGetAlias() throws EssMAPIException {
    return EssMAPIDir.GetAlias(m_otlconn);
  }

  /**
   * sPrefix and lMaxNumber go to the direct API as given; no check is made here, and the
   * level-name variant below works the same way.
   */
  public EssOtlGenLevelName[] OtlGetGenNames(long lOtlHnd, String sPrefix, long lMaxNumber) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetGenNames(m_otlconn, lOtlHnd, sPrefix, lMaxNumber);

  }

  public EssOtlGenLevelName[] OtlGetLevelNames(long lOtlHnd, String sPrefix, long lMaxNumber)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetLevelNames(m_otlconn, lOtlHnd, sPrefix, lMaxNumber);

  }

  /**
   * Member handles returned here and by the navigation methods below are plain longs that callers
   * pass back as memberHandle in later calls on the same otlHandle.
   */
  public long OtlGetFirstMember(long otlHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetFirstMember(m_otlconn, otlHandle);
  }

  public long OtlGetNextSibling(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetNextSibling(m_otlconn, otlHandle, memberHandle);
  }

  public EssOtlOutlineInfo OtlGetOutlineInfo(long otlHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetOutlineInfo(m_otlconn, otlHandle);
  }

  public long OtlFindMember(long otlHandle, String memberName) throws EssMAPIException {
    return EssOtlAPIDir.essOtlFindMember(m_otlconn, otlHandle, memberName);
  }

  public String OtlGetTimeTag(long otlHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetTimeTag(m_otlconn, otlHandle);
  }

  public long OtlFindAlias(long otlHandle, String aliasTableName, String aliasName)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlFindAlias(m_otlconn, otlHandle, aliasTableName, aliasName);
  }

  public EssOtlDTSMemberInfo[] OtlGetEnabledDTSMembers(long otlHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetEnabledDTSMembers(m_otlconn, otlHandle);
  }

  public long OtlGetChild(long otlHandle, long memberHanlde) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetChild(m_otlconn, otlHandle, memberHanlde);

  }

  public long OtlGetPrevSibling(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetPrevSibling(m_otlconn, otlHandle, memberHandle);
  }

  public long OtlGetParent(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetParent(m_otlconn, otlHandle, memberHandle);
  }

  public String OtlGetMemberAlias(long otlHandle, long memberHandle, String aliasTableName)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetMemberAlias(m_otlconn, otlHandle, memberHandle, aliasTableName);
  }

  public String OtlGetDTSMemberAlias(long otlHandle, String outlineName, String aliasTableName)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetDTSMemberAlias(m_otlconn, otlHandle, outlineName, aliasTableName);
  }

  public EssOtlMemberInfo OtlGetMemberInfo(long otlHandle, long memberHandle)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetMemberInfo(m_otlconn, otlHandle, memberHandle);
  }

  public long OtlFindDTSMemberAlias(long otlHandle, String outlineName, String aliasname)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlFindDTSMemberAlias(m_otlconn, otlHandle, outlineName, aliasname);
  }

  public long[] OtlGetAssociatedBaseMembers(long otlHandle, long memberHandle)
      throws EssMAPIException {
    // Unlike its neighbours, this calls getAssociatedBaseMembers, which has no essOtl prefix.
    return EssOtlAPIDir.getAssociatedBaseMembers(m_otlconn, otlHandle, memberHandle);
  }

  /**
   * This group takes an outline id and a member handle and returns an int; only qryMbrCurrConvDB
   * returns a boolean.
   */
  public int qryMbrNumber(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrNumber(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrNumberV(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrNumberV(m_otlconn, nOtlId, nMbr);
  }

  public int qryActualMbrNumber(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryActualMbrNumber(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrDimNumber(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrDimNumber(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrValid(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrValid(m_otlconn, nOtlId, nMbr);
  }

  public boolean qryMbrCurrConvDB(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrCurrConvDB(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrStatus(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrStatus(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrLevel(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrLevel(m_otlconn, nOtlId, nMbr);
  }

  public int qryMbrGeneration(long nOtlId, long nMbr) throws EssMAPIException {
    return EssOtlAPIDir.qryMbrGeneration(m_otlconn, nOtlId, nMbr);
  }

  public String[] OtlGetNextAliasCombination(long otlHandle, long memberHandle, String alias,
      String aliasTableName) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetNextAliasCombination(m_otlconn, otlHandle, memberHandle, alias,
        aliasTableName);
  }

  public String[] OtlGetUserAttributes(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetUserAttributes(m_otlconn, otlHandle, memberHandle);
  }

  public long[] OtlGetAssociatedAttributes(long otlHandle, long memberHandle)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetAssociatedAttributes(m_otlconn, otlHandle, memberHandle);
  }

  public String OtlGetMemberLastFormula(long otlHandle, long memberHandle)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetMemberLastFormula(m_otlconn, otlHandle, memberHandle);
  }

  public String OtlGetMemberFormula(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetMemberFormula(m_otlconn, otlHandle, memberHandle);
  }

  public String OtlGetMemberCommentEx(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetMemberCommentEx(m_otlconn, otlHandle, memberHandle);
  }

  public long OtlGetNextSharedMember(long otlHandle, long memberHandle) throws EssMAPIException {
    return EssOtlAPIDir.essOtlGetNextSharedMember(m_otlconn, otlHandle, memberHandle);
  }

  /**
   * Returns nothing; sql and name go to the direct API unchanged over the outline connection.
   */
  public void initLocalQuery(String sql, String name) throws EssMAPIException {
    EssOtlAPIDir.initLocalQuery(m_otlconn, sql, name);
  }

  public long[] OtlFindAttributeMembers(long otlHandle, String attr, String ATName)
      throws EssMAPIException {
    return EssOtlAPIDir.essOtlFindAttributeMembers(m_otlconn, otlHandle, attr, ATName);
  }

  /**
   * Only method that needs a grid connection. EssMAPIException, including the 1030001 thrown when
   * there is no grid connection, reaches the caller. EssInvalidOptionException and
   * ClassNotFoundException from the lookup are caught and make the method return null.
   */
  public Object GAPIGetGridOption(short grid_Option) throws EssMAPIException {
    try {
      if (m_gridconn == null) {
        // no grid connection available
        throw (new EssMAPIException(1030001));
      } else {
        // The option code is passed through as a short without range checks here.
        return EssGAPIDir.getGridOption(m_gridconn, grid_Option);
      }
    } catch (EssInvalidOptionException e) {
    } catch (ClassNotFoundException e1) {
    }
    // Reached only after one of the two caught exceptions, so a null result means the lookup
    // failed.
    return null;
  }

}
