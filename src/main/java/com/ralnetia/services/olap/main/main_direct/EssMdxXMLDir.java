/*
 * Turns the result of an MDX query, named by a query handle, into an XML analysis-style
 * multidimensional dataset with OlapInfo, Axes and CellData sections. The constructor fetches all
 * result arrays in one call to EssMAPIDir.EssGetAllDataForJAPI and keeps them in fields. getXML
 * then runs generateXML, which appends everything to the shared m_outbuf through the small Xml*
 * writer methods. MdxSendOlapInfo must run first, because it multiplies the tuple counts into
 * m_resultSize, which bounds the cell loop. Bit 0 of the flags picks the axis form: cross-product
 * clusters or explicit tuples, both writing members through MdxGenerateMemInfo.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMdxXML;
import com.ralnetia.services.olap.main.EssMessage;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds one query's result arrays and one output buffer; the Xml* helpers write straight into that
 * buffer in call order, so callers must open and close elements in strict nesting order.
 */
public class EssMdxXMLDir
{
  private static final String xmlschema_head = "<SOAP-ENV:Envelope\nxmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\nSOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n<SOAP-ENV:Body>\n<m:ExecuteResponse \nxmlns:m=\"urn:schemas-microsoft-com:xml-analysis\">\n<m:return\nSOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n<root xmlns=\"urn:schemas-microsoft-com:xml-analysis:mddataset\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n<xsd:schema xmlns=\"urn:schemas-microsoft-com:xml-analysis:mddataset\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:schemas-microsoft-com:xml-analysis:mddataset\" elementFormDefault=\"qualified\">\n<xsd:complexType name=\"MemberType\">\n<xsd:sequence>\n<xsd:element name=\"UName\" type=\"xsd:string\" /> \n<xsd:element name=\"Caption\" type=\"xsd:string\" /> \n<xsd:element name=\"LName\" type=\"xsd:string\" /> \n<xsd:element name=\"LNum\" type=\"xsd:unsignedInt\" /> \n<xsd:element name=\"DisplayInfo\" type=\"xsd:unsignedInt\" /> \n<xsd:sequence maxOccurs=\"unbounded\" minOccurs=\"0\">\n<xsd:any processContents=\"lax\" maxOccurs=\"unbounded\" /> \n</xsd:sequence>\n</xsd:sequence>\n<xsd:attribute name=\"Hierarchy\" type=\"xsd:string\" /> \n</xsd:complexType>\n<xsd:complexType name=\"PropType\">\n<xsd:attribute name=\"name\" type=\"xsd:string\" /> \n</xsd:complexType>\n<xsd:complexType name=\"TupleType\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"Member\" type=\"MemberType\" /> \n</xsd:sequence>\n<xsd:attribute name=\"Ordinal\" type=\"xsd:unsignedInt\" /> \n</xsd:complexType>\n<xsd:complexType name=\"MembersType\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"Member\" type=\"MemberType\" /> \n</xsd:sequence>\n<xsd:attribute name=\"Hierarchy\" type=\"xsd:string\" /> \n</xsd:complexType>\n<xsd:complexType name=\"TuplesType\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"Tuple\" type=\"TupleType\" /> \n</xsd:sequence>\n</xsd:complexType>\n<xsd:complexType name=\"CrossProductType\">\n<xsd:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n<xsd:element name=\"Members\" type=\"MembersType\" /> \n</xsd:choice>\n<xsd:attribute name=\"Size\" type=\"xsd:unsignedInt\" /> \n</xsd:complexType>\n<xsd:complexType name=\"OlapInfo\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"AxesInfo\">\n<xsd:complexType>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"AxisInfo\">\n<xsd:complexType>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"HierarchyInfo\">\n<xsd:complexType>\n<xsd:sequence>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"UName\" type=\"PropType\" /> \n<xsd:element name=\"Caption\" type=\"PropType\" /> \n<xsd:element name=\"LName\" type=\"PropType\" /> \n<xsd:element name=\"LNum\" type=\"PropType\" /> \n<xsd:element name=\"DisplayInfo\" type=\"PropType\" /> \n</xsd:sequence>\n<xsd:sequence maxOccurs=\"unbounded\" minOccurs=\"0\">\n<xsd:any processContents=\"lax\" maxOccurs=\"unbounded\" /> \n</xsd:sequence>\n</xsd:sequence>\n<xsd:attribute name=\"name\" type=\"xsd:string\" /> \n</xsd:complexType>\n</xsd:element>\n</xsd:sequence>\n<xsd:attribute name=\"name\" type=\"xsd:string\" /> \n</xsd:complexType>\n</xsd:element>\n</xsd:sequence>\n</xsd:complexType>\n</xsd:element>\n<xsd:element name=\"CellInfo\">\n<xsd:complexType>\n<xsd:sequence>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:choice>\n<xsd:element name=\"CellOrdinal\" type=\"PropType\" /> \n<xsd:element name=\"Value\" type=\"PropType\" /> \n<xsd:element name=\"FmtValue\" type=\"PropType\" /> \n<xsd:element name=\"BackColor\" type=\"PropType\" /> \n<xsd:element name=\"ForeColor\" type=\"PropType\" /> \n</xsd:choice>\n</xsd:sequence>\n<xsd:sequence maxOccurs=\"unbounded\" minOccurs=\"0\">\n<xsd:any processContents=\"lax\" maxOccurs=\"unbounded\" /> \n</xsd:sequence>\n</xsd:sequence>\n</xsd:complexType>\n</xsd:element>\n</xsd:sequence>\n</xsd:complexType>\n<xsd:complexType name=\"Axes\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"Axis\">\n<xsd:complexType>\n<xsd:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n<xsd:element name=\"CrossProduct\" type=\"CrossProductType\" /> \n<xsd:element name=\"Tuples\" type=\"TuplesType\" /> \n<xsd:element name=\"Members\" type=\"MembersType\" /> \n</xsd:choice>\n<xsd:attribute name=\"name\" type=\"xsd:string\" /> \n</xsd:complexType>\n</xsd:element>\n</xsd:sequence>\n</xsd:complexType>\n<xsd:complexType name=\"CellData\">\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"Cell\">\n<xsd:complexType>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:choice>\n<xsd:element name=\"Value\" /> \n<xsd:element name=\"FmtValue\" type=\"xsd:string\" /> \n<xsd:element name=\"BackColor\" type=\"xsd:unsignedInt\" /> \n<xsd:element name=\"ForeColor\" type=\"xsd:unsignedInt\" /> \n</xsd:choice>\n</xsd:sequence>\n<xsd:attribute name=\"CellOrdinal\" type=\"xsd:unsignedInt\" /> \n</xsd:complexType>\n</xsd:element>\n</xsd:sequence>\n</xsd:complexType>\n<xsd:element name=\"root\">\n<xsd:complexType>\n<xsd:sequence maxOccurs=\"unbounded\">\n<xsd:element name=\"OlapInfo\" type=\"OlapInfo\" /> \n<xsd:element name=\"Axes\" type=\"Axes\" /> \n<xsd:element name=\"CellData\" type=\"CellData\" /> \n</xsd:sequence>\n</xsd:complexType>\n</xsd:element>\n</xsd:schema>\n";
  private static final String xmlschema_tail = "</m:return>\n</m:ExecuteResponse>\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
  /**
   * Output buffer shared by every writer method; it starts at MAXBUFLEN capacity and grows as
   * StringBuffer does.
   */
  private StringBuffer m_outbuf;
  /**
   * Scratch buffer for bracketed names; each user clears it with setLength(0) and takes toString()
   * before the next user, so uses must not overlap.
   */
  private StringBuffer m_tempbuf = new StringBuffer();
  private long m_hQry;
  private Connection m_conn;
  private static int MAXBUFLEN = 2048;
  /**
   * Only bit 0 is tested: when set, axes are written as CrossProduct clusters and Member elements
   * get no Hierarchy attribute; when clear, axes are written as Tuples.
   */
  private int m_ulFlags;
  /**
   * Number of cells to write; starts at 1, and MdxSendOlapInfo multiplies in each axis's tuple
   * count, slicer included.
   */
  private int m_resultSize;
  private int m_mbrIdType;
  /**
   * Formats date-typed property values as month-day-year in GMT.
   */
  private SimpleDateFormat m_sdf;
  /**
   * When true, spaces in property names are replaced with underscores so the names can serve as
   * element names.
   */
  private static boolean removeUnderscoresFromPropertyNames = true;
  /**
   * Per-axis arrays are indexed by stored axis position: when a slicer is present it sits at index
   * 0, and the query axes follow it.
   */
  private int[] m_tuplecounts;
  private int[] m_clustercounts;
  private String[][] m_dimnames;
  private int[][][] m_proptypes;
  private String[][][] m_propnames;
  /**
   * m_clustersizes[axis][cluster] is the tuple count of each cluster; mdxGetAxisMembers adds these
   * sizes in order to find which cluster holds a tuple.
   */
  private int[][] m_clustersizes;
  /**
   * Indexed [axis][cluster][dim][member]; each cluster holds its own member list for each
   * dimension.
   */
  private String[][][][] m_mbrnames;
  /**
   * Indexed [axis][cluster][dim][member][prop], parallel to m_propnames; the text $$$NONE$$$ marks
   * a value that is absent.
   */
  private String[][][][][] m_propvalues;
  private double[] m_values;
  private int[] m_statuses;
  private boolean m_bSlicerPresent;
  private boolean[][][][] m_bCalced;
  private boolean m_bDataless;
  private boolean m_bCellStatus;
  /**
   * Count of query axes, not counting the slicer; zero when no usable result data came back.
   */
  private int m_nAxes;

  public EssMdxXMLDir(Connection conn, long hQry, int ulFlags, int mbrIdType)
    throws EssMAPIException
  {
    this.m_conn = conn;
    this.m_hQry = hQry;
    this.m_outbuf = new StringBuffer(MAXBUFLEN);

    this.m_ulFlags = ulFlags;
    this.m_resultSize = 1;

    this.m_mbrIdType = mbrIdType; this.m_sdf = new SimpleDateFormat("MM-dd-yyyy");
    this.m_sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

    // The result arrives as one array with fixed positions: 0 tuple counts, 1 cluster counts, 2
    // dimension names, 3 property types, 4 property names, 5 cluster sizes, 6 member names, 7
    // property values, 8 cell values, 9 cell statuses, 10 the slicer flag.
    Serializable[] allData = EssMAPIDir.EssGetAllDataForJAPI(hQry);

    // Any other shape leaves every array null and m_nAxes 0; getXML then writes no axes and throws
    // at the first cell, because m_values is null.
    if ((allData == null) || (allData.length != 11))
    {
      this.m_nAxes = 0;
    }
    else
    {
      this.m_tuplecounts = ((int[])allData[0]);
      this.m_clustercounts = ((int[])allData[1]);
      this.m_dimnames = ((String[][])allData[2]);
      this.m_proptypes = ((int[][][])allData[3]);
      this.m_propnames = ((String[][][])allData[4]);
      this.m_clustersizes = ((int[][])allData[5]);
      this.m_mbrnames = ((String[][][][])allData[6]);
      this.m_propvalues = ((String[][][][][])allData[7]);

      this.m_values = ((double[])allData[8]);
      this.m_statuses = ((int[])allData[9]);
      this.m_bSlicerPresent = ((Boolean)allData[10]).booleanValue();

      EssMDX_QryCtx queryContext = EssMDX_QryCtx.getMDXCtxFromHandle(hQry);

      this.m_bCalced = ((boolean[][][][])queryContext.getCalcedMembersArray());

      // Example: three stored axes with the slicer present give m_nAxes = 3 - 1 = 2.
      this.m_nAxes = (this.m_tuplecounts.length - (this.m_bSlicerPresent ? 1 : 0));

      this.m_bDataless = queryContext.getIfDataLess();

      this.m_bCellStatus = queryContext.getIfCellStatus();
    }
  }

  /**
   * Returns the buffer's text after generateXML has filled it; an exception from a missing or
   * short cell array reaches the caller from here.
   */
  public String getXML()
    throws EssMAPIException
  {
    generateXML();
    return new String(this.m_outbuf);
  }

  /**
   * Dataless queries are rejected before any bounds check; otherwise the offset must be below the
   * value array length, and an offset past the end raises the out-of-range message rather than
   * ArrayIndexOutOfBoundsException.
   */
  private double mdxGetCellAtOffset(int offset)
    throws EssMAPIException
  {
    if (this.m_bDataless) {
      throw new EssMAPIException(new EssMessage(1030751, 4, null, null));
    }

    if ((this.m_values == null) || (offset >= this.m_values.length)) {
      throw new EssMAPIException(new EssMessage(1030742, 4, null, null));
    }

    return this.m_values[offset];
  }

  /**
   * Writes an opening tag followed by a newline, for elements whose content is further elements.
   */
  private void XmlStartElement(String element)
  {
    this.m_outbuf.append('<').append(element).append(">\n");
  }

  /**
   * Writes no newline, so the text that follows sits inside the element on the same line.
   */
  private void XmlStartElementWithoutNL(String element)
  {
    this.m_outbuf.append('<').append(element).append(">");
  }

  private void XmlEndElement(String element)
  {
    this.m_outbuf.append("</").append(element).append(">\n");
  }

  /**
   * Leaves the tag open for XmlStrAttribute or XmlIntAttribute; close it with XmlEndElementAttr,
   * or with XmlEndElementAttrAndElement for an empty element.
   */
  private void XmlStartElementAttr(String element)
  {
    this.m_outbuf.append('<').append(element);
  }

  private void XmlEndElementAttr()
  {
    this.m_outbuf.append(">\n");
  }

  private void XmlEndElementAttrAndElement()
  {
    this.m_outbuf.append("/>\n");
  }

  /**
   * The attribute value is escaped so quotes and ampersands in names keep the attribute well
   * formed; the attribute name itself is written as given.
   */
  private void XmlStrAttribute(String name, String value)
  {
    this.m_outbuf.append(' ').append(name).append("=\"").append(escapeXml(value)).append("\"");
  }

  /**
   * Replaces the five XML special characters with entities, e.g. A&B "x" becomes A&amp;B
   * &quot;x&quot;; null input returns null.
   */
  private static String escapeXml(String value)
  {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&apos;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Integer values need no escaping, since they hold only digits and a minus sign.
   */
  private void XmlIntAttribute(String name, int value)
  {
    this.m_outbuf.append(' ').append(name).append("=\"").append(value).append("\"");
  }

  private void XmlText(String text)
  {
    this.m_outbuf.append(escapeXml(text));
  }

  private void generateXML()
    throws EssMAPIException
  {
    MdxSendOlapInfo();

    // Only bit 0 picks the Axes form; any other flag bits have no effect here.
    if ((this.m_ulFlags & 0x1) > 0)
      MdxSendAxisMetadataClusters();
    else {
      MdxSendAxisMetadataTuples();
    }

    // Neither pattern groups digits, and both keep at least one integer digit: 1234.5 becomes
    // 1234.500000 as Value and 1234.50 as FmtValue. The decimal separator comes from the default
    // locale, and FmtValue is rounded to two places by EssMdxXML.round before formatting.
    DecimalFormat valueFormat = new DecimalFormat("#########0.000000");
    DecimalFormat fmtValueFormat = new DecimalFormat("#########0.00");

    XmlStartElement("CellData");

    // Ordinals run from 0 to m_resultSize-1 in m_values order. If m_values is shorter than the
    // product of tuple counts, mdxGetCellAtOffset throws part way through, after earlier cells are
    // already in the buffer.
    for (int i = 0; i < this.m_resultSize; i++) {
      double cellValue = mdxGetCellAtOffset(i);
      // cells holding the -2e-15 marker value are not written
      if (cellValue == -2.0E-15D) {
        continue;
      }
      // Skipped cells leave gaps in CellOrdinal, so a reader must match cells by their ordinal
      // attribute, not by position.
      XmlStartElementAttr("Cell");
      XmlIntAttribute("CellOrdinal", i);
      XmlEndElementAttr();

      XmlStartElementWithoutNL("Value");
      XmlText(valueFormat.format(cellValue));
      XmlEndElement("Value");

      XmlStartElementWithoutNL("FmtValue");
      XmlText(fmtValueFormat.format(EssMdxXML.round(cellValue, 2)));
      XmlEndElement("FmtValue");

      // Every cell that is written gets the same fixed colour values.
      XmlStartElementWithoutNL("BackColor");
      XmlText("16777215");
      XmlEndElement("BackColor");

      XmlStartElementWithoutNL("ForeColor");
      XmlText("0");
      XmlEndElement("ForeColor");

      XmlEndElement("Cell");
    }

    XmlEndElement("CellData");

  }

  private void MdxSendOlapInfo()
    throws EssMAPIException
  {
    int axisCount = this.m_nAxes;
    boolean slicerPresent = this.m_bSlicerPresent;

    XmlStartElement("OlapInfo");
    XmlStartElement("AxesInfo");

    if (slicerPresent) {
      // The slicer adds one axis. With tuple counts {1, 3, 4} and a slicer, the loop runs three
      // times: Axis0 reads index 1, Axis1 reads index 2, and SlicerAxis reads index 0.
      axisCount++;
    }

    for (int axis = 0; axis < axisCount; axis++)
    {
      XmlStartElementAttr("AxisInfo");

      // the slicer is stored at index 0 but reported as the last axis
      int axisIndex = 0;
      String axisName;
      if ((slicerPresent) && (axis == axisCount - 1)) {
        axisIndex = 0;
        axisName = "SlicerAxis";
      } else {
        axisName = "Axis" + axis;
        axisIndex = axis + (slicerPresent ? 1 : 0);
      }

      XmlStrAttribute("name", axisName);

      XmlEndElementAttr();

      int tupleCount = this.m_tuplecounts[axisIndex];
      int dimCount = this.m_dimnames[axisIndex].length;
      // Continuing the example, m_resultSize becomes 3 * 4 * 1 = 12 cells; a zero tuple count on
      // any axis makes it 0, and then no cells are written.
      this.m_resultSize *= tupleCount;

      for (int dim = 0; dim < dimCount; dim++) {
        MdxGenerateDimInfo(axisIndex, dim);
      }
      XmlEndElement("AxisInfo");
    }

    XmlEndElement("AxesInfo");

    // CellInfo declares the five cell properties in the same order that generateXML writes them
    // for each cell.
    XmlStartElement("CellInfo");

      XmlStartElementAttr("CellOrdinal");
      XmlStrAttribute("name", "CELL_ORDINAL");
      XmlEndElementAttrAndElement();

      XmlStartElementAttr("Value");
      XmlStrAttribute("name", "VALUE");
      XmlEndElementAttrAndElement();

      XmlStartElementAttr("FmtValue");
      XmlStrAttribute("name", "FORMATTED_VALUE");
      XmlEndElementAttrAndElement();

      XmlStartElementAttr("BackColor");
      XmlStrAttribute("name", "BACK_COLOR");
      XmlEndElementAttrAndElement();

      XmlStartElementAttr("ForeColor");
      XmlStrAttribute("name", "FORE_COLOR");
      XmlEndElementAttrAndElement();

      XmlEndElement("CellInfo");

      XmlEndElement("OlapInfo");
  }

  private void MdxSendAxisMetadataTuples()
    throws EssMAPIException
  {
    int axisCount = this.m_nAxes;
    boolean slicerPresent = this.m_bSlicerPresent;

    XmlStartElement("Axes");
    if (slicerPresent) {
      axisCount++;
    }

    int ordinal = 0;
    int axisIndex = 0;

    for (int axis = 0; axis < axisCount; axis++) {
      XmlStartElementAttr("Axis");

      String axisName;
      if ((slicerPresent) && (axis == axisCount - 1)) {
        axisIndex = 0;
        axisName = "SlicerAxis";
      } else {
        axisName = "Axis" + axis;
        axisIndex = axis + (slicerPresent ? 1 : 0);
      }

      XmlStrAttribute("name", axisName);

      XmlEndElementAttr();

      XmlStartElement("Tuples");
      int tupleCount = this.m_tuplecounts[axisIndex];
      int dimCount = this.m_dimnames[axisIndex].length;

      // Ordinals restart at 0 on each axis and count tuples within that axis only.
      ordinal = 0;

      for (int tuple = 0; tuple < tupleCount; tuple++) {
        XmlStartElementAttr("Tuple");
        XmlIntAttribute("Ordinal", ordinal);
        ordinal++;
        XmlEndElementAttr();

        // Always false here, so every member is looked up by name and its properties are written.
        boolean placeholder = false;
        // Returns the cluster that holds the tuple and the tuple's offset inside that cluster.
        int[] location = mdxGetAxisMembers(axisIndex, tuple, dimCount);
        int cluster = location[0];
        int offset = location[1];

          // split the offset within the cluster into one member index per dimension
          int[] memberIndexes = new int[dimCount];
          // The last dimension varies fastest. With member counts {2, 3} and offset 4, pos 1 takes
          // 4 % 3 = 1 and leaves 1, then pos 0 takes 1 % 2 = 1, giving indexes {1, 1}.
          int pos = dimCount;
          while (pos > 0) {
            pos--;
            int memberCount = this.m_mbrnames[axisIndex][cluster][pos].length;
            memberIndexes[pos] = (offset % memberCount);
            offset /= memberCount;
          }

        for (int dim = 0; dim < dimCount; dim++) {
          MdxGenerateMemInfo(axisIndex, cluster, dim, memberIndexes[dim], placeholder);
        }

        XmlEndElement("Tuple");
      }

      XmlEndElement("Tuples");

      XmlEndElement("Axis");
    }

    XmlEndElement("Axes");
  }

  /**
   * Adds cluster sizes until the running total passes the tuple number; the last cluster added
   * holds the tuple. Example: sizes {2, 3} and tuple 3 give totals 2 then 5, so cluster 1 and
   * offset 3 - (5 - 3) = 1.
   */
  private int[] mdxGetAxisMembers(int axisIndex, int tuple, int dimCount)
    throws EssMAPIException
  {
    if (tuple >= this.m_tuplecounts[axisIndex]) {
      throw new EssMAPIException(new EssMessage(1030746, 4, "" + tuple, null));
    }

    int tuplesSoFar = 0;
    int cluster = 0;
    while ((cluster < this.m_clustercounts[axisIndex]) && (tuplesSoFar <= tuple)) {
      tuplesSoFar += this.m_clustersizes[axisIndex][cluster];
      cluster++;
    }

    // cluster can stay 0 only when the axis has no clusters, since the first pass always enters
    // the loop.
    if (cluster == 0) {
      throw new EssMAPIException(new EssMessage(1030739, 4, null, null));
    }

    --cluster;
    int offset = tuple - (tuplesSoFar - this.m_clustersizes[axisIndex][cluster]);

    // Reached when the cluster sizes add up to no more than the tuple number, so the tuple lies
    // past the last cluster.
    if (offset >= this.m_clustersizes[axisIndex][cluster]) {
      throw new EssMAPIException(new EssMessage(1030739, 4, null, null));
    }

    int[] location = new int[2];
    location[0] = cluster;
    location[1] = offset;

    return location;
  }

  private void MdxSendAxisMetadataClusters()
    throws EssMAPIException
  {
    int axisCount = this.m_nAxes;
    boolean slicerPresent = this.m_bSlicerPresent;

    XmlStartElement("Axes");

    if (slicerPresent) {
      axisCount++;
    }

    int axisIndex = 0;
    String axisName = null;
    String dimName = null;

    for (int axis = 0; axis < axisCount; axis++) {
      XmlStartElementAttr("Axis");

      if ((slicerPresent) && (axis == axisCount - 1)) {
        axisIndex = 0;
        axisName = "SlicerAxis";
      } else {
        axisName = "Axis" + axis;
        axisIndex = axis + (slicerPresent ? 1 : 0);
      }

      XmlStrAttribute("name", axisName);
      XmlEndElementAttr();

      int clusterCount = this.m_clustercounts[axisIndex];

      for (int cluster = 0; cluster < clusterCount; cluster++) {
        int clusterSize = this.m_clustersizes[axisIndex][cluster];

        // The dimension count comes from the cluster's member arrays, while names come from
        // m_dimnames by the same index, so both must list dimensions in the same order.
        int dimCount = this.m_mbrnames[axisIndex][cluster].length;

        XmlStartElementAttr("CrossProduct");
        // Size carries the cluster's tuple count from m_clustersizes, not the number of members
        // written below it.
        XmlIntAttribute("Size", clusterSize);
        XmlEndElementAttr();

        for (int dim = 0; dim < dimCount; dim++) {
          dimName = this.m_dimnames[axisIndex][dim];

          XmlStartElementAttr("Members");
          XmlStrAttribute("Hierarchy", dimName);
          XmlEndElementAttr();

          int memberCount = this.m_mbrnames[axisIndex][cluster][dim].length;

          for (int member = 0; member < memberCount; member++) {
            // In this form each member of each dimension is written once per cluster, with its
            // properties, rather than once per tuple.
            MdxGenerateMemInfo(axisIndex, cluster, dim, member, false);
          }
          XmlEndElement("Members");
        }

        XmlEndElement("CrossProduct");
      }

      XmlEndElement("Axis");
    }

    XmlEndElement("Axes");
  }

  private void MdxGenerateDimInfo(int axisIndex, int dim)
    throws EssMAPIException
  {
    int propCount = this.m_propnames[axisIndex][dim].length;

    String dimName = this.m_dimnames[axisIndex][dim];


    // For a dimension Market this writes name [Market], then five fixed descriptors such as
    // [Market].[MEMBER_UNIQUE_NAME]. These match the UName, Caption, LName, LNum and DisplayInfo
    // elements that each Member carries.
    XmlStartElementAttr("HierarchyInfo");
    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("]");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttr();

    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("].[MEMBER_UNIQUE_NAME]");
    XmlStartElementAttr("UName");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttrAndElement();

    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("].[MEMBER_CAPTION]");
    XmlStartElementAttr("Caption");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttrAndElement();

    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("].[LEVEL_UNIQUE_NAME]");
    XmlStartElementAttr("LName");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttrAndElement();

    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("].[LEVEL_NUMBER]");
    XmlStartElementAttr("LNum");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttrAndElement();

    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(dimName).append("].[DISPLAY_INFO]");
    XmlStartElementAttr("DisplayInfo");
    XmlStrAttribute("name", this.m_tempbuf.toString());
    XmlEndElementAttrAndElement();

    for (int prop = 0; prop < propCount; prop++)
    {
      String elementName = this.m_propnames[axisIndex][dim][prop];
      // Four names keep their exact form. Any other name has its spaces replaced, so Long Name
      // becomes the element Long_Name.
      if ((removeUnderscoresFromPropertyNames) && ((!elementName.equals("MEMBER_ALIAS")) && (!elementName.equals("MEMBER_NAME")) && (!elementName.equals("GEN_NUMBER")) && (!elementName.equals("LEVEL_NUMBER"))))
      {
        elementName = elementName.replace(' ', '_');
      }
      // LEVEL_NUMBER was already described by the fixed LNum descriptor above, so it is not listed
      // again.
      if (elementName.equals("LEVEL_NUMBER")) {
        continue;
      }
      this.m_tempbuf.setLength(0);
      // The name attribute uses the raw property name, so Long Name stays [Market].[Long Name]
      // here.
      this.m_tempbuf.append('[').append(dimName).append("].[").append(this.m_propnames[axisIndex][dim][prop]).append("]");

      XmlStartElementAttr(elementName);
      XmlStrAttribute("name", this.m_tempbuf.toString());
      XmlEndElementAttrAndElement();
    }

    XmlEndElement("HierarchyInfo");
  }

  private void MdxGenerateMemInfo(int axisIndex, int cluster, int dim, int member, boolean placeholder)
    throws EssMAPIException
  {
    String memberName = null;

    // With placeholder set, the name stays null and both property helpers return early, so only
    // the fixed elements are written.
    if (!placeholder) {
      memberName = this.m_mbrnames[axisIndex][cluster][dim][member];
    }
    String dimName = this.m_dimnames[axisIndex][dim];

    // In cluster form the enclosing Members element already carries the Hierarchy attribute, so
    // the member leaves it out.
    if ((this.m_ulFlags & 0x1) > 0) {
      XmlStartElement("Member");
    }
    else {
      XmlStartElementAttr("Member");
      XmlStrAttribute("Hierarchy", dimName);
      XmlEndElementAttr();
    }

    XmlStartElementWithoutNL("UName");
    this.m_tempbuf.setLength(0);
    // For member East at level 2 this gives UName [East], Caption East, LName [East].Levels(2) and
    // LNum 2. When no level is found, the level is empty and LName is [East].Levels().
    this.m_tempbuf.append('[').append(memberName).append("]");
    XmlText(this.m_tempbuf.toString());
    XmlEndElement("UName");

    XmlStartElementWithoutNL("Caption");
    XmlText(memberName);
    XmlEndElement("Caption");

    String level = MdxGetMemLevelProp(axisIndex, cluster, dim, member, placeholder);

    XmlStartElementWithoutNL("LName");
    this.m_tempbuf.setLength(0);
    this.m_tempbuf.append('[').append(memberName).append("].Levels(").append(level).append(')');
    XmlText(this.m_tempbuf.toString());
    XmlEndElement("LName");

    XmlStartElementWithoutNL("LNum");
    XmlText(level);
    XmlEndElement("LNum");

    XmlStartElementWithoutNL("DisplayInfo");
    XmlText("0");
    XmlEndElement("DisplayInfo");

    // withValues is true, so typed property values are written, not just empty elements.
    MdxGenerateMemProps(axisIndex, cluster, dim, member, placeholder, true);
    XmlEndElement("Member");
  }

  private void MdxGenerateMemProps(int axisIndex, int cluster, int dim, int member, boolean placeholder, boolean withValues)
    throws EssMAPIException
  {
    String elementName = null;

    if (placeholder) {
      return;
    }
    int propCount = this.m_propnames[axisIndex][dim].length;

    if (propCount == 0) {
      return;
    }
    // Elements follow the order of m_propnames for the dimension; a value of $$$NONE$$$ gives an
    // empty element rather than no element.
    for (int prop = 0; prop < propCount; prop++) {
      String propName = this.m_propnames[axisIndex][dim][prop];
      int propType = this.m_proptypes[axisIndex][dim][prop];

      String propValue = this.m_propvalues[axisIndex][cluster][dim][member][prop];

      boolean isNone = propValue.equals("$$$NONE$$$");

      // Three names get fixed element names: MEMBER_ALIAS becomes Alias, GEN_NUMBER becomes GNum
      // and MEMBER_NAME becomes name. LEVEL_NUMBER writes nothing, because its value already went
      // into LName and LNum.
      if (propName.equals("MEMBER_ALIAS")) {
        String text = isNone ? "" : propValue;
        XmlStartElementWithoutNL("Alias");
        if (text != null) {
          XmlText(text);
        }
        XmlEndElement("Alias");
      }
      else if (propName.equals("GEN_NUMBER")) {
        String text = isNone ? "" : propValue;
        XmlStartElementWithoutNL("GNum");
        XmlText(text);
        XmlEndElement("GNum");
      } else {
        if (propName.equals("LEVEL_NUMBER")) {
          continue;
        }
        if (propName.equals("MEMBER_NAME")) {
          String text = isNone ? "" : propValue;
          XmlStartElementWithoutNL("name");
          if (text != null) {
            XmlText(text);
          }
          XmlEndElement("name");
        }
        else {
          String text = "";

          elementName = propName;
          if (removeUnderscoresFromPropertyNames) {
            elementName = elementName.replace(' ', '_');
          }

          if (!isNone)
            switch (propType)
            {
            // The text is parsed as a double and cast to int, which truncates toward zero: 12.9
            // gives 12 and -3.7 gives -3. Values beyond the int range become Integer.MAX_VALUE or
            // MIN_VALUE, and non-numeric text throws NumberFormatException.
            case 8:
              if (withValues)
                text = (int)Double.parseDouble(propValue) + "";
              break;
            // true in any letter case gives True; any other text gives False.
            case 9:
              if (withValues)
                if (propValue.equalsIgnoreCase("true"))
                  text = "True";
                else
                  text = "False";
              break;
            case 10:
              if (withValues) {
                text = propValue;
              }
              break;
            // The text is read as milliseconds since the epoch and written as MM-dd-yyyy in GMT,
            // so 0 gives 01-01-1970; non-numeric text throws NumberFormatException.
            case 11:
              if (withValues)
                text = this.m_sdf.format(new Date(Long.parseLong(propValue)));
              break;
            // Unknown types, and every type when withValues is false, still write the element, but
            // empty.
            default:
              text = "";
            }
          else {
            text = "";
          }
          XmlStartElementWithoutNL(elementName);
          XmlText(text);
          XmlEndElement(elementName);
        }
      }
    }
  }

  /**
   * Scans every property and keeps the value of the last LEVEL_NUMBER entry whose type is nonzero
   * and whose value is not $$$NONE$$$. If there is none, it returns the empty string, which the
   * caller writes as is.
   */
  private String MdxGetMemLevelProp(int axisIndex, int cluster, int dim, int member, boolean placeholder)
    throws EssMAPIException
  {
    String level = "";

    if (placeholder) {
      return level;
    }
    int propCount = this.m_propnames[axisIndex][dim].length;

    if (propCount == 0) {
      return level;
    }
    for (int prop = 0; prop < propCount; prop++)
      if (this.m_propnames[axisIndex][dim][prop].equals("LEVEL_NUMBER")) {
        if (this.m_proptypes[axisIndex][dim][prop] != 0)
        {
          String propValue = this.m_propvalues[axisIndex][cluster][dim][member][prop];
          if (!propValue.equals("$$$NONE$$$")) {
            level = propValue;
          }
        }
      }
    return level;
  }
}
