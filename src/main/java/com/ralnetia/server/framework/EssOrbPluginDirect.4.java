package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssAccessToken;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMBRALT;
import com.ralnetia.services.olap.main.EssVERSION;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

/**
 * Bridges plugin calls to the OLAP services in-process. Instance methods work through the contexts
 * held by m_session, and the static SV methods call EssOlapMainService directly with no session.
 * The sessionID parameters are never read, so every call acts on this instance's m_session.
 */
public class EssOrbPluginDirect extends EssOrbPlugin
{
  private HASSession m_session;
  /**
   * Shared by every instance. Used as the instance handle by the methods that do not call Init
   * themselves.
   */
  private static long s_hInst;
  /**
   * Default create-user flag passed by the login overloads that do not take one.
   */
  private static boolean s_createUsrIfNotExisting;
  private static boolean s_changePwdIfMismatch;

  public void essOtlSetAggLevelUsage(int sessionID, long lDimMbrHandle, short shLevelUsage)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetAggLevelUsage(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lDimMbrHandle, shLevelUsage);
  }

  public long essOtlGetASOCompressionDimension(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetASOCompressionDimension(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public void essOtlSetASOCompressionDimension(int sessionID, long lCompressionDimMbrHandle)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetASOCompressionDimension(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lCompressionDimMbrHandle);
  }

  public short essOtlGetNumQueryHints(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNumQueryHints(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public short essOtlGetQueryHintSize(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetQueryHintSize(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public void essOtlDeleteQueryHint(int sessionID, short shHintIndex)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shHintIndex);
  }

  public void essOtlAddQueryHint(int sessionID, long[] lMbrs)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAddQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lMbrs);
  }

  public EssMemberProperties[] essOtlGetQueryHint(int sessionID, short shGenerationNum, short shHintIndex)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shGenerationNum, shHintIndex);
  }

  public void essOtlSetQueryHint(int sessionID, short shGenerationNum, long[] lMbrs)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shGenerationNum, lMbrs);
  }

  /**
   * Allows one member selection per session. A second open on the same app and database (compared
   * case-insensitively, so "Sample" matches "sample") shares the open context. A different app or
   * database throws until closeOutlineQuery has brought the use count back to zero. Both success
   * paths return 2.
   */
  public int openOutlineQuery(String sAdminServerName, String sUserName, String sPassword, boolean isProg, String sAppName, String sDbName, String sOID, boolean isGuest, boolean bSpanRelSource)
    throws EssException
  {
    DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Opening_member_selection_on") + " " + sAdminServerName+ "/" + sAppName + "/" + sDbName + " " + DsfResourceBundle.sm_getString("for_user") + " " + sUserName + "...");
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(false);

    if(!essMemSelContext.isOpen())
    {
      // The app and cube names are recorded here so a later open can be compared against them.
      m_session.setAppName(sAppName);
      m_session.setCubeName(sDbName);
      // The span setting is applied only when the context is first opened. A call that shares an
      // already open context does not change it.
      essMemSelContext.setSpanRelSource(bSpanRelSource);      
      essMemSelContext.open();
      // The first opener counts as one use, matched by one closeOutlineQuery call.
      essMemSelContext.incrementUseCount();
      return 2;
    }
    String sActiveAppName = m_session.getAppName();
    String sActiveDbName = m_session.getCubeName();

    // A null sAppName or sDbName throws NullPointerException here instead of the EssException
    // below.
    if((sAppName.equalsIgnoreCase(sActiveAppName)) && (sDbName.equalsIgnoreCase(sActiveDbName)))
    {
      essMemSelContext.incrementUseCount();
      return 2;
    }
    throw new EssException(DsfResourceBundle.sm_getString("MULTIPLE_MEMSELS_NOT_ALLOWED"));
  }

  /**
   * Closes only when the last user releases the context. After two opens and one close the context
   * stays open with a count of 1. The close flag is the inverse of bForcedClean.
   */
  public void closeOutlineQuery(int sessionID, boolean bForcedClean)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(false);
    essMemSelContext.decrementUseCount();
    if (essMemSelContext.getUseCount() == 0)
      essMemSelContext.close(!bForcedClean);
  }

  public long[] essOtlQueryMembers(int sessionID, long lMbrHandle, String[] sMbrNames, int[] sMbrQual)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lMbrHandle, sMbrNames, sMbrQual);
  }

  public Object[] essOtlQueryMembersByName(int sessionID, String sDimName, int iFromGen, int iToGen, String sMbrName, String sAncestorName, String sAliasName, int iRetType, int iStartPos)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembersByName(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimName, iFromGen, iToGen, sMbrName, sAncestorName, sAliasName, iRetType, iStartPos);
  }

  public long[] essOtlQueryAttributes(int sessionID, boolean bMbrExp, int iAttrType, String sAttrValue, short iLimitSets, short bToGuest, String[] sMbrNames, short iRetSize)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryAttributes(essMemSelContext.getConnection(), essMemSelContext.getHandle(), bMbrExp, iAttrType, sAttrValue, iLimitSets, bToGuest, sMbrNames, iRetSize);
  }

  public void essOtlFreeMembers(int sessionID, long[] lMbrProps)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    EssOlapMetaDataService.essOtlFreeMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lMbrProps);
  }

  public Object[] essOtlQueryMembersEx(int sessionID, String sDimName, String sMbrName, int iMemberRetType)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembersEx(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimName, sMbrName, iMemberRetType);
  }

  public EssOutlineProperties essOtlGetOutlineInfoMS(int sessionID)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetOutlineInfo(essMemSelContext.getConnection(), essMemSelContext.getHandle());
  }

  public String essOtlGetDTSMemberAliasMS(int sessionID, String sMbrName, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetDTSMemberAlias(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sMbrName, sAliasTableName);
  }

  public String[] essOtlGetEnabledDTSMembersMS(int sessionID)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetEnabledDTSMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle());
  }

  public String[] essOtlGetGenNamesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetGenNames(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetLevelNamesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetLevelNames(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetDimensionUserAttributesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetUserAttributesMS(int sessionID, long pMbr)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetUserAttributes(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), pMbr);
  }

  public String essOtlGetMemberAliasMS(int sessionID, long pMbr, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberAlias(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr, sAliasTableName);
  }

  public int essOtlGetAliasTableIndexMS(int sessionID, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetAliasTableIndex(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sAliasTableName);
  }

  public String essOtlGetMemberFormulaMS(int sessionID, long lParam)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberFormula(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lParam);
  }

  public String essOtlGetMemberLastFormulaMS(int sessionID, long pMbr)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberLastFormula(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr);
  }

  public String essOtlGetMemberCommentExMS(int sessionID, long pMbr)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberCommentEx(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr);
  }

  public int[] essOtlQueryGenerationInfo(int sessionID, String sDimensionName, int iLevel)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryGenerationInfo(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName, iLevel);
  }

  /**
   * Uses a separate instance and login just for the password change, then logs out and terminates
   * it. The session's own connection is not touched.
   */
  public void essMainSetOlapPassword(String sAdminServerName, String sUserName, String sOldPassword, String spassword)
    throws EssException
  {
    try
    {
      long hInst = EssOlapMainService.Init(new EssINIT());
      EssLOGIN loginInfo = EssOlapMainService.LoginSetPassword(hInst, sAdminServerName, sUserName, sOldPassword, spassword);
      EssOlapMainService.Logout(loginInfo.getHCtx());
      EssOlapMainService.Term(hInst);
      // Only the cached password of this session's user (matched case-insensitively) is updated,
      // so later use of the session carries the new password. A session that holds a password
      // token is left alone.
      if ((m_session != null) && (!m_session.isPasswordToken()) && 
        (sUserName.equalsIgnoreCase(m_session.getUserName())))
        m_session.setPassword(spassword);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65538), t);
    }
  }

  /**
   * Closes the session's main context. The handles passed in are not used.
   */
  public void essMainLogout(long hInst, long hCtx, int isOltp)
    throws EssException
  {
    try
    {
      m_session.getMainContext(false).close(false);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65539), t);
    }
  }

  /**
   * Logs out the context before terminating the instance it was created under.
   */
  public void essMainLogoutSV(long hInst, long hCtx)
    throws EssException
  {
    try
    {
      EssOlapMainService.Logout(hCtx);
      EssOlapMainService.Term(hInst);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65539), t);
    }
  }

  // The token arguments are not used; the login goes through the session's main context.
  public long[] essMainLogin(String sAdminServerName, EssAccessToken EssAccessTok, boolean bAdminLogin, boolean bShutdownOnceLastDbgoesOut, boolean bSwitchServerGenOK, boolean bUnicodeMode, String sClientLocale)
    throws EssException
  {
    // Passes a null user and password and false for shutdown. The create-user and change-password
    // flags come from the static settings shared by all instances.
    return essMainLogin(sAdminServerName, null, null, false, s_createUsrIfNotExisting, s_changePwdIfMismatch);
  }

  /**
   * Opens the session's main context on the given server. The user, password and flag arguments
   * are not used here. The result holds the instance handle in slot 0 and the context handle in
   * slot 1. Slot 2 stays 0.
   */
  public long[] essMainLogin(String sAdminServerName, String sUserName, String sPassword, boolean bShutdownOnceLastDbgoesOut, boolean bCreateUserIfMissing, boolean bChangePassIfMismatch)
    throws EssException
  {
    long[] rc = new long[3];
    try
    {
      // The server name must be set before the main context is opened.
      m_session.setOlapServerName(sAdminServerName);
      m_session.getMainContext(true).open();
      rc[0] = m_session.getMainContext(false).getMainConnection().getInstanceHandle();
      rc[1] = m_session.getMainContext(false).getMainConnection().getContextHandle();

      return rc;
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65537), t);
    }
  }
  
/**
 * Initialises a fresh instance for each call. Only the EssLOGIN is returned, so the instance
 * handle is known to the caller only through that object. OLAP error 1042006 gets a message naming
 * host h. Other OLAP errors keep their number and message. Any other exception is rewrapped with h
 * in quotes.
 */
public EssLOGIN essMainLoginToMyAnalytics(String h, String sarg1, String sarg2) 
        throws EssException
{

    long rc[] = new long[3];
    int olap_err = 0;
    try
    {
        rc[0] = EssOlapMainService.Init(new EssINIT());
        EssLOGIN login_info = EssOlapMainService.LoginToMyAnalytics(rc[0], h, sarg1, sarg2);
        rc[1] = login_info.getHCtx();
        return login_info;
    }
    catch(Exception e)
    {
        if (e instanceof EssMAPIException)
        {
            EssMAPIException ee = (EssMAPIException) e;
            olap_err = ee.getErrorNo();
            if (olap_err == 1042006)
            {
                if(olap_err == 1042006)
                {
                    throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server_at") + " " +
                       h + ". " + errMsg(ee), ee.getErrorNo(), ee.getErrorMessage());
                }               
            }
            throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
               ". " + DsfResourceBundle.sm_getString("Error") + ":" + ex_olap(ee).getMessage(), ee.getErrorNo(), ee.getErrorMessage());
        }               
        else  throw new EssException(DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
                  " \"" + h + "\". " + e.getMessage());
    }
}

  /**
   * Uses the static create-user and change-password settings for the flags the caller does not
   * supply.
   */
  public static EssLOGIN essMainLoginSV(String h, String sarg1, String sarg2, boolean bUnicodeServer, String sClientLocale)
	throws EssException
  {
	return essMainLoginSV(h, sarg1, sarg2, bUnicodeServer, s_createUsrIfNotExisting, s_changePwdIfMismatch, sClientLocale);
  }
  
  /**
   * Initialises a new instance per call. A non-null sClientLocale selects the locale-aware Login,
   * and null falls back to the overload without a locale. Error mapping matches
   * essMainLoginToMyAnalytics.
   */
  public static EssLOGIN essMainLoginSV(String h, String sarg1, String sarg2, boolean bUnicodeMode, boolean bCreateUserIfMissing, boolean bChangePassIfMismatch, String sClientLocale)
    throws EssException
  {
    long rc[] = new long[3];
    int olap_err = 0;
    try
    {
      rc[0] = EssOlapMainService.Init(new EssINIT());
      EssLOGIN login_info = null;

      if (sClientLocale != null)
      {
        login_info = EssOlapMainService.Login( rc[0], h, sarg1, sarg2, bUnicodeMode, sClientLocale);
      }
      else
      {
        login_info = EssOlapMainService.Login(rc[0], h, sarg1, sarg2, bUnicodeMode);
      }
      rc[1] = login_info.getHCtx();
      return login_info;
    }
    catch(Exception e)
    {
        if (e instanceof EssMAPIException)
        {
            EssMAPIException ee = (EssMAPIException) e;
            olap_err = ee.getErrorNo();
            if (olap_err == 1042006)
              throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server_at") + " " +
                 h + ". " + errMsg(ee), ee.getErrorNo(), ee.getErrorMessage());

            throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
               ". " + DsfResourceBundle.sm_getString("Error") + ":" + ex_olap(ee).getMessage(), ee.getErrorNo(), ee.getErrorMessage());
        }               
        else  throw new EssException(DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
                  " \"" + h + "\". " + e.getMessage());
    }
  }
  
  /**
   * Uses the shared static instance handle s_hInst rather than a per-call Init, as do the login,
   * set-password and shutdown calls below.
   */
  public long essMainCreateLocalContext(String h, String testMode)
    throws EssException
  {
    try
    {
      return EssOlapMainService.CreateLocalContext(s_hInst, h, testMode);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65540),t);
    }
  }

  public void essMainDeleteLocalContext(long handle)
    throws EssException
  {
    try
    {
      EssOlapMainService.DeleteLocalContext(handle);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65541),t);
    }
  }
 
  public int essMainGetAPIVersion()
    throws EssException
  {
    try
    {
      // The API version is narrowed to int for the plugin interface.
      return (int) EssOlapMainService.GetAPIVersion();
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65542),t);
    }
  }

  public short[] essMainGetVersion(long hCtx)
    throws EssException
  {
    try
    {
      EssVERSION v = EssOlapMainService.GetVersion(hCtx);
      // Returned in the order release, version, revision.
      return new short[]{ v.getRelease(), v.getVersion(), v.getRevision() };
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65543),t);
    }
  }
  
  public EssLOGIN essMainLoginAndGetAppCubeNames(String h, String sarg1, String sarg2)
    throws EssException
  {
    try
    {
      return EssOlapMainService.Login(s_hInst, h, sarg1, sarg2);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65544),t);
    }
  }
  
  /**
   * Only EssMAPIException is translated, into a message carrying the OLAP error number. Its
   * original message is replaced by an empty string. Unchecked exceptions pass through unwrapped,
   * unlike the other methods here.
   */
  public EssLOGIN essMainLoginSetPassword(String h, String string1, String string2, String string3)
  throws EssException
  {
	try
    {
		return EssOlapMainService.LoginSetPassword( s_hInst, h, string1, string2, string3);
    }
    catch (EssMAPIException em)
    { 
      throw new EssException(4, 
        DsfResourceBundle.sm_getString("Cannot_set_password._OLAP_error") + 
        " " + em.getErrorNo() + ".", em.getErrorNo(), "");
    }
  }
  
  public void essMainLogoutUser(long arg1, long arg2)
    throws EssException
  {
    try
    {
      EssOlapMainService.LogoutUser(arg1, arg2);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65546),t);
    }
  }
  
  public int essMainLogSize(long arg1, boolean arg2, String arg3)
    throws EssException
  {
    try
    {
      return (int) EssOlapMainService.LogSize(arg1, arg2, arg3);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65547),t);
    }
  }

  public void essMainShutdownServer(String h, String sarg1, String sarg2)
    throws EssException
  {
    try
    {
      EssOlapMainService.ShutdownServer(s_hInst, h, sarg1, sarg2);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65548),t);
    }
  }
  
  public void essMainValidateHCtx(long hCtx)
    throws EssException
  {
    try
    {
      EssOlapMainService.ValidateHCtx(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65549),t);
    }
  }
  
  public void essMainWriteToLogFile(long arg1, boolean arg2, String arg3)
    throws EssException
  {
    try
    {
      EssOlapMainService.WriteToLogFile(arg1, arg2, arg3);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65550),t);
    }
  }
  
  public String[] essMainListAliases(long hCtx)
    throws EssException
  {
    try
    {
      return EssOlapMainService.ListAliases(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65551),t);
    }
  }
  
  /**
   * Static variant for callers with no plugin instance. It reports under the same method code as
   * essMainListAliases.
   */
  public static String[] essMainListAliasesSV(long hCtx)
    throws EssException
  {
    try
    {
      return EssOlapMainService.ListAliases(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65551),t);
    }
  }

  public void essMainLoadAlias(long arg1, String arg2, String arg3)
    throws EssException
  {
    try
    {
      EssOlapMainService.LoadAlias(arg1, arg2, arg3);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65552),t);
    }
  }
  
  public String essMainGetAlias(long hCtx)
    throws EssException
  {
    try
    {
      return EssOlapMainService.GetAlias(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65553),t);
    }
  }

  public void essMainSetAlias(long arg1, String arg2)
    throws EssException
  {
    try
    {
      EssOlapMainService.SetAlias(arg1, arg2);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65554),t);
    }
  }
  
  /**
   * Each row is {member name, alternate name} in the order returned. An empty result gives a
   * zero-length array. If the call returns null, the NullPointerException is wrapped like any
   * other failure.
   */
  public String[][] essMainDisplayAlias(long arg1, String arg2)
    throws EssException
  {
    try
    {
      EssMBRALT[] arr = EssOlapMainService.DisplayAlias(arg1, arg2);
      int len = arr.length;
      String[][] alt = new String[len][2];
      for (int i = 0; i < len; i++)
      {
        alt[i][0] = arr[i].getMbrName();
        alt[i][1] = arr[i].getAltName();
      }
      return alt;
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65555),t);
    }
  }
}
