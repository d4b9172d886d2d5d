/*
 * Builds an in-memory outline from an XML description, driven by SAX callbacks on one handler
 * object. startElement opens a context and records it in m_curObject. characters gathers text into
 * m_curElementValue. endElement passes that text to the handler for the open context and then
 * clears it. Members are created when their start tag arrives but are inserted into the tree
 * later, either when a nested Member starts or when their own end tag arrives, so their property
 * elements must come before their first nested Member. Attribute-to-base links are collected in
 * two maps while parsing and resolved only once MembersTree ends, when every base member exists.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class XMLOtlReader extends DefaultHandler
{
    /**
     * Outline being filled. It is fetched from the connection in the constructor and can be
     * swapped with setOutline before parsing starts.
     */
    private EssOtlOutline m_outline;
    /**
     * Value of the NumOfDimensions header element, read by setNumOfDimensions; it stays 0 if the
     * header lacks that element.
     */
    private short  m_sNumOfDims;

    /**
     * Attribute specs taken from the outline at construction. AttributeSpecs child elements edit
     * this object, and it is written back to the outline when AttributeSpecs closes.
     */
    private EssAttributeSpecs m_attrspecs;
    /**
     * Local name of the enclosing container (OutlineHeader, AttributeSpecs, Dimension,
     * AttributeDimension, Member or DTSMember), or null between containers; endElement uses it to
     * choose a handler for each closing child element.
     */
    private String m_curObject;
    /**
     * Local name of the most recently started element. It is cleared at every end tag, so handlers
     * see the name of the element that is closing.
     */
    private String m_curElement;
    /**
     * Name of the previous end tag; two Member end tags in a row signal that a nested level has
     * closed.
     */
    private String m_prevEndElement;
    /**
     * Text gathered by characters since the last end tag; null while only whitespace has been
     * seen.
     */
    private String m_curElementValue;
    
    /**
     * Member being built. It stays null between a member's end tag and the next Member or
     * Dimension start, which tells startElement the new member is a sibling.
     */
    private EssOtlMbrItem m_curmbritem;
    /**
     * Root item of the dimension being read; its category decides whether new members receive
     * attribute presets.
     */
    private EssOtlMbrItem m_curdim;
    /**
     * Item that the next pending member is inserted under; the head item for dimensions.
     */
    private EssOtlMbrItem m_parentmbritem;
    private EssOtlMbrItem m_prevsibling;
    /**
     * DTS entry chosen by the last DTSMember start tag; its AliasName children are written into
     * it.
     */
    private DTSMbrItem m_curdtsmbr;

    /**
     * Attribute member item mapped to the list of base member names from its AssociatedBaseName
     * elements, resolved after the tree is complete.
     */
    private HashMap m_attrMbrAssociations = new HashMap();
    /**
     * Attribute dimension item (generation 1) mapped to the list of base dimension names it must
     * be linked to.
     */
    private HashMap m_attrDimAssociations = new HashMap();

    private Connection m_conn;
    private long m_hOtl;

    /**
     * Generation of the current item: 1 at a Dimension start, plus one per nested Member start,
     * minus one per Member end.
     */
    private int m_curgen = 0;
    /**
     * Level attribute of the LevelName or GenName being read; 0 when the attribute is missing or
     * not numeric.
     */
    private int m_curgennamelevel;
    /**
     * Table attribute of the current AliasName or AliasCombination element, used to find the alias
     * table index.
     */
    private String m_curAliasTableName = null;
    /**
     * Alias attribute of the current AliasCombination, used as the key of the combination record.
     */
    private String m_curAliasCombo = null;
    /**
     * Alias table names listed in the header. They are created as tables when OutlineHeader
     * closes, then the list is cleared.
     */
    private ArrayList m_aliastablenames = new ArrayList();

	/**
	 * Binds the handler to an open outline handle on a connection; the outline and its attribute
	 * specs are fetched here, so parsing needs no further setup.
	 */
	XMLOtlReader(Connection aConn,
						   long aOtlHandle) throws EssMAPIException
    {
        m_conn = aConn;
        m_hOtl = aOtlHandle;

        // Gets the outline object for the handle from the connection; every later edit goes to
        // this object.
        m_outline = m_conn.getOutline(aOtlHandle, "");

        // Taken after the outline is fetched, because the specs belong to that outline.
        m_attrspecs = m_outline.getAttributeSpecs();
    }
    
    EssOtlOutline getOutline()
    {
    	return m_outline;
    }
    
    void setOutline(EssOtlOutline anOutline)
    {
    	m_outline = anOutline;
    }
    
    private void initDTSInfo()
    {
    	// Replaces the first eight DTS entries of the outline with fresh DTSMbrItem objects; the
    	// array from getDTSMbrs must have at least eight slots, or the loop throws
    	// ArrayIndexOutOfBoundsException.
    	DTSMbrItem[] dtsItems = m_outline.getDTSMbrs();
    	for (int i = 0; i<8; i++)
    	{
    		dtsItems[i] = new DTSMbrItem();
    	}
    }

    // SAX event handling

    public void startDocument() throws SAXException
    {
    }

    /**
     * Branches on the local name, which the parser fills because both entry points make it
     * namespace aware. Structural elements set up the item under construction; elements that carry
     * attributes (LevelName, GenName, AliasName, AliasCombination, DTSMember) save them here,
     * because endElement no longer has access to the attributes.
     */
    public void startElement(String namespaceURI, String sName,  String qName, Attributes attrs) throws SAXException
    {
        m_curElement = sName;
        // The head item is marked as added so that a Member start never tries to insert it as a
        // pending item.
        if (sName.equals("MembersTree")) {
            m_curmbritem = m_outline.getHeadItem();
            m_curmbritem.setIfAddedToOutline(true);
        }
        else if (sName.equals("Dimension")) {
            m_parentmbritem = m_outline.getHeadItem();
            m_curmbritem = new EssOtlMbrItem();
            m_curdim = m_curmbritem;
            m_curgen = 1;
            m_curmbritem.getMbrInfo().setGen((short)1);
        }
        else if (sName.equals("AttributeDimension")) {
            m_parentmbritem = m_outline.getHeadItem();
            m_curmbritem = new EssOtlMbrItem();
            m_curdim = m_curmbritem;
            m_curgen = 1;
            EssOtlMemberInfo minfo = m_curmbritem.getMbrInfo();
            minfo.setGen((short)1);
            minfo.setIfAttributed( false);
            minfo.setCategory((short)6);
            minfo.setShare((short)5);
            minfo.setStorage((short)1);
            minfo.setStorageCategory((short)12);
            m_curmbritem.setAttrCode(1);
            EssAttributeValue attrval = new EssAttributeValue();
            minfo.setAttribute(attrval);
            // The attribute name is matched without regard to case. If AttributeType is absent,
            // setAttributeType is not called and the value keeps the data type it was constructed
            // with.
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getLocalName(i).equalsIgnoreCase("AttributeType")) {
                    setAttributeType(attrval, attrs.getValue(i));
                }
            }
        }
        else if (sName.equals("Member")) {
            // Flushes the parent before the child exists. For Dimension D with Member A, D is
            // still pending when A starts, so D is inserted here and becomes the parent. An
            // insertion failure is printed and parsing goes on with D still treated as the parent.
            if (m_curmbritem != null && m_curmbritem.getIfAddedToOutline() == false) {
                try {
                    addCurItem();
                }
                catch (EssMAPIException emapie)
                {
                    System.out.println(emapie.getMessage());
                }
                // The parent moves down only when a pending item was just flushed. After a
                // sibling's end tag m_curmbritem is null, so the parent stays and the new member
                // becomes that sibling's next sibling.
                m_parentmbritem = m_curmbritem;
            }
            m_curmbritem = new EssOtlMbrItem();
            // The generation follows nesting depth. Under a dimension at 1, A gets 2, a Member
            // nested in A gets 3, and a Member following A gets 2 again because A's end tag
            // decremented the count.
            m_curgen++;
            EssOtlMemberInfo minfo = m_curmbritem.getMbrInfo();
            minfo.setGen((short)m_curgen);
            // Members inside an attribute dimension receive the same category, share and
            // storage-category presets as the dimension, with attribute code 1; storage is not
            // preset here.
            if (m_curdim.getMbrInfo().getCategory() == 6) {
                minfo.setIfAttributed( false);
                minfo.setCategory((short)6);
                minfo.setShare((short)5);
                minfo.setStorageCategory((short)12);
                m_curmbritem.setAttrCode(1);
                EssAttributeValue attrval = new EssAttributeValue();
                minfo.setAttribute(attrval);
                for (int i = 0; i < attrs.getLength(); i++) {
                    if (attrs.getLocalName(i).equalsIgnoreCase("AttributeType")) {
                        setAttributeType(attrval, attrs.getValue(i));
                    }
                }
            }
        }
        else if (sName.equals("LevelName") || sName.equals("GenName")) {
            // Reset first so that a missing level attribute means level 0 rather than the level of
            // a previous element.
            m_curgennamelevel = 0;            
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getLocalName(i).equalsIgnoreCase("level")) {
                    m_curgennamelevel = getIntegerChild(attrs.getValue(i));
                }
            }
        }
        else if (sName.equals("AliasName")) {
            // Reset so that an AliasName without a Table attribute looks up the table with a null
            // name instead of reusing the previous table.
            m_curAliasTableName = null;
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getLocalName(i).equalsIgnoreCase("Table")) {
                    m_curAliasTableName = attrs.getValue(i);
                }
            }
        }
        else if (sName.equals("AliasCombination")) {
            // Both values are reset so that attributes from an earlier combination never leak into
            // this one.
            m_curAliasTableName = null;
            m_curAliasCombo = null;
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getLocalName(i).equalsIgnoreCase("Table")) {
                    m_curAliasTableName = attrs.getValue(i);
                }
                else if (attrs.getLocalName(i).equalsIgnoreCase("Alias")) {
                    m_curAliasCombo = attrs.getValue(i);
                }
            }
        }
        else if (sName.equals("DTSMember")) {
            handleStartDTSMember(attrs);
        }
        // Only these six names become the current container; property elements inside them leave
        // m_curObject alone, so their end tags are routed to the container's handler.
        if (sName.equals("OutlineHeader") || sName.equals("AttributeSpecs") || sName.equals("Dimension") || sName.equals("AttributeDimension") || sName.equals("Member") || sName.equals("DTSMember")) {
            m_curObject = sName;
        }
    }

    /**
     * Reads the Name, Enabled and Generation attributes in any order and any case, finds the DTS
     * entry by name, and makes it the target of the following AliasName children. Enablement is
     * toggled only when the requested state differs from the current one and the generation is
     * positive, so a missing Generation (left at -1) never toggles.
     */
    private void handleStartDTSMember(Attributes attrs) throws SAXException
    {
        String dtsname = null;
        boolean enabled = false;
        int gen = -1;
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.getLocalName(i).equalsIgnoreCase("Name")) {
                dtsname = attrs.getValue(i);
            }
            else if (attrs.getLocalName(i).equalsIgnoreCase("Enabled")) {
                enabled = getBooleanChild(attrs.getValue(i));
            }
            else if (attrs.getLocalName(i).equalsIgnoreCase("Generation")) {
                gen = getIntegerChild(attrs.getValue(i));
            }
        }
        try {
        	// If the name is unknown the lookup throws, the message is printed, and m_curdtsmbr
        	// keeps its previous value, which is null after any earlier DTSMember end tag.
        	int dtsidx = m_outline.otlGetDTSIndexFromName(dtsname);
        	m_curdtsmbr = m_outline.getDTSMbrs()[dtsidx];
        	if (m_curdtsmbr.getEnabled() != enabled && gen > 0) {
        		enableDTSMember(dtsname, gen, enabled);
        	}
        }
        catch (EssMAPIException emapie)
        {
            System.out.println(emapie.getMessage());        	
        }
    }

    /**
     * Switches a DTS entry on or off by adding or removing its predefined generation name on the
     * tagged member found by otlFindTag(2). The outline's enabled-member count and the entry's
     * generation are kept in step with that name.
     */
    private void enableDTSMember(String dtsname, int gen, boolean enabled) throws EssMAPIException
    {
    	EssOtlMbrItem tagmbr = m_outline.otlFindTag(2);
    	// Without a tagged member there is nowhere to record the generation name, so the method
    	// throws before changing any state.
    	if (tagmbr == null) {
            throw new EssMAPIException (1060022);
    	}
    	int dtsidx = m_outline.otlGetDTSIndexFromName(dtsname);
    	String predeffgenname = m_outline.DTSPredefinedGenNameArray[dtsidx];
    	
    	DTSMbrItem dtsmbr = m_outline.getDTSMbrs()[dtsidx];
    	// The old flag is read before it is overwritten, so the branches below act only on an
    	// actual change of state.
    	boolean wasEnabled = dtsmbr.getEnabled();
    	dtsmbr.setEnabled(enabled);
    	if (wasEnabled == false && enabled == true) {
    		// set gen and genname for the member
    		m_outline.adShrOtlSetGenName(tagmbr, gen, predeffgenname, false);
    		// Count and generation are updated together with the name added to the tag member just
    		// above.
    		m_outline.setDTSEnabledMbrCount(m_outline.getDTSEnabledMbrCount() + 1);
    		dtsmbr.setGen(gen);
    	}
    	else if (wasEnabled == true && enabled == false) {
    		// delete genname from tag member
        	NameList namelist = tagmbr.otlFindNameByGenLevel(gen, true);
    		// Removes the name only when the tag member's generation name at that generation
    		// equals the predefined name (compareTo is case sensitive); any other name at that
    		// generation means the entry was not enabled there.
    		if (namelist != null && predeffgenname.compareTo(namelist.getName()) == 0) {
    			tagmbr.otlDeleteName(gen, true);
        		m_outline.setDTSEnabledMbrCount(m_outline.getDTSEnabledMbrCount() - 1);
        		// -1 marks the entry as not bound to any generation, the same default
        		// handleStartDTSMember uses for a missing Generation.
        		dtsmbr.setGen(-1);
    		}
    		else {
    			throw EssMAPIException.create("DTS_member_is_not_enabled_for_this_generation");
    		}
    	}
    }
    
    /**
     * Handles child elements of DTSMember; only AliasName is acted on. The text is stored at the
     * index of the named alias table in the entry's alias array.
     */
    private void handleDTSMember()
    {
        if (m_curElement.equals("AliasName")) {
            try {
                int aliastableindex = m_outline.otlGetAliasIndexFromName(m_curAliasTableName);
                // Empty text and names that fail otlIsNameLegal are dropped without a message, and
                // a failed table lookup is ignored in the same way.
                if (m_curElementValue != null && m_curElementValue.length() != 0) {
					if (EssOutlineVerify.otlIsNameLegal(m_curElementValue)) {
		                m_curdtsmbr.getAliasNames()[aliastableindex] = m_curElementValue;
					}
                }
            }
            catch (EssMAPIException emapie) {
            }
        }
    }

    /**
     * Works out the previous sibling for the pending item and hands it to addMember. Level 0
     * (generation 1) means a dimension. The sibling is the last child already under the parent, so
     * items are appended in document order.
     */
    private void addCurItem() throws EssMAPIException
    {
        int level = m_curmbritem.getMbrInfo().getGen() - 1;
        EssOtlMbrItem pdimsibling = null;
        boolean ifDim = false;
        if (level == 0) {
            ifDim = true;
        }

        if (m_parentmbritem != null) {
            int count = m_parentmbritem.getChildCount();
            if ( count > 0) {
                pdimsibling = m_parentmbritem.getChildAt(count-1);
            }
            if (ifDim) {
                // New dimensions are kept ahead of the attribute calculation dimension. With head
                // children [X, Y, Z], where Z is named like DefaultAttrCalcDimName, count is 3 and
                // the sibling becomes Y at index 1, so the new dimension goes between Y and Z.
                if (pdimsibling != null && pdimsibling.getMbrInfo().getMember().equalsIgnoreCase(m_attrspecs.getDefaultAttrCalcDimName()) && count >= 2) {
                        pdimsibling = m_parentmbritem.getChildAt(count-2);
                }
            }
        }
        if (level == 0) {
            // A null parent tells addMember to insert at the head, either after pdimsibling or as
            // the first dimension when no sibling exists.
            addMember ( m_curmbritem, null, pdimsibling);
        }
        else {
            addMember ( m_curmbritem, m_parentmbritem, pdimsibling);
        }
    }

    /**
     * Validates, inserts, then applies member info and attribute bookkeeping. Checks run in this
     * order: legal name, consolidation code, dimension limit for currency outlines, name
     * uniqueness, and existence of the base for shared members. Any check failure throws before
     * the tree changes; a failure after insertion is undone in the catch block.
     */
    private void addMember ( EssOtlMbrItem pMbrItem, EssOtlMbrItem parentmbr, EssOtlMbrItem prevsibling) throws EssMAPIException
    {
        int bDense = 0;
        int bSparse = 0;
        EssOtlMbrItem pHead = m_outline.getHeadItem();
        EssOtlMbrItem pCurMbr = parentmbr;
        boolean ifCreatingAttrCalcMbr = false;

        EssOtlMemberInfo minfo = pMbrItem.getMbrInfo();
        if (prevsibling != null) {
            // With a sibling the effective parent is the sibling's parent, which may differ from
            // the parent argument; this is the parent used for the attribute checks below.
            pCurMbr = prevsibling.getParent();
        }
        // True when an attribute-category item is placed directly under the head or under a
        // generation-0 item, that is, when an attribute dimension itself is being created.
        if ((pCurMbr == null || pCurMbr.getMbrInfo().getGen() == 0) && minfo.getCategory() == 6)
        {
            ifCreatingAttrCalcMbr = true;
        }

        // The short name is computed from the value and the effective parent before insertion, and
        // applied after insertion once the item is in the hash.
        String szNewShortName = m_outline.otlSetAttrValueAttrNames(minfo, pCurMbr);
        String szError2 = minfo.getMember();
        if (EssOutlineVerify.otlIsNameLegal (szError2) == false) {
            throw new EssMAPIException(1060010,
            4,
            EssMessage.getLocalizedMessageString( "Invalid_member_name", szError2));
        }

        // setConsolidation only produces 0 to 5, so this rejects codes that reached the member
        // info by some other route.
        if ( minfo.getConsolidation() < 0 || minfo.getConsolidation() > 5 ) {
            // caller is trying to set an invalid consolidation type
            throw new EssMAPIException(1060011,
            4,
            EssMessage.getLocalizedMessageString( "Invalid_consolidation_type"));
        }

        // Outline type 1 is the code handleOutlineHeaderElement gives ESS_DBTYPE_CURRENCY. The
        // check applies only to items added at dimension level, and runs before insertion: with 3
        // dimensions a fourth is accepted, making 4, and a fifth is rejected.
        if ((m_outline.getOutlineType() == 1) &&
                ((prevsibling != null && prevsibling.getMbrInfo().getGen() == 1)   ||
                (prevsibling == null && parentmbr == null)) &&
                pHead.getChildCount() >= 4 ) {
            // trying to add too many currency dimensions
            throw new EssMAPIException(1060049,
            4,
            EssMessage.getLocalizedMessageString( "Too_many_dimensions_in_a_currency_outline"));
        }

        // Check if there already exists a member of the same name (excluding aliases)
        EssOtlMbrItem pExistingItem = m_outline.otlHashFindItemByName(szError2, null, true, true, -1, null);

        // Share code 3 is the one setShare gives ESS_SHARE_SHARE; every other share code needs a
        // name not yet used by any member.
        if ( minfo.getShare() != 3 && (pExistingItem != null)) {
            // a non-shared member must have a unique name
            throw new EssMAPIException(1060051,
            4,
            EssMessage.getLocalizedMessageString( "Member_name_already_used"));
        }

        // A shared member is a second occurrence of a name, so it needs an existing member to
        // share.
        if ( minfo.getShare() == 3 && pExistingItem == null ) {
            throw new EssMAPIException(1060026,
            4,
            EssMessage.getLocalizedMessageString( "Shared_member_with_no_actual_member"));
        }

        // The item gets its own copy of the info and the copy's generation and level are zeroed.
        // minfo still holds the parsed values and is passed to otlSetMemberInfo once the item is
        // in the tree.
        pMbrItem.setMbrInfo(minfo.copy());

        // set GEN and LEVEL according to parent
        pMbrItem.getMbrInfo().setGen((short) 0);
        pMbrItem.getMbrInfo().setLevel((short) 0);
        // With a sibling, the item is inserted after it and the effective parent is recomputed
        // from the tree.
        if ( prevsibling != null) {
            // add to the same level as a given member
            m_outline.otlAddSibling( prevsibling, pMbrItem);
            pCurMbr = prevsibling.getParent();
        }
        else if (parentmbr == null && prevsibling == null) {
            // Add a new dimension
            m_outline.otlAddMember ( pMbrItem, pHead, 0);
            // A new first dimension is placed at position 0 under the head, which then becomes the
            // effective parent.
            pCurMbr = pHead;

        }
        else {
            // Add as a sub member
            m_outline.otlAddMember ( pMbrItem, parentmbr, 0);
        }

        boolean bSucceed = false;
        int bAttribute = 0;
        try { 
            // Set member properties
            m_outline.otlSetMemberInfo( pMbrItem, minfo);

            // If the short name has not been set and affect the short name already exist for another member,
            // a distinct short name for the member is generated.

            String oldShortName = pMbrItem.getOTLMbrAttrMap().m_attrmbr.m_szShortName;
            // The item is rehashed only when the short name actually changes, so lookups by short
            // name find it under the new key and no longer under the old one.
            if (EssOtlOutline.otlAttrSetShortName(szNewShortName, pMbrItem)) 
            {
            		m_outline.otlHashDeleteString (pMbrItem, oldShortName, -1);
            		m_outline.otlHashAddString (pMbrItem, szNewShortName, -1);
            }

            // Verification flag update
            bAttribute = 0;

            if (bDense != 0 || bAttribute != 0)
                m_outline.otlSetVerifyStatus(bDense, bAttribute);

            // When the parent is an attribute item, its stored attribute handle is reset: the
            // dimension-level link for a generation-1 parent, the member-level link otherwise.
            if (pCurMbr != null && pCurMbr.getMbrInfo().getCategory() == 6)
            {
                if (pCurMbr.getMbrInfo().getGen() == 1) {
                    pCurMbr.getOTLMbrAttrMap().m_attrdim.m_hAttr = 0;
                }
                else {
                    pCurMbr.getOTLMbrAttrMap().m_attrmbr.m_hAttr = 0;
                }
            }

            // Attribute bookkeeping for the new item runs after its info is set, and the outline
            // is flagged as needing verification.
            m_outline.otlUpdateAttrInfoForAdd(pMbrItem);
            m_outline.setVerified(false);

            OTLCounts pCount = m_outline.getOtlCounts();
            EssOtlMbrItem pDim = null;
            // The aggregation dimension is created only by the first attribute dimension. With 3
            // standard dimensions, adding the first attribute dimension makes 4 = 3 + 1 and
            // triggers it; a second attribute dimension makes 5 and does not.
            if (ifCreatingAttrCalcMbr && pCount.getDimensions() == pCount.getStandardDims() + 1)
            {
                m_outline.otlCreateAttrAggDim();
            }

            // If the current member was added into the Attribute Calculations Alias Table, remove its entry
            if ((pDim = m_outline.otlGetDim(pMbrItem)) != pMbrItem && (pCurMbr = pMbrItem.getParent()).getChildCount() == 1)
            {
                // Runs only when the item is not a dimension and is the sole child of its parent,
                // which means the parent has just stopped being a leaf. The rest applies to
                // attribute items whose value has data type 255.
                if (pMbrItem.getMbrInfo().getCategory() == 6 &&
                        pMbrItem.getMbrInfo().getAttribute() != null &&
                        pMbrItem.getMbrInfo().getAttribute().getDataType() == 255)
                {
                    _attrmbr pAttrMbr = pCurMbr.getOTLMbrAttrMap().m_attrmbr;

                    // Applies to parents below generation 1 whose value is typed, meaning neither
                    // 0 (ESS_ATTRMBRDT_NONE) nor 10 (ESS_ATTRMBRDT_STRING) as mapped by
                    // setAttributeType, and that have a short name.
                    if (pCurMbr.getMbrInfo().getGen() > 1)
                    {
                        short dataType = pCurMbr.getMbrInfo().getAttribute().getDataType();
                        if (dataType != 0 && dataType != 10 && pAttrMbr.m_szShortName != null)
                        {
                            String szAttrCalcMemberName = pAttrMbr.m_szShortName;

                            if (!szAttrCalcMemberName.equalsIgnoreCase(pCurMbr.getMbrInfo().getMember()))
                            {
                                // For all attributes that are changed, the old value of the
                                // AttrCalcMmber alias is changed to the new alias value.
                                m_outline.otlRenameAttrMember( pCurMbr,  szAttrCalcMemberName);
                            }
                            // The short name is dropped from the hash and from the link so that it
                            // no longer resolves to the parent.
                            m_outline.otlHashDeleteString( pCurMbr, pAttrMbr.m_szShortName, -1);
                            pAttrMbr.m_szShortName = null;
                        }
                    }

                    // The parent's value and handle are cleared now that it has a child;
                    // associateAttributeMember likewise accepts only childless attribute members.
                    pCurMbr.getMbrInfo().getAttribute().setDataType((short)0);
                    pCurMbr.getMbrInfo().getAttribute().setStrData(null);
                    pAttrMbr.m_hAttr = 0;
                }
            }

            bSucceed = true;
        }
        catch ( EssMAPIException emapie) { // roll back
            // delete the added member and rethrow
            m_outline.otlHashDeleteItem ( pMbrItem);

            // Undoes the insertion (hash entries first, then the tree node) so that a failed add
            // leaves no half-built member, then rethrows to the caller.
            m_outline.getOutlineTree().removeNodeFromParent(pMbrItem);
            throw emapie;
        }
    }

    /**
     * Links an attribute dimension to a base dimension named in AssociatedBaseName. Runs in the
     * second pass so that the base dimension can appear anywhere in the document. Both must be
     * sparse (storage 1, as setStorage maps ESS_DIMTYPE_SPARSE) generation-1 items; otherwise
     * error 1060087 is thrown.
     */
    private void associateAttributeDimension (String baseDimName, EssOtlMbrItem attrDimItem) throws EssMAPIException
    {
    	EssOtlMbrItem baseDimItem =  m_outline.otlHashFindItemByName(baseDimName, null, true, false, -1, null);
    	if (  baseDimItem == null)
    		throw EssMAPIException.create("Invalid_basedimname_value");
    	
        EssOtlMemberInfo baseinfo = baseDimItem.getMbrInfo();
        EssOtlMemberInfo attrinfo = attrDimItem.getMbrInfo();
		
        if ( ((baseinfo.getStorage() == 1 ) && (attrinfo.getStorage() == 1 )) &&
				 ((baseinfo.getGen() == 1) && (attrinfo.getGen() == 1)) )
        {
            // Categories 6 and 7 are the codes setCategory gives ESS_CAT_ATTRIBUTE and
            // ESS_CAT_ATTRCALC, so an attribute or calculation dimension cannot act as a base.
            if (baseinfo.getCategory() >= 6 && baseinfo.getCategory() <= 7) {
            /* BaseDimHandle should be a standard dimension */
                throw new EssMAPIException ( 1060084,
						4,
						EssMessage.getLocalizedMessageString( "Base_dimension_is_a_standard_dimension_It_Might_be_Attribute_or_Aggregate_type"));
            }

			if (attrinfo.getCategory() != 6) {
				throw new EssMAPIException(1060083,
				4,
				EssMessage.getLocalizedMessageString( "1060083"));
			}
			
			// The back-link set at the end of this method makes a second association of the same
			// attribute dimension fail here.
			if (attrDimItem.getOTLMbrAttrMap().m_attrdim.m_basedim != null) {
				throw new EssMAPIException ( 1060086,
						4,
						EssMessage.getLocalizedMessageString( "Attribute_dimension_is_already_associated"));

			}
			_basedim pBaseLink = baseDimItem.getOTLMbrAttrMap().m_basedim;
			_otludimnoptr[] pAttrs;
			short[] pMapLevels;
			short usAttrs;
			// Grows the base dimension's list of attribute dimensions by one. Starting from zero,
			// arrays of length 1 are created. With 2 already linked, both arrays are copied into
			// arrays of length 3 and the new dimension takes index 2.
			if ( pBaseLink != null && pBaseLink.m_usAttrDims == 0) {
				pAttrs = new _otludimnoptr[1];
				pAttrs[0] = new _otludimnoptr();
				usAttrs = 1;
				pBaseLink.m_pAttrs = pAttrs;
				pBaseLink.m_pAttrMapLevels = new short[1];
			}
			else {
				usAttrs = (short) ( pBaseLink.m_usAttrDims + 1 );
				pAttrs = new _otludimnoptr[usAttrs];
				pAttrs[usAttrs-1] = new _otludimnoptr();
				pMapLevels = new short[usAttrs];
				System.arraycopy(pBaseLink.m_pAttrs, 0, pAttrs, 0, usAttrs - 1);
				System.arraycopy(pBaseLink.m_pAttrMapLevels, 0, pMapLevels, 0, usAttrs - 1);
				pBaseLink.m_pAttrs = pAttrs;
				pBaseLink.m_pAttrMapLevels = pMapLevels;
			}
			// The count is written after the arrays are replaced, so the count and the array
			// lengths stay equal.
			pBaseLink.m_usAttrDims = usAttrs;
			pBaseLink.m_pAttrs[usAttrs - 1].m_pDimPtr = attrDimItem;

			// Attribute code 2 is the value printMbrItem labels ESS_OTL_BASETOATTR_MAP.
			baseDimItem.setAttrCode( 2);

			// The back-link lets associateAttributeMember confirm that the dimensions are linked
			// before it links their members.
			attrDimItem.getOTLMbrAttrMap().m_attrdim.m_basedim = baseDimItem;
		}
		else {
			throw new EssMAPIException ( 1060087,
					4,
					EssMessage.getLocalizedMessageString( "Not_a_sparse_dimension"));
		}
    }
    
    /**
     * Links a level-0 attribute member to a base member. Its dimensions must already be linked by
     * associateAttributeDimension, and the slot used on the base member is the position of the
     * attribute dimension in the base dimension's list. With replace false, an existing live link
     * in that slot is an error.
     */
    private void associateAttributeMember (String baseMemberName, EssOtlMbrItem attrMbrItem, boolean replace) throws EssMAPIException
    {
    	EssOtlMbrItem baseMbrItem =  m_outline.otlHashFindItemByName(baseMemberName, null, true, false, -1, null);
    	if (  baseMbrItem == null)
    		throw EssMAPIException.create("Invalid_basembrname_value");
		EssOtlMemberInfo baseinfo = baseMbrItem.getMbrInfo();
		EssOtlMemberInfo attrinfo = attrMbrItem.getMbrInfo();
		
		// Shared and label-only base members are rejected before any other check.
		if ( baseMbrItem.otlMbrIsShared() == true) {
			throw new EssMAPIException ( 1060090,
					4,
					EssMessage.getLocalizedMessageString( "Attribute_association_and_disassociation_is_not_allowed_for_shared_label_only_members"));
		}
		// Base Member cannot be an Attribute or Aggregate Dims.
		if ( baseinfo.getCategory() >= 6 && baseinfo.getCategory() <= 7 )
		{
			/* MbrHandleA should be a standard dimension member */
			throw new EssMAPIException ( 1060084,
					4,
					EssMessage.getLocalizedMessageString( "Base_member_is_invalid_It_Might_be_Attribute_or_Aggregate_type"));
		}
		
		if (attrinfo.getCategory() != 6) {
			/* MbrHandleB should be a dimension member */
			throw new EssMAPIException ( 1060083,
					4,
					EssMessage.getLocalizedMessageString( "Not_an_Attribute_member"));
		}
		// Only childless attribute members can be associated, which matches the clearing of a
		// parent's value in addMember.
		if (attrMbrItem.getChildCount() > 0) {
			throw new EssMAPIException ( 1060085,
					4,
					EssMessage.getLocalizedMessageString( "Attribute_is_not_a_level_zero_member"));
		}
		EssOtlMbrItem baseDim;		
		EssOtlMbrItem attrDim = m_outline.otlGetDim(attrMbrItem);
		// The attribute dimension is flagged as changed before the association checks, so the flag
		// stays set even when a check below throws.
		attrDim.setIfChanged( true);

        // The attribute dimension's back-link must point to the dimension of the base member;
        // otherwise the two dimensions were never associated.
        if ( attrDim.getOTLMbrAttrMap().m_attrdim.m_basedim != (baseDim = m_outline.otlGetDim(baseMbrItem))) {
			throw new EssMAPIException ( 1060081,
					4,
					EssMessage.getLocalizedMessageString( "Attribute_Dimension_is_not_associated_with_the_Base_dimension"));
        }

        _basedim baseDimLink = baseDim.getOTLMbrAttrMap().m_basedim;
        int ui;
        // Linear search for the attribute dimension in the base dimension's list. ui ends as its
        // index, or as the count when it is absent.
        for ( ui=0; ui<baseDimLink.m_usAttrDims && attrDim!=baseDimLink.m_pAttrs[ui].m_pDimPtr; ui++);

        if ( ui == baseDimLink.m_usAttrDims) {
            throw new EssMAPIException ( 1060081,
    				4,
    				EssMessage.getLocalizedMessageString("Attribute_Dimension_is_not_associated_with_the_Base_dimension"));
        }
        
		_basembr baseMbrLink = baseMbrItem.getOTLMbrAttrMap().m_basembr;
		// A non-zero handle in slot ui that still resolves to a member means a member of the same
		// attribute dimension is already linked.
		if (baseMbrLink.m_hAttrArray != null &&
			baseMbrLink.m_hAttrArray.length > ui &&
			baseMbrLink.m_hAttrArray[ui] != 0 && 
			m_outline.otlGetMember(baseMbrLink.m_hAttrArray[ui]) != null &&
			replace == false)
		{
			/* Attribute Member of same Attribute Dimension 
			  is already associated with the base member */
			throw new EssMAPIException ( 1060086,
					4,
					EssMessage.getLocalizedMessageString("Attribute_dimension_is_already_associated"));
		}
		// The handle array is sized lazily to the current number of attribute dimensions on the
		// base dimension.
		if (baseMbrLink.m_hAttrArray == null || baseMbrLink.m_hAttrArray.length == 0) {
			baseMbrLink.m_hAttrArray = new long[baseDimLink.m_usAttrDims];
		}
		// Grows an array created before more attribute dimensions were linked. An array of length
		// 1, made when one attribute dimension existed, becomes length 2 when ui is 1, and slot 0
		// is copied across.
		if (ui >= baseMbrLink.m_hAttrArray.length) {
			int length = baseDimLink.m_usAttrDims;
			long[] arr = new long[length];
			System.arraycopy(baseMbrLink.m_hAttrArray, 0, arr, 0, baseMbrLink.m_hAttrArray.length);
			baseMbrLink.m_hAttrArray = arr;
		}
		// The handle is assigned from hashKey only once and then stored on the attribute item, so
		// every base member linked to it gets the same handle. Generation 1 uses the
		// dimension-level link, deeper members the member-level link.
		if (attrinfo.getGen() == 1) {
			if (attrMbrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr == 0) {
				attrMbrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr = attrMbrItem.hashKey();
			}
			baseMbrLink.m_hAttrArray[ui] = attrMbrItem.getOTLMbrAttrMap().m_attrdim.m_hAttr;
		}
		else {
			if (attrMbrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr == 0) {
				attrMbrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr = attrMbrItem.hashKey();
			}
			baseMbrLink.m_hAttrArray[ui] = attrMbrItem.getOTLMbrAttrMap().m_attrmbr.m_hAttr;
		}
		// The base member is marked attributed, with the same base-to-attribute code its dimension
		// receives.
		baseinfo.setIfAttributed(true);
		baseMbrItem.setAttrCode( 2);
	}

    /**
     * Closes either the container itself, finishing that object, or one of its children, passing
     * the gathered text to the container's handler. After that it completes the tree at
     * MembersTree, moves the parent up after a nested close, and clears the per-element state.
     */
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException
    {
        if (m_curObject != null) {
            if (m_curObject.equals("OutlineHeader")) {
                if (sName.equals("OutlineHeader")) {
                    m_curObject = null;
                    // Alias tables are created only after the whole header has been read; a
                    // failure on one name is printed and the remaining names are still created.
                    int size = m_aliastablenames.size();
                    for (int i = 0; i < size; i++) {
                        try {
                            m_outline.adShrOtlCreateAliasTable((String)m_aliastablenames.get(i));
                        }
                        catch (EssMAPIException emapie) {
                            System.out.println(emapie.getMessage());                	
                        }
                    }
                    m_aliastablenames.clear();
                }
                else {
                    handleOutlineHeaderElement();
                }
            }
            else if (m_curObject.equals("AttributeSpecs")) {
                if (sName.equals("AttributeSpecs")) {
                    m_curObject = null;
                    // Writes the edited specs back once all AttributeSpecs children have been
                    // applied.
                    m_outline.setAttributeSpecs(m_attrspecs);
                }
                else {
                    handleOutlineAttributeSpecs();
                }
            }
            else if (m_curObject.equals("Member")) {
                if (sName.equals("Member")) {
                    m_curObject = null;
                    // A member still pending here has no nested Member, since the first nested
                    // Member would have inserted it; it is inserted now, and a failure is printed
                    // without stopping the parse.
                    if (m_curmbritem != null && m_curmbritem.getIfAddedToOutline() == false) {
                        try {
                            addCurItem();
                        }
                        catch (EssMAPIException emapie)
                        {
                            System.out.println(emapie.getMessage());
                        }
                    }
                    m_curmbritem = null;
                    // Clearing the item and stepping the generation back makes the next Member a
                    // sibling at this generation.
                    m_curgen--;
                }
                else {
                    handleOutlineMember();
                }
            }
            else if (m_curObject.equals("Dimension")) {
                if (sName.equals("Dimension")) {
                    m_curObject = null;
                    // Inserts a dimension that had no Member children; a dimension with members
                    // was already inserted at its first Member start.
                    if (m_curmbritem != null && m_curmbritem.getIfAddedToOutline() == false) {
                        try {
                            addCurItem();
                        }
                        catch (EssMAPIException emapie)
                         {
                            System.out.println(emapie.getMessage());
                        }
                    }
                    m_curmbritem = null;
                    m_curdim = null;
                    // Resets the parent so that the next Dimension or AttributeDimension hangs
                    // from the head.
                    m_parentmbritem = m_outline.getHeadItem();
                }
                else {
                    handleOutlineMember();
                }
            }
            else if (m_curObject.equals("AttributeDimension")) {
                if (sName.equals("AttributeDimension")) {
                    m_curObject = null;
                    if (m_curmbritem != null && m_curmbritem.getIfAddedToOutline() == false) {
                        // An attribute dimension without members is appended at the end of the
                        // head's children through otlAddMember directly, so the checks in
                        // addMember do not run for it.
                        m_outline.otlAddMember(m_curdim, m_outline.getHeadItem(), m_outline.getHeadItem().getChildCount());
                    }
                    m_curmbritem = null;
                    m_curdim = null;
                    m_parentmbritem = m_outline.getHeadItem();
                }
                else {
                    handleOutlineMember();
                }
            }
            else if (m_curObject.equals("DTSMember")) {
                if (sName.equals("DTSMember")) {
                    m_curObject = null;
                    m_curdtsmbr = null;
                }
                else {
                    handleDTSMember();
                }
            }
        }
        // The end of the members tree starts the second pass, which links attribute items to their
        // bases.
        if (sName != null && sName.equals("MembersTree")) {
            finishOutline();
        }

        // Two Member end tags in a row mean a nested level closed. For D > A > A1, A1's end
        // follows MemberName and leaves the parent at A; A's end follows A1's end and moves the
        // parent up to D. Every Member must have child elements such as MemberName for this to
        // hold.
        if (sName.equals("Member") && m_prevEndElement != null && m_prevEndElement.equals(sName)) {
            m_parentmbritem = m_parentmbritem.getParent();
        }
        m_prevEndElement = sName;
        // Cleared on every end tag, so the text of one element never runs into the next, and
        // characters trims the first chunk of each new element.
        m_curElement = null;
        m_curElementValue = null;
    }

    private void finishOutline()
    {
        // associate attributes dimensions and members in a second pass after the
        // entire outline has been loaded
        associateAttributes();
    }

    /**
     * Links dimensions before members, because associateAttributeMember needs the dimension
     * back-links that associateAttributeDimension sets. Each failed link is printed and the loop
     * goes on with the rest. HashMap iteration order is unspecified, so the order of links within
     * each pass can vary.
     */
    private void associateAttributes()
    {
        Iterator iter;
        String attrname;
        EssOtlMbrItem adimitem;
        EssOtlMbrItem ambritem;

        iter = m_attrDimAssociations.keySet().iterator();
        while (iter.hasNext()) {
            adimitem = (EssOtlMbrItem)iter.next();
            ArrayList ateditems = (ArrayList)m_attrDimAssociations.get(adimitem);
            int count = ateditems.size();
            for (int i = 0; i < count; i++) {
               attrname = (String)ateditems.get(i);
               try {
                   associateAttributeDimension(attrname, adimitem);
               }
               catch (EssMAPIException emapie) {
                   System.out.println(emapie.getMessage());                	                  
               }           
            }
        }

        iter = m_attrMbrAssociations.keySet().iterator();
        while (iter.hasNext()) {
            ambritem = (EssOtlMbrItem)iter.next();
            ArrayList ateditems = (ArrayList)m_attrMbrAssociations.get(ambritem);
            int count = ateditems.size();
            for (int i = 0; i < count; i++) {
               attrname = (String)ateditems.get(i);
               try {
                   associateAttributeMember(attrname, ambritem, false);
               }
               catch (EssMAPIException emapie) {
                   System.out.println(emapie.getMessage());                	                  
               }           
            }
        }
    }

    /**
     * Maps the AttributeType attribute to a data type code. The match is case sensitive, and any
     * unrecognised string yields 0, the same as ESS_ATTRMBRDT_NONE.
     */
    private void setAttributeType( EssAttributeValue attrval, String attrtype)
    {
        int type = 0;
        if (attrtype.equals("ESS_ATTRMBRDT_DOUBLE")) {
            type = 8;
        }
        else if (attrtype.equals("ESS_ATTRMBRDT_BOOL")) {
            type = 9;
        }
        else if (attrtype.equals("ESS_ATTRMBRDT_DATETIME")) {
            type = 11;
        }
        else if (attrtype.equals("ESS_ATTRMBRDT_STRING")) {
            type = 10;
        }
        else if (attrtype.equals("ESS_ATTRMBRDT_NONE")) {
            type = 0;
        }
        attrval.setDataType((short)type);
    }

    /**
     * Parses the AttributeValue text according to the data type set from AttributeType, registers
     * an attribute handle for the item, and stores a computed short name when the specs ask for
     * one. Malformed numbers or dates throw NumberFormatException out of endElement.
     */
    private void setAttributeValue()
    {
        EssOtlMemberInfo minfo = m_curmbritem.getMbrInfo();
        EssAttributeValue attrval = minfo.getAttribute();
        EssAttributeSpecs attrspecs = m_outline.getAttributeSpecs();
        short dataType = 0;

        if (attrval != null) {
            dataType = attrval.getDataType();
        }
        switch (dataType) {
            case 0:
                break;
            case 8:
                attrval.setDblData(Double.parseDouble(m_curElementValue));
                break;
            case 10:
                attrval.setStrData(m_curElementValue);
                break;
            case 9:
                // Only "TRUE" in any case gives true; every other text, including "1" or "yes",
                // gives false.
                attrval.setBoolData(m_curElementValue.equalsIgnoreCase("TRUE"));
                break;
            case 11:
            {
                Calendar utccal = m_outline.getUTCCalendar();
                int day = 0;
                int month = 0;
                int year = 0;
                String day_str = null;
                String month_str = null;
                String year_str = null;

                // Date fields are read by position, and the separator characters at indexes 2 and
                // 5 are ignored. With format 0, "12/25/2020" gives month 12, day 25 and year 2020;
                // format 1 reads the first two digits as the day. Any other format leaves the
                // strings null and parseInt then throws.
                switch (attrspecs.getDateFormat()) {
                    case 0:
                        month_str = m_curElementValue.substring(0, 2);
                        day_str = m_curElementValue.substring(3, 5);
                        year_str = m_curElementValue.substring(6);
                        break;
                    case 1:
                        day_str = m_curElementValue.substring(0, 2);
                        month_str = m_curElementValue.substring(3, 5);
                        year_str = m_curElementValue.substring(6);
                        break;
                }
                day = Integer.parseInt(day_str);
                month = Integer.parseInt(month_str);
                year = Integer.parseInt(year_str);
                utccal.set(Calendar.DATE, day);
                // Calendar months count from 0, so month 12 is stored as 11.
                utccal.set(Calendar.MONTH, month - 1);
                utccal.set(Calendar.YEAR, year);
                Date date = utccal.getTime();
                // Stored as whole seconds since the epoch; the time-of-day fields are whatever the
                // calendar from getUTCCalendar already holds.
                long time = date.getTime() / 1000;
                attrval.setDtData(time);
            }
            break;
        }
        m_curmbritem.otlAddAttrHandle();

        String shortname = EssOutlineReader.otlAttrGetShortName ( attrspecs, minfo, m_outline.getUTCCalendar());

        // The short name is stored only when UseNameOf is non-zero, and a member-level link is
        // created if the item has none yet.
        if ( (shortname != null) && (attrspecs.getUseNameOf() != 0) ) {
            _attrmbr pDimAttrMbrLink = m_curmbritem.getOTLMbrAttrMap().m_attrmbr;
            if (pDimAttrMbrLink == null) {
                pDimAttrMbrLink = new _attrmbr();
            }
            pDimAttrMbrLink.m_szShortName = shortname;
            m_curmbritem.getOTLMbrAttrMap().m_attrmbr = pDimAttrMbrLink;
        }
    }

    /**
     * Only the exact string ESS_DIMTYPE_SPARSE gives 1; all other text gives 0. Like the other
     * enum setters below, it needs non-empty element text, because a null value throws on equals.
     */
    private void setStorage(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_DIMTYPE_SPARSE")) {
            type = 1;
        }
        minfo.setStorage((short)type);
    }

    /**
     * Codes 1 to 7 in the order listed; unknown strings give 0, which printMbrItem shows as
     * ESS_CAT_NONE. Matching is case sensitive.
     */
    private void setCategory(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_CAT_ACCOUNTS")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_CAT_TIME")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_CAT_COUNTRY")) {
            type = 3;
        }
        else if (m_curElementValue.equals("ESS_CAT_TYPE")) {
            type = 4;
        }
        else if (m_curElementValue.equals("ESS_CAT_CURPARTITION")) {
            type = 5;
        }
        else if (m_curElementValue.equals("ESS_CAT_ATTRIBUTE")) {
            type = 6;
        }
        else if (m_curElementValue.equals("ESS_CAT_ATTRCALC")) {
            type = 7;
        }
        minfo.setCategory((short)type);
    }

    /**
     * Unknown strings give 0, which printMbrItem shows as ESS_SHARE_DATA; code 3 is what addMember
     * treats as a shared member.
     */
    private void setShare(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_SHARE_NEVER")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_SHARE_LABEL")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_SHARE_SHARE")) {
            type = 3;
        }
        else if (m_curElementValue.equals("ESS_SHARE_DYNCALCSTORE")) {
            type = 4;
        }
        else if (m_curElementValue.equals("ESS_SHARE_DYNCALCNOSTORE")) {
            type = 5;
        }
        minfo.setShare((short)type);
    }

    /**
     * Codes 1 to 13 in the order listed, with 0 for anything else; 12 is the code attribute
     * dimensions receive as a preset.
     */
    private void setStorageCategory(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_STORECAT_TIME")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_UNITS")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_SCENARIO")) {
            type = 3;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_ACCOUNTS")) {
            type = 4;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_PRODUCT")) {
            type = 5;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_ORGAN")) {
            type = 6;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_MARKET")) {
            type = 7;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_CUSTOMER")) {
            type = 8;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_DIST")) {
            type = 9;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_BUSUNIT")) {
            type = 10;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_GEOG")) {
            type = 11;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_ATTRIBUTE")) {
            type = 12;
        }
        else if (m_curElementValue.equals("ESS_STORECAT_ATTRCALC")) {
            type = 13;
        }
        minfo.setStorageCategory((short)type);
    }

    /**
     * Unknown strings give 0, printed by printMbrItem as ESS_TIMEBAL_NONE.
     */
    private void setTimeBalance(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_TIMEBAL_FIRST")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_TIMEBAL_LAST")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_TIMEBAL_AVG")) {
            type = 3;
        }
        minfo.setTimeBalance((short)type);
    }

    /**
     * Unknown strings give 0, printed by printMbrItem as ESS_SKIP_NONE.
     */
    private void setSkip(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_SKIP_MISSING")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_SKIP_ZEROS")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_SKIP_BOTH")) {
            type = 3;
        }
        minfo.setSkip((short)type);
    }

    /**
     * Unknown strings give 0, printed by printMbrItem as ESS_CONV_NONE.
     */
    private void setConversion(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_CONV_CATEGORY")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_CONV_NOCONV")) {
            type = 2;
        }
        minfo.setConversion((short)type);
    }

    /**
     * Produces 0 to 5, where 0 covers any unknown text and is printed by printMbrItem as
     * ESS_UCALC_ADD; addMember rejects codes outside this range.
     */
    private void setConsolidation(EssOtlMemberInfo minfo)
    {
        int type = 0;
        if (m_curElementValue.equals("ESS_UCALC_SUB")) {
            type = 1;
        }
        else if (m_curElementValue.equals("ESS_UCALC_MULT")) {
            type = 2;
        }
        else if (m_curElementValue.equals("ESS_UCALC_DIV")) {
            type = 3;
        }
        else if (m_curElementValue.equals("ESS_UCALC_PERCENT")) {
            type = 4;
        }
        else if (m_curElementValue.equals("ESS_UCALC_NOOP")) {
            type = 5;
        }
        minfo.setConsolidation((short)type);
    }

    /**
     * Case-insensitive TRUE gives true; any other text gives false.
     */
    private void setIfExpense(EssOtlMemberInfo minfo)
    {
        minfo.setIfExpense(m_curElementValue.equalsIgnoreCase("TRUE"));
    }

    private void setIfTwoPass(EssOtlMemberInfo minfo)
    {
        minfo.setIfTwoPass(m_curElementValue.equalsIgnoreCase("TRUE"));
    }

    /**
     * Applies one closing property element to the item under construction, chosen by the element
     * name; it serves Dimension, AttributeDimension and Member contexts alike. Element names that
     * match no branch are ignored.
     */
    private void handleOutlineMember()
    {
        EssOtlMemberInfo minfo = m_curmbritem.getMbrInfo();
        int dbtype = 0;
        if (m_curElement.equals("Storage")) {
            setStorage(minfo);
        }
        else if (m_curElement.equals("Category")) {
            setCategory(minfo);
        }
        else if (m_curElement.equals("StorageCategory")) {
            setStorageCategory(minfo);
        }
        else if (m_curElement.equals("Consolidation")) {
            setConsolidation(minfo);
        }
        else if (m_curElement.equals("TwoPass")) {
            setIfTwoPass(minfo);
        }
        else if (m_curElement.equals("Share")) {
            setShare(minfo);
        }
        else if (m_curElement.equals("TimeBalance")) {
            setTimeBalance(minfo);
        }
        else if (m_curElement.equals("Expense")) {
            setIfExpense(minfo);
        }
        else if (m_curElement.equals("Skip")) {
            setSkip(minfo);
        }
        else if (m_curElement.equals("Conversion")) {
            setConversion(minfo);
        }
        else if (m_curElement.equals("MemberName")) {
            // The name is only stored here; legality and uniqueness are checked later in
            // addMember.
            minfo.setMember(m_curElementValue);
            int dimcategory = m_curdim.getMbrInfo().getCategory();
        }
        else if ( ((dbtype == 3) || (dbtype == 1 && minfo.getConversion() == 1)) && m_curElement.equals("CurMember")) {
            minfo.setCurMember(m_curElementValue);
        }
        else if (m_curElement.equals("Calc")) {
            m_curmbritem.setCalc(m_curElementValue);
        }
        else if (m_curElement.equals("LastCalc")) {
            m_curmbritem.setLastCalc(m_curElementValue);
        }
        else if (m_curElement.equals("Comment")) {
            minfo.setComment(m_curElementValue);
        }
        else if (m_curElement.equals("CommentEx")) {
            m_curmbritem.setCommentEx(m_curElementValue);
        }
        else if (m_curElement.equals("UserDefinedAttribute")) {
           // The list is created on first use and values are appended in document order; a
           // repeated value is added again.
           if (m_curmbritem.getUserAttrList() != null) {
               m_curmbritem.getUserAttrList().add(m_curElementValue);
           }
           else {
               m_curmbritem.createUserAttrList().add(m_curElementValue);
           }
        }
        else if (m_curgen == 1 && m_curElement.equals("LevelName")) {
            m_curmbritem.otlAddName(m_curElementValue, false, m_curgennamelevel);

        }
        else if (m_curgen == 1 && m_curElement.equals("GenName")) {
            m_curmbritem.otlAddName(m_curElementValue, true, m_curgennamelevel);
        }
        else if (m_curElement.equals("AliasName")) {
            try {
                // Finds the alias table named by the Table attribute and sets the default name in
                // the item's record for it; an unknown table is ignored without a message.
                int aliastableindex = m_outline.otlGetAliasIndexFromName(m_curAliasTableName);
                OtlAliasArrayRecord record = m_curmbritem.getRecord(aliastableindex, true);
				if (record != null) {
                	record.setDefName(m_curElementValue);
				}
            }
            catch (EssMAPIException emapie) {
            }
        }
        else if (m_curElement.equals("AliasCombination")) {
            // A combination is recorded only when the Alias attribute was non-empty; the element
            // text is stored under that combination key.
            if (m_curAliasCombo != null && m_curAliasCombo.length() != 0) {
                try {
                    int aliastableindex = m_outline.otlGetAliasIndexFromName(m_curAliasTableName);
                    OtlAliasArrayRecord record = m_curmbritem.getRecord(aliastableindex, true);
                    record.addAliasRec(m_curAliasCombo, m_curElementValue);
                }
                catch (EssMAPIException emapie) {
                }
            }
        }
        else if (m_curElement.equals("AttributeValue")) {
            setAttributeValue();
        }
        else if (m_curElement.equals("AssociatedBaseName")) {
            setAssociatedBaseName();
        }
    }

    private void setAssociatedBaseName() {
        // Generation 1 marks an attribute dimension, whose base names go to the dimension map;
        // deeper items go to the member map. Several AssociatedBaseName elements on one item all
        // accumulate in its list.
        boolean attrdim = m_curmbritem.getMbrInfo().getGen() == 1 ? true : false;
        HashMap atable;
        if (attrdim) {
            atable = m_attrDimAssociations;
        }
        else {
            atable = m_attrMbrAssociations;
        }
        ArrayList alist = (ArrayList)atable.get(m_curmbritem);
        if (alist == null) {
            alist = new ArrayList();
            atable.put(m_curmbritem, alist);
        }
        alist.add(m_curElementValue);
    }

    /**
     * Applies one AttributeSpecs child to m_attrspecs. Enum names match without regard to case,
     * and unknown or empty text gives 0.
     */
    private void handleOutlineAttributeSpecs()
    {
        if (m_curElement.equals("GenNameBy")) {
            int attr = 0;
            if (m_curElementValue != null && m_curElementValue.equalsIgnoreCase("ESS_GENNAMEBY_SUFFIX")) {
                attr = 1;
            }
            m_attrspecs.setGenNameBy((short)attr);
        }
        else if (m_curElement.equals("UseNameOf")) {
            int attr = 0;
            if (m_curElementValue != null) {
                if (m_curElementValue.equalsIgnoreCase("ESS_USENAMEOF_PARENT")) {
                    attr = 1;
                }
                else if (m_curElementValue.equalsIgnoreCase("ESS_USENAMEOF_GRANDPARENTANDPARENT")) {
                    attr = 2;
                }
                else if (m_curElementValue.equalsIgnoreCase("ESS_USENAMEOF_ALLANCESTORS")) {
                    attr = 3;
                }
                else if (m_curElementValue.equalsIgnoreCase("ESS_USENAMEOF_DIMENSION")) {
                    attr = 4;
                }
            }
            m_attrspecs.setUseNameOf((short)attr);
        }
        else if (m_curElement.equals("Delimiter")) {
            int attr = 0;
            // Only the first character counts: "^" gives 2, "|" gives 1, and anything else,
            // including empty text, gives 0.
            if (m_curElementValue != null && m_curElementValue.length() > 0) {
                char c = m_curElementValue.charAt(0);
                if (c == '^') {
                    attr = 2;
                }
                else if (c == '|') {
                    attr = 1;
                }
            }
            m_attrspecs.setDelimiter((byte)attr);
        }
        else if (m_curElement.equals("DateFormat")) {
            int attr = 0;
            if (m_curElementValue != null && m_curElementValue.equalsIgnoreCase("ESS_DATEFORMAT_DDMMYYYY")) {
                attr = 1;
            }
            m_attrspecs.setDateFormat((short)attr);
        }
        else if (m_curElement.equals("BucketingType")) {
            int attr = 0;
            if (m_curElementValue != null) {
                if (m_curElementValue.equalsIgnoreCase("ESS_LOWERBOUNDINCLUSIVE")) {
                    attr = 1;
                }
                else if (m_curElementValue.equalsIgnoreCase("ESS_UPPERBOUNDNONINCLUSIVE")) {
                    attr = 2;
                }
                else if (m_curElementValue.equalsIgnoreCase("ESS_LOWERBOUNDNONINCLUSIVE")) {
                    attr = 3;
                }
            }
            m_attrspecs.setBucketingType((short)attr);
        }
        else if (m_curElement.equals("DefaultTrueString")) {
            m_attrspecs.setDefaultTrueString(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultFalseString")) {
            m_attrspecs.setDefaultFalseString(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultAttrCalcDimName")) {
            m_attrspecs.setDefaultAttrCalcDimName(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultSumMbrName")) {
            m_attrspecs.setDefaultSumMbrName(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultCountMbrName")) {
            m_attrspecs.setDefaultCountMbrName(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultAverageMbrName")) {
            m_attrspecs.setDefaultAverageMbrName(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultMinMbrName")) {
            m_attrspecs.setDefaultMinMbrName(m_curElementValue);
        }
        else if (m_curElement.equals("DefaultMaxMbrName")) {
            m_attrspecs.setDefaultMaxMbrName(m_curElementValue);
        }
    }


    /**
     * Copies one header child into the outline. Time goes through getIntegerChild, so non-numeric
     * text becomes 0. Alias table names are only collected here and are created when OutlineHeader
     * closes.
     */
    private void handleOutlineHeaderElement()
    {
        if (m_curElement.equals("ServerName")) {
            m_outline.setServerName(m_curElementValue);
        }
        else if (m_curElement.equals("Application")) {
            m_outline.setApplication(m_curElementValue);
        }
        else if (m_curElement.equals("Database")) {
            m_outline.setDatabase(m_curElementValue);
        }
        else if (m_curElement.equals("UserName")) {
            m_outline.setUserName(m_curElementValue);
        }
        else if (m_curElement.equals("Time")) {
            m_outline.setTime(getIntegerChild(m_curElementValue));
        }
        else if (m_curElement.equals("OutlineType")) {
            int otype = 0;
            // Only ESS_DBTYPE_CURRENCY, in any case, gives type 1; addMember limits such outlines
            // to four dimensions.
            if (m_curElementValue != null && m_curElementValue.equalsIgnoreCase("ESS_DBTYPE_CURRENCY")) {
                otype = 1;
            }
            m_outline.setOutlineType(otype);
        }
        else if (m_curElement.equals("CaseSensitive")) {
            m_outline.setCaseSensitive(getBooleanChild(m_curElementValue));
        }
        else if (m_curElement.equals("AutoConfigure")) {
            m_outline.setAutoConfigure(getBooleanChild(m_curElementValue));
        }
        else if (m_curElement.equals("WarnNonOptimalOutline")) {
            m_outline.setWarnNonOptimal(getBooleanChild(m_curElementValue));
        }
        else if (m_curElement.equals("NumOfDimensions")) {
            m_sNumOfDims = (short)getIntegerChild(m_curElementValue);
        }
        else if (m_curElement.equals("AliasTableName")) {
            m_aliastablenames.add(m_curElementValue);
        }
    }

    /**
     * Sets the dimension count from the header value in m_sNumOfDims, not from ndims. ndims only
     * sizes a new array of empty dimension maps, and when ndims is 0 or less the existing maps are
     * left as they are.
     */
    private void setNumOfDimensions (int ndims) {
        OTLCounts counts = m_outline.getOtlCounts();
        counts.setDimensions(m_sNumOfDims);
        if (ndims > 0) {
            OTLDimMap[] dim_maps_array = new OTLDimMap[ndims];
            for (int i = 0; i < ndims; i++ ) {
                 dim_maps_array[i] =  new OTLDimMap();
            }        
            counts.setDimensionMaps(dim_maps_array);
        }
    }

    /**
     * Null or non-numeric text gives 0; for example "12abc" gives 0 rather than 12.
     */
    private int getIntegerChild(String child)
    {
        int ival = 0;
        if (child != null) {
            try
            {
                ival = Integer.parseInt(child);
            }
            catch(NumberFormatException nfe) {
            }
        }
        return ival;
    }

    /**
     * Parses as int, then casts, so values outside the short range wrap: 70000 becomes 4464, which
     * is 70000 minus 65536. Null or non-numeric text gives 0.
     */
    private short getShortChild(String child)
    {
        short sval = 0;
        if (child != null) {
            try
            {
                sval = (short)Integer.parseInt(child);
            }
            catch(NumberFormatException nfe) {
            }
        }
        return sval;
    }

    /**
     * Only "true" in any case gives true; null, "1" and "yes" give false.
     */
    private boolean getBooleanChild(String child)
    {
        boolean bval = false;
        if (child != null) {
            if (child.equalsIgnoreCase("TRUE")) {
                bval = true;
            }
        }
        return bval;
    }

    /**
     * SAX may split one text node across several calls, so the chunks are joined. Only the first
     * chunk is trimmed, and whitespace-only text before it is skipped. Chunks "  Sa" and "les "
     * give "Sa" and then "Sales ".
     */
    public void characters(char buf[], int offset, int len) throws SAXException
    {
        String s = new String(buf, offset, len);
        if (s != null) {
            if (m_curElementValue == null) {
                s = s.trim();
            }
            if (m_curElementValue == null && s.length() <= 0) {
            }
            else {
                if (m_curElementValue != null) {
                    m_curElementValue = (new StringBuffer(m_curElementValue)).append(s).toString();
                }
                else {
                    m_curElementValue = s;
                }
            }
        }
    }

    public void ignorableWhitespace(char buf[], int offset, int len) throws SAXException
    {
        // Ignorable whitespace is discarded, so it never reaches m_curElementValue.
        String s = new String(buf, offset, len);
    }

    public void endDocument() throws SAXException
    {
    }

    // Main program entry point
    public static void main (String args[]) throws Exception 
    {
        // Command-line driver: "-v" turns on validation, and the file name must be the last
        // argument or usage exits. It then opens an outline through createOutline, parses the file
        // into it, and writes it back.
        String filename = null;
        boolean validation = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-v")) {
                validation = true;
            }
            else {
                filename = args[i];
                if (i != args.length - 1) {
                    usage();
                }
            }
        }

        if ( filename == null ) {
            usage();
        }

        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(validation);

        parserFactory.setNamespaceAware(true);

        XMLReader parser = null;
        try {
        	Constants.setDebug();
            // The native library is loaded before any outline call; any failure while loading or
            // building the parser exits with status 1.
            System.loadLibrary(Constants.getJNILibraryName());

            // do not resolve external general entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            // Create JAXP SAX parser
            SAXParser saxParser = parserFactory.newSAXParser();

            // Get XMLReader from SAXParser
            parser = saxParser.getXMLReader();

        }
        catch (Exception ex) {
             System.err.println(ex);
             System.exit(1);
        }

        // The handler comes with its connection and outline already open, so parsing goes straight
        // into that outline.
        XMLOtlReader handler = createOutline();

        parser.setContentHandler(handler);
        // MyErrorHandler turns errors into SAXException, so with -v a validation error stops the
        // parse and exits with status 1.
        parser.setErrorHandler(new MyErrorHandler(System.err));

        try {
            // Parse the input.
            parser.parse(convertToFileURL(filename));

            // Now write out the data.
            handler.writeOutline();
        }
        catch (SAXException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        catch (IOException e) {
            System.err.println(e);
            System.exit(1);
        }
    }

    /**
     * Parses an XML file into the outline held by this object, using the same parser settings as
     * main but without validation and without loading the native library. Parser setup failures
     * are rethrown as EssMAPIException; parse and I/O failures print a message and end the process
     * with status 1.
     */
    void readOutline(String xmlfilename) throws EssMAPIException
    {
        boolean validation = false;
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(validation);

        parserFactory.setNamespaceAware(true);

        XMLReader parser = null;
        try {
            Constants.setDebug();

            // do not resolve external general entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            // Create JAXP SAX parser
            SAXParser saxParser = parserFactory.newSAXParser();

            // Get XMLReader from SAXParser
            parser = saxParser.getXMLReader();
        }
        catch (ParserConfigurationException e) {
             System.err.println(e);
             throw new EssMAPIException(e.getLocalizedMessage());
        }
        catch (SAXException e) {
             System.err.println(e);
             throw new EssMAPIException(e.getLocalizedMessage());
        }

        // This object is the content handler, so results land in m_outline and the attribute maps
        // of this instance.
        parser.setContentHandler(this);
        parser.setErrorHandler(new MyErrorHandler(System.err));

        try {
            // Parse the input.
            parser.parse(xmlfilename);
        }
        catch (SAXException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        catch (IOException e) {
            System.err.println(e);
            System.exit(1);
        }
    
    }

    // server, user, application and database are fixed test values
    private static  XMLOtlReader createOutline() {
        // Opens a connection and an outline with fixed application, database, file and login
        // values and wraps them in a new handler. Any API failure is printed and null is returned.
        String s = null;
        String appName = "xml1";
        String dbName = "xml1";
        String fileName = "xml1";
        String user = "admin";
        String password = "password";
        String server = "localhost";

        XMLOtlReader handler = null;
        try {
            Connection cn = null;
            EssOtlAPIDir.initAPI();
            cn = EssOtlAPIDir.openConnection(user, password, server);
            EssObjectDef objectDef = new EssObjectDef(0L, appName, dbName, fileName, 1L);
            long hOTL = 0;
            hOTL = EssOtlAPIDir.essOtlOpenOutline(cn, objectDef, true, false);

            handler = new XMLOtlReader(cn, hOTL);
        }
        catch (EssMAPIException e) {
            System.out.println(e.getMessage());
        }

        return handler;
    }

    /**
     * Writes the built outline back on the server: selects the application and database, locks the
     * object, writes the outline, restructures, waits for the restructure, then closes the
     * outline, reopens it and closes the connection. The first failure prints its message and
     * skips all later steps.
     */
    private void writeOutline()
    {
        try {
            String s = null;
            String appName = "xml1";
            String dbName = "xml1";
            String fileName = "xml1";
            String user = "admin";
            String password = "password";
            String server = "localhost";

            EssObjectDef objectDef = new EssObjectDef(0L, appName, dbName, fileName, 1L);
            int hOTL = m_outline.hashCode();

            EssMAPIDir.SetActive(m_conn, appName, dbName);
            EssMAPIDir.LockObject(m_conn, 1L, appName, dbName, dbName);

            EssOtlAPIDir.essOtlFindMember(m_conn, hOTL, "Caffeinated");
            EssOtlAPIDir.essOtlFindMember(m_conn, hOTL, "Product");
            EssOtlAPIDir.essOtlWriteOutline(m_conn, hOTL, objectDef);

            EssOtlAPIDir.essOtlRestructure(m_conn, (short) 1);

            // poll until the restructure process is done
            for (short processState = -1; processState != 0; processState = EssOtlAPIDir.essGetProcessState(m_conn)) {
                // Polls the process state until it reads 0; the loop starts at -1 so that the
                // state is read at least once.
                ;
            }

            // close the outline, reopen it and close the connection
            EssOtlAPIDir.essOtlCloseOutline(m_conn, hOTL);

            // The outline is reopened after closing, then the connection is closed.
            EssOtlAPIDir.essOtlOpenOutline(m_conn, objectDef, true, true);
            EssOtlAPIDir.closeConnection(m_conn);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private static String convertToFileURL(String filename)
    {
        // Builds a file URL from a local path. A Windows path such as C:\data\o.xml becomes
        // /C:/data/o.xml and then file:/C:/data/o.xml.
        String path = (new File(filename)).getAbsolutePath();
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return "file:"  + path;
    }

    private static void usage() {
        // Exits with status 1 after printing the usage lines, so callers do not continue after it.
        System.err.println("Usage: XMLOtlReader [-v] <filename>");
        System.err.println("       -v = validation");
        System.exit(1);
    }

// Utility methods for debugging purposes
    private static void printOutline(EssOtlOutline otl)
    {
        // Walks the tree in preorder, printing "Database" for the head item and a block for every
        // other item.
        EssOtlMbrItem headItem = otl.getHeadItem();
        PrintStream out = System.out;
        int indent = 0;
        if (headItem != null) {
            EssOtlMbrItemEnumeration items = headItem.preorderEnumeration();
            while (items.hasMoreElements()) {
                EssOtlMbrItem item = items.nextElement();
                if (item == headItem) {
                    out.println("Database");
                    continue;
                }
                printMbrItem(item);
            }
        }
    }

    /**
     * Prints one item's properties, indented by its generation, with the code names used by the
     * setters above; values without a case print only the label. Consolidation is shown only below
     * generation 1, and unknown share codes print as ESS_SHARE_DATA.
     */
    private static void printMbrItem(EssOtlMbrItem mbritem)
    {
        PrintStream out = System.out;
        EssOtlMemberInfo minfo = mbritem.getMbrInfo();
        int indent = 0;
        short gen = minfo.getGen();
        int type = 0;
        if (gen == 1) {
            type = 1;
        }
        short storage = minfo.getStorage();
        short storagecategory = minfo.getStorageCategory();
        short category = minfo.getCategory();
        short consolidation = minfo.getConsolidation();
        short share = minfo.getShare();
        short timebalance = minfo.getTimeBalance();
        short skip = minfo.getSkip();
        int conversion = minfo.getConversion();
        boolean ifExpense = minfo.getIfExpense();
        boolean ifTwoPass = minfo.getIfTwoPass();
        boolean bAttribute = category == 6 ? true : false;
        String membername = null;

        printIndent(gen);
        out.println("\n**********");
        out.println("Member = " + minfo.getMember() + ", ParentName = " + membername + ", Gen = " + gen);
        printIndent(gen + 1);
        out.print("Storage: ");
        switch (storage) {
            case 0:
                 out.println("ESS_DIMTYPE_DENSE  = 0");
                 break;
            case 1:
                 out.println("ESS_DIMTYPE_SPARSE  = 1");
                 break;
        }
        printIndent(gen + 1);
        out.print("Category: ");
        switch (category) {
            case 0:
                 out.println("ESS_CAT_NONE  = 0");
                 break;
            case 1:
                 out.println("ESS_CAT_ACCOUNTS  = 1");
                 break;
             case 2:
                 out.println("ESS_CAT_TIME  = 2");
                 break;
             case 3:
                 out.println("ESS_CAT_COUNTRY  = 3");
                 break;
            case 32:
                 out.println("ESS_OTL_CUR_TYPE  = 32");
                 break;
            case 64:
                 out.println("ESS_OTL_CUR_PARTITION  = 64");
                 break;
             case 6:
                 out.println("ESS_CAT_ATTRIBUTE  = 6");
                 break;
        }
        printIndent(gen + 1);
        out.print("Share: ");
        switch (share) {
            case 1:
                out.println("ESS_SHARE_NEVER  = 1");
                break;
            case 2:
                out.println("ESS_SHARE_LABEL  = 2");
                break;
            case 3:
                out.println("ESS_SHARE_SHARE  = 3");
                break;
            case 4:
                out.println("ESS_SHARE_DYNCALCSTORE  = 4");
                break;
            case 5:
                out.println("ESS_SHARE_DYNCALCNOSTORE  = 5");
                break;
            case 0:
            default:
                out.println("ESS_SHARE_DATA  = 0");
                break;
        }

        printIndent(gen + 1);
        out.print("StorageCategory: ");
        switch (storagecategory) {
            case 0:
                 out.println("ESS_STORECAT_OTHER  = 0");
                 break;
            case 1:
                 out.println("ESS_STORECAT_TIME  = 1");
                 break;
            case 2:
                 out.println("ESS_STORECAT_UNITS  = 2");
                 break;
            case 3:
                 out.println("ESS_STORECAT_SCENARIO  = 3");
                 break;
            case 4:
                 out.println("ESS_STORECAT_ACCOUNTS  = 4");
                 break;
            case 5:
                 out.println("ESS_STORECAT_PRODUCT  = 5");
                 break;
            case 6:
                 out.println("ESS_STORECAT_ORGAN  = 6");
                 break;
            case 7:
                 out.println("ESS_STORECAT_MARKET  = 7");
                 break;
            case 8:
                 out.println("ESS_STORECAT_CUSTOMER  = 8");
                 break;
            case 9:
                 out.println("ESS_STORECAT_DIST  = 9");
                 break;
            case 10:
                 out.println("ESS_STORECAT_BUSUNIT  = 10");
                 break;
            case 11:
                 out.println("ESS_STORECAT_GEOG  = 11");
                 break;
            case 12:
                 out.println("ESS_STORECAT_ATTRIBUTE  = 12");
                 break;
       }

        if (gen > 1) {
            printIndent(gen + 1);
            out.print("Consolidation: ");
            switch (consolidation) {
                case 0:
                     out.println("ESS_UCALC_ADD  = 0");
                     break;
                case 1:
                     out.println("ESS_UCALC_SUB  = 1");
                     break;
                case 2:
                    out.println("ESS_UCALC_MULT  = 2");
                     break;
                case 3:
                     out.println("ESS_UCALC_DIV  = 3");
                     break;
             case 4:
                    out.println("ESS_UCALC_PERCENT  = 4");
                    break;
             case 5:
                    out.println("ESS_UCALC_NOOP  = 5");
                     break;
            default:
                    out.println("ESS_UCALC_ADD  = 0");
                     break;

           }
        }

        printIndent(gen + 1);
        out.println("TwoPass: " + (ifTwoPass == true ? "TRUE" : "FALSE"));

        printIndent(gen + 1);
        out.println("Expense: " + (ifExpense == true ? "TRUE" : "FALSE"));

        printIndent(gen + 1);
        out.print("TimeBalance: ");
        switch (timebalance) {
            case 0:
                 out.println("ESS_TIMEBAL_NONE  = 0");
                 break;
            case 1:
                 out.println("ESS_TIMEBAL_FIRST  = 1");
                 break;
            case 2:
                 out.println("ESS_TIMEBAL_LAST  = 2");
                 break;
            case 3:
                 out.println("ESS_TIMEBAL_AVG  = 3");
                 break;
        }

        printIndent(gen + 1);
        out.print("skip: ");
        switch (skip) {
            case 0:
                 out.println("ESS_SKIP_NONE  = 0");
                 break;
            case 1:
                 out.println("ESS_SKIP_MISSING  = 1");
                 break;
            case 2:
                 out.println("ESS_SKIP_ZEROS  = 2");
                 break;
            case 3:
                 out.println("ESS_SKIP_BOTH  = 3");
                 break;
        }

        printIndent(gen + 1);
        out.print("conversion: ");
        switch (conversion) {
            case 0:
                 out.println("ESS_CONV_NONE  = 0");
                 break;
            case 1:
                 out.println("ESS_CONV_CATEGORY  = 1");
                 break;
            case 2:
                 out.println("ESS_CONV_NOCONV  = 2");
                 break;
        }

        printIndent(gen + 1);
        out.print("AttrCode: ");
        switch (mbritem.getAttrCode()) {
            case 0:
                 out.println("ESS_OTL_ATTR_DONE  = 0");
                 break;
            case 1:
                 out.println("ESS_OTL_ATTR_DIMMAP  = 1");
                 break;
            case 2:
                 out.println("ESS_OTL_BASETOATTR_MAP  = 2");
                 break;
            case 4:
                 out.println("ESS_OTL_ATTRTOBASE_MAP  = 4");
                break;
            case 8:
                 out.println("ESS_OTL_ATTR_VALUE  = 8");
                 break;
            case 16:
                 out.println("ESS_OTL_ATTR_DIMTYPE  = 16");
                 break;
        }

        printIndent(gen + 1);
        out.println("IfAttributed: " + minfo.getIfAttributed());

     }

    private static void printIndent(int level)
    {
        // One tab per level, so generation 2 is indented by two tabs.
        for (int i = 0; i < level; i++) {
            System.out.print('\t');
        }
    }

    /**
     * Error handler for the parser: warnings are printed to the given stream, while errors and
     * fatal errors become SAXException, which stops the parse.
     */
    private static class MyErrorHandler implements ErrorHandler
    {
        /** Error handler output goes here */
        private PrintStream out;

        MyErrorHandler (PrintStream out) {
            this.out = out;
        }

        /** Returns a string of error location, if available. */
        private String getParseExceptionInfo (SAXParseException spe) {
            // A missing system identifier is shown as the text "null".
            String systemId = spe.getSystemId();
            if (systemId == null) {
                systemId = "null";
            }

            String info = "URI=" + systemId + " Line="
                + spe.getLineNumber() + ": " + spe.getMessage();
            return info;
        }

        // The following methods are standard SAX ErrorHandler methods.
        // See SAX documentation for more info.

        public void warning (SAXParseException spe) throws SAXException {
            out.println("Warning: " + getParseExceptionInfo(spe));
        }

        /**
         * Throwing here makes even recoverable errors abort the parse.
         */
        public void error (SAXParseException spe) throws SAXException {
            String message = "Error: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }

        public void fatalError (SAXParseException spe) throws SAXException {
            String message = "Fatal Error: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }
    }

}
