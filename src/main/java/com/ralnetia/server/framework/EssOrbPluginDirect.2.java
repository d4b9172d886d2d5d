package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.domain.EssApplicationProperties;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.Date;
import java.util.Random;

/**
 * Outline and MaxL calls go through the per-instance session. Domain store, config and admin
 * credentials come from the static engine context, which must be set before any method that reads
 * it.
 */
public class EssOrbPluginDirect extends EssOrbPlugin {
	private HASSession				m_session					= null;
	public  static EssEngineContext s_engCxt					= null;
	/**
	 * Seeded once when the class loads and shared by all instances; it is used only to name the
	 * temporary export file.
	 */
	private static Random			rand						= new Random(new Date().getTime());
	
	public EssApplicationProperties  getService(String szDomain, String szAppName)		    
		    																		  throws EssException {

	  	// 5 is the domain store object type for services
	  	return (EssApplicationProperties) s_engCxt.domStore.getObjectProperties(szAppName, 
	  					   														5,
				                                              										szDomain);
	}

	public void setService(String szDomain, String szAppName, EssApplicationProperties appInfo)		    
	    																		  throws EssException {

	  	 s_engCxt.domStore.setObjectProperties(szAppName, 
	  					   						   5,
	  					   						   appInfo,
		                                           szDomain);
	}

	public void addServiceComponent(String szDomainName, String szServiceName, String szComponentName)		    
	    																		  throws EssException {
	   													
	  
	}

	public void removeServiceComponent(String szDomainName, String szServiceName, String szComponentName)		    
	    																		  throws EssException {
	   												
	  
	}

	/**
	 * Always returns the same one-element array, whatever domain and service are asked for.
	 */
	public String[] getServiceComponentNames(String szDomainName, String szServiceName) {
		String sComponentStored[] = new String[1];
		sComponentStored[0] = "sample-component";
		return sComponentStored;		
	}
	
	/**
	 * Always returns null, so callers must handle a null array.
	 */
	public String[] getIntegrationServiceComponentNames (String szDomainName, String szServiceName)
	throws EssException
	{
		return null;
	}

	public void openAllClustersAndConnectionPools() throws EssException {
	}
	
	public void closeAllClustersAndConnectionPools() throws EssException {		
	}
    
    /**
     * Makes sure a user from the security file also exists in the domain store. An existing domain
     * store entry is left unchanged; only a missing one is created, with the given password and
     * the security file's e-mail.
     */
    public void synchronizeUser_fromSecFileToDomain(long lConnection, String szUserID, String szPassword, String szDomain, String szSecFile)
														throws EssException {
		try {																
			EssUSERINFOEX sSecFileUser = EssOlapMainService.GetUserEx(lConnection, szUserID);
			boolean bIsAdmin = false;
			EssUserProperties sDomStoreUser = null;
			
			// Admin only when all low 16 bits of the access mask are set: 0x0001FFFF & 0xFFFF =
			// 0xFFFF gives admin, while 0x00FF does not.
			if ((sSecFileUser.getAccess() & 0x000000000000FFFF) == 0xFFFF) {
				bIsAdmin = true;
			}
					
			try {
		 		// 3 is the domain store object type for users
		 		sDomStoreUser = (EssUserProperties) s_engCxt.domStore.getObjectProperties(szUserID,
		 																	 			   3,
		                                                                                   szDomain);
			}
			catch (EssException e) {
				// error code 1: the user does not exist in the domain store yet
				if (e.getCode() == 1)  {
					EssUserProperties sNewUser =  new EssUserProperties(	szUserID,
															 				szPassword, 
															 				"", 
															 		 		sSecFileUser.getEMailID(),
	                                                             			0,
							     									 		szDomain,
							     									 		bIsAdmin,
																	 		(byte) 0,
							     									 		0,
	                                                                		(short) 0,
																	 		"",
							     									 		"",
							     									 		""                                                         		   					   							 							 				
							 											);
			
			 		createDomainStoreObject(szUserID, 3, szDomain, sNewUser);
			 	} 
				else {
			 		// Any other lookup error ends the sync and is wrapped below like every other
			 		// failure.
			 		throw e;
			 	}
			}				
							 		
		}
		catch (Throwable t) {
	      // Wraps every failure, including the rethrown lookup error, into one sync error.
	      throw ex_olap("Cannot sync user from security file to domain. ", t);
	    }
    }
    
	/**
	 * Always returns null, whatever the direction or flags.
	 */
	public Object [] syncSecurityStores(boolean bFromSecFile, String szSecurityObj, String szDomainKey, String szUserID,
	                                    boolean bKeepUsers, String szPassword, String szOlapAdminPwd)
											throws EssException {
		return null;							
	}

	/**
	 * Copies the primary cube's data into each replica. Names take the form server/app/cube and
	 * are split on "/" into parts 0, 1 and 2. A failure on the primary aborts the whole sync. A
	 * failure on one replica is printed and the loop moves on to the next.
	 */
	public void syncCubeReplicas(String szPrimaryCube, String szReplicas[]) throws EssException {
		String [] cubeParts = EssObject.convStrToStrArr(szPrimaryCube , "/");
		
		String szOlapAdmin, szOlapAdminPwd;
		szOlapAdmin = s_engCxt.olapAdminName;
		szOlapAdminPwd = s_engCxt.olapAdminPwd;
		long lHandle = 0;
		long lConnection = 0;
		
		// Gives names from "ees0" to "ees99999". When nextInt returns Integer.MIN_VALUE, Math.abs
		// leaves it negative and the name becomes "ees-83648". The same name is used for the local
		// file and for the server object on each replica.
		String szTmpFile = "ees" + Math.abs(rand.nextInt()) % 100000;
		String szExportFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + szTmpFile + ".txt";
		boolean bTmpFileCreated = false;
		System.out.println(DsfResourceBundle.sm_getString("Exporing_Data_from_the_main_cube") + " " +  szPrimaryCube + 
						   DsfResourceBundle.sm_getString("to_file") +  " " + szExportFile);
		try {
			long lConnectInfo[] = essMainLogin(cubeParts[0], szOlapAdmin, szOlapAdminPwd, false, false, false);
			lConnection = lConnectInfo[0];
			lHandle = lConnectInfo[1];
			essMainSetActive(lHandle, cubeParts[1], cubeParts[2]);
			essMainExportToFile(lHandle, cubeParts[1], cubeParts[2], szExportFile, (short) 1, false);
			// Set only after the export completes, so the file is deleted only when it was
			// written.
			bTmpFileCreated = true;
			essMainLogout(lConnection, lHandle, 0);
			// Reset so the catch block does not log out a second time.
			lHandle = 0;
		}
		catch (EssException e) {
			if (lHandle != 0) {
				try {
					essMainLogout(lConnection, lHandle, 0);
				}
				catch (Exception ex) {
					System.out.println(DsfResourceBundle.sm_getString("Cannot_disconnect_from_analytic_server") + " " +
							ex.getMessage());
				}
			}
			// With the flag set, only the logout after the export can have failed here.
			if (bTmpFileCreated == true) {
				System.out.println(DsfResourceBundle.sm_getString("Deleting_the_file") + " " + szExportFile);
				java.io.File fileHandle = new java.io.File(szExportFile);
				fileHandle.delete();
			}
			// Thrown after cleanup, so no replica is touched when the export did not finish.
			throw new EssException(DsfResourceBundle.sm_getString("Cannot_export_data_from_primary_cube.") + " " +
									e.getMessage());	
		}

		// An empty replica array still runs the export and then deletes the file.
		for (int i = 0; i < szReplicas.length; i++) {
			cubeParts = EssObject.convStrToStrArr(szReplicas[i], "/");

			try {
				long lMainConnectInfo[] = essMainLogin(cubeParts[0], szOlapAdmin, szOlapAdminPwd, false, false, false);
				lConnection = lMainConnectInfo[0];
				lHandle = lMainConnectInfo[1];
				essMainSetActive(lHandle, cubeParts[1], cubeParts[2]);
				// 2048 is the object type of the exported data file
				essMainPutObject(lHandle, 2048, cubeParts[1], cubeParts[2], szTmpFile, 
							 												szExportFile, null, true);
				// The database is cleared before the load, so the replica ends up with the
				// exported data rather than a merge with its old values.
				essMainClearDatabase(lHandle);
				essMainUpdateFile(lHandle, lHandle, cubeParts[1], cubeParts[2], szTmpFile, true, false);
				// Removes the uploaded copy from the replica once it has been loaded.
				essMainDeleteObject(lHandle, 2048, cubeParts[1], cubeParts[2], szTmpFile);
				essMainLogout(lConnection, lHandle, 0);
				// Reset so a failure on the next replica does not log out a handle that is already
				// closed.
				lHandle = 0;
				System.out.println(DsfResourceBundle.sm_getString("Synchronized_cube_replica") + " " +
						szReplicas[i] +  ".");
			}
			catch (EssException e) {
				System.out.println(DsfResourceBundle.sm_getString("Error_Cannot_synchronize_cube_replicas") + szReplicas[i] +
			    					e.getMessage());
				if (lHandle != 0) {
					try {
						essMainLogout(lConnection, lHandle, 0);
					}
					catch (Exception ex) {
						System.out.println(DsfResourceBundle.sm_getString("Cannot_disconnect_from_analytic_server") + " " +
										ex.getMessage());
					}
				}
			}
		}

		// Deleted once, after all replicas, because every replica loads from the same file.
		if (bTmpFileCreated == true) {
			System.out.println(DsfResourceBundle.sm_getString("Deleting_the_file") + " " + szExportFile);
			java.io.File fileHandle = new java.io.File(szExportFile);
			fileHandle.delete();
		}
	}    
	
	/**
	 * The arguments are not used. The session's own MaxL context is opened and its handle
	 * returned.
	 */
	public long openMaxlSession (String szDomain, String szAppName, String szClientName, boolean bUseOrbSession)
			throws EssException {
		EssMaxlContext maxlContext = m_session.getMaxlContext(true);
		maxlContext.open();
		return maxlContext.getMaxlHandle();
	}
  
	public java.io.Serializable executeMaxlStatement (long lMaxlHandle, String szStatement, int iMode, int iFlags)
			throws EssException {
		try {
			// The lMaxlHandle argument is ignored; statements always run on the session's MaxL
			// context.
			long handle = m_session.getMaxlContext(true).getMaxlHandle();
    	return EssOlapMaxlService.executeMaxlStatement(handle, szStatement, iMode, iFlags);
		}
		catch (Throwable t) {
			throw ex_olap(getMethodName(327682), t);
		}
	}

	public void closeMaxlSession (long lMaxlHandle)
			throws EssException {
		m_session.getMaxlContext(false).close(false);
	}
	
	public java.io.Serializable resultsetNext (long lMaxlHandle, int iRows)
			throws EssException {
		try {
			// As in executeMaxlStatement, the passed handle is ignored in favour of the session's.
			long maxlHandle = m_session.getMaxlContext(true).getMaxlHandle();
    	return EssOlapMaxlService.resultsetNext(maxlHandle, iRows);
		}
		catch (Throwable t) {
			throw ex_olap(getMethodName(327684), t);
		}
	}
 
	public Long essMainGetLoginID (long lConnection) throws EssException {
    try {
      return new Long(EssOlapMainService.GetLoginID(lConnection));
    }
    catch (Throwable t) {
      throw ex_olap(getMethodName(65737), t);
    }
  }

	public void copyApplicationAcrossServers(
		 String szSrcServer, 
		 String szDstServer,
		 String szSrcApplication,
		 String szDstApplication,
		 String szAdminUser,
		 String szAdminPassword)	 
		throws EssException {
        copyAppOrCubeAcrossServers(true, szSrcServer, szDstServer,
            szSrcApplication, szDstApplication, null, null,
            szAdminUser, szAdminPassword);
    }

    public void copyCubeAcrossServers(
     String szSrcServer,
     String szDstServer,
     String szSrcApplication,
     String szDstApplication,
     String szSrcCube,
     String szDstCube,
     String szAdminUser,
     String szAdminPassword)
        throws EssException {
        copyAppOrCubeAcrossServers(false, szSrcServer, szDstServer,
            szSrcApplication, szDstApplication, szSrcCube, szDstCube,
            szAdminUser, szAdminPassword);
    }

	/**
	 * Copies a whole application when bCopyApplication is true, otherwise one cube. Cube names are
	 * null for an application copy. Server names are compared ignoring case, and a same-server
	 * copy uses one login as both source and destination.
	 */
	public void copyAppOrCubeAcrossServers(
     boolean bCopyApplication,
     String szSrcServer,
     String szDstServer,
     String szSrcApplication,
     String szDstApplication,
     String szSrccube,
     String szDstCube,
     String szAdminUser,
     String szAdminPassword)
        throws EssException {
        long lSrcMainConnection[] = null;
        long lDstMainConnection[] = null;
        boolean bSameServer = szSrcServer.equalsIgnoreCase(szDstServer);
        try {
            lSrcMainConnection = essMainLogin(szSrcServer, szAdminUser, szAdminPassword, false, false, false);
            if( !bSameServer)
                  lDstMainConnection = essMainLogin(szDstServer, szAdminUser, szAdminPassword, false, false, false);
            if( bCopyApplication) {
                if( bSameServer)
                	EssOlapMainService.CopyApplication(
                 		lSrcMainConnection[1],
                        lSrcMainConnection[1],
                        szSrcApplication,
                        szDstApplication);
                else
                	EssOlapMainService.CopyApplicationAcrossServers(
                 lSrcMainConnection[1],  
                 lDstMainConnection[1],
                 szSrcApplication,
                 szDstApplication,
                 s_engCxt.config.getStringValue("system.dataDir"),
                 false);
            } else {
                if( bSameServer)
                	EssOlapMainService.CopyDatabase(
                 lSrcMainConnection[1],
                 lSrcMainConnection[1],
                 szSrcApplication,
                 szDstApplication,
                 szSrccube,
                 szDstCube);
                else
                	EssOlapMainService.CopyDatabaseAcrossServers(
                                lSrcMainConnection[1],
                                lDstMainConnection[1],
                                szSrcApplication,
                                szDstApplication,
                                szSrccube,
                                szDstCube,
                                s_engCxt.config.getStringValue("system.dataDir"),
                                false);
            }
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(39), t);
        }
        finally {
            // Logs out whichever logins succeeded, so the source is released even when the
            // destination login fails. Logout errors are only printed, so they never replace the
            // exception from the copy.
            if( lSrcMainConnection != null) {
                try {
                        essMainLogout(lSrcMainConnection[0], lSrcMainConnection[1], 0);
                }
                catch(EssException e) {
                        System.out.println(DsfResourceBundle.sm_getString("Error") + 
							": " + e.getMessage());
                }
            }
            if( lDstMainConnection != null) {
                try {
                        essMainLogout(lDstMainConnection[0], lDstMainConnection[1], 0);
                }
                catch(EssException e) {
                        System.out.println(DsfResourceBundle.sm_getString("Error") +
							" : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Passes only when the engine has a cluster evaluation license or the server reports itself as
     * EDS. Null license info counts as not EDS. Every failure leaves wrapped by ex_olap.
     */
    public void checkOlapClusterComponentIsValid(
      String szDomain, String szService, String szAnalyticServerName,
      String szAdminName, String szAdminPwd)
        throws EssException {
		long lConnection = 0;
		boolean isEds = false;
        try {
            try {
                EssLICENSEINFOEX licenseInfoEx = 
                 EssOlapMainService.GetLicenseInfoEx(lConnection,
                                          szAnalyticServerName);
                if (licenseInfoEx != null) {
                    isEds = licenseInfoEx.isEDS();
                }
            } catch (Throwable e) {
                 if(e instanceof EssMAPIException) {
                    // check if license info ex api is supported by aserver
                    EssMAPIException mapie = (EssMAPIException)e;
                    if( mapie.getErrorNo() == 
                        1051002) {
                        String szError = DsfResourceBundle.sm_getString
                             ("Analytic_Server_doesnt_support_GetLicenseInfoEx",
                              szAnalyticServerName);
                        DsfLoggingService.sm_logError(szError +
                            "(Ralnetia Error Details: " + 
                             mapie.getErrorMessage() + ')');
                        throw new EssException(szError);
                    } else {
                        throw e;
                    }
                 } else {
                    throw e;
                 }
            }
            if( !s_engCxt.clusterEvalLiceseExists && !isEds) {
               String szError = DsfResourceBundle.sm_getString
                  ("Specified_analytic_server_is_not_licensed_for_use_in_a_cluster_environment."); 
               throw new EssException(szError);
            }
        } catch (Throwable e) {
                throw ex_olap(e);
        } finally {
            if( lConnection != 0) {
                try {
                  EssOlapMainService.Logout(lConnection);
                }
                catch(Throwable e) {
                }
            }
        }
    }

    /**
     * Always returns 1. The outline methods below ignore their iDb or outline argument and work on
     * the session's outline context, so the app and cube set here apply to all of them.
     */
    public int openOutline(
			String szServer
		,	String szUser
		, 	String szDomain
		, 	boolean bUserNameBased
		, 	String szApp
		,	String szDb
		,	String szOtl
		,	boolean bReadOnly
		,	boolean bTemp
		,	boolean bAsTxt
		,   boolean bSharedDb
		,	EssOutlineProperties sOutlineProperties
		,	boolean bIsShared
		,	boolean bIsRemote
	) throws EssException 
	{ 
		DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Opening_outline_on") + " " + szServer + "/" +
					 szApp + "/" + szDb + " " + DsfResourceBundle.sm_getString("for_user") + " " + szUser + "..."); 

		EssOtlConnectionContext oOtlCtx = m_session.getOtlContext(true);
		m_session.setAppName(szApp);
		m_session.setCubeName(szDb);
		oOtlCtx.setProperties(szOtl, bReadOnly, bTemp, bAsTxt, bSharedDb, sOutlineProperties, bIsShared, bIsRemote);
		oOtlCtx.open();
		return (1);
	}

	/**
	 * The flag is inverted: persisting the context means close(false).
	 */
	public void closeOutline(int outline, boolean aPersistOtlContext) throws EssException 
	{ 
		m_session.getOtlContext(false).close(!aPersistOtlContext);
	}

	public void writeOutline(int outline) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		// Uses the session's actual app and cube names rather than any argument.
		EssOlapMetaDataService.writeOutline
			(otlContext.getConnection(), otlContext.getHandle(), m_session.getActualAppName(), m_session.getActualCubeName());
	}
	
	public void restructureCube(int iDb, String szApp, String szDb, short iRestructureType) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.restructureCube
			(otlContext.getConnection(), otlContext.getHandle(), szApp, szDb, iRestructureType);
	}
	
	public long createDimension(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	String szDim) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		long id = EssOlapMetaDataService.createDimension
			(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, szDim);
		return id;
	}

	public java.io.Serializable [] getChildMemberNames(int iDb, long lMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getChildMemberNames(otlContext.getConnection(), otlContext.getHandle(), lMember);	
	}

	public java.io.Serializable []getChildMembers(int iDb, long lMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getChildMembers(otlContext.getConnection(), otlContext.getHandle(), lMember);	
	}

	public EssMemberProperties[] getSharedMembers(int iDb, String szMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getSharedMembers(otlContext.getConnection(), otlContext.getHandle(), szMember);	
	}
	
	/**
	 * Member names are wrapped through the session's outline context before the formula is checked
	 * on the main connection, so an outline must already be open.
	 */
	public void verifyFormula(int iDb, String szFormula) throws EssException 
	{ 
		String convertedFormula = wrapMemberNames(iDb, szFormula);

		long lConnection = getMainConnection();
		essMainVerifyFormula(lConnection, convertedFormula);
	}

	/**
	 * Depth-first walk that checks this member's formula, then each child through first-child and
	 * next-sibling links until an id of 0. Failures are collected in vFailures instead of thrown,
	 * so one bad formula does not stop the rest. Recursion depth follows outline depth.
	 */
	private void verifyMemberFormulas(int iDb, long lMbr, java.util.Vector vFailures) throws EssException
	{
		EssMemberProperties memberProperties = essOtlGetMemberInfo(iDb, lMbr);
		
		String szOtlFormula = null;
		if (memberProperties != null)
			szOtlFormula = memberProperties.formula;

		if (szOtlFormula != null)
		{
			try
			{
				verifyFormula(iDb, szOtlFormula);
			}
			catch	(EssException e)
			{
				// memberProperties is non-null here, because the formula was read from it.
				vFailures.add("Formula verification failed for member " + memberProperties.szMember + ". " + e.getNativeMessage());
			}
		}

		long lChild = essOtlGetChild(iDb, lMbr);
		while (lChild != 0)
		{
			verifyMemberFormulas(iDb, lChild, vFailures);
			lChild = essOtlGetNextSibling(iDb, lChild);
		}
	}

	/**
	 * Without bIncludeFormulas, the service's vector is returned as is and may be null. With it, a
	 * null is replaced by an empty vector before formula failures are added.
	 */
	public java.util.Vector verifyOutline(int iDb, boolean bIncludeFormulas) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		java.util.Vector vFailures = EssOlapMetaDataService.
		    		verifyOutline(otlContext.getConnection(), otlContext.getHandle());	
		
		if (bIncludeFormulas)
		{
			if (vFailures == null)
				vFailures = new java.util.Vector();

			// Starts at the first top-level member and walks its siblings; each call covers that
			// member's whole subtree.
			long lMbr = essOtlGetFirstMember(iDb);
			while (lMbr != 0)
			{
				verifyMemberFormulas(iDb, lMbr, vFailures);
				lMbr = essOtlGetNextSibling(iDb, lMbr);
			}
		}

		return vFailures;
	}

	public String wrapMemberNames(int iDb, String szFormula) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		wrapMemberNames(otlContext.getConnection(), otlContext.getHandle(), szFormula);	
	}

	public EssOutlineProperties essOtlGetOutlineInfo(int iDb) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.essOtlGetOutlineInfo
			(otlContext.getConnection(), otlContext.getHandle());		
	}

	public void essOtlSetOutlineInfo(int iDb, EssOutlineProperties oProperties) throws EssException 
						{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    		essOtlSetOutlineInfo(otlContext.getConnection(), otlContext.getHandle(), oProperties);	
	}

	public void essOtlSortChildren(int iDb, long lMember, short iSortOpt) throws EssException 
	{  
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
	            essOtlSortChildren(otlContext.getConnection(), otlContext.getHandle(), 
	            				   lMember, iSortOpt);	
	}
	
	public int essOtlGenerateCurrencyOutline(int iDb) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		essOtlGenerateCurrencyOutline(otlContext.getConnection(), otlContext.getHandle());	
	}
	
	public long essOtlGetUpdateTime(int iDb) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		m_session.getAppName();
		m_session.getCubeName();
		return EssOlapMetaDataService.
		    		essOtlGetUpdateTime(otlContext.getConnection(), otlContext.getHandle());	
	}

	public long essOtlAddMember(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	long lMbr) throws EssException
{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddMember(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, lMbr);	
	}

	public long essOtlAddMemberAndID(
		int iDb
	,	EssMemberProperties memberProperties
	,	String szSharedMbr
	,	long lPos
	,	long lMbr) throws EssException
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddMemberAndID(otlContext.getConnection(), otlContext.getHandle(), memberProperties, szSharedMbr, lPos, lMbr);	
	}

	public long essOtlAddDimension(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	String szSharedMbr
) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddDimension(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, szSharedMbr);	
	}

	public void essOtlDeleteMember(int iDb, long lMember, short iMemberType) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
	    			essOtlDeleteMember(otlContext.getConnection(), otlContext.getHandle(), lMember, iMemberType);
	}

	public void essOtlDeleteDimension(int iDb, long lMember, String szSharedMbr) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    			essOtlDeleteDimension(otlContext.getConnection(), otlContext.getHandle(), lMember, szSharedMbr);
	}

	public void essOtlRenameMember(int iDb, long lMember, String szNewName) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    			essOtlRenameMember(otlContext.getConnection(), otlContext.getHandle(), lMember, szNewName);
	}

	public void essOtlMoveMember(int iDb, long lMember, long lNewParent, long lNewSibling) throws EssException 
	                        			  { 
			EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
			EssOlapMetaDataService.
	    			essOtlMoveMember(otlContext.getConnection(), otlContext.getHandle(), lMember, lNewParent, lNewSibling);
		}

	public void essOtlMoveMember(int iDb, String szMember, String szNewParent, String szNewSibling) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
			essOtlMoveMember(otlContext.getConnection(), otlContext.getHandle(), szMember, szNewParent, szNewSibling);
	}

	public long essOtlFindMember(int iDb, String szMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
			essOtlFindMember(otlContext.getConnection(), otlContext.getHandle(), szMember);
	}

	public long essOtlFindAlias(int iDb, String szAliasTable, String szAlias) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
			   essOtlFindAlias(otlContext.getConnection(), otlContext.getHandle(), szAliasTable, szAlias);
	}

}
