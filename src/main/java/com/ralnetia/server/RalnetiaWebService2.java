/*
 * Serves a client add-in over HTTP: each request body is an XML document whose action option picks
 * an OLAP task, and the answer is written as XML fragments inside a SOAP envelope. doPost passes
 * every request to doPostOld under a class-wide lock. doPostOld loads connection settings from a
 * properties file, signs the user on, and lets getOption copy the action attributes into fields.
 * It then calls helpers that print straight to the shared writer out. The helpers share the
 * session, the server connection (olapSvr), the cached cube (dimCube) and the open cube view
 * (essCube) through fields, and doPostOld's finally block closes and clears them. invoke is a
 * separate comma-separated command protocol whose session is kept in the servlet context.
 */
package com.ralnetia.server;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.dataquery.EssOpRetrieve;
import com.ralnetia.api.dataquery.IEssCell;
import com.ralnetia.api.dataquery.IEssCubeView;
import com.ralnetia.api.dataquery.IEssGridView;
import com.ralnetia.api.dataquery.IEssOpKeepOnly;
import com.ralnetia.api.dataquery.IEssOpPivot;
import com.ralnetia.api.dataquery.IEssOpRemoveOnly;
import com.ralnetia.api.dataquery.IEssOpReport;
import com.ralnetia.api.dataquery.IEssOpRetrieve;
import com.ralnetia.api.dataquery.IEssOpUpdate;
import com.ralnetia.api.dataquery.IEssOpZoomIn;
import com.ralnetia.api.dataquery.IEssOpZoomOut;
import com.ralnetia.api.dataquery.IEssOperation;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.datasource.IEssOlapApplication;
import com.ralnetia.api.datasource.IEssOlapFileObject;
import com.ralnetia.api.datasource.IEssOlapServer;
import com.ralnetia.api.domain.IEssDomain;
import com.ralnetia.api.metadata.IEssDimension;
import com.ralnetia.api.metadata.IEssMember;
import com.ralnetia.api.metadata.IEssMemberSelection;
import com.ralnetia.api.session.IRalnetia;

import java.awt.Point;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RalnetiaWebService2 extends HttpServlet {
    /**
     * Static, so every servlet instance shares the credentials; doPostOld overwrites both from the
     * request's user and pwd elements before signing on.
     */
    private static String		s_userName = null;
    private static String		s_password = null;
    private String		s_olapSvrName = null;
    private String		s_appName = null;
    private String		s_cubeName = null;
    /**
     * Writer of the response being built; every helper prints into it, so helpers only produce
     * output while doPostOld is running and after it has assigned this field.
     */
    private PrintWriter		out = null;
    /**
     * Cube view opened by doPostOld's catch-all branch for grid, report and calc actions; the
     * finally block closes it and sets it back to null.
     */
    private IEssCubeView	essCube = null;
    /**
     * Grid view taken from essCube; the grid builders fill it from the request, and
     * performCubeViewOperation reads results from it and then clears the field.
     */
    private IEssGridView	grid = null;
    private IEssGridView	updateGrid = null;
    private Point		actionCell = null;    

    private String opStr = null;
    private IRalnetia  essRalnetia = null;
    /**
     * Set by setCubeViewOptions from the zoomInLevel setting and passed to the zoom-in operation.
     * It is not reset between requests, so an unrecognised zoomInLevel keeps the value from an
     * earlier request.
     */
    private IEssOpZoomIn.EEssZoomInPreference zoomPreference = null;
    /**
     * First argument of IEssOpZoomIn.setPreference; starts false.
     */
    private boolean	drillDownRows = false;

    /**
     * Filled by getOption from the rpt attribute and used by the runReport branch of
     * performCubeViewOperation.
     */
    private String reportName = null;
    private String reportScript = null;
    private String calcName = null;
    private String objectsName = null;
    /**
     * Dimension whose members getMembers lists; set by getOption for getMembers, or by
     * getDimensionForMember from a member lookup, and reset to null after every request.
     */
    private String strDimensionName = null;
    /**
     * True when the action's getParent attribute equals "true" in any case; getMembers then adds
     * each member's parent name as attribute p.
     */
    private boolean  bGetParents = false;
    private String strMemberName = null;
    /**
     * Name of the dimension at index 0 from the last getDimensions call; getDimsAndMembers uses it
     * when no dimension was resolved from a member name.
     */
    private String firstDimension = null;
    private IEssDomain essDomain = null;
    private IEssOlapServer		olapSvr = null;
    /**
     * Cube handle cached for the dimension, member and object queries of one request, so they
     * avoid looking it up again; it is cleared in doPostOld's finally block.
     */
    private IEssCube			dimCube = null;
    /**
     * getSettingsFromXMLPropertiesFile assigns this on every path (5001 when absent or unparsable)
     * before doPostOld signs on, so the 7001 initial value is replaced before use.
     */
    private	int portNumber = 7001;
    /**
     * Connection plugin type; getSettingsFromXMLPropertiesFile sets it from the orb setting, with
     * TCPIP for anything other than "http".
     */
    public IRalnetia.EEssOrbPluginType orb = null;
    private static String s_domainName = null;
    private static String s_eesServer = null;
    /**
     * Version and update URL loaded from the properties file on each request; olderVersion
     * compares the client's version against the first.
     */
    private static String AddinVersionNumber = null;
    private static String AddinUpdateURL = null;  
    private static final String XML_ESCAPE_AMP = "&amp;";
    private static final String XML_ESCAPE_LT  = "&lt;";
	

    /**
     * GET requests are answered exactly like POST, including reading an XML body from the request.
     */
    public void doGet(HttpServletRequest rq, HttpServletResponse rs) throws IOException, ServletException {
        rs.setContentType("text/xml; charset=UTF-8");
        rs.getWriter();       
        doPost(rq, rs);
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws IOException, ServletException {
    if ( 1 == 1) {
    	// Holding the class lock makes requests run one at a time across all instances, which the
    	// handlers rely on because their per-request state lives in shared instance and static
    	// fields such as out, opStr and the credentials.
    	synchronized (RalnetiaWebService2.class) {
    		doPostOld(req,resp);
    	}
    	return;
    }
    out = resp.getWriter();
    resp.setContentType("text/xml");

    out.println(
        "<?xml version='1.0' encoding='UTF-8'?>");
    out.println(
        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">");
    out.println("<SOAP-ENV:Body>");

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();

      Document doc = builder.parse(new InputSource(req.getReader()));


      String result =invoke(doc);


      out.println(
          "<invokeResponse xmlns:ns1=\"urn:Invoke\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
      out.print("<return xsi:type=\"xsd:string\">");
      out.print(result);
      out.println("</return>");
      out.println("</invokeResponse>");
    }
    catch(Throwable t) {
      out.println("<error><![CDATA[" + t.getMessage() + "]]></error>");
    }

    out.println("</SOAP-ENV:Body>");
    out.println("</SOAP-ENV:Envelope>");
    
  } 
  
  /**
   * Reads the comma-separated params text, whose first token names a command and whose later
   * tokens are its arguments. The session, server and cube view are kept in an MtsContext stored
   * under the servlet context attribute mtsCxt, which is shared by all callers. Every command
   * except signon reads that attribute, so signon has to run first. The retrieve and zoomIn
   * commands return the grid as "rows,cols" followed by every cell in row-major order; for
   * example, a 2x2 grid with values a, b, c, d gives "2,2,a,b,c,d".
   */
  public String invoke(Document doc) throws EssException 
  {
    String params = getElementText(doc, "params");
 	String [] paramsStr = EssObject.convStrToStrArr(params,",");
	ServletContext c = super.getServletContext();
    
    // Local holder for the objects that one signon creates, so that later commands in other
    // requests can reach them through the servlet context.
    class MtsContext
    {
    	IRalnetia ess;
		IEssDomain dom;
		IEssOlapServer serv;  
		IEssCubeView cv;
    }
    
        
        if (paramsStr[0].equalsIgnoreCase("signon")){
            MtsContext cxt = new MtsContext();
            
            // Signs on with the user and password from the second and third tokens, then connects
            // to the server named localhost; the context replaces any earlier one stored under
            // mtsCxt.
            cxt.ess = IRalnetia.Home.create("9.3.1");
            cxt.dom = cxt.ess.signOn(paramsStr[1],
			        paramsStr[2],
			        "ralnetia",
			        "localhost",
			        IRalnetia.EEssOrbPluginType.TCPIP,
			        5001);
             cxt.serv = cxt.dom.getOlapServer("localhost");
             cxt.serv.connect();
             c.setAttribute("mtsCxt",cxt);
        } else if (paramsStr[0].equalsIgnoreCase("listApps")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
            
            IEssIterator apps = cxt.serv.getApplications();
            
            StringBuffer sb = new StringBuffer();
            
            for (int i=0; i<apps.getCount();i++){
            	if (i>0) sb.append(",");
            	sb.append(((IEssOlapApplication)apps.getAt(i)).getName());
            }

            return sb.toString();
        } else if (paramsStr[0].equalsIgnoreCase("listCubes")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
            
            IEssIterator cubes = cxt.serv.getApplication(paramsStr[1]).getCubes();
            
            StringBuffer sb = new StringBuffer();
            
            for (int i=0; i<cubes.getCount();i++){
            	if (i>0) sb.append(",");
            	sb.append(((IEssCube)cubes.getAt(i)).getName());
            }

            return sb.toString();

        } else  if (paramsStr[0].equalsIgnoreCase("openCubeView")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
            
			  // Opens a cube view on fixed server, application and cube names; retrieve and zoomIn
			  // operate on this view, so it must be opened before them.
			  cxt.cv = cxt.dom.openCubeView("cv1",
			        "localhost", "Sample", "Basic",
			        true, true,  true, true);
        
        } else  if (paramsStr[0].equalsIgnoreCase("closeCubeView")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
       		// Closes the view and drops the reference so that a later signoff does not close it a
       		// second time.
       		cxt.cv.close();
    	 	cxt.cv = null;
        
        } else  if (paramsStr[0].equalsIgnoreCase("retrieve")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
            // Retrieves into the open cube view and serialises the resulting grid in the
            // rows,cols,cells format.
            IEssOpRetrieve	op = new EssOpRetrieve();
                     
                     cxt.cv.performOperation(op);
 			IEssGridView gv = cxt.cv.getGridView();
        
 			StringBuffer sb = new StringBuffer();
 			
 			int rows, cols;
 			rows = gv.getCountRows();
 			cols = gv.getCountColumns();
 			     
 			sb.append(rows);
 			sb.append(",");     
 			sb.append(cols);     
                     
 			for(int r = 0; r <rows; r++)
 			 	for(int col = 0; col <cols; col++){
 			 		sb.append(",");     
 			 		sb.append(gv.getStringValue(r,col));
 			 	}
            return sb.toString();
        } else  if (paramsStr[0].equalsIgnoreCase("zoomIn")) {
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");

        	IEssOpZoomIn zm = cxt.cv.createIEssOpZoomIn();
        	// Tokens two and three are the zero-based row and column of the cell to zoom on; a
        	// non-numeric token throws NumberFormatException.
        	int r= Integer.parseInt(paramsStr[1]);
        	int col = Integer.parseInt(paramsStr[2]);

        	// Adds a one-cell range at the given position before the operation runs.
        	zm.addRange(r,col,1,1);
        	cxt.cv.performOperation(zm);
 			IEssGridView gv = cxt.cv.getGridView();
        
 			StringBuffer sb = new StringBuffer();
 			
 			int rows, cols;
 			rows = gv.getCountRows();
 			cols = gv.getCountColumns();
 			     
 			sb.append(rows);
 			sb.append(",");     
 			sb.append(cols);     
                     
 			for(int r1 = 0; r1 <rows; r1++)
 			 	for(int c1 = 0; c1 <cols; c1++){
 			 		sb.append(",");     
 			 		sb.append(gv.getStringValue(r1,c1));
 			 	}
            return sb.toString();
        }
        else if (paramsStr[0].equalsIgnoreCase("signoff")){
            MtsContext cxt = (MtsContext) c.getAttribute("mtsCxt");
    	 
        		 // Each resource is released only if present and nulled afterwards, so signoff
        		 // works whether or not a cube view or server connection is open.
        		 if (cxt.cv != null) {
        		  cxt.cv.close();
        		  cxt.cv = null;
        		 }
        		 if (cxt.serv != null){
        		  cxt.serv.disconnect();
        		  cxt.serv = null;
        		 }
        		 cxt.ess.signOff();
        }
        else {
            // An unknown command echoes its name in the form RESULT IS: name().
            return "RESULT IS: " + paramsStr[0] + "(" + ")";
        }


    // signon, openCubeView, closeCubeView and signoff return an empty string on success.
    return 	"";
  }
 
    /**
     * Writes the envelope and the opening grid element first, runs the requested action inside
     * try, and writes the closing tags after the finally block. As a result, every response,
     * including error responses, is a complete envelope with all output in between.
     */
    public void doPostOld(HttpServletRequest req, HttpServletResponse resp)
      throws IOException, ServletException {  
    

      resp.setContentType("text/xml; charset=UTF-8");
      
      out = resp.getWriter();

      out.println("<?xml version=\"1.0\" ?>");
      out.println("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">");
      out.println("<SOAP:Body>");
      out.println("<grid language=\"en_US\">");

      try {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          DocumentBuilder db = dbf.newDocumentBuilder();
          // a request that names no charset is read as UTF-8, the XML default
          if (req.getCharacterEncoding() == null)
              req.setCharacterEncoding("UTF-8");
          Document doc = db.parse(new InputSource(req.getReader()));
          // The settings must be loaded before signOn because they supply the domain, server, port
          // and connection type it uses.
          Document docProperties=db.parse("EESAddinServletProperties.xml");
          getSettingsFromXMLPropertiesFile(docProperties);
          
          // getOption runs before any branch because it copies the action's extra attributes
          // (report name, calc name, member name and so on) into the fields the handlers read.
          opStr = getOption(doc);
          s_userName   = getElementText(doc, "user");
          s_password   = getElementText(doc, "pwd");

          // Every request, signon included, creates a fresh session and signs on; the finally
          // block signs it off again, so no session survives between requests.
          essRalnetia   = IRalnetia.Home.create("9.3.1");
          essDomain = essRalnetia.signOn(s_userName, s_password, s_domainName, s_eesServer ,orb,portNumber);
	      if (opStr.equalsIgnoreCase("signon")) {
	          // For signon, a client reporting a version that differs from the configured one gets
	          // success="update" together with the update URL. The URL is escaped in the message
	          // text and sent raw inside CDATA in updateurl.
	          if (olderVersion(doc)) {
	              out.println("<signon  success=\"update\" />"); 
	              out.println("<updatemessage>There is a newer verion of the addin that you can download from:                             "+replaceEscapeCharacter(AddinUpdateURL)+"</updatemessage>");
	              out.println("<updateurl><![CDATA["+AddinUpdateURL+"]]></updateurl>");
	          }
	          else {
	              out.println("<signon  success=\"true\" />");   
	          }

	              
	            
          } else if (opStr.equalsIgnoreCase("getCubes")) {
             getOlapServersAppsCubes();
          }else if (opStr.equalsIgnoreCase("getDimsAndMembers")) {
            // The order matters. If a member name was given, its dimension is looked up first and
            // stored in strDimensionName. getDimensions then lists all dimensions and records the
            // first one. If no dimension was resolved, the first is used and reported, and finally
            // its members are listed. For example, name="" gives a null strMemberName, which skips
            // the lookup and falls back to the first dimension.
            s_olapSvrName =  getElementText(doc, "olap");
            s_appName = getElementText(doc, "app");
            s_cubeName = getElementText(doc, "db");
            if(strMemberName != null) {
            	getDimensionForMember();
            }
        	getDimensions();
        	if(strDimensionName == null) {
        		strDimensionName = firstDimension;
                out.println("<memberdimension name=\""+replaceEscapeCharacter(strDimensionName)+"\" />"); 
        	}
    		getMembers();
          } else if (opStr.equalsIgnoreCase("getDimensions")) {
              s_olapSvrName =  getElementText(doc, "olap");
              s_appName = getElementText(doc, "app");
              s_cubeName = getElementText(doc, "db");
              getDimensions();
          }else if (opStr.equalsIgnoreCase("getDimensionName")) {
              s_olapSvrName =  getElementText(doc, "olap");
              s_appName = getElementText(doc, "app");
              s_cubeName = getElementText(doc, "db");
              getDimensionForMember();
          }
          else if (opStr.equalsIgnoreCase("getMembers")) {
              s_olapSvrName =  getElementText(doc, "olap");
              s_appName = getElementText(doc, "app");
              s_cubeName = getElementText(doc, "db");
         		getMembers();
           } else { 	
           	    // All remaining actions need an open cube view on the requested server,
           	    // application and cube; it is opened here and closed in the finally block.
           	    s_olapSvrName =  getElementText(doc, "olap");
              s_appName = getElementText(doc, "app");
              s_cubeName = getElementText(doc, "db");
              s_userName   = getElementText(doc, "user");
              s_password   = getElementText(doc, "pwd");
              essCube = essDomain.openCubeView( "sampleBasicPool",s_olapSvrName, s_appName, s_cubeName, true, true, true, true);
              // Report actions build their grid on the server, so no grid is read from the
              // request.
              if (opStr.equalsIgnoreCase("runReport") || opStr.equalsIgnoreCase("runReportScript"))
                {
                 setCubeViewOptions(doc);
                 performCubeViewOperation(doc);
                }
              else if (opStr.equalsIgnoreCase("runCalc"))
               {// we have to run a calc
                 doCalc();
               }

              else if (opStr.equalsIgnoreCase("getObjectsNames"))
              {// we have to get the report, calc, rule or alias table names
                 getObjectsNames();
               }

              else if (opStr.equalsIgnoreCase("lockSendData"))
    	       {// lock and send a data
                 // Cells of type data are set as numbers and cells of type mb as text, then the
                 // view is locked and the update is performed.
                 createGridFromElementsForUpdate(doc);
                 lockAndSendData();
                }
             else if (opStr.equalsIgnoreCase("unlockData"))
    	      {// unlock data
                 createGridFromElements(doc);
                 unlockData();
               }
              else { // do a regular operation
                 // Any other action, such as retrieve, zoomIn, zoomOut, keepOnly, removeOnly or
                 // pivot, first loads the client's grid from the size and cell elements, applies
                 // the settings, then runs the operation.
                 createGridFromElements(doc);
                 setCubeViewOptions(doc); 
                 performCubeViewOperation(doc);
              }
          }
      }

      catch(EssException ex) {
          // A failed signon is reported as success="false" rather than as an error element, so the
          // client can tell rejected credentials apart from other failures.
          if (opStr.equalsIgnoreCase("signon")) {
              out.println("<signon  success=\"false\" />"); 

          }
          else { 
              out.println("<error><![CDATA["+ex.getMessage() + "]]></error>");
          }
      }
  
      catch(Exception ex) {         
          // Non-OLAP failures, such as a missing attribute or a bad number, are logged to standard
          // output and returned as an error element.
          System.out.println(ex.getMessage() );
          out.println("<error><![CDATA["+ex.getMessage() + "]]></error>");
      }
      finally {
    	  // These fields are cleared after every request so that the next request resolves its
    	  // dimension, member and cube again. Each close sits in its own try block so that one
    	  // failure does not stop the others from running.
    	  strDimensionName = null;
    	  strMemberName = null;
    	  dimCube = null;
          try {
        	  if(essCube != null)
        	  essCube.close(); 
          }
          catch(EssException ex)  {
          }
          essCube = null;
          
          try {
        	  if(olapSvr != null && olapSvr.isConnected())
              olapSvr.disconnect();
        	  olapSvr = null;
          }
          catch(EssException ex)  {
          }
          olapSvr = null;
          
          try {
        	  if(essRalnetia != null && essRalnetia.isSignedOn())
              essRalnetia.signOff();
          }
          catch(EssException ex) {
          }
          essRalnetia = null;
      }
          out.println("</grid>");
          out.println("</SOAP:Body>");
          out.println("</SOAP:Envelope>");

      }


    /**
     * Returns the trimmed text of the first child of the first element with the given tag, or null
     * when no such element exists. The first child must be character data: an element with no
     * content throws NullPointerException, and a child element fails the cast.
     */
    private String getElementText(Document doc, String elementID)
    {
        Element rootElmt = (Element) doc.getElementsByTagName(elementID).item(0);
        if (rootElmt == null)
            return null;
        CharacterData text = (CharacterData) rootElmt.getFirstChild();
        String info = text.getData();
        info = info.trim();
        return info;
    }
    /**
     * Reads the r and c attributes of every actionCell element and passes each position to the
     * operation. The zoom, keep-only and remove-only operations get a one-cell range per position,
     * and pivot receives each position through set. The opStr parameter hides the field of the
     * same name, and a missing r or c attribute throws NullPointerException.
     */
    private void addRangeToOperation(String opStr,IEssOperation operation, Document doc) throws EssException
    {
        int row = 0; 
        int col = 0;
        	        
        NodeList actionCells = doc.getElementsByTagName("actionCell");
        if(actionCells != null)
        {
            for(int i=0; i < actionCells.getLength(); i++)
            { 	  
                row = ( Integer.parseInt(actionCells.item(i).getAttributes().getNamedItem("r").getNodeValue()));
                col = ( Integer.parseInt(actionCells.item(i).getAttributes().getNamedItem("c").getNodeValue())); 

                if (opStr.equals("zoomIn")) ((IEssOpZoomIn)operation).addRange(row, col, 1, 1);
                else if (opStr.equals("zoomOut")) ((IEssOpZoomOut)operation).addRange(row, col, 1, 1);
                else if (opStr.equals("keepOnly")) ((IEssOpKeepOnly)operation).addRange(row, col, 1, 1);
                else if (opStr.equals("removeOnly")) ((IEssOpRemoveOnly)operation).addRange(row, col, 1, 1);
                else if (opStr.equals("pivot")) ((IEssOpPivot)operation).set(row, col); 

            }
        }
        else
        {  out.println("<error>No action cells</error>"); 
        }

        actionCells= null;
    }

    /**
     * Builds the operation named by opStr, runs it on essCube, and prints every cell of the
     * resulting grid view. Matching here uses case-sensitive equals, so an option that passed
     * doPostOld's case-insensitive tests only runs when spelled exactly as below; otherwise an
     * EssException "Operation not supported." is thrown.
     */
    private void performCubeViewOperation(Document doc) throws EssException{
        IEssOperation dataOper = null;
        IEssOperation secondOper = null;    
        if (opStr.equals("retrieve")) {

            dataOper   = (IEssOpRetrieve) essCube.createIEssOpRetrieve();
        }
        else if (opStr.equals("zoomIn"))  {

            dataOper   = (IEssOpZoomIn) essCube.createIEssOpZoomIn();
            addRangeToOperation(opStr, dataOper, doc); 
            ((IEssOpZoomIn)dataOper).setPreference(drillDownRows, zoomPreference);
        }
        else if (opStr.equals("zoomOut"))  {

            dataOper   = (IEssOpZoomOut) essCube.createIEssOpZoomOut();
            addRangeToOperation(opStr, dataOper, doc); 
        }
        else if (opStr.equals("keepOnly"))  {
            dataOper   = (IEssOpKeepOnly) essCube.createIEssOpKeepOnly();
            addRangeToOperation(opStr, dataOper, doc); 

        } 

        else if (opStr.equals("removeOnly"))  {

            dataOper   = (IEssOpRemoveOnly) essCube.createIEssOpRemoveOnly();
            addRangeToOperation(opStr, dataOper, doc); 
        } 
        else if (opStr.equals("pivot"))  {

            dataOper   = (IEssOpPivot) essCube.createIEssOpPivot();
            addRangeToOperation(opStr, dataOper, doc); 
        } 



        else if (opStr.equals("runReport"))  {
            // runReport first runs the named report on the view, then a plain retrieve supplies
            // the grid that is printed below.
            IEssOperation reportOper = essCube.createIEssOpReport();
            ((IEssOpReport)reportOper).set(reportName,false, false);
            essCube.performOperation(reportOper);
            dataOper = essCube.createIEssOpRetrieve();
        } else if (opStr.equals("runReportScript"))  {
            // The report script travels as the retrieve's query text instead of being a separate
            // operation.
            dataOper   = (IEssOpRetrieve) essCube.createIEssOpRetrieve();
            ((IEssOpRetrieve)dataOper).setQuery(reportScript, IEssCubeView.EEssQueryGrammar.RALNETIA);
        } else throw new EssException("Operation not supported.");
        essCube.performOperation(dataOper);


        grid = essCube.getGridView();
        if (grid != null)	{

            int rows, cols;
            rows = grid.getCountRows();
            cols = grid.getCountColumns();          


            for (int iRows=0;iRows < rows;iRows++){
                for (int iCols=0; iCols < cols;iCols++){
                   
                    // Cells whose content type equals 4 are not sent; all other cells produce one
                    // cell element each.
                    int 	val = grid.getCellContentType(iRows, iCols);
                    
                    if (val != 4
                        )
                    {


                        String type;
                        if (grid.getCellType(iRows, iCols) == IEssCell.EEssCellType.MEMBER)
                        {
                            type = "mb";
                        }
                        else if (grid.getCellType(iRows, iCols) == IEssCell.EEssCellType.DATA)
                        {
                            type = "data";
                        }
                        else if (grid.getCellType(iRows, iCols) == IEssCell.EEssCellType.TEXT)
                        {
                            type = "txt";
                        }
                        else
                            type = "unk";
                        
                        
                        // Each cell is sent with its zero-based row, column, and a type of mb,
                        // data, txt or unk. The value goes through needDataSection, so text such
                        // as R&D reaches the client as <![CDATA[R&D]]>.
                        out.println("<cell r=\"" + iRows + "\" c=\"" + iCols + "\" type=\"" + type + "\" >"+ needDataSection(grid.getValue(iRows, iCols ).toString()) + "</cell>"); // send back         
                    }
                }
            }
        }
        else
        {
            out.println("<error>Your request generatred no results.</error>");
        }
        grid=null;
        dataOper = null;
    }
    /**
     * Wraps the value in a CDATA section only when it contains & or <, the two characters that
     * cannot appear raw in element text; other values are returned unchanged.
     */
    private String needDataSection(String mPart) {
        if ((mPart.indexOf("&") > -1) || (mPart.indexOf("<") > -1) ) 
            mPart = "<![CDATA[" + mPart + "]]>";
        return mPart;
      }
    /**
     * The r and c attributes of the first size element set the grid's dimensions. Each cell
     * element then stores its text as a string value at its r, c position. A cell with no text
     * child throws NullPointerException, and a position outside the size is left to the grid view
     * to reject.
     */
    private void createGridFromElements(Document doc) throws EssException
    { 
        grid =  essCube.getGridView();

        NodeList sizes = doc.getElementsByTagName("size");
        grid.setSize(Integer.parseInt(sizes.item(0).getAttributes().getNamedItem("r").getNodeValue()), Integer.parseInt(sizes.item(0).getAttributes().getNamedItem("c").getNodeValue())); 

        NodeList cells = doc.getElementsByTagName("cell");
        if(cells != null) {
            for(int i=0; i < cells.getLength();i++) { 
                grid.setValue(Integer.parseInt(cells.item(i).getAttributes().getNamedItem("r").getNodeValue()), Integer.parseInt(cells.item(i).getAttributes().getNamedItem("c").getNodeValue()),   cells.item(i).getChildNodes().item(0).getNodeValue());

            }
        }
        else out.println("no cells");

        sizes = null;
        cells=null;
   }


    /**
     * Same sizing as createGridFromElements, but only cells typed data or mb are loaded. Data text
     * is parsed as a double (for example, "12.5" becomes 12.5, while text that is not a number
     * throws NumberFormatException), mb text is set as a string, and cells of other types are
     * skipped. Marker lines are written into the response around each set.
     */
    private void createGridFromElementsForUpdate(Document doc) throws EssException
    {
        grid =  essCube.getGridView();

        NodeList sizes = doc.getElementsByTagName("size");
        grid.setSize(Integer.parseInt(sizes.item(0).getAttributes().getNamedItem("r").getNodeValue()), Integer.parseInt(sizes.item(0).getAttributes().getNamedItem("c").getNodeValue())); 

        NodeList cells = doc.getElementsByTagName("cell");
        if(cells != null)
        {
            for(int i=0; i < cells.getLength();i++)	  
            {

      
                if (cells.item(i).getAttributes().getNamedItem("type").getNodeValue().equalsIgnoreCase("data"))

                {
                    out.println("Before Data  Set");
                    grid.setValue(Integer.parseInt(cells.item(i).getAttributes().getNamedItem("r").getNodeValue()), Integer.parseInt(cells.item(i).getAttributes().getNamedItem("c").getNodeValue()),  Double.parseDouble(cells.item(i).getChildNodes().item(0).getNodeValue()));
                    out.println("Data");

                }
                else if (cells.item(i).getAttributes().getNamedItem("type").getNodeValue().equalsIgnoreCase("mb"))   
                {
                    out.println("Before mb Set");
                    grid.setValue(Integer.parseInt(cells.item(i).getAttributes().getNamedItem("r").getNodeValue()), Integer.parseInt(cells.item(i).getAttributes().getNamedItem("c").getNodeValue()),   cells.item(i).getChildNodes().item(0).getNodeValue());
                    out.println("mb");

                }
            }
        }
        else out.println("no cells");

    }

    /**
     * Returns the option attribute of the first action element and, depending on its value, copies
     * the option's extra attributes into fields for the handlers. Each of those attributes must be
     * present, because a missing one makes getNamedItem return null and the following getNodeValue
     * throws.
     */
    private String getOption(Document doc) 
    {
        String option = null;
         NodeList actionOption = doc.getElementsByTagName("action");
         option = (actionOption.item(0).getAttributes().getNamedItem("option").getNodeValue());        
        if (option.equalsIgnoreCase("signon")) {
            
        }
        else if(option.equalsIgnoreCase("getObjectsNames"))
        {
        	 //select what to get from the olap server
             objectsName = (actionOption.item(0).getAttributes().getNamedItem("objectsName").getNodeValue());
        }
		else if(option.equalsIgnoreCase("runReport"))
        {
            reportName = (actionOption.item(0).getAttributes().getNamedItem("rpt").getNodeValue());
        }
		else if(option.equalsIgnoreCase("runReportScript"))
        {
            reportScript = (actionOption.item(0).getAttributes().getNamedItem("rptscpt").getNodeValue());
        }
		else if(option.equalsIgnoreCase("runCalc"))
        {
            calcName = (actionOption.item(0).getAttributes().getNamedItem("calc").getNodeValue());
        }

		else if(option.equalsIgnoreCase("getDimsAndMembers")) {
            strMemberName = (actionOption.item(0).getAttributes().getNamedItem("name").getNodeValue());
            String strGetParent = (actionOption.item(0).getAttributes().getNamedItem("getParent").getNodeValue());
            // An empty name means no member was given, which makes getDimsAndMembers fall back to
            // the first dimension.
            if(strMemberName.equals("")) strMemberName = null;
            if(strGetParent.equalsIgnoreCase("true")) bGetParents = true;
            else bGetParents = false;
            // The parsed flag is printed into the response as the text true or false.
            out.println(bGetParents);
        }
		else if(option.equalsIgnoreCase("getDimensionName")) {
            strMemberName = (actionOption.item(0).getAttributes().getNamedItem("name").getNodeValue());
        }

		 else if(option.equalsIgnoreCase("getMembers"))  {

		      // getMembers lists this dimension directly, with no member lookup.
		      strDimensionName = (actionOption.item(0).getAttributes().getNamedItem("name").getNodeValue());
              if (actionOption.item(0).getAttributes().getNamedItem("getParent").getNodeValue().equalsIgnoreCase("true")) bGetParents = true;
              else bGetParents = false;
               
        }

		actionOption = null;
		return option;
	}

	/**
	 * Returns true for any client version that differs from the configured one, not only lower
	 * ones. For example, configured 0.000 and client 1.2 gives true. A request with no version
	 * element never triggers the update reply.
	 */
	private boolean olderVersion(Document doc) 
	{
		String oldVer = getElementText(doc,"version");
		if (oldVer == null || oldVer.equals(AddinVersionNumber)) { 
		    return false;
		}
		else 
		    return true;
    }

/**
 * Reads the first settings element and applies each attribute to essCube or to zoomPreference. All
 * eight attributes must be present, or the getNodeValue call after a null getNamedItem throws.
 * Flags are true only for the text "true" in any case, anything else sets false, and an
 * unrecognised zoom level or indent style leaves that setting unchanged.
 */
private   void setCubeViewOptions(Document doc)throws EssException 
{
    String indent = null;
    String supMsg = null;
    String supZero = null;
    String supUnd = null;
    String nameRpt = null;
    String include = null;
    String alias = null;
    String zoomLevel = null;
    
    
    NodeList actionOptions = doc.getElementsByTagName("settings");
    
    zoomLevel = (actionOptions.item(0).getAttributes().getNamedItem("zoomInLevel").getNodeValue());
    if (zoomLevel !=null){
    	if (zoomLevel.equalsIgnoreCase("bottomLevel"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.BOTTOM_LEVEL;
        else if (zoomLevel.equalsIgnoreCase("allLevels"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.ALL_LEVELS;
        else if (zoomLevel.equalsIgnoreCase("nextLevel"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.NEXT_LEVEL;
        else if (zoomLevel.equalsIgnoreCase("sameGeneration"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.SAME_GENERATION;
        else if (zoomLevel.equalsIgnoreCase("sameLevel"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.SAME_LEVEL;
        else if (zoomLevel.equalsIgnoreCase("siblingLevel"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.SIBLING_LEVEL;
        else if (zoomLevel.equalsIgnoreCase("calcLevel"))
    		zoomPreference = IEssOpZoomIn.EEssZoomInPreference.CALC_LEVEL;    	    	    	  	     	
    }
    indent = (actionOptions.item(0).getAttributes().getNamedItem("indentStyle").getNodeValue());
    if (indent != null){ 
	  if (indent.equalsIgnoreCase("none"))
		 essCube.setIndentStyle(IEssCubeView.EEssIndentStyle.NONE);
	  else if (indent.equalsIgnoreCase("subItems"))
		 essCube.setIndentStyle(IEssCubeView.EEssIndentStyle.SUB_ITEMS);
	  else if (indent.equalsIgnoreCase("totals"))
		 essCube.setIndentStyle(IEssCubeView.EEssIndentStyle.TOTALS);
    }
    supMsg =  (actionOptions.item(0).getAttributes().getNamedItem("supMsg").getNodeValue());
    if (supMsg !=null){ 
    	if (supMsg.equalsIgnoreCase("true"))
    		essCube.setSuppressMissing(true);
    	else essCube.setSuppressMissing(false);
    }        


    supZero = (actionOptions.item(0).getAttributes().getNamedItem("supZero").getNodeValue());
    if (supZero !=null){ 
    if (supZero.equalsIgnoreCase("true"))
       essCube.setSuppressZero(true);
    else essCube.setSuppressZero(false);
   } 

    supUnd = (actionOptions.item(0).getAttributes().getNamedItem("supUnd").getNodeValue());
    if (supUnd !=null){ 
    if (supUnd.equalsIgnoreCase("true"))
       essCube.setSuppressUnderscore(true);
    else essCube.setSuppressUnderscore(false);
    } 	   	    	    	    
 
     nameRpt= (actionOptions.item(0).getAttributes().getNamedItem("NameRpt").getNodeValue());
    
    if (nameRpt !=null){ 
    if (nameRpt.equalsIgnoreCase("true"))
       essCube.setRepeatMemberNames(true);
    else essCube.setRepeatMemberNames(false);
    } 
	include = (actionOptions.item(0).getAttributes().getNamedItem("include").getNodeValue());
	if (include !=null){
		if (include.equalsIgnoreCase("true"))
			essCube.setIncludeSelection(true);
	     else essCube.setIncludeSelection(false);
	}

    // Turning on alias names also selects the alias table named Default.
    alias = (actionOptions.item(0).getAttributes().getNamedItem("alias").getNodeValue());

    if (alias !=null){
    	if (alias.equalsIgnoreCase("true")){
		   essCube.setAliasNames(true);
		   essCube.setAliasTable("Default");
    	}
    	else essCube.setAliasNames(false);
    }
    
}


/**
 * Lists object names of the kind chosen by objectsName: reportScript gives report elements,
 * calcScript gives calc elements, both gives reports followed by calcs, loadRule gives rule
 * elements, and aliasTables gives alias elements. Each name is sent inside CDATA, and any other
 * objectsName produces no output.
 */
private void getObjectsNames()throws EssException
{
    IEssIterator objects = null;
    String name = null;
    String [] objNames;
    IEssOlapFileObject olapObj;
    // same olap server -app - cube in order not to reconnect
    if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(s_olapSvrName)) {
           // A new connection is made only when none exists, it has dropped, or it points to a
           // different server name (compared without case).
           olapSvr = essDomain.getOlapServer(s_olapSvrName);
           olapSvr.connect();
    }
    if (dimCube==null) {
        // The cube is looked up once per request and cached in dimCube for later helpers.
        dimCube= olapSvr.getApplication(s_appName).getCube(s_cubeName); 
    }
    if (objectsName.equalsIgnoreCase("reportScript")){
        objects = dimCube.getOlapFileObjects(4);
        if(objects != null){
            for(int i=0; i < objects.getCount();i++)  {
                olapObj = (IEssOlapFileObject) objects.getAt(i);
                name = olapObj.getName();
                out.println("<report><![CDATA["+name+"]]></report>");
            }
        }
     }

    else if (objectsName.equalsIgnoreCase("calcScript")){
        objects = dimCube.getOlapFileObjects(2);
        if(objects != null){
            for(int i=0; i < objects.getCount();i++)  {
                olapObj = (IEssOlapFileObject) objects.getAt(i);
                name = olapObj.getName();
                out.println("<calc><![CDATA["+name+"]]></calc>");
            }
        }

    }
    else if (objectsName.equalsIgnoreCase("both")){
        objects = dimCube.getOlapFileObjects(4);
        if(objects != null){
            for(int i=0; i < objects.getCount();i++)  {
                olapObj = (IEssOlapFileObject) objects.getAt(i);
                name = olapObj.getName();
                out.println("<report><![CDATA["+name+"]]></report>");
            }
        }
        objects = dimCube.getOlapFileObjects(2);
        if(objects != null){
            for(int i=0; i < objects.getCount();i++)  {
                olapObj = (IEssOlapFileObject) objects.getAt(i);
                name = olapObj.getName();
                out.println("<calc><![CDATA["+name+"]]></calc>");
            }
        } 

   }
    else if (objectsName.equalsIgnoreCase("loadRule")){
        objects = dimCube.getOlapFileObjects(8);               
        if(objects != null){            
            for(int i=0; i < objects.getCount();i++)  {
                olapObj = (IEssOlapFileObject) objects.getAt(i);
                name = olapObj.getName();
                out.println("<rule><![CDATA["+name+"]]></rule>");
            }
        }
    }
    else if (objectsName.equalsIgnoreCase("aliasTables")) {
        objNames = dimCube.getAliasTableNames();
                
        for ( int i=0;i<objNames.length;i++){
            out.println("<alias><![CDATA["+objNames[i]+"]]></alias>");
        }
    }

objects = null;
olapObj = null;
objNames =null;
}




/**
 * Prints a nested olapserver, application and cube tree for every server registered in the domain.
 * getApplications switches olapSvr to each server in turn, so after the loop the connection points
 * to the last server listed.
 */
private void getOlapServersAppsCubes() 
throws EssException{
	 IEssIterator     objects = null;
	 IEssOlapServer myOlapSvr = null;

	 
    objects =  essDomain.getChildObjects(IEssDomain.EEssDomainObjectType.OLAP_SERVER);

    if(objects != null){
    	 for(int i=0; i < objects.getCount();i++)  {
    		 myOlapSvr = (IEssOlapServer)objects.getAt(i);
    		 out.println("<olapserver name=\""+replaceEscapeCharacter(myOlapSvr.getName())+"\" >");
    		 IEssIterator     appObjects = getApplications(myOlapSvr.getName());
    		 for (int j=0;j< appObjects.getCount();j++){
    			 IEssOlapApplication myApp = (IEssOlapApplication)appObjects.getAt(j);
    			 out.println("<application name=\""+replaceEscapeCharacter(myApp.getName())+"\" >");
    			 IEssIterator cubesObjects = myApp.getCubes();
    			 for (int k=0;k<cubesObjects.getCount();k++){
    				 IEssCube myCube = (IEssCube)cubesObjects.getAt(k);
    				 out.println("<cube name=\""+replaceEscapeCharacter(myCube.getName())+"\" />");
    			 }
    			 out.println("</application>");
    		}
    		out.println("</olapserver>");
    	}
    }
    else  out.println("<error>No Registered Olap Servers</error>");
}


   
 /**
  * Reuses olapSvr when it is connected to a server whose name matches without case; otherwise it
  * replaces it with a fresh connection, then returns that server's applications.
  */
 public IEssIterator  getApplications(String olapSvrName) 
    throws EssException {
   
        if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(olapSvrName)) {
               olapSvr = essDomain.getOlapServer(olapSvrName);
               olapSvr.connect();
        }
        return olapSvr.getApplications();
   
    } 



   /**
    * Prints one dimension element per dimension of the requested cube, leaving out the one named
    * Attribute Calculations. firstDimension always takes the dimension at index 0, even when that
    * is the one left out of the output.
    */
   public void  getDimensions()  throws EssException {
   	   
       IEssIterator objects = null;
       IEssDimension dim = null;
 
  
       if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(s_olapSvrName)) {
              olapSvr = essDomain.getOlapServer(s_olapSvrName);
              olapSvr.connect();
       }

       if (dimCube==null) {
           dimCube= olapSvr.getApplication(s_appName).getCube(s_cubeName); 
       }      


       objects = null;
       dim     = null;

       if (dimCube!=null) {
           objects = dimCube.getDimensions();
           for(int i=0; i < objects.getCount();i++) {
               dim = (IEssDimension) objects.getAt(i);
               if (i==0) {
            	  firstDimension = dim.getName();
               }                    
               if( !dim.getName().equalsIgnoreCase("Attribute Calculations")) 
            	   out.println("<dimension name=\"" + replaceEscapeCharacter(dim.getName())+"\" />");         

           } 
       }
       objects = null;
       dim     = null;

    }



/**
 * Runs the calc script named by calcName on a cube fetched directly from the server, without using
 * or filling dimCube.
 */
public void doCalc() throws EssException {

    if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(s_olapSvrName)) {
            olapSvr = essDomain.getOlapServer(s_olapSvrName);
           olapSvr.connect();
    }
    IEssCube eCube = olapSvr.getApplication(s_appName).getCube(s_cubeName);
    eCube.calculate(false, calcName);
    eCube  = null;
}


    	
    	 public void lockAndSendData() 
    	   throws EssException {


    	    IEssOpUpdate         updateOper = null;
           

            // The lock is performed before the update, so the update runs against data the view
            // has locked.
            essCube.performOperation(essCube.createIEssOpLock());

    	    updateOper = essCube.createIEssOpUpdate();
            essCube.performOperation(updateOper);
    	    
    	 }
     	 
    	 
    	 public void unlockData() 
    	   throws EssException {

            // Unlocks data on the cube view, which doPostOld has already loaded with the grid from
            // the request.
            essCube.performOperation(essCube.createIEssOpUnlock());
    	 }
         /**
          * Looks up strMemberName in the cube, prints its dimension and stores it in
          * strDimensionName for getMembers. OLAP errors are printed as an error element and leave
          * strDimensionName null, so getDimsAndMembers then falls back to the first dimension
          * instead of failing the whole request.
          */
         public void getDimensionForMember()
         {
        	 IEssMember member = null;
        	 try{
        		 if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(s_olapSvrName)) {
                     olapSvr = essDomain.getOlapServer(s_olapSvrName);
                     olapSvr.connect();
        		 }
                 if (dimCube==null) {
                     dimCube= olapSvr.getApplication(s_appName).getCube(s_cubeName); 
                 } 
                 member = dimCube.getMember(strMemberName);   
                 out.println("<memberdimension name=\""+replaceEscapeCharacter(member.getDimensionName())+"\" />");   
                 strDimensionName = member.getDimensionName();
                 member = null;
        	 }
        	 catch(EssException essEx){
        		 out.println("<error><![CDATA["+essEx.getMessage() + "]]></error>");
        		 strDimensionName = null;
        		 member = null;
        	 }
        	 finally{
        		 member = null;
        	 }
         }
  /**
   * Escapes &, < and " for use inside attribute values and element text. The tokenizer returns the
   * delimiters themselves as tokens, so each one can be swapped while the text around it is copied
   * as is. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A string with none of these
   * characters is returned unchanged, and a null string throws NullPointerException.
   */
  private String replaceEscapeCharacter(String st) {
	  //"&"     with "&amp;"
	  final String ampersand = "&";
	  final String lt = "<";
	  final String quote = "\"";
	  String result = null;
	  if (st.indexOf(ampersand) > -1 || st.indexOf(lt) > -1 || st.indexOf(quote) > -1) {
	   StringBuffer result0 = new StringBuffer();
	   StringTokenizer tokens = new StringTokenizer(st, ampersand + lt + quote, true);
	   String token = null;
	   while (tokens.hasMoreTokens()) {
	    token = tokens.nextToken();
	    if (token.equals(ampersand)) {
	     result0.append(XML_ESCAPE_AMP);
	    } else if (token.equals(lt)) {
	     result0.append(XML_ESCAPE_LT);
	    } else if (token.equals(quote)) {
	     result0.append("&quot;");
	    } else {
	     result0.append(token);
	    }
	   }
	   return result0.toString();
	  } else {
	   return st;
	  }
	 }


public void getMembers()
    {
        IEssIterator members   = null;
        IEssMember   member    = null;
        IEssMemberSelection essMbrSel = null;
        
       try {
           if (olapSvr==null || !olapSvr.isConnected() || !olapSvr.getName().equalsIgnoreCase(s_olapSvrName)) {
                   olapSvr = essDomain.getOlapServer(s_olapSvrName);
                   olapSvr.connect();
           			// Client caching is switched on only when a new connection is made here; a
           			// reused connection keeps its current setting.
           			if(!olapSvr.isClientCachingEnabled()) olapSvr.setClientCachingEnabled(true);
           }
           if (dimCube==null) {
               dimCube = olapSvr.getApplication(s_appName).getCube(s_cubeName); 
           }  
           essMbrSel = dimCube.openMemberSelection("Sample member selection");        
           
           // The dimension name is passed both as the member to query from and as the dimension to
           // search in.
           essMbrSel.executeQuery(
                   strDimensionName, 
                   2, 
                   1, 
                   strDimensionName, 
                   "","");
           members = essMbrSel.getMembers();
           member = null;
        
           // Each member becomes an mbr element whose n attribute holds its name, plus a p
           // attribute with its parent name when bGetParents is set.
           for(int j=0; j < members.getCount() ;j++) {
        	   member = (IEssMember) members.getAt(j);
                if (bGetParents)
                    out.println("<mbr n=\""+replaceEscapeCharacter(member.getName())+"\" p=\""+replaceEscapeCharacter(member.getParentMemberName())+"\" />"); 
                else out.println("<mbr n=\""+replaceEscapeCharacter(member.getName())+"\"  />");    
           }
       }
       catch(EssException essEx) {
           // OLAP errors are printed inline so that output already written for the request, such
           // as the dimension list, still reaches the client.
           out.println("<error><![CDATA["+essEx.getMessage() + "]]></error>");

       }

       finally {
       try {
           // The member selection is closed whether or not the query succeeded; a failure to close
           // is ignored.
           if (essMbrSel != null)
           essMbrSel.close();
           }
        catch(EssException ignore) {}
        member = null;
        essMbrSel = null;
        members = null;
        }     
    }

    /**
     * Loads add-in and connection settings, using a default for each one that is missing: version
     * 0.000, a built-in update URL, domain ralnetia, server localhost, port 5001 and TCPIP. A port
     * that does not parse also falls back to 5001, so "abc" gives 5001. The orb setting picks HTTP
     * only for the text "http" in any case.
     */
    private void getSettingsFromXMLPropertiesFile(Document docProperties) {
        AddinVersionNumber = getElementText(docProperties,"version");
        if(AddinVersionNumber ==null) AddinVersionNumber = "0.000";
        AddinUpdateURL = getElementText(docProperties,"updateurl");
        if(AddinUpdateURL ==null) AddinUpdateURL = "http://203.0.113.10:7001/SSAddin.xla";
        s_domainName =  getElementText(docProperties,"domain");
        if (s_domainName == null)s_domainName = "ralnetia";
        s_eesServer =  getElementText(docProperties,"eesServer");
        if (s_eesServer == null)s_eesServer = "localhost";
        String sPort =  getElementText(docProperties,"port");
        if (sPort == null)	portNumber = 5001;
        else {
            try { 
                portNumber = Integer.parseInt(sPort);
            }
            catch(Exception ex) {
                portNumber = 5001;
            }
        }
        String sOrb =   getElementText(docProperties,"orb");
        if (sOrb == null)	orb = IRalnetia.EEssOrbPluginType.TCPIP;
        else if (sOrb.equalsIgnoreCase("tcpip")) {
            orb = IRalnetia.EEssOrbPluginType.TCPIP ;
        }
        else if (sOrb.equalsIgnoreCase("http")) {
            orb = IRalnetia.EEssOrbPluginType.HTTP;
        }
        else orb = IRalnetia.EEssOrbPluginType.TCPIP;
    }
}
