/*
 * Verifies an outline's member tree and turns per-member flags into EssOtlOutError records.
 * adShrOtlVerifyOutline runs the outline's global check first. Only if that passes does it run
 * otlVerifyAttrDims over the top-level dimensions, then otlVerifyItems over every member in
 * preorder, then the duplicate check. The order matters: otlVerifyAttrDims clears flags and resets
 * attribute-dimension level state that the later per-member pass reads and builds on. Each member
 * has two flag words, m_lVerify and m_lVerify2, into which the checks OR bits, and
 * otlBuildErrorList reads them back.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Holds no state except the reserved-word table; every method is static and writes its results
 * into the verify fields of the items it is given.
 */
class EssOutlineVerify {


/**
 * Words that otlIsNameLegal rejects as names. Keys and values are the same upper-case word, and
 * only key presence is tested, so a name must be upper-cased before lookup. An initial capacity of
 * 100 holds these 71 entries without resizing at the default load factor of 0.75.
 */
private static final HashMap reservedWords = new HashMap( 100 );
static {

    reservedWords.put( "ID", "ID" );
    reservedWords.put( "FUNCTION", "FUNCTION" );
    reservedWords.put( "FLOAT", "FLOAT" );
    reservedWords.put( "MISSING", "MISSING" );
    reservedWords.put( "INTEGER", "INTEGER" );


    reservedWords.put( "MULOP", "MULOP" );
    reservedWords.put( "EQOP", "EQOP" );
    reservedWords.put( "RELOP", "RELOP" );
    reservedWords.put( "ARRAY", "ARRAY" );
    reservedWords.put( "VAR", "VAR" );
    reservedWords.put( "AND", "AND" );
    reservedWords.put( "OR", "OR" );
    reservedWords.put( "NOT", "NOT" );
    reservedWords.put( "SET", "SET" );
    reservedWords.put( "AGG", "AGG" );
    reservedWords.put( "ASSIGN", "ASSIGN" );
    reservedWords.put( "CALC", "CALC" );
    reservedWords.put( "CCONV", "CCONV" );
    reservedWords.put( "CLEARBLOCK", "CLEARBLOCK" );
    reservedWords.put( "CLEARDATA", "CLEARDATA" );
    reservedWords.put( "DATACOPY", "DATACOPY" );
    reservedWords.put( "ALL", "ALL" );
    reservedWords.put( "NONINPUT", "NONINPUT" );
    reservedWords.put( "UPPER", "UPPER" );
    reservedWords.put( "DYNAMIC", "DYNAMIC" );
    reservedWords.put( "EXCEPT", "EXCEPT" );
    reservedWords.put( "DIM", "DIM" );
    reservedWords.put( "MBR", "MBR" );
    reservedWords.put( "CROSSDIM", "CROSSDIM" );
    reservedWords.put( "TO", "TO" );
    reservedWords.put( "LOOP", "LOOP" );
    reservedWords.put( "ENDLOOP", "ENDLOOP" );
    reservedWords.put( "FIX", "FIX" );
    reservedWords.put( "ENDFIX", "ENDFIX" );
    reservedWords.put( "IF", "IF" );
    reservedWords.put( "ELSE", "ELSE" );
    reservedWords.put( "ELSEIF", "ELSEIF" );
    reservedWords.put( "ENDIF", "ENDIF" );
    reservedWords.put( "GT", "GT" );
    reservedWords.put( "LT", "LT" );
    reservedWords.put( "GE", "GE" );
    reservedWords.put( "LE", "LE" );
    reservedWords.put( "EQ", "EQ" );
    reservedWords.put( "NE", "NE" );
    reservedWords.put( "MUL", "MUL" );
    reservedWords.put( "DIV", "DIV" );
    reservedWords.put( "PERCENT", "PERCENT" );
    reservedWords.put( "MINUS", "MINUS" );
    reservedWords.put( "PLUS", "PLUS" );
    reservedWords.put( "UMINUS", "UMINUS" );
    reservedWords.put( "NON", "NON" );
    reservedWords.put( "PAREN", "PAREN" );
    reservedWords.put( "PARENPARM", "PARENPARM" );
    reservedWords.put( "EMPTYPARM", "EMPTYPARM" );
    reservedWords.put( "DIMNAME", "DIMNAME" );
    reservedWords.put( "MBRNAME", "MBRNAME" );
    reservedWords.put( "CURMBRNAME", "CURMBRNAME" );
    reservedWords.put( "EXPERROR", "EXPERROR" );
    reservedWords.put( "IDERROR", "IDERROR" );
    reservedWords.put( "CALCMBR", "CALCMBR" );
    reservedWords.put( "LEVELRANGE", "LEVELRANGE" );
    reservedWords.put( "GENRANGE", "GENRANGE" );
    reservedWords.put( "EXP", "EXP" );
    reservedWords.put( "VARORXMBR", "VARORXMBR" );
    reservedWords.put( "XMBRONLY", "XMBRONLY" );
    reservedWords.put( "MBRONLY", "MBRONLY" );
    reservedWords.put( "GEN", "GEN" );
    reservedWords.put( "GROUP", "GROUP" );
    reservedWords.put( "LOOPPARMS", "LOOPPARMS" );
    reservedWords.put( "LOOPBLOCK", "LOOPBLOCK" );
    reservedWords.put( "TOLOCALRATE", "TOLOCALRATE" );

}



/**
 * Returns null in three cases: the global check fails, all three member-level checks return zero,
 * or no member has a nonzero m_lVerify. Otherwise it returns one record per flagged member, in
 * postorder.
 */
static EssOtlOutError[] adShrOtlVerifyOutline(EssOtlOutline outline) throws EssMAPIException {

	int attrDimsResult = 0;
	int itemsResult = 0;
	EssOtlOutError[] errors = null;

	// A nonzero global result skips every member check and leaves the verified flag untouched.
	if (outline.otlVerifyGlobalOutline() == 0) {
		// Must run before otlVerifyItems, because it clears the flags of dimensions and
		// attribute-dimension members. It also resets the level-set marker on each attribute
		// dimension, which otlVerifyAttrLevels depends on.
		attrDimsResult = otlVerifyAttrDims(outline);
		itemsResult = otlVerifyItems(outline);
		int duplicatesResult = outline.otlVerifyDuplicates();

		if (attrDimsResult != 0 || itemsResult != 0 || duplicatesResult != 0) {
			// Set true before the list is built, because otlBuildErrorList lowers it again only
			// for members whose flags count as failures.
			outline.setVerified(true);
			ArrayList errorList = new ArrayList();
			otlBuildErrorList(outline, errorList);
			if (errorList.size() > 0) {
				errors = new EssOtlOutError[errorList.size()];

				for (int i = 0; i < errorList.size(); ++i) {
					errors[i] = (EssOtlOutError)errorList.get(i);
				}
			}
		} else {
			outline.setVerified(true);
		}
	}

	return errors;
}

/**
 * Skips the head item and adds a record for each member with a nonzero m_lVerify. Members flagged
 * only in m_lVerify2 still qualify, because otlVerifyItems sets bit 0x80000000 in m_lVerify for
 * them.
 */
private static void otlBuildErrorList(EssOtlOutline outline, ArrayList errorList) {

EssOtlOutError error = null;
 EssOtlMbrItem headItem = outline.getHeadItem();

if (headItem == null) {
  return;
 }

EssOtlMbrItem item = null;
EssOtlMbrItemEnumeration enumeration = headItem.postorderEnumeration();

while(enumeration.hasMoreElements()) {
			item = enumeration.nextElement();
			if (item != null && item != headItem && item.m_lVerify != 0) {
				error = new EssOtlOutError();
				error.setHMember(item.hashKey());
				error.setErrors(item.m_lVerify);
				if (item.m_lVerify2 != 0) {
					// The long mask sets bit 31 and all upper 32 bits of the record's errors
					// whenever second-word flags exist.
					error.setErrors(error.getErrors() | 0xffffffff80000000L);
				}

				error.setErrors2(item.m_lVerify2);
				// The int mask 0x8fffffff covers every bit except 0x10000000, 0x20000000 and
				// 0x40000000. A member carrying only those bits, such as 0x20000000 for more than
				// 100 children, leaves the outline verified. Any other bit, including 0x80000000,
				// marks it unverified.
				if ((item.m_lVerify & 0x8fffffff) != 0) {
					outline.setVerified(false);
				}

		  		errorList.add(error);
			}
		}


}

 /**
  * Returns 1 if any item ends with a positive flag word, and 0 otherwise, including for an empty
  * outline. m_lVerify is replaced per item, but m_lVerify2 is ORed, so second-word bits already
  * written by otlVerifyAttrDims or by otlVerifyAttrLevels are kept.
  */
 private static int otlVerifyItems(EssOtlOutline outline)

{

 int hasErrors = 0;
 int result = 0;
 EssOtlMbrItem headItem = outline.getHeadItem();

 if (headItem == null) {
 return 0;
 }

EssOtlMbrItem item = null;
EssOtlMbrItemEnumeration enumeration = headItem.preorderEnumeration();

while(enumeration.hasMoreElements())
	{
	item = enumeration.nextElement();
	if(item != null)
	{
	EssOtlMemberInfo mbrInfo = item.getMbrInfo();
	// otlVerifyAttrDims has just cleared and reflagged dimensions and attribute members; their
	// 0x2 and 0x40000 are kept, while other members' flags from an earlier run are not.
	EssOtlMbrItem dim = EssOtlOutline.otlGetDim(item);
	// Only the boolean-pair bit 0x2 and the storage bit 0x40000 are carried over. They are
	// reapplied below, because setVerify overwrites the whole word.
	int attrDimFlags = (dim == item || (dim != null && dim.getMbrInfo().getCategory() == 6)) ? item.m_lVerify & 0x40002 : 0;
	item.setVerify(otlVerifyItem(outline, item, 0));
	item.m_lVerify |= attrDimFlags;
	// Generation-1 members, the dimensions themselves, skip the second-word checks and the
	// attribute-association checks.
	if(mbrInfo.getGen() != 1)
	{
	item.m_lVerify2 |= otlVerify2Item(outline, item, 0);
	  if(mbrInfo.getCategory() != 6 && mbrInfo.getCategory() != 7)
	  item.m_lVerify2 |= otlVerifyAttrLevels(outline, item);
	}
  // Any second-word flag is mirrored as bit 0x80000000 so that otlBuildErrorList picks the item
  // up.
  if(item.m_lVerify2 > 0)
	item.m_lVerify |= 0x80000000;
  if(item.m_lVerify > 0 || item.m_lVerify2 > 0)
	hasErrors = 1;
	}
	}

if(hasErrors != 0)
result = 1;
 return result;

}




 /**
  * Recursive form of the same per-item steps. It walks the item and its following siblings,
  * descends into each child list, and returns 1 if any visited member is flagged. It carries no
  * earlier attribute bits, since setVerify replaces m_lVerify outright.
  */
 private static int otlVerifyItemsOrg(EssOtlOutline outline, EssOtlMbrItem item)

{

 int hasErrors = 0;
 int result = 0;

 for (; item != null; item = item.getNextSibling()) {
  EssOtlMemberInfo mbrInfo = item.getMbrInfo();
  item.setVerify(otlVerifyItem(outline, item, 0));
  if (mbrInfo.getGen() != 1) {
  item.m_lVerify2 |= otlVerify2Item(outline, item, 0);
  if (mbrInfo.getCategory() != 6 && mbrInfo.getCategory() != 7)
  item.m_lVerify2 |= otlVerifyAttrLevels(outline, item);
  }

  if (item.m_lVerify2 > 0) {
  item.m_lVerify |= 0x80000000;
  }

  if (item.m_lVerify > 0 || item.m_lVerify2 > 0) {
  hasErrors = 1;
  }

  if (item.getChildCount() > 0 &&
  otlVerifyItemsOrg(outline, item.getFirstChild()) > 0) {
   hasErrors = 1;
  }
 }

 if (hasErrors != 0) {
 result = 1;
 }

 return result;
}

 // pass 0 runs every check, passes 1 and 2 run only their own group of checks
 static int otlVerifyItem(EssOtlOutline outline,
  EssOtlMbrItem item,
  int pass)

{

 int errors = 0;

 if (item == null) {
 return 0;
 }

 EssOtlMemberInfo mbrInfo = item.getMbrInfo();

 // Generation 0 is the head item, which never gets flags.
 if (mbrInfo.getGen() == 0) {
 return 0;
 }

 // Comparing item with dim below singles out a dimension itself.
 EssOtlMbrItem dim = EssOtlOutline.otlGetDim(item);
 short outlineType = outline.getOutlineType();
 short storage = mbrInfo.getStorage();
 short category = mbrInfo.getCategory();
 short storageCategory = mbrInfo.getStorageCategory();
 short share = mbrInfo.getShare();
 short conversion = mbrInfo.getConversion();
 short timeBalance = mbrInfo.getTimeBalance();
 short skip = mbrInfo.getSkip();
 short gen = mbrInfo.getGen();
 String calc = item.getCalc();
 String member = mbrInfo.getMember();

 if (pass == 1 || pass == 0) {
  if (!otlIsNameLegal(member)) {
  errors |= 0x1;
  }

  if (item == dim) {
   // A dimension's storage must be 0 or 1.
   if (storage != 0 && storage != 1) {
   errors |= 0x40000;
  }

   // A base dimension that has attribute dimensions and attribute code 2 is marked attributed and
   // must use storage 1. A pass-2-only call relies on an earlier pass 0 or 1 having set this mark
   // for the two 0x40 checks.
   if (category != 6 && category != 7 &&
    item.getOTLMbrAttrMap().m_basedim.m_usAttrDims > 0 &&
    item.getAttrCode() == 2) {
    mbrInfo.setIfAttributed(true);
   if (storage != 1) {
   errors |= 0x40000;
   }
  }

   // Category must be in 0..7. Outline type 0 rejects category 4 and type 1 rejects category 5;
   // each violation sets 0x80000.
   if (category >= 0 && category <= 7) {
   if (outlineType == 0 && category == 4) {
   errors |= 0x80000;
   } else if (outlineType == 1 && category == 5) {
    errors |= 0x80000;
   }
  } else {
   errors |= 0x80000;
  }

   if (storageCategory < 0 || storageCategory > 13) {
   errors |= 0x100000;
  }

  }

  // Attribute members need share 5 and no calc. An attribute dimension additionally needs storage
  // 1 and storage category 12.
  if (category == 6) {
   if (item == dim && storage != 1) {
   errors |= 0x40000;
  }

   if (item == dim && storageCategory != 12) {
   errors |= 0x100000;
  }

   if (share != 5) {
   errors |= 0x20000;
  }

  if (calc != null) {
  errors |= 0x200;
 }
  }

  // Share must be in 0..5, and a dimension may not use share 3. For example, share 6 sets 0x20000,
  // and so does a dimension with share 3.
  if (share < 0 || share > 5) {
  errors |= 0x20000;
  } else if (item == dim && share == 3) {
  errors |= 0x20000;
                }

  // Applies to members of a category-1 dimension. Skip is checked only when time balance is in
  // range, so when both are out of range only 0x8000 is set.
  if (dim != null && dim.getMbrInfo().getCategory() == 1) {
  if (conversion < 0 || conversion > 2) {
  errors |= 0x4;
  }

   if (timeBalance < 0 || timeBalance > 3) {
   errors |= 0x8000;
    } else if (skip < 0 || skip > 3) {
    errors |= 0x10000;
   }
  }
 }

 if (pass == 2 || pass == 0) {
String curMember = mbrInfo.getCurMember();

  // A currency-member name is checked only when it is nonempty. Under a category-1 dimension it is
  // checked only when conversion is 1; under a category-3 dimension it is always checked.
  if (dim != null && dim.getMbrInfo().getCategory() == 1 &&
   curMember != null && curMember.length() > 0 && conversion == 1 &&
   !otlIsNameLegal(curMember)) {
   errors |= 0x4;
  }

  if (dim != null && dim.getMbrInfo().getCategory() == 3 &&
   curMember != null && curMember.length() > 0 &&
   !otlIsNameLegal(curMember)) {
   errors |= 0x4;
  }

  // A dimension whose category is not 0 must not share its category with another dimension.
  // Categories 6 and 7 are exempt and may repeat.
  if (gen == 1 && category != 0) {
   EssOtlMbrItemEnumeration dims =
                outline.getHeadItem().children();
   EssOtlMbrItem otherDim = null;

   while (dims.hasMoreElements()) {
   otherDim = dims.nextElement();

   if (otherDim != item && category != 6 && category != 7 &&
    category == otherDim.getMbrInfo().getCategory()) {
    errors |= 0x40;
    break;
   }
  }
 }

  // A share-2 member needs children unless it is category 7.
  if ((share == 2) && item.getChildCount() == 0 &&
   category != 7) {
   errors |= 0x2000;
  }

  if ((mbrInfo.getIfAttributed() == true) && (share == 2) && gen != 1) {
  errors |= 0x40;
  }

  if (mbrInfo.getIfAttributed() == true &&
   item.isImpliedShareEx() && item.getChildCount() > 0 &&
   item.getFirstChild().getMbrInfo().getShare() == 3) {
   errors |= 0x40;
  }

 // Time balance 1, 2 or 3 on a category-1 dimension's member requires some dimension of category 2
 // to exist; otherwise 0x80 is set.
 if (dim != null && dim.getMbrInfo().getCategory() == 1 && (timeBalance == 1 || timeBalance == 2 || timeBalance == 3)) {
int found = 0;
EssOtlMbrItem otherDim = null;
EssOtlMbrItemEnumeration dims = outline.getHeadItem().children();

   while (dims.hasMoreElements()) {
   otherDim = dims.nextElement();

   if (otherDim != null &&
      otherDim.getMbrInfo().getCategory() == 2) {
   found = 1;
   break;
   }
  }

   if (found == 0) {
   errors |= 0x80;
   }

  }
 }

 if (pass == 1 || pass == 0) {
int numOfAliasTables = outline.getNumOfAliasTables();

    // The default name of each alias table must be legal; 0x8 is set at most once.
    for (int table = 0; table < numOfAliasTables; ++table) {
    OtlAliasArrayRecord record = item.getRecord(table, false);
    if (record != null && record.getDefName() != null &&
    !otlIsNameLegal(record.getDefName())) {
    errors |= 0x8;
    break;
   }
  }

  // Each alias must exist and be legal, and attribute members may carry no alias (0x10). Each
  // alias's combination string must exist and name only members found in the outline (0x20).
  for (int table = 0; table < numOfAliasTables; ++table) {
    OtlAliasArrayRecord record = item.getRecord(table, false);
    ArrayList aliasRecs = null;

    if (record != null) {
    aliasRecs = record.getAliasRec();
    }

    if (aliasRecs != null) {
    int size = aliasRecs.size();

    for (int index = 0; index < size; ++index) {
    OtlAliasRec rec = (OtlAliasRec)aliasRecs.get(index);
    String alias = null;

    if (rec != null) {
    alias = rec.getAlias();

    String combination = rec.getCombination();

    if (category == 6 && alias != null) {
    errors |= 0x10;
    break;
    }

    if (alias == null || !otlIsNameLegal(alias)) {
    errors |= 0x10;
    break;
    }

    if ((combination == null)
    || (otlParseMbrString(outline, combination) != 0)) {
    errors |= 0x20;
    break;
    }

    }

   }
  }

  // The inner breaks leave only the current table's records, so this stops the table loop once
  // either alias flag is set.
  if ((((errors & 0x10) != 0)) || (((errors & 0x20) != 0))) {
   break;
  }

 }

 // Share-3 members may carry no user attributes.
 if (item.getUserAttrList() != null && item.getUserAttrList().size() > 0 && share == 3) {
 errors |= 0x800000;
 }

 // Members with share 2 or 3 may not have a calc.
 if (calc != null && (share == 3 || share == 2)) {
 errors |= 0x400000;
 }
}

 if (pass == 2 || pass == 0) {
 // A share-3 member must have no children (0x400). A name lookup given its dimension must also
 // find an item (0x800).
 if (share == 3 && item.getChildCount() > 0) {
 errors |= 0x400;
}

 if (share == 3 && outline.otlHashFindItemByName(member,
  null,
  true,
  false,
  -1,
   dim) == null) {
   errors |= 0x800;
  }
 }

 // A generation or level name that equals this member's name or any of its aliases sets 0x1000000.
 if ((pass == 1 ||
  pass == 0) && (otlVerifyGenLevNames(item, outline) != 0)) {
  errors |= 0x1000000;
 }

 if (pass == 2 || pass == 0) {
 // A share-4 or share-5 leaf needs a calc, except in categories 6 and 7.
 if ((share == 4 || share == 5) && calc == null &&
  item.getChildCount() == 0 && category != 6 && category != 7)
 {
  errors |= 0x2000000;
 }

 EssOtlMbrItem parent = item.getParent();
  short parentShare = 0;

  // An only child with share 4 or 5 needs a parent with share 4 or 5. For example, a parent with
  // share 0 and a single share-4 child sets 0x4000000; with two children no check is made.
  if ((share == 4 || share == 5) &&
   parent.getChildCount() == 1) {
   parentShare = parent.getMbrInfo().getShare();

   if (parentShare != 4 && parentShare != 5) {
   errors |= 0x4000000;
   }

 }

  // Children are counted strictly above 100: 101 children set 0x20000000, 100 do not.
  if ((share == 4 || share == 5) && category != 6 &&
   category != 7 &&
   item.getChildCount() > 100) {
   errors |= 0x20000000;
  }

  if ((share == 4 || share == 5) && mbrInfo.getLevel() == 2 &&
   item.getChildCount() == 0) {
   errors |= 0x8000000;
  }

 }

 return errors;

}

 /**
  * Checks only members whose generation is neither 0 nor 1, and within those only category 6. The
  * pass argument is not read.
  */
 static int otlVerify2Item(EssOtlOutline outline,
  EssOtlMbrItem item,
  int pass)

{
int errors = 0;

if (item == null) {
return 0;
}

EssOtlMemberInfo mbrInfo = item.getMbrInfo();
short gen = mbrInfo.getGen();
short category = mbrInfo.getCategory();

if (gen != 0 && gen != 1) {
if (category == 6) {
if (item.getUserAttrList() != null &&
   item.getUserAttrList().size() > 0) {
   errors |= 0x80;
  }

 EssOtlMemberInfo parentInfo =
   item.getParent().getMbrInfo();

  // An attribute member's parent must be the head item or another attribute member.
  if (parentInfo.getGen() != 0 && parentInfo.getCategory() != 6) {
  errors |= 0x20;
  }

  // Attribute members must have zero conversion, time balance and skip, and no two-pass setting.
  if (mbrInfo.getConversion() != 0 || mbrInfo.getIfTwoPass() ||
   mbrInfo.getTimeBalance() != 0 ||
   mbrInfo.getSkip() != 0) {
   errors |= 0x800;
  }

 }

}

return errors;

}


 /**
  * For each member outside categories 6 and 7 (generation 1 excepted), checks its attribute
  * associations against its dimension's attribute dimensions. Flags go straight onto the member
  * (0x2) or onto the associated attribute member (0x1, 0x10).
  */
 private static int otlVerifyAttrLevels(EssOtlOutline outline,
   EssOtlMbrItem item)

{
int errors = 0;

 EssOtlMemberInfo mbrInfo = item.getMbrInfo();

 short gen = mbrInfo.getGen();
 short category = mbrInfo.getCategory();
short level = mbrInfo.getLevel();

 if (gen == 1) {
  return 0;
}

 if ((category == 6) || (category == 7)) {
 return 0;
 }

long[] attrArray = null;
OTLMbrAttrMap attrMap = item.getOTLMbrAttrMap();
attrArray = attrMap.m_basembr.m_hAttrArray;
if ((attrArray != null) && (attrArray.length > 0)) {
EssOtlMbrItem dim = EssOtlOutline.otlGetDim(item);
OTLMbrAttrMap dimAttrMap = dim.getOTLMbrAttrMap();
// Slot index i of the association array corresponds to m_pAttrs[i] on the base dimension, and
// attrDims is how many such slots are valid.
short attrDims = dimAttrMap.m_basedim.m_usAttrDims;
if (attrDims > 0) {
    long attrHandle = 0;
    int length = attrArray.length;

    for (int index = 0; index < length; ++index) {
    attrHandle = attrArray[index];
    // Zero handles are empty slots, and handles that resolve to no member are skipped as well.
    if (attrHandle != 0) {
            EssOtlMbrItem attrMember = outline.otlGetMember(attrHandle);

      if (attrMember == null)
      continue;
      // For example, with attrDims 2 and a resolvable handle at index 2, the array is cut to its
      // first two entries and the method returns at once, so later slots go unchecked.
      if (index >= attrDims) {
      // drop associations beyond the dimension's attribute dimension count
      long hAttrArray[] = new long[attrDims];
      System.arraycopy(attrArray, 0, hAttrArray, 0, attrDims);
      attrMap.m_basembr.m_hAttrArray = hAttrArray;
      return 0;
     } else {
       EssOtlMbrItem attrDim = dimAttrMap.m_basedim.m_pAttrs[index].m_pDimPtr;
       if (attrDim != null) {
        // The data types must match when both sides have attribute info. A mismatch, or info on
        // only one side, sets 0x10.
        if ((attrMember.getMbrInfo().getAttribute() != null) && (attrDim.getMbrInfo().getAttribute() != null)) {
        if (attrMember.getMbrInfo().getAttribute().getDataType() != attrDim.getMbrInfo().getAttribute().getDataType()) {
        errors |= 0x10;
        attrMember.m_lVerify2 |= 0x10;
        }
        }
        else if ((attrMember.getMbrInfo().getAttribute() != null) || (attrDim.getMbrInfo().getAttribute() != null)) {
        errors |= 0x10;
        attrMember.m_lVerify2 |= 0x10;
        }

          if (attrDim != null) {
            _attrdim attrDimInfo = attrDim.getOTLMbrAttrMap().m_attrdim;
          // The first association found in this run fixes the attribute dimension's map level. For
          // example, if a level-0 member fixes level 0, a later level-1 member associated with the
          // same attribute dimension gets 0x2.
          if (attrDimInfo.m_isLevelSet == true) {
          if (attrDimInfo.m_usMapLevel != level) {
          errors |= 0x2;
          item.m_lVerify2 |= 0x2;
          }
          }
      else {
           attrDimInfo.m_usMapLevel = level;
           dimAttrMap.m_basedim.m_pAttrMapLevels[index] = level;
           attrDimInfo.m_isLevelSet = true;
         }
     // Associating with an attribute member that has children sets 0x1 on that member.
     if (attrMember.getChildCount() > 0) {
     errors |= 0x1;
     attrMember.m_lVerify2 |= 0x1;
    }
        }



      }
     }
    }
   }

  }
 }

 // Always returns 0, so the caller's OR adds nothing; the results travel only through the
 // m_lVerify2 fields written above.
 return 0;

}


 /**
  * Returns 1 as soon as any nonempty generation or level name of any dimension equals the member's
  * name, or the member's default name or any alias in any alias table. Comparison uses the
  * outline's case sensitivity. Returns 0 otherwise.
  */
 private static int otlVerifyGenLevNames(EssOtlMbrItem item,
 EssOtlOutline outline)

{
boolean caseSensitive = outline.getCaseSensitive();
  String member = item.getMbrInfo().getMember();
  EssOtlMbrItem dim = null;

  EssOtlMbrItemEnumeration dims =
  outline.getHeadItem().children();

 while (dims.hasMoreElements()) {
 dim = dims.nextElement();
 if (dim == null) {
 continue;
  }

 LinkedList nameList = dim.getNameList();

 if (nameList != null && nameList.size() > 0) {
  int size = nameList.size();

  for (int index = 0; index < size; ++index) {
   NameList entry = (NameList)nameList.get(index);
    if (entry != null) {
    String name = entry.getName();

   if (name != null && name.length() > 0) {
   if (EssOtlAPIDir.compareStrings(name, member, caseSensitive) == 0) {
    return 1;
   } else {
    int numOfAliasTables = outline.getNumOfAliasTables();

  for (int table = 0; table < numOfAliasTables; ++table) {
   OtlAliasArrayRecord record = item.getRecord(table, false);

    if (record != null) {
   if (record.getDefName() != null) {
    if (EssOtlAPIDir.compareStrings(name, record.getDefName(), caseSensitive) == 0) {
    return 1;
    }
   }

  ArrayList aliasRecs = record.getAliasRec();

  if (aliasRecs != null) {
      int recCount = aliasRecs.size();

  for (int recIndex = 0; recIndex < recCount; ++recIndex) {
  OtlAliasRec rec =
  (OtlAliasRec)aliasRecs.get(recIndex);

     if (rec != null) {
          String alias = rec.getAlias();

          if (alias != null) {
          if (EssOtlAPIDir.compareStrings(name, alias, caseSensitive) == 0) {
         return 1;
         }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }

 }

 return 0;

}


 /**
  * Walks the top-level dimensions in order and enforces their layout: ordinary dimensions first,
  * then attribute dimensions (category 6), then at most one category-7 dimension. It also checks
  * attribute dimensions and their members, and the category-7 children. Returns the OR of all
  * flags, which the caller tests only for nonzero.
  */
 private static int otlVerifyAttrDims(EssOtlOutline outline)

{
int errors = 0;
 int calcDimSeen = 0;
 int attrDimSeen = 0;
 int hasAttrDimPtr = 0;
 int dimIndex = 0;
 short dataType = 0;
 EssOtlMbrItem item = null;

 boolean caseSensitive = outline.getCaseSensitive();
  EssOtlMbrItem headItem = outline.getHeadItem();
  if (headItem == null) {
  return 0;
}

 EssOtlMbrItem dim = null;
EssOtlMbrItemEnumeration dims = headItem.children();

 while (dims.hasMoreElements()) {
   dim = dims.nextElement();
   // Cleared each run so old flags do not linger; otlVerifyItems later keeps only 0x40002 of
   // m_lVerify for these items.
   dim.m_lVerify = 0;
   dim.m_lVerify2 = 0;

 EssOtlMemberInfo mbrInfo = dim.getMbrInfo();

   if (mbrInfo.getCategory() == 6) {
  // The dimension's attribute info is read without a null test. This type is the one every leaf
  // member must share.
  dataType = mbrInfo.getAttribute().getDataType();
   // An attribute dimension placed after a category-7 dimension is out of order.
   if (calcDimSeen != 0) {
    errors |= 0x4;
    dim.m_lVerify2 |= 0x4;
   }

 attrDimSeen = 1;

EssOtlMbrItemEnumeration members = dim.postorderEnumeration();

   while (members.hasMoreElements()) {
item = members.nextElement();
if (item != dim) {
   item.m_lVerify2 = 0;
   item.m_lVerify = 0;
   short memberDataType = 0;
if (item.getMbrInfo().getAttribute() == null) {
   memberDataType = 0;
    } else {
    memberDataType = item.getMbrInfo().getAttribute().getDataType();
   }

   // Every member of an attribute dimension must be category 6 (0x2000). Members that are category
   // 6 get consolidation 5.
   if (item.getMbrInfo().getCategory() != 6) {
    errors |= 0x2000;
   item.m_lVerify2 |= 0x2000;
    }
    else  {
  if (mbrInfo.getCategory() != 7) {
   item.getMbrInfo().setConsolidation((short)5);
    }
      }

 // A leaf must match the dimension's type and have a type in 8..11. Both failures set the same
 // bit, 0x8.
 if (item.getChildCount() == 0) {
if (memberDataType != dataType) {
errors |= 0x8;
item.m_lVerify2 |= 0x8;
}

     switch (memberDataType) {

       case 8:
       case 9:
       case 10:
       case 11:
         break;

       default:
         errors |= 0x8;
          item.m_lVerify2 |= 0x8;
        break;

          }
 }

}
   }

 if (mbrInfo.getCategory() != 7) {
item.getMbrInfo().setConsolidation((short)5);
}
// A memberless generation-1 attribute dimension whose type is not 10 must have a name convertible
// to a value of its type; otherwise 0x8000 is set.
if (mbrInfo.getGen() == 1 &&
 dim.getChildCount() == 0 &&
dataType != 10) {
mbrInfo.getMember();
if (outline.otlAttrSetAttributeValueFromName(new StringBuffer(mbrInfo.getMember()), mbrInfo.getAttribute()) != 0) {
errors |= 0x8000;
dim.m_lVerify2 |= 0x8000;
}
}
OTLMbrAttrMap attrMap = dim.getOTLMbrAttrMap();
// Reset so that otlVerifyAttrLevels, which runs afterwards, fixes the map level from the first
// association it meets in this run.
attrMap.m_attrdim.m_isLevelSet = false;

// Every attribute dimension needs a base dimension (0x40), and that base dimension needs storage
// 1. The storage flag goes into m_lVerify, where otlVerifyItems preserves it.
if (((attrMap.m_attrdim.m_basedim == null))) {
errors |= 0x40;
dim.m_lVerify2 |= 0x40;
 }

if (((attrMap.m_attrdim.m_basedim != null) &&
(attrMap.m_attrdim.m_basedim.getMbrInfo().getStorage() != 1))) {
 errors |= 0x40000;
dim.m_lVerify |= 0x40000;
 }


 // The dimension's own type must be one of 8..11.
 switch (dataType) {
  case 8:
  case 9:
  case 10:
  case 11:
    break;
   default:
    errors |= 0x8;
    dim.m_lVerify2 |= 0x8;
  break;
}

 // Type-9 dimensions hold boolean data and need exactly two children. Each adjacent pair of
 // children with equal boolean values is flagged 0x2 on both, and missing attribute info counts as
 // false. For example, two true children are both flagged.
 if (dataType == 9) {
 int childCount = dim.getChildCount();
if (childCount != 2) {
errors |= 0x100;
dim.m_lVerify2 |= 0x100;
 }

   item = null;

   if (childCount > 0) {
  item = dim.getFirstChild();
   }

   EssOtlMbrItem nextSibling;
   for (; item != null; item = nextSibling) {
   nextSibling = item.getNextSibling();
   boolean boolData;

   if (item.getMbrInfo().getAttribute() != null) {
boolData = item.getMbrInfo().getAttribute().getBoolData();
 } else {
boolData = false;
 }

  if (nextSibling != null) {
  boolean nextBoolData;

  if (nextSibling.getMbrInfo().getAttribute() != null) {
  nextBoolData = nextSibling.getMbrInfo().getAttribute().getBoolData();
  } else {
  nextBoolData = false;
  }

   if (boolData == nextBoolData) {
errors |= 0x2;
 item.m_lVerify |= 0x2;
   nextSibling.m_lVerify |= 0x2;
      }
  }
}

   }

 EssOtlMbrItem nextDim = null;

  // The dimension after position dimIndex must itself be category 6 or 7; when there is no later
  // dimension, nothing is checked.
  if (dimIndex < headItem.getChildCount() - 1) {
 nextDim = headItem.getChildAt(dimIndex + 1);
   }

    if (nextDim != null && nextDim.getMbrInfo().getCategory() != 6 && nextDim.getMbrInfo().getCategory() != 7) {
errors |= 0x4;
   dim.m_lVerify2 |= 0x4;
   }

   }
else if (mbrInfo.getCategory() == 7) {

  // Only one category-7 dimension is allowed; each later one gets 0x400.
  if (calcDimSeen != 0) {
 errors |= 0x400;
dim.m_lVerify2 |= 0x400;
 }

  calcDimSeen = 1;

 int childCount = dim.getChildCount();

  if (childCount != 5) {
   errors |= 0x100;
  dim.m_lVerify2 |= 0x100;
}

   // The children must be named, in order, sum, count, average, minimum and maximum, as the
   // attribute specs define them, and each misnamed child gets 0x200. When the children run out,
   // continue moves straight on to the next dimension.
   EssAttributeSpecs attributeSpecs = outline.getAttributeSpecs();
   int childIndex = 0;
     item = null;

     if (childIndex < childCount) {
 item = dim.getChildAt(childIndex++);
 }

   if (item == null) {
continue;
  }

if (EssOtlAPIDir.compareStrings(item.getMbrInfo().getMember(), attributeSpecs.getDefaultSumMbrName(), caseSensitive) != 0) {
 errors |= 0x200;

  item.m_lVerify2 |= 0x200;
}

    item = null;

      if (childIndex < childCount) {
item = dim.getChildAt(childIndex++);
 }

     if (item == null) {
continue;
           }

if (EssOtlAPIDir.compareStrings(item.getMbrInfo().getMember(), attributeSpecs.getDefaultCountMbrName(), caseSensitive) != 0) {
   errors |= 0x200;
 item.m_lVerify2 |= 0x200;
  }

  item = null;

          if (childIndex < childCount) {
item = dim.getChildAt(childIndex++);
   }

       if (item == null) {
continue;
          }

if (EssOtlAPIDir.compareStrings(item.getMbrInfo().getMember(), attributeSpecs.getDefaultAverageMbrName(), caseSensitive) != 0) {
   errors |= 0x200;
  item.m_lVerify2 |= 0x200;
           }

   item = null;

         if (childIndex < childCount) {
   item = dim.getChildAt(childIndex++);
       }

     if (item == null) {
continue;
}

if (EssOtlAPIDir.compareStrings(item.getMbrInfo().getMember(), attributeSpecs.getDefaultMinMbrName(), caseSensitive) != 0) {
   errors |= 0x200;
item.m_lVerify2 |= 0x200;
}

   item = null;

  if (childIndex < childCount) {
   item = dim.getChildAt(childIndex++);
   }

   if (item == null) {
continue;
    }

if (EssOtlAPIDir.compareStrings(item.getMbrInfo().getMember(), attributeSpecs.getDefaultMaxMbrName(), caseSensitive) != 0) {
  errors |= 0x200;
  item.m_lVerify2 |= 0x200;
     }

  item = null;

  if (childIndex < childCount) {
item = dim.getChildAt(childIndex++);
  }

  if (item == null) {
continue;
  }
    }
else {
 // An ordinary dimension after any attribute or category-7 dimension is out of order.
 if (attrDimSeen != 0 || calcDimSeen != 0) {
 errors |= 0x4;
   dim.m_lVerify2 |= 0x4;
  }

 OTLMbrAttrMap attrMap = dim.getOTLMbrAttrMap();
    // If any attribute slot has a dimension pointer, the base dimension must use storage 1;
    // otherwise m_lVerify gets 0x40000.
    if (attrMap.m_basedim.m_usAttrDims != 0) {
     hasAttrDimPtr = 0;
 for (int attrIndex = 0; attrIndex < attrMap.m_basedim.m_usAttrDims; ++attrIndex) {
      if ((attrMap.m_basedim.m_pAttrs != null) &&
      (attrMap.m_basedim.m_pAttrs[attrIndex].m_pDimPtr != null)) {
       hasAttrDimPtr = 1;
      break;
         }
     }

 if (hasAttrDimPtr != 0 && mbrInfo.getStorage() != 1) {
      errors |= 0x40000;
     dim.m_lVerify |= 0x40000;
  }
 }
}

   ++dimIndex;
    }
return errors;
  }


/**
 * Accepts a name only if it has 1..80 characters, no double quote ('\042'), no leading or trailing
 * whitespace and no forbidden leading character. It must also not be a reserved word,
 * "$$$UNIVERSE$$$" or "#missing" in any case. For example, "Sales" passes, while "calc", "-East"
 * and " Jan" fail.
 */
static boolean otlIsNameLegal(String name)

{

int length = 0;

 if (name == null) {
 return false;
}

length = name.length();
if (length == 0 || length > 80) {
return false;
}

int quoteIndex = name.indexOf('\042');

 if (quoteIndex >= 0) {
return false;
}

char firstChar = name.charAt(0);

if (Character.isWhitespace(firstChar)) {
return false;
 }

 if ("@=_+-{}().|\\',<".indexOf(firstChar) >= 0) {
 return false;
 }

if (Character.isWhitespace(name.charAt(length - 1))) {
return false;
}

// Upper-casing in the ENGLISH locale keeps the match independent of the default locale, so "calc"
// matches CALC.
if (reservedWords.get(name.toUpperCase(Locale.ENGLISH)) != null) {
return false;
}

if (name.equalsIgnoreCase("$$$UNIVERSE$$$")) {
return false;
 }

 if (name.equalsIgnoreCase("#missing")) {
 return false;
}

return true;

}

 // returns 1 when a member named in the combination string is not in the outline
 private static int otlParseMbrString(EssOtlOutline outline, String combination)

{
int result = 0;
StringBuffer buffer = new StringBuffer();
int nameLength = 0;
 int endOfName = 0;
  int inQuotes = 0;
  boolean done = false;
  int pos = 0;

 if (combination == null) {
return result;
 }

  int length = combination.length();

   // Splits the string on "->" and on ',' outside double quotes. Quote characters toggle quoting
   // and are dropped, and a NUL character ends parsing. For example, "\"A,B\"->C" yields the names
   // A,B and C.
   while (pos < length && done == false) {
    switch (combination.charAt(pos)) {
    case '\000':
  endOfName = 1;
    done = true;
break;

   // A '-' that is not followed by '>' stays in the name, as in Q1-Q2. Inside quotes, "->" is kept
   // as text.
   case '-':
   if (inQuotes == 0 && pos < length - 1 &&
   combination.charAt(pos + 1) == '>') {
     endOfName = 1;
     ++pos;
   }
      else  {
  buffer.append(combination.charAt(pos));
   ++nameLength;
       }
  break;

case '"':
   if (inQuotes != 0) {
  inQuotes = 0;
  } else  {
  inQuotes = 1;
  }
  break;

 case ',':
 if (inQuotes == 0) {
endOfName = 1;
 }
   else  {
 buffer.append(combination.charAt(pos));
 ++nameLength;
 }
  break;

  case ' ':
 buffer.append(combination.charAt(pos));
  ++nameLength;
      break;

        default:
buffer.append(combination.charAt(pos));
 ++nameLength;
  break;
 }

   // The last character always closes the final name, so a trailing name needs no separator.
   if (pos == length - 1) {
   endOfName = 1;
done = true;
  }

   ++pos;

   if (endOfName != 0) {
nameLength = 0;
endOfName = 0;
String name = new String(buffer);
name = name.trim();
    buffer = new StringBuffer();
   // Names are trimmed, and empty ones are skipped, as with the gap in "A,,B". Each remaining name
   // is looked up across the outline with no dimension given, and the first one not found returns
   // 1.
   if (name.length() > 0) {
  if (outline.otlHashFindItemByName(name,
null,
  true,
true,
 -1,   null) == null) {
 return 1;
  }
 }
}
 }
     return 0;
  }






}
