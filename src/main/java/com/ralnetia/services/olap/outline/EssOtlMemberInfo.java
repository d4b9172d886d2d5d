/*
 * Holds the properties of one outline member as a mutable record: name strings, short codes such
 * as level, generation and consolidation, boolean flags, counts and one EssAttributeValue. The
 * no-argument constructor gives empty strings and a fresh attribute value. The two full
 * constructors fill most fields at once and differ only in whether the attribute arrives
 * ready-made or as raw parts. memno, dimno, status, fIndependentDim and the three uc fields are
 * never set by a constructor, so they stay zero or false until their setters run. copy() clones
 * the record and gives the clone its own attribute copy, and loading the class calls the native
 * initFIDs unless Constants.getDirectOnly() returns true.
 */
package com.ralnetia.services.olap.outline;

import com.ralnetia.services.olap.main.Constants;

import java.io.Serializable;

/**
 * Serializable so a filled record can be written out whole; Cloneable so that copy() can use
 * Object.clone without it throwing.
 */
public class EssOtlMemberInfo implements Serializable, Cloneable
{
	private String szMember;
	private short usLevel;
	private short usGen;
	private short usConsolidation;
	private boolean fTwoPass;
	private boolean fExpense;
	private short usConversion;
	private String szCurMember;
	private short usTimeBalance;
	private short usSkip;
	private short usShare;
	private short usStorage;
	private short usCategory;
	private short usStorageCategory;
	private String szComment;
	private long ulChildCount;
	private String szDimName;
	private boolean fAttributed;
	/**
	 * Non-null after any constructor, since both full constructors fall back to
	 * EssAttributeValue.NULLATTRIBUTEVALUE, but setAttribute stores whatever it is given, null
	 * included.
	 */
	private EssAttributeValue Attribute;
	/**
	 * memno, dimno and status are not parameters of any constructor and are filled only through
	 * setMemNumber, setDimNumber and setStatus.
	 */
	private long memno;
	private long dimno;
	private long status;
	private boolean fHasRelDesc;
	private boolean fHasHAEnabled;
	private long ulSiblingCount;
	private long pLastSibling;
	private boolean fFormula;
	private boolean fUda;
	private boolean fAlias;
	private boolean fNonUniqueName;
	private String szUniqueName;
	private String szMemberId;
	/**
	 * fIndependentDim and the three uc fields below are likewise outside every constructor, so
	 * they read false or 0 until set.
	 */
	private boolean fIndependentDim;
	private short ucHierarchyType;
	private short ucDimSolveOrder;
	private short ucSolveOrder;
	private boolean fFlow;

	/**
	 * Numeric fields read 0 and flags false; the four name and comment strings become empty, but
	 * szUniqueName and szMemberId stay null, so callers must not assume every string getter
	 * returns non-null.
	 */
	public EssOtlMemberInfo()
	{
		Attribute = new EssAttributeValue();
		szMember = "";
		szCurMember = "";
		szComment = "";
		szDimName = "";
	}

	// fExtra and usExtra1..usExtra3 are accepted but not stored
	public EssOtlMemberInfo(String szMember, short usLevel, short usGen, short usConsolidation, boolean fTwoPass, boolean fExpense, short usConversion, String szCurMember, short usTimeBalance, short usSkip, short usShare, short usStorage, short usCategory, short usStorageCategory, String szComment, long ulChildCount, String szDimName, boolean fAttributed, EssAttributeValue essattributevalue,
			boolean fHasRelDesc, boolean fHasHAEnabled, long pLastSibling, long ulSiblingCount, boolean fFormula, boolean fUda, boolean fAlias, boolean fExtra, short usExtra1, short usExtra2, short usExtra3, boolean fNonUniqueName, String szUniqueName, String szMemberId, boolean fFlow)
	{
		// Parameters are copied straight into fields with no checks, so a null string is stored as
		// null. The parameter list puts pLastSibling before ulSiblingCount, the reverse of the
		// field order, so callers must pass the last-sibling value first.
		this.szMember = szMember;
		this.usLevel = usLevel;
		this.usGen = usGen;
		this.usConsolidation = usConsolidation;
		this.fTwoPass = fTwoPass;
		this.fExpense = fExpense;
		this.usConversion = usConversion;
		this.szCurMember = szCurMember;
		this.usTimeBalance = usTimeBalance;
		this.usSkip = usSkip;
		this.usShare = usShare;
		this.usStorage = usStorage;
		this.usCategory = usCategory;
		this.usStorageCategory = usStorageCategory;
		this.szComment = szComment;
		this.ulChildCount = ulChildCount;
		this.szDimName = szDimName;
		this.fAttributed = fAttributed;
		// A null argument is replaced by the one NULLATTRIBUTEVALUE object rather than a new
		// instance, so every member built this way without an attribute refers to that same
		// object.
		Attribute = essattributevalue != null ? essattributevalue : EssAttributeValue.NULLATTRIBUTEVALUE;
		this.fHasRelDesc = fHasRelDesc;
		this.fHasHAEnabled = fHasHAEnabled;
		this.pLastSibling = pLastSibling;
		this.ulSiblingCount = ulSiblingCount;
		this.fFormula = fFormula;
		this.fUda = fUda;
		this.fAlias = fAlias;
		this.fNonUniqueName = fNonUniqueName;
		this.szUniqueName = szUniqueName;
		this.szMemberId = szMemberId;
		this.fFlow = fFlow;
	}

	// fExtra and usExtra1..usExtra3 are accepted but not stored
	public EssOtlMemberInfo(String szMember, short usLevel, short usGen, short usConsolidation, boolean fTwoPass, boolean fExpense, short usConversion, String szCurMember, short usTimeBalance, short usSkip, short usShare, short usStorage, short usCategory, short usStorageCategory, String szComment, long ulChildCount, String szDimName, boolean fAttributed, short usAttrType,
			boolean fAttrFlag, String szAttrValue, double dAttrValue, long lAttrValue, boolean fHasRelDesc, boolean fHasHAEnabled, long pLastSibling, long ulSiblingCount, boolean fFormula, boolean fUda, boolean fAlias, boolean fExtra, short usExtra1, short usExtra2, short usExtra3, boolean fNonUniqueName, String szUniqueName, String szMemberId, boolean fFlow)
	{
		this.szMember = szMember;
		this.usLevel = usLevel;
		this.usGen = usGen;
		this.usConsolidation = usConsolidation;
		this.fTwoPass = fTwoPass;
		this.fExpense = fExpense;
		this.usConversion = usConversion;
		this.szCurMember = szCurMember;
		this.usTimeBalance = usTimeBalance;
		this.usSkip = usSkip;
		this.usShare = usShare;
		this.usStorage = usStorage;
		this.usCategory = usCategory;
		this.usStorageCategory = usStorageCategory;
		this.szComment = szComment;
		this.ulChildCount = ulChildCount;
		this.szDimName = szDimName;
		this.fAttributed = fAttributed;
		// The attribute is built from the five raw parts only when usAttrType is nonzero; for
		// example usAttrType 0 with szAttrValue "x" yields NULLATTRIBUTEVALUE and the other four
		// parts are ignored. fAttributed is stored as given and is not derived from usAttrType.
		Attribute = usAttrType != 0 ? new EssAttributeValue(usAttrType, fAttrFlag, szAttrValue, dAttrValue, lAttrValue) : EssAttributeValue.NULLATTRIBUTEVALUE;
		this.fHasRelDesc = fHasRelDesc;
		this.fHasHAEnabled = fHasHAEnabled;
		this.pLastSibling = pLastSibling;
		this.ulSiblingCount = ulSiblingCount;
		this.fFormula = fFormula;
		this.fUda = fUda;
		this.fAlias = fAlias;
		this.fNonUniqueName = fNonUniqueName;
		this.szUniqueName = szUniqueName;
		this.szMemberId = szMemberId;
		this.fFlow = fFlow;
	}

	public void setMember(String szMember)
	{
		this.szMember = szMember;
	}

	public String getMember()
	{
		return szMember;
	}

	public void setLevel(short usLevel)
	{
		this.usLevel = usLevel;
	}

	public short getLevel()
	{
		return usLevel;
	}

	public void setGen(short usGen)
	{
		this.usGen = usGen;
	}

	public short getGen()
	{
		return usGen;
	}

	public void setConsolidation(short usConsolidation)
	{
		this.usConsolidation = usConsolidation;
	}

	public short getConsolidation()
	{
		return usConsolidation;
	}

	public void setIfTwoPass(boolean fTwoPass)
	{
		this.fTwoPass = fTwoPass;
	}

	public boolean getIfTwoPass()
	{
		return fTwoPass;
	}

	public void setIfExpense(boolean fExpense)
	{
		this.fExpense = fExpense;
	}

	public boolean getIfExpense()
	{
		return fExpense;
	}

	public void setConversion(short usConversion)
	{
		this.usConversion = usConversion;
	}

	public short getConversion()
	{
		return usConversion;
	}

	public void setCurMember(String szCurMember)
	{
		this.szCurMember = szCurMember;
	}

	public String getCurMember()
	{
		return szCurMember;
	}

	public void setTimeBalance(short usTimeBalance)
	{
		this.usTimeBalance = usTimeBalance;
	}

	public short getTimeBalance()
	{
		return usTimeBalance;
	}

	public void setSkip(short usSkip)
	{
		this.usSkip = usSkip;
	}

	public short getSkip()
	{
		return usSkip;
	}

	public void setShare(short usShare)
	{
		this.usShare = usShare;
	}

	public short getShare()
	{
		return usShare;
	}

	public void setStorage(short usStorage)
	{
		this.usStorage = usStorage;
	}

	public short getStorage()
	{
		return usStorage;
	}

	public void setCategory(short usCategory)
	{
		this.usCategory = usCategory;
	}

	public short getCategory()
	{
		return usCategory;
	}

	public void setStorageCategory(short usStorageCategory)
	{
		this.usStorageCategory = usStorageCategory;
	}

	public short getStorageCategory()
	{
		return usStorageCategory;
	}

	public void setComment(String szComment)
	{
		this.szComment = szComment;
	}

	public String getComment()
	{
		return szComment;
	}

	public void setChildCount(long ulChildCount)
	{
		this.ulChildCount = ulChildCount;
	}

	public long getChildCount()
	{
		return ulChildCount;
	}

	public void setDimName(String szDimName)
	{
		this.szDimName = szDimName;
	}

	public String getDimName()
	{
		return szDimName;
	}

	/**
	 * Sets only the flag; Attribute is not touched, so a caller changing one must keep the other
	 * in step itself.
	 */
	public void setIfAttributed(boolean fAttributed)
	{
		this.fAttributed = fAttributed;
	}

	public boolean getIfAttributed()
	{
		return fAttributed;
	}

	/**
	 * Unlike the constructors, does not substitute NULLATTRIBUTEVALUE for null, so after
	 * setAttribute(null) getAttribute returns null and copy() leaves the clone's attribute null
	 * too.
	 */
	public void setAttribute(EssAttributeValue essattributevalue)
	{
		Attribute = essattributevalue;
	}

	public EssAttributeValue getAttribute()
	{
		return Attribute;
	}

	public void setMemNumber(long memno)
	{
		this.memno = memno;
	}

	public long getMemNumber()
	{
		return memno;
	}

	public void setDimNumber(long dimno)
	{
		this.dimno = dimno;
	}

	public long getDimNumber()
	{
		return dimno;
	}

	public long getStatus()
	{
		return status;
	}

	public void setStatus(long status)
	{
		this.status = status;
	}

	public void setIfHasRelDesc(boolean fHasRelDesc)
	{
		this.fHasRelDesc = fHasRelDesc;
	}

	public boolean getIfHasRelDesc()
	{
		return fHasRelDesc;
	}

	public void setIfHasHAEnabled(boolean fHasHAEnabled)
	{
		this.fHasHAEnabled = fHasHAEnabled;
	}

	public boolean getIfHasHAEnabled()
	{
		return fHasHAEnabled;
	}

	public void setSiblingCount(long ulSiblingCount)
	{
		this.ulSiblingCount = ulSiblingCount;
	}

	public long getSiblingCount()
	{
		return ulSiblingCount;
	}

	public void setLastSibling(long pLastSibling)
	{
		this.pLastSibling = pLastSibling;
	}

	public long getLastSibling()
	{
		return pLastSibling;
	}

	public void setIfHasFormula(boolean fFormula)
	{
		this.fFormula = fFormula;
	}

	public boolean getIfHasFormula()
	{
		return fFormula;
	}

	public void setIfHasUDA(boolean fUda)
	{
		this.fUda = fUda;
	}

	public boolean getIfHasUDA()
	{
		return fUda;
	}

	public void setIfHasAlias(boolean fAlias)
	{
		this.fAlias = fAlias;
	}

	public boolean getIfHasAlias()
	{
		return fAlias;
	}

	public void setIfNonUniqueName(boolean fNonUniqueName)
	{
		this.fNonUniqueName = fNonUniqueName;
	}

	public boolean getIfNonUniqueName()
	{
		return fNonUniqueName;
	}

	public void setUniqueName(String szUniqueName)
	{
		this.szUniqueName = szUniqueName;
	}

	public String getUniqueName()
	{
		return szUniqueName;
	}

	public void setMemberId(String szMemberId)
	{
		this.szMemberId = szMemberId;
	}

	public String getMemberId()
	{
		return szMemberId;
	}

	public void setIfIndependentDim(boolean fIndependentDim)
	{
		this.fIndependentDim = fIndependentDim;
	}

	public boolean getIfIndependentDim()
	{
		return fIndependentDim;
	}

	public short getHierarchyType()
	{
		return ucHierarchyType;
	}

	public void setHierarchyType(short ucHierarchyType)
	{
		this.ucHierarchyType = ucHierarchyType;
	}

	public short getDimSolveOrder()
	{
		return ucDimSolveOrder;
	}

	public void setDimSolveOrder(short ucDimSolveOrder)
	{
		this.ucDimSolveOrder = ucDimSolveOrder;
	}

	public short getSolveOrder()
	{
		return ucSolveOrder;
	}

	public void setSolveOrder(short ucSolveOrder)
	{
		this.ucSolveOrder = ucSolveOrder;
	}

	public void setIfFlow(boolean fFlow)
	{
		this.fFlow = fFlow;
	}

	public boolean getIfFlow()
	{
		return fFlow;
	}

	/**
	 * Native method with no Java body; being private, it is called only from the static
	 * initializer below.
	 */
	native private static void initFIDs();

	/**
	 * Runs once when the class is initialised, before any instance exists; when
	 * Constants.getDirectOnly() returns true the native call is skipped, so no native code runs at
	 * load time in that mode.
	 */
	static
	{
		if (!Constants.getDirectOnly())
		{
			initFIDs();
		}
	}

	/**
	 * Object.clone makes a shallow field-by-field copy, sharing the immutable strings; only
	 * Attribute is then replaced with its own copy(), so the clone does not share this record's
	 * attribute object. When Attribute is null the clone's stays null.
	 */
	public EssOtlMemberInfo copy()
	{
		try
		{
			EssOtlMemberInfo other = (EssOtlMemberInfo)super.clone();
			if (Attribute != null)
			{
				other.Attribute = Attribute.copy();
			}
			return other;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot be reached because the class implements Cloneable; InternalError reports that
			// broken assumption without a checked exception in the signature.
			throw new InternalError();
		}
	}
}
