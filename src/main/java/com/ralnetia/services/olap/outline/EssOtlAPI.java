/*
 * Exposes a static Java bridge to a native outline library. initAPI loads the JNI library, and the
 * native methods then work on connections, outlines, members, aliases, generation and level names,
 * attributes and dynamic time series members, passing long handles between calls. Handles returned
 * by one call are given to later calls as hConnection, hOutline, hMember, hParent or hSibling, and
 * the class keeps no per-connection state of its own. Java bodies add behaviour around some
 * natives: class-locked openers, overloads that fill in a default flag, routing of member handles
 * 1 to 8 to EssLocalQuery, local query variants built on EssLocalQuery, and upper-bound checks on
 * dimension numbers, levels and generations. A single static flag records whether local querying
 * is selected.
 */
package com.ralnetia.services.olap.outline;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPI;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

import java.io.Serializable;

/**
 * 
 * EssOtlAPI is a catch-all class providing access to functions provided by the API.
 *
 */

public class EssOtlAPI implements Serializable {

	/**
	 * Every other member is static, so serializing an instance writes no state; bIfLocalQuery in
	 * particular is static and never travels with an instance.
	 */
	static final long serialVersionUID = 5000L;
		
	/**
	 * Must run before any native method of this class is used, because the JVM throws
	 * UnsatisfiedLinkError for a native method whose library has not been loaded. The base name
	 * comes from Constants, and System.loadLibrary looks it up on the library path with the
	 * platform's file naming.
	 */
	public static void initAPI() throws EssMAPIException {
	
		try {
			
 			System.loadLibrary(Constants.getJNILibraryName());

		} catch (java.lang.UnsatisfiedLinkError e) {
		    	  
			// Turns the unchecked UnsatisfiedLinkError into the checked EssMAPIException.
			// System.mapLibraryName puts the platform file name into the localized message, for
			// example a lib prefix and .so suffix on Linux, so the message shows the file that
			// could not be found.
			throw new EssMAPIException(EssMessage.getLocalizedMessageString("Cannot_load_library",System.mapLibraryName(Constants.getJNILibraryName())));		    	 
		}
	}

	/**
	 * Sets a static flag shared by every caller in this JVM. It starts false and keeps its value
	 * until it is set again.
	 */
	public static void setIfLocalQuery(boolean ifQuery) {
		bIfLocalQuery = ifQuery;
	}

	public static boolean getIfLocalQuery() {
		return bIfLocalQuery;
	}

	/**
	 * A zero hConnection is skipped without error, so no server or application is made active and
	 * nothing is thrown. Any other value is passed with szServer and szApp to EssMAPI.SetActive.
	 */
	public static void initLocalQuery(long hConnection, String szServer, String szApp) throws EssMAPIException {

		try {
			if(hConnection != 0)
				EssMAPI.SetActive(hConnection, szServer, szApp);
		}
		catch(EssMAPIException e) {
			// Builds a new exception from the caught one's error message alone, so callers get the
			// same message text in a new exception object.
			throw new EssMAPIException(e.getErrorMessage());
		}
	}

    /**
     * Native methods have no Java body, so any argument checking happens in the native library,
     * which may raise either declared exception. The four open overloads differ in how much of the
     * server, application and database path they take, and each returns a long handle.
     */
    public static native long openConnection(long hContext, String szUser, String szPassword, String szServerName, String szApplicationName, String szDbName)
		throws EssMAPIException, IllegalArgumentException;
  
	public static native long openConnection(long hContext, String szUser, String szPassword, String szServerName)
		throws EssMAPIException, IllegalArgumentException;

	public static native long openConnectionEx(long hContext, String szUser, String szPassword, String szServerName, String szApplicationName)
		throws EssMAPIException, IllegalArgumentException;
  
	public static native long openConnectionEx(long hContext, String szUser, String szPassword)
		throws EssMAPIException, IllegalArgumentException;

    /**
     * Locks on EssOtlAPI.class, so this method and the other synchronized static wrappers run one
     * at a time. Calls made straight to the native openConnection do not take this lock.
     */
    public synchronized static long synchronizedOpenConnection(long hContext, String szUser, String szPassword, String szServerName, String szApplicationName, String szDbName)
		throws EssMAPIException, IllegalArgumentException {

		return  
        openConnection(hContext, szUser, szPassword, szServerName, szApplicationName, szDbName);
    }
	/**
	 * Takes the same class lock as the six-argument wrapper, so opens through either synchronized
	 * overload never overlap.
	 */
	public synchronized static long synchronizedOpenConnection(long hContext, String szUser, String szPassword, String szServerName)
		throws EssMAPIException, IllegalArgumentException {

		return
	    openConnection(hContext, szUser, szPassword, szServerName);
	}

    public static native void closeConnection(long hConnection)
	throws EssMAPIException;
	
	/**
	 * readOnly and checkTimestamp go to the native open unchanged. The returned long is what later
	 * calls in this class receive as hOutline.
	 */
	public static native long essOtlOpenOutline(long hConnection, EssObjectDef object, boolean readOnly, boolean checkTimestamp)
	throws EssMAPIException;

	/**
	 * Synchronized on the class like the connection wrappers, so this open cannot run at the same
	 * time as a synchronized connection open.
	 */
	public synchronized static long synchronizedessOtlOpenOutline(long hConnection, EssObjectDef object, boolean readOnly, boolean checkTimestamp)
        throws EssMAPIException {

	return
	essOtlOpenOutline(hConnection, object, readOnly, checkTimestamp);
    }
    
	public static native long essOtlNewOutline(long hConnection, EssOtlOutlineInfo info)
	throws EssMAPIException;

	public static native void essOtlWriteOutline(long hOutline, EssObjectDef object)
	throws EssMAPIException;

	public static native void essOtlCloseOutline(long hOutline)
	throws EssMAPIException;

	public static native void essOtlRestructure(long hOutline, short usResumeCode)
	throws EssMAPIException;

	/**
	 * The second overload adds bForceNoClone and forwards it unchanged; the first overload leaves
	 * that choice to the native side.
	 */
	public static native long essOtlOpenOutlineQuery(long hConnection, EssObjectDef object)
	throws EssMAPIException;

	public static native long essOtlOpenOutlineQuery(long hConnection, EssObjectDef object, boolean bForceNoClone)
	throws EssMAPIException;
        
	public static native EssOtlOutlineInfo essOtlGetOutlineInfo(long hOutline)
	throws EssMAPIException;
	
	public static native void essOtlSetOutlineInfo(long hOutline, EssOtlOutlineInfo info) 
	throws EssMAPIException;

	public static native void essOtlSetOutlineInfoEx(long hOutline, EssOtlOutlineInfo info) 
	throws EssMAPIException;

	/**
	 * The outline's errors come back as an array from the native layer. The Ex form further down
	 * also takes resume codes, and the Ex2 form takes a dimension handle as well.
	 */
	public static native EssOtlOutError[] essOtlVerifyOutline(long hOutline)
	throws EssMAPIException;
	
	public static native void essOtlSortChildren(long hOutline, long hParent, short usStoredOrAliasOrder)
	throws EssMAPIException;

	public static native long essOtlGenerateCurrencyOutline(long hCurrencyOutline)
	throws EssMAPIException;
	
	public static native long essOtlGetUpdateTime(long hOutline)
	throws EssMAPIException;
	
	/**
	 * hParent and hSibling are handles that place the new member. The Ex form adds an int flags
	 * value that is forwarded unchanged.
	 */
	public static native long essOtlAddMember(long hOutline, EssOtlMemberInfo info, long hParent, long hSibling)
	throws EssMAPIException;

	public static native long essOtlAddMemberEx(long hOutline, EssOtlMemberInfo info, long hParent, long hSibling,  int flags)
	throws EssMAPIException;

	public static native long essOtlAddDimension(long hOutline, EssOtlMemberInfo info, long hSibling, String szBaseEqualName)
	throws EssMAPIException;

	public static native void essOtlDeleteMember(long hOutline, long hMember)
	throws EssMAPIException;

	public static native void essOtlDeleteMemberEx(long hOutline, long hMember, int flags)
	throws EssMAPIException;

	public static native void essOtlDeleteDimension(long hOutline, long hDimension, String szVar)
	throws EssMAPIException;

	public static native void essOtlRenameMember(long hOutline, long hMember, String szName)
	throws EssMAPIException;

	public static native void essOtlRenameMemberEx(long hOutline, long hMember, String szName, int flags)
	throws EssMAPIException;
	
	public static native void essOtlMoveMember(long hOutline, long hMember, long hParent, long hSibling)
	throws EssMAPIException;

	public static native long essOtlFindMember(long hOutline, String szPathName)
	throws EssMAPIException;

	public static native long essOtlFindMemberOnId(long hOutline, String szId)
	throws EssMAPIException;

	public static native long essOtlFindAlias(long hOutline, String szAlias, String szAliasTable)
	throws EssMAPIException;

	/**
	 * Passes false for bWasteVolatileMemory, so callers of this form reach the three-argument
	 * method with that option off.
	 */
	public static EssOtlMemberInfo essOtlGetMemberInfo(long hOutline, long hMember)
		throws EssMAPIException {

		return essOtlGetMemberInfo(hOutline, hMember, false);
	}

    public static EssOtlMemberInfo essOtlGetMemberInfo(long hOutline, long hMember, boolean bWasteVolatileMemory) 
        throws EssMAPIException {

        // handles 1..8 denote dynamic time series members
        if (hMember > 0 && hMember <= 8) {
            // EssLocalQuery answers from hOutline and hMember alone; bWasteVolatileMemory is not
            // used on this branch.
            return EssLocalQuery.getMemberInfoForDTSMember(hOutline, hMember);
        }
        else {
            // Reached for 0, negative handles and anything above 8. For example, hMember 9 goes to
            // the native call and hMember 5 does not.
            return essOtlGetMemberInfoNative(hOutline, hMember, bWasteVolatileMemory);
        }
    }
	/**
	 * Private, so code outside this class must go through essOtlGetMemberInfo and its 1 to 8 check
	 * instead of sending such handles straight to the native library.
	 */
	private static native EssOtlMemberInfo essOtlGetMemberInfoNative(long hOutline, long hMember, boolean bWasteVolatileMemory)
		throws EssMAPIException;

	public static native EssAttributeInfo essOtlGetAttributeInfo(long hOutline, long hMember)
	throws EssMAPIException;

	/**
	 * Package-private, unlike its public neighbours, so only classes in this package can call it.
	 */
	static native void   essOtlSetMemberInfoEx(long hOutline, long hMember, EssOtlMemberInfo info, int usSubType) 
	throws EssMAPIException;
	
	public static native void essOtlSetMemberInfo(long hOutline, long hMember, EssOtlMemberInfo info)
	throws EssMAPIException;
	
	/**
	 * The first-member, child, parent, sibling and shared-member natives each take handles and
	 * return another long handle produced by the native layer.
	 */
	public static native long essOtlGetFirstMember(long hOutline)
	throws EssMAPIException;

	public static native long essOtlGetChild(long hOutline, long hParent)
	throws EssMAPIException;

	public static native long essOtlGetParent(long hOutline, long hChild)
	throws EssMAPIException;

	public static native long essOtlGetNextSibling(long hOutline, long hSibling)
	throws EssMAPIException;

	public static native long essOtlGetPrevSibling(long hOutline, long hSibling)
	throws EssMAPIException;

	public static native long essOtlGetNextSharedMember(long hOutline, long hMember)
	throws EssMAPIException;

	public static native String essOtlGetMemberLastFormula(long hOutline, long hMember)
	throws EssMAPIException;

	public static native String essOtlGetMemberFormula(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native void essOtlSetMemberFormula(long hOutline, long hMember, String szFormula)
	throws EssMAPIException;
	
	public static native void essOtlDeleteMemberFormula(long hOutline, long hMember)
	throws EssMAPIException;

	/**
	 * Alias get, set and delete name the alias table by string. The member is still given by
	 * handle.
	 */
	public static native String essOtlGetMemberAlias(long hOutline, long hMember, String szAliasTable)
	throws EssMAPIException;

	public static native void essOtlSetMemberAlias(long hOutline, long hMember, String szAliasTable, String szAliasName)
	throws EssMAPIException;

	public static native void essOtlDeleteMemberAlias(long hOutline, long hMember, String szAliasTable)
	throws EssMAPIException;

	public static native String essOtlGetMemberCommentEx(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native void essOtlSetMemberCommentEx(long hOutline, long hMember, String szComment)
	throws EssMAPIException;

	/**
	 * Returns the member's user attributes as a String array built by the native layer. The set
	 * and delete calls take one attribute string at a time.
	 */
	public static native String [] essOtlGetUserAttributes(long hOutline, long hMember)
	throws EssMAPIException;

	public static native void essOtlSetUserAttribute(long hOutline, long hMember, String szAttr)
	throws EssMAPIException;

	public static native void essOtlDeleteUserAttribute(long hOutline, long hMember, String szAttr)
	throws EssMAPIException;

	/**
	 * These wrappers forward their arguments unchanged to the matching public natives. The natives
	 * can also be called directly, and that path skips the wrappers.
	 */
	public static  long[] essOtlQueryMembers(long hOutline, long hMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException {
		
		return essOtlQueryMembersNative(hOutline, hMember, pred, counts);

	}

	public static  long[] essOtlQueryMembersByName(long hOutline, String szMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException {
		
		return essOtlQueryMembersByNameNative(hOutline, szMember, pred, counts);

	}

	public static  long[] essOtlQueryAttributes(long hOutline, EssOtlAttributeQuery query)
	throws EssMAPIException {
		
		return essOtlQueryAttributesNative(hOutline, query);

	}

	/**
	 * Hands the handle array back to the native layer through essOtlFreeMembersNative.
	 */
	public static void essOtlFreeMembers(long hOutline, long [] hMembers)
	throws EssMAPIException {
		
		essOtlFreeMembersNative(hOutline, hMembers);

	}

	public static  EssOtlQueryMembersExResult essOtlQueryMembersEx(long hOutline, String szQueryCriteria, String szReturnType, long lTypeFlag)
	throws EssMAPIException {
		
		return essOtlQueryMembersExNative(hOutline, szQueryCriteria, szReturnType, lTypeFlag);

	}

	public static EssOtlFieldInfo essOtlGetMemberField(long hOutline, long hMember, long nWhich)
	throws EssMAPIException {

		return essOtlGetMemberFieldNative(hOutline, hMember, nWhich);

    }

    // Members

	public static long[] essOtlQueryMembersLocal(long hConnection, long hOutline, String szOutlineName, long hMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException {
		// Each local variant builds a new EssLocalQuery from the connection, outline handle and
		// outline name on every call, so no query state carries over from one call to the next.
		return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).localAdReqOutlineQueryMembers(hMember, pred,counts);
	}

	public static long[] essOtlQueryMembersByNameLocal(long hConnection, long hOutline, String szOutlineName, String szMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException {
		// Calls the same EssLocalQuery method name as the handle-based variant; Java picks the
		// overload from the String member argument.
		return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).localAdReqOutlineQueryMembers(szMember, pred,counts);
	}

	public static long[] essOtlQueryAttributesLocal(long hConnection, long hOutline, String szOutlineName, EssOtlAttributeQuery query)
	throws EssMAPIException {

		return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).adReqOutlineQueryAttributes(query);
	}

	public static void essOtlFreeMembersLocal(long hConnection, long hOutline, long [] hMembers)
	throws EssMAPIException {
	}

	public static  EssOtlQueryMembersExResult essOtlQueryMembersExLocal(long hConnection, long hOutline, String szOutlineName, String szQueryCriteria, String szReturnType, long lTypeFlag)
	throws EssMAPIException {
		
		return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).adQueryMembersEx(szReturnType, lTypeFlag);

	}

	public static EssOtlFieldInfo essOtlGetMemberFieldLocal(long hConnection, long hOutline, String szOutlineName, long hMember, long nWhich)
	throws EssMAPIException {
		// Any handle of 8 or less takes the DTS path, including zero and negative values. For
		// example, 0 and 3 go to adShrOtlDTSGetMemberField and 9 goes to adShrOtlGetMemberField.
		if(hMember <= 8)
			return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).adShrOtlDTSGetMemberField(hMember, nWhich);
		else
			return(new EssLocalQuery(hConnection, hOutline, szOutlineName)).adShrOtlGetMemberField(hMember, nWhich);
	}

	// Native Methods: Members

	public static native long[] essOtlQueryMembersNative(long hOutline, long hMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException;

	public static native long[] essOtlQueryMembersByNameNative(long hOutline, String szMember, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException;

	public static native long[] essOtlQueryAttributesNative(long hOutline, EssOtlAttributeQuery query)
	throws EssMAPIException;

	public static native void essOtlFreeMembersNative(long hOutline, long [] hMembers)
	throws EssMAPIException;

	public static native EssOtlQueryMembersExResult essOtlQueryMembersExNative(long hOutline, String szQueryCriteria, String szReturnType, long lTypeFlag)
	throws EssMAPIException;

	public static native EssOtlFieldInfo essOtlGetMemberFieldNative(long hOutline, long hMember, long nWhich)
	throws EssMAPIException;

	// Native Methods: Alias

	public static native void essOtlAddAliasCombination(long hOutline, long hMember, String szAliasTable, String szAliasName, String szCombinationName)
	throws EssMAPIException;

	public static native void essOtlDeleteAliasCombination(long hOutline, long hMember, String szAliasTable, String szAliasName)
	throws EssMAPIException;

	public static native String [] essOtlGetNextAliasCombination(long hOutline, long hMember, String szAliasTable, String szAliasName)
	throws EssMAPIException;

	public static native void essOtlCreateAliasTable(long hOutline, String szAliasTableName)
	throws EssMAPIException;

	public static native void essOtlCopyAliasTable(long hOutline, String szAliasNameFrom, String szAliasNameTo, boolean bOverwriteIfExists)
	throws EssMAPIException;

	public static native void essOtlRenameAliasTable(long hOutline, String szOldAliasTableName, String szNewAliasTableName)
	throws EssMAPIException;
		
	public static native void essOtlClearAliasTable(long hOutline, String szAliasName)
	throws EssMAPIException;

	public static native void essOtlDeleteAliasTable(long hOutline, String szAliasName)
	throws EssMAPIException;

	/**
	 * Calls the native five-argument form with bOverwriteIfExists set to true.
	 */
	public static void essOtlSetGenName(long hOutline, String szDimension, short Generation, String szGenName)
	throws EssMAPIException {

		essOtlSetGenName(hOutline, szDimension, Generation, szGenName, true)
;
	}

	public static native void essOtlSetGenName(long hOutline, String szDimension, short Generation, String szGenName, boolean bOverwriteIfExists)
	throws EssMAPIException;

	public static native String essOtlGetGenName(long hOutline, String szDimension, short Generation)
	throws EssMAPIException;

	public static native EssOtlGenLevelName [] essOtlGetGenNames(long hOutline, String szDimension, long flags)
	throws EssMAPIException;
	
	public static native void essOtlDeleteGenName(long hOutline, String szDimension, short Generation)
	throws EssMAPIException;

	/**
	 * Calls the native five-argument form with bOverwriteIfExists set to true, the same way the
	 * generation-name overload does.
	 */
	public static void essOtlSetLevelName(long hOutline, String szDimension, short Level, String szLevelName)
	throws EssMAPIException {

		essOtlSetLevelName(hOutline, szDimension, Level, szLevelName, true)
;
	}

	public static native void essOtlSetLevelName(long hOutline, String szDimension, short Level, String szLevelName, boolean bOverwriteIfExists)
	throws EssMAPIException;

	public static native String essOtlGetLevelName(long hOutline, String szDimension, short Level)
	throws EssMAPIException;

	public static native EssOtlGenLevelName [] essOtlGetLevelNames(long hOutline, String szDimension, long flags)
	throws EssMAPIException;
	
	public static native void essOtlDeleteLevelName(long hOutline, String szDimension, short Level)
	throws EssMAPIException;

	public static native String [] essOtlGetDimensionUserAttributes(long hOutline, EssOtlPredicate pred, EssOtlMemberCounts counts)
	throws EssMAPIException;

	/**
	 * The DTS alias natives name the member by string, not by handle, along with the alias table
	 * name.
	 */
	public static native String essOtlGetDTSMemberAlias(long hOutline, String szMemberName, String szAliasName)
	throws EssMAPIException;

	public static native void essOtlSetDTSMemberAlias(long hOutline, String szMemberName, String szAliasName, String szAlias)
	throws EssMAPIException;

	public static native void essOtlDeleteDTSMemberAlias(long hOutline, String szMemberName, String szAliasName)
	throws EssMAPIException;

	public static native void essOtlEnableDTSMember(long hOutline, String szMemberName, short Options, boolean bEnable)
	throws EssMAPIException;

	public static native EssOtlDTSMemberInfo [] essOtlGetEnabledDTSMembers(long hOutline)
	throws EssMAPIException;

	/**
	 * The attribute associate and disassociate calls take two handles, the base member and the
	 * attribute. essOtlGetAssociatedAttributes returns handles as a long array.
	 */
	public static native void essOtlAssociateAttributeMember(long hOutline, long hMember, long hAttribute)
	throws EssMAPIException;
	
	public static native void essOtlDisassociateAttributeMember(long hOutline, long hMember, long hAttribute)
	throws EssMAPIException;
	
	public static native void essOtlAssociateAttributeDimension(long hOutline, long hMember, long hAttribute)
	throws EssMAPIException;

	public static native void essOtlDisassociateAttributeDimension(long hOutline, long hMember, long hAttribute)
	throws EssMAPIException;

	public static native long [] essOtlGetAssociatedAttributes(long hOutline, long hMember)
	throws EssMAPIException;

	public static native boolean essOtlGetDimNameUniq(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native void essOtlSetDimNameUniq(long hOutline, long hMember, boolean bEnforceUniq)
	throws EssMAPIException;

	public static native String essOtlGetOriginalMemberName(long hOutline, long hMember)
	throws EssMAPIException;

	public static native void essOtlSetOriginalMemberName(long hOutline, long hMember, String szName)
	throws EssMAPIException;

	public static native void essOtlSetMemberId(long hOutline, long hMember, String szId)
	throws EssMAPIException;

	public static native void essOtlDeleteMemberId(long hOutline, long hMember)
	throws EssMAPIException;	

	public static native EssAttributeSpecs essOtlGetAttributeSpecifications(long hOutline)
	throws EssMAPIException;

	public static native void essOtlSetAttributeSpecifications(long hOutline, EssAttributeSpecs spec) 
	throws EssMAPIException;	

	public static native short essGetProcessState(long hConnection) 
	throws EssMAPIException;	

	/**
	 * initLocalQuery makes a connection active through EssMAPI.SetActive, not through this native.
	 */
	public static native short essSetActive(long hConnection, String szServer, String szApp)
	throws EssMAPIException;

	public static native long [] essOtlFindAttributeMembers(long hOutline, String szAttributePathName, String szAliasTableName)
	throws EssMAPIException;

    public static long [] getAssociatedBaseMembers(long hOutline, long hMember)
	throws EssMAPIException{
			return (new long[0]);
	}


	/**
	 * These natives return raw ints. The N-suffixed ones are read through Java wrappers below that
	 * add upper-bound checks.
	 */
	public static native int qryMbrNumber(long hOutline, long hMember) 
	throws EssMAPIException;

	public static native int qryMbrNumberV(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native int qryActualMbrNumber(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native int qryMbrDimNumberN(long hOutline, long hMember)
	throws EssMAPIException;

	/**
	 * Any value above EES_MAX_DIM (2000) is raised as an EssMAPIException under the
	 * Structure_alignment_problem key. For example, 2001 throws, while 2000 and anything lower,
	 * including negative values, is returned.
	 */
	public static int qryMbrDimNumber(long hOutline, long hMember)
	throws EssMAPIException {

	int retval = qryMbrDimNumberN(hOutline, hMember);
		
	if (retval > EES_MAX_DIM){
		throw EssMAPIException.create("Structure_alignment_problem_in_qryMbrNimNumber");
	}
	return retval;
	}

	public static native int qryMbrValid(long hOutline, long hMember)
	throws EssMAPIException;
	
	public static native boolean qryMbrCurrConvDB(long hOutline, long hMember)
	throws EssMAPIException;
		
	public static native int qryMbrStatus(long hOutline, long hMember)
	throws EssMAPIException;

	public static native int qryMbrLevelN(long hOutline, long hMember)
	throws EssMAPIException;

	/**
	 * Uses the same kind of check with EES_MAX_GENLEVEL: a level of 41 throws and 40 is returned.
	 */
	public static int qryMbrLevel(long hOutline, long hMember)
	throws EssMAPIException {

	int retval = qryMbrLevelN(hOutline, hMember);

	if (retval > EES_MAX_GENLEVEL)
		throw EssMAPIException.create("Structure_alignment_problem_in_qryMbrLevel");

	return retval;
	}

	public static native int qryMbrGenerationN(long hOutline, long hMember)
	throws EssMAPIException;

	/**
	 * Uses the same bound of 40 as qryMbrLevel. Here the exception is built with the constructor
	 * from a localized message string instead of EssMAPIException.create.
	 */
	public static int qryMbrGeneration(long hOutline, long hMember)
	throws EssMAPIException {

	int retval = qryMbrGenerationN(hOutline, hMember);

	if (retval > EES_MAX_GENLEVEL)
		throw new EssMAPIException(EssMessage.getLocalizedMessageString("Structure_alignment_problem_in-qryMbrGeneration"));

	return retval;
	}

	public static native void essOtlWriteOutlineEx(long Outline, EssObjectDef object, int flags
		) throws EssMAPIException;

	public static native long essOtlOpenOutlineEx(long Connection, EssObjectDef object, boolean readOnly, boolean checkTimestamp, String storageTable)
		throws EssMAPIException;

	public static native void essOtlWriteOPG(long Outline, EssObjectDef object, boolean saveToDatabase)
		throws EssMAPIException;

	public static native EssOtlCounts essOtlGetOutlineCounts(long hOutline, String szFilter)
			throws EssMAPIException;

	public static native long essOtlOptimizeOutline(long Outline)
	throws EssMAPIException;

	public static native void essOtlArrangeDimensions(long Outline)
	throws EssMAPIException;

	public static native String essOtlVerifyFormula(long Outline, long hCurrent, String sOldFormula, String Statement, long[] aDependencies)
	throws EssMAPIException;

	/**
	 * bResumeCodes is a long array passed to the native verify. Ex2 also takes a dimension handle
	 * before it.
	 */
	public static native EssOtlOutError [] essOtlVerifyOutlineEx(long hOutline, long [] bResumeCodes)
	throws EssMAPIException;

	public static native EssOtlOutError [] essOtlVerifyOutlineEx2(long hOutline, long hDimension, long [] bResumeCodes)
	throws EssMAPIException;

	public static native EssOtlGenLevelName [] essOtlGetGenNamesEx(long hOutline, String szDimension, long flags)
	throws EssMAPIException;

	public static native EssOtlGenLevelName [] essOtlGetLevelNamesEx(long hOutline, String szDimension, long flags)
	throws EssMAPIException;

	public static native void essOtlSetAttributeSpecificationsEx(long hOutline, EssAttributeSpecs attrspec, int flags)
	throws EssMAPIException;

	public static native EssOtlGenLevelName essOtlGetGenNameEx(long hOutline, String szDimension, short usGeneration)
	throws EssMAPIException;

	public static native EssOtlGenLevelName essOtlGetLevelNameEx(long hOutline, String szDimension, short usLevel)
	throws EssMAPIException;

	/**
	 * Starts false. It is package-private, so other classes in this package can read or write it
	 * without the accessors.
	 */
	static boolean bIfLocalQuery = false;

	/**
	 * These are inclusive upper bounds: qryMbrLevel and qryMbrGeneration allow up to 40 and
	 * qryMbrDimNumber allows up to 2000, and only values above them throw.
	 */
	static final int EES_MAX_GENLEVEL     = 40;
	static final int EES_MAX_DIM          = 2000;

}
