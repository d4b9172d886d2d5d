package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.outline.EssOtlGenLevelName;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A member of an in-memory outline and its place in the member tree. Besides the member info it
 * keeps what an outline file holds per member: formulas, the extended comment, user-defined
 * attributes, the aliases per alias table, generation and level names (dimensions only),
 * attribute links, and the dimension, member and real member numbers and file position a write
 * assigns.
 *
 * The sibling links are kept by the tree model's listener as members are inserted and removed;
 * the member's handle is its hash key.
 */
public class EssOtlMbrItem implements MutableTreeNode, Serializable
{
    /** Most alias tables an outline can have. */
    private static final int MAX_ALIAS_TABLES = 10;

    /** Last handle given to a member in this process. */
    private static final AtomicLong s_lastHashKey = new AtomicLong();

    /** The member's handle, unique among members and kept when the member is serialized. */
    private final long m_lHashKey = s_lastHashKey.incrementAndGet();

    /** Errors of the last verification (flags of EssOutlineVerify.otlVerifyItem). */
    int m_lVerify;
    /** Errors of the second verification pass (otlVerify2Item, attribute levels). */
    int m_lVerify2;
    /** Position of the member's block in the outline file being written. */
    int m_fp;

    private EssOtlMbrItem m_parent;
    private final List<EssOtlMbrItem> m_children = new ArrayList<EssOtlMbrItem>();
    private EssOtlMbrItem m_sibling;
    private EssOtlMbrItem m_prevSibling;

    private EssOtlMemberInfo m_mbrInfo = new EssOtlMemberInfo();
    private OTLMbrAttrMap m_attrMap = new OTLMbrAttrMap();
    /** 0 standard member, 1 attribute, 2 base member with attribute links, 4 attribute calculation. */
    private int m_iAttrCode;
    private int[] m_attrToBaseMap;
    private OtlAliasArrayRecord[] m_aliasRecords;
    private LinkedList m_userAttrList;
    private LinkedList m_nameList;
    private String m_szCalc;
    private String m_szLastCalc;
    private String m_szCommentEx;

    private int m_iDimNo;
    private int m_iMemNo;
    private int m_iActualMemno;
    private boolean m_bChanged;
    private boolean m_bAddedToOutline;

    // ---- tree ------------------------------------------------------------------------------

    public void insert(MutableTreeNode child, int index)
    {
        EssOtlMbrItem item = (EssOtlMbrItem) child;
        if (item.m_parent != null)
            item.m_parent.remove(item);
        m_children.add(index, item);
        item.m_parent = this;
    }

    public void remove(int index)
    {
        m_children.remove(index).m_parent = null;
    }

    public void remove(MutableTreeNode node)
    {
        remove(getIndex(node));
    }

    public void removeFromParent()
    {
        if (m_parent != null)
            m_parent.remove(this);
    }

    public void setParent(MutableTreeNode newParent)
    {
        m_parent = (EssOtlMbrItem) newParent;
    }

    /**
     * A tree editor renames the member through this.
     */
    public void setUserObject(Object object)
    {
        m_mbrInfo.setMember(String.valueOf(object));
    }

    public EssOtlMbrItem getParent()
    {
        return m_parent;
    }

    public EssOtlMbrItem getChildAt(int index)
    {
        return m_children.get(index);
    }

    public int getChildCount()
    {
        return m_children.size();
    }

    /**
     * @return  The position of the child, or -1 when node is not a child of this member.
     */
    public int getIndex(TreeNode node)
    {
        return m_children.indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public boolean isLeaf()
    {
        return m_children.isEmpty();
    }

    public EssOtlMbrItemEnumeration children()
    {
        return enumerate(new ArrayList<EssOtlMbrItem>(m_children));
    }

    /**
     * This member and its subtree, each parent before its children. The members are taken when
     * the walk starts, so the tree may change while it runs.
     */
    public EssOtlMbrItemEnumeration preorderEnumeration()
    {
        List<EssOtlMbrItem> items = new ArrayList<EssOtlMbrItem>();
        collect(this, items, true);
        return enumerate(items);
    }

    /**
     * This member and its subtree, each parent after its children (the member itself last).
     */
    public EssOtlMbrItemEnumeration postorderEnumeration()
    {
        List<EssOtlMbrItem> items = new ArrayList<EssOtlMbrItem>();
        collect(this, items, false);
        return enumerate(items);
    }

    private static void collect(EssOtlMbrItem item, List<EssOtlMbrItem> items, boolean bPreorder)
    {
        if (bPreorder)
            items.add(item);
        for (EssOtlMbrItem child : item.m_children)
            collect(child, items, bPreorder);
        if (!bPreorder)
            items.add(item);
    }

    private static EssOtlMbrItemEnumeration enumerate(List<EssOtlMbrItem> items)
    {
        final Iterator<EssOtlMbrItem> it = items.iterator();
        return new EssOtlMbrItemEnumeration()
        {
            public boolean hasMoreElements()
            {
                return it.hasNext();
            }

            public EssOtlMbrItem nextElement()
            {
                return it.next();
            }
        };
    }

    public EssOtlMbrItem getFirstChild()
    {
        return m_children.isEmpty() ? null : m_children.get(0);
    }

    public EssOtlMbrItem getLastChild()
    {
        return m_children.isEmpty() ? null : m_children.get(m_children.size() - 1);
    }

    public EssOtlMbrItem getNextSibling()
    {
        return m_sibling;
    }

    public EssOtlMbrItem getPreviousSibling()
    {
        return m_prevSibling;
    }

    void setSibling(EssOtlMbrItem sibling)
    {
        m_sibling = sibling;
    }

    void setPrevSibling(EssOtlMbrItem prevSibling)
    {
        m_prevSibling = prevSibling;
    }

    /**
     * @return  True when this member is item or one of its ancestors, so that item lies in this
     *          member's subtree.
     */
    public boolean isNodeAncestor(EssOtlMbrItem item)
    {
        for (EssOtlMbrItem p = item; p != null; p = p.m_parent)
            if (p == this)
                return true;
        return false;
    }

    /**
     * @return  The member's handle in the outline's handle map.
     */
    long hashKey()
    {
        return m_lHashKey;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        s_lastHashKey.accumulateAndGet(m_lHashKey, Math::max);
    }

    public String toString()
    {
        return m_mbrInfo.getMember();
    }

    // ---- member properties -----------------------------------------------------------------

    public EssOtlMemberInfo getMbrInfo()
    {
        return m_mbrInfo;
    }

    public void setMbrInfo(EssOtlMemberInfo mbrInfo)
    {
        m_mbrInfo = mbrInfo;
    }

    OTLMbrAttrMap getOTLMbrAttrMap()
    {
        return m_attrMap;
    }

    void setOTLMbrAttrMap(OTLMbrAttrMap attrMap)
    {
        m_attrMap = attrMap;
    }

    int getAttrCode()
    {
        return m_iAttrCode;
    }

    void setAttrCode(int iAttrCode)
    {
        m_iAttrCode = iAttrCode;
    }

    /**
     * @return  For an attribute dimension: one bit per real member of its base dimension for each
     *          of its real members, packed in ints (see EssOutlineWriter.otlReconstructBitMaps).
     */
    int[] getAttrToBaseMap()
    {
        return m_attrToBaseMap;
    }

    void setAttrToBaseMap(int[] attrToBaseMap)
    {
        m_attrToBaseMap = attrToBaseMap;
    }

    boolean otlmbr_iscatattribute()
    {
        return m_mbrInfo.getCategory() == 6;
    }

    boolean otlmbr_iscatattrcalc()
    {
        return m_mbrInfo.getCategory() == 7;
    }

    /**
     * @return  True for a shared member (share option 3).
     */
    boolean otlMbrIsShared()
    {
        return m_mbrInfo.getShare() == 3;
    }

    /**
     * @return  True when the member stores no value of its own but shows its first child's: a
     *          label-only member with children, or a member with exactly one child that is not
     *          set to never share.
     */
    boolean isImpliedShareEx()
    {
        short share = m_mbrInfo.getShare();
        int count = getChildCount();
        return (share == 2 && count > 0) || (count == 1 && share != 1);
    }

    /**
     * Gives an attribute member (or attribute dimension) its attribute handle, its hash key, when
     * it has none yet.
     */
    void otlAddAttrHandle()
    {
        if (m_mbrInfo.getGen() == 1)
        {
            if (m_attrMap.m_attrdim.m_hAttr == 0L)
                m_attrMap.m_attrdim.m_hAttr = hashKey();
        }
        else if (m_attrMap.m_attrmbr.m_hAttr == 0L)
            m_attrMap.m_attrmbr.m_hAttr = hashKey();
    }

    /**
     * Sets the bits of a base member in the attribute-to-base bitmaps of the attribute dimensions
     * its attribute members belong to. Bitmaps that have not been built are left alone.
     *
     * @param outline  The outline, with member numbers and dimension maps up to date.
     * @param baseMbr  A member of baseDim with attribute links.
     * @param baseDim  The base dimension.
     */
    static void otlSetBitMapFromAssociatedAttrList(EssOtlOutline outline, EssOtlMbrItem baseMbr, EssOtlMbrItem baseDim)
    {
        _basedim basedim = baseDim.m_attrMap.m_basedim;
        long[] handles = baseMbr.m_attrMap.m_basembr.m_hAttrArray;
        if (handles == null || basedim.m_pAttrs == null)
            return;
        int baseMembers = outline.m_Counts.m_DimensionMaps[baseDim.getDimNo() - 1].m_ulMembers;
        int words = (baseMembers + 31) / 32;
        for (int i = 0; i < handles.length && i < basedim.m_usAttrDims; i++)
        {
            EssOtlMbrItem attrDim = basedim.m_pAttrs[i].m_pDimPtr;
            EssOtlMbrItem attrMbr = (handles[i] == 0L) ? null : outline.otlGetMember(handles[i]);
            if (attrDim == null || attrMbr == null || attrDim.m_attrToBaseMap == null)
                continue;
            int wordIndex = (attrMbr.getActualMemno() - 1) * words;
            if (wordIndex >= 0 && wordIndex + words <= attrDim.m_attrToBaseMap.length)
                EssOtlOutline.otlAttrBitMapSet(attrDim.m_attrToBaseMap, wordIndex, baseMbr.getActualMemno() - 1);
        }
    }

    String getCalc()
    {
        return m_szCalc;
    }

    void setCalc(String szCalc)
    {
        m_szCalc = szCalc;
    }

    String getLastCalc()
    {
        return m_szLastCalc;
    }

    void setLastCalc(String szLastCalc)
    {
        m_szLastCalc = szLastCalc;
    }

    String getCommentEx()
    {
        return m_szCommentEx;
    }

    void setCommentEx(String szCommentEx)
    {
        m_szCommentEx = szCommentEx;
    }

    /**
     * @return  The member's user-defined attributes; null until createUserAttrList.
     */
    LinkedList getUserAttrList()
    {
        return m_userAttrList;
    }

    LinkedList createUserAttrList()
    {
        m_userAttrList = new LinkedList();
        return m_userAttrList;
    }

    /**
     * @param index    Alias table index.
     * @param bCreate  Create the record when the member has none for that table.
     * @return  The member's aliases in that table, or null.
     */
    OtlAliasArrayRecord getRecord(int index, boolean bCreate)
    {
        if (index < 0 || index >= MAX_ALIAS_TABLES)
            return null;
        if (m_aliasRecords == null)
        {
            if (!bCreate)
                return null;
            m_aliasRecords = new OtlAliasArrayRecord[MAX_ALIAS_TABLES];
        }
        if (m_aliasRecords[index] == null && bCreate)
        {
            m_aliasRecords[index] = new OtlAliasArrayRecord();
            m_aliasRecords[index].setIndex(index);
        }
        return m_aliasRecords[index];
    }

    /**
     * @return  The alias record of table iAliasIdx whose alias is szAlias under the given case
     *          rule, or null; the caller compares the combination (szCombo) itself.
     */
    OtlAliasRec findAliasCombo(int iAliasIdx, String szAlias, String szCombo, boolean bCaseSensitive)
    {
        OtlAliasArrayRecord record = getRecord(iAliasIdx, false);
        ArrayList recs = (record == null) ? null : record.getAliasRec();
        if (recs == null || szAlias == null)
            return null;
        for (int i = 0; i < recs.size(); i++)
        {
            OtlAliasRec rec = (OtlAliasRec) recs.get(i);
            if (rec != null && rec.getAlias() != null && EssOtlAPIDir.compareStrings(szAlias, rec.getAlias(), bCaseSensitive) == 0)
                return rec;
        }
        return null;
    }

    // ---- generation and level names (dimensions) -------------------------------------------

    /**
     * @return  The dimension's generation and level names (NameList); null before the first.
     */
    LinkedList getNameList()
    {
        return m_nameList;
    }

    void otlAddName(String szName, boolean bGen, int iGenOrLevel)
    {
        otlAddName(szName, bGen, iGenOrLevel, false);
    }

    /**
     * @param bSearchAllFriends  Replace a name the dimension already has for that generation or
     *                           level, instead of adding beside it.
     */
    void otlAddName(String szName, boolean bGen, int iGenOrLevel, boolean bSearchAllFriends)
    {
        if (m_nameList == null)
            m_nameList = new LinkedList();
        if (bSearchAllFriends)
            otlDeleteName(iGenOrLevel, bGen);
        m_nameList.add(new NameList(szName, bGen, iGenOrLevel));
    }

    /**
     * @return  The generation or level name with that name, case ignored, or null.
     */
    NameList otlFindName(String szName)
    {
        if (m_nameList != null && szName != null)
            for (Object o : m_nameList)
                if (szName.equalsIgnoreCase(((NameList) o).getName()))
                    return (NameList) o;
        return null;
    }

    NameList otlFindNameByGenLevel(int iGenOrLevel, boolean bGen)
    {
        if (m_nameList != null)
            for (Object o : m_nameList)
            {
                NameList name = (NameList) o;
                if (name.getIfGen() == bGen && name.getGenOrLevel() == iGenOrLevel)
                    return name;
            }
        return null;
    }

    void otlDeleteName(int iGenOrLevel, boolean bGen)
    {
        NameList name = otlFindNameByGenLevel(iGenOrLevel, bGen);
        if (name != null)
            m_nameList.remove(name);
    }

    /**
     * @param lFirstGen  Lowest generation wanted.
     * @return  The dimension's generation names from lFirstGen on, by generation; null when it
     *          has none.
     */
    EssOtlGenLevelName[] otlGetGenNames(long lFirstGen)
    {
        List<EssOtlGenLevelName> names = new ArrayList<EssOtlGenLevelName>();
        if (m_nameList != null)
            for (Object o : m_nameList)
            {
                NameList name = (NameList) o;
                if (name.getIfGen() && name.getGenOrLevel() >= lFirstGen)
                    names.add(new EssOtlGenLevelName((short) name.getGenOrLevel(), name.getName(), false));
            }
        if (names.isEmpty())
            return null;
        Collections.sort(names, (a, b) -> a.getNumber() - b.getNumber());
        return names.toArray(new EssOtlGenLevelName[names.size()]);
    }

    // ---- numbering and state ---------------------------------------------------------------

    /**
     * @return  The name of the member's dimension.
     */
    String getDimensionName()
    {
        EssOtlMbrItem dim = EssOtlOutline.otlGetDim(this);
        return (dim == null) ? null : dim.getMbrInfo().getMember();
    }

    int getDimNo()
    {
        return m_iDimNo;
    }

    void setDimNo(int iDimNo)
    {
        m_iDimNo = iDimNo;
    }

    int getMemNo()
    {
        return m_iMemNo;
    }

    void setMemNo(int iMemNo)
    {
        m_iMemNo = iMemNo;
    }

    /**
     * @return  The member's number among the real (neither shared nor implied-share) members of
     *          its dimension.
     */
    int getActualMemno()
    {
        return m_iActualMemno;
    }

    void setActualMemno(int iActualMemno)
    {
        m_iActualMemno = iActualMemno;
    }

    int getVerify()
    {
        return m_lVerify;
    }

    void setVerify(int lVerify)
    {
        m_lVerify = lVerify;
    }

    /**
     * @return  Whether the member (a dimension: its attribute links) changed since the outline
     *          was last written.
     */
    boolean getIfChanged()
    {
        return m_bChanged;
    }

    void setIfChanged(boolean bChanged)
    {
        m_bChanged = bChanged;
    }

    boolean getIfAddedToOutline()
    {
        return m_bAddedToOutline;
    }

    void setIfAddedToOutline(boolean bAddedToOutline)
    {
        m_bAddedToOutline = bAddedToOutline;
    }
}
