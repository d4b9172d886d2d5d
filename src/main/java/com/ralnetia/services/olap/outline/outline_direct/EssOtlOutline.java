/*
 * Keeps an outline in memory as a tree of member items under a head item, with two indexes kept in
 * step with it: item handles (hashKey) to items, and upper-cased names to lists of entries for
 * member names, attribute short names and aliases per alias table. Add, delete and move edits
 * change the tree through the tree model; these and the rename and member-info edits then update
 * the indexes, dimension table, counts in m_Counts and base-to-attribute dimension links as
 * needed, and clear the verified flag. With transaction keeping on, adds, deletes, moves and
 * renames are also recorded in m_TransList. Verifier result bits become exceptions through
 * otlSetVerifyStatus. initOutlineMembersTree must run, with attribute specs already set, before
 * members are added.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

public class EssOtlOutline
  implements Serializable
{
  /**
   * The same text adShrOtlNewOutline passes as the head item's name.
   */
  static final String RALNETIA_UNIVERSE = "Database (undefined)";
  /**
   * Seconds in one day; otlAttrSetAttributeValueFromName adds this amount, written there as a
   * literal, to each parsed date.
   */
  static final long SEC_PER_DAY = 86400L;
  /**
   * The same offset that otlAttrSetAttributeValueFromName subtracts, as a literal, from each
   * parsed date before adding a day.
   */
  static final long TIME1 = 115200L;

  /**
   * Entry i here belongs with entry i of DTSPredefinedMbrNameArray: otlGetEnabledDTSMembers looks
   * for a time-dimension generation named like entry i to give DTS member i its generation, so
   * index 4 pairs "Quarter" with "Q-T-D".
   */
  static final String[] DTSPredefinedGenNameArray = {
    "History", "Year", "Season", "Period", "Quarter", "Month", "Week", "Day"
  };

  /**
   * The position of a name here is its DTS index: otlGetDTSIndexFromName returns it, and
   * otlGetEnabledDTSMembers reads slot i of m_DTSMbrs to decide whether name i is enabled.
   */
  static final String[] DTSPredefinedMbrNameArray = { "H-T-D", 
    "Y-T-D", "S-T-D", "P-T-D", "Q-T-D", "M-T-D", "W-T-D", "D-T-D" };
  private short m_iLocaleType;
  private boolean m_bIsUTF8;
  private long m_hOtl;
  /**
   * Tree model rooted at m_HeadItem; the insertions and removals in this class go through it
   * (insertNodeInto, removeNodeFromParent) rather than through the items.
   */
  private EssOtlMbrItemTreeModel m_mbrs;
  /**
   * Root item of generation 0 holding the outline name; its direct children are the dimensions
   * (generation 1), which otlFindTag and otlGetDim rely on.
   */
  private EssOtlMbrItem m_HeadItem;
  /**
   * Handle index: a Long of each item's hashKey() mapped to the item. otlGetMember resolves
   * verification error handles and attribute handles, which adShrOtlAssociateAttributeMember takes
   * from hashKey(), through it.
   */
  private HashMap m_mbrsHashTable;
  /**
   * Name index: an upper-cased string mapped to an ArrayList of OTLHashItem entries, each holding
   * the item, the exact string and an alias table index, -1 for member names and attribute short
   * names. Strings differing only in case share one list, so toggling case sensitivity needs no
   * rebuild; lookups filter the list with compareStrings under the current setting.
   */
  private HashMap m_mbrsHashStringNames;
  private boolean m_bCaseSensitive;
  private short m_sOutlineType;
  private boolean m_bAutoConfigure;
  private short m_sNumAliasTables;
  private String[] m_AliasTableNames;
  /**
   * Holds case sensitivity, outline type, auto-configure, non-unique names and the alias table
   * names and count; the getters and setters below read and write it.
   */
  private EssOtlOutlineInfo m_OutlineInfo;
  private int m_hFile;
  private String m_szServer;
  private String m_szApplication;
  private String m_szUser;
  private long m_tTime;
  /**
   * Cache filled by getTimeDim.
   */
  private EssOtlMbrItem m_timeDim = null;
  private String m_szDatabase;
  private boolean m_bWarnNonOptimal;
  private short m_sMatchArrayCount;
  private boolean m_bOpenQuery;
  private boolean m_bServerEditMode;
  private long m_serverOtlHandle;
  /**
   * While true, edits append records to m_TransList; otlDeleteSharedMembers turns it off for the
   * duration of its deletes.
   */
  private boolean m_bKeepTrans;
  EssOtlTransaction m_TransList;
  private short m_sSortType;
  private boolean m_bVerified;
  private short m_usCalcFlag;
  /**
   * Number of enabled entries in m_DTSMbrs; it sizes the array otlGetEnabledDTSMembers returns.
   */
  private short m_sDTSEnabledMbrCount;
  private DTSMbrItem[] m_DTSMbrs;
  /**
   * Counts of dimensions, standard dimensions, members and real (non-shared) members, plus one
   * OTLDimMap per dimension indexed by dimension number minus one. Dimensions minus standard
   * dimensions is the number of category 6 and 7 dimensions, which the attribute-calculation code
   * compares against.
   */
  OTLCounts m_Counts;
  private EssAttributeSpecs m_AttrSpecs;
  private int m_DimTableSize;
  /**
   * Slot n-1 holds the dimension whose number is n; removed dimensions leave a null slot rather
   * than shifting the others.
   */
  private EssOtlMbrItem[] m_DimTable;
  /**
   * Searched linearly by otlFindSharedMember; it is created by otlAddSharedMbr or supplied through
   * setTmpMbrVector.
   */
  private EssOtlMbrItemList m_SharedMbrVector;
  private boolean m_bChanged;
  /**
   * UTC calendar handed to EssOutlineReader.otlAttrGetShortName when short names of attribute
   * members are built.
   */
  private Calendar m_cal;
  long otlHashAddItemtime;
  long insertNodeIntotime;

  /**
   * Sizes the member handle index for 40 entries.
   */
  EssOtlOutline()
  {
    this(40);
  }

  /**
   * Sets edit mode to true whatever the argument, and leaves the hash indexes, outline info,
   * counts, transaction list and calendar null, so methods that read them can't be used on this
   * instance until they are set.
   */
  EssOtlOutline(boolean bServerEditMode) {
    this.m_bServerEditMode = true; this.m_iLocaleType = 2;
    // Strings count as UTF-8 unless Constants.getIfNative() reports native mode.
    this.m_bIsUTF8 = (!Constants.getIfNative());
  }
  /**
   * Full setup: one alias table, empty indexes sized from iHashTableLength, fresh counts, an empty
   * transaction list and the UTC calendar.
   */
  EssOtlOutline(int iHashTableLength) { this.m_iLocaleType = 2;
    this.m_bIsUTF8 = (!Constants.getIfNative());
    this.m_bServerEditMode = false;
    // One slot per predefined DTS name; the slots are left null here, so m_DTSMbrs must be filled
    // (setDTSMbrs) before otlGetEnabledDTSMembers runs with a positive enabled count.
    this.m_DTSMbrs = new DTSMbrItem[8];
    // Room for ten alias table names, the limit adShrOtlCreateAliasTable enforces; only table 0,
    // "Default", exists at first.
    String[] AliasTableNames = new String[10];
    AliasTableNames[0] = "Default";
    this.m_OutlineInfo = new EssOtlOutlineInfo();
    this.m_OutlineInfo.setNumAliasTables((short)1);
    this.m_OutlineInfo.setPAliasTables(AliasTableNames);
    this.m_mbrsHashTable = new HashMap(iHashTableLength);
    // The name index gets 1.3 times the requested size: 40 gives 52.
    this.m_mbrsHashStringNames = new HashMap((int)(iHashTableLength * 1.3D));
    this.m_Counts = new OTLCounts();
    this.m_TransList = new EssOtlTransaction();
    // UTC, independent of the JVM's default time zone; getUTCCalendar hands out this same
    // instance.
    this.m_cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  }

  void setOtlCounts(OTLCounts OtlCounts)
  {
    this.m_Counts = OtlCounts;
  }

  OTLCounts getOtlCounts() { return this.m_Counts; }

  /**
   * Replaces the dimension maps in m_Counts with iSize fresh OTLDimMap objects;
   * otlUpdateAttrInfoForAdd indexes them by dimension number minus one, so iSize must cover every
   * dimension number in use.
   */
  void createOtlDimensionMapArray(int iSize)
  {
    OTLDimMap[] DimensionMap = new OTLDimMap[iSize];
    for (int i = 0; i < iSize; ++i) {
      DimensionMap[i] = new OTLDimMap();
    }
    this.m_Counts.setDimensionMaps(DimensionMap);
  }

  Calendar getUTCCalendar()
  {
    return this.m_cal;
  }

  public void setIsUTF8(boolean bUTF8)
  {
    this.m_bIsUTF8 = bUTF8;
  }

  public boolean getIsUTF8() {
    return this.m_bIsUTF8;
  }

  EssOtlTransaction getTransList() {
    return this.m_TransList;
  }

  void setTransList(EssOtlTransaction OtlTrans) {
    this.m_TransList = OtlTrans;
  }

  void setAttributeSpecs(EssAttributeSpecs AttributeSpecs) {
    this.m_AttrSpecs = AttributeSpecs;
  }

  EssAttributeSpecs getAttributeSpecs() {
    return this.m_AttrSpecs;
  }

  void setSortType(int iSortType) {
    this.m_sSortType = ((short)iSortType);
  }

  short getSorttype() {
    return this.m_sSortType;
  }

  /**
   * Only the flag in m_OutlineInfo changes; the name index needs no rebuild because its keys are
   * upper-case either way, and later lookups apply the new setting.
   */
  void setCaseSensitive(boolean bCaseSensitive) {
    this.m_OutlineInfo.setIfCaseSensitive(bCaseSensitive);
  }

  boolean getCaseSensitive() {
    return this.m_OutlineInfo.getIfCaseSensitive();
  }

  void setOutlineType(int outlinetype) {
    this.m_OutlineInfo.setOutlineType((short)outlinetype);
  }

  short getOutlineType() {
    return this.m_OutlineInfo.getOutlineType();
  }

  void setAutoConfigure(boolean bAutoConfig) {
    this.m_OutlineInfo.setIfAutoConfigure(bAutoConfig);
  }

  boolean getAutoConfigure() {
    return this.m_OutlineInfo.getIfAutoConfigure();
  }

  void setNonUniqueMemberNameEnabled(boolean bNonUniqueName) {
    this.m_OutlineInfo.setIfNonUniqueName(bNonUniqueName);
  }

  boolean isNonUniqueMemberNameEnabled() {
    return this.m_OutlineInfo.getIfNonUniqueName();
  }

  void setAliasTableNames(String[] aliastablenames) {
    this.m_OutlineInfo.setPAliasTables(aliastablenames);
  }

  String[] getAliasTableNames() {
    return this.m_OutlineInfo.getPAliasTables();
  }

  int getNumOfAliasTables() {
    return this.m_OutlineInfo.getNumAliasTables();
  }

  /**
   * The count, not the length of the names array, decides how many alias tables otlHashAddItem,
   * otlHashDeleteItem and otlGetAliasIndexFromName visit.
   */
  void setNumOfAliasTables(int iAliasTables) {
    this.m_OutlineInfo.setNumAliasTables((short)iAliasTables);
  }

  /**
   * Replaces the whole info object, so every delegating getter above reads the new one from then
   * on.
   */
  void setOutlineInfo(EssOtlOutlineInfo OtlMain)
  {
    this.m_OutlineInfo = OtlMain;
  }

  EssOtlOutlineInfo getOutlineInfo() {
    return this.m_OutlineInfo;
  }

  void setDTSMbrs(DTSMbrItem[] DTSMbrs) {
    this.m_DTSMbrs = DTSMbrs;
  }

  DTSMbrItem[] getDTSMbrs() {
    return this.m_DTSMbrs;
  }

  void setDTSEnabledMbrCount(int iCount) {
    this.m_sDTSEnabledMbrCount = ((short)iCount);
  }

  short getDTSEnabledMbrCount() {
    return this.m_sDTSEnabledMbrCount;
  }
  /**
   * In query mode otlMbrSetfAttributed returns false without touching the attributed flag.
   */
  void setIfOpenAsQuery(boolean bOpenQuery) {
    this.m_bOpenQuery = bOpenQuery;
  }

  boolean getIfOpenAsQuery() {
    return this.m_bOpenQuery;
  }

  boolean isServerEditMode() {
    return this.m_bServerEditMode;
  }

  void setServerOtlHandle(long hOtl) {
    this.m_serverOtlHandle = hOtl;
  }

  long getServerOtlHandle() {
    return this.m_serverOtlHandle;
  }

  void setServerName(String szServer) {
    this.m_szServer = szServer;
  }

  String getServerName() {
    return this.m_szServer;
  }

  void setApplication(String szApplication) {
    this.m_szApplication = szApplication;
  }

  String getApplication() {
    return this.m_szApplication;
  }

  void setDatabase(String yDatabase) {
    this.m_szDatabase = yDatabase;
  }

  String getDatabase() {
    return this.m_szDatabase;
  }

  void setUserName(String szUser) {
    this.m_szUser = szUser;
  }

  String getUserName() {
    return this.m_szUser;
  }

  /**
   * Edits set this to false; the two write methods verify only while it is false, unless forced.
   */
  void setVerified(boolean bVerified) {
    this.m_bVerified = bVerified;
  }

  boolean getVerified() {
    return this.m_bVerified;
  }

  void setCalcFlag(short usCalcFlag) {
    this.m_usCalcFlag = usCalcFlag;
  }

  short getCalcFlag() {
    return this.m_usCalcFlag;
  }

  void setIfChanged(boolean bChanged) {
    this.m_bChanged = bChanged;
  }

  boolean getIfChanged() {
    return this.m_bChanged;
  }

  void setKeepTrans(boolean bKeepTrans) {
    this.m_bKeepTrans = bKeepTrans;
  }

  boolean getKeepTrans() {
    return this.m_bKeepTrans;
  }

  void setTime(long tTime) {
    this.m_tTime = tTime;
  }

  long getTime() {
    return this.m_tTime;
  }

  void setOutlineHandle(long hOtl) {
    this.m_hOtl = hOtl;
  }

  long getOutlineHandle() {
    return this.m_hOtl;
  }

  void setWarnNonOptimal(boolean bWarnNonOptimal) {
    this.m_bWarnNonOptimal = bWarnNonOptimal;
  }

  boolean getWarnNonOptimal() {
    return this.m_bWarnNonOptimal;
  }

  /**
   * Inserts newItem at position iIndex under parentItem, then registers it in both indexes. A null
   * parent makes the call do nothing, leaving the item unindexed.
   */
  void otlAddMember(EssOtlMbrItem newItem, EssOtlMbrItem parentItem, int iIndex)
  {
    if (parentItem == null)
    {
      return;
    }

    this.m_mbrs.insertNodeInto(newItem, parentItem, iIndex);

    newItem.setIfAddedToOutline(true);
    long hashKey = newItem.hashKey();

    // put returns the item previously stored under this handle; that item is then unreachable
    // through otlGetMember, and the warning goes to standard out.
    EssOtlMbrItem found = (EssOtlMbrItem)this.m_mbrsHashTable.put(new Long(hashKey), newItem);
    if (found != null)
    {
      System.out.println("Warning: Same hashcode found for " + newItem.getMbrInfo().getMember() + " and " + found.getMbrInfo().getMember());
      System.out.println("Same hashcode item = " + newItem + ", old = " + found);
    }

    otlHashAddItem(newItem);
  }

  /**
   * Inserts newItem right after refItem under the same parent: refItem at index 2 puts newItem at
   * index 3 and shifts later siblings by one. A null argument makes the call do nothing.
   */
  void otlAddSibling(EssOtlMbrItem refItem, EssOtlMbrItem newItem)
  {
    if ((refItem == null) || (newItem == null))
    {
      return;
    }

    EssOtlMbrItem parentItem = refItem.getParent();
    int iIndex = parentItem.getIndex(refItem);
    otlAddMember(newItem, parentItem, iIndex + 1);
  }
  /**
   * Adds every string a member can be found by: its member name and, for some attribute members,
   * its short name, both with alias index -1, then the default name and each non-empty alias of
   * every alias table, tagged with the table index. otlHashDeleteItem removes the same set.
   */
  void otlHashAddItem(EssOtlMbrItem item) {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();

    String string = mbrInfo.getMember();
    otlHashAddString(item, string, -1);

    // Short names are indexed only when use-name-of is not 0, and only for category-6 members
    // below the dimension whose attribute value has a data type other than 0 and 10 (10 is the
    // type otlAttrSetAttributeValueFromName stores as a plain string).
    if ((this.m_AttrSpecs.getUseNameOf() != 0) && (mbrInfo.getCategory() == 6) && (mbrInfo.getGen() != 1) && (mbrInfo.getAttribute() != null) && (mbrInfo.getAttribute().getDataType() != 0) && (mbrInfo.getAttribute().getDataType() != 10))
    {
      otlHashAddString(item, item.getOTLMbrAttrMap().m_attrmbr.m_szShortName, -1);
    }

    int iAliasTables = getNumOfAliasTables();

    for (int i = 0; i < iAliasTables; ++i)
    {
      // Read with false, as in every read-only path here; otlCopyAliasTree and otlAddAliasCombo
      // pass true before writing into the record.
      OtlAliasArrayRecord aliasArr = item.getRecord(i, false);
      if ((aliasArr != null) && (aliasArr.getDefName() != null))
      {
        String szDefName = aliasArr.getDefName();
        otlHashAddString(item, szDefName, i);
      }
      ArrayList aliasVector = null;
      if (aliasArr != null)
      {
        aliasVector = aliasArr.getAliasRec();
      }

      if (aliasVector != null)
      {
        int iUser = aliasVector.size();

        for (int j = 0; j < iUser; ++j) {
          string = ((OtlAliasRec)aliasVector.get(j)).getAlias();
          if ((string != null) && (string.length() > 0)) {
            otlHashAddString(item, string, i);
          }
        }
      }
    }
  }
  /**
   * Postorder, so children leave the indexes before their parent; the tree itself is untouched,
   * which adShrOtlDeleteMember handles separately.
   */
  void otlHashDeleteItemTree(EssOtlMbrItem node) {
    EssOtlMbrItemEnumeration nodes = node.postorderEnumeration();
    while (nodes.hasMoreElements()) {
      node = nodes.nextElement();
      otlHashDeleteItem(node);
    }
  }

  /**
   * Reverses otlHashAddItem for one item, with the same short-name condition and alias-table
   * count, and also drops the handle entry.
   */
  void otlHashDeleteItem(EssOtlMbrItem item) {
    this.m_mbrsHashTable.remove(new Long(item.hashKey()));

    EssOtlMemberInfo mbrInfo = item.getMbrInfo();

    String szMemberData = mbrInfo.getMember();
    otlHashDeleteString(item, szMemberData, -1);

    if ((this.m_AttrSpecs.getUseNameOf() != 0) && (mbrInfo.getCategory() == 6) && (mbrInfo.getGen() != 1) && (mbrInfo.getAttribute() != null) && (mbrInfo.getAttribute().getDataType() != 0) && (mbrInfo.getAttribute().getDataType() != 10))
    {
      otlHashDeleteString(item, item.getOTLMbrAttrMap().m_attrmbr.m_szShortName, -1);
    }

    int iNumOfAliasTables = getNumOfAliasTables();
    for (int i = 0; i < iNumOfAliasTables; ++i)
      otlHashDeleteItemAliases(item, i);
  }

  /**
   * Adds one entry under the upper-cased string unless the bucket already has one for the same
   * item object, alias index and exact string, so repeated calls add nothing. "Sales" and "SALES"
   * for one item give two entries in bucket "SALES", since the duplicate test uses exact
   * compareTo. Null or empty strings are ignored.
   */
  void otlHashAddString(EssOtlMbrItem item, String szString, int iAliasIdx)
  {
    if ((szString == null) || (szString.length() <= 0))
    {
      return;
    }

    OTLHashItem newItem = new OTLHashItem(item, iAliasIdx, szString);
    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szString.toUpperCase());

    if (hashList == null)
    {
      hashList = new ArrayList(2);
    }

    for (int i = 0; i < hashList.size(); ++i) {
      OTLHashItem hashItem = (OTLHashItem)hashList.get(i);
      if ((hashItem != null) && (hashItem.getMbrItem() == item) && (hashItem.getAliasTableIndex() == iAliasIdx) && (szString.compareTo(hashItem.getString()) == 0))
      {
        return;
      }
    }

    hashList.add(newItem);
    // Needed only for a new list; an existing list is the same object already stored under this
    // key.
    this.m_mbrsHashStringNames.put(szString.toUpperCase(), hashList);
  }
  /**
   * Removes every entry of this item and alias index whose string matches under the current case
   * setting, so in case-insensitive mode "sales" removes an entry stored as "Sales".
   */
  void otlHashDeleteString(EssOtlMbrItem item, String szString, int iAliasIdx) {
    if ((szString == null) || (szString.length() <= 0))
    {
      return;
    }

    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szString.toUpperCase());

    if ((hashList == null) || (hashList.size() == 0))
    {
      return;
    }

    for (int i = 0; i < hashList.size(); ++i) {
      OTLHashItem hashItem = (OTLHashItem)hashList.get(i);

      if ((hashItem.getAliasTableIndex() != iAliasIdx) || (hashItem.getMbrItem() != item) || (EssOtlAPIDir.compareStrings(szString, hashItem.getString(), getCaseSensitive()) != 0))
      {
        continue;
      }
      hashList.remove(i);
      // Steps back after a removal so the entry shifted into slot i is checked too.
      --i;
    }

    // Drops an emptied bucket so the key no longer appears in the map.
    if (hashList.size() == 0)
    {
      this.m_mbrsHashStringNames.remove(szString.toUpperCase());
    }
  }

  /**
   * Removes one alias of one table for an item: first its index entry, then its alias record.
   */
  void deleteAliasCombo(EssOtlMbrItem item, int iAliasIdx, String szAlias)
  {
    if ((item == null) || (szAlias == null) || (szAlias.length() <= 0))
    {
      return;
    }

    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szAlias.toUpperCase());

    if (hashList != null)
    {
      int i;
      // Only the first entry of this item and table in the bucket goes, whatever case its string
      // has; an emptied list stays in the map, which lookups treat like a missing one.
      for (i = 0; i < hashList.size(); ++i) {
        OTLHashItem hashItem = (OTLHashItem)hashList.get(i);
        if ((hashItem.getAliasTableIndex() == iAliasIdx) && (hashItem.getMbrItem() == item))
        {
          hashList.remove(i);
          break;
        }

      }

    }

    OtlAliasArrayRecord aliasArr = item.getRecord(iAliasIdx, false);

    ArrayList aliasVector = null;
    if (aliasArr != null)
      aliasVector = aliasArr.getAliasRec();
    int i;
    if (aliasVector != null)
      for (i = 0; i < aliasVector.size(); ++i) {
        OtlAliasRec aliasRec = (OtlAliasRec)aliasVector.get(i);
        // The alias record must match exactly (compareTo), and only the first such record is
        // removed.
        if (szAlias.compareTo(aliasRec.getAlias()) == 0)
        {
          aliasVector.remove(i);
          return;
        }
      }
  }

  /**
   * Registers the item in the handle index only; the tree and the name index are not touched.
   */
  void otlAddMember(EssOtlMbrItem item)
  {
    long hHandle = item.hashKey();

    EssOtlMbrItem found = (EssOtlMbrItem)this.m_mbrsHashTable.put(new Long(hHandle), item);
    if (found != null)
    {
      System.out.println("Warning: Same hashcode found for " + item.getMbrInfo().getMember() + " and " + found.getMbrInfo().getMember());

      System.out.println("Same hashcode item = " + item + ", old = " + found);
    }
  }

  /**
   * Returns null when no item was registered under this handle.
   */
  EssOtlMbrItem otlGetMember(long hHandle)
  {
    Long key = new Long(hHandle);

    return (EssOtlMbrItem)this.m_mbrsHashTable.get(key);
  }

  /**
   * Removes the item from the handle index and, when it was there, its name entries too; the tree
   * keeps the item.
   */
  void otlRemoveMember(long hHandle) {
    Long key = new Long(hHandle);
    EssOtlMbrItem item = (EssOtlMbrItem)this.m_mbrsHashTable.remove(key);

    if (item != null)
      otlHashDeleteItem(item);
  }
  /**
   * Returns every category-6 item that has an entry with alias index -1 (member name or short
   * name) matching szMember, optionally limited to items whose dimension is named szAttributeDim.
   * Returns null for a null or empty name or when no bucket exists.
   */
  EssOtlMbrItem[] otlFindAttributeMembers(String szMember, String szAttributeDim)
  {
    if ((szMember == null) || (szMember.length() == 0)) {
      return null;
    }
    EssOtlMbrItemList hashArray = new EssOtlMbrItemList();

    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();
    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szMember.toUpperCase());

    if ((hashList == null) || (hashList.size() == 0))
    {
      return null;
    }
    for (int i = 0; i < hashList.size(); ++i)
    {
      OTLHashItem hashElem = (OTLHashItem)hashList.get(i);
      if (hashElem == null)
      {
        continue;
      }
      EssOtlMbrItem item = hashElem.getMbrItem();
      EssOtlMemberInfo mbrInfo = item.getMbrInfo();
      String szValue = hashElem.getString();
      // In case-insensitive mode every entry in the bucket already matches, since the bucket key
      // is the upper-cased name; in case-sensitive mode the stored string must equal szMember
      // exactly. Alias entries and non-attribute items are skipped.
      if (((caseSensitive) && (szMember.compareTo(szValue) != 0)) || (mbrInfo.getCategory() != 6) || (hashElem.getAliasTableIndex() != -1))
      {
        continue;
      }

      if ((szAttributeDim != null) && (szAttributeDim.length() > 0))
      {
        // Dimension names are compared under the same case setting.
        EssOtlMbrItem memberDim = otlGetDim(item);
        if ((memberDim == null) || (EssOtlAPIDir.compareStrings(szAttributeDim, memberDim.getMbrInfo().getMember(), caseSensitive) != 0))
        {
          continue;
        }

      }

      hashArray.add(item);
    }

    return hashArray.toArray();
  }

  /**
   * Looks up member names only, with no parent or dimension constraint; shared copies are passed
   * over as described in otlHashFindItemByName, so for a plain shared name the real member comes
   * back. Null when nothing matches.
   */
  EssOtlMbrItem findMember(String szMember)
  {
    return otlHashFindItemByName(szMember, null, true, false, -1, null);
  }

  /**
   * Scans the bucket of the upper-cased name in list order and returns the first item that passes
   * all tests, or null. bUseMemberList admits member-name entries (alias index -1); bUseAliasList
   * admits alias entries, of any table when iAliasIdx is -1 or of table iAliasIdx only; a non-null
   * dimItem then requires the item's dimension to be dimItem.
   */
  EssOtlMbrItem otlHashFindItemByName(String szMember, String szParentName, boolean bUseMemberList, boolean bUseAliasList, int iAliasIdx, EssOtlMbrItem dimItem)
  {
    if ((szMember == null) || (szMember.length() == 0)) {
      return null;
    }
    EssOtlMbrItem foundItem = null;

    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();
    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szMember.toUpperCase());

    if ((hashList == null) || (hashList.size() == 0))
    {
      return null;
    }
    for (int i = 0; i < hashList.size(); ++i)
    {
      OTLHashItem hashElem = (OTLHashItem)hashList.get(i);
      if (hashElem == null)
      {
        continue;
      }
      EssOtlMbrItem item = hashElem.getMbrItem();
      String szValue = hashElem.getString();
      EssOtlMemberInfo mbrInfo = item.getMbrInfo();
      String szItemName = mbrInfo.getMember();
      short shAliasIndex = hashElem.getAliasTableIndex();
      boolean bFound = false;

      // Each entry must equal szMember under the outline's case setting; in case-sensitive mode
      // "cola" does not match an entry stored as "Cola" even though both sit in bucket "COLA".
      if (EssOtlAPIDir.compareStrings(szMember, szValue, caseSensitive) == 0)
      {
        // With a parent name, the item's parent must be a member (not the head item) whose name
        // matches szParentName. Shared members are not excluded in this branch.
        if (szParentName != null)
        {
          EssOtlMbrItem parentItem = item.getParent();

          if ((bUseMemberList) && (shAliasIndex == -1))
          {
            if ((parentItem != null) && (parentItem.getMbrInfo().getGen() != 0) && (EssOtlAPIDir.compareStrings(szParentName, parentItem.getMbrInfo().getMember(), caseSensitive) == 0))
            {
              bFound = true;
            }
            else
            {
              // A member-name entry whose parent differs skips the alias tests for this entry.
              continue;
            }


          }
          else if ((bUseAliasList) && (iAliasIdx == -1) && (shAliasIndex != -1))
          {
            if ((parentItem != null) && (parentItem.getMbrInfo().getGen() != 0) && (EssOtlAPIDir.compareStrings(szParentName, parentItem.getMbrInfo().getMember(), caseSensitive) == 0))
            {
              bFound = true;
            }

          }
          else if ((bUseAliasList) && (shAliasIndex == iAliasIdx)) {
            if ((parentItem != null) && (parentItem.getMbrInfo().getGen() != 0) && (EssOtlAPIDir.compareStrings(szParentName, parentItem.getMbrInfo().getMember(), caseSensitive) == 0))
            {
              bFound = true;
            }
          }

        }

        else if (item.otlmbr_iscatattribute())
        {
          if (EssOtlAPIDir.compareStrings(szMember, szItemName, caseSensitive) == 0)
          {
            bFound = true;
          }
          else if ((bUseAliasList) && (iAliasIdx == -1) && (shAliasIndex != -1))
          {
            bFound = true;
          }
          else if ((shAliasIndex != -1) && (bUseAliasList) && (shAliasIndex == iAliasIdx))
          {
            bFound = true;
          }

        }
        else if ((mbrInfo.getShare() != 3))
        {
          if ((bUseMemberList) && (shAliasIndex == -1))
          {
            bFound = true;
          }
          else if ((bUseAliasList) && (iAliasIdx == -1) && (shAliasIndex != -1))
          {
            bFound = true;
          }
          else if ((bUseAliasList) && (shAliasIndex == iAliasIdx))
          {
            bFound = true;
          }
        }
      }

      if (!(bFound))
      {
        continue;
      }

      if (dimItem == null)
      {
        foundItem = item;
        break;
      }

      // With a dimension filter the scan goes on past matches in other dimensions, so the first
      // match inside dimItem is returned.
      if (otlGetDim(item) == dimItem)
      {
        foundItem = item;
        break;
      }

    }

    return foundItem;
  }

  /**
   * Linear search of m_SharedMbrVector for a shared (share 3) item with the given name under the
   * case setting; the list must exist before the call. Returns null when none matches.
   */
  EssOtlMbrItem otlFindSharedMember(String szName)
  {
    if ((szName == null) || (szName.length() == 0)) {
      return null;
    }
    EssOtlMbrItem foundItem = null;

    for (int i = 0; i < this.m_SharedMbrVector.size(); ++i) {
      foundItem = this.m_SharedMbrVector.elementAt(i);

      if (foundItem == null)
      {
        continue;
      }

      if ((foundItem.getMbrInfo().getShare() != 3) || (EssOtlAPIDir.compareStrings(szName, foundItem.getMbrInfo().getMember(), m_OutlineInfo.getIfCaseSensitive()) != 0))
      {
        continue;
      }

      return foundItem;
    }

    foundItem = null;

    return foundItem;
  }

  /**
   * Visits the subtree in postorder and, for each non-shared member, deletes every shared copy of
   * it anywhere in the outline; the subtree's own members stay.
   */
  void otlDeleteSharedMemberTree(EssOtlMbrItem item)
    throws EssMAPIException
  {
    EssOtlMbrItemEnumeration nodes = item.postorderEnumeration();
    while (nodes.hasMoreElements()) {
      item = nodes.nextElement();
      if (item.getMbrInfo().getShare() != 3)
      {
        otlDeleteSharedMembers(item);
      }
    }
  }

  /**
   * Deletes every shared copy (share 3) named like sharedItem. Transaction recording is switched
   * off while the copies are deleted, and the previous setting is put back afterwards, also when a
   * delete throws.
   */
  void otlDeleteSharedMembers(EssOtlMbrItem sharedItem)
    throws EssMAPIException
  {
    boolean bKeepTrans = getKeepTrans();
    setKeepTrans(false);

    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();
    String szName = sharedItem.getMbrInfo().getMember();
    // Only entries with alias index -1 that belong to a shared item of this name under the case
    // setting qualify, so the real member and aliases spelled the same are left alone.
    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szName.toUpperCase());

    try
    {
      if (hashList != null)
      {
        for (int i = 0; i < hashList.size(); ++i) {
          OTLHashItem hashElem = (OTLHashItem)hashList.get(i);
          EssOtlMbrItem item = hashElem.getMbrItem();
          String szCompName = item.getMbrInfo().getMember();

          if ((hashElem.getAliasTableIndex() != -1) || (item.getMbrInfo().getShare() != 3) || (EssOtlAPIDir.compareStrings(szName, szCompName, caseSensitive) != 0))
          {
            continue;
          }
          // Flag 0 turns on adShrOtlDeleteMember's checks, so a copy that is the only child of a
          // label parent (share 2) makes the whole call throw.
          adShrOtlDeleteMember(item, 0);
          // The delete removed this entry from the bucket; step back so the element shifted into
          // slot i is examined as well.
          --i;
        }

      }
    }
    finally
    {
      setKeepTrans(bKeepTrans);
    }
  }

  /**
   * Renames every shared copy carrying sharedItem's current name to memberInfo's name and
   * reindexes it. sharedItem itself and its index entries are left to the caller, and no
   * transaction is recorded here.
   */
  void otlRenameSharedMembers(EssOtlMbrItem sharedItem, EssOtlMemberInfo memberInfo)
    throws EssMAPIException
  {
    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();
    String szNewName = memberInfo.getMember();
    String szOldName = sharedItem.getMbrInfo().getMember();
    String szCompName = null;
    ArrayList hashList = (ArrayList)this.m_mbrsHashStringNames.get(szOldName.toUpperCase());

    if (hashList != null)
    {
      for (int i = 0; (i < hashList.size()) && (i >= 0); ++i) {
        OTLHashItem hashElem = (OTLHashItem)hashList.get(i);
        EssOtlMbrItem item = hashElem.getMbrItem();
        EssOtlMemberInfo info = item.getMbrInfo();
        szCompName = info.getMember();

        if ((hashElem.getAliasTableIndex() != -1) || (info.getShare() != 3) || (EssOtlAPIDir.compareStrings(szOldName, szCompName, caseSensitive) != 0) || (szNewName.equals(szCompName)))
        {
          continue;
        }
        // Each matching entry moves from the old-name bucket to the new one; i steps back to
        // revisit the shifted slot. When both names share a bucket (a change of case only), the
        // moved entry comes round again and is skipped by its new name.
        hashList.remove(i);
        info.setMember(szNewName);
        otlHashAddString(item, szNewName, -1);
        --i;
      }

    }

    return;
  }

  /**
   * For a shared member, returns its real member via findMember. For a label (share 2) or any
   * member with exactly one child, returns that child when there is exactly one and null
   * otherwise: a label with two children gives null. Other members give null.
   */
  EssOtlMbrItem otlGetReferredMbr(EssOtlMbrItem memberItem)
  {
    EssOtlMbrItem retmember = null;

    if (memberItem.getMbrInfo().getShare() == 3) {
      retmember = findMember(memberItem.getMbrInfo().getMember());
    }
    else if ((memberItem.getMbrInfo().getShare() == 2) || (memberItem.getChildCount() == 1))
    {
      retmember = memberItem.getChildCount() == 1 ? memberItem.getFirstChild() : null;
    }

    return retmember;
  }

  /**
   * Searches for the first dimension of category 2 (printed as TIME) and caches it; while none
   * exists the null result is not cached, so the search runs again on the next call.
   */
  EssOtlMbrItem getTimeDim()
  {
    if (this.m_timeDim != null) {
      return this.m_timeDim;
    }
    this.m_timeDim = otlFindTag(2);

    return this.m_timeDim;
  }

  /**
   * lIndex is 1-based into the array of enabled DTS members. With Y-T-D (slot 1) and Q-T-D (slot
   * 4) enabled, lIndex 2 gives "Q-T-D" and a member number of the time dimension's member number
   * plus 2. An index outside 1..array length throws ArrayIndexOutOfBoundsException.
   */
  EssOtlMemberInfo getDTSMemberInfo(long lIndex) throws EssMAPIException {
    EssOtlDTSMemberInfo[] DTSInfo = otlGetEnabledDTSMembers();

    if (DTSInfo == null)
    {
      throw EssMAPIException.create("Enabled_DTS_Member_array_is_null");
    }

    EssOtlMemberInfo retInfo = new EssOtlMemberInfo();
    retInfo.setMember(DTSInfo[(int)lIndex - 1].getDTSMember());

    retInfo.setGen(DTSInfo[(int)lIndex - 1].getGen());

    EssOtlMbrItem timeDim = getTimeDim();
    // The time dimension exists here, since otlGetEnabledDTSMembers above throws 1060008
    // otherwise.
    retInfo.setDimName(timeDim.getDimensionName());
    retInfo.setDimNumber(timeDim.getDimNo());
    retInfo.setMemNumber(timeDim.getMemNo() + lIndex);
    retInfo.setStatus(320L);

    return retInfo;
  }

  /**
   * Returns the 0-based position of the name in DTSPredefinedMbrNameArray, ignoring case: "q-t-d"
   * gives 4. A null, empty or unknown name throws 1060075.
   */
  static int otlGetDTSIndexFromName(String pszName)
    throws EssMAPIException
  {
    int i = 0;

    if ((pszName == null) || (pszName.length() == 0))
    {
      throw new EssMAPIException(1060075);
    }

    for (i = 0; i < DTSPredefinedMbrNameArray.length; ++i)
    {
      if (pszName.equalsIgnoreCase(DTSPredefinedMbrNameArray[i]))
      {
        return i;
      }

    }

    // The loop ends with i equal to the array length, 8, only when nothing matched.
    if (i == 8)
    {
      throw new EssMAPIException(1060075);
    }

    return i;
  }

  /**
   * Maps an alias table name to its index among the first getNumOfAliasTables() names, ignoring
   * case and skipping null slots. A null or empty name means table 0, "Default" by the
   * constructor. An unknown name throws 1060035; adShrOtlCreateAliasTable and
   * adShrOtlCopyAliasTable catch it to test whether a table exists.
   */
  int otlGetAliasIndexFromName(String pszName)
    throws EssMAPIException
  {
    int i = 0;
    if ((pszName == null) || (pszName.length() == 0))
    {
      return 0;
    }

    String[] AliasTableNames = getAliasTableNames();

    for (i = 0; i < getNumOfAliasTables(); ++i)
    {
      if ((AliasTableNames[i] == null) || (!(pszName.equalsIgnoreCase(AliasTableNames[i]))))
      {
        continue;
      }

      return i;
    }

    if (i == getNumOfAliasTables())
    {
      throw new EssMAPIException(1060035);
    }

    return i;
  }

  /**
   * Creates the head item (generation 0) with the given name, the tree model rooted at it, and its
   * index entries. Must run before members are added; m_AttrSpecs must already be set because
   * otlHashAddItem reads it.
   */
  void initOutlineMembersTree(String szName)
  {
    this.m_HeadItem = new EssOtlMbrItem();
    this.m_HeadItem.getMbrInfo().setGen((short)0);
    this.m_HeadItem.getMbrInfo().setMember(szName);

    this.m_mbrs = new EssOtlMbrItemTreeModel(this.m_HeadItem);

    this.m_mbrsHashTable.put(new Long(this.m_HeadItem.hashKey()), this.m_HeadItem);
    otlHashAddItem(this.m_HeadItem);
  }

  /**
   * Turns on tree-model events only when Swing's TreeModelListener class can be loaded; on
   * runtimes without javax.swing event firing stays as it was.
   */
  void resetModelListener()
  {
    try {
      Class.forName("javax.swing.event.TreeModelListener");
      this.m_mbrs.setFireEvents(true);
    }
    catch (ClassNotFoundException ex)
    {
    }
  }

  /**
   * Sets each member's level to its height: leaves get 0 and each ancestor below the head at least
   * one more than any child. The postorder walk visits every leaf and climbs from it, raising a
   * parent only when its level is not already higher. Example: A with leaf B and child C holding
   * leaf D gives D 0, C 1 and A 2, and B's climb leaves A at 2.
   */
  void setLevelNumbers()
  {
    EssOtlMbrItem node = this.m_HeadItem;
    EssOtlMbrItem currentNode = null;

    EssOtlMbrItemEnumeration nodes = node.postorderEnumeration();

    while (nodes.hasMoreElements()) {
      node = nodes.nextElement();

      // Skips the head item and non-leaf members; only leaves start a climb.
      if ((node == null) || (node.equals(this.m_HeadItem)) || (node.getChildCount() != 0))
      {
        continue;
      }
      node.getMbrInfo().setLevel((short)0);
      currentNode = node;
      for (EssOtlMbrItem parent = currentNode.getParent(); 
        (parent != null) && 
        (!(parent.equals(this.m_HeadItem))); parent = currentNode.getParent()) {
        if (parent.getMbrInfo().getLevel() <= currentNode.getMbrInfo().getLevel())
        {
          parent.getMbrInfo().setLevel((short)(currentNode.getMbrInfo().getLevel() + 1));
        }

        currentNode = parent;
      }
    }
  }

  /**
   * After initOutlineMembersTree this is m_HeadItem.
   */
  EssOtlMbrItem getRootMember()
  {
    return ((EssOtlMbrItem)this.m_mbrs.getRoot());
  }

  EssOtlMbrItemTreeModel getOutlineTree()
  {
    return this.m_mbrs;
  }

  /**
   * Returns the first dimension (direct child of the head item) whose category equals iSearchTag,
   * or null; members deeper than generation 1 are not searched. otlFindTag(2) gives the time
   * dimension and otlFindTag(1) the accounts dimension.
   */
  EssOtlMbrItem otlFindTag(int iSearchTag) {
    EssOtlMbrItem currentRoot = this.m_HeadItem;

    if (currentRoot != null)
    {
      int iChildCount = currentRoot.getChildCount();

      EssOtlMbrItem child = null;

      for (int i = 0; i < iChildCount; ++i) {
        child = currentRoot.getChildAt(i);

        if (child == null)
        {
          continue;
        }

        if (child.getMbrInfo().getCategory() != iSearchTag)
        {
          continue;
        }
        return child;
      }
    }

    return null;
  }

  void setDimTable(EssOtlMbrItem[] DimTable) {
    this.m_DimTable = DimTable;
  }

  EssOtlMbrItem[] getDimTable() {
    return this.m_DimTable;
  }

  void setTmpMbrVector(EssOtlMbrItemList MbrVector) {
    this.m_SharedMbrVector = MbrVector;
  }

  EssOtlMbrItemList getTmpMbrVector() {
    return this.m_SharedMbrVector;
  }

  /**
   * Creates the list on first use.
   */
  void otlAddSharedMbr(EssOtlMbrItem newItem) {
    if (this.m_SharedMbrVector == null)
    {
      this.m_SharedMbrVector = new EssOtlMbrItemList();
    }

    this.m_SharedMbrVector.add(newItem);
  }

  /**
   * Returns null when no list exists or index is at or past its size.
   */
  EssOtlMbrItem getOtlSharedMbr(int index) {
    EssOtlMbrItem item = null;

    if ((this.m_SharedMbrVector != null) && (this.m_SharedMbrVector.size() >= index + 1))
    {
      item = this.m_SharedMbrVector.elementAt(index);
    }

    return item;
  }

  /**
   * Dimension numbers start at 1 and name slot n-1 of m_DimTable. A number above the current
   * dimension count returns null even when the table has that slot, and a removed dimension's slot
   * gives null too; 0 or less throws ArrayIndexOutOfBoundsException.
   */
  EssOtlMbrItem otlGetDimFromDimNo(int iDimNo)
  {
    if ((this.m_Counts == null) || (iDimNo > this.m_Counts.getDimensions()) || (this.m_DimTable == null))
    {
      return null;
    }

    return this.m_DimTable[(iDimNo - 1)];
  }

  /**
   * Climbs parents to the generation-1 ancestor; a dimension returns itself. A null item or the
   * head item (generation 0) gives null, as does a parent chain that ends before reaching
   * generation 1.
   */
  static EssOtlMbrItem otlGetDim(EssOtlMbrItem item) {
    if ((item != null) && (item.getMbrInfo().getGen() < 1))
    {
      return null;
    }

    while (item != null) {
      if (item.getMbrInfo().getGen() <= 1)
        break;
      item = item.getParent();
    }
    return item;
  }

  /**
   * Collects every distinct non-empty user-defined attribute string of the subtree, in preorder,
   * into hashTable as key and value; strings already present stay. Keys are exact, so "Big" and
   * "BIG" both end up in the map. A null item or map throws 1060001.
   */
  void otlGetAllUserAttributes(EssOtlMbrItem item, HashMap hashTable)
    throws EssMAPIException
  {
    if ((item == null) || (hashTable == null))
    {
      throw new EssMAPIException(1060001);
    }

    EssOtlMbrItemEnumeration nodes = item.preorderEnumeration();

    while (nodes.hasMoreElements()) {
      item = nodes.nextElement();
      if (item == null)
      {
        continue;
      }

      LinkedList udaList = item.getUserAttrList();

      if (udaList == null)
      {
        continue;
      }

      for (int i = 0; i < udaList.size(); ++i) {
        String szUDA = (String)udaList.get(i);

        if ((szUDA == null) || (szUDA.length() <= 0))
        {
          continue;
        }

        if (hashTable.get(szUDA) == null)
        {
          hashTable.put(szUDA, szUDA);
        }
      }
    }
  }

  /**
   * Returns the next shared copy (share 3) named like item1 in a postorder walk of the whole
   * outline, or null. For a real member the walk counts from the start, so the first copy anywhere
   * is returned; for a shared item only copies after item1 count. Passing each result back in
   * walks all copies once, as otlSharedInDifferentTree2 does.
   */
  EssOtlMbrItem otlGetNextSharedMember(EssOtlMbrItem item1)
  {
    boolean actualSkipped = false;
    EssOtlMbrItem item2 = null;

    if (item1.getMbrInfo().getShare() != 3)
    {
      actualSkipped = true;
    }

    boolean caseSensitive = getCaseSensitive();
    EssOtlMbrItemEnumeration nodes = this.m_HeadItem.postorderEnumeration();

    while (nodes.hasMoreElements()) {
      item2 = nodes.nextElement();

      if ((actualSkipped) && (item2 != null) && (item2 != item1) && (item2.getMbrInfo().getShare() == 3) && (EssOtlAPIDir.compareStrings(item2.getMbrInfo().getMember(), item1.getMbrInfo().getMember(), caseSensitive) == 0))
      {
        return item2;
      }

      if (item2 == item1)
      {
        actualSkipped = true;
      }
    }

    item2 = null;
    return item2;
  }

  /**
   * Same search limited to startItem's subtree. The name comes from itemToStartFrom; isItemSkipped
   * true counts matches from the start of the walk, false only those after itemToStartFrom.
   */
  EssOtlMbrItem otlGetNextSharedMember2(EssOtlMbrItem startItem, EssOtlMbrItem itemToStartFrom, boolean isItemSkipped, boolean caseSensitive)
  {
    boolean actualSkipped = isItemSkipped;

    EssOtlMbrItem item2 = null;

    EssOtlMbrItemEnumeration nodes = startItem.postorderEnumeration();

    while (nodes.hasMoreElements())
    {
      item2 = nodes.nextElement();

      if ((actualSkipped) && (item2 != null) && (item2 != itemToStartFrom) && (item2.getMbrInfo().getShare() == 3) && (EssOtlAPIDir.compareStrings(item2.getMbrInfo().getMember(), itemToStartFrom.getMbrInfo().getMember(), caseSensitive) == 0))
      {
        return item2;
      }

      if (item2 == itemToStartFrom)
      {
        actualSkipped = true;
      }
    }

    item2 = null;
    return item2;
  }

  /**
   * Lists the enabled DTS members in the order of DTSPredefinedMbrNameArray, each with the number
   * of the time-dimension generation named like its paired entry in DTSPredefinedGenNameArray,
   * ignoring case; a member with no such generation keeps the default generation. Throws 1060008
   * without a time dimension; returns null when the enabled count is 0 or less or the time
   * dimension gives no generation names.
   */
  EssOtlDTSMemberInfo[] otlGetEnabledDTSMembers()
    throws EssMAPIException
  {
    EssOtlGenLevelName[] timeGenNamesArr = null;

    EssOtlDTSMemberInfo[] retMbrArray = null;
    EssOtlMbrItem timeDim = otlFindTag(2);

    if (timeDim == null)
    {
      throw new EssMAPIException(1060008);
    }

    if (this.m_sDTSEnabledMbrCount <= 0)
    {
      return retMbrArray;
    }

    timeGenNamesArr = timeDim.otlGetGenNames(1L);
    if (timeGenNamesArr == null) {
      return retMbrArray;
    }
    retMbrArray = new EssOtlDTSMemberInfo[this.m_sDTSEnabledMbrCount];

    int nIndex = 0;
    // Stops after eight slots or once the count is reached; if fewer slots are enabled than
    // m_sDTSEnabledMbrCount says, the trailing array entries stay null.
    for (int i = 0; 
      (i < 8) && (nIndex < this.m_sDTSEnabledMbrCount); ++i) {
      if (!(this.m_DTSMbrs[i].getEnabled()))
      {
        continue;
      }
      retMbrArray[nIndex] = new EssOtlDTSMemberInfo();

      retMbrArray[nIndex].setDTSMember(DTSPredefinedMbrNameArray[i]);

      for (int j = 0; j < timeGenNamesArr.length; ++j)
      {
        if (!(DTSPredefinedGenNameArray[i].equalsIgnoreCase(timeGenNamesArr[j].getName())))
        {
          continue;
        }
        retMbrArray[nIndex].setGen(timeGenNamesArr[j].getNumber());
        break;
      }

      ++nIndex;
    }

    return retMbrArray;
  }

  /**
   * Auto-configures when the outline info asks for it, verifies unless bForceWrite is set or the
   * outline is already verified, then writes. Only hLock 1 writes here, through EssOutlineWriter.
   */
  void adShrOtlWriteOutline(String pszName, boolean bForceWrite, boolean bForceUpdate, String szEncoding, long hLock, String pszEssServerOtl)
    throws EssMAPIException, IOException
  {
    if (this.m_OutlineInfo.getIfAutoConfigure())
    {
      new EssOtlStore(this).otlAutoConfigure();
    }

    if ((!bForceWrite) && (!this.m_bVerified))
    {
      EssOtlOutError[] outlineErrors = EssOutlineVerify.adShrOtlVerifyOutline(this);

      // m_bVerified is tested again after verifying, so the write is refused with 1060053 only
      // when it is still false and an error array came back; in debug mode the errors are printed
      // first.
      if ((!(this.m_bVerified)) && (outlineErrors != null))
      {
        if (Constants.getDebug())
        {
          describeVerifyErrors(outlineErrors);
        }
        throw new EssMAPIException(1060053);
      }
    }

    if (hLock == 1L)
    {
      EssOutlineWriter DiskIO = new EssOutlineWriter(this, pszName, bForceUpdate, szEncoding);
      DiskIO.otlWriteOutline();
    }
    else if ((hLock == 33554432L) && (pszEssServerOtl == null))
    {
      int iNameLength = pszName.length();
      String pszFileName = pszName.substring(iNameLength - 4);
      if (pszFileName.equalsIgnoreCase(".otl"))
      {
        pszFileName = pszName.substring(iNameLength - 4);
      }
    }
  }

  /**
   * Runs the same auto-configure and verification steps as adShrOtlWriteOutline, refusing with
   * 1060053 in the same case.
   */
  void adShrOtlWriteXMLOutline(String pszName, boolean bForceWrite)
    throws EssMAPIException, IOException
  {
    if (this.m_OutlineInfo.getIfAutoConfigure())
    {
      new EssOtlStore(this).otlAutoConfigure();
    }

    if ((!bForceWrite) && (!this.m_bVerified))
    {
      EssOtlOutError[] outlineErrors = EssOutlineVerify.adShrOtlVerifyOutline(this);

      if ((!(this.m_bVerified)) && (outlineErrors != null))
      {
        if (Constants.getDebug())
        {
          describeVerifyErrors(outlineErrors);
        }
        throw new EssMAPIException(1060053);
      }
    }
  }

  /**
   * Prints, for each error, the member found by its handle and the name of one bit from each error
   * word. The if-chains pick the first listed bit, not the lowest: error 0x4002 (bits 0x4000 and
   * 0x2) prints ESS_OUTERROR_ALIASSHARED only.
   */
  private void describeVerifyErrors(EssOtlOutError[] outlineErrors) {
    EssOtlMbrItem item = null;
    String szError = null;
    String szError2 = null;
    long error = 0L; long error2 = 0L;
    if (outlineErrors != null)
    {
      for (int i = 0; i < outlineErrors.length; ++i) {
        EssOtlOutError outerr = outlineErrors[i];
        item = otlGetMember(outerr.getHMember());
        System.out.println("Error in Member: " + item.getMbrInfo().getMember());
        error = outerr.getErrors();
        error2 = outerr.getErrors2();
        if ((error & 0x4000L) > 0L)
        {
          szError = "ESS_OUTERROR_ALIASSHARED";
        }
        else if ((error & 0x80000L) > 0L)
        {
          szError = "ESS_OUTERROR_BADCATEGORY";
        }
        else if ((error & 131072L) > 0L)
        {
          szError = "ESS_OUTERROR_BADSHARE";
        }
        else if ((error & 65536L) > 0L)
        {
          szError = "ESS_OUTERROR_BADSKIP";
        }
        else if ((error & 262144L) > 0L)
        {
          szError = "ESS_OUTERROR_BADSTORAGE";
        }
        else if ((error & 0x100000L) > 0L)
        {
          szError = "ESS_OUTERROR_BADSTORAGECATEGORY";
        }
        else if ((error & 32768L) > 0L)
        {
          szError = "ESS_OUTERROR_BADTIMEBAL";
        }
        else if ((error & 0x200000L) > 0L)
        {
          szError = "ESS_OUTERROR_CURTOOMANYDIMS";
        }
        else if ((error & 16777216L) > 0L)
        {
          szError = "ESS_OUTERROR_DUPGENLEVNAME";
        }
        else if ((error & 256L) > 0L)
        {
          szError = "ESS_OUTERROR_DUPLICATEALIAS";
        }
        else if ((error & 2L) > 0L)
        {
          szError = "ESS_OUTERROR_DUPLICATENAME";
        }
        else if ((error & 32L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALALIASSTRING";
        }
        else if ((error & 16L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALCOMBOALIAS";
        }
        else if ((error & 4L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALCURRENCY";
        }
        else if ((error & 8L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALDEFALIAS";
        }
        else if ((error & 1L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALNAME";
        }
        else if ((error & 64L) > 0L)
        {
          szError = "ESS_OUTERROR_ILLEGALTAG";
        }
        else if ((error & 8192L) > 0L)
        {
          szError = "ESS_OUTERROR_LEAFLABEL";
        }
        else if ((error & 512L) > 0L)
        {
          szError = "ESS_OUTERROR_MEMBERCALC";
        }
        else if ((error & 2048L) > 0L)
        {
          szError = "ESS_OUTERROR_NOSHAREPROTO";
        }
        else if ((error & 128L) > 0L)
        {
          szError = "ESS_OUTERROR_NOTIMEDIM";
        }
        else if ((error & 4194304L) > 0L)
        {
          szError = "ESS_OUTERROR_SHAREDMEMBERFORMULA";
        }
        else if ((error & 1024L) > 0L)
        {
          szError = "ESS_OUTERROR_SHARENOTLEVEL0";
        }
        else if ((error & 8388608L) > 0L)
        {
          szError = "ESS_OUTERROR_SHAREUDA";
        }
        else if ((error & 4096L) > 0L)
        {
          szError = "ESS_OUTERROR_TIMESPARSE";
        }
        else if ((error & 0x200000L) > 0L)
        {
          szError = "ESS_OUTERROR_BADATTRIBUTECODE";
        }

        if ((error2 & 1L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_NOTLEVEL0";
        }
        else if ((error2 & 2L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_LEVELMISMATCH";
        }
        else if ((error2 & 4L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALORDER";
        }
        else if ((error2 & 8L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALDATATYPE";
        }
        else if ((error2 & 16L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_DATATYPEMISMATCH";
        }
        else if ((error2 & 32L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALATTRIBUTEPARENT";
        }
        else if ((error2 & 64L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ATTRDIMNOTASSOCIATED";
        }
        else if ((error2 & 128L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALUDA";
        }
        else if ((error2 & 256L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_CHILDCOUNT";
        }
        else if ((error2 & 512L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALATTRCALC";
        }
        else if ((error2 & 1024L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_DUPLICATEATTRCALC";
        }
        else if ((error2 & 4096L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALATTRCALCSET";
        }
        else if ((error2 & 8192L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_NOTATTRIBUTE";
        }
        else if ((error2 & 16384L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ATTRCALCABSENT";
        }
        else if ((error2 & 32768L) > 0L)
        {
          szError2 = "ESS_OUTERROR2_ILLEGALATTRVALUE";
        }
        else if ((error2 & 2097152L) > 0L)
        {
          szError2 = "ESS_OUTERROR_BADATTRIBUTECODE";
        }

        System.out.println("\t\tERROR: " + szError);

        System.out.println("\t\tERROR2: " + szError2);
      }
    }
  }

  /**
   * Deletes a dimension and its subtree. For dimensions other than category 6 and 7, a member or
   * alias found under pszDimension blocks the delete with 1060076 when its share value has bit 0
   * or bit 2 set: share 2 (label) gives 2 & 5 = 0 and passes, share 5 gives 5 and throws, share 0
   * passes.
   */
  void adShrOtlDeleteDimension(EssOtlMbrItem itemDim, String pszDimension)
    throws EssMAPIException
  {
    short shCategory = itemDim.getMbrInfo().getCategory();

    if (((shCategory < 6) || (shCategory > 7)) && (pszDimension != null) && (pszDimension.length() > 0))
    {
      EssOtlMbrItem exSearch = otlHashFindItemByName(pszDimension, null, true, true, -1, null);

      if (exSearch != null)
      {
        short shShare = exSearch.getMbrInfo().getShare();

        if (((shShare & 0x4) != 0) || ((shShare & 0x5) != 0))
        {
          throw new EssMAPIException(1060076);
        }
      }
    }

    // Flag 0 runs adShrOtlDeleteMember's label and time-balance checks.
    adShrOtlDeleteMember(itemDim, 0);

    if ((pszDimension != null) && (pszDimension.length() > 0))
    {
      // The delete-dimension record follows the member deletion's own record and is added only
      // when a name was given.
      if (getKeepTrans())
      {
        this.m_TransList.otlTransSetDeleteDimension(pszDimension);
      }

    }
  }

  /**
   * Deletes item and its subtree. In order: drop the attribute-calculation dimension when item is
   * the last attribute dimension, run the checks for flags 0 and 2, delete shared copies of the
   * subtree's real members, remove the subtree from both indexes, record the transaction, update
   * counts and attribute links, remove the item from the tree, and clear the verified flag.
   */
  void adShrOtlDeleteMember(EssOtlMbrItem item, int iFlag)
    throws EssMAPIException
  {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();

    boolean bNoVerify = (iFlag == 2) || (iFlag == 0);

    // Dimensions equal to standard dimensions plus 2 means only this dimension and the calculation
    // dimension are non-standard: 5 dimensions with 3 standard qualifies, 6 with 3 does not.
    if ((item.otlmbr_iscatattribute()) && (mbrInfo.getGen() == 1) && (this.m_Counts.getDimensions() == this.m_Counts.getStandardDims() + 2))
    {
      otlDeleteAttrAggDim();
    }

    if (bNoVerify)
    {
      EssOtlMbrItem parent = item.getParent();
      // A label parent (share 2) may not lose its only child: 1060028.
      if ((parent != null) && (parent.getChildCount() == 1) && (parent.getMbrInfo().getShare() == 2))
      {
        throw new EssMAPIException(1060028);
      }

      // The time dimension (generation 1, category 2) can't be deleted while the accounts
      // dimension has a member with a time balance: 1060022.
      if ((mbrInfo.getGen() == 1) && (mbrInfo.getCategory() == 2) && (otlFindTimeBalanceMember() != null))
      {
        throw new EssMAPIException(1060022);
      }
    }

    // A shared item has no copies of its own; for any other item the copies of every real member
    // in the subtree go first, deleted with transaction keeping off.
    if (mbrInfo.getShare() != 3)
    {
      otlDeleteSharedMemberTree(item);
    }

    otlHashDeleteItemTree(item);

    if (getKeepTrans())
    {
      // Recorded while the item is still in the tree, before removeNodeFromParent below.
      this.m_TransList.otlCreateDeleteTransaction(this, item);
    }

    otlUpdateAttrInfoForDelete(item);
    this.m_mbrs.removeNodeFromParent(item);

    setVerified(false);
  }

  /**
   * Deletes the last dimension, which is where otlCreateAttrAggDim places the
   * attribute-calculation dimension; nothing happens without a head item or dimensions. No name is
   * passed, so no delete-dimension record is added.
   */
  void otlDeleteAttrAggDim() throws EssMAPIException
  {
    if ((this.m_HeadItem == null) || (this.m_HeadItem.getChildCount() <= 0))
    {
      return;
    }

    EssOtlMbrItem dim = this.m_HeadItem.getLastChild();

    if (dim != null)
      adShrOtlDeleteDimension(dim, null);
  }

  /**
   * Adjusts attribute links and counts for one deleted item. It marks the item's dimension
   * changed, so the item must be at generation 1 or below.
   */
  void otlUpdateAttrInfoForDelete(EssOtlMbrItem item) throws EssMAPIException
  {
    EssOtlMbrItem dim = otlGetDim(item);
    dim.setIfChanged(true);

    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    short shCategory = mbrInfo.getCategory();
    short shGen = mbrInfo.getGen();

    if (shCategory == 6)
    {
      if (shGen == 1)
      {
        // A category-6 dimension is detached from its base dimension and loses its handle; a
        // category-6 member only loses its handle.
        _attrdim attrdim = item.getOTLMbrAttrMap().m_attrdim;
        EssOtlMbrItem baseDim = attrdim.m_basedim;

        if (baseDim != null)
        {
          adShrOtlDisassociateAttributeDimension(baseDim, item);
        }

        item.getOTLMbrAttrMap().m_attrdim.m_hAttr = 0L;
      }
      else
      {
        _attrmbr attrmbr = item.getOTLMbrAttrMap().m_attrmbr;
        attrmbr.m_hAttr = 0L;
      }
    }
    else
    {
      _basedim basedim = item.getOTLMbrAttrMap().m_basedim;
      short shAttr = basedim.m_usAttrDims;

      // A base dimension clears the back-link of each attribute dimension associated with it.
      if ((shGen == 1) && (shAttr > 0))
      {
        for (int i = 0; i < shAttr; ++i)
        {
          EssOtlMbrItem attrdimMbr;
          if ((basedim.m_pAttrs != null) && (basedim.m_pAttrs[i] != null) && ((attrdimMbr = basedim.m_pAttrs[i].m_pDimPtr) != null))
          {
            _attrdim attrdimMap = attrdimMbr.getOTLMbrAttrMap().m_attrdim;
            attrdimMap.m_basedim = null;
          }
        }
      }
    }

    // A removed dimension lowers the dimension count, also the standard count unless it is
    // category 6 or 7, and empties its table slot without shifting the others.
    if (shGen == 1)
    {
      this.m_Counts.setDimensions(this.m_Counts.getDimensions() - 1);

      if ((shCategory != 6) && (shCategory != 7))
      {
        item.setAttrCode(0);
        this.m_Counts.setStandardDims(this.m_Counts.getStandardDims() - 1);
      }

      this.m_DimTable[(item.getDimNo() - 1)] = null;
    }

    this.m_Counts.setMembers(this.m_Counts.getMembers() - 1);

    // Only non-shared members count as real.
    if (mbrInfo.getShare() != 3)
    {
      this.m_Counts.setRealMembers(this.m_Counts.getRealMembers() - 1);
    }
  }

  /**
   * Returns the first member in postorder under the category-1 dimension (printed as ACCOUNTS)
   * with a nonzero time balance, or null when there is none or no such dimension.
   */
  EssOtlMbrItem otlFindTimeBalanceMember()
  {
    EssOtlMbrItem timeDim = otlFindTag(1);
    if (timeDim == null)
    {
      return null;
    }
    EssOtlMbrItemEnumeration nodes = timeDim.postorderEnumeration();
    while (nodes.hasMoreElements()) {
      EssOtlMbrItem item = nodes.nextElement();
      if ((item == null) || (item.getMbrInfo().getTimeBalance() == 0))
      {
        continue;
      }
      return item;
    }

    return null;
  }

  /**
   * Recomputes and stores the item's attributed flag and returns it. Null items and query mode
   * return false and leave the flag alone; categories 6 and 7 end with false.
   */
  boolean otlMbrSetfAttributed(EssOtlMbrItem item)
  {
    boolean bRet = false;

    if ((item == null) || (getIfOpenAsQuery()))
    {
      return bRet;
    }

    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    mbrInfo.setIfAttributed(false);

    if ((mbrInfo.getCategory() == 6) || (mbrInfo.getCategory() == 7))
    {
      return bRet;
    }

    // A base dimension (attribute code 2) is attributed when any attribute slot still points to an
    // attribute dimension.
    if ((mbrInfo.getGen() == 1) && (item.getAttrCode() == 2))
    {
      _basedim basedim = item.getOTLMbrAttrMap().m_basedim;
      for (int i = 0; i < basedim.m_usAttrDims; ++i)
      {
        if ((basedim.m_pAttrs == null) || (basedim.m_pAttrs[i].m_pDimPtr == null))
        {
          continue;
        }
        bRet = true;
        mbrInfo.setIfAttributed(true);
        return bRet;
      }

    }
    else if (mbrInfo.getGen() > 1)
    {
      EssOtlMbrItem basedim = otlGetDim(item);
      if (basedim == null)
      {
        return bRet;
      }

      _basembr basembr = item.getOTLMbrAttrMap().m_basembr;
      long[] longValArray = basembr.m_hAttrArray;

      if (longValArray != null)
      {
        for (int i = 0; i < longValArray.length; ++i)
        {
          if ((longValArray[i] == 0L) || (basedim.getOTLMbrAttrMap().m_basedim.m_pAttrs[i].m_pDimPtr == null))
          {
            continue;
          }
          bRet = true;
          mbrInfo.setIfAttributed(true);
          return bRet;
        }

      }

    }

    return bRet;
  }

  /**
   * Checks run in this order: legal name (1060055), generation at least 1 (1060061),
   * item.otlFindNameByGenLevel finding no name for this generation (1060060), no dimension's
   * otlFindName finding the name (1060056), and the name unused as a member or alias (1060065).
   * Only then is the name added and the outline marked unverified.
   */
  void adShrOtlSetGenName(EssOtlMbrItem item, int iGen, String szGenName, boolean bSearchAllFriends)
    throws EssMAPIException
  {
    if (!(EssOutlineVerify.otlIsNameLegal(szGenName)))
    {
      throw new EssMAPIException(new EssMessage(1060055, 4, "essOtlSetGenName", null));
    }

    if (iGen < 1)
    {
      throw new EssMAPIException(1060061);
    }

    if ((item.otlFindNameByGenLevel(iGen, true)) != null)
    {
      throw new EssMAPIException(1060060);
    }

    if (this.m_HeadItem != null)
    {
      EssOtlMbrItemEnumeration nodes = this.m_HeadItem.children();
      while (nodes.hasMoreElements()) {
        EssOtlMbrItem Child = nodes.nextElement();
        if ((Child != null) && (Child.otlFindName(szGenName) != null))
        {
          throw new EssMAPIException(1060056);
        }
      }
    }

    EssOtlMbrItem exSearch = otlHashFindItemByName(szGenName, null, true, true, -1, null);

    if (exSearch != null)
    {
      throw new EssMAPIException(1060065);
    }

    item.otlAddName(szGenName, true, iGen, bSearchAllFriends);
    setVerified(false);
  }

  /**
   * Same checks and order as adShrOtlSetGenName, without the lower bound on the level.
   */
  void adShrOtlSetLevelName(EssOtlMbrItem item, int iLevel, String szLevelName, boolean bSearchAllFriends)
    throws EssMAPIException
  {
    if (!(EssOutlineVerify.otlIsNameLegal(szLevelName)))
    {
      throw new EssMAPIException(new EssMessage(1060055, 4, "essOtlSetGenName", null));
    }

    if ((item.otlFindNameByGenLevel(iLevel, false)) != null)
    {
      throw new EssMAPIException(1060060);
    }

    if (this.m_HeadItem != null)
    {
      EssOtlMbrItemEnumeration nodes = this.m_HeadItem.children();
      while (nodes.hasMoreElements()) {
        EssOtlMbrItem Child = nodes.nextElement();
        if ((Child != null) && (Child.otlFindName(szLevelName) != null))
        {
          throw new EssMAPIException(1060056);
        }
      }
    }

    EssOtlMbrItem exSearch = otlHashFindItemByName(szLevelName, null, true, true, -1, null);

    if (exSearch != null)
    {
      throw new EssMAPIException(1060065);
    }

    item.otlAddName(szLevelName, false, iLevel, bSearchAllFriends);
    setVerified(false);
  }
  /**
   * Copies memberinfo's properties onto item through otlSetMemberInfo, updates attribute state for
   * a category change and verifies the item. Refuses category-7 items (1060107), items outside a
   * dimension (1060014) and turning a shared member into a non-shared one (1060016).
   */
  void adShrOtlSetMemberInfo(EssOtlMbrItem item, EssOtlMemberInfo memberinfo, int iVerify) throws EssMAPIException {
    boolean bUseRename = false;
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();

    if (mbrInfo.getCategory() == 7)
    {
      throw new EssMAPIException(1060107);
    }

    EssOtlMbrItem dim = otlGetDim(item);
    if (dim == null)
    {
      throw new EssMAPIException(1060014);
    }

    if ((mbrInfo.getShare() == 3) && (memberinfo.getShare() != 3))
    {
      throw new EssMAPIException(1060016);
    }

    // Snapshot put back by the catch below when any later step throws; only the member info is
    // restored.
    EssOtlMemberInfo oldInfo = mbrInfo.copy();

    String szShortName = null;
    String szOldMemberName = mbrInfo.getMember();
    try
    {
      // A name change that differs only in case is not treated as a rename, so no new short name
      // is computed. otlSetMemberInfo copies no member name, so the name in memberinfo only feeds
      // otlSetAttrValueAttrNames here.
      if (!(szOldMemberName.equalsIgnoreCase(memberinfo.getMember())))
      {
        bUseRename = true;
        szShortName = otlSetAttrValueAttrNames(memberinfo, item.getParent());
      }

      otlSetMemberInfo(item, memberinfo);

      EssAttributeValue attrValue = oldInfo.getAttribute();

      otlUpdateAttrInfoForSet(item, oldInfo.getCategory(), attrValue != null ? attrValue.getDataType() : 0);

      // Both verifiers return bit masks; otlSetVerifyStatus throws for the first listed bit, which
      // sends control to the rollback.
      int iVerifyRet = EssOutlineVerify.otlVerifyItem(this, item, iVerify);
      int iVerifyRet2 = EssOutlineVerify.otlVerify2Item(this, item, iVerify);

      if ((iVerifyRet != 0) || (iVerifyRet2 != 0))
      {
        otlSetVerifyStatus(iVerifyRet, iVerifyRet2);
      }

      // The short-name entry is added only when otlAttrSetShortName reports a changed value.
      if ((bUseRename) && 
        (otlAttrSetShortName(szShortName, item)) && (item.getOTLMbrAttrMap().m_attrmbr.m_szShortName != null))
      {
        otlHashAddString(item, item.getOTLMbrAttrMap().m_attrmbr.m_szShortName, -1);
      }

      setVerified(false);
    }
    catch (EssMAPIException ex)
    {
      item.setMbrInfo(oldInfo);
      throw ex;
    }
  }
  /**
   * Moves sourceItem with its subtree. Both targets null puts it first among the dimensions; a
   * sibling puts it right after that sibling; otherwise it becomes the first child of
   * newParentItem. A shared member becoming a dimension, or a subtree with sharing outside it
   * changing dimension, is refused with 1060013.
   */
  void adShrOtlMoveMember(EssOtlMbrItem sourceItem, EssOtlMbrItem newParentItem, EssOtlMbrItem nextSiblingItem)
    throws EssMAPIException
  {
    findMember("Qtr2");
    EssOtlMbrItem oldParentItem = sourceItem.getParent();
    EssOtlMbrItem oldSiblingItem = sourceItem.getPreviousSibling();
    int iTargetSpot = 0;
    EssOtlMbrItem targetItem = null;

    if ((newParentItem == null) && (nextSiblingItem == null))
    {
      iTargetSpot = 2;
      targetItem = this.m_HeadItem;
    }
    else if (nextSiblingItem != null)
    {
      iTargetSpot = 1;
      targetItem = nextSiblingItem;
      newParentItem = nextSiblingItem.getParent();
      // For the transaction record, a sibling that is itself a dimension means no parent.
      if (newParentItem.getMbrInfo().getGen() == 0)
      {
        newParentItem = null;
      }
    }
    else
    {
      iTargetSpot = 2;
      targetItem = newParentItem;
    }

    if (sourceItem.isNodeAncestor(targetItem))
    {
      throw new EssMAPIException(1060013);
    }

    boolean bAboutToBecomeADim = otlBecomingADimension(targetItem, iTargetSpot);

    if ((sourceItem.getMbrInfo().getShare() == 3) && (bAboutToBecomeADim))
    {
      throw new EssMAPIException(1060013);
    }

    EssOtlMbrItem oldDim = otlGetDim(sourceItem);
    EssOtlMbrItem newDim = null;

    // Marked changed before the move, whether or not the dimension changes.
    oldDim.setIfChanged(true);

    if (bAboutToBecomeADim)
    {
      newDim = sourceItem;
    }
    else
    {
      newDim = otlGetDim(targetItem);
    }

    // Crossing dimensions is refused while some member of the moved subtree has a shared copy or
    // real member outside it.
    if (newDim != oldDim)
    {
      newDim.setIfChanged(true);

      if (otlSharedInDifferentTree(sourceItem) != 0)
      {
        throw new EssMAPIException(1060013);
      }

    }

    otlMoveItem(targetItem, sourceItem, iTargetSpot);
    otlUpdateAttrInfoForMove(sourceItem, oldDim, newDim, iTargetSpot, bAboutToBecomeADim);

    if (getKeepTrans())
    {
      this.m_TransList.otlCreateMoveTransaction(this, sourceItem, oldParentItem, oldSiblingItem, newParentItem, nextSiblingItem);
    }

    setVerified(false);
  }
  /**
   * where 2 makes sourceItem the first child of targetItem; any other value places it right after
   * targetItem under targetItem's parent. A shared member that lands among the dimensions (first
   * child of the head, or right after a dimension) has its share reset to 0.
   */
  void otlMoveItem(EssOtlMbrItem targetItem, EssOtlMbrItem sourceItem, int where) {
    this.m_mbrs.removeNodeFromParent(sourceItem);

    if (where == 2)
    {
      this.m_mbrs.insertNodeInto(sourceItem, targetItem, 0);
      if ((targetItem.getMbrInfo().getGen() == 0) && (sourceItem.getMbrInfo().getShare() == 3))
      {
        sourceItem.getMbrInfo().setShare((short)0);
      }
    }
    else
    {
      EssOtlMbrItem siblingItem = targetItem.getParent();
      int iIndex = siblingItem.getIndex(targetItem);
      this.m_mbrs.insertNodeInto(sourceItem, siblingItem, iIndex + 1);

      if ((targetItem.getMbrInfo().getGen() == 1) && (sourceItem.getMbrInfo().getShare() == 3))
      {
        sourceItem.getMbrInfo().setShare((short)0);
      }
    }
  }
  /**
   * Renames item and what hangs on its name: shared copies, name index, attribute short name and
   * the long names below an attribute member. On any exception only the member name is restored.
   */
  void adShrOtlRenameMember(EssOtlMbrItem item, String szName, int iFlag) throws EssMAPIException {
    String szAttrShortName = null;
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    EssOtlMemberInfo newMbrInfo = mbrInfo.copy();
    newMbrInfo.setMember(szName);
    String szOldName = mbrInfo.getMember();
    try
    {
      // For attribute members this turns the given name into a long name and returns the short
      // name. Example with use-name-of 1, prefix order, delimiter '_' and a numeric attribute
      // member under "Size": "-12.50" gives short name "12.5-" and long name "Size_12.5-".
      szAttrShortName = otlSetAttrValueAttrNames(newMbrInfo, item.getParent());
      if (!(EssOutlineVerify.otlIsNameLegal(newMbrInfo.getMember())))
      {
        throw EssMAPIException.create(1060010, newMbrInfo.getMember());
      }

      short shCategory = mbrInfo.getCategory();

      // Shared copies follow the rename except for category 6 and 7 members and flag 3.
      if ((shCategory != 6) && (shCategory != 7) && (iFlag != 3))
      {
        otlRenameSharedMembers(item, newMbrInfo);
      }

      mbrInfo.setMember(newMbrInfo.getMember());
      mbrInfo.setAttribute(newMbrInfo.getAttribute());

      otlHashDeleteString(item, szOldName, -1);
      otlHashAddString(item, newMbrInfo.getMember(), -1);

      String szShortName = item.getOTLMbrAttrMap().m_attrmbr.m_szShortName;
      // The old short-name entry is dropped for attribute members below the dimension, and the new
      // one added when otlAttrSetShortName reports a change.
      if ((mbrInfo.getCategory() == 6) && (mbrInfo.getGen() > 1) && (szShortName != null))
      {
        otlHashDeleteString(item, szShortName, -1);
      }

      if (otlAttrSetShortName(szAttrShortName, item))
      {
        otlHashAddString(item, szAttrShortName, -1);
      }

      EssOtlMbrItem Dimension = otlGetDim(item);
      // For a non-leaf member of such a dimension, the leaves' long names are rebuilt when
      // use-name-of is not 0, since otlGenerateLongName can include ancestor names.
      if ((Dimension != null) && (Dimension.otlmbr_iscatattribute()) && (item.getChildCount() > 0) && (this.m_AttrSpecs.getUseNameOf() != 0))
      {
        otlAttrRenameLongNameOfSubTree(item, Dimension);
      }

      if (getKeepTrans())
      {
        this.m_TransList.otlCreateRenameTransaction(this, item, szOldName);
      }

      setVerified(false);
    }
    catch (EssMAPIException ex)
    {
      mbrInfo.setMember(szOldName);
      throw ex;
    }
  }
  /**
   * Rebuilds the long names of leaf attribute members below item, walking the subtree in postorder
   * without item itself; iMapLevels tracks how many levels below item the current member is. Each
   * rename is logged so a failure can undo the earlier ones through the MbrNameChange entries; a
   * failing undo raises 1060118.
   */
  void otlAttrRenameLongNameOfSubTree(EssOtlMbrItem item, EssOtlMbrItem DimMbr) throws EssMAPIException { String szLongName = null;
    int iCurMapLevel = 0; int iMapLevels = 0;
    EssOtlMbrItem NextItem = null;
    String szDimensionName = null;
    ArrayList pMbrNameList = new ArrayList();

    if (DimMbr != null)
    {
      szDimensionName = DimMbr.getMbrInfo().getMember();
    }

    NextItem = item;

    while (NextItem.getChildCount() > 0) {
      NextItem = NextItem.getFirstChild();
      ++iMapLevels;
    }

    try
    {
      while (item != NextItem)
      {
        EssOtlMemberInfo mbrInfo = NextItem.getMbrInfo();

        // Only leaves with a data type other than 0 and 10 get long names.
        if ((NextItem.otlmbr_iscatattribute()) && (NextItem.getChildCount() == 0) && (mbrInfo.getAttribute().getDataType() != 0) && (mbrInfo.getAttribute().getDataType() != 10))
        {
          short shUseNameOfSpec = this.m_AttrSpecs.getUseNameOf();

          // With use-name-of 2 (parent and grandparent in the name) only leaves fewer than three
          // levels below item are rebuilt; other settings rebuild every leaf.
          if (((shUseNameOfSpec == 2) && (iMapLevels < 3)) || (shUseNameOfSpec != 2))
          {
            szLongName = null;

            if (NextItem.getOTLMbrAttrMap().m_attrmbr.m_szShortName != null)
            {
              szLongName = NextItem.getOTLMbrAttrMap().m_attrmbr.m_szShortName;
            }
            else
            {
              // Without a stored short name, one is taken from
              // EssOutlineReader.otlAttrGetShortName with the UTC calendar.
              szLongName = EssOutlineReader.otlAttrGetShortName(this.m_AttrSpecs, mbrInfo, this.m_cal);
            }

            if (szLongName != null)
            {
              szLongName = otlGenerateLongName(szLongName, NextItem.getParent(), szDimensionName, mbrInfo.getGen(), this.m_AttrSpecs);

            }

            if (szLongName != null)
            {
              if (szLongName.length() > Constants.ESS_MBRNAMELEN)
              {
                throw new EssMAPIException(new EssMessage(1060091, 4, szLongName, null));
              }

              // An unchanged name is skipped; a name held by another member stops the whole
              // rebuild with 1060119.
              if (szLongName.compareTo(mbrInfo.getMember()) != 0)
              {
                EssOtlMbrItem exisitingItem = findMember(szLongName);

                if (exisitingItem != null)
                {
                  if (exisitingItem != NextItem)
                  {
                    throw new EssMAPIException(new EssMessage(1060119, 4, szLongName, null));
                  }

                }
                else
                {
                  pMbrNameList.add(new MbrNameChange(szLongName, NextItem));

                  // Counts renames done so the catch below undoes exactly these; a failing rename
                  // is not counted.
                  ++iCurMapLevel;
                  try
                  {
                    otlRenameAttrMember(NextItem, szLongName);
                  }
                  catch (EssMAPIException ex)
                  {
                    --iCurMapLevel;
                    throw ex;
                  }

                }

              }

            }

          }

        }

        // advance to the next member in postorder, descending to the leftmost leaf of a sibling
        EssOtlMbrItem nextSibling = NextItem.getNextSibling();
        if (nextSibling != null) {
          while (nextSibling.getChildCount() > 0) {
            nextSibling = nextSibling.getFirstChild();
            ++iMapLevels;
          }
          NextItem = nextSibling;
        }
        else {
          NextItem = NextItem.getParent();
          --iMapLevels;
        }

      }

    }
    catch (EssMAPIException ex)
    {
      // Undoes the logged renames in the order they were made.
      for (int i = 0; i < iCurMapLevel; ++i)
      {
        MbrNameChange mbrChangeRec = (MbrNameChange)pMbrNameList.get(i);

        if (mbrChangeRec != null)
        {
          try
          {
            otlRenameAttrMember(mbrChangeRec.m_Mbr, mbrChangeRec.m_oldname);
          }
          catch (EssMAPIException ex1) {
            throw new EssMAPIException(1060118);
          }
        }
      }

      throw ex;
    }
  }

  /**
   * Updates attribute maps, counts and the dimension table after sourceItem moved from oldDim to
   * newDim.
   */
  void otlUpdateAttrInfoForMove(EssOtlMbrItem item, EssOtlMbrItem oldDim, EssOtlMbrItem newDim, int iWhere, boolean bAboutToBecomeADim)
    throws EssMAPIException
  {
    short pi = this.m_AttrSpecs.getUseNameOf();

    // Taken only when use-name-of is neither 0, 1 nor 4, for a non-leaf moved inside one attribute
    // dimension, since its leaves' long names can include ancestor names.
    if ((pi != 0) && (pi != 1) && (newDim.otlmbr_iscatattribute()) && (!((oldDim == newDim) && (pi == 4))) && (item.getChildCount() > 0) && (oldDim == newDim) && (pi != 4))
    {
      otlAttrRenameLongNameOfSubTree(item, newDim);
    }

    if (oldDim == newDim)
    {
      // A leaf attribute member moved to first child gets its long name rebuilt; bChanged -1 sets
      // every bit, so every data type passes otlAttrConvertSetLongName's tests.
      if ((iWhere == 2) && (item.otlmbr_iscatattribute()) && (item.getChildCount() == 0))
      {
        otlAttrConvertSetLongName(item, item.getParent(), (byte)-1, true, this.m_AttrSpecs);
      }

      return;
    }

    OTLMbrAttrMap oldAttrMap = item.getOTLMbrAttrMap();

    if (item.otlmbr_iscatattribute())
    {
      // A member turned dimension keeps its handle as a dimension handle and drops its short name.
      // The test before incrementing is equality: 3 dimensions with 3 standard means none beyond
      // the standard ones yet, so the calculation dimension is created first.
      if (bAboutToBecomeADim)
      {
        String szAttrShortName = oldAttrMap.m_attrmbr.m_szShortName;
        if (szAttrShortName != null)
        {
          otlHashDeleteString(item, szAttrShortName, -1);
          oldAttrMap.m_attrmbr.m_szShortName = null;
        }

        long hAttr = oldAttrMap.m_attrmbr.m_hAttr;

        item.setOTLMbrAttrMap(new OTLMbrAttrMap());
        item.getOTLMbrAttrMap().m_attrdim.m_hAttr = hAttr;

        if (this.m_Counts.m_ulDimensions == this.m_Counts.m_ulStandardDims)
        {
          otlCreateAttrAggDim();
        }

        ++this.m_Counts.m_ulDimensions;

        otlAddDimInDimTableDimMap(item);

        item.setAttrCode(1);
      }
      else
      {
        // A dimension moved below another member keeps its handle as a member handle and leaves
        // the dimension count and table.
        if (oldDim == item)
        {
          long hAttr = oldAttrMap.m_attrdim.m_hAttr;

          item.setOTLMbrAttrMap(new OTLMbrAttrMap());
          OTLMbrAttrMap newAttrMap = item.getOTLMbrAttrMap();
          EssOtlMbrItem oldBaseDim = oldAttrMap.m_attrdim.m_basedim;

          if (oldBaseDim != null)
          {
            // The item is already below its new parent; disassociation requires a dimension, so
            // its generation is set back to 1 for this call and restored right after.
            short shGen = item.getMbrInfo().getGen();
            item.getMbrInfo().setGen((short)1);
            adShrOtlDisassociateAttributeDimension(oldBaseDim, item);
            item.getMbrInfo().setGen(shGen);
          }

          newAttrMap.m_attrmbr.m_hAttr = hAttr;

          --this.m_Counts.m_ulDimensions;

          if (this.m_Counts.m_ulDimensions == this.m_Counts.m_ulStandardDims)
          {
            otlDeleteAttrAggDim();
          }

          otlRemoveFromDimTable(item);
        }
        else
        {
          // A move between two dimensions gives the item a fresh map in place of the old one.
          item.setOTLMbrAttrMap(new OTLMbrAttrMap());
        }

      }

      otlAttrConvertSetLongName(item, item.getParent(), (byte)-1, true, this.m_AttrSpecs);

      return;
    }

    // A standard member turned dimension counts as both a dimension and a standard dimension and
    // gets the next table slot.
    if (bAboutToBecomeADim)
    {
      item.setOTLMbrAttrMap(new OTLMbrAttrMap());
      item.getOTLMbrAttrMap();

      ++this.m_Counts.m_ulDimensions;
      ++this.m_Counts.m_ulStandardDims;

      otlAddDimInDimTableDimMap(item);

      item.setAttrCode(0);
    }
    else if (oldDim == item)
    {
      EssOtlMbrItem dim2;
      // A base dimension moved below another member first detaches every associated attribute
      // dimension on both sides.
      if (oldAttrMap.m_basedim.m_usAttrDims > 0)
      {
        for (int i = 0; i < oldAttrMap.m_basedim.m_usAttrDims; ++i)
        {
          if ((dim2 = oldAttrMap.m_basedim.m_pAttrs[i].m_pDimPtr) != null)
          {
            dim2.getOTLMbrAttrMap().m_attrdim.m_basedim = null;
            oldAttrMap.m_basedim.m_pAttrs[i].m_pDimPtr = null;
          }

        }

      }

      item.setOTLMbrAttrMap(new OTLMbrAttrMap());
      item.getOTLMbrAttrMap();

      --this.m_Counts.m_ulDimensions;
      --this.m_Counts.m_ulStandardDims;

      otlRemoveFromDimTable(item);

      item.setAttrCode(0);
    }
    else {
      // A move between dimensions replaces the map, dropping handles that were laid out by the old
      // dimension's attribute slots.
      item.setOTLMbrAttrMap(new OTLMbrAttrMap());
    }
  }
  /**
   * Adjusts attribute state after otlSetMemberInfo when the category moves into or out of 6.
   * Unchanged category and data type return at once; a data type change alone, or a change between
   * other categories, changes nothing below.
   */
  void otlUpdateAttrInfoForSet(EssOtlMbrItem item, short shOldCategory, short shOldDataType) throws EssMAPIException {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    short shNewCategory = mbrInfo.getCategory();
    short shNewDataType = 0;
    EssOtlMbrItem newBaseDim = null;

    if (mbrInfo.getAttribute() != null)
    {
      shNewDataType = mbrInfo.getAttribute().getDataType();
    }

    if ((shOldCategory == shNewCategory) && (shOldDataType == shNewDataType))
    {
      return;
    }

    if (shOldCategory != shNewCategory)
    {
      if (shNewCategory == 6)
      {
        // A dimension becoming category 6 stops counting as standard: 4 dimensions with 4 standard
        // become 4 with 3, and 4 - 1 == 3 means it is the only non-standard one, so the
        // calculation dimension is created. Its old links to attribute dimensions are cleared on
        // both sides before the fresh map.
        if (mbrInfo.getGen() == 1)
        {
          --this.m_Counts.m_ulStandardDims;

          if (this.m_Counts.m_ulDimensions - 1 == this.m_Counts.m_ulStandardDims)
          {
            otlCreateAttrAggDim();
          }
          _basedim basedim = item.getOTLMbrAttrMap().m_basedim;
          for (int i = 0; i < basedim.m_usAttrDims; ++i)
          {
            EssOtlMbrItem attrdim;
            if ((attrdim = basedim.m_pAttrs[i].m_pDimPtr) != null)
            {
              attrdim.getOTLMbrAttrMap().m_attrdim.m_basedim = null;
              basedim.m_pAttrs[i].m_pDimPtr = null;
              basedim.m_pAttrs[i].m_DimNo = 0;
            }
          }
          item.setOTLMbrAttrMap(new OTLMbrAttrMap());

          item.otlAddAttrHandle();

          item.setAttrCode(1);
        }
        else
        {
          // A member becoming category 6 loses its attribute handles.
          _basembr basembr = item.getOTLMbrAttrMap().m_basembr;
          basembr.m_hAttrArray = null;
        }
      }
      else if (shOldCategory == 6)
      {
        // A category-6 dimension becoming standard counts as standard again and is detached from
        // its base dimension; its category is set back to 6 for that call, whose checks require
        // category 6, and then restored.
        if (mbrInfo.getGen() == 1)
        {
          ++this.m_Counts.m_ulStandardDims;

          _attrdim attrdim = item.getOTLMbrAttrMap().m_attrdim;

          attrdim.m_hAttr = 0L;
          if ((newBaseDim = attrdim.m_basedim) != null)
          {
            mbrInfo.setCategory((short)6);
            adShrOtlDisassociateAttributeDimension(newBaseDim, item);
            mbrInfo.setCategory(shNewCategory);
          }

          // Afterwards, dimensions one above standard means the calculation dimension is the only
          // non-standard one left, so it is deleted.
          if (this.m_Counts.m_ulDimensions == this.m_Counts.m_ulStandardDims + 1)
          {
            otlDeleteAttrAggDim();
          }

          item.setAttrCode(0);

          item.setOTLMbrAttrMap(new OTLMbrAttrMap());
        }
        else
        {
          // A category-6 member leaving the category loses its handle and short-name entry.
          _attrmbr attrmbr = item.getOTLMbrAttrMap().m_attrmbr;
          attrmbr.m_hAttr = 0L;

          if (attrmbr.m_szShortName != null)
          {
            otlHashDeleteString(item, attrmbr.m_szShortName, -1);
          }
          attrmbr.m_szShortName = null;

          item.setAttrCode(0);

          item.setOTLMbrAttrMap(new OTLMbrAttrMap());
        }

      }

    }

    return;
  }

  /**
   * Adds a dimension after siblingItem, or first among the dimensions when siblingItem is null;
   * with transaction keeping on the add is recorded under pszDimension when a name was given.
   */
  EssOtlMbrItem adShrOtlAddDimension(EssOtlMemberInfo memberInfo, EssOtlMbrItem siblingItem, String pszDimension)
    throws EssMAPIException
  {
    EssOtlMbrItem newItem = adShrOtlAddMember(memberInfo, null, siblingItem, 0);

    if ((newItem != null) && (pszDimension != null) && (pszDimension.length() > 0))
    {
      if (getKeepTrans())
      {
        this.m_TransList.otlTransSetAddDimension(pszDimension);
      }

    }

    return newItem;
  }

  /**
   * Creates a member from a copy of memberInfo and places it after siblingItem, else as first
   * child of parentItem, else as first dimension. It is inserted and indexed before its properties
   * are set and verified, and any exception after insertion removes it from the index and tree
   * again. memberInfo itself may get a long name and data type from otlSetAttrValueAttrNames.
   */
  EssOtlMbrItem adShrOtlAddMember(EssOtlMemberInfo memberInfo, EssOtlMbrItem parentItem, EssOtlMbrItem siblingItem, int iFlag)
    throws EssMAPIException
  {
    EssOtlMbrItem origParentItem = parentItem;

    if (siblingItem != null)
    {
      parentItem = siblingItem.getParent();
    }

    // A category-6 member with no parent, or the head as parent, starts a new attribute dimension.
    boolean bAttributeDim = ((parentItem == null) || (parentItem.getMbrInfo().getGen() == 0)) && (memberInfo.getCategory() == 6);

    String szMemberName = otlSetAttrValueAttrNames(memberInfo, parentItem);

    String pszMember = memberInfo.getMember();

    if (!(EssOutlineVerify.otlIsNameLegal(pszMember)))
    {
      throw EssMAPIException.create(1060010, pszMember);
    }

    // Consolidation codes 0 through 5 are accepted; print labels 0 as addition, 1 as subtraction
    // and 5 as ignore.
    if ((memberInfo.getConsolidation() < 0) || (memberInfo.getConsolidation() > 5))
    {
      throw new EssMAPIException(1060011);
    }

    if (m_OutlineInfo.getOutlineType() == 1)
    {
      // A type-1 outline takes no fifth dimension: adding one at the top when four exist gives
      // 1060049.
      boolean bTop = ((siblingItem != null) && (siblingItem.getMbrInfo().getGen() == 1)) || ((siblingItem == null) && (parentItem == null));

      if ((bTop) && (this.m_HeadItem.getChildCount() >= 4))
      {
        throw new EssMAPIException(1060049);
      }

    }

    // Looks at member names and aliases of every table.
    EssOtlMbrItem exSearch = otlHashFindItemByName(pszMember, null, true, true, -1, null);

    // With flag 3 a non-shared member is refused (1060051) only when the item found is not shared,
    // and a shared member needs no existing one; otherwise a non-shared member needs an unused
    // name (1060051) and a shared member an existing one (1060026).
    if (iFlag == 3)
    {
      if ((memberInfo.getShare() != 3) && (exSearch != null) && (exSearch.getMbrInfo().getShare() != 3))
      {
        throw new EssMAPIException(1060051);
      }
    }
    else
    {
      if ((memberInfo.getShare() != 3) && (exSearch != null))
      {
        throw new EssMAPIException(1060051);
      }

      if ((memberInfo.getShare() == 3) && (exSearch == null))
      {
        throw new EssMAPIException(1060026);
      }
    }

    EssOtlMbrItem newMbr = new EssOtlMbrItem();

    newMbr.setMbrInfo(memberInfo.copy());
    newMbr.getMbrInfo().setGen((short)0);
    newMbr.getMbrInfo().setLevel((short)0);

    if (siblingItem != null)
    {
      otlAddSibling(siblingItem, newMbr);

      parentItem = siblingItem.getParent();
    }
    else if ((parentItem == null) && (siblingItem == null))
    {
      otlAddMember(newMbr, this.m_HeadItem, 0);
      siblingItem = null;
      parentItem = this.m_HeadItem;
    }
    else {
      otlAddMember(newMbr, parentItem, 0);
      siblingItem = null;
    }
    try
    {
      otlSetMemberInfo(newMbr, memberInfo);

      // When the short name changes, the old short-name entry is swapped for the new one.
      String szShortName = newMbr.getOTLMbrAttrMap().m_attrmbr.m_szShortName;

      if (otlAttrSetShortName(szMemberName, newMbr))
      {
        otlHashDeleteString(newMbr, szShortName, -1);
        otlHashAddString(newMbr, szMemberName, -1);
      }

      int iVerifyRet = EssOutlineVerify.otlVerifyItem(this, newMbr, iFlag);
      int iVerifyRet2 = EssOutlineVerify.otlVerify2Item(this, newMbr, iFlag);

      if ((iVerifyRet != 0) || (iVerifyRet2 != 0))
      {
        otlSetVerifyStatus(iVerifyRet, iVerifyRet2);
      }

      // A category-6 parent now has a child, and adShrOtlAssociateAttributeMember accepts only
      // childless attribute members; the parent's handle is cleared.
      if ((parentItem != null) && (parentItem.getMbrInfo().getCategory() == 6))
      {
        if (parentItem.getMbrInfo().getGen() == 1)
        {
          _attrdim attr = parentItem.getOTLMbrAttrMap().m_attrdim;
          attr.m_hAttr = 0L;
        }
        else
        {
          _attrmbr attrmbr = parentItem.getOTLMbrAttrMap().m_attrmbr;
          attrmbr.m_hAttr = 0L;
        }

      }

      otlUpdateAttrInfoForAdd(newMbr);

      if (getKeepTrans())
      {
        this.m_TransList.otlCreateAddTransaction(this, newMbr, parentItem, siblingItem);
      }

      setVerified(false);
      // After the add, dimensions one above standard means this is the only non-standard
      // dimension, so the calculation dimension is added after it.
      if ((bAttributeDim) && (this.m_Counts.getDimensions() == this.m_Counts.getStandardDims() + 1))
      {
        otlCreateAttrAggDim();
      }

      EssOtlMbrItem newDim = otlGetDim(newMbr);
      EssOtlMbrItem newDimParent = newMbr.getParent();
      // When the new member is the only child of an attribute member and still carries data type
      // 255, the parent stops carrying a typed value: below the dimension and with a stored short
      // name, it takes that short name back as member name if they differ beyond case and its
      // short-name entry goes; its data type becomes 0 in any case.
      if ((newDim != newMbr) && (newDimParent.getChildCount() == 1) && (newMbr.getMbrInfo().getCategory() == 6) && (newMbr.getMbrInfo().getAttribute() != null) && (newMbr.getMbrInfo().getAttribute().getDataType() == 255))
      {
        _attrmbr attrmbr = newDimParent.getOTLMbrAttrMap().m_attrmbr;
        if (newDimParent.getMbrInfo().getGen() > 1)
        {
          if (((newDimParent.getMbrInfo().getAttribute() != null) ? newDimParent.getMbrInfo().getAttribute().getDataType() : 0) != 0)
          {
            if (((newDimParent.getMbrInfo().getAttribute() != null) ? newDimParent.getMbrInfo().getAttribute().getDataType() : 0) != 10)
            {
              if (attrmbr.m_szShortName != null)
              {
                String szNewName = attrmbr.m_szShortName;
                String szOldName = newDimParent.getMbrInfo().getMember();

                if (!(szNewName.equalsIgnoreCase(szOldName)))
                {
                  otlRenameAttrMember(newDimParent, szNewName);
                }

                otlHashDeleteString(newDimParent, attrmbr.m_szShortName, -1);
                attrmbr.m_szShortName = null;
              }
            }
          }
        }
        newDimParent.getMbrInfo().getAttribute().setDataType((short)0);
        newDimParent.getMbrInfo().getAttribute().setStrData(null);
        attrmbr.m_hAttr = 0L;
      }

      // From the API version threshold on, the two flags are cleared on a non-leaf reference
      // parent or sibling below the dimension, and on a new shared member.
      if (Constants.ESS_API_VERSION >= 413696)
      {
        EssOtlMbrItem referenceParent = origParentItem;
        EssOtlMbrItem referenceItem = siblingItem;

        if ((referenceParent != null) && (referenceParent.getMbrInfo().getLevel() != 0) && (referenceParent.getMbrInfo().getGen() > 1))
        {
          referenceParent.getMbrInfo().setIfHasRelDesc(false);
          referenceParent.getMbrInfo().setIfHasHAEnabled(false);
        }

        if ((referenceItem != null) && (referenceItem.getMbrInfo().getLevel() != 0) && (referenceItem.getMbrInfo().getGen() > 1))
        {
          referenceItem.getMbrInfo().setIfHasRelDesc(false);
          referenceItem.getMbrInfo().setIfHasHAEnabled(false);
        }

        if (memberInfo.getShare() == 3)
        {
          newMbr.getMbrInfo().setIfHasRelDesc(false);
          newMbr.getMbrInfo().setIfHasHAEnabled(false);
        }
      }

      return newMbr;
    }
    catch (EssMAPIException ex)
    {
      otlHashDeleteItem(newMbr);
      m_mbrs.removeNodeFromParent(newMbr);
      throw ex;
    }
  }

  /**
   * Validates new attribute specifications, rebuilds affected names, and only then replaces
   * m_AttrSpecs. The five calculation member names must be non-empty (1060092) and, when changed,
   * unused (1060050); the other settings are range-checked with their own codes.
   */
  void adShrOtlSetAttributeSpecifications(EssAttributeSpecs AttrSpecs) throws EssMAPIException {
    byte bChanged = 0;
    String[] attrNames = new String[5];
    String[] oldAttrNames = new String[5];
    boolean bUseRename = true;

    int bException = 0;
    EssOtlMbrItem failObj = null;

    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();

    attrNames[0] = AttrSpecs.getDefaultSumMbrName();
    attrNames[1] = AttrSpecs.getDefaultCountMbrName();
    attrNames[2] = AttrSpecs.getDefaultAverageMbrName();
    attrNames[3] = AttrSpecs.getDefaultMinMbrName();
    attrNames[4] = AttrSpecs.getDefaultMaxMbrName();

    oldAttrNames[0] = this.m_AttrSpecs.getDefaultSumMbrName();
    oldAttrNames[1] = this.m_AttrSpecs.getDefaultCountMbrName();
    oldAttrNames[2] = this.m_AttrSpecs.getDefaultAverageMbrName();
    oldAttrNames[3] = this.m_AttrSpecs.getDefaultMinMbrName();
    oldAttrNames[4] = this.m_AttrSpecs.getDefaultMaxMbrName();

    for (int i = 0; i < 5; ++i)
    {
      if ((attrNames[i] == null) || (attrNames[i].length() == 0))
      {
        throw new EssMAPIException(1060092);
      }

      if (EssOtlAPIDir.compareStrings(attrNames[i], oldAttrNames[i], caseSensitive) != 0)
      {
        // Each change ORs a mask into bChanged; the effective masks are: calculation names 0xC8,
        // gen-name-by 0xB, use-name-of 0xA, delimiter 0xE, date format 0x64, true string 0x28,
        // false string 0x14. The masks share bits, so a calculation name change alone (0xC8 & 0xA
        // = 0x8) also rebuilds numeric, boolean and date long names. 0xC8 is negative as a byte,
        // but the bit tests and the nonzero test still hold.
        bChanged = (byte)(bChanged | 0xC8);

        EssOtlMbrItem Ex = findMember(attrNames[i]);

        if (Ex != null)
        {
          throw new EssMAPIException(new EssMessage(1060050, 4, attrNames[i], null));
        }

      }

    }

    if ((AttrSpecs.getGenNameBy() < 0) || (AttrSpecs.getGenNameBy() > 1))
    {
      throw new EssMAPIException(1060093);
    }

    if ((AttrSpecs.getUseNameOf() < 0) || (AttrSpecs.getUseNameOf() > 4))
    {
      throw new EssMAPIException(1060094);
    }

    short shDelimiter = (short)AttrSpecs.getDelimiter();
    if ((shDelimiter != 0) && (shDelimiter != 2) && (shDelimiter != 1))
    {
      throw new EssMAPIException(1060095);
    }

    if ((AttrSpecs.getDateFormat() < 0) || (AttrSpecs.getDateFormat() > 1))
    {
      throw new EssMAPIException(1060096);
    }

    if ((AttrSpecs.getBucketingType() < 0) || (AttrSpecs.getBucketingType() > 1))
    {
      throw new EssMAPIException(1060097);
    }

    if (this.m_AttrSpecs.getGenNameBy() != AttrSpecs.getGenNameBy())
    {
      // 0xA & 0xFFFFFFFF is evaluated first, so the line ORs 0xB.
      bChanged = (byte)(bChanged | 0xA & 0xFFFFFFFF | 0x1);
    }

    if (this.m_AttrSpecs.getUseNameOf() != AttrSpecs.getUseNameOf())
    {
      bChanged = (byte)(bChanged | 0xA & 0xFFFFFFFF | 0x2);
    }

    if (this.m_AttrSpecs.getDelimiter() != AttrSpecs.getDelimiter())
    {
      bChanged = (byte)(bChanged | 0xA & 0xFFFFFFFF | 0x4);
    }

    if (this.m_AttrSpecs.getDateFormat() != AttrSpecs.getDateFormat())
    {
      bChanged = (byte)(bChanged | 0x64 & 0xFFFFFFFF);
    }

    if (EssOtlAPIDir.compareStrings(this.m_AttrSpecs.getDefaultTrueString(), AttrSpecs.getDefaultTrueString(), caseSensitive) != 0)
    {
      bChanged = (byte)(bChanged | 0x28 & 0xFFFFFFFF);
    }

    if (EssOtlAPIDir.compareStrings(this.m_AttrSpecs.getDefaultFalseString(), AttrSpecs.getDefaultFalseString(), caseSensitive) != 0)
    {
      bChanged = (byte)(bChanged | 0x14 & 0xFFFFFFFF);
    }

    if (EssOtlAPIDir.compareStrings(this.m_AttrSpecs.getDefaultAttrCalcDimName(), AttrSpecs.getDefaultAttrCalcDimName(), caseSensitive) != 0)
    {
      bChanged = (byte)(bChanged | 0xC8 & 0xFFFFFFFF);
      if (findMember(AttrSpecs.getDefaultAttrCalcDimName()) != null)
      {
        throw new EssMAPIException(new EssMessage(1060115, 4, AttrSpecs.getDefaultAttrCalcDimName(), null));
      }

    }

    // Names are rebuilt only when something changed and non-standard dimensions exist.
    if ((bChanged != 0) && (this.m_Counts.getDimensions() != this.m_Counts.getStandardDims()))
    {
      EssOtlMbrItem dim = null;
      try
      {
        for (int i = 0; i < this.m_DimTable.length; ++i)
        {
          dim = this.m_DimTable[i];

          if (dim == null)
          {
            continue;
          }

          EssOtlMemberInfo dimMbrInfo = dim.getMbrInfo();

          if (dim.getMbrInfo().getCategory() == 6)
          {
            short shDataType = dimMbrInfo.getAttribute().getDataType();

            if ((shDataType == 10) || (shDataType == 0))
            {
              continue;
            }

            // A dimension's leaves are rebuilt when its data type is affected: numeric (8) by the
            // 0xA bits, boolean (9) by 0x28, 0x14 or 0xA, date (11) by 0x64 or 0xA. A date format
            // change alone gives 0x64, which passes date dimensions and, through 0x64 & 0x28 =
            // 0x20, boolean ones too.
            if (((shDataType != 8) || ((bChanged & 0xA) != 0)) && ((shDataType != 9) || ((bChanged & 0x28) != 0) || ((bChanged & 0x14) != 0) || ((bChanged & 0xA) != 0)) && ((shDataType != 11) || ((bChanged & 0x64) != 0) || ((bChanged & 0xA) != 0)))
            {
              EssOtlMbrItemEnumeration nodes = dim.postorderEnumeration();
              while (nodes.hasMoreElements()) {
                EssOtlMbrItem item = nodes.nextElement();
                if ((item == null) || (item == dim) || (item.getChildCount() != 0))
                {
                  continue;
                }
                try
                {
                  // Rebuilt with the new specs; m_AttrSpecs still holds the old ones, which the
                  // rollback uses.
                  otlAttrConvertSetLongName(item, item.getParent(), bChanged, bUseRename, AttrSpecs);
                }
                catch (EssMAPIException ex)
                {
                  bException = 1;
                  failObj = item;
                  throw ex;
                }
              }

            }

          }

          // The calculation dimension (category 7) and its first five children take the new names
          // when the calculation bits are set; children are matched to attrNames by position.
          if ((!((bChanged & 0xC8) != 0)) || (dimMbrInfo.getCategory() != 7)) {
            continue;
          }
          if (EssOtlAPIDir.compareStrings(dimMbrInfo.getMember(), AttrSpecs.getDefaultAttrCalcDimName(), caseSensitive) != 0)
          {
            if (!(bUseRename))
              dimMbrInfo.setMember(AttrSpecs.getDefaultAttrCalcDimName());
            else {
              otlRenameAttrMember(dim, AttrSpecs.getDefaultAttrCalcDimName());
            }

          }

          int iChildCount = dim.getChildCount();
          EssOtlMbrItem pChildItem = null;

          for (int j = 0; (j < iChildCount) && (j < 5); ++j) {
            pChildItem = dim.getChildAt(j);
            if (pChildItem == null) {
              break;
            }
            if (EssOtlAPIDir.compareStrings(pChildItem.getMbrInfo().getMember(), attrNames[j], caseSensitive) == 0)
            {
              continue;
            }
            if (bUseRename)
              otlRenameAttrMember(pChildItem, attrNames[j]);
            else {
              pChildItem.getMbrInfo().setMember(attrNames[j]);
            }

          }

        }

      }
      catch (EssMAPIException ex)
      {
        // Only a failed leaf rebuild is rolled back: leaves are rebuilt with the old specs in the
        // same order until the failed member is reached, and then the original exception is
        // rethrown; a failing rollback gives 1060118. A failure while renaming the calculation
        // dimension is rethrown as is.
        if (bException != 0)
        {
          for (int i = 0; i < this.m_DimTable.length; ++i)
          {
            dim = this.m_DimTable[i];

            if ((dim == null) || (dim.getMbrInfo().getCategory() != 6))
            {
              continue;
            }

            short shDataType = dim.getMbrInfo().getAttribute().getDataType();

            if ((shDataType == 10) || (shDataType == 0) || ((shDataType == 8) && ((bChanged & 0xA) == 0)) || ((shDataType == 9) && ((bChanged & 0x28) == 0) && ((bChanged & 0x14) == 0) && ((bChanged & 0xA) == 0)) || ((shDataType == 11) && ((bChanged & 0x64) == 0) && ((bChanged & 0xA) == 0)))
            {
              continue;
            }

            EssOtlMbrItemEnumeration nodes = dim.postorderEnumeration();
            while (nodes.hasMoreElements()) {
              EssOtlMbrItem item = nodes.nextElement();
              if ((item == null) || (item == dim))
              {
                continue;
              }
              if (item == failObj)
              {
                throw ex;
              }

              if (item.getChildCount() != 0)
              {
                continue;
              }
              try
              {
                otlAttrConvertSetLongName(item, item.getParent(), bChanged, bUseRename, this.m_AttrSpecs);
              }
              catch (EssMAPIException innerex) {
                throw new EssMAPIException(1060118);
              }

            }

          }

        }
        else

        {
          throw ex;
        }
      }
    }
    this.m_AttrSpecs = AttrSpecs;
  }

  /**
   * Rebuilds one attribute member's long name when bChanged touches its data type, with the same
   * bit tests as adShrOtlSetAttributeSpecifications, using pOutlineAttrSpecs. A name held by
   * another member gives 1060119; a name the item already has changes nothing.
   */
  void otlAttrConvertSetLongName(EssOtlMbrItem item, EssOtlMbrItem parentItem, byte bChanged, boolean bUseRename, EssAttributeSpecs pOutlineAttrSpecs)
    throws EssMAPIException
  {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    String szShortName = null;
    String pszFullName = null;
    EssAttributeValue attrValue = mbrInfo.getAttribute();
    EssOtlMbrItem AlreadyThere = null;

    if (attrValue == null)
    {
      return;
    }

    switch (attrValue.getDataType())
    {
    case 10:
      return;
    case 11:
      if (((bChanged & 0x64) == 0) && ((bChanged & 0xA) == 0))
      {
        return;
      }

      szShortName = EssOutlineReader.otlAttrGetShortName(pOutlineAttrSpecs, mbrInfo, this.m_cal);
      break;
    case 9:
      // A true value is rebuilt on bits 0x28 or 0xA and takes the true string; a false value on
      // 0x14 or 0xA and takes the false string.
      if ((!(attrValue.getBoolData())) || (((bChanged & 0x28) == 0) && ((bChanged & 0xA) == 0)))
      {
        if ((attrValue.getBoolData()) || (((bChanged & 0x14) == 0) && ((bChanged & 0xA) == 0)))
        {
          return;
        }

        szShortName = pOutlineAttrSpecs.getDefaultFalseString();
      }
      else {
        szShortName = pOutlineAttrSpecs.getDefaultTrueString();
      }

      break;
    case 8:
      if ((bChanged & 0xA) == 0)
      {
        return;
      }

      szShortName = EssOutlineReader.otlAttrGetShortName(pOutlineAttrSpecs, mbrInfo, this.m_cal);
      break;
    case 0:
      return;
    case 255:
      return;
    default:
      return;
    }

    // No dimension name is passed, so use-name-of 4 finds the dimension by climbing from
    // parentItem.
    pszFullName = otlGenerateLongName(szShortName, parentItem, null, mbrInfo.getGen(), pOutlineAttrSpecs);

    if (pszFullName.length() > Constants.ESS_MBRNAMELEN)
    {
      throw new EssMAPIException(new EssMessage(1060091, 4, pszFullName, null));
    }

    if (bUseRename)
    {
      AlreadyThere = findMember(pszFullName);
      if (AlreadyThere != null)
      {
        if (item != AlreadyThere)
        {
          throw new EssMAPIException(new EssMessage(1060119, 4, pszFullName, null));
        }

      }
      else
      {
        otlRenameAttrMember(item, pszFullName);
      }
    }
    else {
      mbrInfo.setMember(pszFullName);
    }
  }

  /**
   * Changes only the member name and its index entry, recording a rename when transaction keeping
   * is on; short names and shared copies are left as they are.
   */
  void otlRenameAttrMember(EssOtlMbrItem item, String szNewName)
    throws EssMAPIException
  {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    String szOldName = mbrInfo.getMember();
    if (!(EssOutlineVerify.otlIsNameLegal(szNewName)))
    {
      throw new EssMAPIException(new EssMessage(1060010, 4, szNewName, null));
    }

    otlHashDeleteString(item, szOldName, -1);

    mbrInfo.setMember(szNewName);

    otlHashAddString(item, szNewName, -1);

    if (getKeepTrans())
    {
      this.m_TransList.otlCreateRenameTransaction(this, item, szOldName);
    }

    setVerified(false);
  }
  /**
   * Returns the first of six names (calculation dimension, then sum, count, average, min and max
   * members) already found by findMember, or null; default specs are loaded first when no
   * calculation dimension name is set.
   */
  String otlIsAttrCalcNameAlreadyUsed() { String[] szAttrCalcNames = new String[6];
    if (this.m_AttrSpecs.getDefaultAttrCalcDimName() == null)
    {
      EssOutlineReader.otlInitDefaultAttrSpecs(this);
    }

    szAttrCalcNames[0] = this.m_AttrSpecs.getDefaultAttrCalcDimName();
    szAttrCalcNames[1] = this.m_AttrSpecs.getDefaultSumMbrName();
    szAttrCalcNames[2] = this.m_AttrSpecs.getDefaultCountMbrName();
    szAttrCalcNames[3] = this.m_AttrSpecs.getDefaultAverageMbrName();
    szAttrCalcNames[4] = this.m_AttrSpecs.getDefaultMinMbrName();
    szAttrCalcNames[5] = this.m_AttrSpecs.getDefaultMaxMbrName();

    for (int i = 0; i < 6; ++i)
    {
      if (findMember(szAttrCalcNames[i]) != null)
      {
        return szAttrCalcNames[i];
      }
    }

    return null; }

  /**
   * Adds the attribute-calculation dimension after the last dimension, then its five members in
   * the order sum, count, average, min, max. Refused with 1060115 when a name is taken; any
   * failure while adding deletes what was added and throws 1060114 in place of the original
   * exception.
   */
  void otlCreateAttrAggDim() throws EssMAPIException {
    String[] attrNames = new String[5];
    if (this.m_AttrSpecs.getDefaultAttrCalcDimName() == null)
    {
      EssOutlineReader.otlInitDefaultAttrSpecs(this);
    }

    attrNames[0] = this.m_AttrSpecs.getDefaultSumMbrName();
    attrNames[1] = this.m_AttrSpecs.getDefaultCountMbrName();
    attrNames[2] = this.m_AttrSpecs.getDefaultAverageMbrName();
    attrNames[3] = this.m_AttrSpecs.getDefaultMinMbrName();
    attrNames[4] = this.m_AttrSpecs.getDefaultMaxMbrName();

    String szName = otlIsAttrCalcNameAlreadyUsed();
    if (szName != null)
    {
      throw new EssMAPIException(new EssMessage(1060115, 4, szName, null));
    }

    EssOtlMemberInfo calcDim = new EssOtlMemberInfo();
    calcDim.setMember(this.m_AttrSpecs.getDefaultAttrCalcDimName());
    calcDim.setStorage((short)1);
    calcDim.setCategory((short)7);
    calcDim.setStorageCategory((short)13);
    // Share 2 is the value print shows as LABEL.
    calcDim.setShare((short)2);

    EssOtlMbrItem siblingItem = null;
    EssOtlMbrItem newItem = null;
    EssOtlMbrItem memberItem = null;

    if (this.m_HeadItem.getChildCount() > 0)
    {
      siblingItem = this.m_HeadItem.getLastChild();
    }
    try
    {
      // Category 7 keeps bAttributeDim false in adShrOtlAddMember, so this add does not call
      // otlCreateAttrAggDim again.
      newItem = adShrOtlAddDimension(calcDim, siblingItem, null);
      newItem.setAttrCode(4);

      EssOtlMemberInfo member = new EssOtlMemberInfo();

      member.setCategory((short)7);
      member.setStorageCategory((short)13);
      member.setShare((short)0);

      memberItem = null;
      for (int i = 0; i < 5; ++i)
      {
        member.setMember(attrNames[i]);

        // The first call has no sibling yet and makes the member newItem's first child; each later
        // one goes after the previous member.
        memberItem = adShrOtlAddMember(member, newItem, memberItem, 0);

        memberItem.setAttrCode(4);
      }
    }
    catch (EssMAPIException ex) {
      if (newItem != null)
      {
        adShrOtlDeleteDimension(newItem, null);
      }
      throw new EssMAPIException(1060114);
    }
  }

  /**
   * Sets attribute codes, dimension numbers and counts for a newly placed member: code 1 for
   * category 6, 4 for category 7, and 0 for a new standard dimension.
   */
  void otlUpdateAttrInfoForAdd(EssOtlMbrItem item)
  {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    short shCategory = mbrInfo.getCategory();
    short shGen = mbrInfo.getGen();

    if (shCategory == 6)
    {
      item.setAttrCode(1);
    }
    else if (shCategory == 7)
    {
      item.setAttrCode(4);
    }
    EssOtlMbrItem dim = otlGetDim(item);
    dim.setIfChanged(true);

    if (shGen == 1)
    {
      this.m_Counts.setDimensions(this.m_Counts.getDimensions() + 1);

      if ((shCategory != 6) && (shCategory != 7))
      {
        item.setAttrCode(0);

        this.m_Counts.setStandardDims(this.m_Counts.getStandardDims() + 1);
      }

      // Runs before getDimNo below, because it assigns a new dimension its number.
      otlAddDimInDimTableDimMap(item);
    }

    int iDimNo = dim.getDimNo();
    // Every member takes its dimension's number; a dimension takes its own.
    item.setDimNo(iDimNo);

    this.m_Counts.setMembers(this.m_Counts.getMembers() + 1);

    OTLDimMap[] DimensionMap = this.m_Counts.getDimensionMaps();

    if (DimensionMap != null)
    {
      int usTotalMembers = DimensionMap[(item.getDimNo() - 1)].getTotalMembers();

      DimensionMap[(iDimNo - 1)].setTotalMembers(usTotalMembers + 1);
    }

    // Shared members count toward the totals only, not toward real members or the dimension's
    // member count.
    if (mbrInfo.getShare() != 3)
    {
      this.m_Counts.setRealMembers(this.m_Counts.getRealMembers() + 1);

      int usMembers = DimensionMap[(iDimNo - 1)].getMembers();
      DimensionMap[(iDimNo - 1)].setMembers(usMembers + 1);
    }

    if (shCategory == 6)
    {
      item.otlAddAttrHandle();
    }
  }

  /**
   * Builds a short name from an attribute value: numeric values as Java prints doubles (12.5 gives
   * "12.5", 12 gives "12.0"), boolean values as the outline's true or false string. Types 10 and 0
   * give null, as do types not listed.
   */
  static String otlAttrGetShortName(EssOtlOutline phOtl, EssOtlMbrItem item)
  {
    EssAttributeSpecs pOutlineAttrSpecs = phOtl.getAttributeSpecs();
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    String szShortName = null;

    switch (mbrInfo.getAttribute().getDataType())
    {
    case 11:
      Calendar mydate = Calendar.getInstance();
      szShortName = mydate.toString();
      break;
    case 8:
      szShortName = new String(mbrInfo.getAttribute().getDblData() + "");
      break;
    case 9:
      if (mbrInfo.getAttribute().getBoolData())
      {
        szShortName = new String(pOutlineAttrSpecs.getDefaultTrueString());
      }
      else
      {
        szShortName = new String(pOutlineAttrSpecs.getDefaultFalseString());
      }

      break;
    case 10:
    case 0:
      return null;
    }

    return szShortName;
  }

  /**
   * Stores szShortName on category-6 members below the dimension with numeric, boolean or date
   * values (8, 9, 11). Returns true when the stored value changed, which callers use to decide
   * whether to index it; other members are left alone and give false.
   */
  static boolean otlAttrSetShortName(String szShortName, EssOtlMbrItem item)
  {
    boolean bRet = false;

    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    short shDataType = 0;
    _attrmbr attrMbr = null;

    if (mbrInfo.getAttribute() != null)
    {
      shDataType = mbrInfo.getAttribute().getDataType();
    }

    if ((mbrInfo.getGen() != 1) && (mbrInfo.getCategory() == 6) && ((shDataType == 8) || (shDataType == 9) || (shDataType == 11)))
    {
      attrMbr = item.getOTLMbrAttrMap().m_attrmbr;

      if (attrMbr.m_szShortName != null)
      {
        if (szShortName.compareTo(attrMbr.m_szShortName) != 0)
        {
          attrMbr.m_szShortName = szShortName; bRet = true;
        }
      }
      else
      {
        attrMbr.m_szShortName = szShortName; bRet = true;
      }

    }

    return bRet;
  }

  /**
   * Copies member properties into item's own info; the name, attribute value, generation and level
   * are not copied. Members below their dimension keep storage and category only when the new
   * category is 6 or 7, otherwise all three are reset to 0, while dimensions take whatever is
   * given.
   */
  void otlSetMemberInfo(EssOtlMbrItem item, EssOtlMemberInfo memberInfo)
    throws EssMAPIException
  {
    EssOtlMbrItem dim = otlGetDim(item);
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();

    if (dim == null)
    {
      throw new EssMAPIException(1060014);
    }

    EssOtlMemberInfo dimMbrInfo = dim.getMbrInfo();

    if ((item != dim) && ((memberInfo.getCategory() < 6) || (memberInfo.getCategory() > 7)))
    {
      mbrInfo.setStorage((short)0);
      mbrInfo.setCategory((short)0);
      mbrInfo.setStorageCategory((short)0);
    }
    else
    {
      mbrInfo.setStorage(memberInfo.getStorage());
      mbrInfo.setCategory(memberInfo.getCategory());
      mbrInfo.setStorageCategory(memberInfo.getStorageCategory());
    }

    mbrInfo.setConsolidation(memberInfo.getConsolidation());
    mbrInfo.setIfTwoPass(memberInfo.getIfTwoPass());

    mbrInfo.setCurMember("");

    if (memberInfo != mbrInfo)
    {
      mbrInfo.setComment(null);
      mbrInfo.setChildCount(0L);
    }

    mbrInfo.setShare(memberInfo.getShare());

    // Members of a category-3 dimension take the cur member; members of the category-1 dimension
    // (ACCOUNTS) take conversion, cur member, expense, time balance and skip, which are reset to 0
    // or false elsewhere.
    if (dimMbrInfo.getCategory() == 3)
    {
      mbrInfo.setCurMember(memberInfo.getCurMember());
    }
    if (dimMbrInfo.getCategory() == 1)
    {
      mbrInfo.setConversion(memberInfo.getConversion());
      mbrInfo.setCurMember(memberInfo.getCurMember());
      mbrInfo.setIfExpense(memberInfo.getIfExpense());
      mbrInfo.setTimeBalance(memberInfo.getTimeBalance());
      mbrInfo.setSkip(memberInfo.getSkip());
    }
    else
    {
      mbrInfo.setConversion((short)0);
      mbrInfo.setIfExpense(false);
      mbrInfo.setTimeBalance((short)0);
      mbrInfo.setSkip((short)0);
    }

    mbrInfo.setComment(memberInfo.getComment());
    mbrInfo.setChildCount(memberInfo.getChildCount());
    // From the API version threshold on, the two flags are kept only when the given info's level
    // is 0 or its generation is 1, and cleared otherwise.
    if (Constants.ESS_API_VERSION >= 413696)
    {
      if ((memberInfo.getLevel() == 0) || (memberInfo.getGen() == 1))
      {
        mbrInfo.setIfHasRelDesc(memberInfo.getIfHasRelDesc());
        mbrInfo.setIfHasHAEnabled(memberInfo.getIfHasHAEnabled());
      }
      else
      {
        mbrInfo.setIfHasRelDesc(false);
        mbrInfo.setIfHasHAEnabled(false);
      }

    }

    return;
  }

  /**
   * For a category-6 member with a typed attribute value, parses the value from the name into the
   * attribute and, below a dimension, replaces the name with its long name. On the long-name path
   * it returns the name after numeric normalization; earlier exits return the name as given, or
   * null before parsing. Example: "-12.50" under "Size" with use-name-of 1, prefix order and
   * delimiter '_' returns "12.5-" and leaves "Size_12.5-" in memberInfo.
   */
  String otlSetAttrValueAttrNames(EssOtlMemberInfo memberInfo, EssOtlMbrItem parentItem)
    throws EssMAPIException
  {
    EssOtlMbrItem dim = null;
    String szOldName = null;
    String szNewName = null;
    boolean bAttributeDim = false;

    EssAttributeValue attrValue = memberInfo.getAttribute();

    short shDataType = 0;
    int iRet = 0;

    if (attrValue != null)
    {
      shDataType = attrValue.getDataType();
    }

    if ((memberInfo.getCategory() != 6) || (attrValue == null) || (shDataType == 0))
    {
      return szOldName;
    }

    // Data type 255 takes the type of the parent's dimension, so a parent below the head is
    // required (1060102).
    if (shDataType == 255)
    {
      bAttributeDim = true;

      if ((parentItem != null) && (parentItem.getMbrInfo().getGen() != 0))
        dim = otlGetDim(parentItem);
      else {
        throw new EssMAPIException(1060102);
      }

      if (dim != null)
      {
        attrValue.setDataType(dim.getMbrInfo().getAttribute().getDataType());
      }
      else {
        attrValue.setDataType((short)0);
      }
    }
    szOldName = memberInfo.getMember();
    StringBuffer szNameBuf = new StringBuffer(szOldName);
    iRet = otlAttrSetAttributeValueFromName(szNameBuf, attrValue);

    // Only numeric names are rewritten to their normalized form.
    if ((iRet == 0) && (shDataType == 8))
    {
      memberInfo.setMember(new String(szNameBuf));
    }

    if (iRet != 0)
    {
      // A bad value under a member (not at dimension level, not type 255) is refused with its
      // specific code, or 1060108 for others such as -1 from missing boolean strings; elsewhere
      // the name is kept and a 255 type falls back to 0.
      if ((parentItem != null) && (parentItem.getMbrInfo().getGen() != 0) && (memberInfo.getGen() != 1) && (!bAttributeDim))
      {
        if (iRet == 1060098)
        {
          throw new EssMAPIException(1060098);
        }

        if (iRet == 1060099)
        {
          throw new EssMAPIException(1060099);
        }

        if (iRet == 1060100)
        {
          throw new EssMAPIException(1060100);
        }

        throw new EssMAPIException(1060108);
      }

      memberInfo.setMember(szOldName);

      if (bAttributeDim)
      {
        attrValue.setDataType((short)0);
      }

      return szOldName;
    }

    // Dimensions, members directly below the head, and string or untyped values keep the plain
    // name.
    if ((parentItem == null) || (parentItem.getMbrInfo().getGen() == 0) || (attrValue.getDataType() == 10) || (attrValue.getDataType() == 0))
    {
      return szOldName;
    }

    szOldName = new String(memberInfo.getMember());

    dim = otlGetDim(parentItem);

    szNewName = otlGenerateLongName(memberInfo.getMember(), parentItem, dim != null ? dim.getMbrInfo().getMember() : null, memberInfo.getGen(), this.m_AttrSpecs);

    // If generation gives null or a name longer than ESS_MBRNAMELEN, the short name stays as the
    // member name.
    if ((szNewName == null) || (szNewName.length() > Constants.ESS_MBRNAMELEN))
    {
      memberInfo.setMember(szOldName);
      return szOldName;
    }

    memberInfo.setMember(szNewName);

    return szOldName;
  }

  /**
   * Builds a long name per use-name-of: 0 leaves it, 1 adds relitem's name, 2 adds relitem and,
   * below the dimension, its parent, 3 adds every ancestor from relitem up to the dimension, 4
   * adds the dimension name. Gen-name-by 0 prefixes, otherwise suffixes. With 3, prefix and '_',
   * "Small" under "Medium" under "Size" gives "Medium_Small", then "Size_Medium_Small"; suffix
   * gives "Small_Medium_Size".
   */
  private String otlGenerateLongName(String pszName, EssOtlMbrItem relitem, String pszDimName, short shGen, EssAttributeSpecs pOutlineAttrSpecs)
    throws EssMAPIException
  {
    EssOtlMbrItem node = relitem;
    char cSep = pOutlineAttrSpecs.getDelimiterChar();
    short shAddSeq = pOutlineAttrSpecs.getGenNameBy();
    short shUseDimMem = pOutlineAttrSpecs.getUseNameOf();

    switch (shUseDimMem)
    {
    case 1:
      // shGen 1 means pszName names a dimension, which takes no parent name.
      if ((node != null) && (shGen != 1))
      {
        pszName = otlAddInLongName(pszName, node.getMbrInfo().getMember(), cSep, shAddSeq);
      }

      break;
    case 2:
      if ((node != null) && (shGen != 1))
      {
        pszName = otlAddInLongName(pszName, node.getMbrInfo().getMember(), cSep, shAddSeq);

        if (node.getMbrInfo().getGen() != 1)
        {
          pszName = otlAddInLongName(pszName, node.getParent().getMbrInfo().getMember(), cSep, shAddSeq);
        }
      }

      break;
    case 3:
      while (node != null)
      {
        pszName = otlAddInLongName(pszName, node.getMbrInfo().getMember(), cSep, shAddSeq);

        if (node.getMbrInfo().getGen() == 1)
        {
          break;
        }

        node = node.getParent();
      }break;
    case 4:
      // Without pszDimName the dimension is found by climbing from relitem.
      if ((node != null) && (pszDimName == null))
      {
        while ((node != null) && 
          (node.getMbrInfo().getGen() != 1))
        {
          node = node.getParent();
        }
        pszName = otlAddInLongName(pszName, node.getMbrInfo().getMember(), cSep, shAddSeq);
      }
      else if (node != null)
      {
        pszName = otlAddInLongName(pszName, pszDimName, cSep, shAddSeq);
      }
      break;
    case 0:
    }

    return pszName; }

  /**
   * Joins two names with cChar, member name first when shSequence is 0. The length test counts the
   * delimiter: names of 3 and 4 characters need a limit of at least 8, else 1060091 naming
   * szMemberData.
   */
  private static String otlAddInLongName(String pszName, String szMemberData, char cChar, short shSequence)
    throws EssMAPIException
  {
    StringBuffer szNameLongBuf = new StringBuffer();

    if (pszName.length() + szMemberData.length() + 1 > Constants.ESS_MBRNAMELEN)
    {
      throw EssMAPIException.create(1060091, szMemberData);
    }

    if (shSequence == 0)
    {
      szNameLongBuf.append(szMemberData);
      szNameLongBuf.append(cChar);
      szNameLongBuf.append(pszName);
    }
    else
    {
      szNameLongBuf.append(pszName);
      szNameLongBuf.append(cChar);
      szNameLongBuf.append(szMemberData);
    }

    szMemberData = new String(szNameLongBuf);
    return szMemberData;
  }

  /**
   * Parses the attribute value from the name by data type and returns 0 on success or a code:
   * 1060098 bad number, 1060099 unknown boolean string, -1 when the boolean strings are unset,
   * 1060100 bad date. Types not listed, and a null attrValue, give 0 and change nothing.
   */
  int otlAttrSetAttributeValueFromName(StringBuffer pszName, EssAttributeValue attrValue)
  {
    if (attrValue == null)
    {
      return 0;
    }

    String pszLongNameFormat = new String(pszName);

    switch (attrValue.getDataType()) {
    case 10:
      attrValue.setStrData(pszLongNameFormat);

      break;
    case 8:
      // otlConvertStringToDouble rewrites pszName in normalized form, e.g. "-12.50" becomes
      // "12.5-", and stores the value it parsed in attrValue.
      if (!(otlConvertStringToDouble(pszName, attrValue)))
      {
        return 1060098;
      }
      break;
    case 9:
      if ((this.m_AttrSpecs.getDefaultTrueString() == null) || (this.m_AttrSpecs.getDefaultFalseString() == null))
      {
        return -1;
      }

      // Boolean names must equal the outline's true or false string, ignoring case.
      if (pszLongNameFormat.equalsIgnoreCase(this.m_AttrSpecs.getDefaultTrueString()))
      {
        attrValue.setBoolData(true);
      }
      else if (pszLongNameFormat.equalsIgnoreCase(this.m_AttrSpecs.getDefaultFalseString()))
      {
        attrValue.setBoolData(false);
      }
      else
      {
        return 1060099;
      }break;
    case 11:
      long lSeconds = 0L;
      Date datetime = null;
      SimpleDateFormat timeformat = null;
      // Date format 1 reads day-month-year, 0 month-day-year, both with '-' separators. Parsing
      // with a ParsePosition ignores trailing text, SimpleDateFormat is lenient by default, and
      // the parsed instant uses the JVM's default time zone.
      if (this.m_AttrSpecs.getDateFormat() == 1)
      {
        timeformat = new SimpleDateFormat("dd-MM-yyyy");
        datetime = timeformat.parse(pszLongNameFormat, new ParsePosition(0));
        if (datetime != null)
        {
          // Milliseconds become seconds before the fixed offsets are applied.
          lSeconds = datetime.getTime() / 1000L;

          lSeconds -= 115200L;

          lSeconds += 86400L;
        }
      }
      else if (this.m_AttrSpecs.getDateFormat() == 0)
      {
        timeformat = new SimpleDateFormat("MM-dd-yyyy");

        datetime = timeformat.parse(pszLongNameFormat, new ParsePosition(0));
        if (datetime != null)
        {
          lSeconds = datetime.getTime() / 1000L;

          lSeconds -= 115200L;

          lSeconds += 86400L;
        }
      }
      attrValue.setDtData(lSeconds);

      // A date that can't be parsed leaves 0, reported as 1060100; any other date format setting
      // leaves 0 as well.
      if (lSeconds == 0L)
      {
        return 1060100;
      }
    }

    return 0;
  }
  /**
   * Links base member item to attribute member attrItem through the slot of attrItem's dimension
   * in the base dimension's attribute list. Refuses shared items (1060090), category 6 or 7 items
   * (1060084), an attrItem of another category (1060083), an attrItem with children (1060085), and
   * an attribute dimension not associated with item's dimension (1060081).
   */
  void adShrOtlAssociateAttributeMember(EssOtlMbrItem item, EssOtlMbrItem attrItem, boolean bDontRemove) throws EssMAPIException {
    int index = 0;
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    EssOtlMemberInfo attrInfo = attrItem.getMbrInfo();

    if (item.otlMbrIsShared())
    {
      throw new EssMAPIException(1060090);
    }

    if ((mbrInfo.getCategory() >= 6) && (mbrInfo.getCategory() <= 7))
    {
      throw new EssMAPIException(1060084);
    }

    if (attrInfo.getCategory() != 6)
    {
      throw new EssMAPIException(1060083);
    }

    if (attrItem.getChildCount() > 0)
    {
      throw new EssMAPIException(1060085);
    }

    EssOtlMbrItem attrdim = otlGetDim(attrItem);
    attrdim.setIfChanged(true);

    EssOtlMbrItem basedim = otlGetDim(item);

    if (attrdim.getOTLMbrAttrMap().m_attrdim.m_basedim != basedim)
    {
      throw new EssMAPIException(1060081);
    }

    _basedim basedimMap = basedim.getOTLMbrAttrMap().m_basedim;

    while (index < basedimMap.m_usAttrDims)
    {
      if (attrdim == basedimMap.m_pAttrs[index].m_pDimPtr) {
        break;
      }

      ++index;
    }

    // No slot points to the attribute dimension: 1060081.
    if (index == basedimMap.m_usAttrDims)
    {
      throw new EssMAPIException(1060081);
    }

    _basembr basembrMap = item.getOTLMbrAttrMap().m_basembr;

    // A slot already holding a live member's handle is replaced only when bDontRemove is set;
    // otherwise 1060086.
    if ((basembrMap.m_hAttrArray != null) && (basembrMap.m_hAttrArray.length > index) && (basembrMap.m_hAttrArray[index] != 0L) && (otlGetMember(basembrMap.m_hAttrArray[index]) != null) && (!(bDontRemove)))
    {
      throw new EssMAPIException(1060086);
    }

    // The handle array is created or grown to the base dimension's attribute count, keeping
    // existing handles: a one-entry array with the dimension in slot 2 of 3 grows to three entries
    // with slot 0 kept.
    if ((basembrMap.m_hAttrArray == null) || (basembrMap.m_hAttrArray.length == 0))
    {
      basembrMap.m_hAttrArray = new long[basedimMap.m_usAttrDims];
    }

    if (index >= basembrMap.m_hAttrArray.length)
    {
      long[] attrhandlearr = new long[basedimMap.m_usAttrDims];
      System.arraycopy(basembrMap.m_hAttrArray, 0, attrhandlearr, 0, basembrMap.m_hAttrArray.length);

      basembrMap.m_hAttrArray = attrhandlearr;
    }

    if (attrInfo.getGen() == 1)
    {
      // The attribute member's handle is created from its hashKey on first use, so otlGetMember
      // can resolve it; a dimension keeps it in its dimension map, a member in its member map.
      if (attrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr == 0L)
      {
        attrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr = attrItem.hashKey();
      }

      basembrMap.m_hAttrArray[index] = attrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr;
    }
    else
    {
      if (attrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr == 0L)
      {
        attrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr = attrItem.hashKey();
      }

      basembrMap.m_hAttrArray[index] = attrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr;
    }

    mbrInfo.setIfAttributed(true);
    item.setAttrCode(2);
  }

  /**
   * Removes attrItem's handle from base member item. Same first four checks as association, and
   * item must be below its dimension (1060116). The first slot holding attrItem's handle is
   * cleared, skipping zero slots and slots whose attribute dimension is gone; no such slot gives
   * 1060088. The attribute code then follows otlMbrSetfAttributed: 2 if any link remains, else 0.
   */
  void adShrOtlDisassociateAttributeMember(EssOtlMbrItem item, EssOtlMbrItem attrItem) throws EssMAPIException {
    int i = 0;
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    EssOtlMemberInfo attrInfo = attrItem.getMbrInfo();

    if (item.otlMbrIsShared())
    {
      throw new EssMAPIException(1060090);
    }

    if ((mbrInfo.getCategory() >= 6) && (mbrInfo.getCategory() <= 7))
    {
      throw new EssMAPIException(1060084);
    }

    if (attrInfo.getCategory() != 6)
    {
      throw new EssMAPIException(1060083);
    }

    if (attrItem.getChildCount() > 0)
    {
      throw new EssMAPIException(1060085);
    }

    EssOtlMbrItem dim = otlGetDim(item);

    if ((dim == item) || (mbrInfo.getGen() == 1))
    {
      throw new EssMAPIException(1060116);
    }

    _basembr basembr = item.getOTLMbrAttrMap().m_basembr;

    _basedim basedim = dim.getOTLMbrAttrMap().m_basedim;

    if (basembr.m_hAttrArray != null)
    {
      while (i < basembr.m_hAttrArray.length)
      {
        if (basembr.m_hAttrArray[i] == 0L)
        {
          ++i;
        }
        else
        {
          // A nonzero handle in a slot past the base dimension's attribute count gives 1060088.
          if (basedim.m_usAttrDims <= i)
          {
            throw new EssMAPIException(1060088);
          }

          if ((basedim.m_pAttrs != null) && (basedim.m_pAttrs[i].m_pDimPtr == null))
          {
            ++i;
          }
          else
          {
            if (attrInfo.getGen() == 1)
            {
              if (basembr.m_hAttrArray[i] == attrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr)
              {
                basembr.m_hAttrArray[i] = 0L;
                attrItem.setIfChanged(true);
                break;
              }

            }
            else if (basembr.m_hAttrArray[i] == attrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr)
            {
              basembr.m_hAttrArray[i] = 0L;
              EssOtlMbrItem AttrDim = otlGetDim(attrItem);
              AttrDim.setIfChanged(true);
              break;
            }
            ++i;
          }

        }

      }

    }

    if ((basembr.m_hAttrArray == null) || (i == basembr.m_hAttrArray.length))
    {
      throw new EssMAPIException(1060088);
    }

    if (otlMbrSetfAttributed(item))
    {
      item.setAttrCode(2);
    }
    else
    {
      item.setAttrCode(0);
    }
  }
  /**
   * Detaches attribute dimension attrdimItem from base dimension item; both must be dimensions
   * (1060057). Every slot pointing to attrdimItem is cleared with its map level, and attrdimItem's
   * back-link and level are reset.
   */
  void adShrOtlDisassociateAttributeDimension(EssOtlMbrItem item, EssOtlMbrItem attrdimItem) throws EssMAPIException {
    EssOtlMemberInfo mbrInfo = item.getMbrInfo();
    EssOtlMemberInfo attrInfo = attrdimItem.getMbrInfo();

    if ((mbrInfo.getGen() != 1) || (attrInfo.getGen() != 1))
    {
      throw new EssMAPIException(1060057);
    }

    if ((mbrInfo.getCategory() >= 6) && (mbrInfo.getCategory() <= 7))
    {
      throw new EssMAPIException(1060084);
    }

    if (attrInfo.getCategory() != 6)
    {
      throw new EssMAPIException(1060083, 4, EssMessage.getLocalizedMessageString("1060083"));
    }

    boolean lastChildOfBaseDim = true;
    boolean bFound = false;
    _basedim basedim = item.getOTLMbrAttrMap().m_basedim;
    _attrdim attrdim = attrdimItem.getOTLMbrAttrMap().m_attrdim;

    for (int i = 0; i < basedim.m_usAttrDims; ++i)
    {
      if ((basedim.m_pAttrs[i] != null) && (basedim.m_pAttrs[i].m_pDimPtr == attrdimItem))
      {
        basedim.m_pAttrs[i].m_pDimPtr = null;
        basedim.m_pAttrMapLevels[i] = 0;
        bFound = true;

        attrdim.m_usMapLevel = 0;
        attrdim.m_basedim = null;
      }
      else
      {
        lastChildOfBaseDim = false;
      }

    }

    // Only when every slot pointed to attrdimItem, or there are none, does the base dimension's
    // attribute code drop to 0: with slots [A, B], removing A keeps it.
    if (lastChildOfBaseDim)
    {
      item.setAttrCode(0);
    }

    // The attribute dimension is marked changed even when no slot matched, and then 1060081 is
    // thrown.
    attrdimItem.setIfChanged(true);

    if (!(bFound))
    {
      throw new EssMAPIException(1060081);
    }

  }

  /**
   * Builds an empty outline with transaction keeping off; mainInfo replaces the constructor's
   * outline info, including its alias tables. Only outline types 0 and 1 are accepted (1060002).
   */
  static EssOtlOutline adShrOtlNewOutline(EssOtlOutlineInfo mainInfo)
    throws EssMAPIException
  {
    EssOtlOutline pOtl = new EssOtlOutline();

    pOtl.setKeepTrans(false);

    if ((mainInfo.getOutlineType() != 1) && (mainInfo.getOutlineType() != 0))
    {
      throw new EssMAPIException(1060002);
    }

    pOtl.setOutlineInfo(mainInfo);
    // the member maps read the attribute specifications from the first member on
    EssOutlineReader.otlInitDefaultAttrSpecs(pOtl);

    pOtl.initOutlineMembersTree("Database (undefined)");
    return pOtl;
  }

  /**
   * Switching from case-sensitive to case-insensitive is tried first. Unless bForceVerify is set,
   * it is undone with an exception if names would then collide. Switching from type 0 to 1 is
   * likewise checked with otlVerifyGlobalOutline. A refused type switch leaves the type and the
   * case sensitivity as they were.
   */
  void adShrOtlSetOutlineInfo(EssOtlOutlineInfo outlineMain, boolean bForceVerify)
    throws EssMAPIException
  {
    int iRet = 0;

    short shOutlineType = outlineMain.getOutlineType();
    short shOldOutlineType = this.m_OutlineInfo.getOutlineType();
    boolean bOldCaseSensitive = this.m_OutlineInfo.getIfCaseSensitive();

    if ((shOutlineType != 0) && (shOutlineType != 1))
    {
      throw new EssMAPIException(1060002);
    }

    if ((this.m_OutlineInfo.getIfCaseSensitive()) && (!(outlineMain.getIfCaseSensitive())))
    {
      this.m_OutlineInfo.setIfCaseSensitive(false);
      if (!(bForceVerify))
      {
        // otlVerifyDuplicates returns 2 for two members sharing a name and 256 for an alias clash;
        // otlSetVerifyStatus turns these into 1060016 and 1060023.
        iRet = otlVerifyDuplicates();
      }

      if (iRet != 0)
      {
        this.m_OutlineInfo.setIfCaseSensitive(true);
        otlSetVerifyStatus(iRet, 0);
      }

    }

    if ((shOldOutlineType == 0) && (shOutlineType == 1))
    {
      this.m_OutlineInfo.setOutlineType((short)1);
      // More than four dimensions sets 0x200000, which otlSetVerifyStatus reports as 1060049.
      iRet = otlVerifyGlobalOutline();

      if (iRet != 0)
      {
        this.m_OutlineInfo.setOutlineType((short)0);
        otlSetVerifyStatus(iRet, 0);
      }

    }

    // Type 1 refuses a category-5 dimension and type 0 a category-4 one, each with 1060021 and the
    // earlier settings put back.
    if ((shOldOutlineType == 0) && (shOutlineType == 1) && 
      (otlFindTag(5) != null))
    {
      this.m_OutlineInfo.setOutlineType(shOldOutlineType);
      this.m_OutlineInfo.setIfCaseSensitive(bOldCaseSensitive);
      throw new EssMAPIException(1060021);
    }

    if ((shOldOutlineType == 1) && (shOutlineType == 0) && 
      (otlFindTag(4) != null))
    {
      this.m_OutlineInfo.setIfCaseSensitive(bOldCaseSensitive);
      throw new EssMAPIException(1060021);
    }

    // Reached only when no check threw; all four settings are then copied from outlineMain.
    this.m_OutlineInfo.setOutlineType(shOutlineType);
    this.m_OutlineInfo.setIfAutoConfigure(outlineMain.getIfAutoConfigure());
    this.m_OutlineInfo.setIfCaseSensitive(outlineMain.getIfCaseSensitive());
    this.m_OutlineInfo.setIfNonUniqueName(outlineMain.getIfNonUniqueName());

    setVerified(false);
  }
  /**
   * Empties one alias table for every member, index entries first; the table and its name stay. A
   * null or empty name clears table 0.
   */
  void adShrOtlClearAliasTable(String szAliasName) throws EssMAPIException {
    int iAliasTable = otlGetAliasIndexFromName(szAliasName);

    otlFreeAllItemAliases(this.m_HeadItem, iAliasTable);
    setVerified(false);
  }
  /**
   * Appends a new alias table name. A null or empty name resolves to table 0 and therefore gives
   * 1060040 before the length check; a full set of ten gives 1060038, and names of
   * ESS_ALIASNAMELEN or more characters give 1060039.
   */
  void adShrOtlCreateAliasTable(String pszAliasName) throws EssMAPIException {
    int index = -1;
    try {
      index = otlGetAliasIndexFromName(pszAliasName);
    } catch (EssMAPIException ex) {
    }
    if (index >= 0)
    {
      throw new EssMAPIException(new EssMessage(1060040, 4, pszAliasName, null));
    }

    short usCount = this.m_OutlineInfo.getNumAliasTables();

    if (usCount == 10)
    {
      throw new EssMAPIException(1060038);
    }

    int iNameLength = pszAliasName.length();

    if ((iNameLength == 0) || (iNameLength > Constants.ESS_ALIASNAMELEN - 1))
    {
      throw new EssMAPIException(1060039);
    }

    // A new array of exactly count + 1 names replaces the stored one, which must hold at least
    // count entries.
    String[] pszAliasNames = new String[usCount + 1];

    System.arraycopy(this.m_OutlineInfo.getPAliasTables(), 0, pszAliasNames, 0, usCount);

    pszAliasNames[usCount] = pszAliasName;
    this.m_OutlineInfo.setPAliasTables(pszAliasNames);
    this.m_OutlineInfo.setNumAliasTables((short)(usCount + 1));
    setVerified(false);
  }

  /**
   * Walks the subtree in preorder and for each member removes the table's index entries before
   * clearing the records, since otlHashDeleteItemAliases reads the strings from those records.
   */
  private void otlFreeAllItemAliases(EssOtlMbrItem startNode, int iAliasIndex)
  {
    EssOtlMbrItem pMbr = null;
    EssOtlMbrItemEnumeration nodes = startNode.preorderEnumeration();

    while (nodes.hasMoreElements()) {
      pMbr = nodes.nextElement();
      if (pMbr == null) {
        continue;
      }

      otlHashDeleteItemAliases(pMbr, iAliasIndex);
      otlFreeItemAlias(pMbr, iAliasIndex);
    }
  }

  /**
   * Removes the default name and every alias of one table from the name index; the record is
   * untouched.
   */
  private void otlHashDeleteItemAliases(EssOtlMbrItem pMbr, int iAlias)
  {
    OtlAliasArrayRecord pAliasRecord = pMbr.getRecord(iAlias, false);
    if (pAliasRecord == null) {
      return;
    }
    String szDefName = pAliasRecord.getDefName();

    if (szDefName != null)
    {
      otlHashDeleteString(pMbr, szDefName, iAlias);
    }

    ArrayList pAliasRecs = pAliasRecord.getAliasRec();
    if (pAliasRecs == null)
    {
      return;
    }

    for (int i = 0; i < pAliasRecs.size(); ++i) {
      OtlAliasRec pAliasRec = (OtlAliasRec)pAliasRecs.get(i);
      if ((pAliasRec == null) || (pAliasRec.getAlias() == null))
      {
        continue;
      }
      otlHashDeleteString(pMbr, pAliasRec.getAlias(), iAlias);
    }
  }

  /**
   * Empties the alias list and clears the default name; the record itself stays.
   */
  private void otlFreeItemAlias(EssOtlMbrItem pMbr, int iAliasIndex) {
    OtlAliasArrayRecord pAliasRecord = pMbr.getRecord(iAliasIndex, false);
    ArrayList pAliasRecs = null;
    if (pAliasRecord == null)
    {
      return;
    }
    pAliasRecs = pAliasRecord.getAliasRec();

    if (pAliasRecs != null)
    {
      pAliasRecs.clear();
    }

    pAliasRecord.setDefName(null);
  }

  /**
   * Copies alias table szAliasName into szDestAliasName, creating the destination when missing.
   * Copying a table onto itself gives 1060067; an existing destination is cleared first unless
   * bAppend is set. An unknown source name throws from otlGetAliasIndexFromName.
   */
  void adShrOtlCopyAliasTable(String szAliasName, String szDestAliasName, boolean bAppend)
    throws EssMAPIException
  {
    boolean NewlyCreated = false;
    int iSourceAliasIndex = otlGetAliasIndexFromName(szAliasName);
    int iDestAliasIndex = -1;
    if (iSourceAliasIndex < 0)
    {
      return;
    }
    try
    {
      iDestAliasIndex = otlGetAliasIndexFromName(szDestAliasName);
    } catch (EssMAPIException ex) {
    }
    if (iDestAliasIndex < 0)
    {
      adShrOtlCreateAliasTable(szDestAliasName);
      // A new table takes the next index, equal to the old table count.
      iDestAliasIndex = otlGetAliasIndexFromName(szDestAliasName);

      NewlyCreated = true;
    }

    if (iSourceAliasIndex == iDestAliasIndex)
    {
      throw new EssMAPIException(1060067);
    }

    if ((!NewlyCreated) && (!bAppend))
    {
      adShrOtlClearAliasTable(szDestAliasName);
    }

    otlCopyAliasTree(this.m_HeadItem, iSourceAliasIndex, iDestAliasIndex, this.m_OutlineInfo.getIfCaseSensitive());

    setVerified(false);
  }

  /**
   * For each member with a source record, copies the default name, replacing the destination's
   * default name in the index, and each alias: aliases findAliasCombo can't find in the
   * destination are added, found ones keep their entry.
   */
  private void otlCopyAliasTree(EssOtlMbrItem item, int iSourceAliasIndex, int iDestAliasIndex, boolean bCaseSensitive)
  {
    EssOtlMbrItem pMbr = item;
    EssOtlMbrItemEnumeration nodes = item.preorderEnumeration();

    while (nodes.hasMoreElements())
    {
      pMbr = nodes.nextElement();
      if (pMbr == null) {
        continue;
      }

      OtlAliasArrayRecord pAliasRecord = pMbr.getRecord(iSourceAliasIndex, false);
      if (pAliasRecord == null)
      {
        continue;
      }
      String szAliasDef = pAliasRecord.getDefName();
      OtlAliasArrayRecord pNewAliasRecord = pMbr.getRecord(iDestAliasIndex, true);

      if (szAliasDef != null)
      {
        if (pNewAliasRecord.getDefName() != null)
        {
          otlHashDeleteString(pMbr, pNewAliasRecord.getDefName(), iDestAliasIndex);
        }

        pNewAliasRecord.setDefName(new String(szAliasDef));

        otlHashAddString(pMbr, pNewAliasRecord.getDefName(), iDestAliasIndex);
      }

      ArrayList pAliasRecs = pAliasRecord.getAliasRec();

      if ((pAliasRecs == null) || (pAliasRecs.size() <= 0))
        continue;

      for (int i = 0; i < pAliasRecs.size(); ++i) {
        OtlAliasRec pAliasRec = (OtlAliasRec)pAliasRecs.get(i);
        if (pAliasRec == null)
          continue;
        String szAlias = pAliasRec.getAlias();
        String szCombo = pAliasRec.getCombination();

        OtlAliasRec pSearchALiasRec = pMbr.findAliasCombo(iDestAliasIndex, szAlias, szCombo, bCaseSensitive);

        if (pSearchALiasRec == null)
        {
          otlAddAliasCombo(pMbr, iDestAliasIndex, szAlias, szCombo);
          continue;
        }

        // A found entry is touched only when its combination equals the source one under the case
        // setting, and then gets a copy of the same text.
        if ((szCombo == null) || (pSearchALiasRec.getCombination() == null) || (EssOtlAPIDir.compareStrings(szCombo, pSearchALiasRec.getCombination(), bCaseSensitive) != 0))
        {
          continue;
        }
        pSearchALiasRec.setCombination(new String(szCombo));
      }
    }
  }

  /**
   * Adds an alias record to table iAliasIndex and indexes szAliasName under that table;
   * otlCopyAliasTree passes the alias there and its combination as szAlias. Returns 0 when added,
   * 1 when the item or either string is missing or empty or the index is outside 0..9.
   */
  int otlAddAliasCombo(EssOtlMbrItem pMbr, int iAliasIndex, String szAliasName, String szAlias)
  {
    if ((pMbr != null) && (szAliasName != null) && (szAliasName.length() != 0) && (szAlias != null) && (szAlias.length() != 0) && (iAliasIndex >= 0) && (iAliasIndex < 10))
    {
      OtlAliasArrayRecord pRecord = pMbr.getRecord(iAliasIndex, true);
      pRecord.addAliasRec(szAliasName, szAlias);

      otlHashAddString(pMbr, szAliasName, iAliasIndex);

      return 0;
    }
    return 1;
  }

  /**
   * Sets bit Index of an int bitmap that starts at word BitMapIndex: Index 37 with BitMapIndex 2
   * sets bit 5 (mask 0x20) of word 3.
   */
  static void otlAttrBitMapSet(int[] bitmapArray, int BitMapIndex, int Index) {
    bitmapArray[(BitMapIndex + (Index >> 5))] |= 1 << (Index & 0x1F);
  }

  /**
   * Reads the bit otlAttrBitMapSet sets: word BitMapIndex + Index/32, bit Index mod 32.
   */
  static boolean otlAttrBitMapGet(int[] bitmapArray, int BitMapIndex, int Index) {
    int pi = Index >> 5;
    int shift = Index & 0x1F;
    return ((bitmapArray[(BitMapIndex + pi)] & 1 << shift) != 0);
  }

  EssOtlMbrItem getHeadItem() {
    return this.m_HeadItem;
  }

  /**
   * Throws for the first listed bit in the order below, ret1 before ret2, and returns 0 when none
   * matches. ret1 0x6 has 0x2 tested first, so 1060016. ret2 is examined only when ret1 is
   * nonzero.
   */
  int otlSetVerifyStatus(int ret1, int ret2) throws EssMAPIException {
    int ret = 0;
    if (ret1 == 0)
    {
      return ret;
    }

    if ((ret1 & 0x1) != 0)
    {
      throw new EssMAPIException(1060015);
    }

    if ((ret1 & 0x2) != 0)
    {
      throw new EssMAPIException(1060016);
    }

    if ((ret1 & 0x4) != 0)
    {
      throw new EssMAPIException(1060017);
    }

    if ((ret1 & 0x8) != 0)
    {
      throw new EssMAPIException(1060018);
    }

    if ((ret1 & 0x10) != 0)
    {
      throw new EssMAPIException(1060019);
    }

    if ((ret1 & 0x20) != 0)
    {
      throw new EssMAPIException(1060020);
    }

    if ((ret1 & 0x40) != 0)
    {
      throw new EssMAPIException(1060021);
    }

    if ((ret1 & 0x80) != 0)
    {
      throw new EssMAPIException(1060022);
    }

    if ((ret1 & 0x100) != 0)
    {
      throw new EssMAPIException(1060023);
    }

    if ((ret1 & 0x200) != 0)
    {
      throw new EssMAPIException(1060024);
    }

    if ((ret1 & 0x400) != 0)
    {
      throw new EssMAPIException(1060025);
    }

    if ((ret1 & 0x800) != 0)
    {
      throw new EssMAPIException(1060026);
    }

    if ((ret1 & 0x2000) != 0)
    {
      throw new EssMAPIException(1060028);
    }

    if ((ret1 & 0x8000) != 0)
    {
      throw new EssMAPIException(1060030);
    }

    if ((ret1 & 0x10000) != 0)
    {
      throw new EssMAPIException(1060031);
    }

    if ((ret1 & 0x20000) != 0)
    {
      throw new EssMAPIException(1060032);
    }

    if ((ret1 & 0x40000) != 0)
    {
      throw new EssMAPIException(1060033);
    }

    if ((ret1 & 0x80000) != 0)
    {
      throw new EssMAPIException(1060021);
    }

    if ((ret1 & 0x100000) != 0)
    {
      throw new EssMAPIException(1060034);
    }

    if ((ret1 & 0x200000) != 0)
    {
      throw new EssMAPIException(1060049);
    }

    if ((ret1 & 0x400000) != 0)
    {
      throw new EssMAPIException(1060058);
    }

    if ((ret1 & 0x800000) != 0)
    {
      throw new EssMAPIException(1060064);
    }

    if ((ret1 & 0x1000000) != 0)
    {
      throw new EssMAPIException(1060066);
    }

    if ((ret1 & 0x2000000) != 0)
    {
      throw new EssMAPIException(1060070);
    }

    if ((ret1 & 0x4000000) != 0)
    {
      throw new EssMAPIException(1060072);
    }

    if ((ret1 & 0x20000000) != 0)
    {
      throw new EssMAPIException(1060073);
    }

    if ((ret1 & 0x8000000) != 0)
    {
      throw new EssMAPIException(1060074);
    }

    if ((ret2 & 0x1) != 0)
    {
      throw new EssMAPIException(1060085);
    }

    if ((ret2 & 0x2) != 0)
    {
      throw new EssMAPIException(1060082);
    }

    if ((ret2 & 0x4) != 0)
    {
      throw new EssMAPIException(1060101);
    }

    if ((ret2 & 0x8) != 0)
    {
      throw new EssMAPIException(1060102);
    }

    if ((ret2 & 0x10) != 0)
    {
      throw new EssMAPIException(1060103);
    }

    if ((ret2 & 0x20) != 0)
    {
      throw new EssMAPIException(1060104);
    }

    if ((ret2 & 0x40) != 0)
    {
      throw new EssMAPIException(1060081);
    }

    if ((ret2 & 0x80) != 0)
    {
      throw new EssMAPIException(1060105);
    }

    if ((ret2 & 0x100) != 0)
    {
      throw new EssMAPIException(1060109);
    }

    if ((ret2 & 0x200) != 0)
    {
      throw new EssMAPIException(1060110);
    }

    if ((ret2 & 0x400) != 0)
    {
      throw new EssMAPIException(1060111);
    }

    if ((ret2 & 0x800) != 0)
    {
      throw new EssMAPIException(1060112);
    }

    if ((ret2 & 0x1000) != 0)
    {
      throw new EssMAPIException(1060113);
    }

    if ((ret2 & 0x2000) != 0)
    {
      throw new EssMAPIException(1060083);
    }

    if ((ret2 & 0x8000) != 0)
    {
      throw new EssMAPIException(1060108);
    }

    // The top ret1 bit raises 1060106 only when ret2 is 0.
    if (((ret1 & 0x80000000) != 0) && (ret2 == 0))
    {
      throw new EssMAPIException(1060106);
    }

    return ret;
  }

  /**
   * Checks each name bucket for clashes between neighbouring entries (entry i with i+1), skipping
   * shared members and pairs from one item. Two member names clash with code 2 and verify bit 0x2
   * on both items; an alias clashing with a member name or an alias of the same table gives 256
   * and bit 0x100; aliases of different tables never clash. The last code found is returned.
   */
  int otlVerifyDuplicates()
  {
    int ret = 0;
    EssOtlMbrItem item1 = null; EssOtlMbrItem item2 = null;
    OTLHashItem firstBucket = null; OTLHashItem secondBucket = null;
    EssOtlMemberInfo mbrInfo1 = null; EssOtlMemberInfo mbrInfo2 = null;
    boolean caseSensitive = this.m_OutlineInfo.getIfCaseSensitive();
    short shAlias1 = 0; short shAlias2 = 0;
    String szName1 = null; String szName2 = null;

    Collection mbrNamesArray = this.m_mbrsHashStringNames.values();
    Iterator arrayIter = mbrNamesArray.iterator();

    while (arrayIter.hasNext())
    {
      ArrayList hashArray = (ArrayList)arrayIter.next();

      if ((hashArray != null) && (hashArray.size() > 1))
      {
        for (int i = 0; i < hashArray.size() - 1; ++i) {
          firstBucket = (OTLHashItem)hashArray.get(i);
          item1 = firstBucket.getMbrItem();
          mbrInfo1 = item1.getMbrInfo();

          secondBucket = (OTLHashItem)hashArray.get(i + 1);
          item2 = secondBucket.getMbrItem();
          mbrInfo2 = item2.getMbrInfo();

          // Items for which otlmbr_iscatattribute() holds compare by member name, other items by
          // the entry's string.
          if (item1.otlmbr_iscatattribute())
            szName1 = mbrInfo1.getMember();
          else {
            szName1 = firstBucket.getString();
          }

          if (item2.otlmbr_iscatattribute())
            szName2 = mbrInfo2.getMember();
          else {
            szName2 = secondBucket.getString();
          }

          // Example: bucket "COLA" with "Cola" of A and "cola" of B, both member names, gives 2
          // when case-insensitive and nothing when case-sensitive.
          if ((mbrInfo1.getShare() != 3) && (mbrInfo2.getShare() != 3) && (EssOtlAPIDir.compareStrings(szName1, szName2, caseSensitive) == 0) && (item1 != item2))
          {
            shAlias1 = firstBucket.getAliasTableIndex();
            shAlias2 = secondBucket.getAliasTableIndex();

            if (shAlias1 == shAlias2)
            {
              if (shAlias1 == -1)
              {
                ret = 2;
                item1.setVerify(item1.getVerify() | 0x2);
                item2.setVerify(item2.getVerify() | 0x2);
              }
              else
              {
                ret = 256;
                item1.setVerify(item1.getVerify() | 0x100);
                item2.setVerify(item2.getVerify() | 0x100);
              }

            }
            else if ((shAlias1 == -1) || (shAlias2 == -1))
            {
              ret = 256;
              item1.setVerify(item1.getVerify() | 0x100);
              item2.setVerify(item2.getVerify() | 0x100);
            }
          }
        }
      }

    }

    return ret;
  }

  /**
   * Returns bits for outline-wide problems: 2097152 when a type-1 outline has more than four
   * dimensions, 16384 when non-standard dimensions exist but the last dimension fails
   * otlmbr_iscatattrcalc().
   */
  int otlVerifyGlobalOutline() {
    int ret = 0;
    EssOtlMbrItem parentNodeItem = null;

    if ((this.m_OutlineInfo.getOutlineType() == 1) && (this.m_HeadItem.getChildCount() > 4))
    {
      ret |= 2097152;
    }

    if (this.m_Counts.getDimensions() != this.m_Counts.getStandardDims())
    {
      if ((parentNodeItem = this.m_HeadItem.getLastChild()) != null)
      {
        if (!(parentNodeItem.otlmbr_iscatattrcalc()))
        {
          ret |= 16384;
        }

      }

    }

    return ret;
  }

  /**
   * Normalizes a number string in place and stores its value in attrValue. A '-' at either end
   * marks a negative; the value is formatted with no grouping and up to eleven fraction digits,
   * with the sign written at the end: "-12.50" and "12.50-" give "12.5-", "3.0" gives "3", "-0"
   * gives "0". Unparsable text returns false and leaves the buffer and attrValue unchanged.
   */
  static boolean otlConvertStringToDouble(StringBuffer pszVal, EssAttributeValue attrValue)
  {
    try
    {
      DecimalFormat df = null;

      if ((pszVal == null) || (pszVal.length() == 0))
      {
        return false;
      }
      // A DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
      // separator follows the JVM locale.
      df = new DecimalFormat("###0.###########");

      String Data = new String(pszVal);
      boolean bSignInFront = false;

      if (Data.charAt(0) == 45)
      {
        bSignInFront = true;
      }

      if (Data.charAt(Data.length() - 1) == '-')
      {
        // Moves a trailing sign to the front so Double.parseDouble accepts it.
        Data = "-" + Data.substring(0, Data.length() - 1);
        bSignInFront = true;
      }

      double num = Double.parseDouble(Data);
      String res = df.format(num);

      if (attrValue != null)
        attrValue.setDblData(num);
      // The leading '-' is dropped because the sign is appended at the end below.
      if ((bSignInFront) && (res.charAt(0) == '-'))
      {
        res = res.substring(1);
      }

      pszVal.setLength(0);
      pszVal.append(res);
      if ((bSignInFront) && (num != 0.0D))
        pszVal.append('-');
    }
    catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }

  /**
   * Nulls the first slot holding dim; the table keeps its length so the other dimensions' numbers
   * stay valid.
   */
  void otlRemoveFromDimTable(EssOtlMbrItem dim) {
    if (this.m_DimTable == null)
    {
      return;
    }

    int i = 0;
    for (i = 0; i < this.m_DimTable.length; ++i) {
      if (this.m_DimTable[i] != dim)
        continue;
      this.m_DimTable[i] = null;
      break;
    }
  }

  /**
   * The new dimension takes the new last slot of the table, numbered one above it. The count must
   * be incremented first, since the first call sizes the table and the dimension map to it.
   * Example: count 3 gives dimNo 3 in slot 2. Later calls grow both by one slot each; a removed
   * dimension's slot stays empty, so the number can exceed the count.
   */
  void otlAddDimInDimTableDimMap(EssOtlMbrItem dim)
  {
    long ulIndex = this.m_Counts.getDimensions();

    if (this.m_DimTable == null)
    {
      this.m_DimTable = new EssOtlMbrItem[(int)ulIndex];
      this.m_DimTableSize = this.m_DimTable.length;
    }
    else {
      EssOtlMbrItem[] dimTable = new EssOtlMbrItem[this.m_DimTable.length + 1];

      System.arraycopy(this.m_DimTable, 0, dimTable, 0, this.m_DimTable.length);

      this.m_DimTable = dimTable;
    }

    OTLDimMap[] DimensionMap = this.m_Counts.getDimensionMaps();
    if (DimensionMap == null)
    {
      DimensionMap = new OTLDimMap[(int)ulIndex];
      for (int i = 0; i < ulIndex; ++i) {
        DimensionMap[i] = new OTLDimMap();
      }
      this.m_Counts.setDimensionMaps(DimensionMap);
    }
    else {
      OTLDimMap[] newDimensionMap = new OTLDimMap[this.m_DimTable.length];
      System.arraycopy(DimensionMap, 0, newDimensionMap, 0, this.m_DimTable.length - 1);
      newDimensionMap[(this.m_DimTable.length - 1)] = new OTLDimMap();
      this.m_Counts.setDimensionMaps(newDimensionMap);
    }

    dim.setDimNo(this.m_DimTable.length);
    this.m_DimTable[(this.m_DimTable.length - 1)] = dim;
  }
  /**
   * A member becomes a dimension when it goes in as first child of the generation-0 head (where 2)
   * or right after a generation-1 member (where 1): after a dimension yes, after a generation-2
   * member no.
   */
  static boolean otlBecomingADimension(EssOtlMbrItem targetItem, int where) {
    short gen = targetItem.getMbrInfo().getGen();
    boolean bRet = (where == 2 && gen == 0) || (where == 1 && gen == 1);

    return (bRet);
  }

  /**
   * Returns 1 when some member in mbr's subtree is a shared copy of, or has a shared copy at, a
   * member outside the subtree, else 0.
   */
  int otlSharedInDifferentTree(EssOtlMbrItem mbr)
  {
    return otlSharedInDifferentTree2(mbr, mbr);
  }

  /**
   * The first call scans subTreeRoot and the siblings after it; each recursive call scans a child
   * list from its first child.
   */
  private int otlSharedInDifferentTree2(EssOtlMbrItem mbr, EssOtlMbrItem subTreeRoot)
  {
    int ret = 0;
    EssOtlMbrItem startMbr = null; EssOtlMbrItem orgmbr = null; EssOtlMbrItem par = null;
    int childCount = 0; int index = 0; int i = 0;
    EssOtlMbrItem child = subTreeRoot;

    par = subTreeRoot.getParent();
    if (par != null)
    {
      index = par.getIndex(subTreeRoot);
      childCount = par.getChildCount();

      for (i = index; i < childCount; ++i)
      {
        if ((child = par.getChildAt(i)) == null)
          continue;
        // A shared member is outside when climbing from its real member never reaches mbr.
        if (child.getMbrInfo().getShare() == 3)
        {
          if ((startMbr = findMember(child.getMbrInfo().getMember())) != null)
          {
            while ((startMbr != null) && (mbr != startMbr))
            {
              startMbr = startMbr.getParent();
            }
            if (startMbr == null)
            {
              return 1;
            } else
              startMbr = null;
          }
        }
        else
        {
          // A real member is outside when any of its shared copies, walked with
          // otlGetNextSharedMember, lies outside mbr's subtree.
          for (startMbr = otlGetNextSharedMember(child); 
            startMbr != null; 
            startMbr = otlGetNextSharedMember(startMbr)) {
            orgmbr = startMbr;
            while ((startMbr != null) && (mbr != startMbr))
            {
              startMbr = startMbr.getParent();
            }
            if (startMbr == null)
            {
              return 1;
            }

            startMbr = orgmbr;
          }

        }

        if (child.getChildCount() > 0)
        {
          ret = otlSharedInDifferentTree2(mbr, child.getFirstChild());

          if (ret != 0)
          {
            return ret;
          }
        }
      }
    }
    return ret;
  }

  /**
   * Dumps the outline to standard out in preorder: the head as "Database", each member as a
   * "-----" line indented one "|\t" per generation step, followed one step deeper by storage,
   * category, share and, when set, time balance, expense and two-pass lines, and consolidation for
   * members below the dimensions.
   */
  void print()
  {
    PrintStream ps = System.out;
    EssOtlMbrItem item = null;
    EssOtlMbrItemEnumeration nodes = null;
    EssOtlMemberInfo mbrInfo = null;

    int iGen = 0; int iStorage = 0; int iCategory = 0; int iConsol = 0;
    int iShare = 0; int iTimeBalance = 0;
    boolean bAttribute = false; boolean bExpense = false; boolean bTwoPass = false;

    if (this.m_HeadItem == null) return;

    nodes = this.m_HeadItem.preorderEnumeration();
    while (nodes.hasMoreElements()) {
      item = nodes.nextElement();
      if (item == this.m_HeadItem)
      {
        ps.println("Database");
      }
      else {
        mbrInfo = item.getMbrInfo();
        iGen = mbrInfo.getGen();
        if (iGen == 1) {
          bAttribute = true;
        }

        iStorage = mbrInfo.getStorage();
        iCategory = mbrInfo.getCategory();
        iConsol = mbrInfo.getConsolidation();
        iShare = mbrInfo.getShare();
        iTimeBalance = mbrInfo.getTimeBalance();
        bExpense = mbrInfo.getIfExpense();
        bTwoPass = mbrInfo.getIfTwoPass();

        if (iCategory == 6) bAttribute = true;

        ps.print("|");
        for (int i = 0; i < iGen - 1; ++i) {
          ps.print("\t");
          ps.print("|");
        }
        for (int i = 0; i < 5; ++i)
          ps.print("-");
        ps.println(mbrInfo.getMember());

        ps.print("|");
        for (int i = 0; i < iGen; ++i) {
          ps.print("\t");
          ps.print("|");
        }

        // Storage 0 prints as Dense and any other value as Sparse.
        ps.println("Storage: " + ((iStorage == 0) ? "Dense" : "Sparse"));

        ps.print("|");
        for (int i = 0; i < iGen; ++i) {
          ps.print("\t");
          ps.print("|");
        }
        ps.print("Category: ");
        switch (iCategory) {
        case 1:
          ps.println("ACCOUNTS");
          break;
        case 2:
          ps.println("TIME");
          break;
        case 6:
          ps.println("Attribute");
          break;
        case 3:
        case 4:
        case 5:
        default:
          ps.println("NONE");
        }

        ps.print("|");
        for (int i = 0; i < iGen; ++i) {
          ps.print("\t");
          ps.print("|");
        }
        ps.print("Share: ");
        switch (iShare) {
        case 3:
          ps.println("SHARED MEMBER");
          break;
        case 5:
          ps.println("DYNAMIC CALC");
          break;
        case 2:
          ps.println("LABEL");
          break;
        case 1:
        case 4:
        default:
          ps.println("NONE");
        }

        if (iTimeBalance != 0)
        {
          ps.print("|");
          for (int i = 0; i < iGen; ++i) {
            ps.print("\t");
            ps.print("|");
          }
          ps.print("Time Balance: ");
          switch (iTimeBalance) {
          case 2:
            ps.println("LAST");
            break;
          case 1:
            ps.println("FIRST");
            break;
          case 3:
            ps.println("AVG");
            break;
          default:
            ps.println("NONE");
          }

        }

        if (bExpense)
        {
          ps.print("|");
          for (int i = 0; i < iGen; ++i) {
            ps.print("\t");
            ps.print("|");
          }

          ps.println("Variance Reporting: EXPENSE");
        }

        if (bTwoPass)
        {
          ps.print("|");
          for (int i = 0; i < iGen; ++i) {
            ps.print("\t");
            ps.print("|");
          }

          ps.println("Two Pass Calc: YES");
        }

        if (iGen <= 1) continue;
        ps.print("|");
        for (int i = 0; i < iGen; ++i) {
          ps.print("\t");
          ps.print("|");
        }
        ps.print("Consolidation: ");

        switch (iConsol) {
        case 0:
          ps.println("+ (Addition)");
          break;
        case 1:
          ps.println("- (Subtraction)");
          break;
        case 5:
          ps.println("~ (ignore)");
          break;
        case 2:
        case 3:
        case 4:
        default:
          ps.println("NONE");
        }
      }

    }
  }
}
