/*
 * Loads an outline description from an XML file into a single EssOtlOutline held by a reader
 * instance. main turns command-line flags into DocumentBuilderFactory settings and parses the file
 * into a DOM, with an error handler that prints warnings and stops on errors. It then loads the
 * native library, finds the section list and passes each known section to a reader method by its
 * element name. The header, counts, attribute-spec and member-tree readers each fill their own
 * part of m_outline, in the order the sections appear. The member tree is built recursively,
 * attaching each member under its parent item.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * XML variant of the outline reader test
 * 
 */
class XMLOtlReaderDOM
{
    /**
     * The one outline object that all the section readers write into; each XMLOtlReaderDOM
     * instance gathers the data of one parsed file.
     */
    private EssOtlOutline m_outline = new EssOtlOutline();
    /**
     * Filled only from the header's NumOfDimensions and narrowed to short; the counts section
     * stores its own dimension count in OTLCounts instead.
     */
    private short                 m_sNumOfDims;


    /**
     * Prints the option summary and ends the process with status 1, so no caller code runs after
     * it.
     */
    private static void usage()
    {
        System.err.println("Usage: XMLOtlReaderDOM [-opts] <filename>");
        System.err.println("       -v = validation");
        System.err.println("       -ws = do not create whitespace nodes");
        System.err.println("       -co[mments] = do not create comment nodes");
        System.err.println("       -cd[ata] = put CDATA into Text nodes");
        System.err.println("       -e[ntity-ref] = create EntityReference nodes");
        System.exit(1);
    }

    public static void main(String[] argArray) throws Exception
    {
        // Defaults when no flag is given: whitespace and comment nodes are kept, CDATA stays in
        // its own nodes, and entity references are expanded.
        String         fileName           = null;
        boolean        validation         = false;
        boolean        createWhitespace   = true;
        boolean        createComments     = true;
        boolean        putCDATAIntoText   = false;
        boolean        createEntityRef    = false;

        for (int i = 0; i < argArray.length; i++)
        {
            // "-v" and "-ws" must match exactly; the other options match by prefix, so "-comments"
            // and "-co" both turn comments off, and any argument starting with "-e" enables entity
            // references.
            if (argArray[i].equals("-v"))
            {
                validation = true;
            }
            else if (argArray[i].equals("-ws"))
            {
                createWhitespace = false;
            }
            else if (argArray[i].startsWith("-co"))
            {
                createComments = false;
            }
            else if (argArray[i].startsWith("-cd"))
            {
                putCDATAIntoText = true;
            }
            else if (argArray[i].startsWith("-e"))
            {
                createEntityRef = true;
            }
            else
            {
                // Any argument that is not a known option is taken as the file name and must be
                // the last one; for example "a.xml -v" calls usage because the name sits at index
                // 0 of 2.
                fileName = argArray[i];
                if (i != argArray.length-1)
                    usage();
            }
        }

        if (fileName == null)
            usage();


        DocumentBuilderFactory factory = 
        DocumentBuilderFactory.newInstance();

        // Each option is the reverse of the factory setting it controls: for example "-ws" makes
        // createWhitespace false, which sets ignoring of element-content whitespace to true.
        factory.setValidating(validation);
        // The parser can only tell which whitespace is ignorable from a DTD content model, so this
        // setting only takes effect together with "-v".
        factory.setIgnoringElementContentWhitespace(!createWhitespace);
        factory.setIgnoringComments(!createComments);
        // Coalescing merges CDATA sections into the neighbouring Text node, which is what "-cd"
        // asks for.
        factory.setCoalescing(putCDATAIntoText);
        factory.setExpandEntityReferences(!createEntityRef);
        // If the parser does not support the feature, the exception is swallowed and parsing goes
        // on with the parser's default.
        try
        {
            // Do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (ParserConfigurationException e)
        {// Feature not supported by this parser
        }

        // If a builder cannot be created the process exits, so builder is never null when the
        // error handler is set.
        DocumentBuilder builder =null;
        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            System.err.println(e);
            System.exit(1);
        }
        // Parser messages go to standard error as UTF-8; the PrintWriter flushes on each println,
        // so warnings show at once.
        Writer           out = new OutputStreamWriter(System.err, "UTF-8");
        ErrorHandler errHandler = new MyErrorHandler(new PrintWriter(out, true));
        builder.setErrorHandler(errHandler);

        // Because MyErrorHandler throws on errors and fatal errors, any such problem reaches the
        // SAXException branch, which prints the message and exits with status 1; warnings only
        // print.
        Document doc = null;
        try
        {
            doc = builder.parse(new File(fileName));
        } catch (SAXException sxe)
        {
           // Error generated during parsing
           System.err.println(sxe.getMessage());
           System.exit(1);
        } catch (IOException ioe)
        {
           // I/O error
           System.err.println(ioe);
           System.exit(1);
        }

        out = new OutputStreamWriter(System.out, "UTF-8");
        // All outline reading runs inside this try: an EssMAPIException from a reader, or a
        // runtime exception such as a null first child, is printed as a stack trace and main then
        // returns normally.
        try
        {
            String application;
            String database;

            application = null;
            database = null;

            // The native library named by Constants is loaded before the reader is created and
            // before any section is read.
            System.loadLibrary(Constants.getJNILibraryName());
            XMLOtlReaderDOM xmlOtlReader = new XMLOtlReaderDOM();

            String                nodeName;
           

            NodeList   nodeArray;
            nodeArray = doc.getChildNodes();
            // The document element is taken as the root element. If the root has an Outline
            // child, its children are walked next; otherwise the root's own children are walked.
            nodeArray = doc.getDocumentElement().getChildNodes();
            int        count = nodeArray.getLength();
            for (int n = 0; n < count; n++)
            {
                Node child = nodeArray.item(n);
                nodeName = child.getNodeName();
                // The name test ignores case; when an Outline child is found, nodeArray and count
                // are replaced and the loop must stop at once, because both were its own loop
                // bounds.
                if (nodeName.equalsIgnoreCase("Outline"))
                {
                    nodeArray = child.getChildNodes();
                    count = nodeArray.getLength();
                    break;
                }
            }


           
            // Sections are handled in document order and matched without regard to case; elements
            // with other names, and comment nodes, match no branch and are skipped.
            for (int n = 0; n < count; n++)
            {
                Node   child = nodeArray.item(n);

                nodeName = child.getNodeName();

                if ( ! nodeName.equals("#text") )
                {
                    if (nodeName.equalsIgnoreCase("OutlineHeader"))
                    {
                        xmlOtlReader.readOutlineHeader(child);
                    }
                    else if (nodeName.equalsIgnoreCase("OutlineCounts"))
                    {
                        xmlOtlReader.readCounts(child);
                    }
                    else if (nodeName.equalsIgnoreCase("AttributeSpecs"))
                    {
                        xmlOtlReader.readAttrSpecs(child);
                    }
                    else if (nodeName.equalsIgnoreCase("MembersTree"))
                    {
                        xmlOtlReader.readMembersTree(child);
                    } //else ignore the rest
                }
            }/* get all sections */
        }
        catch (Exception featureTest)
        {
            featureTest.printStackTrace();
        }
    }//main


    /**
     * Copies header values into m_outline and collects alias table names. Each recognised element
     * must hold text, because its value is read from its first child node.
     */
    private void readOutlineHeader(Node parent) throws EssMAPIException
    {
        NodeList  nodes = parent.getChildNodes();
        int       count = nodes.getLength();
        String    nodeName, nodeValue = null;
        int       value = 0;
        Node      child;

        // Alias table names are kept in the order they appear, and duplicates are kept too.
        Vector               aliasTableNames = new Vector();


        for (int n = 0; n < count; n++)
        {
            child = nodes.item(n);
            nodeName = child.getNodeName();

            if (nodeName.equals("#text"))
                continue;
          
            if (nodeName.equalsIgnoreCase("ServerName"))
            {
                m_outline.setServerName(child.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("Application"))
            {
                m_outline.setApplication(child.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("Database"))
            {
                m_outline.setDatabase(child.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("UserName"))
            {
                m_outline.setUserName(child.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("Time"))
            {
                m_outline.setTime(getIntegerChild(child));
            }
            else if (nodeName.equalsIgnoreCase("OutlineType"))
            {
                // Only the text "CURRENCY", in any case, gives outline type 1; any other text
                // gives 0.
                nodeValue = child.getFirstChild().getNodeValue();
                value = 0;
                if ((nodeValue != null) && (nodeValue.equalsIgnoreCase("CURRENCY")))
                     value = 1;

                m_outline.setOutlineType(value);
            }
            else if (nodeName.equalsIgnoreCase("CaseSensitive"))
            {
                m_outline.setCaseSensitive(getBooleanChild(child));
            }
            else if (nodeName.equalsIgnoreCase("AutoConfigure"))
            {
                m_outline.setAutoConfigure(getBooleanChild(child));
            }
            else if (nodeName.equalsIgnoreCase("WarnNonOptimalOutline"))
            {
                m_outline.setWarnNonOptimal(getBooleanChild(child));
            }
            else if (nodeName.equalsIgnoreCase("NumOfDimensions"))
            {
                // Values beyond the short range wrap around; for example 40000 is stored as
                // -25536.
                m_sNumOfDims = (short) getIntegerChild(child);
            }
            else if (nodeName.equalsIgnoreCase("AliasTableName"))
            {
                aliasTableNames.addElement(child.getFirstChild().getNodeValue());
            }
            else // We ignore other attributes
            {
            }
        } //get all Header elements

        // The alias table count is always set, even when it is 0; the name array is set only when
        // at least one name was found, with names in document order.
        int size = aliasTableNames.size();
        m_outline.setNumOfAliasTables(size);
        if ( size > 0)
        {
           String[] aliasNameArray = new String[size];
           for (int i=0; i<size; i++)
               aliasNameArray[i] = (String)aliasTableNames.elementAt(i);

           m_outline.setAliasTableNames(aliasNameArray);
        }
    }//readOutlineHeader


    /**
     * Parses the text of the node's first child as an int. Text that is not a plain integer gives
     * 0, for example "12a", or " 5" with a leading space, since parseInt does not trim.
     */
    private int getIntegerChild(Node node)
    {
        int value = 0;
        String nodeValue = node.getFirstChild().getNodeValue();
        if (nodeValue != null)
        {
            try
            {
                value = Integer.parseInt(nodeValue);
            } catch (NumberFormatException e)
            {// Silently ignore
            }
        } 

       return value;
    }

    /**
     * Parses as an int and then narrows to short, so "70000" becomes 4464 (70000 − 65536); text
     * outside the int range fails to parse and gives 0.
     */
    private short getShortChild(Node node)
    {
        short value = 0;
        String nodeValue = node.getFirstChild().getNodeValue();
        if (nodeValue != null)
        {
            try
            {
               value = (short)Integer.parseInt(nodeValue);
            } catch (NumberFormatException e)
            {// Silently ignore
            }
        }

       return value;
    }

    /**
     * Only "true", in any case, gives true; "1", "yes" or any other text gives false.
     */
    private boolean getBooleanChild(Node node)
    {
        boolean value = false;
        String nodeValue = node.getFirstChild().getNodeValue();

        if ((nodeValue != null)&&(nodeValue.equalsIgnoreCase("true")))
           value = true;

        return value;
    }

    /**
     * Fills the OTLCounts object taken from m_outline. The dimension-map and alias arrays are
     * created when their count elements are read, so those counts must come before the entries
     * that fill the arrays.
     */
    private void readCounts(Node child) throws EssMAPIException
    {
        OTLCounts otlCounts = m_outline.getOtlCounts();
        String    nodeName, nodeValue = null;

        Node      itemChild;
        OTLDimMap            dimMaps[]  = null; 
        OTLDimMap            dimMap  = null;
        int                  dimMapCount = 0, val=0;

        int aliasMembers[] = null, alias[]= null;
        int mcount = 0; 
        int acount = 0;

        NodeList  items = child.getChildNodes();
        int       count = items.getLength();

        for (int n = 0; n < count; n++)
        {
            itemChild = items.item(n);
            nodeName = itemChild.getNodeName();

            if (nodeName.equals("#text"))
                continue;
            if (nodeName.equals("#comment"))
                continue;
           
            if (nodeName.equalsIgnoreCase("NumOfDimensions"))
            {
                val = getIntegerChild(itemChild);
                otlCounts.setDimensions(val);

                // The dimension maps are created only for a positive count, one empty OTLDimMap
                // per dimension; later OTLDimMap elements fill them by position, so there must not
                // be more of them than this count.
                if (val > 0)
                {
                    dimMaps = new OTLDimMap[val];
                    for (int i=0; i<val; i++)
                    {
                        dimMaps[i]= new OTLDimMap();
                    }
                    otlCounts.setDimensionMaps(dimMaps);
                }

            }
            else if (nodeName.equalsIgnoreCase("NumOfStandardDims"))
            {
                otlCounts.setStandardDims(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfMembers"))
            {
                otlCounts.setMembers(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfRealMembers"))
            {
                otlCounts.setRealMembers(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfUniqueMemberNames"))
            {
                otlCounts.setUniqueMemberNames(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfComments"))
            {
                otlCounts.setComments(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfCommentsEx"))
            {
                otlCounts.setCommentsEx(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfMaxMemberBlock"))
            {
                otlCounts.setMaxMemberBlock(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfMaxCommentBlock"))
            {
                otlCounts.setMaxCommentBlock(getIntegerChild(itemChild));
            }
            else if (nodeName.equalsIgnoreCase("NumOfAliasContexts"))
            {
                val  =  getIntegerChild(itemChild);
                otlCounts.setAliasContexts(val);

                // Both alias arrays get the same length; the aliasmembers and alias entries that
                // follow fill them from slot 0.
                if (val > 0)
                {
                    aliasMembers = new int[val];
                    alias = new int[val];
                    otlCounts.setAliasMembers (aliasMembers);
                    otlCounts.setAliases(alias);
                }
            }
            else if (nodeName.equalsIgnoreCase("aliasmembers"))
            {
                // mcount and acount advance on their own; for example with NumOfAliasContexts 2,
                // two aliasmembers elements fill slots 0 and 1, whatever the alias entries do.
                aliasMembers[mcount++] = getIntegerChild(itemChild);
            }
            else if (nodeName.equalsIgnoreCase("alias"))
            {
                alias[acount++] = getIntegerChild(itemChild);
            }
            else if (nodeName.equalsIgnoreCase("OTLDimMap"))
            {
                NodeList  subitems    = itemChild.getChildNodes();
                int       subitemcount= subitems.getLength();

                for (int i = 0; i < subitemcount; i++)
                {
                    Node inner = subitems.item(i);
                    String subNodeName = inner.getNodeName();

                    // Whitespace text and empty elements are skipped, so getIntegerChild is only
                    // called on a node that has a first child.
                    if ( subNodeName.equals("#text") || inner.getFirstChild() == null )
                        continue;
           
                    if (subNodeName.equalsIgnoreCase("NumOfMembers"))
                    {
                        dimMaps[dimMapCount].setMembers(getIntegerChild(inner));
                    }
                    else if (subNodeName.equalsIgnoreCase("TotalMembers"))
                    {
                        dimMaps[dimMapCount].setTotalMembers(getIntegerChild(inner));
                    }
                    else if (subNodeName.equalsIgnoreCase("DimType"))
                    {
                        dimMaps[dimMapCount].setDimType(getIntegerChild(inner));
                    }
                    else if (subNodeName.equalsIgnoreCase("fpAbsolute"))
                    {
                        dimMaps[dimMapCount].setfpAbsolute(getIntegerChild(inner));
                    }
                }//for
                // The index advances once for each OTLDimMap element, even if none of its inner
                // elements matched, so the nth element in the document always fills the nth map.
                dimMapCount++;
            }//if
        }//for
    }//readCounts


    /**
     * Builds a new attribute-spec object from the section's children and sets it on m_outline only
     * after all of them are read; values not present keep whatever the new object starts with.
     */
    private void readAttrSpecs(Node   child) throws EssMAPIException
    {
        EssAttributeSpecs     attrSpecs  = new EssAttributeSpecs();

        String nodeName, nodeValue = null;
        int       value = 0;
        Node      itemChild;


        NodeList  items = child.getChildNodes();
        int       count = items.getLength();

        for (int n = 0; n < count; n++)
        {
            itemChild = items.item(n);
            nodeName = itemChild.getNodeName();

            if (nodeName.equals("#text"))
                continue;
           
            if (nodeName.equalsIgnoreCase("GenNameBy"))
            {
                nodeValue = itemChild.getFirstChild().getNodeValue();
                value = 0;
                // "SUFFIX", in any case, gives 1; any other text gives 0.
                if ((nodeValue != null) && (nodeValue.equalsIgnoreCase("SUFFIX")))
                     value = 1;

                attrSpecs.setGenNameBy((short)value);
            }
            else if (nodeName.equalsIgnoreCase("UseNameOf"))
            {
                nodeValue = itemChild.getFirstChild().getNodeValue();
                value = 0;
                // PARENT gives 1, GRANDPARENTANDPARENT 2, ALLANCESTORS 3 and DIMENSION 4; any
                // other text gives 0.
                if (nodeValue != null)
                {
                    if (nodeValue.equalsIgnoreCase("PARENT"))
                    {
                        value = 1;
                    }
                    else if (nodeValue.equalsIgnoreCase("GRANDPARENTANDPARENT"))
                    {
                        value = 2;
                    }
                    else if (nodeValue.equalsIgnoreCase("ALLANCESTORS"))
                    {
                        value = 3;
                    }
                    else if (nodeValue.equalsIgnoreCase("DIMENSION"))
                    {
                        value = 4;
                    }
                }
                attrSpecs.setUseNameOf((short)value);
            }
            else if(nodeName.equalsIgnoreCase("Delimiter"))
            {
                nodeValue = itemChild.getFirstChild().getNodeValue();
                value = 0;
                // Only the first character is looked at: "^" gives 2, "|" gives 1, anything else
                // gives 0; for example "|x" gives 1 and an empty string gives 0.
                if ((nodeValue != null)&&(nodeValue.length() > 0))
                {
                    char s = nodeValue.charAt(0);
                    if (s== '^') 
                       value = 2;
                    else if (s== '|') 
                       value = 1;
                }
                attrSpecs.setDelimiter((byte) value);
            }
            else if(nodeName.equalsIgnoreCase("DateFormat"))
            { 
                nodeValue = itemChild.getFirstChild().getNodeValue();
                value = 0;
                // Both day-first spellings, "DDMMYYYY" and "DDMMYY", give 1; any other format text
                // gives 0.
                if ((nodeValue != null)&&((nodeValue.equalsIgnoreCase("DDMMYYYY"))||(nodeValue.equalsIgnoreCase("DDMMYY"))))
                  value = 1;

                attrSpecs.setDateFormat((short)value);
            }
            else if(nodeName.equalsIgnoreCase("BucketingType"))
            {
                nodeValue = itemChild.getFirstChild().getNodeValue();
                value = 0;
                // LOWERBOUNDINCLUSIVE gives 1, UPPERBOUNDNONINCLUSIVE 2 and LOWERBOUNDNONINCLUSIVE
                // 3; any other text gives 0.
                if (nodeValue != null)
                {
                    if (nodeValue.equalsIgnoreCase("LOWERBOUNDINCLUSIVE"))
                    { 
                        value = 1;
                    }
					else if (nodeValue.equalsIgnoreCase("UPPERBOUNDNONINCLUSIVE"))
                    { 
                   
                  value = 2;
                    }
                    else if (nodeValue.equalsIgnoreCase("LOWERBOUNDNONINCLUSIVE"))
                    { 
                        value = 3;
                    }
                }
                
                attrSpecs.setBucketingType((short)value);
            }
            else if(nodeName.equalsIgnoreCase("DefaultTrueString"))
            {
                // The default member and string names are passed on exactly as written, with no
                // mapping or trimming.
                attrSpecs.setDefaultTrueString(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultFalseString"))
            {
                attrSpecs.setDefaultFalseString(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultAttrCalcDimName"))
            {
                attrSpecs.setDefaultAttrCalcDimName(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultSumMbrName"))
            {
              attrSpecs.setDefaultSumMbrName(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultCountMbrName"))
            {
                attrSpecs.setDefaultCountMbrName(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultAverageMbrName"))
            {
                attrSpecs.setDefaultAverageMbrName(itemChild.getFirstChild().getNodeValue());
            
            }
            else if(nodeName.equalsIgnoreCase("DefaultMinMbrName"))
            {
                attrSpecs.setDefaultMinMbrName(itemChild.getFirstChild().getNodeValue());
            }
            else if(nodeName.equalsIgnoreCase("DefaultMaxMbrName"))
            {
                attrSpecs.setDefaultMaxMbrName(itemChild.getFirstChild().getNodeValue());
            }
        }//for

        m_outline.setAttributeSpecs(attrSpecs);
    }//readAttrSpecs


    /**
     * Walks the sibling chain that starts at the first child of child, reading at most three flag
     * elements in any order, and stops at the first node with another name, including a whitespace
     * text node. Flags not seen are passed as 0, and the node where the walk stopped is returned
     * so that the caller can go on from there.
     */
    private Node setMemberFlags(Node child, EssOtlMemberInfo mbrInfo) throws EssMAPIException
    {
        String               nodeName;
        short                memberFlags = 0;
        short                shareFlags  = 0;
        short                acctFlags   = 0;

        Node           prop = child.getFirstChild();
        nodeName = prop.getNodeName();

        for (int i=0; i<3; i++)
        {
            if (nodeName.equalsIgnoreCase("memberflags"))
            {
                memberFlags = getShortChild(prop);

            }
            else if (nodeName.equalsIgnoreCase("shareflags"))
            {
                shareFlags = getShortChild(prop);

            }
            else if (nodeName.equalsIgnoreCase("accountflags"))
            {
                acctFlags = getShortChild(prop);
            }
            else
               break;

            // Each flag element read must be followed by another sibling, because the next node's
            // name is read straight away.
            prop = prop.getNextSibling();
            nodeName = prop.getNodeName();
        }//for

        EssOutlineReader.assignMemberFlags (mbrInfo, memberFlags, shareFlags, acctFlags);

        return prop; 
    }//setMemberFlags


    /**
     * Starting from the sibling after child, appends the text of each UserDefinedAttribute element
     * that follows in a row to the member's list, creating the list first if it is absent. It
     * returns the first sibling with another name, which must exist.
     */
    private Node setUserDefinedAttributes(EssOtlMbrItem mbrItem, Node child)
    {
        EssOtlMbrItem pMbrItem = mbrItem;
        LinkedList    userAttrList = pMbrItem.getUserAttrList();

        if (userAttrList == null)
            userAttrList = pMbrItem.createUserAttrList();


        Node        member = null;
        member = child.getNextSibling();
        String nodeName  = member.getNodeName();
        while (nodeName.equalsIgnoreCase("UserDefinedAttribute"))
        {
              userAttrList.add(member.getFirstChild().getNodeValue());

              member = member.getNextSibling();
              nodeName  = member.getNodeName();
        }
        return member;
    }

    /**
     * Reads one member element into mbrItem, at generation nLevel under pParentItem, and recurses
     * into its nested Member elements. Child elements are handled in document order, so the order
     * within a member matters: accountflags comes after the other two flags, and MemberName comes
     * before CurMember.
     */
    private void readMember (EssOtlMbrItem  mbrItem,
                 int    nLevel,
                 EssOtlMbrItem  pParentItem, 
                 Node   child)
        throws EssMAPIException
    {
        String                 nodeName, nodeValue = null;
        int                    value = 0;
        EssOtlMbrItem          prnt                 = null;
        String                 curMbrName           = null;
        int                    count                = 0, index = 0, count2 = 0;
        EssOtlMemberInfo       mbrInfo              = mbrItem.getMbrInfo();
        int memberFlags = 0; 
        int shareFlags = 0;
        int acctFlags;
        NodeList children;
        Node itemChild;
        Node itemChild2;

        short                  category             = 0;
        boolean                bAddedMbr            = false;


        children = child.getChildNodes();
        count = children.getLength();

        // The generation of the member is its nesting level
        mbrInfo.setGen((short)nLevel);

        // Collect all the attribute data for this member
        for (int i=0; i< count; i++)
        {
            itemChild = children.item(i);
            nodeName = itemChild.getNodeName();
            if (nodeName.equals("#text"))
                continue;

            // Member and share flags are only held here; all three flags are passed to the member
            // info when accountflags is read, so without an accountflags element no flags are
            // assigned.
            if (nodeName.equalsIgnoreCase("memberflags"))
            {
                memberFlags = getShortChild(itemChild);
            }
            else if (nodeName.equalsIgnoreCase("shareflags"))
            {
                shareFlags = getShortChild(itemChild);
            }
            else if (nodeName.equalsIgnoreCase("accountflags"))
            {
                acctFlags = getShortChild(itemChild);
                EssOutlineReader.assignMemberFlags (mbrInfo, (short)memberFlags,(short) shareFlags, (short) acctFlags);
            }
            else if (nodeName.equalsIgnoreCase("MemberName"))
            {
                // The category comes from the dimension above the parent for deeper members, and
                // from the member's own info, as it stands at this point, for a dimension at
                // generation 1.
                mbrInfo.setMember(itemChild.getFirstChild().getNodeValue());
                
                if (mbrInfo.getGen() > 1)
                {
                    EssOtlMbrItem dimParentItem = m_outline.otlGetDim(pParentItem);
                    EssOtlMemberInfo dimParentInfo = dimParentItem.getMbrInfo();
                    category = dimParentInfo.getCategory();
                }
                else
                  category = mbrInfo.getCategory();
            }
            else if((category == 3 || 
                    (category == 1 &&
                     mbrInfo.getConversion() == 1)) && 
                     nodeName.equalsIgnoreCase("CurMember"))
            {
                // Reached only for category 3, or for category 1 with conversion 1; category stays
                // 0 until MemberName is read, so a CurMember element before the name falls through
                // to the later branches and is ignored.
                mbrInfo.setCurMember(itemChild.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("Calc"))
            {
                mbrItem.setCalc(itemChild.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("LastCalc"))
            {
                mbrItem.setLastCalc(itemChild.getFirstChild().getNodeValue());
            }
            else if (nodeName.equalsIgnoreCase("UserDefinedAttribute"))
            {
                // The attribute list is created only when needed, and values are added in document
                // order.
                LinkedList userAttrList = mbrItem.getUserAttrList();
                if (userAttrList == null)
                   userAttrList = mbrItem.createUserAttrList();

                userAttrList.add(itemChild.getFirstChild().getNodeValue());
            }
            else if (nLevel == 1 && nodeName.equalsIgnoreCase("LevelNameList"))
            {
                //Set values for LevelNameList elements; 
                short genNum = getShortChild(itemChild.getFirstChild());
                // Taken only for dimensions (nLevel 1): the generation number is read from the
                // element's first child node and the name from the text of its last child node, so
                // these elements must have no whitespace text before the number or after the name.
                String levelName = itemChild.getLastChild().getFirstChild().getNodeValue();
                mbrItem.otlAddName(levelName, false, genNum); 
            }
            else if (nLevel == 1 && nodeName.equalsIgnoreCase("GenNameList"))
            {
                // Same layout as LevelNameList; the true flag sends the name to the
                // generation-name list, where the level-name branch passes false.
                short genNum = getShortChild(itemChild.getFirstChild());
                String genName = itemChild.getLastChild().getFirstChild().getNodeValue();

                mbrItem.otlAddName(genName, true, genNum); 
            }
            else if (nodeName.equalsIgnoreCase("OtlAliasArrayRecord"))
            {   
                // An AliasTableName entry picks the member's record for that table by its index in
                // the outline, so it must come before the DefName and Alias entries it applies to.
                // Alias and Member entries form pairs.
                NodeList aliasChildren = itemChild.getChildNodes();
                count2 = aliasChildren.getLength();
                OtlAliasArrayRecord aliasArrayRecord = null;
                String aliasName = null;
                
                String membName = null;

                for (int j=0; j<count2; j++)
                {
                    itemChild2 = aliasChildren.item(j);
                    nodeName = itemChild2.getNodeName();
                    if (nodeName.equals("#text"))
                        continue;

                    if (nodeName.equalsIgnoreCase("AliasTableName"))
                    {
                        String tableName = itemChild2.getFirstChild().getNodeValue();

                        // Returns the record corresponding to the alias table
                        aliasArrayRecord = 
                           mbrItem.getRecord(
                              m_outline.otlGetAliasIndexFromName
                                 (tableName), true);
                    }
                    else if (nodeName.equalsIgnoreCase("DefName"))
                    { 
                        aliasArrayRecord.setDefName(itemChild2.getFirstChild().getNodeValue());
                    }
                    else if (nodeName.equalsIgnoreCase("Alias"))
                    {
                        aliasName = itemChild2.getFirstChild().getNodeValue();
                    }
                    else if (nodeName.equalsIgnoreCase("Member"))
                    {
                        membName = itemChild2.getFirstChild().getNodeValue();
                        // A pair is added only when a non-empty alias is pending, and both values
                        // are then cleared; for example Alias "A", Member "m1", Member "m2" adds
                        // only (A, m1).
                        if ((aliasName != null && 
                             aliasName.length() != 0))
                        { 
                            aliasArrayRecord.addAliasRec(aliasName, membName);
                            aliasName = null;                      
                            membName = null;
                        }
                    }
                }//for - Members within AliasArrayRecord
            }//if - AliasArrayRecord is present
            else if (nodeName.equalsIgnoreCase("Member"))
            {
                // The member is attached to its parent, at the end of the parent's children, just
                // before its first nested member is read, so that the nested members find it in
                // the tree; any elements after that still update the item that is already
                // attached.
                if ( ! bAddedMbr )
                {
                    // Added the member so that it will have a place in the member 
                    // tree for processing recursive attributes
                    m_outline.otlAddMember(mbrItem, pParentItem, pParentItem.getChildCount());
                    bAddedMbr = true;
                }
                // Each nested Member gets a fresh item one generation deeper, with this member as
                // its parent.
                readMember(new EssOtlMbrItem(), nLevel+1, mbrItem, itemChild);
            }
        }//for - all attribs

        // Members with no nested Member element are attached here, after all their properties are
        // read, again at the end of the parent's children.
        if (!bAddedMbr)
           m_outline.otlAddMember(mbrItem, pParentItem, pParentItem.getChildCount());
    }//readMember


    /**
     * Reads each Dimension element below child as a member at generation nLevel under pParentItem;
     * a fresh item is made for every child node, but only Dimension elements are read into one.
     */
    private void readMembers(int              nLevel,
                             EssOtlMbrItem    pParentItem,
                             Node             child)
        throws EssMAPIException
    {
        EssOtlMbrItem          mbrItem     = null;
        Node                   member;
        String                 nodeName;

        NodeList   nList = child.getChildNodes();
        int        count = nList.getLength();

        for (int n = 0; n < count; n++)
        {
            mbrItem = new EssOtlMbrItem();
            member  = nList.item(n);
            nodeName =  member.getNodeName();
            if ( nodeName.equalsIgnoreCase("Dimension") )
            {
                readMember (mbrItem, nLevel, pParentItem, member);
            }
        }//for
    }//readMembers


    private void readMembersTree(Node    parent) throws EssMAPIException
    {
        // The root member represents the database.
        String         name = "Database (undefined)";
        // The tree is started from a root with a fixed name, and the root is then the parent of
        // every dimension.
        m_outline.initOutlineMembersTree(name);
        Element elem  = (Element) parent;
        NodeList nList = elem.getChildNodes();
        // Dimensions are read as generation 1, which readMember uses to decide where the category
        // comes from and whether level and generation names apply.
        readMembers(1, m_outline.getRootMember(), elem);
    }//readMembersTree


    /**
     * Error handler to report errors and warnings
     *
     */
    private static class MyErrorHandler implements ErrorHandler
    {
        /** Error handler output goes here */
        private PrintWriter out;

        /**
         * The writer passed in receives warning text only; errors are not printed here but thrown.
         */
        MyErrorHandler(PrintWriter out)
        {
            this.out = out;
        }


        private String getParseExceptionInfo(SAXParseException e)
        {
            String systemId = e.getSystemId();

            // Messages have the form "URI=<system id> Line=<line>: <message>", with the text
            // "null" when the parser gives no system id.
            if (systemId == null)
                systemId = "null";

            return "URI=" + systemId +
                   " Line=" + e.getLineNumber() +
                   ": " + e.getMessage();
        }

        /**
         * Warnings are printed and parsing goes on.
         */
        public void warning(SAXParseException e) throws SAXException
        {
            out.println("Warning: " + getParseExceptionInfo(e));
        }

        /**
         * Throwing here stops parsing at the first recoverable error, such as a validation failure
         * under "-v"; main prints the message and exits.
         */
        public void error(SAXParseException e) throws SAXException
        {
            String message = "Error: " + getParseExceptionInfo(e);
            throw new SAXException(message);
        }

        /**
         * Fatal errors are reported the same way, with their own prefix, and also end the parse.
         */
        public void fatalError(SAXParseException e) throws SAXException
        {
            String message = "Fatal Error: " + getParseExceptionInfo(e);
            throw new SAXException(message);
        }
    } // End of MyErrorHandler class
}// End of XMLOtlReaderDOM class
