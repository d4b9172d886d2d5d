/*
 * Answers member-selection and attribute queries against one outline by walking its tree through
 * an EssAPIInterface, so the same logic runs over the JNI binding or a direct connection. Callers
 * enter through localAdReqOutlineQueryMembers for coded queries, adReqOutlineQueryAttributes for
 * base/attribute mappings, adQueryMembersEx for textual selection strings built from @functions,
 * AND/OR and ranges, and the two adShrOtl methods for single member fields. Every walk is built
 * from parent, first-child and sibling steps, with the m_universe handle as the root above all
 * dimension tops and navtrdn giving pre-order order. The case-sensitivity flag, the current alias
 * table and a lazily loaded DTS member array are shared instance state; several queries change the
 * first two for a while and put them back. Handles of 8 or less are treated throughout as
 * positions in that DTS array.
 */
package com.ralnetia.services.olap.outline;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssLongArrayList;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssObjectContainer;
import com.ralnetia.services.olap.main.main_direct.EssQuickSort;
import com.ralnetia.services.olap.server.qry.EssAPIInterface;
import com.ralnetia.services.olap.server.qry.EssAPIInterfaceImplDir;
import com.ralnetia.services.olap.server.qry.EssAPIInterfaceImplJNI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * One instance is bound to one outline handle and one API implementation, and queries write
 * m_casesensitive and m_curAliasTable while they run before restoring them.
 */
public class EssLocalQuery
{
    /**
     * Read only by the constructor: when true and the caller passes a null or empty alias table
     * name, the current table is fetched with MAPIGetAlias instead of keeping "Default".
     */
    public static boolean GETALIASTABLEFROMSERVER = false;

    static private final String RALNETIA_UNIVERSE_MEMBER = "Ralnetia Universe Member";
    /**
     * A '*' ends a pattern match successfully at the point it is reached, whatever follows it; a
     * '?' matches any single character.
     */
    static private final char AD_MBR_QUERY_WILDCHARACTER = '*';
    static private final char AD_MBR_QUERY_WILDCARD2 = '?';
    /**
     * These bit values equal the mapping types that adOtlQueryAttributes stores on the predicate
     * (1, 2, 4 and 8) and that the two attribute mapping methods switch on.
     */
    static private final int  AD_BASE_MEMBER2ATTR_MEMBER     = 0x01;
    static private final int  AD_BASE_DIMENSION2ATTR_DIMENSION = 0x02;
    static private final int  AD_ATTR_MEMBER2BASE_MEMBER      = 0x04;
    static private final int  AD_ATTR_DIMENSION2BASE_DIMENSION = 0x08;
    static private final int  AD_NAMESPACE_UDA      = 0;
    static private final int  AD_NAMESPACE_NAMEDGEN = 1;
    static private final int  AD_NAMESPACE_NAMEDLEV = 2;
    static private final int  AD_NAMESPACE_MBRNAME  = 3;

    /**
     * Query codes for the textual member-selection functions; getQueryFromString resolves a
     * function name to one of these through querymap, and executeFunction and
     * qryFuncQueryMembersEx switch on the value.
     */
    private static final short ALLANCESTORS   = 0x01;
    private static final short ANCESTORS      = 0x02;
    private static final short ATTRIBUTE      = 0x03;
    private static final short CHILDREN       = 0x04;
    private static final short DESCENDANTS    = 0x05;
    private static final short GENMBRS        = 0x06;
    private static final short IALLANCESTORS  = 0x07;
    private static final short IANCESTORS     = 0x08;
    private static final short ICHILDREN      = 0x09;
    private static final short IDESCENDANTS   = 0x0a;
    private static final short ILSIBLINGS     = 0x0b;
    private static final short IRSIBLINGS     = 0x0c;
    private static final short IRDESCENDANTS  = 0x0d;
    private static final short ISIBLINGS      = 0x0e;
    private static final short LEVMBRS        = 0x0f;
    private static final short LIST           = 0x10;
    private static final short LSIBLINGS      = 0x11;
    private static final short MATCH          = 0x12;
    private static final short MERGE          = 0x13;
    private static final short PARENT         = 0x14;
    private static final short RDESCENDANTS   = 0x15;
    private static final short RELATIVE       = 0x16;
    private static final short REMOVE         = 0x17;
    private static final short RSIBLINGS      = 0x18;
    private static final short SIBLINGS       = 0x19;
    private static final short UDA            = 0x1a;
    private static final short WITHATTR       = 0x1b;
    
    /**
     * GEN and LEV are registered in querymap but executeFunction has no case for 41 or 42, so as
     * top-level functions they reach its unsupported branch; getFunctionParamsFromString evaluates
     * them by name only when they are nested inside another function.
     */
    private static final short GEN            = 0x29;
    private static final short LEV            = 0x2a;


    /**
     * Function name to boxed query code, filled once by the static block; keys are upper case, and
     * getQueryFromString upper-cases, trims and expands abbreviations before the lookup.
     */
    private static final HashMap querymap= new HashMap();

    static {
            querymap.put("ALLANCESTORS",  new Short(ALLANCESTORS));
            querymap.put("ANCESTORS",     new Short(ANCESTORS));
            querymap.put("ATTRIBUTE",     new Short(ATTRIBUTE));
            querymap.put("CHILDREN",      new Short(CHILDREN));
            querymap.put("DESCENDANTS",   new Short(DESCENDANTS));
            querymap.put("GENMBRS",       new Short(GENMBRS));
            querymap.put("IALLANCESTORS", new Short(IALLANCESTORS));
            querymap.put("IANCESTORS",    new Short(IANCESTORS));
            querymap.put("ICHILDREN",     new Short(ICHILDREN));
            querymap.put("IDESCENDANTS",  new Short(IDESCENDANTS));
            querymap.put("ILSIBLINGS",    new Short(ILSIBLINGS));
            querymap.put("IRSIBLINGS",    new Short(IRSIBLINGS));
            querymap.put("IRDESCENDANTS", new Short(IRDESCENDANTS));
            querymap.put("ISIBLINGS",     new Short(ISIBLINGS));
            querymap.put("LEVMBRS",       new Short(LEVMBRS));
            querymap.put("LIST",          new Short(LIST));
            querymap.put("LSIBLINGS",     new Short(LSIBLINGS));
            querymap.put("MATCH",         new Short(MATCH));
            querymap.put("MERGE",         new Short(MERGE));
            querymap.put("PARENT",        new Short(PARENT));
            querymap.put("RDESCENDANTS",  new Short(RDESCENDANTS));
            querymap.put("RELATIVE",      new Short(RELATIVE));
            querymap.put("REMOVE",        new Short(REMOVE));
            querymap.put("RSIBLINGS",     new Short(RSIBLINGS));
            querymap.put("SIBLINGS",      new Short(SIBLINGS));
            querymap.put("UDA",           new Short(UDA));
            querymap.put("WITHATTR",      new Short(WITHATTR));


            querymap.put("GEN",           new Short(GEN));
            querymap.put("LEV",           new Short(LEV));
    }

    /**
     * Handle of the member found by the universe-name constant; getParent returns it for
     * generation-1 members, so every upward loop stops on reaching it, and an empty start name
     * stands for the whole outline through it.
     */
    private long m_universe;

    /**
     * Outline handle passed unchanged to every API call made by this instance.
     */
    private long m_hOtl;
    /**
     * Starts from the outline's own setting, copied in init, and may be overridden for the length
     * of one call by localAdReqOutlineQueryMembers; safeStrCmp and both character matchers read
     * it.
     */
    private boolean m_casesensitive = false;
    /**
     * Set only by the Connection constructor; when true, alias lookups that find nothing fall back
     * to OtlFindDTSMemberAlias.
     */
    private boolean m_ifdirect      = false;
    /**
     * Alias table names from the outline info; every loop over them is bounded by
     * m_numOfAliasTables rather than by the array length.
     */
    private String[] m_aliasTableNames;
    private int m_numOfAliasTables;
    private EssAPIInterface m_apiInterface;
    /**
     * Alias table read by adFindAltExact(String), adFindMemAlt and adFindAliasMbr; per-table
     * searches overwrite it with the table under test and restore the saved name afterwards.
     */
    private String m_curAliasTable          = "Default";
    /**
     * Enabled DTS members, loaded on first need and reused afterwards; array position i
     * corresponds to member handle i + 1.
     */
    private EssOtlDTSMemberInfo m_vtimeary[] = null;

    /**
     * Resolves the universe handle before init runs, then picks the alias table: a passed name is
     * used when it is non-empty or when GETALIASTABLEFROMSERVER is false, so a null name keeps
     * "Default" while an empty one replaces it. Only a null or empty name with the flag set asks
     * the server. A failure there is rethrown as a new EssMAPIException built from the error
     * message alone.
     */
    public EssLocalQuery(long hOtl, EssAPIInterface apiInterface, String aliasTableName) throws EssMAPIException
    {
        m_hOtl = hOtl;
        m_apiInterface = apiInterface;
        m_universe = findMember(RALNETIA_UNIVERSE_MEMBER);
        init();
        try
        {
            if ( (aliasTableName != null && aliasTableName.length() != 0) || !GETALIASTABLEFROMSERVER)
            {
                if (aliasTableName != null)
                    m_curAliasTable = aliasTableName;
            }
            else
            {
                m_curAliasTable = m_apiInterface.MAPIGetAlias();
            }
        }
        catch (EssMAPIException e)
        {
            throw new EssMAPIException(e.getErrorMessage());
        }
    }

    /**
     * Builds the JNI implementation from the given handle and delegates.
     */
    public EssLocalQuery(long hRalnetia, long hOtl, String aliasTableName) throws EssMAPIException
    {
        this(hOtl, new EssAPIInterfaceImplJNI(hRalnetia), aliasTableName);
    }

    /**
     * Builds the direct implementation over the connection. m_ifdirect becomes true only after the
     * delegated constructor has returned, so lookups made during construction run with it false.
     */
    public EssLocalQuery(Connection ds, long hOtl, String aliasTableName) throws EssMAPIException
    {
        this(hOtl, new EssAPIInterfaceImplDir(ds), aliasTableName);
        m_ifdirect = true;
    }

    /**
     * Copies case sensitivity and the alias table list from the outline info; name lookups and
     * every per-table loop depend on these fields.
     */
    private void init() throws EssMAPIException
    {
        EssOtlOutlineInfo otlinfo = m_apiInterface.OtlGetOutlineInfo(m_hOtl);
	
        m_casesensitive    = otlinfo.getIfCaseSensitive();
	m_aliasTableNames  = otlinfo.getPAliasTables();
	m_numOfAliasTables = otlinfo.getNumAliasTables();
    }

    /**
     * Returns -1 whenever either side is null, so a null never compares equal. Without case
     * sensitivity only equality ignores case; ordering still comes from the case-sensitive
     * compareTo. Example: "abc" against "ABD" is not equal ignoring case, and compareTo returns
     * 'a' minus 'A', which is 32, so the first sorts after the second.
     */
    private int safeStrCmp(String s1, String s2)
    {
        if (s1 == null || s2 == null)
            return -1;
        if (m_casesensitive)
            return (s1.compareTo(s2));
        else
        {
            if (s1.equalsIgnoreCase(s2))
                return 0;
            return (s1.compareTo(s2));
        }
    }

    /**
     * Converts a non-zero handle to its member name and delegates; a zero handle passes a null
     * name, which the query resolves to m_universe.
     */
    public long[] localAdReqOutlineQueryMembers(long hMember, EssOtlPredicate predicate, EssOtlMemberCounts memberCounts) throws EssMAPIException
    {
        String strSrcMember = null;

        if (hMember != 0)
            strSrcMember = getMemberName(hMember);
        return localAdReqOutlineQueryMembers(strSrcMember, predicate, memberCounts);
    }

    /**
     * Resets both counts, runs the query with case sensitivity possibly overridden, and restores
     * the outline's setting in finally even when the query throws. When option bit 8 is set the
     * query only counts, so null is returned and the caller reads the totals from memberCounts.
     */
    public long[] localAdReqOutlineQueryMembers(String strSrcMember, EssOtlPredicate predicate, EssOtlMemberCounts memberCounts) throws EssMAPIException
    {
        long rve[]            = null;
        int ghandle           = 0;
        boolean casesensitive = m_casesensitive;

        memberCounts.setTotalCount(0L);
        memberCounts.setReturnCount(0L);
        try
        {
            // name and wildcard queries may override the outline's case sensitivity
            if (predicate.getQuery() == 11 || predicate.getQuery() == 12)
            {
                // Bit 0x40 forces case-sensitive matching and bit 0x80 forces insensitive
                // matching; 0x80 is tested second, so it wins when both are set.
                if ((predicate.getOptions() & 0x40) > 0)
                    m_casesensitive = true;
                if ((predicate.getOptions() & 0x80) > 0)
                    m_casesensitive = false;
            }
            rve = localAdOtlQueryMembers(strSrcMember, predicate, memberCounts, ghandle);
        }
        finally
        {
            m_casesensitive = casesensitive;
        }
        if ((predicate.getOptions() & 8) == 0)
            return rve;
        else
            return null;
    }

    private int getLevel(long hmember) throws EssMAPIException
    {
        int ilev = -1;

        return m_apiInterface.qryMbrLevel(m_hOtl, hmember);
    }

    private int getGenLevel(String member, boolean bGeneration) throws EssMAPIException
    {
        int genlev = -1;
        long hmember = memfindmulti(member);

        if (hmember != 0)
            return bGeneration ? getGener(hmember) : getLevel(hmember);
        else
            throw new EssMAPIException(new EssMessage(1200387, 4, "@GEN/@LEV", member));
    }

    private EssOtlMemberInfo getMemberInfo(long ltmp) throws EssMAPIException
    {
        return m_apiInterface.OtlGetMemberInfo(m_hOtl, ltmp);
    }

    /**
     * DTS handles return the outline's time tag. Other members climb with getParent until the next
     * step would be 0 or m_universe, and the member reached is named, so a dimension top names
     * itself.
     */
    private String getDimName(long hmember) throws EssMAPIException
    {
        long  curmem = 0;
        EssOtlMemberInfo minfo;

        if (hmember <= 8)
            return m_apiInterface.OtlGetTimeTag(m_hOtl);
        while ( (curmem = getParent(hmember)) != 0 && curmem != m_universe)
        {
            hmember = curmem;
        }
        minfo = getMemberInfo(hmember);
        if (minfo != null)
            return minfo.getMember();
        else
            return null;
    }

    /**
     * Returns 0 for DTS handles; otherwise climbs until the parent is m_universe. The loop has no
     * zero check, so it relies on getParent handing back m_universe for generation-1 members.
     */
    private long dimtop(long hmember) throws EssMAPIException
    {
        if (hmember <= 8)
            return 0;
	
        long curmem = 0;

        while ( (curmem = getParent(hmember)) != m_universe)
        {
            hmember = curmem;
        }
        return hmember;
    }

    /**
     * True only when an info record exists and its share value is 3; a missing record counts as
     * not shared.
     */
    private boolean isShared(long hmember) throws EssMAPIException
    {
        boolean shared  = false;
        short  iconstat = -1;
        EssOtlMemberInfo minfo;

        minfo = getMemberInfo(hmember);
        if (minfo != null)
            shared = (minfo.getShare() == 3);
        return shared;
    }

    /**
     * Returns null when the API gives no info record for the handle.
     */
    private String getMemberName(long member) throws EssMAPIException
    {
        EssOtlMemberInfo minfo = getMemberInfo(member);

        if (minfo != null)
            return minfo.getMember();
        else
            return null;
    }

    /**
     * Compares genlev with the member's generation when ifgen is true, otherwise with its level,
     * both taken straight from the query calls.
     */
    private boolean isSameGenLevelAndVTime(long member, int genlev, boolean ifgen) throws EssMAPIException
    {
        int lev;

        lev = 0;
        if (ifgen)
            return genlev == m_apiInterface.qryMbrGeneration(m_hOtl, member);
        else
            return genlev == m_apiInterface.qryMbrLevel(m_hOtl, member);
    }

    private int getGener(long hmember) throws EssMAPIException
    {
        return m_apiInterface.qryMbrGeneration(m_hOtl, hmember);
    }

    /**
     * OtlGetParent gives 0 for a dimension top; generation-1 members get m_universe instead so
     * every upward loop in this class can stop at the universe. Any other handle without a parent
     * still returns 0.
     */
    private long getParent(long hmember) throws EssMAPIException
    {
        long parent = 0;
	
        parent = m_apiInterface.OtlGetParent(m_hOtl, hmember);
        if (parent == 0 && getGener(hmember) == 1)
            parent = m_universe;
        return parent;
    }

    private long findMember(String mbrname) throws EssMAPIException
    {
        return m_apiInterface.OtlFindMember(m_hOtl, mbrname);
    }

    private long getChild(long hmember) throws EssMAPIException
    {
        return m_apiInterface.OtlGetChild(m_hOtl, hmember);
    }

    private long getRSibling(long hmember) throws EssMAPIException
    {
        return m_apiInterface.OtlGetNextSibling(m_hOtl, hmember);
    }

    private long getLSibling(long hmember) throws EssMAPIException
    {
        return m_apiInterface.OtlGetPrevSibling(m_hOtl, hmember);
    }

    /**
     * Fetches the defined generation or level names of the dimension; the result may be null.
     */
    private EssOtlGenLevelName[] getGenNames(String dimname, boolean ifgen) throws EssMAPIException
    {
        EssOtlGenLevelName rve[] = null;

        if (ifgen)
            rve = m_apiInterface.OtlGetGenNames(m_hOtl, dimname, 0);
        else
            rve = m_apiInterface.OtlGetLevelNames(m_hOtl, dimname, 0);
        return rve;
    }

    /**
     * First looks for a defined name equal to levgenname, then accepts default names: "GenN" or
     * "GenN,dim" picks entry N-1 because generations count from 1, and "LevN" or "LevN,dim" picks
     * entry N because levels count from 0. Example: dimension Year with three generation entries
     * and case-insensitive matching, "gen2,year" returns entry 1. Defaults are recognised only up
     * to the number of entries returned; otherwise null.
     */
    private EssOtlGenLevelName localAdGetNamedGenLev(String dimname, boolean ifgen, String levgenname) throws EssMAPIException
    {
        EssOtlGenLevelName rve = null;
	EssOtlGenLevelName genLevelNames[] = getGenNames(dimname, ifgen);
        String mbrappend = new StringBuffer().append(",").append(dimname).toString();

        if (genLevelNames != null)
        {
            for (int i = 0; i < genLevelNames.length; i++)
            {
                if (safeStrCmp(levgenname, genLevelNames[i].getName()) == 0)
                    return genLevelNames[i];
            }
            if (ifgen && levgenname.toLowerCase().startsWith("gen"))
            {
                for (int i = 1; i <= genLevelNames.length; i++)
                {
                    if (safeStrCmp(levgenname, new StringBuffer().append("Gen").append(i).toString()) == 0 ||
                        safeStrCmp(levgenname, new StringBuffer().append("Gen").append(i).append(mbrappend).toString()) == 0)
                        return genLevelNames[i - 1];
                }
            }
            else if (!ifgen && levgenname.toLowerCase().startsWith("lev"))
            {
                for (int i = 0; i < genLevelNames.length; i++)
                {
                    if (safeStrCmp(levgenname, new StringBuffer().append("Lev").append(i).toString()) == 0 ||
                        safeStrCmp(levgenname, new StringBuffer().append("Lev").append(i).append(mbrappend).toString()) == 0)
                        return genLevelNames[i];
                }
            }
        }
        return rve;
    }

    /**
     * Lookup order is exact member name, then enabled DTS member name, then the alias in the
     * current table only. A null or empty name yields 0, and the literal "$$$UNIVERSE$$$" yields
     * m_universe.
     */
    private long memfind(String member) throws EssMAPIException
    {
        long rve = 0;
        long hmember;

        if ( (member == null) || (member.length() == 0))
            return rve;
        if (member.compareTo("$$$UNIVERSE$$$") == 0)
             return m_universe;
        hmember = adFindMemExact(member);
        if (hmember == 0)
            hmember = adFindAltExact(member);
        return hmember;
    }

    private long memfindmulti(String member) throws EssMAPIException
    {
        long rve = 0;
        long hmember;

        if ( (member == null) || (member.length() == 0))
            return rve;
        if (member.compareTo("$$$UNIVERSE$$$") == 0)
             return m_universe;
        hmember = adFindMemExact(member);
        if (hmember == 0)
            hmember = adFindAltExact(member);
        if (hmember == 0)
            hmember = adFindAltExact(member, null);
        return hmember;
    }

    /**
     * Member names take precedence over DTS names: the DTS array is consulted only when
     * OtlFindMember returns 0.
     */
    private long adFindMemExact(String member) throws EssMAPIException
    {
        long rve = 0;

        rve = m_apiInterface.OtlFindMember(m_hOtl, member);
        if (rve != 0)
            return rve;
        return adFindVTSMemExact(member);
    }

    /**
     * Loads the DTS array on first use and returns the position of the matching entry plus one, so
     * the first enabled DTS member is handle 1; 0 means no match or no array.
     */
    long adFindVTSMemExact(String member) throws EssMAPIException
    {
        long rve = 0;

        if (m_vtimeary == null)
            m_vtimeary = m_apiInterface.OtlGetEnabledDTSMembers(m_hOtl);

        if (m_vtimeary != null)
        {
            for (int i = 0; i < m_vtimeary.length; i++)
            {
                if (safeStrCmp(member, m_vtimeary[i].getDTSMember()) == 0)
                    return i + 1;
            }
        }
        return rve;
    }

    private long adFindAltExact(String member) throws EssMAPIException
    {
        return adFindAltExact(member, m_curAliasTable);
    }

    /**
     * A null table searches every alias table in order and stops at the first hit. In direct mode
     * a miss falls back to the DTS alias lookup with the same table argument, which is null in the
     * all-tables branch.
     */
    private long adFindAltExact(String member, String altName) throws EssMAPIException
    {
        long rve = 0;
	
	long hmember = 0;
        if (altName == null)
        {
            // no table given: search every alias table in turn
            for (int i = 0; i < m_numOfAliasTables; i++)
            {
                hmember = m_apiInterface.OtlFindAlias(m_hOtl, member, m_aliasTableNames[i]);
                if (hmember != 0)
                {
                    rve = hmember;
                    break;
                }
            }
            if (rve == 0 && m_ifdirect)
                rve = m_apiInterface.OtlFindDTSMemberAlias(m_hOtl, member, altName);
            return rve;
        }
        else
        {
            rve = m_apiInterface.OtlFindAlias(m_hOtl, member, altName);
            if (rve == 0 && m_ifdirect)
                rve = m_apiInterface.OtlFindDTSMemberAlias(m_hOtl, member, altName);
            return rve;
        }
    }

    /**
     * Tries adFindAltMem and then adFindMemAlt with the given combination; adFindMemAlt searches
     * m_curAliasTable, so callers install the table they want in that field before calling.
     */
    private long memaltfind(String member, String combination, String altName) throws EssMAPIException
    {
        long rve = 0;
        long hmember;

        if ( (member == null) || (member.length() == 0))
            return rve;
        if (member.compareTo("$$$UNIVERSE$$$") == 0)
             return m_universe;
        hmember = adFindAltMem(member, combination);
        if (hmember == 0)
            hmember = adFindMemAlt(member, combination);
        return hmember;
    }

    /**
     * The API returns a pair whose first entry is fed back as the cursor for the next call; a null
     * result or a null second entry ends the sequence with null.
     */
    private String[] getNextAliasCombination(long member, String combination, String altName) throws EssMAPIException
    {
        String attr[] = m_apiInterface.OtlGetNextAliasCombination(m_hOtl, member, altName, combination);
	
        if (attr != null && (attr[1] == null))
            return null;
        if (attr != null && (attr[1] != null))
            return attr;
        return null;
    }

    /**
     * Starts from an empty cursor and gathers every pair into one flat array, cursors at even
     * positions and values at odd ones; returns null when the first call finds nothing.
     */
    private String[] getAllAliasCombinations(long member, String altName) throws EssMAPIException
    {
        String combination[] = null;
        String nextCombination[];
	ArrayList list = null;

        nextCombination = getNextAliasCombination(member, "", altName);
        if (nextCombination == null)
            return null;
	
	list = new ArrayList(5);
	list.add(nextCombination[0]);
        list.add(nextCombination[1]);
        
        while ( (nextCombination = getNextAliasCombination(member, nextCombination[0], altName)) != null)
        {
            list.add(nextCombination[0]);
            list.add(nextCombination[1]);
        }
        if (list.size() > 0)
        {
            combination = new String[list.size()];
            (list).toArray(combination);
        }
        return combination;
    }

    private String[] getUserAttributes(long hmember) throws EssMAPIException
    {
        String myattr[];

        myattr = m_apiInterface.OtlGetUserAttributes(m_hOtl, hmember);
        return myattr;
    }

    /**
     * Compares comb with the odd positions of the flat pair array built by
     * getAllAliasCombinations, skipping null entries; a null comb or null array gives false.
     */
    private boolean adFindComb(String comb, String[] combinations)
    {
        boolean rve           = false;
        String leftTillEqual;

        if (comb == null)
            return rve;
        if (combinations == null)
            return rve;
        for (int i = 0; i < combinations.length - 1; i += 2)
        {
            if (combinations[i + 1] == null)
                continue;
            leftTillEqual = combinations[i+1];
            if (safeStrCmp(comb, leftTillEqual) == 0)
            {
                rve = true;
                break;
            }
        }
        return rve;
    }

    private long adFindAltMem(String member, String combination) throws EssMAPIException
    {
        long rve    = 0;
        long member1 = 0;
        long hmember = 0;
        String combinations[];

        member1 = adFindMemExact(member);
        if (member1 == 0)
            return rve;
        combinations = null;
	
        if (combinations == null)
            return rve;
        if (combination != null && combination.length() > 0)
        {
            if (adFindComb(combination, combinations))
                rve = member1;
        }
        return rve;
    }

    /**
     * Finds the member by alias in the current table; a null or empty combination accepts the hit
     * without further checks.
     */
    private long adFindMemAlt(String member, String combination) throws EssMAPIException
    {
        long rve    = 0;
        long member1 = 0;
        long hmember = 0;
        String combinations[] = null;

        member1 = adFindAltExact(member, m_curAliasTable);
        if (member1 == 0)
            return rve;
        if (combination == null || combination.length() <= 0 || adFindComb(combination, combinations))
            rve = member1;
        return rve;
    }

    /**
     * Returns the member after seed in a pre-order walk of the subtree rooted at option, or 0 when
     * the walk is done; option itself is never returned, so callers add the root separately when
     * they want it. It takes a first child if any, else a right sibling, else climbs until an
     * ancestor below option has one. Example: option R with children A (A1, A2) and B; starting
     * from R the calls give A, A1, A2, B and then 0.
     */
    private long navtrdn(long seed, long option) throws EssMAPIException
    {
        long rve    = 0;
        long child   = 0;
        long parent  = 0;
        long sibling = 0;

        if (seed == 0)
            return rve;
        child = getChild(seed);
        if (child == 0)
        {
            if (seed == option)
                return 0;
            else
                child = getRSibling(seed);
        }
        while (child == 0)
        {
            parent = getParent(seed);
            // A missing parent is treated as m_universe so the climb still ends when the subtree
            // root is the universe.
            if (parent == 0)
                parent = m_universe;
            // Reaching option, or starting from option when it has no children, ends the walk;
            // child is set to option as a marker that is turned into 0 below.
            if (parent == option || seed == option)
                child = option;
            else
            {
                sibling = getRSibling(parent);
                if (sibling == 0)
                    seed = parent;
                else
                    child = sibling;
            }
        }
        if (child == option)
            child = 0;
        rve = child;
        return rve;
    }

    /**
     * Resolves the starting member, fills result with the members the query code selects, then
     * applies paging from memberCounts. Codes 9 to 13 start from the predicate's dimension string;
     * all others start from g1. An empty start means m_universe, an unknown name throws, and an
     * unknown code throws after the start is resolved.
     */
    private long[] localAdOtlQueryMembers(String g1, EssOtlPredicate predicate, EssOtlMemberCounts memberCounts, int otlmbrs) throws EssMAPIException
    {
        long rve[] = null;
	EssLongArrayList result = new EssLongArrayList(10);

       	long hmember = 0L;
	String mbr1;
        String rp = "adOtlQueryMembers";
        switch ((int) predicate.getQuery())
        {
            case 1:
            case 2:
            case 3:
            default:
                mbr1 = g1;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                mbr1 = predicate.getDimension();
                if (mbr1 != null && mbr1.length() > 0)
                {
                    // A member below generation 1 is replaced by its dimension top, so naming any
                    // member of a dimension scopes the search to the whole dimension.
                    hmember = memfind(mbr1);
                    if (hmember == 0)
                        throw new EssMAPIException(new EssMessage(1007090, 4, mbr1, null));
                    if (m_apiInterface.qryMbrGeneration(m_hOtl, hmember) != 1)
                        hmember = dimtop(hmember);
                }
                break;
        }
        // Codes 1 to 8 and 14 and 15 resolve g1 here; for 9 to 13 the handle found above is kept.
        if (mbr1 != null && mbr1.length() != 0)
        {
            if (hmember == 0)
                hmember = memfind(mbr1);
            if (hmember == 0)
                throw new EssMAPIException(new EssMessage(1007090, 4, mbr1, null));
        }
        else
        {
            hmember = m_universe;
        }

        long memberCount = 0;
	long member      = 0;
	long temp        = 0;
        switch ((int) predicate.getQuery())
        {
            // Children of the start member in sibling order.
            case 1:
                for (member = getChild(hmember); member != 0; member = getRSibling(member))
                    result.add(member);

                break;
            // All descendants in pre-order, excluding the start member.
            case 2:
                member = hmember;
                for (; (member = navtrdn(member, hmember)) != 0; result.add(member));
                break;
            // Level-0 descendants; a start member that is already level 0 returns just itself.
            case 3:
                member = hmember;
                if (hmember == m_universe || getLevel(hmember) != 0)
                {
                    for (; (member = navtrdn(member, hmember)) != 0;)
                        if (getLevel(member) == 0)
                            result.add(member);

                }
                else
                {
                    result.add(hmember);
                }
                break;
            // Siblings including the member itself, starting from the parent's first child; a
            // dimension top's parent is m_universe, so for a top all dimension tops are returned.
            case 4:
                if (hmember != m_universe)
                {
                    member       = hmember;
                    temp         = 0;
                    if ( (temp = getParent(member)) != 0)
                        member = getChild(temp);
                    for (; member != 0; member = getRSibling(member))
                        result.add(member);

                }
                break;
            // All members of the start's dimension at the start's level: climbs to the dimension
            // top, walks its subtree and tests the top last because navtrdn never returns the
            // root.
            case 5:
                if (hmember != m_universe)
                {
                    int level1    = getLevel(hmember);
                    member         = hmember;
                    for (temp = 0; (temp = getParent(member)) != m_universe; member = temp);
                    hmember      = member;
                    for (; (member = navtrdn(member, hmember)) != 0;)
                        if (getLevel(member) == level1)
                            result.add(member);

                    if (getLevel(hmember) == level1)
                        result.add(hmember);
                }
                break;
            // Same as the level case, matching generation instead.
            case 6:
                if (hmember != m_universe)
                {
                    int gener     = getGener(hmember);
                    member         = hmember;
                    for (temp = 0; (temp = getParent(member)) != m_universe; member = temp);
                    hmember      = member;
                    for (; (member = navtrdn(member, hmember)) != 0;)
                        if (getGener(member) == gener)
                            result.add(member);

                    if (getGener(hmember) == gener)
                        result.add(hmember);
                }
                break;
            // The parent, unless the parent is m_universe.
            case 7:
                if (hmember != m_universe)
                {
                    member       = getParent(hmember);
                    if (member != m_universe)
                        result.add(member);
                }
                break;
            // The dimension top of the start member.
            case 8:
                if (hmember != m_universe)
                {
                    member         = 0;
                    for (; (member = getParent(hmember)) != m_universe; hmember = member);
                    result.add(hmember);
                }
                break;
            // Members of the named generation inside the dimension; when the name resolves to
            // generation 1 and the top qualifies, only the top is returned, and an unknown name
            // returns nothing.
            case 9:
            {
                String genLevelName = predicate.getString1();
                if (hmember == m_universe)
                    throw new EssMAPIException(new EssMessage(1007100, 4, null, null));
                if (genLevelName == null || genLevelName.length() == 0)
                    throw new EssMAPIException(new EssMessage(1007101, 4, null, null));
                EssOtlGenLevelName gen = localAdGetNamedGenLev(mbr1, true, predicate.getString1());
                if (gen != null)
                {
                    short gn = gen.getNumber();
                    member = hmember;
                    if (gn == 1 && isSameGenLevelAndVTime(hmember, gn, true))
                    {
                        result.add(hmember);
                        break;
                    }
                    for (; (member = navtrdn(member, hmember)) != 0;)
                        if (isSameGenLevelAndVTime(member, gn, true))
                            result.add(member);
                }
                break;
            }
            // Named level; here the top is checked first whatever the level number and returned
            // alone when it matches.
            case 10:
            {
                String levelName = predicate.getString1();
                if (hmember == m_universe)
                    throw new EssMAPIException(new EssMessage(1007100, 4, null, null));
                if (levelName == null || levelName.length() == 0)
                    throw new EssMAPIException(new EssMessage(1007102, 4, null, null));
                EssOtlGenLevelName gen = localAdGetNamedGenLev(mbr1, false, predicate.getString1());
                if (gen != null)
                {
                    short gn = gen.getNumber();
                    member = hmember;
                    if (isSameGenLevelAndVTime(hmember, gn, false))
                    {
                        result.add(hmember);
                        break;
                    }
                    for (; (member = navtrdn(member, hmember)) != 0;)
                        if (isSameGenLevelAndVTime(member, gn, false))
                            result.add(member);
                }
                break;
            }
            // Exact search for String1. Option 1 searches member names, 2 aliases and 4 member
            // names then aliases; 2 and 4 go table by table, with String2 optionally limiting them
            // to one table. Hits outside the named dimension are dropped, and result.contains
            // keeps a member found through several tables only once. No option bit set throws.
            case 11:
                String mbr2 = predicate.getString1();
                if (mbr2 == null || mbr2.length() == 0)
                    throw new EssMAPIException(new EssMessage(1007104, 4, null, null));
                if ( (predicate.getOptions() & 1) > 0)
                {
                    long tmp = 0;
                    if ( (tmp = adFindMemExact(mbr2)) != 0)
                    {
                        if (hmember == m_universe)
                            result.add(tmp);
                        else if (safeStrCmp(mbr1, getDimName(tmp)) == 0)
                            result.add(tmp);
                    }
                }
                else if ( (predicate.getOptions() & 2) > 0)
                {
                    String aliasTableName = predicate.getString2();
                    String curName        = m_curAliasTable;
                    for (int i = 0; i < m_numOfAliasTables; i++)
                    {
                        if (aliasTableName != null && aliasTableName.length() != 0)
                        {
                            if (safeStrCmp(aliasTableName, m_aliasTableNames[i]) != 0)
                                continue;
                        }
                        String aliasName = m_aliasTableNames[i];
                        // memaltfind looks aliases up through m_curAliasTable, so the table under
                        // test is installed for this call and the caller's table put back at the
                        // end of each iteration.
                        m_curAliasTable = aliasName;
                        long tmp = memaltfind(mbr2, null, aliasName);
                        if (tmp != 0 && !result.contains(tmp))
                        {
                            if (hmember == m_universe)
                                result.add(tmp);
                            else if (safeStrCmp(mbr1, getDimName(tmp)) == 0)
                                result.add(tmp);
                        }
                        m_curAliasTable = curName;
                    }
                }
                else if ( (predicate.getOptions() & 4) > 0)
                {
                    String curName = m_curAliasTable;
                    String curNum  = predicate.getString2();
                    for (int i = 0; i < m_numOfAliasTables; i++)
                    {
                        if (curNum != null && curNum.length() != 0)
                        {
                            if (safeStrCmp(curNum, m_aliasTableNames[i]) != 0)
                                continue;
                        }
                        // memfind tries the member name first and then the alias in the table just
                        // installed.
                        m_curAliasTable = m_aliasTableNames[i];
                        long tmp = memfind(mbr2);
                        if (tmp != 0 && !result.contains(tmp))
                        {
                            if (hmember == m_universe)
                                result.add(tmp);
                            else if (safeStrCmp(mbr1, getDimName(tmp)) == 0)
                                result.add(tmp);
                        }
                    }
                    m_curAliasTable = curName;
                }
                else
                {
                    throw new EssMAPIException(new EssMessage(1007103, 4, null, null));
                }
                break;
            case 12:
                String mbr3 = predicate.getString1();
                if (mbr3 == null || mbr3.length() == 0)
                    throw new EssMAPIException(new EssMessage(1007108, 4, null, null));
                // Wildcard search over the start's subtree with the case sensitivity set by the
                // caller.
                adQueryMemberWildCardSearch(hmember, predicate, result);
                break;
            case 13:
                if (predicate.getString1() == null && predicate.getString2() == null)
                {
                    throw new EssMAPIException(new EssMessage(1007105, 4, null, null));
                }
                else
                {
                    // UDA match; the start must be a dimension top, which adQueryMemberUDA checks.
                    adQueryMemberUDA(hmember, predicate, result);
                    break;
                }
            // Ancestors from the parent upward, stopping before m_universe.
            case 14:
                if (hmember != m_universe)
                {
                    member = getParent(hmember);
                    for (; member != m_universe; member = getParent(member))
                        result.add(member);

                }
                break;
            // Every enabled DTS member, as handles 1 to n.
            case 15:
                if (m_vtimeary == null)
                    m_vtimeary = m_apiInterface.OtlGetEnabledDTSMembers(m_hOtl);
                if (m_vtimeary != null)
                {
                    for (int i = 0; i < m_vtimeary.length; i++)
                        result.add(i + 1);

                }
                break;
            default:
                throw new EssMAPIException(new EssMessage(1007106, 4, new StringBuffer().append("").append(predicate.getQuery()).toString(), null));
        }
        // Paging: totalCount is everything found; the return count is what lies past start, capped
        // by maxCount unless maxCount is 0. Example: 10 found with start 3 and max 4 leaves 7
        // available, returns 4, taken from positions 3 to 6.
        memberCount = result.size();
        memberCounts.setTotalCount(memberCount);
        long cnt  = 0L;
        if (memberCount > memberCounts.getStart())
            cnt = memberCount - memberCounts.getStart();
        if (memberCounts.getMaxCount() == 0L)
            memberCounts.setReturnCount(cnt);
        else
            memberCounts.setReturnCount(cnt > memberCounts.getMaxCount() ? memberCounts.getMaxCount() : cnt);
        // Count-only requests report a return count of 0 and return no array.
        if ( (predicate.getOptions() & 8L) > 0L)
            memberCounts.setReturnCount(0L);
        else
        {
            int strt  = (int) memberCounts.getStart();
            int count = (int) memberCounts.getReturnCount();
            // When nothing lies past start the method returns null rather than an empty array.
            if (count > 0)
            {
                rve = new long[count];
                for (int i = strt; i < strt + count; i++)
                    rve[i - strt] = result.get(i);

            }
        }
        return rve;
    }

    /**
     * Requires hmember to be a dimension top, otherwise throws with its name. Visits the top, then
     * every descendant in navtrdn order, and keeps members whose UDA list contains String1 or
     * String2 under safeStrCmp; with neither string set nothing is added.
     */
    private void adQueryMemberUDA(long hmember, EssOtlPredicate predicate, EssLongArrayList result) throws EssMAPIException
    {
        boolean ifHaveMember1 = false;
        boolean ifHaveMember2 = false;
        boolean matchMember1 = false;
        boolean matchMember2 = false;
        boolean matched = false;
        long mbr = hmember;
        String myattr[] = null;

        if (getParent(mbr) != m_universe)
            throw new EssMAPIException(new EssMessage(1007107, 4, getMemberName(hmember), null));
        String m1 = predicate.getString1();
        String m2 = predicate.getString2();
        if (m1 != null && m1.length() != 0)
            ifHaveMember1 = true;
        if (m2 != null && m2.length() != 0)
            ifHaveMember2 = true;
        if (!ifHaveMember1 && !ifHaveMember2)
            return;
        do
        {
            matchMember1 = false;
            matchMember2 = false;
            matched = false;
            myattr = getUserAttributes(mbr);
            if (myattr != null)
            {
                for (int i = 0; i < myattr.length; i++)
                {
                    if (ifHaveMember1 && safeStrCmp(m1, myattr[i]) == 0)
                        matchMember1 = true;
                    if (ifHaveMember2 && !matchMember1 && safeStrCmp(m2, myattr[i]) == 0)
                        matchMember2 = true;
                    if (matchMember1 || matchMember2)
                    {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched)
                result.add(mbr);

        }
        while ( (mbr = navtrdn(mbr, hmember)) != 0);
    }

    /**
     * Copies the member, given by handle or name, and the input, output and operation codes into a
     * predicate, checks the value for the operation, resolves the handle and runs
     * adOtlQueryAttributes. Returns null when nothing is found, including when opcode 7 cannot
     * resolve the member. Opcodes 0 to 5 need an attribute of data type 8, 9, 10 or 11; a missing
     * attribute gives type 0 and is rejected.
     */
    public long[] adReqOutlineQueryAttributes(EssOtlAttributeQuery query) throws EssMAPIException
    {
        long ret[]             = null;
        long eqvmember      = 0L;
        int ulAttrModuleProp = 0x5c;
        AdAttrPredicate predicate = new AdAttrPredicate();
        EssAttributeValue value = null;
        if (query.getBInputMemberIsHandle())
        {
            long mbrHandle = query.getHMember();
            if (mbrHandle == 0L)
                throw new EssMAPIException(new EssMessage(1060014, 4));
            String mbrName = getMemberName(mbrHandle);
            predicate.setString1(mbrName);
        }
        else
        {
            String mbrName1 = query.getMember();
            if (mbrName1 == null)
                throw new EssMAPIException(new EssMessage(1060014, 4));
            predicate.setString1(mbrName1);
        }
        predicate.setInputType(query.getInputMemberType());
        predicate.setOutputType(query.getOutputMemberType());
        predicate.setOpcode(query.getOperation());
        switch (predicate.getOpcode())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                EssAttributeValue av = query.getAttribute();
                short ldatatype = 0;
                if (av != null)
                    ldatatype = av.getDataType();
                predicate.setAttrDataType(ldatatype);
                predicate.setAttributeValue(av);
                switch (predicate.getAttrDataType())
                {
                    case 8:
                    case 9:
                    case 11:
                        break;

                    // For type 10 the string also goes into String2, which adOtlQueryAttributes
                    // resolves as a member.
                    case 10:
                        predicate.setString2(av.getStrData());
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4));
                }
                break;

            case 6:
                break;

            // Opcode 7 replaces the given name with the outline's own member name, so an alias
            // becomes a member name; for input types 9 and 11 that name also becomes a
            // string-typed attribute value.
            case 7:
                eqvmember = memfindmulti(predicate.getString1());
                if (eqvmember == 0L)
                    return null;
                predicate.setString1(getMemberName(eqvmember));
                if (predicate.getInputType() == 9 || predicate.getInputType() == 11)
                {
                    predicate.setAttrDataType(10);
                    value = new EssAttributeValue();
                    value.setDataType((short) 10);
                    value.setStrData(predicate.getString1());
                    predicate.setAttributeValue(value);
                }
                break;

            default:
                throw new EssMAPIException(new EssMessage(1007129, 4));
        }
        EssLongArrayList rsvp = new EssLongArrayList();
        // For opcode 7 the handle is already known; otherwise it is looked up here with
        // memfindmulti so any alias table may match.
        if (eqvmember == 0L && predicate.getString1() != null)
            eqvmember = memfindmulti(predicate.getString1());
        adOtlQueryAttributes(predicate, rsvp, eqvmember);
        if (rsvp.size() > 0)
            ret = rsvp.toArray();
        return ret;
    }

    /**
     * Chooses one mapping from the input and output codes: 5 to 9 uses mapping 1, 7 to 11 mapping
     * 2, 11 to 7 mapping 8, and 9 to 5 mapping 4 with sorted output. Pairs within one family, both
     * of 9 and 11 or both of 5 and 7, throw; any other pair yields nothing.
     */
    private void adOtlQueryAttributes(AdAttrPredicate predicate, EssLongArrayList rsvp, long eqvmember) throws EssMAPIException
    {
        String mbr1 = predicate.getString1();
        String mbr2 = predicate.getString2();
        long aggmember = 0L;
        long agg2member = 0L;
        long attrmember = 0L;
        long attr2member = 0L;
        if (mbr2 != null)
            attr2member = memfindmulti(mbr2);
        int input = predicate.getInputType();
        int output = predicate.getOutputType();
        if (input == 5 || input == 7)
        {
            aggmember = eqvmember;
            agg2member = attr2member;
            // A dimension top given as a 5 or 7 input switches the request to the 7 to 11 mapping.
            if (aggmember != 0L && aggmember == dimtop(aggmember))
            {
                predicate.setInputType(7);
                predicate.setOutputType(11);
                input = predicate.getInputType();
                output = predicate.getOutputType();
            }
        }
        if (input == 11 || input == 9)
        {
            attrmember = eqvmember;
        }

        if ( (input == 9 || input == 11) && (output == 9 || output == 11)
             || (input == 5 || input == 7) && (output == 5 || output == 7))
            throw new EssMAPIException(new EssMessage(1030729,4));
            
        if (input == 5 && output == 9)
        {
            predicate.setMappingType(1);
            adAttributeQueryMemberToAttribute(predicate, rsvp, aggmember);
        }
	
        if (input == 7 && output == 11)
        {
            predicate.setMappingType(2);
            adAttributeQueryMemberToAttribute(predicate, rsvp, aggmember);
        }
        if (input == 11 && output == 7)
        {
            predicate.setMappingType(8);
            adAttributeQueryAttributeToMember(predicate, rsvp, attrmember, false);
        }
        if (input == 9 && output == 5)
        {
            predicate.setMappingType(4);
            adAttributeQueryAttributeToMember(predicate, rsvp, attrmember, true);
        }
    }

    /**
     * For string values the attribute named in the value must resolve or an error naming it is
     * thrown. Mapping 1 returns the attributes associated with the base member: all of them for
     * data type 0 or 8, otherwise only the one equal to the resolved attribute. Mapping 2 works
     * with dimension tops: type 0 returns each attribute's top, type 8 the attributes themselves,
     * and other types add the resolved attribute's top once per associated attribute sharing its
     * dimension.
     */
    private void adAttributeQueryMemberToAttribute(AdAttrPredicate predicate, EssLongArrayList rsvp, long aggmember) throws EssMAPIException
    {
	long attrmember = 0;
	long attrs[];

	attrmember = 0;
	if (predicate.getAttrDataType() == 10)
        {
            attrmember = memfindmulti(predicate.getAttributeValue().getStrData());

            if (attrmember == 0)
                throw new EssMAPIException(new EssMessage(1007090, 4, predicate.getAttributeValue().getStrData(), null));
        }

        switch (predicate.getMappingType())
        {
            case 4:
            case 8:
            default:
                break;

            case 1:
                attrs = m_apiInterface.OtlGetAssociatedAttributes(m_hOtl, aggmember);
                if (attrs == null || attrs.length <= 0)
                    break;
                if (predicate.getAttrDataType() == 0)
                {
                    for (int i = 0; i < attrs.length; i++)
                        rsvp.add(attrs[i]);

                    break;
                }
                if (predicate.getAttrDataType() == 8)
                {
                    for (int i = 0; i < attrs.length; i++)
                        rsvp.add(attrs[i]);

                }
                else if (attrs != null && attrs.length > 0)
                {
                    for (int i = 0; i < attrs.length; i++)
                        if (attrs[i] == attrmember)
                            rsvp.add(attrs[i]);

                }
                break;

            case 2:
                attrs = m_apiInterface.OtlGetAssociatedAttributes(m_hOtl, aggmember);
                if (attrs == null || attrs.length <= 0)
                    break;
                if (predicate.getAttrDataType() == 0)
                {
                    for (int i = 0; i < attrs.length; i++)
                        rsvp.add(dimtop(attrs[i]));

                    break;
                }
                if (predicate.getAttrDataType() == 8)
                {
                    for (int i = 0; i < attrs.length; i++)
                        rsvp.add(attrs[i]);

                }
                else if (attrs != null && attrs.length > 0)
                {
                    // Example: two associated attributes in the same attribute dimension as the
                    // resolved one add that dimension top twice.
                    long attrdimtop = dimtop(attrmember);
                    for (int i = 0; i < attrs.length; i++)
                    {
                        long attrtop = dimtop(attrs[i]);
                        if (attrs[i] == attrmember || attrs[i] == attrdimtop || attrtop == attrmember || attrdimtop == attrtop)
                            rsvp.add(attrdimtop);
                    }

                }
                break;
        }
    }

    /**
     * Throws when the attribute handle is 0. Mapping 4 with opcode 7 descends along first children
     * to a leaf and collects base members associated with it and each right sibling, stopping
     * after the first when the attribute is itself level 0. Other opcodes walk the attribute
     * dimension from its top and collect base members of every member whose value satisfies the
     * predicate. Mapping 8 returns the base members associated with the attribute's dimension top.
     */
    private void adAttributeQueryAttributeToMember(AdAttrPredicate predicate, EssLongArrayList rsvp, long attrmember, boolean order) throws EssMAPIException
    {
        if (attrmember == 0L)
            throw new EssMAPIException(1030008);

        
        switch (predicate.getMappingType())
        {
            case 4:
                if (predicate.getOpcode() == 7)
                {
                    long tmem = 0L;
                    long mem = 0L;
                    long attrLev = getLevel(attrmember);
                    for (mem = attrmember; (tmem = getChild(mem)) != 0L; mem = tmem);

                    for (; mem != 0L; mem = getRSibling(mem))
                    {
                        long attrs[] = m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, mem);
                        if (attrs != null && attrs.length > 0)
                        {
                            for (int j = 0; j < attrs.length; j++)
                                rsvp.add(attrs[j]);
			    
                        }
                        if (attrLev == 0)
                            break;
                    }
                }
                else
                {
                    long mem = 0L;
                    long dimtop = dimtop(attrmember);
                    // navtrdn never returns the top itself, so only members below the dimension
                    // top are compared.
                    for (mem = dimtop; (mem = navtrdn(mem, dimtop)) != 0L;)
                    {
                        EssAttributeValue memberValue = getMemberInfo(mem).getAttribute();
			
                        if (ifPredicateQualifies(memberValue, predicate.getAttributeValue(), predicate.getOpcode(), predicate.getAttrDataType()))
                        {
                            long attrs[] = m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, mem);
                            if (attrs != null && attrs.length > 0)
                            {
                                for (int i = 0; i < attrs.length; i++)
                                    rsvp.add(attrs[i]);

                            }
                        }
                    }
                }
                // Only the mapping-4 caller passes true; the collected handles are replaced by the
                // array otlmembersort returns.
                if (order == true)
                {
                    long input[] = rsvp.toArray();
                    long results[] = (new EssQuickSort(m_hOtl, m_apiInterface)).otlmembersort(input, false);
		    
                    rsvp.clear();
                    for (int i = 0; i < results.length; i++)
                        rsvp.add(results[i]);

                }
                break;

            case 8:
                long tattrs[] = null;
                // The attribute's dimension top is used, so every attribute in that dimension maps
                // to the same base members.
                tattrs = m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, dimtop(attrmember));
                if (tattrs != null && tattrs.length > 0)
                {
                    for (int i = 0; i < tattrs.length; i++)
                        rsvp.add(tattrs[i]);

                }
                break;
        }

    }

    /**
     * Returns one member field, chosen by a single field code, wrapped in EssOtlFieldInfo.
     * Accepted codes are 1 to 0x40000000 plus 0x80000001, 0x80000002, 0x80000004, 0x80000008,
     * 0x80000010 and 0x80000020; others, or in-range codes without a case such as 3, throw. The
     * switch uses the int cast, so 0x80000001 arrives as -2147483647. Info-record fields fall back
     * to 0 or false when no record exists. An InstantiationException from EssOtlFieldInfo makes
     * the method return null.
     */
    public EssOtlFieldInfo adShrOtlGetMemberField(long member, long field) throws EssMAPIException
    {
        int intValue = 0;
        boolean boolValue = false;
        Serializable vval = null;

        EssOtlFieldInfo ret = null;
        if ( ( (field < 1L || field > 0x40000000) && field != 0x80000001
               && field != 0x80000002 && field != 0x80000004
               && field != 0x80000008 && field != 0x80000010
               && field != 0x80000020) || field == 0L)
            throw new EssMAPIException(new EssMessage(1060120, 4));
        switch ((int) field)
        {
            case 1:
                vval = getMemberName(member);
                break;

            case 2:
                vval = new Short( (short) getLevel(member));
                break;

            case 4:
                vval = new Short( (short) getGener(member));
                break;

            case 8:
                short istor = 0;
                EssOtlMemberInfo minfo = getMemberInfo(member);
                if (minfo != null)
                    istor = minfo.getConsolidation();
                vval = new Short(istor);
                break;

            case 16:
                boolValue = false;
                EssOtlMemberInfo minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    boolValue = minfo_.getIfTwoPass();
                vval = new Boolean(boolValue);
                break;

            case 32:
                boolValue = false;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    boolValue = minfo_.getIfExpense();
                vval = new Boolean(boolValue);
                break;

            case 64:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getConversion();
                vval = new Short(istor);
                break;

            case 128:
                minfo_ = null;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    vval = minfo_.getCurMember();
                break;

            case 256:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getTimeBalance();
                vval = new Short(istor);
                break;

            case 512:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getSkip();
                vval = new Short(istor);
                break;

            case 1024:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getShare();
                vval = new Short(istor);
                break;

            case 2048:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getStorage();
                vval = new Short(istor);
                break;

            case 4096:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getCategory();
                vval = new Short(istor);
                break;

            case 8192:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getStorageCategory();
                vval = new Short(istor);
                break;

            case 16384:
                minfo_ = null;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    vval = minfo_.getComment();
                break;

            case 65536:
                // Member number from qryActualMbrNumber rather than from the info record used by
                // the DTS variant.
                intValue = m_apiInterface.qryActualMbrNumber(m_hOtl, member);
                vval = new Integer(intValue);
                break;

            case 131072:
                EssOtlMemberInfo minfo__ = null;
                minfo__ = getMemberInfo(member);
                if (minfo__ != null)
                    vval = minfo__.getDimName();
                break;

            case 262144:
                intValue = m_apiInterface.qryMbrDimNumber(m_hOtl, member);
                vval = new Integer(intValue);
                break;

            case 524288:
                String altName = null;
                // Alias from the API with a null table name, as in case 268435456.
                vval = m_apiInterface.OtlGetMemberAlias(m_hOtl, member, altName);
                break;

            // Neighbours are returned as names: right sibling, left sibling, parent and first
            // child; a missing neighbour leaves the value null, and a parent of m_universe counts
            // as missing.
            case 1048576:
                long sib = getRSibling(member);
                if (sib != 0L)
                    vval = getMemberName(sib);
                break;

            case 2097152:
                sib = getLSibling(member);
                if (sib != 0L)
                    vval = getMemberName(sib);
                break;

            case 4194304:
                long par = getParent(member);
                if (par != 0L && par != m_universe)
                    vval = getMemberName(par);
                break;

            case 8388608:
                long chl = getChild(member);
                if (chl != 0L)
                    vval = getMemberName(chl);
                break;

            case 16777216:
                // Only the first UDA of the member is returned.
                String uda[] = m_apiInterface.OtlGetUserAttributes(m_hOtl, member);
                if (uda != null && uda.length > 0)
                    vval = uda[0];
                break;

            case 33554432:
                String form = null;
                form = m_apiInterface.OtlGetMemberFormula(m_hOtl, member);
                vval = form;
                break;

            case 67108864:
                form = null;
                form = m_apiInterface.OtlGetMemberLastFormula(m_hOtl, member);
                vval = form;
                break;

            case 134217728:
                String comente = null;
                comente = m_apiInterface.OtlGetMemberCommentEx(m_hOtl, member);
                vval = comente;
                break;

            case 268435456:
                altName = null;
                altName = m_apiInterface.OtlGetMemberAlias(m_hOtl, member, altName);
                vval = altName;
                break;

            case 536870912:
                intValue = m_apiInterface.qryMbrValid(m_hOtl, member);
                vval = new Integer(intValue);
                break;

            case 1073741824:
                boolValue = m_apiInterface.qryMbrCurrConvDB(m_hOtl, member);	    
                vval = new Boolean(boolValue);
                break;

            case -2147483647:
                intValue = m_apiInterface.qryMbrStatus(m_hOtl, member);
                vval = new Integer(intValue);
                break;

            case -2147483646:
                boolValue = false;
                EssOtlMemberInfo minfo___ = getMemberInfo(member);
                if (minfo___ != null)
                    boolValue = minfo___.getIfAttributed();
                vval = new Boolean(boolValue);
                break;

            // 32769 lies in the accepted range though it is not a single bit; it yields the child
            // count from the info record as an Integer.
            case 32769:
                long lchld = 0;
                EssOtlMemberInfo minfo____ = getMemberInfo(member);
                if (minfo____ != null)
                    lchld = minfo____.getChildCount();
                vval = new Integer( (int) lchld);
                break;

            case -2147483616:
                EssAttributeValue objval = null;
                minfo___ = getMemberInfo(member);
                if (minfo___ != null)
                    boolValue = minfo___.getIfAttributed();
                objval = minfo___.getAttribute();
                vval = objval;
                break;

            default:
                throw new EssMAPIException(new EssMessage(1060120, 4));
        }
        try
        {
            ret = new EssOtlFieldInfo(vval, field);
        }
        catch (InstantiationException e)
        {
        }
        return ret;
    }

    /**
     * Same code checks and return contract as adShrOtlGetMemberField, for DTS handles: level,
     * generation, member and dimension numbers come from the info record; alias, neighbour, UDA,
     * formula and comment fields are null; the validity, currency and status fields are fixed
     * values.
     */
    public EssOtlFieldInfo adShrOtlDTSGetMemberField(long member, long field) throws EssMAPIException
    {
        int intValue = 0;
        boolean boolValue = false;
        Serializable vval = null;

        EssOtlFieldInfo ret = null;
        if ( ( (field < 1L || field > 0x40000000) && field != 0x80000001
               && field != 0x80000002 && field != 0x80000004
               && field != 0x80000008 && field != 0x80000010
               && field != 0x80000020) || field == 0L)
            throw new EssMAPIException(new EssMessage(1060120, 4));
        switch ((int) field)
        {
            case 1:
                vval = getMemberName(member);
                break;

            case 2:
                short level1 = 0;
                EssOtlMemberInfo minfo = getMemberInfo(member);
                if (minfo != null)
                    level1 = minfo.getLevel();
                vval = new Short(level1);
                break;

            case 4:
                short gener = 0;
                minfo = getMemberInfo(member);
                if (minfo != null)
                    gener = minfo.getGen();
                vval = new Short(gener);
                break;

            case 8:
                short istor = 0;
                minfo = getMemberInfo(member);
                if (minfo != null)
                    istor = minfo.getConsolidation();
                vval = new Short(istor);
                break;

            case 16:
                boolValue = false;
                EssOtlMemberInfo minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    boolValue = minfo_.getIfTwoPass();
                vval = new Boolean(boolValue);
                break;

            case 32:
                boolValue = false;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    boolValue = minfo_.getIfExpense();
                vval = new Boolean(boolValue);
                break;

            case 64:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getConversion();
                vval = new Short(istor);
                break;

            case 128:
                minfo_ = null;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    vval = minfo_.getCurMember();
                break;

            case 256:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getTimeBalance();
                vval = new Short(istor);
                break;

            case 512:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getSkip();
                vval = new Short(istor);
                break;

            case 1024:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getShare();
                vval = new Short(istor);
                break;

            case 2048:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getStorage();
                vval = new Short(istor);
                break;

            case 4096:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getCategory();
                vval = new Short(istor);
                break;

            case 8192:
                istor = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    istor = minfo_.getStorageCategory();
                vval = new Short(istor);
                break;

            case 16384:
                minfo_ = null;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    vval = minfo_.getComment();
                break;

            case 65536:
                intValue = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    intValue = (int) minfo_.getMemNumber();
                vval = new Integer(intValue);
                break;

            case 131072:
                EssOtlMemberInfo minfo__ = null;
                minfo__ = getMemberInfo(member);
                if (minfo__ != null)
                    vval = minfo__.getDimName();
                break;

            case 262144:
                intValue = 0;
                minfo_ = getMemberInfo(member);
                if (minfo_ != null)
                    intValue = (int) minfo_.getDimNumber();
                vval = new Integer(intValue);
                break;

            case 524288:
            case 1048576:
            case 2097152:
            case 4194304:
            case 8388608:
            case 16777216:
            case 33554432:
            case 67108864:
            case 134217728:
            case 268435456:
                vval = null;
                break;

            case 536870912:
                vval = new Integer(1);
                break;

            case 1073741824:
                boolValue = false;
                vval = new Boolean(boolValue);
                break;

            // 320 is the same status that getMemberInfoForDTSMember writes.
            case -2147483647:
                vval = new Integer(320);
                break;

            case -2147483646:
                boolValue = false;
                EssOtlMemberInfo minfo___ = getMemberInfo(member);
                if (minfo___ != null)
                    boolValue = minfo___.getIfAttributed();
                vval = new Boolean(boolValue);
                break;

            case 32769:
                long lchld = 0;
                minfo = getMemberInfo(member);
                if (minfo != null)
                    lchld = minfo.getChildCount();
                vval = new Integer( (int) lchld);
                break;

            case -2147483616:
                EssAttributeValue oldval = null;
                minfo___ = getMemberInfo(member);
                if (minfo___ != null)
                    boolValue = minfo___.getIfAttributed();
                oldval = minfo___.getAttribute();
                vval = oldval;
                break;

            default:
                throw new EssMAPIException(new EssMessage(1060120, 4));
        }
        try
        {
            ret = new EssOtlFieldInfo(vval, field);
        }
        catch (InstantiationException e)
        {
        }
        return ret;
    }

    /**
     * Option 1 matches member names, 2 matches aliases and 4 matches both; 1 together with 2
     * throws, and none of the three throws. A pattern starting with '*' skips matching: options 1
     * and 4 take the whole subtree, option 2 the subtree members with a non-empty alias in the
     * selected tables. The collected handles are then sorted and duplicates removed.
     */
    private void adQueryMemberWildCardSearch(long hmember, EssOtlPredicate predicate, EssLongArrayList rsvp) throws EssMAPIException
    {
        String mbr1 = predicate.getString1();
        if (mbr1 != null)
        {
            if (mbr1.length() == 0)
                throw new EssMAPIException(new EssMessage(1007108, 4));
        }
        long options = predicate.getOptions();
        if ( (options & 1) > 0 && (options & 2) > 0)
            throw new EssMAPIException(new EssMessage(1007110, 4));
        if ( (options & 1) <= 0 && (options & 2) <= 0 && (options & 4) <= 0)
        {
            throw new EssMAPIException(new EssMessage(1007103, 4));
        }
        if (mbr1.charAt(0) == AD_MBR_QUERY_WILDCHARACTER)
        {
            if ( (options & 1) > 0 || (options & 4) > 0)
                addDTSAndIDescendents(hmember, rsvp);
            else if ( (options & 2) > 0)
            {
                String altName = predicate.getString2();
                String tmplst = null;


                String curName = m_curAliasTable;

                EssLongArrayList mbrList = new EssLongArrayList(20);
                // Subtree in post-order, plus the DTS handles when hmember is the outline's first
                // member.
                addDTSAndIDescendents(hmember, mbrList);
                // A null or empty String2 uses every alias table; otherwise only the table with
                // that name.
                for (int i = 0; i < m_numOfAliasTables; i++)
                {
                    if (altName == null || altName.length() == 0)
                    {
                        ;
                    }
                    else
                    {
                        if (safeStrCmp(altName, m_aliasTableNames[i]) != 0)
                            continue;
                    }
                    m_curAliasTable = m_aliasTableNames[i];
                    for (int ist = 0; ist < mbrList.size(); ist++)
                    {
                        if ( (tmplst = adFindAliasMbr(mbrList.get(ist))) != null
                             && tmplst.length() > 0)
                            rsvp.add(mbrList.get(ist));
                    }
                }
                m_curAliasTable = curName;
            }
            else
            {
                throw new EssMAPIException(new EssMessage(1007103, 4, null, null));
            }
        }
        else
        {
            EssLongArrayList mbrList = new EssLongArrayList(20);


            if ( (options & 1) > 0 || (options & 4) > 0)
            {
                addDTSAndIDescendents(hmember, mbrList);
                for (int i = 0; i < mbrList.size(); i++)
                {
                    if (adMemberQueryWildCardMatch(predicate, getMemberName(mbrList.get(i))))
                        rsvp.add(mbrList.get(i));
                }
            }
            // Under option 4 mbrList still holds the subtree from the name pass, so aliases are
            // tested on the same members; under option 2 it is filled here.
            if ( (options & 2) > 0 || (options & 4) > 0)
            {
                String altName = predicate.getString2();
                String tmplst = null;


                String curName = m_curAliasTable;
                if ( (options & 2) > 0)
                    addDTSAndIDescendents(hmember, mbrList);
                for (int i = 0; i < m_numOfAliasTables; i++)
                {
                    if (altName == null || altName.length() == 0)
                    {
                    }
                    else
                    {
                        if (safeStrCmp(altName, m_aliasTableNames[i]) != 0)
                            continue;
                    }
                    m_curAliasTable = m_aliasTableNames[i];
                    for (int ist = 0; ist < mbrList.size(); ist++)
                    {
                        if ( (tmplst = adFindAliasMbr(mbrList.get(ist))) != null
                             && tmplst.length() > 0)
                            if (adMemberQueryWildCardMatch(predicate, tmplst))
                                rsvp.add(mbrList.get(ist));
                    }
                }
                m_curAliasTable = curName;
            }
        }
        if (rsvp.size() > 0)
        {
            // Sorting places entries with equal member numbers next to each other, so the pass
            // below only inspects the run that follows each entry.
            long lstCompare[] = (new EssQuickSort(m_hOtl, m_apiInterface)).otlmembersort(rsvp.toArray(), true);
            int iIndex     = 0;
            int iAnother   = 0;
            long lstLast    = 0L;
            long lstCurrent = 0L;
            long lDim       = 0L;
            long lMem       = 0L;
            long lDimCurrent= 0L;
            long lMemCurrent= 0L;
            int iMax        = lstCompare.length;
            rsvp.clear();
            for (int i = 0; i < iMax; i++)
                rsvp.add(lstCompare[i]);

            // drop duplicates: same member number within the same dimension
            for (iIndex = 0; iIndex < iMax; iIndex++)
            {
                // Within the run of equal member numbers, later entries of the same dimension are
                // removed; iAnother and iMax step back so no entry is skipped. Example: under
                // option 4 a member matched by both its name and its alias appears twice and one
                // copy remains.
                lstCurrent = rsvp.get(iIndex);
                lMem       = getMemNo(lstCurrent);
                lDim       = getDimNo(lstCurrent);

                iAnother = iIndex;
                while (++iAnother < iMax)
                {
                    lstLast    = rsvp.get(iAnother);
                    lMemCurrent= getMemNo(lstLast);
                    if (lMemCurrent != lMem)
                        break;
                    lDimCurrent = getDimNo(lstLast);
                    if (lDimCurrent == lDim)
                    {
                        rsvp.remove(iAnother);
                        iAnother--;
                        iMax--;
                    }
                }
            }
        }
    }

    /**
     * Compares exactly when m_casesensitive is set, otherwise after Character.toLowerCase on both
     * characters.
     */
    private boolean ad_match_character(char p, char s)
    {
        if (m_casesensitive)
            return p == s ? true : false;
        else
            return (Character.toLowerCase(p) == Character.toLowerCase(s)) ?
                true : false;
    }

    /**
     * Walks pattern and name together: '?' matches any character and '*' returns true at once. A
     * match needs both strings to end together, or the name to end just before a '*'. Example:
     * "Q?" matches "Q1", "Q" does not match "Q1", "Jan*" matches "January", and "Q*" matches "Q".
     * An empty name or pattern gives false.
     */
    private boolean adMemberQueryWildCardMatch(EssOtlPredicate predicate, String str)
    {
        boolean rve    = false;
        int p_index = 0;
        int s_index = 0;

        if (str == null || str.length() == 0)
            return false;
        String predicateStr = predicate.getString1();
        int predicateStrLen = predicateStr.length();
        int strLen          = str.length();
        if (predicateStrLen == 0)
            return false;
        
	for (; p_index < predicateStrLen; p_index++,s_index++)
        {
            char p_char = predicateStr.charAt(p_index);
            char s_char = str.charAt(s_index);
            
            if (p_char == AD_MBR_QUERY_WILDCHARACTER)
            {
                rve = true;
                break;
            }
            if (p_char != AD_MBR_QUERY_WILDCARD2
                && !ad_match_character(p_char, s_char))
                break;
            // Pattern used up while the name still has characters: no match.
            if (p_index + 1 == predicateStrLen && s_index + 1 < strLen)
                break;
            if (s_index + 1 == strLen)
            {
                if (p_index + 1 != predicateStrLen
                    && predicateStr.charAt(p_index + 1) != AD_MBR_QUERY_WILDCHARACTER)
                    break;
                rve = true;
                break;
            }
        }
        return rve;
    }

    /**
     * DTS handles take the dimension number from their info record, other handles from
     * qryMbrDimNumber.
     */
    private long getDimNo(long hmember) throws EssMAPIException
    {
        if (hmember <= 8)
            return m_apiInterface.OtlGetMemberInfo(m_hOtl, hmember).getDimNumber();
        else
            return m_apiInterface.qryMbrDimNumber(m_hOtl, hmember);
    }

    /**
     * DTS handles take the member number from their info record, other handles from qryMbrNumber.
     */
    private long getMemNo(long hmember) throws EssMAPIException
    {
        if (hmember <= 8)
            return m_apiInterface.OtlGetMemberInfo(m_hOtl, hmember).getMemNumber();
        else
            return m_apiInterface.qryMbrNumber(m_hOtl, hmember);
    }

    private long getActualMemNo(long hmember) throws EssMAPIException
    {
        return m_apiInterface.qryActualMbrNumber(m_hOtl, hmember);
    }

    /**
     * Alias in m_curAliasTable; DTS handles are looked up through their member name, so callers
     * install the wanted table before calling.
     */
    private String adFindAliasMbr(long hmember) throws EssMAPIException
    {
        if (hmember <= 8)
            return m_apiInterface.OtlGetDTSMemberAlias(m_hOtl, getMemberName(hmember), m_curAliasTable);
        else
            return m_apiInterface.OtlGetMemberAlias(m_hOtl, hmember, m_curAliasTable);
    }

    /*package*/long otlLowLeft(long hmember) throws EssMAPIException
    {
        // Follows first children from hmember down to a leaf; a childless member is returned as it
        // is.
        long curmem = hmember;
        long child  = 0;

        for (child = getChild(curmem); child != 0; curmem = child,child = getChild(curmem));
        return curmem;
    }

    /**
     * Adds the subtree in post-order, then every enabled DTS handle when hmember is the outline's
     * first member.
     */
    private void addDTSAndIDescendents(long hmember, EssLongArrayList rsvp) throws EssMAPIException
    {
	addIDescendents(hmember, rsvp);
	if ( (hmember == m_apiInterface.OtlGetFirstMember(m_hOtl)))
        {
	    if ( (m_vtimeary == null))
	        m_vtimeary = m_apiInterface.OtlGetEnabledDTSMembers(m_hOtl);
	    if ( (m_vtimeary != null))
            {
	        for (int i = 0; i < m_vtimeary.length; i++)
		    rsvp.add(i + 1);
	    }

	}
    }

    /**
     * Post-order walk: start at the lowest-left leaf, add it, move to the lowest-left leaf of its
     * right sibling or else to its parent, and stop on returning to hmember, which is added last
     * unless it is m_universe. Example: R with children A (A1, A2) and B gives A1, A2, A, B, R. A
     * childless member yields only itself.
     */
    private void addIDescendents(long hmember, EssLongArrayList rsvp) throws EssMAPIException
    {
	long curmem = otlLowLeft(hmember);
	long rtrn   = 0;
		
	while (curmem != hmember)
        {
	    rsvp.add(curmem);
	    if ( (rtrn = getRSibling(curmem)) != 0)
	        curmem = otlLowLeft(rtrn);
	    else
	        curmem = getParent(curmem);
	}
	if (hmember != m_universe)
	    rsvp.add(hmember);
    }

    public EssOtlQueryMembersExResult adQueryMembersEx(String querystring, long maxResults) throws EssMAPIException
    {
        ArrayList queryErrorList   = new ArrayList();
        ArrayList varList          = new ArrayList();
        int idx       = 0;
        int len       = 0;
        EssOtlQueryMembersExResult rtrn = null;
        if (querystring == null || ( (len = querystring.length()) <= 0))
        {
            throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_member_selection_string", querystring));
        }
        for (idx = 0; idx < len; idx++)
        {
            char charachter = querystring.charAt(idx);
            if (charachter == '(' || charachter == ')')
            {
                varList.add(new Character(charachter));
            }
            else if (charachter == '@')
            {
                EssLongArrayList mbrlst     = new EssLongArrayList();
                // executeFunction returns the index just past the function's closing parenthesis;
                // the decrement offsets the loop's own increment.
                idx = executeFunction(querystring, idx, mbrlst, queryErrorList);
                varList.add(mbrlst);
                idx--;
            }
            else if (!Character.isSpaceChar(charachter) && charachter != ',')
            {
                boolean ltrl     = false;
                // A quoted token starts after the quote and ends at the next quote, which the loop
                // increment then steps over, so names containing spaces or commas can be written
                // in quotes.
                if (charachter == '"')
                {
                    ltrl = true;
                    idx++;
                    charachter = querystring.charAt(idx);
                }
                int tmp  = idx;
                if (!ltrl)
                {
                    while (idx < len)
                    {
                        charachter = querystring.charAt(idx);
                        // Unquoted tokens end at a space, a comma or ')'.
                        if (Character.isSpaceChar(charachter) || charachter == ',' || charachter == ')')
                            break;
                        idx++;
                    }
                }
                else
                {
                    while (idx < len && (charachter = querystring.charAt(idx)) != '"')
                        idx++;
                }
                String tmpStr = querystring.substring(tmp, idx);
                // A ')' that ended the token is revisited on the next pass so it is pushed as a
                // parenthesis.
                if (charachter == ')')
                    idx--;
                tmpStr = tmpStr.trim();
                if (tmpStr.equalsIgnoreCase("AND") || tmpStr.equalsIgnoreCase("OR"))
                {
                    varList.add(tmpStr.toUpperCase());
                }
                else if (tmpStr.indexOf(':') == -1)
                {
                    // A name that does not resolve is reported and left out, so that operand drops
                    // out of the expression.
                    long tmpLong = resolveMember(tmpStr, queryErrorList);
                    if (tmpLong != 0)
                        varList.add(new Long(tmpLong));
                }
                else
                {
                    // A token containing ':' is a range and becomes a list.
                    EssLongArrayList al = new EssLongArrayList();
                    resolveMember(tmpStr, al, queryErrorList);
                    varList.add(al);
                }
            }
        }
        if (varList.size() > 0)
        {
            long retval[] = null;
            long ts[]     = null;
            retval       = processLists(varList);
            retval = (new EssQuickSort(m_hOtl, m_apiInterface)).otlmembersort(retval, true);
            // When maxResults is below the result size only the first maxResults sorted entries
            // are kept; 0 gives an empty array.
            if (retval != null && maxResults < retval.length)
            {
                ts = retval;
                retval = new long[ (int) maxResults];
                System.arraycopy(ts, 0, retval, 0, (int) maxResults);
            }
            EssOtlQueryError queryErrors[] = null;
            if (queryErrorList.size() > 0)
            {
                queryErrors = new EssOtlQueryError[queryErrorList.size()];
                for (int i = 0; i < queryErrorList.size(); i++)
                    queryErrors[i] = (EssOtlQueryError) queryErrorList.get(i);
            }
            rtrn =
                new EssOtlQueryMembersExResult(retval, queryErrors);
        }
        return rtrn;
    }

    /**
     * Evaluates the whole token list from position 0; returns null when the result is empty.
     */
    private long[] processLists(ArrayList list)
    {
        long ret[]   = null;
        EssLongArrayList rvl = new EssLongArrayList();
        processLists(list, 0, rvl);
        if (rvl.size() > 0)
            ret = rvl.toArray();
        return ret;
    }

    /**
     * Evaluates tokens left to right without precedence, rewriting list in place. '(' recurses,
     * replaces the group by its result and removes the group's tokens. An operand after an
     * operator is combined with the pending one by processOp, and the three tokens are replaced by
     * the result. Adjacent operands without an operator are both appended to rvl. ')' flushes the
     * pending operand and returns its index. Example: "A OR B AND C" computes (A OR B) AND C.
     */
    private int processLists(ArrayList list, int strt, EssLongArrayList rvl)
    {
        int idx          = strt;
        Object prev         = null;
        boolean shouldAdd   = true;
        int lastOperation = 0;
        Object cur          = null;
        for (idx = strt; idx < list.size(); idx++)
        {
            cur = list.get(idx);
            if (cur instanceof Character)
            {
                if ( ( (Character) cur).charValue() == '(')
                {
                    EssLongArrayList myrvl = new EssLongArrayList();
                    int ii = processLists(list, idx + 1, myrvl);
                    list.set(idx, myrvl);
                    for (int i = idx + 1; i <= ii; i++)
                        list.remove(idx + 1);
                    // Step back so the loop revisits idx, which now holds the group's result list.
                    idx--;
                }
                else
                {
                    if (prev != null && shouldAdd)
                        addelementtolist(rvl, prev);
                    return idx;
                }
            }
            else if (cur instanceof Long || cur instanceof EssLongArrayList)
            {
                if (prev != null && shouldAdd == false)
                {
                    EssLongArrayList al = processOp(prev, cur, lastOperation);
                    shouldAdd         = true;
		    
                    list.set(idx - 2, al);
                    list.remove(idx - 1);
                    list.remove(idx - 1);
                    prev  = null;
                    // Position idx - 2 now holds the combined list; after the loop increment it is
                    // read again as the new pending operand.
                    idx-=3;
                }
                else if (idx == list.size() - 1)
                {
                    if (prev != null && shouldAdd)
                        addelementtolist(rvl, prev);
                    prev = null;
                    addelementtolist(rvl, cur);
                }
                else if (prev != null && shouldAdd)
                {
                    addelementtolist(rvl, prev);
                    prev = cur;
                }
                else
                    prev = cur;
            }
            else
            {
                if (!(cur instanceof String))
                    continue;
                // Any string other than OR selects intersection; the tokenizer only produces AND
                // and OR.
                shouldAdd = false;
                if ( ( (String) cur).equalsIgnoreCase("OR"))
                    lastOperation = 2;
                else
                    lastOperation = 1;
            }
        }
        return idx;
    }

    /**
     * AND (1) keeps the entries of cur also found in prev, in cur's order; OR (2) appends entries
     * of cur missing from prev. When prev is a list the OR result is that same list object,
     * extended in place. Example: prev {3, 5} and cur {5, 7} give {5} for AND and {3, 5, 7} for
     * OR; an empty cur gives an empty list for AND and prev for OR.
     */
    private EssLongArrayList processOp(Object prev, Object cur, int lastOperation)
    {
        EssLongArrayList ret = new EssLongArrayList();
        EssLongArrayList prevAl = new EssLongArrayList();
        long tmpLong = 0L;
        EssLongArrayList al = null;
        int ist = 0;


        if (prev != null)
        {
            if (prev instanceof Long)
                prevAl.add( ( (Long) prev).longValue());
            else if (prev instanceof EssLongArrayList)
                prevAl = (EssLongArrayList) prev;
        }
        if (cur == null)
        {
            return ret;
        }
        if (cur instanceof Long)
        {
            tmpLong = ( (Long) cur).longValue();
            if (lastOperation == 1 && prevAl.indexOf(tmpLong) >= 0)
                ret.add(tmpLong);
            if (lastOperation == 2)
                ret = prevAl;
            if (lastOperation == 2 && prevAl.indexOf(tmpLong) < 0)
                ret.add(tmpLong);
        }
        else if (cur instanceof EssLongArrayList)
        {
            al = (EssLongArrayList) cur;
            if (al.size() == 0)
            {
                if (lastOperation == 2)
                {
                    ret = prevAl;
                }
            }
            else
            {
                for (ist = 0; ist < al.size(); ist++)
                {
                    tmpLong = al.get(ist);
                    if (lastOperation == 1)
                    {
                        if (prevAl.indexOf(tmpLong) >= 0)
                            ret.add(tmpLong);
                    }
                    if (lastOperation == 2)
                    {
                        ret = prevAl;
                        if (ret.indexOf(tmpLong) < 0)
                            ret.add(tmpLong);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Appends one handle or all handles of a list; null is ignored.
     */
    private void addelementtolist(EssLongArrayList rvl, Object val)
    {
        if (val == null)
            return;
        if (val instanceof Long)
            rvl.add( ( (Long) val).longValue());
        else if (val instanceof EssLongArrayList)
            rvl.add( ( (EssLongArrayList) val).toArray());
    }

    /**
     * Looks the name up with memfindmulti; on failure records the name with error 1200387 in
     * queryErrorList and returns 0.
     */
    private long resolveMember(String mbrname, ArrayList queryErrorList) throws EssMAPIException
    {
        long ret = memfindmulti(mbrname);
        if (ret == 0)
        {
            EssOtlQueryError qe = new EssOtlQueryError();
            qe.setMbrName(mbrname);
            qe.setError(1200387L);
            queryErrorList.add(qe);
        }
        return ret;
    }

    /**
     * A name without ':' resolves like a single token and is reported when unknown. "A:B" needs
     * both ends to resolve and to share a level and a dimension, otherwise it throws; the end with
     * the lower member number becomes the start.
     */
    private void resolveMember(String mr, EssLongArrayList cllc, ArrayList queryErrorList) throws EssMAPIException
    {
        long ret = 0;
        int strt = mr.indexOf(':');
        if (strt == -1)
        {
            ret = memfindmulti(mr);
            if (ret != 0)
                cllc.add(ret);
            else
            {
                EssOtlQueryError qe = new EssOtlQueryError();
                qe.setMbrName(mr);
                qe.setError(1200387L);
		queryErrorList.add(qe);
            }
        }
        else
        {
            long htm;
            long htm1;
            String mr1     = mr.substring(0, strt);
            String mr2     = mr.substring(strt + 1);
            htm            = memfindmulti(mr1);
            htm1           = memfindmulti(mr2);
            if (htm == 0 || htm1 == 0)
            {
                throw new EssMAPIException(new EssMessage(1200497, 4,
                                                          "[REGION DEFINITION]",
                                                          htm == 0 ? mr1 : mr2));
            }
            else if (getLevel(htm) == getLevel(htm1)
                     && getDimNo(htm) == getDimNo(htm1))
            {
                if (getMemNo(htm1) < getMemNo(htm))
                {
                    long tmp_ = htm;
                    htm  = htm1;
                    htm1 = tmp_;
                }
                strt = getLevel(htm);
                // Example: with Qtr1 holding Jan, Feb and Mar and Qtr2 holding Apr, "Feb:Apr" adds
                // Feb and Mar, then moves to the first child of Qtr2, which is Apr and ends the
                // walk, giving Feb, Mar, Apr. Each gap crosses one parent level only.
                long curmem = htm;
                long parent = getParent(htm);
                // walk the range, continuing into the children of the parent's right siblings
                for (; curmem != 0 && curmem != htm1; )
                {
                    cllc.add(curmem);
                    curmem = getRSibling(curmem);
                    if (curmem == 0 && parent != 0)
                    {
                        if ( (parent = getRSibling(parent)) != 0)
                            curmem = getChild(parent);
                    }
                }
                // The end member is added after the loop, also when the walk ran out of members
                // before reaching it.
                cllc.add(htm1);
            }
            else
            {
                throw new EssMAPIException(new EssMessage(1200335, 4,
                                                          "[REGION DEFINITION]",
                                                          mr));
            }
        }
    }

    private int getFunctionParamsFromString(String query, int strt, ArrayList prm) throws
        EssMAPIException, IllegalArgumentException
    {
        int op        = 0;
        int qrlen     = query.length();
        String tmp        = null;
        if (query.charAt(strt) == '@')
            strt++;
        int ilfc      = strt;
        char c;
        for (c = 0; ilfc < qrlen && (c = query.charAt(ilfc++)) != '(';)
        {
        }
        if (c != '(')
            throw EssMAPIException.create("Illegal_function_syntax");
        tmp = query.substring(strt, ilfc - 1);
        tmp = tmp.trim();
        if (tmp.length() == 0)
            throw EssMAPIException.create("Illegal_function_syntax");

        op        = ilfc;
        int cal = 1;
        // find the matching closing parenthesis
        while (ilfc < qrlen && cal > 0)
        {
            c = query.charAt(ilfc++);
            if (c == '(')
                cal++;
            else if (c == ')')
                cal--;
        }
        if (cal != 0)
            throw EssMAPIException.create("Illegal_function_syntax");
        prm.add(tmp);
        strt = ilfc;
        tmp  = query.substring(op, ilfc - 1);
        tmp  = tmp.trim();
        if (tmp.length() == 0)
            throw EssMAPIException.create("Illegal_function_syntax");
        if (tmp.indexOf('@') == -1)
        {
            StringTokenizer tk = new StringTokenizer(tmp, ",");
            while (tk.hasMoreTokens())
            {
                String param = tk.nextToken().trim();
                if (param.charAt(0) == '"')
                    param = param.substring(1, param.length() - 1);
                prm.add(param);
            }
        }
        else
        {
            // With nested functions the arguments are scanned by hand: @LEV, @GEN, @TODATE and
            // @PARENT are evaluated now and replaced by a number or member name, while any other
            // nested call stays as text for executeFunction. Example: "@CHILDREN(@PARENT(Jan))"
            // yields CHILDREN and Qtr1 when Jan's parent is Qtr1.
            for (ilfc = 0; ilfc < tmp.length(); )
            {
                String param;
                op = ilfc;
                for (; ilfc < tmp.length() && ( (c = tmp.charAt(ilfc++)) != '@' && c != ',');)
                    ;
                if (c == '@')
                {
                    int tag = ilfc - 1;
                    ArrayList al = new ArrayList();
                    // The recursion returns the index after the nested call's ')'; a following
                    // comma then produces an empty piece, which is dropped below.
                    ilfc = getFunctionParamsFromString(tmp, ilfc - 1, al);
                    String funcName = ( (String) al.get(0)).toUpperCase();
                    if (funcName.equals("LEV") || funcName.equals("GEN"))
                    {
                        boolean bgen  = false;
                        if (funcName.equals("LEV"))
                            bgen = false;
                        else if (funcName.equals("GEN"))
                            bgen = true;
                        int ret = getGenLevel( (String) al.get(1),
                                              bgen);
                        param = new StringBuffer().append("").append(ret).toString();
                    }
                    else if (funcName.equals("TODATE"))
                    {
                        long ret = qryFunctionToDate( (String) al.get(1),
                                                     (String) al.get(2));
                        param = new StringBuffer().append("").append(ret).toString();
                    }
                    else if (funcName.equals("PARENT"))
                    {
                        long hmem = memfindmulti( (String) al.get(1));
                        long rtrn    = 0;
                        // A dimension top has m_universe as parent and is treated as having none,
                        // which throws.
                        if ( (rtrn = getParent(hmem)) == m_universe)
                            rtrn = 0;
                        if (rtrn == 0)
                        {
                            throw new EssMAPIException(new EssMessage(1200335, 4,
                                "@PARENT", (String) al.get(1)));
                        }
                        param = getMemberName(rtrn);
                    }
                    else
                    {
                        param = tmp.substring(tag, ilfc);
                        param = param.trim();
                    }
                }
                else if (c == ',')
                {
                    param = tmp.substring(op, ilfc - 1);
                    param = param.trim();
                }
                else
                {
                    param = tmp.substring(op, ilfc);
                    param = param.trim();
                }
                // Empty pieces and a lone ')' are not added as parameters.
                if (param.length() > 0)
                {
                    if (param.charAt(0) == '"')
                        param = param.substring(1, param.length() - 1);
                    if (param.length() > 0 && !param.equals(")"))
                        prm.add(param);
                }
            }
        }
        return strt;
    }

    /**
     * Parses "a-b-YYYY" with a four-character year, reading a as the month for MM-DD-YYYY and as
     * the day for DD-MM-YYYY; other formats and malformed dates throw EssMAPIException, while
     * non-numeric fields throw NumberFormatException. Returns whole seconds from 1 January 1970
     * UTC to that date.
     */
    private long qryFunctionToDate(String format, String datestring)
        throws EssMAPIException
    {
        long rtrn  = 0;
        int month = 0;
        int day = 0;
        int year = 0;
        String tmp = datestring;
        int idx   = tmp.indexOf('-');
        int mn    = 0;
        int dy    = 0;
	int err   = 0;
        if (format.equalsIgnoreCase("MM-DD-YYYY") ||
            format.equalsIgnoreCase("DD-MM-YYYY"))
        {
            if (idx != -1)
            {
                month = Integer.parseInt(tmp.substring(0, idx));
                tmp   = tmp.substring(idx + 1);
                idx   = tmp.indexOf('-');
                if (idx != -1)
                {
                    day = Integer.parseInt(tmp.substring(0, idx));
                    tmp = tmp.substring(idx + 1);

                    if (tmp.length() != 4)
                        err = 1;
                    else
                        year = Integer.parseInt(tmp);
                }
                else
                    err = 1;
            }
            else
                err = 1;
        }
        else
            throw new EssMAPIException(new EssMessage(1200335, 4,
                                                      "@TODATE",
                                                      format));
        if (err != 0)
            throw new EssMAPIException(new EssMessage(1200335, 4,
                "@TODATE", datestring));

        if (format.equalsIgnoreCase("MM-DD-YYYY"))
        {
            mn = month - 1;
            dy  = day;
        }
        else
        {
            mn = day - 1;
            dy  = month;
        }

        // Both instants keep the current time of day, so it cancels in the subtraction; the
        // difference is taken from 2 January 1970 and one day added back. Example: "01-02-1970"
        // with MM-DD-YYYY gives 0 plus 86400, which is 86400.
        Calendar n = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        n.set(Calendar.YEAR, year);
        n.set(Calendar.MONTH, mn);
        n.set(Calendar.DATE, dy);
        long origTimeMillis = n.getTime().getTime();

        n.set(Calendar.YEAR, 1970);
        n.set(Calendar.MONTH, 0);
        n.set(Calendar.DATE, 2);
        long offset = n.getTime().getTime();
        origTimeMillis -= offset;
        rtrn      = origTimeMillis/1000;
        rtrn      += 86400;
        return rtrn;
    }

    /**
     * Parses the function at strt, maps its name to a query code and checks the argument count,
     * where prm holds the name plus the arguments, before dispatching. Returns the index after the
     * function text; unknown or unsupported names throw.
     */
    private int executeFunction(String query, int strt,
                                EssLongArrayList cllc,
                                ArrayList queryErrorList) throws EssMAPIException
    {
        int idx      = 0;
        String nme       = null;
        int qrno     = 0;
        ArrayList prm    = new ArrayList();
        idx = getFunctionParamsFromString(query, strt, prm);
        String mbr1     = (String) prm.get(0);
        qrno = getQueryFromString(mbr1);
        if (qrno < 0)
            throw EssMAPIException.create("Invalid_function_name_in_member_selection_string");
        switch (qrno)
        {
            // IDESCENDANTS, DESCENDANTS, ANCESTORS, IRDESCENDANTS, IANCESTORS and RDESCENDANTS
            // take a member and an optional limit.
            case 10:
            case 5:
            case 2:
            case 13:
            case 8:
            case 21:
                if (prm.size() > 3)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    String mbr2 = (String) prm.get(1);
                    if (prm.size() > 2)
                        qryFuncQueryMembersEx(mbr2, qrno, new String[]
                                              {
                                              (String) prm.get(2)},
                                              cllc, queryErrorList);
                    else
                        qryFuncQueryMembersEx(mbr2, qrno, null, cllc, queryErrorList);
                }
                break;

            // MATCH, RELATIVE, GENMBRS, LEVMBRS and UDA take exactly a member and one more
            // argument.
            case 18:
            case 22:
            case 6:
            case 15:
            case 26:
                if (prm.size() != 3)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    String mbr2 = (String) prm.get(1);
                    if (prm.size() > 2)
                        qryFuncQueryMembersEx(mbr2, qrno, new String[]
                                              {(String) prm.get(2)},
                                              cllc, queryErrorList);
                }
                break;

            // REMOVE: each argument may be a nested function or a member or range; each entry of
            // the second list removes one matching entry of the first, and what remains is
            // appended.
            case 23:
                if (prm.size() != 3)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    EssLongArrayList al = new EssLongArrayList();
                    EssLongArrayList al1 = new EssLongArrayList();
                    for (int i = 1; i < prm.size(); i++)
                    {
                        nme = (String) prm.get(i);
                        if (nme.charAt(0) == '@')
                        {
                            if (i == 1)
                                executeFunction(nme, 0, al,
                                                queryErrorList);
                            else
                                executeFunction(nme, 0, al1,
                                                queryErrorList);
                        }
                        else
                        {
                            if (i == 1)
                                resolveMember(nme, al, queryErrorList);
                            else
                                resolveMember(nme, al1, queryErrorList);
                        }
                    }
                    for (int i1 = 0; i1 < al1.size(); i1++)
                    {
                        int ilk = al.indexOf(al1.get(i1));
                        if (ilk != -1)
                            al.remove(ilk);
                    }
                    if (al.size() > 0)
                        cllc.add(al.toArray());
                }
                break;

            // LIST and MERGE append every argument's result in order; duplicates are not removed
            // here.
            case 16:
            case 19:
                if (prm.size() < 2)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    for (int i = 1; i < prm.size(); i++)
                    {
                        nme = (String) prm.get(i);
                        if (nme.charAt(0) == '@')
                            executeFunction(nme, 0, cllc, queryErrorList);
                        else
                            resolveMember(nme, cllc, queryErrorList);
                    }
                }
                break;

            // Single-member functions: sibling, child, ancestor, ATTRIBUTE and PARENT queries with
            // exactly one argument.
            case 11:
            case 4:
            case 1:
            case 3:
            case 24:
            case 12:
            case 9:
            case 20:
            case 7:
            case 14:
            case 25:
            case 17:
                if (prm.size() != 2)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    nme = (String) prm.get(1);
                    qryFuncQueryMembersEx(nme, qrno, null, cllc, queryErrorList);
                }
                break;

            // WITHATTR passes the operator and the value as two extra parameters.
            case 27:
                if (prm.size() != 4)
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Illegal_number_of_parameters_for_function", mbr1));
                else
                {
                    String mbr2 = (String) prm.get(1);
                    if (prm.size() > 3)
                        qryFuncQueryMembersEx(mbr2, qrno, new String[]
                                              {(String) prm.get(2), (String) prm.get(3)},
                                              cllc, queryErrorList);
                }
                break;

            default:
                throw new EssMAPIException(EssMessage.getLocalizedMessageString("Unsupported_function", mbr1));
        }
        return idx;
    }

    /**
     * Upper-cases and trims, expands accepted abbreviations such as "CHI" or "IDES" to full names,
     * and looks the result up in querymap; -1 when the name is empty or unknown. Names without an
     * abbreviation rule must be written in full.
     */
    private int getQueryFromString(String q)
    {
        int rtrn   = -1;
        String tmpq    = null;
        Object tmpval     = null;
        if (q == null || q.length() == 0)
            return rtrn;
        tmpq = q.toUpperCase();
        tmpq = tmpq.trim();
        if (tmpq.startsWith("CHI"))
            tmpq = "CHILDREN";
        else if (tmpq.startsWith("ICHI"))
            tmpq = "ICHILDREN";
        else if (tmpq.startsWith("DES"))
            tmpq = "DESCENDANTS";
        else if (tmpq.startsWith("IDES"))
            tmpq = "IDESCENDANTS";
        else if (tmpq.startsWith("RDESC"))
            tmpq = "RDESCENDANTS";
        else if (tmpq.startsWith("IRDESC"))
            tmpq = "IRDESCENDANTS";
        else if (tmpq.startsWith("ANC"))
            tmpq = "ANCESTORS";
        else if (tmpq.startsWith("IANC"))
            tmpq = "IANCESTORS";
        else if (tmpq.startsWith("ALLANC"))
            tmpq = "ALLANCESTORS";
        else if (tmpq.startsWith("IALLANC"))
            tmpq = "IALLANCESTORS";
        else if (tmpq.startsWith("SIB"))
            tmpq = "SIBLINGS";
        else if (tmpq.startsWith("ISIB"))
            tmpq = "ISIBLINGS";
        else if (tmpq.startsWith("RSI"))
            tmpq = "RSIBLINGS";
        else if (tmpq.startsWith("IRSI"))
            tmpq = "IRSIBLINGS";
        else if (tmpq.startsWith("LSI"))
            tmpq = "LSIBLINGS";
        else if (tmpq.startsWith("ILSI"))
            tmpq = "ILSIBLINGS";
        tmpval = querymap.get(tmpq);
        if (tmpval != null)
            rtrn = ( (Short) tmpval).shortValue();
        return rtrn;
    }

    /**
     * Resolves the member, where an empty name means m_universe and an unknown one throws, and
     * appends the handles the function selects to ml, which is also returned. MATCH is handled
     * before resolution because its first argument may be a generation or level name instead of a
     * member.
     */
    private EssLongArrayList qryFuncQueryMembersEx(String mbrname, int qrno, String addtlparams[],
                                            EssLongArrayList ml, ArrayList queryErrorList) throws
        EssMAPIException
    {
        long hmm  = 0;
        String name     = mbrname;
        if (name != null && name.length() != 0)
        {
            if (qrno == MATCH)
            {
                EssLongArrayList fml = qryFuncMatch(mbrname, addtlparams[0], queryErrorList);
                if (fml != null && fml.size() > 0)
                    ml.add(fml.toArray());
                return ml;
            }
            if ( (hmm = memfind(name)) == 0)
                throw new EssMAPIException(new EssMessage(1007090, 4, name, null));
        }
        else
        {
            hmm  = m_universe;
        }

        long p;
        long hmd;
        switch (qrno)
        {
            // Ancestors of the member and of every shared instance, stopping before m_universe; an
            // ancestor common to several instances is added once per instance.
            case ALLANCESTORS:
            case IALLANCESTORS:
                if (hmm != m_universe)
                {
                    long shared = hmm;
                    for (p = getParent(hmm); p != m_universe; p = getParent(p))
                        ml.add(p);
                    // ancestors of every shared instance of the member as well
                    while ( (shared = m_apiInterface.OtlGetNextSharedMember(m_hOtl, shared)) != 0)
                    {
                        for (p = getParent(shared); p != m_universe; p = getParent(p))
                            ml.add(p);
                    }
                    if (qrno == IALLANCESTORS)
                        ml.add(hmm);
                }
                break;

            // Without a limit all ancestors are added, plus the member for IANCESTORS. A
            // generation name keeps ancestors at or below that generation number, a level name
            // those at or below that level number; a number n > 0 keeps generations >= n and n <=
            // 0 keeps levels <= -n. Shared ancestors are skipped under a limit, and an unparsable
            // limit adds nothing.
            case ANCESTORS:
            case IANCESTORS:
                if (hmm != m_universe)
                {
                    if (addtlparams != null && addtlparams.length != 0)
                    {
                        if (addtlparams[0] != null && addtlparams[0].length() > 0)
                        {
                            String mbr2 = addtlparams[0].trim();
                            int numgen = Integer.MAX_VALUE;
                            String dn      = getDimName(hmm);
                            EssOtlGenLevelName gen = null;
                            if ( (gen = localAdGetNamedGenLev(dn, true, mbr2)) != null)
                            {
                                short sn = gen.getNumber();
                                for (p = getParent(hmm); p != m_universe; p = getParent(p))
                                    if (getGener(p) >= sn && !isShared(p))
                                        ml.add(p);
                            }
                            else if ( (gen = localAdGetNamedGenLev(dn, false, mbr2)) != null)
                            {
                                short sn = gen.getNumber();
                                for (p = getParent(hmm); p != m_universe; p = getParent(p))
                                    if (getLevel(p) <= sn && !isShared(p))
                                        ml.add(p);
                            }
                            else
                            {
                                try
                                {
                                    numgen = Integer.parseInt(mbr2);
                                }
                                catch (NumberFormatException e)
                                {
                                    ;
                                }
                                if (numgen != Integer.MAX_VALUE)
                                {
                                    if (numgen <= 0)
                                    {
                                        int mn1 = - numgen;
                                        for (p = getParent(hmm); p != m_universe; p = getParent(p))
                                            if (getLevel(p) <= mn1 && !isShared(p))
                                                ml.add(p);
                                    }
                                    else
                                        for (p = getParent(hmm); p != m_universe; p = getParent(p))
                                            if (getGener(p) >= numgen && !isShared(p))
                                                ml.add(p);
                                }
                            }
                        }
                    }
                    else
                    {
                        for (p = getParent(hmm); p != m_universe; p = getParent(p))
                            ml.add(p);
                        if (qrno == IANCESTORS)
                            ml.add(hmm);
                    }
                }
                break;

            // Associated base members of the member when it is level 0, otherwise of each level-0
            // descendant.
            case ATTRIBUTE:
                if (hmm != m_universe)
                {
                    if (getLevel(hmm) == 0)
                    {
                        ml.add(m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, hmm));
                        break;
                    }
                    for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                        if (getLevel(p) == 0)
                            ml.add(m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, p));
                }
                break;

            // Children, plus the member itself last for ICHILDREN; for m_universe these are the
            // dimension tops.
            case CHILDREN:
            case ICHILDREN:
                for (p = getChild(hmm); p != 0; p = getRSibling(p))
                    ml.add(p);

                if (qrno == ICHILDREN)
                    ml.add(hmm);
                break;

            case DESCENDANTS:
            case IDESCENDANTS:
            case RDESCENDANTS:
            case IRDESCENDANTS:
                if (addtlparams != null && addtlparams.length != 0)
                {
                    if (addtlparams[0] != null && addtlparams[0].length() > 0)
                    {
                        String mbr1 = addtlparams[0].trim();
                        int numgen = Integer.MAX_VALUE;
                        EssOtlGenLevelName gen = null;
                        String dn      = getDimName(hmm);
                        if ( (gen = localAdGetNamedGenLev(dn, true, mbr1)) != null)
                        {
                            short sn = gen.getNumber();
                            for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                            {
                                if (getGener(p) <= sn)
                                {
                                    if (!isShared(p) || (qrno == RDESCENDANTS) || (qrno == IRDESCENDANTS))
                                        ml.add(p);
                                }
                            }
                        }
                        else if ( (gen = localAdGetNamedGenLev(dn, false, mbr1)) != null)
                        {
                            short sn = gen.getNumber();
                            for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                            {
                                if (getLevel(p) >= sn)
                                {
                                    if (!isShared(p) || (qrno == RDESCENDANTS) || (qrno == IRDESCENDANTS))
                                        ml.add(p);
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                numgen = Integer.parseInt(mbr1);
                            }
                            catch (NumberFormatException e)
                            {
                                ;
                            }
                            if (numgen != Integer.MAX_VALUE)
                            {
                                int mn1;
                                if (numgen <= 0)
                                {
                                    mn1 = - numgen;
                                    for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                    {
                                        if (getLevel(p) >= mn1)
                                        {
                                            if (!isShared(p) || (qrno == RDESCENDANTS) || (qrno == IRDESCENDANTS))
                                                ml.add(p);
                                        }
                                    }
                                }
                                else
                                    for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                        if (getGener(p) <= numgen)
                                            if (!isShared(p) || (qrno == RDESCENDANTS) || (qrno == IRDESCENDANTS))
                                                ml.add(p);
                            }
                        }
                    }
                }
                else
                {
                    for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                        ml.add(p);
                }
                if ( (qrno == IDESCENDANTS) || (qrno == IRDESCENDANTS))
                    ml.add(hmm);
                break;

            // Descendants, not the member itself, at the named or numbered generation; a number
            // must be positive and an unparsable one adds nothing.
            case GENMBRS:
                if (addtlparams != null && addtlparams.length > 0)
                {
                    if (addtlparams[0] != null && addtlparams[0].length() > 0)
                    {
                        String mbr1 = addtlparams[0].trim();
                        int gen    =  Integer.MAX_VALUE;
                        EssOtlGenLevelName gname = localAdGetNamedGenLev(getDimName(hmm), true, mbr1);
                        if (gname != null)
                        {
                            short sn = gname.getNumber();
                            for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                if (getGener(p) == sn)
                                    ml.add(p);
                            break;
                        }
                        else
                        {
                            try
                            {
                                gen = Integer.parseInt(mbr1);
                            }
                            catch (NumberFormatException e)
                            {
                                ;
                            }
                            if (gen != Integer.MAX_VALUE && gen > 0)
                                for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                    if (getGener(p) == gen)
                                        ml.add(p);
                        }
                    }
                }
                break;

            case ILSIBLINGS:
            case LSIBLINGS:
                if (hmm != m_universe)
                {
                    for (p = hmm; (p = getLSibling(p)) != 0;)
                        ml.add(p);

                    if (qrno == ILSIBLINGS)
                        ml.add(hmm);
                }
                break;

            case IRSIBLINGS:
            case RSIBLINGS:
                if (hmm != m_universe)
                {
                    for (p = hmm; (p = getRSibling(p)) != 0;)
                        ml.add(p);

                    if (qrno == IRSIBLINGS)
                        ml.add(hmm);
                }
                break;

            // All children of the parent, without the member for SIBLINGS; a dimension top's
            // parent is m_universe, so its siblings are the other dimension tops.
            case ISIBLINGS:
            case SIBLINGS:
                if (hmm != m_universe)
                {
                    long sib = hmm;
                    if ( (hmd = getParent(sib)) != 0)
                        sib = getChild(hmd);
                    if (qrno == ISIBLINGS)
                    {
                        for (; sib != 0; sib = getRSibling(sib))
                            ml.add(sib);
                    }
                    else
                    {
                        for (; sib != 0; sib = getRSibling(sib))
                            if (sib != hmm)
                                ml.add(sib);
                    }
                }
                break;

            // Descendants, not the member itself, at the named or numbered level; a number must be
            // 0 or more.
            case LEVMBRS:
                if (addtlparams != null && addtlparams.length > 0)
                {
                    if (addtlparams[0] != null && addtlparams[0].length() > 0)
                    {
                        String mbr1 = addtlparams[0].trim();
                        int numlev = Integer.MAX_VALUE;
                        EssOtlGenLevelName gen = null;
                        if ( (gen = localAdGetNamedGenLev(getDimName(hmm), false, mbr1)) != null)
                        {
                            short sn = gen.getNumber();
                            for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                if (getLevel(p) == sn)
                                    ml.add(p);
                            break;
                        }
                        else
                        {
                            try
                            {
                                numlev = Integer.parseInt(mbr1);
                            }
                            catch (NumberFormatException e)
                            {
                                ;
                            }
                            if (numlev != Integer.MAX_VALUE && numlev >= 0)
                                for (p = hmm; (p = navtrdn(p, hmm)) != 0;)
                                    if (getLevel(p) == numlev)
                                        ml.add(p);
                        }
                    }
                }
                break;

            case MATCH:
                if (hmm != m_universe)
                {
                    EssLongArrayList fml = qryFuncMatch(mbrname, addtlparams[0], queryErrorList);
                    if (fml != null && fml.size() > 0)
                        ml.add(fml.toArray());
                }
                break;

            case PARENT:
                if (hmm != m_universe)
                    ml.add(getParent(hmm));
                break;

            // Target generation (lc) or level (lh) comes from a name or number, with n <= 0
            // meaning level -n. At the member's own generation or level the member is returned.
            // Going down follows first children until the target, then adds that member and its
            // right siblings, so only the first-child branch is covered. Going up climbs to the
            // ancestor at the target.
            case RELATIVE:
            {
                int pl    = getLevel(hmm);
                int pg    = getGener(hmm);
                int lc    = Integer.MAX_VALUE;
                int lh    = Integer.MAX_VALUE;
                if (addtlparams != null && addtlparams.length > 0
                    && addtlparams[0] != null && addtlparams[0].length() > 0)
                {
                    String mbr1           = addtlparams[0].trim();
                    EssOtlGenLevelName gen = null;

                    String genlevdimname = getDimName(hmm);
                    if ( (gen = localAdGetNamedGenLev(genlevdimname, true, mbr1)) != null)
                        lc = gen.getNumber();
                    else if ( (gen = localAdGetNamedGenLev(genlevdimname, false, mbr1)) != null)
                        lh = gen.getNumber();
                    else
                    {
                        try
                        {
                            int m = Integer.parseInt(mbr1);
                            if (m <= 0)
                                lh = Math.abs(m);
                            else
                                lc = m;
                        }
                        catch (NumberFormatException e)
                        {
                            ;
                        }
                    }
                    if (lc != Integer.MAX_VALUE)
                    {
                        // Example: a generation-2 member with target 3 yields its first child and
                        // that child's right siblings.
                        if (lc == pg)
                        {
                            ml.add(hmm);
                            break;
                        }
                        if (lc > pg)
                        {
                            do
                            {
                                if ( (hmm = getChild(hmm)) == 0)
                                    return ml;
                            }
                            while (getGener(hmm) != lc);
                            for (; hmm != 0; hmm = getRSibling(hmm))
                                ml.add(hmm);
                            break;
                        }
                        if (pg > lc && pg > 1)
                        {
                            do
                            {
                                if ( (hmm = getParent(hmm)) == 0)
                                    return ml;
                            }
                            while (getGener(hmm) != lc);
                            ml.add(hmm);
                        }
                        break;
                    }
                    if (lh != Integer.MAX_VALUE)
                    {
                        if (lh == pl)
                        {
                            ml.add(hmm);
                            break;
                        }
                        if (lh < pl)
                        {
                            do
                            {
                                if ( (hmm = getChild(hmm)) == 0)
                                    return ml;
                            }
                            while (getLevel(hmm) != lh);
                            for (; hmm != 0; hmm = getRSibling(hmm))
                                ml.add(hmm);
                            break;
                        }
                        if (pl < lh && pg > 1)
                        {
                            do
                            {
                                if ( (hmm = getParent(hmm)) == 0)
                                    return ml;
                            }
                            while (getLevel(hmm) != lh);
                            ml.add(hmm);
                        }
                    }
                }
                break;
            }

            // The member and its descendants whose UDA list contains the argument; a missing
            // argument throws.
            case UDA:
                if (hmm != m_universe)
                {
                    if (addtlparams != null && addtlparams.length > 0
                        && addtlparams[0] != null && addtlparams[0].length() > 0)
                    {
                        String udamember = addtlparams[0];
                        long ihm = hmm;
                        do
                        {
                            boolean b3 = false;
                            String udas[] = getUserAttributes(hmm);
                            if (udas != null)
                            {
                                for (int i = 0; i < udas.length; i++)
                                {
                                    if (safeStrCmp(udamember, udas[i]) == 0)
                                    {
                                        b3 = true;
                                        break;
                                    }
                                }
                            }
                            if (b3)
                                ml.add(hmm);
                        }
                        while ( (hmm = navtrdn(hmm, ihm)) != 0);
                        break;
                    }
                    throw new EssMAPIException(new EssMessage(1007105, 4, null, null));
                }
                break;

            case WITHATTR:
                if (hmm != m_universe)
                {
                    EssLongArrayList mbrList = qryFuncWithAttr(mbrname, hmm, addtlparams[0], addtlparams[1]);
                    if (mbrList != null && mbrList.size() > 0)
                        ml.add(mbrList.toArray());
                }
                break;

            default:
                throw EssMAPIException.create("Unsupported_function_");
        }
        return ml;
    }

    /**
     * Allows '*' only as the last pattern character. When mbr1 is a member, its descendants (not
     * for DTS handles) and then the member itself are tested by name or alias in the current
     * table. Otherwise mbr1 is taken as a generation or level name, and only the first member
     * found at that depth and its right siblings are tested.
     */
    private EssLongArrayList qryFuncMatch(String mbr1, String param, ArrayList queryErrorList) throws
        EssMAPIException
    {
        EssLongArrayList cllc  = new EssLongArrayList();
        long currentMember    = 0;
        if (param == null || param.length() == 0)
            return cllc;
        char[] pattern = param.toCharArray();
        int idx       = param.indexOf('*');
        // only a trailing '*' is allowed
        if (idx != -1 && idx != pattern.length - 1)
            throw new EssMAPIException(new EssMessage(1012141, 4, param, null));
        if ( (currentMember = memfindmulti(mbr1)) != 0)
        {
            long tmpMember = currentMember;
            if (currentMember > 8)
                while ( (tmpMember = navtrdn(tmpMember, currentMember)) != 0)
                    if (adCalcScWildCardMatch(pattern, tmpMember))
                        cllc.add(tmpMember);

            if (adCalcScWildCardMatch(pattern, currentMember))
                cllc.add(currentMember);
        }
        else
        {
            EssOtlGenLevelName gen = new EssOtlGenLevelName();
            EssObjectContainer chd = new EssObjectContainer();
            if (adExtGetNamedGenLev(mbr1, gen, chd) != -1)
            {
                long ll = 0;
                Object mbr = chd.getObject();
                if (mbr != null)
                {
                    for (ll = ( (Long) mbr).longValue(); ll != 0; ll = getRSibling(ll))
                        if (adCalcScWildCardMatch(pattern, ll))
                            cllc.add(ll);

                }
            }
        }
        return cllc;
    }

    /**
     * Checks dimensions under m_universe in order, stopping at the first whose category is 6, for
     * a generation (ret 1) or level (ret 2) named mbr1; -1 means none. On a hit gen receives the
     * number and name, and chd the first member on that dimension's first-child chain that reaches
     * the generation or level.
     */
    private int adExtGetNamedGenLev(String mbr1, EssOtlGenLevelName gen, EssObjectContainer chd) throws
        EssMAPIException
    {
        int num = -1;
        int ret = - 1;
        long child = getChild(m_universe);
        EssOtlGenLevelName levgen  = null;
        for (; child != 0; child = getRSibling(child))
        {
            EssOtlMemberInfo mi = getMemberInfo(child);
            if (mi.getCategory() == 6)
                break;

            String name = mi.getMember();
            if ( (levgen = localAdGetNamedGenLev(name, true, mbr1)) != null)
            {
                ret = 1;
                break;
            }
            if ( (levgen = localAdGetNamedGenLev(name,false, mbr1)) != null)
            {
                ret = 2;
                break;
            }
        }
        if (ret != - 1)
        {
            num     = levgen.getNumber();
            gen.setNumber( ( short) num);
            gen.setName(levgen.getName());
            if (ret == 1)
            {
                for (; child != 0 && getGener(child) < num; child = getChild(child))
                {
                    ;
                }
            }
            else if (ret == 2)
            {
                for (; child != 0 && getLevel(child) > num; child = getChild(child))
                {
                    ;
                }
            }

            if (child != 0)
                chd.setObject(new Long(child));
        }
        return ret;
    }

    /**
     * hmm must have category 6, otherwise an error naming mbr1 is thrown. For comparison operators
     * each descendant of hmm whose attribute value satisfies the operator against attrvalue
     * contributes its associated base members. For IN, attrvalue must name a member with children,
     * and all its descendants contribute theirs.
     */
    private EssLongArrayList qryFuncWithAttr(String mbr1, long hmm, String attributename,
                                      String attrvalue) throws EssMAPIException
    {
	EssLongArrayList cllc = new EssLongArrayList();
        EssOtlMemberInfo fo = getMemberInfo(hmm);
        if (fo.getCategory() != 6)
        {
            throw new EssMAPIException(new EssMessage(1007135, 4, mbr1, null));
        }
        EssOtlMemberInfo bo = getMemberInfo(dimtop(hmm));

        int op = adLinkAttrGetOperatorType(attributename);
        long macthingowner       = 0;
        long ahm             = hmm;
        long hmd             = 0;
        EssLongArrayList mbrlst      = new EssLongArrayList();
        if (op != 7)
        {
            for (hmd = hmm; (hmd = navtrdn(hmd, ahm)) != 0;)
                mbrlst.add(hmd);
            for (int i = 0; i < mbrlst.size(); i++)
                if (adAttributeQueryAttributeQualifies(mbrlst.get(i), op, attrvalue, fo, bo))
                    cllc.add(m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, mbrlst.get(i)));
        }
        else
        {
            macthingowner = memfind(attrvalue);
            if (macthingowner == 0 || (getLevel(macthingowner) == 0))
                throw new EssMAPIException(new EssMessage(1200335, 4, "@WITHATTR", attrvalue));
            for (hmd = macthingowner; (hmd = navtrdn(hmd,macthingowner)) != 0;)
                cllc.add(m_apiInterface.OtlGetAssociatedBaseMembers(m_hOtl, hmd));
        }
        return cllc;
    }

    /**
     * Turns attrValue into a comparison value: numbers, and "true" or "false" as 1 and 0, are
     * stored according to the dimension's data type, and anything else goes through
     * adDdbSelMbrsAttrParseValue. A numeric value with IN throws. The member's attribute is then
     * compared by ifPredicateQualifies using the dimension's data type.
     */
    private boolean adAttributeQueryAttributeQualifies(long hmember, int op, String attrValue,
                                             EssOtlMemberInfo fo, EssOtlMemberInfo bo) throws
        EssMAPIException
    {
        boolean rve = false;
        boolean tmp = true;
        short step = 0;
        if (bo.getAttribute() != null)
            step = bo.getAttribute().getDataType();
        EssAttributeValue checkAddress = null;
        double dtmp = Double.NEGATIVE_INFINITY;
        EssAttributeValue mmb = new EssAttributeValue();
        try
        {
            dtmp = Double.parseDouble(attrValue);
        }
        catch (NumberFormatException e)
        {
            if (attrValue.equalsIgnoreCase("true"))
            {
                dtmp = 1;
            }
            else if (attrValue.equalsIgnoreCase("false"))
            {
                dtmp = 0;
            }
            else
                tmp = false;
        }
        if (tmp)
        {
            if (op == 7)
                throw new EssMAPIException(new EssMessage(1200335, 4, "@WITHATTR", attrValue));
            // For boolean dimensions only exactly 1 becomes true, so "2" compares as false.
            if (step == 8)
                mmb.setDblData(dtmp);
            else if (step == 11)
                mmb.setDtData( (long) dtmp);
            else if (step == 9)
                mmb.setBoolData( (dtmp == 1) ? true : false);
        }
        else
            adDdbSelMbrsAttrParseValue(attrValue, op, mmb, bo);
        EssOtlMemberInfo memberInfo = getMemberInfo(hmember);
        checkAddress = memberInfo.getAttribute();
        int lev      = getLevel(hmember);
        if (op != 7)
            rve = ifPredicateQualifies(checkAddress, mmb, op, step);
        return rve;
    }

    /**
     * Only level-0 members qualify, except for opcode 7. Opcode 7 with a non-string type also
     * needs level 0 and is turned into opcode 0 on the predicate itself, so the caller's predicate
     * changes. The data type comes from the dimension top's attribute.
     */
    private boolean adAttributeQueryAttributeQualifies(long member, AdAttrPredicate predicate) throws
        EssMAPIException
    {
        int attrLev = 0;
        EssOtlMemberInfo minfo = getMemberInfo(member);
        EssAttributeValue firstOperand = minfo.getAttribute();
        EssAttributeValue secondOperand;
        int qualOP = predicate.getOpcode();
        short attrdttype;
        attrLev = getLevel(member);
        if (attrLev != 0 && qualOP != 7)
            return false;
        if (qualOP == 7 && predicate.getAttrDataType() != 10)
        {
            if (attrLev != 0)
                return false;
            else
            {
                qualOP = 0;
                predicate.setOpcode(qualOP);
            }
        }

        minfo = getMemberInfo(dimtop(member));
        secondOperand = minfo.getAttribute();
        if (secondOperand != null)
            attrdttype = secondOperand.getDataType();
        else
            attrdttype = 0;
        return ifPredicateQualifies(firstOperand, predicate.getAttributeValue(),
                                    qualOP, attrdttype);
    }

    /**
     * The query value is secondOperand and the member's value firstOperand, so opcode 2, from ">",
     * is true when the member value is greater. Example: query 10, member 15, opcode 2 gives 10 <
     * 15, true. Booleans order false before true; strings use safeStrCmp. A null operand gives
     * false, opcode 6 is always false, and unknown types or opcodes throw.
     */
    private boolean ifPredicateQualifies(EssAttributeValue firstOperand, EssAttributeValue secondOperand,
                                            int queryOP, int dttype) throws EssMAPIException
    {
        boolean result = false;
        if (firstOperand == null || secondOperand == null)
            return false;
        switch (queryOP)
        {
            case 0:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() == firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) == 0)
                            result = true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() == firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (secondOperand.getBoolData() == firstOperand.getBoolData())
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 2:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() < firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) < 0)
                            result = true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() < firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (!secondOperand.getBoolData() && firstOperand.getBoolData())
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 4:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() <= firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) <= 0)
                            result = true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() <= firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (!secondOperand.getBoolData() || (secondOperand.getBoolData() && firstOperand.getBoolData()))
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 3:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() > firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) > 0)
                            result = true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() > firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (secondOperand.getBoolData() && !firstOperand.getBoolData())
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 5:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() >= firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) >= 0)
                            result = true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() >= firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (secondOperand.getBoolData() || !firstOperand.getBoolData())
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 1:
                switch (dttype)
                {
                    case 8:
                        if (secondOperand.getDblData() != firstOperand.getDblData())
                            result = true;

                        break;

                    case 10:
                        if (secondOperand.getStrData() != null && safeStrCmp(secondOperand.getStrData(), firstOperand.getStrData()) != 0)
                            return true;
                        break;

                    case 11:
                        if (secondOperand.getDtData() != firstOperand.getDtData())
                            result = true;
                        break;

                    case 9:
                        if (secondOperand.getBoolData() != firstOperand.getBoolData())
                            result = true;
                        break;

                    default:
                        throw new EssMAPIException(new EssMessage(1007128, 4, null, null));
                }
                break;

            case 6:
				result = false;
                break;

            default:
                throw new EssMAPIException(new EssMessage(1007129, 4, null, null));
        }
        return result;
    }

    private boolean adDdbSelMbrsAttrParseValue(String strValue, int op, EssAttributeValue boolValuePointer, EssOtlMemberInfo bo) throws
        EssMAPIException
    {
        boolean result = false;
        long secondMember = memfind(strValue);
        if (secondMember != 0 && (getDimNo(secondMember) == bo.getDimNumber()))
        {
            if (getLevel(secondMember) == 0)
            {
                EssOtlMemberInfo mo = getMemberInfo(secondMember);
                EssAttributeValue ob = mo.getAttribute();
                if (ob != null)
                {
                    boolValuePointer.setDataType(ob.getDataType());
                    boolValuePointer.setBoolData(ob.getBoolData());
                    boolValuePointer.setDtData(ob.getDtData());
                    boolValuePointer.setDblData(ob.getDblData());
                    boolValuePointer.setStrData(ob.getStrData());
                }
            }
            else
                boolValuePointer.setStrData(getMemberInfo(secondMember).getMember());
            result = true;
        }
        else
        {
            short attType = 0;
            if (bo.getAttribute() != null)
                attType = bo.getAttribute().getDataType();
            long mbrs[] = null;
            switch (attType)
            {
                case 10:
                    boolValuePointer.setStrData(strValue);
                    boolValuePointer.setDataType((short) 10);
                    result = true;
                    break;

                case 11:
                    String strVal = strValue;
                    int lx        = strValue.indexOf(" ");
                    String df  = (lx != -1) ? strValue.substring(0, lx) : "";
                    if (lx != -1)
                        strVal = strValue.substring(lx + 1);
                    mbrs        = m_apiInterface.OtlFindAttributeMembers(m_hOtl, strVal, bo.getMember());
                    if (mbrs != null && mbrs.length > 0)
                    {
                        for (int t = 0; t < mbrs.length; t++)
                        {
                            if (getDimNo(mbrs[t]) == bo.getDimNumber())
                            {
                                if (getLevel(mbrs[t]) == 0)
                                {
                                    EssOtlMemberInfo dmo = getMemberInfo(mbrs[t]);
                                    EssAttributeValue ob1 = dmo.getAttribute();
                                    if (ob1 != null)
                                    {
                                        boolValuePointer.setDataType(ob1.getDataType());
                                        boolValuePointer.setBoolData(ob1.getBoolData());
                                        boolValuePointer.setDtData(ob1.getDtData());
                                        boolValuePointer.setDblData(ob1.getDblData());
                                        boolValuePointer.setStrData(ob1.getStrData());
                                    }
                                    break;
                                }
                                else
                                {
                                    boolValuePointer.setStrData(getMemberInfo(mbrs[t]).getMember());
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    lx = strVal.indexOf('-');
                    int monthNumber = 0;
                    int dayNumber = 0;
                    int year = 0;
                    int mnt = 0;
                    int dt = 0;
                    int errFound = 0;
                    if (lx != -1)
                    {
                        monthNumber = Integer.parseInt(strVal.substring(0, lx));
                        strVal   = strVal.substring(lx + 1);
                        lx          = strVal.indexOf('-');
                        if (lx != -1)
                        {
                            dayNumber = Integer.parseInt(strVal.substring(0, lx));
                            strVal       = strVal.substring(lx + 1);

                            if (strVal.length() != 4)
                                errFound = 1;
                            else
                                year = Integer.parseInt(strVal);
                        }
                        else
                            errFound = 1;
                    }
                    else
                        errFound = 1;

                    if (errFound != 0)
                        throw EssMAPIException.create("Invalid_date_format");

                    // Any format other than MM-DD-YYYY, including none, reads the first field as
                    // the day. Example: "10-03-2020" with no format is 10 March 2020.
                    if (df.equalsIgnoreCase("MM-DD-YYYY"))
                    {
                        mnt = monthNumber - 1;
                        dt  = dayNumber;
                    }
                    else
                    {
                        mnt = dayNumber - 1;
                        dt  = monthNumber;
                    }

                    Calendar n = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    n.set(Calendar.YEAR, year);
                    n.set(Calendar.MONTH, mnt);
                    n.set(Calendar.DATE, dt);
                    long origTimeMillis = n.getTime().getTime();

                    n.set(Calendar.YEAR, 1970);
                    n.set(Calendar.MONTH, 0);
                    n.set(Calendar.DATE, 2);
                    long offset = n.getTime().getTime();
                    origTimeMillis -= offset;
                    origTimeMillis /= 1000;
                    origTimeMillis += 86400;
                    boolValuePointer.setDtData(origTimeMillis);
                    boolValuePointer.setDataType((short) 11);
                    result = true;
                    break;

                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Maps ">" to 2, "<" to 3, "==" to 0, "!=" and "<>" to 1, ">=" to 4, "<=" to 5 and "IN", upper
     * case only, to 7; anything else, null or empty throws.
     */
    private int adLinkAttrGetOperatorType(String qualifierName) throws EssMAPIException
    {
        int opt = -1;

        if (qualifierName == null || qualifierName.length() == 0)
        {
            throw new EssMAPIException(new EssMessage(EssMessage.AD_NEWEXT_BADATTRSELEXPRESSION_ERR, 4, qualifierName, null));
        }

        if (qualifierName.equals(">"))
            opt = 2;
        else if (qualifierName.equals("<"))
            opt = 3;
        else if (qualifierName.equals("=="))
            opt = 0;
        else if (qualifierName.equals("!="))
            opt = 1;
        else if (qualifierName.equals("<>"))
            opt = 1;
        else if (qualifierName.equals(">="))
            opt = 4;
        else if (qualifierName.equals("<="))
            opt = 5;
        else if (qualifierName.equals("IN"))
            opt = 7;
        else
            throw new EssMAPIException(new EssMessage(EssMessage.AD_NEWEXT_BADATTRSELEXPRESSION_ERR, 4, qualifierName, null));
        return opt;
    }

    private EssLongArrayList qryFuncWithAttrOrg(String mbr1, long hmm, String attributename,
                                      String attrvalue) throws EssMAPIException
    {
	EssLongArrayList cllc = null;
        EssOtlMemberInfo fo = null;
        AdAttrPredicate mbrPredicate = new AdAttrPredicate();
        EssOtlMemberInfo bo;
        fo = getMemberInfo(hmm);


        if (fo.getCategory() != 6)
        {
            throw new EssMAPIException(new EssMessage(1007135, 4, mbr1, null));
        }
        bo = getMemberInfo(dimtop(hmm));

        mbrPredicate.setOpcode(adLinkAttrGetOperatorType(attributename));
        double dtmp           = Double.NEGATIVE_INFINITY;
        
        int tt1 = 1;

        try
        {
            dtmp = Double.parseDouble(attrvalue);
        }
        catch (NumberFormatException e)
        {
            if (attrvalue.equalsIgnoreCase("true"))
            {
                dtmp = 1;
            }
            else if (attrvalue.equalsIgnoreCase("false"))
            {
                dtmp = 0;
            }
            else
                tt1 = 0;
        }
        EssAttributeValue mmb = new EssAttributeValue();
        short step = 0;
        if (bo.getAttribute() != null)
            step = bo.getAttribute().getDataType();
        mbrPredicate.setAttrDataType(step);
        mbrPredicate.setAttributeValue(mmb);
        if (tt1 != 0)
        {
            if (mbrPredicate.getOpcode() == 7)
                throw new EssMAPIException(new EssMessage(1200335, 4, "@WITHATTR", attrvalue));
            if (step == 9)
                mmb.setBoolData( (dtmp == 0) ? false : true);
            else if (step == 11)
                mmb.setDtData( (long) dtmp);
            else
                mmb.setDblData(dtmp);
        }

        return cllc;
    }

    /**
     * Tests the member name first, then the alias in m_curAliasTable.
     */
    private boolean adCalcScWildCardMatch(char[] pattern, long mem) throws EssMAPIException
    {
        return adCalcScWildCardMatch(pattern, mem, getMemberName(mem));
    }

    private boolean adCalcScWildCardMatch(char[] pattern, long mem, String mbr) throws EssMAPIException
    {
        boolean rve = false;
        rve = adCalcScWildCardStringMatch(pattern, mbr);
        if (rve)
            return rve;
        String pp = adFindAliasMbr(mem);
        if (pp != null)
            rve = adCalcScWildCardStringMatch(pattern, pp);
        return rve;
    }

    /**
     * Same walk as adMemberQueryWildCardMatch over a char array: '?' matches any character, '*'
     * ends the match at once, and both strings must otherwise end together.
     */
    private boolean adCalcScWildCardStringMatch(char[] pattern, String mbr)
    {
        boolean rve          = false;
        char[] str       = null;
        char pt          = 0;
        char st          = 0;
        int pSize     = 0;
        int tmpCtr    = 0;
        int i         = 0;

        if (pattern == null || pattern.length == 0)
            return false;
        if (mbr == null || mbr.length() == 0)
            return false;
        str  = mbr.toCharArray();
        pSize       = pattern.length;
        for (i = 0, tmpCtr = 0; i < pSize; i++, tmpCtr++)
        {
            pt = pattern[i];
            if (pt == AD_MBR_QUERY_WILDCHARACTER)
            {
                rve = true;
                break;
            }
            st = str[tmpCtr];
            if (pt != AD_MBR_QUERY_WILDCARD2 && !AD_MATCH_CHARACTER(pt, st))
                break;
            if (i + 1 == pSize && tmpCtr < str.length - 1)
                break;
            if (tmpCtr + 1 == str.length)
            {
                if (i + 1 != pSize && pattern[i + 1] != AD_MBR_QUERY_WILDCHARACTER)
                    break;
                rve = true;
                break;
            }
        }
        return rve;
    }

    private boolean AD_MATCH_CHARACTER(char p, char s)
    {
        return m_casesensitive ? (p == s ? true : false) :
            (Character.toLowerCase(p) ==
             Character.toLowerCase(s)) ? true : false;
    }

    /**
     * Builds an info record for DTS handle m from array position m - 1 using static EssOtlAPI
     * calls: its name and generation, the outline's first member as dimension name and number, the
     * first member's number plus m as member number, and status 320. Throws when the DTS array is
     * null.
     */
    static EssOtlMemberInfo getMemberInfoForDTSMember(long hOtl, long m) throws EssMAPIException
    {
       	long root = 0;
        EssOtlDTSMemberInfo vtime[] = EssOtlAPI.essOtlGetEnabledDTSMembers(hOtl);
        if (vtime == null)
            throw EssMAPIException.create("Enabled_DTS_Member_array_is_null");
	
        EssOtlMemberInfo rtrn = new EssOtlMemberInfo();
        rtrn.setMember(vtime[(int) m - 1].getDTSMember());
        rtrn.setGen(vtime[(int) m - 1].getGen());
        root       = EssOtlAPI.essOtlGetFirstMember(hOtl);
        rtrn.setDimName(EssOtlAPI.essOtlGetMemberInfo(hOtl, root).getMember());
        rtrn.setDimNumber(EssOtlAPI.qryMbrDimNumber(hOtl, root));
        rtrn.setMemNumber(EssOtlAPI.qryMbrNumber(hOtl, root) + m);
        rtrn.setStatus(320L);

        return rtrn;
    }
}
