package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssOrbPlugin;

/**
 * Answers outline calls inside the server process. Every method looks up the session's outline
 * context and forwards to EssOlapMetaDataService with that context's connection and handle. No
 * method reads its connectionId argument: it stays in each signature, but m_session alone chooses
 * the outline. No method keeps state of its own between calls.
 */
public class EssOrbPluginDirect extends EssOrbPlugin
{
  /**
   * This field is the only source of the outline context for every method below, so all calls made
   * through one instance act on the same session's outline.
   */
  private HASSession m_session;

  public EssMemberProperties essOtlGetMemberInfo(int connectionId, long handle)
    throws EssException
  {
    // The context is fetched again on each call and never cached in a field. So the connection and
    // handle always come from the same context object, and a context the session replaces is used
    // on the next call. Every method below repeats this lookup with the same false argument; keep
    // them all matching if one changes.
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    // The handle parameter is a member handle that the service resolves against the context's
    // outline handle; connectionId plays no part in that lookup. No method in this class catches,
    // so any EssException from the service reaches the caller unchanged.
    return EssOlapMetaDataService.essOtlGetMemberInfo(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String[] essOtlGetRelatedMemberNames(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetRelatedMemberNames(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * All paths go to the service in a single call. The array it builds is returned as is, with no
   * copy, null check or length check here.
   */
  public EssMemberProperties[] essOtlGetMembers(int connectionId, String[] memberPaths)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMembers(otlContext.getConnection(), otlContext.getHandle(), memberPaths);
  }

  public EssMemberProperties essOtlFindMemberInfoOnId(int connectionId, String uniqueId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlFindMemberInfoOnId(otlContext.getConnection(), otlContext.getHandle(), uniqueId);
  }

  /**
   * Each setter is its own service call. This class does no batching and no undo, so a run of
   * setters that fails partway is not reverted here.
   */
  public void essOtlSetMemberInfo(int connectionId, long handle, EssMemberProperties props)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberInfo(otlContext.getConnection(), otlContext.getHandle(), handle, props);
  }

  /**
   * The navigation methods from here down return member handles as long values. Which value means
   * "no such member" is decided by the service, not by this class.
   */
  public long essOtlGetFirstMember(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetFirstMember(otlContext.getConnection(), otlContext.getHandle());
  }

  public long essOtlGetChild(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetChild(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetParent(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetParent(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetNextSibling(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextSibling(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetPrevSibling(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetPrevSibling(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetNextSharedMember(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextSharedMember(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetMemberLastFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberLastFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetMemberFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * The formula string is passed through as given; this class does no parsing or validation of it.
   */
  public void essOtlSetMemberFormula(int connectionId, long handle, String formula)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle, formula);
  }

  public void essOtlDeleteMemberFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetMemberAlias(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public void essOtlSetMemberAlias(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  public void essOtlDeleteMemberAlias(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public String essOtlGetMemberCommentEx(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberCommentEx(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public void essOtlSetMemberCommentEx(int connectionId, long handle, String comment)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberCommentEx(otlContext.getConnection(), otlContext.getHandle(), handle, comment);
  }

  public String[] essOtlGetUserAttributes(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetUserAttributes(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * Single-dimension form. An overload further down takes parallel name and type arrays instead.
   */
  public String[] essOtlGetDimensionUserAttributes(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlSetUserAttribute(int connectionId, long handle, String attrName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetUserAttribute(otlContext.getConnection(), otlContext.getHandle(), handle, attrName);
  }

  public void essOtlDeleteUserAttribute(int connectionId, long handle, String attrName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteUserAttribute(otlContext.getConnection(), otlContext.getHandle(), handle, attrName);
  }

  /**
   * The alias, alias table and combination strings are forwarded in the order aliasTable, alias,
   * combination. Keep that order if parameters are added, since all three are strings and a swap
   * would still compile.
   */
  public void essOtlAddAliasCombination(int connectionId, long handle, String aliasTable, String alias, String combination)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAddAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias, combination);
  }

  public void essOtlDeleteAliasCombination(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  public String[] essOtlGetAliasCombinations(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAliasCombinations(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public String[] essOtlGetNextAliasCombination(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  public void essOtlCreateAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlCreateAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  /**
   * The names are forwarded as target first, then source, in the same order as this method's own
   * parameters. Swapping them here would still compile but would copy in the wrong direction.
   */
  public void essOtlCopyAliasTable(int connectionId, String targetDimName, String sourceDimName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlCopyAliasTable(otlContext.getConnection(), otlContext.getHandle(), targetDimName, sourceDimName, overwrite);
  }

  /**
   * oldName goes before newName in the service call. Both are strings, so a swap here would not be
   * caught at compile time.
   */
  public void essOtlRenameAliasTable(int connectionId, String oldName, String newName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlRenameAliasTable(otlContext.getConnection(), otlContext.getHandle(), oldName, newName);
  }

  public void essOtlClearAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlClearAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  public void essOtlDeleteAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  /**
   * genNum is forwarded as a short with no range check here. Only the service can reject a
   * generation number that does not exist in the dimension.
   */
  public void essOtlSetGenName(int connectionId, String dimName, short genNum, String genName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum, genName, overwrite);
  }

  public String essOtlGetGenName(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  public String[] essOtlGetGenNameEx(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenNameEx(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  public String[] essOtlGetGenNames(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenNames(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlDeleteGenName(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  /**
   * levelNum is forwarded as a short with no range check here, the same as the generation methods
   * above.
   */
  public void essOtlSetLevelName(int connectionId, String dimName, short levelNum, String levelName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum, levelName, overwrite);
  }

  public String essOtlGetLevelName(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  public String[] essOtlGetLevelNameEx(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelNameEx(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  public String[] essOtlGetLevelNames(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelNames(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlDeleteLevelName(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  /**
   * dimNames and dimTypes are passed as given. This class does not check that the two arrays have
   * the same length or that either is non-null.
   */
  public String[] essOtlGetDimensionUserAttributes(int connectionId, String[] dimNames, int[] dimTypes)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(otlContext.getConnection(), otlContext.getHandle(), dimNames, dimTypes);
  }

  public String[] essOtlGetAssociatedAttributesInfo(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAssociatedAttributesInfo(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable);
  }

  public void essOtlSetDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable, alias);
  }

  public void essOtlDeleteDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable);
  }

  /**
   * genLevel and enabled are forwarded unchanged, so this method serves both to enable and to
   * disable.
   */
  public void essOtlEnableDTSMember(int connectionId, String dimName, short genLevel, boolean enabled)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlEnableDTSMember(otlContext.getConnection(), otlContext.getHandle(), dimName, genLevel, enabled);
  }

  public String[] essOtlGetEnabledDTSMembers(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetEnabledDTSMembers(otlContext.getConnection(), otlContext.getHandle());
  }

  /**
   * Handle form of the association. The overload below takes member names, and the service
   * resolves those against the same outline.
   */
  public void essOtlAssociateAttributeMember(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  /**
   * Name form of the association. Both overloads use the same outline context, so a handle and a
   * name for one member reach the same outline.
   */
  public void essOtlAssociateAttributeMember(int connectionId, String baseMember, String attrMember)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseMember, attrMember);
  }

  /**
   * Only the handle form of disassociation exists here; a caller holding member names must resolve
   * them to handles first.
   */
  public void essOtlDisassociateAttributeMember(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDisassociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public void essOtlAssociateAttributeDimension(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeDimension(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public void essOtlDisassociateAttributeDimension(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDisassociateAttributeDimension(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public long[] essOtlGetAssociatedAttributes(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAssociatedAttributes(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * The names are forwarded in the order baseMember, attrMember, the same order as the name form
   * of the association above.
   */
  public long[] essOtlFindAttributeMembers(int connectionId, String baseMember, String attrMember)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlFindAttributeMembers(otlContext.getConnection(), otlContext.getHandle(), baseMember, attrMember);
  }

  /**
   * Pairs with the setter below. Both take a dimension handle rather than a member handle,
   * resolved against the same outline context.
   */
  public boolean essOtlGetDimNameUniq(int connectionId, long dimHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimNameUniq(otlContext.getConnection(), otlContext.getHandle(), dimHandle);
  }

  public void essOtlSetDimNameUniq(int connectionId, long dimHandle, boolean uniquify)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetDimNameUniq(otlContext.getConnection(), otlContext.getHandle(), dimHandle, uniquify);
  }

  public String essOtlGetOriginalMemberName(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetOriginalMemberName(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  /**
   * Pairs with the getter above. origName is stored by the service as given, and this class adds
   * no uniqueness check.
   */
  public void essOtlSetOriginalMemberName(int connectionId, long memberHandle, String origName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetOriginalMemberName(otlContext.getConnection(), otlContext.getHandle(), memberHandle, origName);
  }

  /**
   * memberId is forwarded as given. Lookup by that id goes through essOtlFindMemberInfoOnId, which
   * uses the same outline context.
   */
  public void essOtlSetMemberId(int connectionId, long memberHandle, String memberId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberId(otlContext.getConnection(), otlContext.getHandle(), memberHandle, memberId);
  }

  public void essOtlDeleteMemberId(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberId(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  public boolean essOtlIsMemberNameUniqueWithinDim(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlIsMemberNameUniqueWithinDim(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  /**
   * atSameGen and genLevel are both forwarded unchanged, so this method serves both the generation
   * check and the level check.
   */
  public boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel(int connectionId, long hMember, boolean atSameGen, short genLevel)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlIsMemberNameUniqueWithinDimAtGenLevel(otlContext.getConnection(), otlContext.getHandle(), hMember, atSameGen, genLevel);
  }

  /**
   * The count is returned as a long just as the service produced it; this class applies no
   * clamping.
   */
  public long essOtlGetCountOfDupMemberNameInDim(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetCountOfDupMemberNameInDim(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  /**
   * Takes no member handle, so the answer depends only on the outline the session's context points
   * to.
   */
  public boolean essOtlDimensionHasHybridChildren(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlDimensionHasHybridChildren(otlContext.getConnection(), otlContext.getHandle());
  }

  public short essOtlGetAggLevelUsage(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAggLevelUsage(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }
}
