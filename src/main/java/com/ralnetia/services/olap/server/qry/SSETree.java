/*
 * Caches and resolves outline members for one outline handle: strings become member info by member
 * name, by alias in the current alias table, or by alias in any table, and member info can be
 * walked to parent, children and siblings. Two maps hold the shared state: m_mbrs maps a lookup
 * string to a list of Hashmbr entries, and m_htombrs maps a member handle to its info, so a handle
 * is fetched from the server once and the same object is reused. The constructor runs first; it
 * fixes the current alias table index, caches the first top-level member with category 2 and
 * caches the universe member when the outline has it. memfindmulti tries exact names, then enabled
 * DTS names, then aliases, switching m_alttable and m_curalttabindex to other tables and restoring
 * them before it returns. SSESetShareMem and sameBranch use the same navigation helpers on
 * EssSSTree2 nodes.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.outline.EssOtlDTSMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.util.ArrayList;
import java.util.HashMap;

class SSETree {
    /**
     * Looked up once in the constructor; when found, its info is kept in m_universe.
     */
    private static final String RALNETIA_UNIVERSE_MEMBER = "Ralnetia Universe Member";

    private long m_hOtl;
    private EssAPIInterface m_apiinterface;

    /**
     * Name of the alias table used for alias lookups; memfindmulti and checkMemberInCache change
     * it during a scan of other tables and set it back before returning.
     */
    private String m_alttable;
    /**
     * Position of m_alttable in the outline's alias table list; it stays at the default 0 when the
     * constructor finds no table with the given name.
     */
    private int m_curalttabindex;

    private EssOtlOutlineInfo m_otlinfo;
    /**
     * Filled on the first adFindVTSMemExact call; index i here and in m_vtimeinfoary describe the
     * same DTS member.
     */
    private EssOtlDTSMemberInfo m_vtimeary[];
    private EssOtlMemberInfo m_vtimeinfoary[];
    /**
     * Lookup string to ArrayList of Hashmbr; each list in it has at least one element, because a
     * list is stored only together with its first entry.
     */
    private HashMap m_mbrs = new HashMap(300);
    /**
     * Long handle to EssSSOtlMemberInfo, filled only by addMemberHandleToCache.
     */
    private HashMap m_htombrs = new HashMap(300);

    /**
     * Set by getTimeDimInfo; adFindVTSMemExact reads its member and dimension numbers when it
     * numbers the DTS entries.
     */
    private EssSSOtlMemberInfo m_timediminfo;

    /**
     * Left null when the outline has no universe member.
     */
    EssSSOtlMemberInfo m_universe;

    SSETree(EssAPIInterface apiinterface, long hOtl, String alttable)
            throws EssMAPIException {
        m_apiinterface = apiinterface;
        m_hOtl = hOtl;
        m_alttable = alttable;

        m_otlinfo = m_apiinterface.OtlGetOutlineInfo(m_hOtl);

        // The table name is matched case-insensitively; on a miss m_alttable still holds the given
        // name while the index stays 0.
        for (int i = 0; i < m_otlinfo.getNumAliasTables(); i++) {
            if (m_alttable.equalsIgnoreCase(m_otlinfo.getPAliasTables()[i])) {
                m_curalttabindex = i;
                break;
            }
        }
        // Must run before any DTS lookup, because adFindVTSMemExact numbers its entries from
        // m_timediminfo.
        getTimeDimInfo();

        long hMbr = m_apiinterface.OtlFindMember(m_hOtl,
                RALNETIA_UNIVERSE_MEMBER);
        // OtlFindMember returns 0 for an absent name, so nothing is cached in that case.
        if (hMbr != 0) {
            m_universe = addMemberHandleToCache(hMbr);
        }
    }

    /**
     * Walks the top-level members from the first member along its siblings, caching each by
     * handle, and stops at the first whose category is 2; if none has it, returns null and
     * m_timediminfo stays null.
     */
    private EssSSOtlMemberInfo getTimeDimInfo() throws EssMAPIException {
        EssSSOtlMemberInfo ret;
        for (long hMbr = m_apiinterface.OtlGetFirstMember(m_hOtl); hMbr != 0; hMbr = m_apiinterface
                .OtlGetNextSibling(m_hOtl, hMbr)) {
            ret = addMemberHandleToCache(hMbr);
            if (ret.getCategory() == 2) {
                m_timediminfo = ret;
                return ret;
            }
        }
        return null;
    }

    /**
     * Replaces the whole list for s and also indexes the element at index by its handle.
     */
    private void addMbrToHashtable(String s, ArrayList arraylist, int index) {
        m_mbrs.put(s, arraylist);
        Hashmbr hashmbr = (Hashmbr) arraylist.get(index);
        m_htombrs.put(new Long(hashmbr.m_hmbr), hashmbr.m_info);
    }

    /**
     * The string is trimmed and tried as given; only on a miss is it tried again with each space
     * replaced by an underscore, e.g. "Net Sales" and then "Net_Sales".
     */
    EssSSOtlMemberInfo checkIfMember(String s)
            throws EssMAPIException {
        s = s.trim();
        EssSSOtlMemberInfo ret;
        if ((ret = memfindmulti(s)) == null) {
            ret = memfindmulti(s.replace(' ', '_'));
        }
        return ret;

    }

    private int findFirstChar(String source, boolean ret[]) {
        int index = 0;
        int maxindex = source.length();
        if (source.charAt(0) == '\'') {
            index++;
        }
        while (index < maxindex && source.charAt(index) == ' ') {
            index++;
        }
        if (ret != null) {
            ret[0] = index == maxindex;
        }
        return index;
    }
    /**
     * A null or empty string returns null before any server call; otherwise the first hit wins, in
     * the order exact member name, DTS name, alias in the current table, alias in each other
     * table.
     */
    EssSSOtlMemberInfo memfindmulti(String s)
            throws EssMAPIException {
        EssSSOtlMemberInfo tmpinfo = null;

        if (s == null || s.length() == 0) {
            return null;
        }
        if ((tmpinfo = adFindMemExact(s)) != null) {
            return tmpinfo;
        }

        if ((tmpinfo = adFindAltExact(s)) != null) {
            return tmpinfo;
        }
        {
            String    oldalttable;
            int       nit, iof;

            oldalttable = m_alttable;
            iof         = m_curalttabindex;

            for (nit = 0; nit < m_otlinfo.getNumAliasTables(); nit++) {
                m_alttable      = m_otlinfo.getPAliasTables()[nit];
                m_curalttabindex  = nit;
                if (m_alttable.equalsIgnoreCase(oldalttable)) {
                    continue;
                }
                if ((tmpinfo = adFindAltExact(s)) != null) {
                    m_alttable      = oldalttable;
                    m_curalttabindex  = iof;
                    return tmpinfo;
                }
            }

            m_alttable      = oldalttable;
            m_curalttabindex  = iof;
        } // use all alias tables.

        // tmpinfo is null here, since each earlier hit has already returned.
        return tmpinfo;
    }
    /**
     * Looks up by member name only, with aliases off; DTS names are tried only when the outline
     * has no member of that name.
     */
    EssSSOtlMemberInfo adFindMemExact(String name)
            throws EssMAPIException {
        EssSSOtlMemberInfo tmpinfo = null;
        tmpinfo = essOtlGetMemberInfo(name, true, false, false);
        if (tmpinfo == null) {
            tmpinfo = adFindVTSMemExact(name);
        }
        return tmpinfo;
    }

    /**
     * The cache is keyed by the lookup string. When there is no entry, the first server hit stores
     * a one-element list, so every cached list has an element 0. byName allows member-name lookup,
     * byAlias allows alias lookup in the current table, and anyAliasTable extends the alias lookup to the
     * other tables.
     */
    private Hashmbr checkMemberInCache(String s, boolean byName, boolean byAlias, boolean anyAliasTable)
            throws EssMAPIException {
        Hashmbr hashmbr = null;
        ArrayList arraylist;
        long hmbr;
        EssSSOtlMemberInfo ret;
        // Cache miss: each server hit caches its handle and stores a new one-element list under s.
        if ((arraylist = (ArrayList) m_mbrs.get(s)) == null) {
            // A name hit is stored with alias table index -1, which the cache-hit branch reads as
            // a name entry.
            if (byName && (hmbr = m_apiinterface.OtlFindMember(m_hOtl, s)) != 0) {
                ret = addMemberHandleToCache(hmbr);
                ArrayList entries = new ArrayList();
                hashmbr = new Hashmbr(ret, hmbr);
                entries.add(hashmbr);
                m_mbrs.put(s, entries);
            }
            if (byAlias && hashmbr == null) {
                // An alias hit records the table index, so a later cache hit can tell which table
                // produced the entry.
                if ((hmbr = m_apiinterface.OtlFindAlias(m_hOtl, s, m_alttable)) != 0) {
                    ret = addMemberHandleToCache(hmbr);
                    ArrayList entries = new ArrayList();
                    hashmbr = new Hashmbr(ret, hmbr, m_curalttabindex);
                    entries.add(hashmbr);
                    m_mbrs.put(s, entries);
                } else if (anyAliasTable) {
                    // The current index j is skipped because that table was just tried; the saved
                    // name and index are put back after the loop.
                    String savedAliasTable = m_alttable;
                    int j = m_curalttabindex;
                    int k = 0;
                    do {
                        if (k >= m_otlinfo.getNumAliasTables()) {
                            break;
                        }
                        m_alttable = m_otlinfo.getPAliasTables()[k];
                        m_curalttabindex = k;
                        if (m_curalttabindex != j
                                && (hmbr = m_apiinterface.OtlFindAlias(m_hOtl, s, m_alttable)) != 0) {
                            ret = addMemberHandleToCache(hmbr);
                            ArrayList entries = new ArrayList();
                            hashmbr = new Hashmbr(ret, hmbr, m_curalttabindex);
                            entries.add(hashmbr);
                            m_mbrs.put(s, entries);
                        }
                        k++;
                    } while (true);
                    m_alttable = savedAliasTable;
                    m_curalttabindex = j;
                }
            }
        } else {
            // Cache hit: the list is reused, and the server is asked only when the list lacks a
            // matching entry.
            int k = 0;
            int ndx = arraylist.size();
            hashmbr = null;
            // The loop keeps the last entry that came from a name lookup and is not shared; if
            // there is none, a server hit is appended to the same list, so a string first cached
            // as an alias can also hold a name entry.
            if (byName) {
                for (int l = k; l < ndx; l++) {
                    Hashmbr htmpsav = (Hashmbr) arraylist.get(l);
                    if (htmpsav.m_aliastableindex == -1
                            && !htmpsav.isShared()) {
                        hashmbr = htmpsav;
                    }
                }

                if (hashmbr == null) {
                    long hMbr = m_apiinterface.OtlFindMember(m_hOtl, s);
                    if (hMbr != 0) {
                        ret = addMemberHandleToCache(hMbr);
                        hashmbr = new Hashmbr(ret, hMbr);
                        arraylist.add(hashmbr);
                    }
                }
            }
            if (byAlias
                    && hashmbr == null) {
                // On a cache hit, only element 0 is checked for an alias match. It is returned if
                // it came from the current table, or from any table when anyAliasTable is set.
                Hashmbr htmpsav = (Hashmbr) arraylist.get(k);
                // With anyAliasTable set, element 0 is returned even when it came from a name
                // lookup with index -1.
                if (htmpsav.m_aliastableindex == m_curalttabindex) {
                    hashmbr = htmpsav;
                } else if (anyAliasTable) {
                    hashmbr = htmpsav;
                }
            }
        }
        return hashmbr;
    }

    /**
     * Name lookup only, through the cache; returns 0 when the outline has no member of that name.
     */
    private long essOtlFindMember(String s) throws EssMAPIException {
        long ret = 0;

        Hashmbr h = checkMemberInCache(s, true, false, false);

        if(h != null)
            ret = h.m_hmbr;
        return ret;
    }

    /**
     * Returns null when no cached or server entry matches under the enabled lookup modes.
     */
    EssSSOtlMemberInfo essOtlGetMemberInfo(String s,
            boolean byName, boolean byAlias, boolean anyAliasTable)
            throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;

        Hashmbr h = checkMemberInCache(s, byName, byAlias, anyAliasTable);

        if(h != null)
            ret = h.m_info;

    return ret;

    }

    /**
     * A 0 handle gives null without a server call; other handles go through the handle cache.
     */
    EssSSOtlMemberInfo essOtlGetMemberInfo(long hmbr) throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;
        if(hmbr != 0)
            ret = addMemberHandleToCache(hmbr);
        return ret;
    }

    /**
     * The first call fetches the enabled DTS members and builds matching info records that carry
     * the name, generation and dimension number, with member numbers counting up from the time
     * dimension's own, e.g. number 10 gives 11, 12, 13.
     */
    EssSSOtlMemberInfo adFindVTSMemExact(String name) throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;
        // If the server returns null the array stays null and the fetch is repeated on the next
        // call; an empty array is kept and not fetched again.
        if (m_vtimeary == null) {
            m_vtimeary = m_apiinterface.OtlGetEnabledDTSMembers( m_hOtl);
            if (m_vtimeary != null && m_vtimeary.length > 0) {
                m_vtimeinfoary = new EssOtlMemberInfo[m_vtimeary.length];
                int nextNum = (int)m_timediminfo.getMemNumber();
                for (int j = 0; j < m_vtimeary.length; j++) {
                    m_vtimeinfoary[j] = new EssOtlMemberInfo();
                    m_vtimeinfoary[j].setMember(m_vtimeary[j].getDTSMember());
                    m_vtimeinfoary[j].setGen(m_vtimeary[j].getGen());
                    m_vtimeinfoary[j].setDimNumber(m_timediminfo.getDimNumber());
                    m_vtimeinfoary[j].setMemNumber(++nextNum);
                    m_vtimeinfoary[j].setStatus(320);
                }

            }
        }
        if (m_vtimeary != null) {
            for (int i = 0; i < m_vtimeary.length; i++) {
                String s = m_vtimeary[i].getDTSMember();
                boolean matches = false;
                // The name match follows the outline's case-sensitivity setting.
                if (m_otlinfo.getIfCaseSensitive()) {
                    matches = s.compareTo(name) == 0;
                } else {
                    matches = s.equalsIgnoreCase(name);
                }
                if (matches) {
                    // Each hit builds a new object from copy() of the stored record with handle
                    // argument 0, and it is not put into m_htombrs.
                    return new EssSSOtlMemberInfo(m_vtimeinfoary[i]
                            .copy(), 0);
                }
            }

        }
        return ret;
    }

    /**
     * Alias lookup in the current table only, through the string cache.
     */
    EssSSOtlMemberInfo adFindAltExact(String name)
            throws EssMAPIException {
        return essOtlGetMemberInfo(name, false, true, false);
    }

    /**
     * An unknown table name returns 0. When the name is not cached, a failed server lookup throws
     * instead, and a hit is not added to m_mbrs. When it is cached, only element 0 counts, and
     * only if it came from table aliasTable.
     */
    private long essOtlFindAlias(String s, String aliasTable)
            throws EssMAPIException {
        ArrayList arraylist = (ArrayList) m_mbrs.get(s);
        int i = -1;
        for (int j = 0; j < m_otlinfo.getNumAliasTables(); j++) {
            if (aliasTable.equalsIgnoreCase(m_otlinfo.getPAliasTables()[j])) {
                i = j;
                break;
            }
        }

        if (i == -1) {
            return 0;
        }
        if (arraylist == null) {
            long l = m_apiinterface.OtlFindAlias(m_hOtl, s, aliasTable);
            if (l != 0) {
                addMemberHandleToCache(l);
                return l;
            } else {
                throw new EssMAPIException(EssMessage.getLocalizedMessageString("Member_not_found", s));
            }
        }
        Hashmbr hashmbr = (Hashmbr) arraylist.get(0);
        if (hashmbr.m_aliastableindex == i) {
            return hashmbr.m_hmbr;
        } else {
            return 0;
        }
    }


    /**
     * A null argument starts at the top of the outline and returns the first top-level member; a
     * member with handle 0 or no children gives null.
     */
    EssSSOtlMemberInfo getFirstChild(EssSSOtlMemberInfo emifrom) throws EssMAPIException {
        EssSSOtlMemberInfo info = null;
        if (emifrom != null) {

            long hmbr = emifrom.getMemberHandle();
            if (hmbr != 0) {
                if ((hmbr = m_apiinterface.OtlGetChild(m_hOtl, hmbr)) != 0)
                    info = addMemberHandleToCache(hmbr);
            }
        } else {

            info = addMemberHandleToCache(m_apiinterface.OtlGetFirstMember(m_hOtl));
        }
        return info;
    }

    /**
     * Walks the children by next sibling until the server returns 0, keeping the last nonzero
     * handle; a childless member gives null.
     */
    EssSSOtlMemberInfo getLastChild(EssSSOtlMemberInfo emifrom) throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;
        long newMbr, hMbr, lastMbr;

        lastMbr = 0;
        if (emifrom != null) {
            if ((hMbr = emifrom.getMemberHandle()) != 0) {
                newMbr = m_apiinterface.OtlGetChild(m_hOtl, hMbr);
                while (newMbr != 0) {
                    lastMbr = newMbr;
                    if ((newMbr = m_apiinterface.OtlGetNextSibling(m_hOtl, lastMbr)) == 0) {
                        break;
                    }
                }
                if (lastMbr != 0) {
                    ret = addMemberHandleToCache(lastMbr);
                }
            }
        } else {
            ret = addMemberHandleToCache(m_apiinterface.OtlGetFirstMember(m_hOtl));
        }
        return ret;
    }


    /**
     * At the last sibling the server returns 0, which addMemberHandleToCache maps to null; ifrom
     * must not be null.
     */
    EssSSOtlMemberInfo getNextSibling(EssSSOtlMemberInfo ifrom) throws EssMAPIException {
        EssSSOtlMemberInfo mbrinfo = null;
        long hMbr = ifrom.getMemberHandle();
        if (hMbr != 0) {
            mbrinfo = addMemberHandleToCache(m_apiinterface.OtlGetNextSibling(m_hOtl, hMbr));
        }
        return mbrinfo;
    }

    /**
     * Returns null at the first sibling, since handle 0 maps to null; ifrom must not be null.
     */
    EssSSOtlMemberInfo getPrevSibling(EssSSOtlMemberInfo ifrom) throws EssMAPIException {
        EssSSOtlMemberInfo mbrinfo = null;
        long hMbr = ifrom.getMemberHandle();
        if (hMbr != 0) {
            mbrinfo = addMemberHandleToCache(m_apiinterface.OtlGetPrevSibling(m_hOtl, hMbr));
        }
        return mbrinfo;
    }

    /**
     * A top-level member gives null, which sameBranch uses to end its upward walk.
     */
    EssSSOtlMemberInfo getParent(EssSSOtlMemberInfo cmi) throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;
        long hMbr = cmi.getMemberHandle();
        if (hMbr != 0) {
            ret = addMemberHandleToCache(m_apiinterface.OtlGetParent( m_hOtl, hMbr));
        }
        return ret;
    }

    /**
     * Reads the alias from the current table m_alttable; a member with handle 0 gives null.
     */
    String getMemberAlias(EssSSOtlMemberInfo cmi)
            throws EssMAPIException {
        String ret = null;
        long hMbr = cmi.getMemberHandle();
        if (hMbr != 0) {
            m_apiinterface.OtlGetParent( m_hOtl, hMbr);
            ret = m_apiinterface.OtlGetMemberAlias(m_hOtl, hMbr, m_alttable);
        }
    return ret;
    }

   /**
    * Central handle cache: a known handle returns the stored object, so repeated navigation yields
    * the same instance; handle 0 returns null, which is how the navigation methods report that no
    * member exists.
    */
   EssSSOtlMemberInfo addMemberHandleToCache(long hmbr) throws EssMAPIException {
        EssSSOtlMemberInfo ret = null;
        if (hmbr != 0) {
            ret = (EssSSOtlMemberInfo) m_htombrs.get(new Long(hmbr));
            if (ret != null) {
                return ret;
            }
            EssOtlMemberInfo mbrinfo = m_apiinterface.OtlGetMemberInfo(m_hOtl, hmbr);
            ret = new EssSSOtlMemberInfo(mbrinfo, hmbr);
            m_htombrs.put(new Long(hmbr), ret);
        }
        return ret;
    }

    /**
     * Resolves the name by member name only and returns null, not an empty array, when the name is
     * unknown or has no associated base members.
     */
    EssSSOtlMemberInfo[] getAssociatedBaseMembers(String name) throws EssMAPIException {
        EssSSOtlMemberInfo[] ret = null;
        long hMbr = essOtlFindMember(name);
        if (hMbr != 0) {
            long[] baseMem = m_apiinterface.OtlGetAssociatedBaseMembers(m_hOtl, hMbr);
            if (baseMem != null && baseMem.length > 0) {
                ret = new EssSSOtlMemberInfo[baseMem.length];
                for (int j = 0; j < baseMem.length; j++) {
                    ret[j] = addMemberHandleToCache(baseMem[j]);
                }
            }
        }
        return ret;
    }


    /**
     * Walks each sibling chain from its last node back to its first, then moves on through
     * m_lpNextDim to the next chain; for a node above level 0, preceding siblings with the same
     * dimension and parent are matched by member number and name against the outline children of
     * that node's member, and a matching sibling with no m_pLatest gets the child's info unless
     * its parent compares equal to the node's parent.
     */
    int SSESetShareMem(EssSSTree2 tree)
            throws EssMAPIException {
        int result = 0;
        if (tree == null) {
            return result;
        }

        // Get the last sibling of this node.

        EssSSTree2 nexttree = tree;
        // The next-dimension link is read from the node passed in, before the walk to the end of
        // its chain.
        EssSSTree2 nxtdimnod = nexttree.m_lpNextDim;

        while (nexttree.m_lpSibling != null) {
            nexttree = nexttree.m_lpSibling;
        }

        while (nexttree != null) {
            // We want to check if there is a child in the gen below sibling
            // with the same mem numb and name.

            if (nexttree.getLevel() > 0) {
                EssSSTree2 prevsib = nexttree.m_lpPrevSib;
                while (prevsib != null
                        && prevsib.getDimNo() == nexttree.getDimNo()
                        && prevsib.m_lpParent == nexttree.m_lpParent) {
                    // Want to check for children the same as this one.

                    EssSSOtlMemberInfo emifrom = getFirstChild(nexttree.m_info);

                    // Set on any name and number match, even when the child is then passed over
                    // because the parents compare equal.
                    boolean bshared = false;

                    while (emifrom != null) {
                        // Check whether the names and mem numbers are the same.

                        if (prevsib.getMemNo() == emifrom
                                .getMemNumber())
                        // Don't want to mess with Shared members that were
                        // given.

                        {
                            if (prevsib.getMemberName().compareTo(
                                    emifrom.getMember()) == 0
                                    && prevsib.m_pLatest == null) {
                                bshared = true;

                                // Now want to check to see if the parents
                                // match.

                                boolean parfound = false;

                                parfound = EssSSTree2
                                        .compareMemInfos(
                                                getParent(nexttree.m_info),
                                                getParent(prevsib.m_info));

                                // When the parents compare equal this child is skipped and the
                                // search goes on; otherwise the sibling takes the child's info and
                                // the child loop ends.
                                if (parfound) {
                                    emifrom = getNextSibling(emifrom);
                                    continue;
                                }

                                // Here need to change to point to real one.

                                prevsib.m_info = emifrom;
                                break;

                            }
                        }
                        emifrom = getNextSibling(emifrom);
                    }

                    // Move on to the previous sibling only if a match was found.

                    if (bshared) {
                        prevsib = prevsib.m_lpPrevSib;
                    } else {
                        break;
                    }
                }
            }
            // At the first node of a chain the walk jumps to the next dimension's chain and again
            // to its last node; a null link ends the outer loop.
            if (nexttree.m_lpPrevSib == null) {
                nexttree = nxtdimnod;
                if (nexttree != null) {
                    nxtdimnod = nexttree.m_lpNextDim;
                    while (nexttree.m_lpSibling != null) {
                        nexttree = nexttree.m_lpSibling;
                    }
                }
            } else {
                nexttree = nexttree.m_lpPrevSib;
            }
        }

        return result;
    }


    /**
     * Identical nodes return true; otherwise the target is tree2's parent, or tree2 itself when it
     * has no parent, and tree1's member and its ancestors are compared with it by handle while
     * their generation is at least the target's.
     */
    boolean sameBranch(EssSSTree2 tree1, EssSSTree2 tree2) {
        boolean	    retval;
        EssSSTree2        tree;
        EssSSOtlMemberInfo    cmi, cmi1;
        short           maxgen;

        if (tree1 == null || tree2 == null) {
            return false;
        }

        retval = false;
        tree    = null;
        cmi     = null;

        if (tree1 == tree2) {
            return true;
        }

        cmi1 = tree2.m_info;

        if (tree1 != null)
        {
            tree = tree1;
            cmi = tree.m_info;
            try {
                // E.g. tree2 at generation 3 gives a generation-2 target, so a tree1 member at
                // generation 4 is checked at generations 4, 3 and 2.
                if ((cmi1 = getParent(cmi1)) == null) {
                    cmi1 = tree2.m_info;
                }
                maxgen = cmi1.getGen();

                // The loop also ends when getParent returns null above a top-level member.
                while (cmi != null && cmi.getGen() >= maxgen) {
                    if (cmi.m_hMbr == cmi1.m_hMbr) {
                        retval = true;
                        break;
                    }
                    cmi = getParent(cmi);
                }
            } catch (EssMAPIException e) {
            }
        }
        return retval;
    } /* sameBranch */

    /**
     * One cached lookup result: the member info, its handle and the alias table index that
     * produced it, -1 for a name lookup.
     */
    private static class Hashmbr {
        EssSSOtlMemberInfo m_info;
        long m_hmbr;
        byte m_aliastableindex = -1;

        Hashmbr(EssSSOtlMemberInfo info, long hmember) {
            m_info = info;
            m_hmbr = hmember;
        }

        Hashmbr(EssSSOtlMemberInfo info, long hmember, int aliastab) {
            m_info = info;
            m_hmbr = hmember;
            m_aliastableindex = (byte) aliastab;
        }

        /**
         * Only name entries can count as shared, and only when the share value is 3.
         */
        boolean isShared() {
            return (m_aliastableindex == -1) && m_info.getShare() == 3;
        }
    }
}
