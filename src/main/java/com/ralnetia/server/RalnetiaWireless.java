/*
 * Serves a WAP phone front end, as WML decks, for browsing and querying OLAP cubes through the
 * Ralnetia session API. Each GET or POST picks a branch by the action parameter. With no action it
 * writes a login card. signOn stores the credentials in the HTTP session and lists servers,
 * applications and cubes as linked cards. setConnect records the chosen cube and lists its report
 * and calc scripts. Any other action reopens the cube view and runs a grid operation, report,
 * script or calculation. Every request signs on again from the SignOnInfo kept in the session, and
 * its finally block closes the cube view, disconnects the server and signs off.
 */
package com.ralnetia.server;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.dataquery.IEssCell;
import com.ralnetia.api.dataquery.IEssCubeView;
import com.ralnetia.api.dataquery.IEssGridView;
import com.ralnetia.api.dataquery.IEssOpKeepOnly;
import com.ralnetia.api.dataquery.IEssOpPivot;
import com.ralnetia.api.dataquery.IEssOpRemoveOnly;
import com.ralnetia.api.dataquery.IEssOpReport;
import com.ralnetia.api.dataquery.IEssOpRetrieve;
import com.ralnetia.api.dataquery.IEssOpZoomIn;
import com.ralnetia.api.dataquery.IEssOpZoomOut;
import com.ralnetia.api.dataquery.IEssOperation;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.datasource.IEssOlapApplication;
import com.ralnetia.api.datasource.IEssOlapFileObject;
import com.ralnetia.api.datasource.IEssOlapServer;
import com.ralnetia.api.domain.IEssDomain;
import com.ralnetia.api.session.IRalnetia;

import java.awt.Point;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RalnetiaWireless extends HttpServlet
{
	/**
	 * Writer for the current response; the helpers print straight to it, so doGet must set it
	 * before any helper runs.
	 */
	private PrintWriter out = null;
	/**
	 * Cube view opened by connectToCube; performCubeViewOperation needs it, and doGet's finally
	 * block closes and clears it.
	 */
	private IEssCubeView essCube = null;
	private IEssGridView grid = null;
	private IEssGridView updateGrid = null;
	private IRalnetia essRalnetia = null;
	private IEssOpZoomIn.EEssZoomInPreference zoomPreference = null;
	private boolean drillDownRows = false;
	private String reportName = null;
	private String reportScript = null;
	private String calcName = null;
	private String objectsName = null;
	private String strDimensionName = null;
	private boolean bGetParents = false;
	private String strMemberName = null;
	private String firstDimension = null;
	/**
	 * Set by signOnToEES; every lookup of servers, cubes and the cube view starts from it, so
	 * sign-on must come first.
	 */
	private IEssDomain essDomain = null;
	/**
	 * Connection reused by getObjectsNames, getApplications and doCalc while it is still
	 * connected; disconnected and cleared at the end of each request.
	 */
	private IEssOlapServer olapSvr = null;
	/**
	 * Cached within one request so the two getObjectsNames calls on setConnect look the cube up
	 * once; cleared in finally.
	 */
	private IEssCube dimCube = null; 
	//Default port nunber
	private int portNumber = 7001;
	public IRalnetia.EEssOrbPluginType orb = IRalnetia.EEssOrbPluginType.HTTP;
	/**
	 * Domain and server names passed into each new SignOnInfo on signOn, together with the
	 * request's user and password.
	 */
	private static String s_domainName = "ralnetia";
	private static String s_eesServer = "localhost";
	private static String s_userName = "admin";
	private static String s_password = "password";
	private String s_olapSvrName = "localhost";
	private String s_appName = "sample";
	private String s_cubeName = "basic";
	/**
	 * Grid cell an action link points at, parsed from r and c: x is the row and y the column,
	 * matching the zoomIn links.
	 */
	private Point actionCell = null;
	private SignOnInfo info = null;
	private HttpSession session = null;

	/**
	 * Writes the WML prolog, handles the action, then closes the wml element after the finally
	 * block, so error cards still land inside the deck.
	 */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Creates a session if none exists, because the SignOnInfo travels between requests as a
		// session attribute.
		session = request.getSession(true);
		response.setContentType("text/vnd.wap.wml; charset=UTF-8");
		out = response.getWriter();
		Object buffer = null;
		String action = request.getParameter("action");
		
		out.println("<?xml version=\"1.0\" ?>");
		out.println("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">");
		out.println("<wml>");
		out.println("<head><meta forua=\"true\" http-equiv=\"Cache-Control\" content=\"max-age=2\"/></head>");

		// With no action only the welcome and login cards are written; the try block below still
		// creates the Ralnetia object, which finally clears.
		if(action == null)
		{
			out.println("<card title=\"EES\"> <p>Powered by Ralnetia</p>");
			out.println("<p mode=\"nowrap\">");
			out.println("<select>");
			out.println("<option onpick=\"#loginScreen\">Login</option>");
			out.println("</select>");
			out.println("</p>");
			out.println("</card>");
			out.println("<card id=\"loginScreen\" title=\"textbox\">");
    	out.println("<p mode=\"nowrap\">User Name:&nbsp;<input type=\"text\" name=\"username\" value=\"guest\" />");
			out.println("Password:&nbsp;<input type=\"password\" name=\"pwd\" value=\"password\" emptyok=\"false\" />");
			out.println("<do type=\"accept\" label=\"Login\">  <go href=\"?action=signOn&amp;userName=$(username)&amp;pwd=$(pwd)\"/> </do>");
			out.println("</p>");
			out.println("</card>");
		}

		try
		{
			// A new Ralnetia instance is made for each request; finally signs it off if signed on
			// and drops it.
			essRalnetia = IRalnetia.Home.create("9.3.1");
			if(action != null)
			{
				// Null until a signOn has stored it in this session.
				info = (SignOnInfo) session.getAttribute("WAPEESServlet.SignOn.info");
				if(action.equalsIgnoreCase("signOn"))
				{
					// The old credentials are removed before the new ones are stored under the
					// same key.
					if(info != null)
					{
						session.removeAttribute("WAPEESServlet.SignOn.info");
					}
					// Only user and password come from the request; server, application and cube
					// stay null until setConnect fills them.
					info = new SignOnInfo(request.getParameter("userName"), request.getParameter("pwd"), null, null, s_domainName, s_eesServer, null, String.valueOf(portNumber), "http");
					session.setAttribute("WAPEESServlet.SignOn.info", info);
					signOnToEES(info);

					// Writes the server, application and cube cards, whose final links lead to
					// setConnect.
					getOlapServersAppsCubes();
				}
				else if (action.equalsIgnoreCase("setConnect"))
				{
					// Fills in the cube chosen on the cube card; needs the SignOnInfo stored by a
					// prior signOn in this session.
					info.olapServer = request.getParameter("olapserver");
					info.application = request.getParameter("app");
					info.cube = request.getParameter("cube");
					session.setAttribute("WAPEESServlet.SignOn.info", info);

					// Main menu; the reports and calcs cards it points to are written later by
					// getObjectsNames, and only when such scripts exist.
					out.println("<card title=\"EES\"> <p>Powered by <big>E</big>ssbase</p>");
					out.println("<p mode=\"nowrap\">");
					out.println("<select>");
					out.println("<option onpick=\"#reports\">My Reports</option>");
					out.println("<option onpick=\"?action=retrieve\">Ad hoc</option>");
					out.println("<option onpick=\"#calcs\">My Calcs</option>");
					out.println("<option onpick=\"#rptScript\">Run Report Script</option>");
					out.println("<option onpick=\"#loginScreen\">Login</option>");
					out.println("</select>");
					out.println("</p>");
					out.println("</card>");
					out.println("<card id=\"loginScreen\" title=\"textbox\">");
  		  out.println("<p mode=\"nowrap\">User Name:&nbsp;<input type=\"text\" name=\"username\" value=\"guest\" />");
					out.println("Password:&nbsp;<input type=\"password\" name=\"pwd\" value=\"password\" emptyok=\"false\" />");
					out.println("<do type=\"accept\" label=\"Login\">  <go href=\"?action=signOn&amp;userName=$(username)&amp;pwd=$(pwd)\"/> </do></p>");
					out.println("</card>");
					out.println("<card id=\"rptScript\" title=\"Run Script\">");
					out.println("<p mode=\"nowrap\">Enter Script to run:&nbsp;<input type=\"text\" name=\"rScript\" value=\"\" />");
      		out.println("<do type=\"accept\" label=\"Run\">  <go href=\"?action=runScript&amp;rptScript=$(rScript) \"/> </do>");
					out.println("</p>");
					out.println("</card>");

					// Sign-on and the cube view come after the static cards, so a failure here
					// adds an error card after the menu.
					signOnToEES(info);
					connectToCube(info);

					// objectsName selects which list getObjectsNames writes; the second call
					// reuses olapSvr and dimCube from the first.
					objectsName = "reportScript";
					getObjectsNames();
					objectsName = "calcScript";
					getObjectsNames();
				}
				else
				{
					// Every other action works on the cube recorded by setConnect, reopened on
					// each request.
					signOnToEES(info);
					connectToCube(info);

					if(action.equalsIgnoreCase("runReport"))
					{
						reportName = request.getParameter("reportName");
						performCubeViewOperation(action);
					}
					else if(action.equalsIgnoreCase("runScript"))
					{
						reportScript = request.getParameter("rptScript");
						performCubeViewOperation(action);
					}
					else if(action.equalsIgnoreCase("retrieve"))
					{
						performCubeViewOperation(action);
					}
					else if(action.equalsIgnoreCase("runCalc"))
					{
						calcName = request.getParameter("calcName");
						// Runs the named calc script on the cube directly, not through the cube
						// view.
						doCalc();
						out.println("<card title=\"Calc\"> <p>Calculation Completed</p></card>");
					}
					else
					{
						// Grid actions carry the clicked cell as r and c; a missing or non-numeric
						// value throws NumberFormatException, which the generic catch turns into
						// an error card.
						actionCell = new Point(Integer.parseInt(request.getParameter("r")), Integer.parseInt(request.getParameter("c")));
						performCubeViewOperation(action);
					}
				}
			}
		}
		catch (EssException e)
		{
			// Messages pass through escape so their special characters print as text inside the
			// WML.
			out.println("<card title=\"Error\"> <p>Error: " + escape(e.getMessage()) + "</p></card>");
		}
		catch (Exception e)
		{
			out.println("<card title=\"Error\"> <p>Error: " + escape(e.getMessage()) + "</p></card>");
		}
		finally
		{
			// Per-request state is reset here. Each close step has its own catch, so a failure in
			// one still lets the later steps run.
			strDimensionName = null;
			strMemberName = null;
			dimCube = null;
			try
			{
				if (essCube != null)
				{
					essCube.close();
				}
			}
			catch (EssException e)
			{
				out.println("<card title=\"Error\"> <p>Error: " + escape(e.getMessage()) + "</p></card>");
			}
			essCube = null;
			try
			{
				if ((olapSvr != null) && (olapSvr.isConnected()))
				{
					olapSvr.disconnect();
				}
				olapSvr = null;
			}
			catch (EssException e)
			{
				out.println("<card title=\"Error\"> <p>Error: " + escape(e.getMessage()) + "</p></card>");
			}
			olapSvr = null;
			try
			{
				if ((essRalnetia != null) && (essRalnetia.isSignedOn()))
				{
					essRalnetia.signOff();
				}
    		}
			catch (EssException e)
			{
				out.println("<card title=\"Error\"> <p>Error: " + escape(e.getMessage()) + "</p></card>");
			}
			essRalnetia = null;
		}

		out.println("</wml>");
	}

	/**
	 * Writes a card of run links for report or calc scripts, depending on objectsName; when the
	 * cube has none of that kind, no card is written.
	 */
	private void getObjectsNames() throws EssException
	{
		IEssIterator il = null;
		Object obj = null;
		Object objName = null;
		// Reconnects only when no live connection is left from earlier in this request.
		if ((olapSvr == null) || (!olapSvr.isConnected()))
		{
			olapSvr = essDomain.getOlapServer(info.olapServer);
			olapSvr.connect();
		}

		// Already set on the second call from setConnect, so the lookup happens once.
		if (dimCube == null)
		{
			// get the object reference that we need to operate on
			dimCube = olapSvr.getApplication(info.application).getCube(info.cube);
		}

		if (objectsName.equalsIgnoreCase("reportScript"))
		{
			// 4 selects report scripts
			il = dimCube.getOlapFileObjects(4);
			if (il != null && il.getCount() > 0)
			{
				out.println("<card id=\"reports\" title=\"Report Scripts\">");
				out.println("<p mode=\"nowrap\"><select>");
				for (int i = 0; i < il.getCount(); i++)
				{
					IEssOlapFileObject fileObject = (IEssOlapFileObject) il.getAt(i);
					// The name is escaped both inside the link's query and in the visible label.
					out.println("<option onpick=\"?action=runReport&amp;reportName=" + escape(fileObject.getName()) + "\">" + escape(fileObject.getName()) + "</option>");
				}
			  out.println("</select></p></card>");
			}
		}
		else if(objectsName.equalsIgnoreCase("calcScript"))
		{
			// 2 selects calculation scripts
			il = dimCube.getOlapFileObjects(2);
			if (il != null && il.getCount() > 0)
			{
				out.println("<card id=\"calcs\" title=\"Calc Scripts\">");
				out.println("<p mode=\"nowrap\"><select>");
				for (int i = 0; i < il.getCount(); i++)
				{
					IEssOlapFileObject fileObject = (IEssOlapFileObject) il.getAt(i);
					out.println("<option onpick=\"?action=runCalc&amp;calcName=" + escape(fileObject.getName()) + "\">" + escape(fileObject.getName()) + "</option>");
				}
			  out.println("</select></p></card>");
			}
		}
		il = null;
		obj = null;
		objName = null;
	}

	/**
	* This is where we handle all action processing for cube views
	*/
	private void performCubeViewOperation (String tabAction) throws EssException
	{
		// Builds one operation from tabAction, performs it on essCube, then renders the resulting
		// grid as a WML table; an unknown action throws before any table is printed.
		IEssOperation tmpOper = null;
		Object objName = null;
		IEssOperation pRetrieve = null;
		if (tabAction.equals("retrieve"))
		{
			// The ad hoc start grid is 6 rows by 5 columns: Product, Market, Sales and Actual down
			// column 1 in rows 0 to 3, and Year at row 4, column 0.
			IEssGridView gv = essCube.getGridView();
			gv.setSize(6, 5);
			gv.setValue(0, 1, "Product");
			gv.setValue(1, 1, "Market");
			gv.setValue(2, 1, "Sales");
			gv.setValue(3, 1, "Actual");
			gv.setValue(4, 0, "Year");
			pRetrieve = essCube.<IEssOpRetrieve>createIEssOpRetrieve();
		}
		else if (tabAction.equals("zoomIn"))
		{
			// Zoom, keep and remove each act on the single clicked cell, given as a 1 by 1 range
			// at actionCell.
			pRetrieve = essCube.<IEssOpZoomIn>createIEssOpZoomIn();
			((IEssOpZoomIn)pRetrieve).addRange(actionCell.x, actionCell.y, 1, 1);
		}
		else if (tabAction.equals("zoomOut"))
		{
			pRetrieve = essCube.<IEssOpZoomOut>createIEssOpZoomOut();
			((IEssOpZoomOut)pRetrieve).addRange(actionCell.x, actionCell.y, 1, 1);
		}
		else if (tabAction.equals("keepOnly"))
		{
			pRetrieve = essCube.<IEssOpKeepOnly>createIEssOpKeepOnly();
			((IEssOpKeepOnly)pRetrieve).addRange(actionCell.x, actionCell.y, 1, 1);
		}
		else if (tabAction.equals("removeOnly"))
		{
			pRetrieve = essCube.<IEssOpRemoveOnly>createIEssOpRemoveOnly();
			((IEssOpRemoveOnly)pRetrieve).addRange(actionCell.x, actionCell.y, 1, 1);
		}
		else if (tabAction.equals("pivot"))
		{
			// Pivot takes only the cell position.
			pRetrieve = essCube.<IEssOpPivot>createIEssOpPivot();
			((IEssOpPivot)pRetrieve).set(actionCell.x, actionCell.y);
		}
		else if (tabAction.equals("runReport"))
		{
			// The report runs as its own operation first; a retrieve is then performed below and
			// its grid rendered.
			tmpOper = essCube.<IEssOpReport>createIEssOpReport();
			((IEssOpReport)tmpOper).set(reportName, false, false);
			essCube.performOperation(tmpOper);
			pRetrieve = essCube.<IEssOpRetrieve>createIEssOpRetrieve();
		}
		else if (tabAction.equals("runScript"))
		{
			// ' !' is appended to the script text before it is set as the query, so the text abc
			// is sent as abc !.
			essCube.getGridView();
			pRetrieve = essCube.<IEssOpRetrieve>createIEssOpRetrieve();
			reportScript = reportScript + " !";

			((IEssOpRetrieve)pRetrieve).setQuery(reportScript, IEssCubeView.EEssQueryGrammar.RALNETIA);
		}
		else
		{
			throw new EssException("Operation not supported.");
		}

		essCube.performOperation(pRetrieve);

		grid = essCube.getGridView();

		IEssCell valCell;
		// Uses an en-US number format with pattern ###,##0.00, so 1234.5 prints as 1,234.50 and
		// 0.5 as 0.50.
		DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "US"));
		// set the locale-independent pattern
		df.applyPattern("###,##0.00");
		int nCount = 0, nNumColumn = 0;

		if (grid != null)
		{

			nCount = grid.getCountRows();
			nNumColumn = grid.getCountColumns();

			// The table declares one column more than the grid has.
			out.println("<card id=\"results\"><p mode=\"nowrap\"><table columns=\"" + (nNumColumn + 1) + "\" >");

			for (int i = 0; i < nCount; i++)
			{
				out.println("<tr>");
				for (int j = 0; j < nNumColumn; j++)
				{
					// Grid actions turn member cells into zoom-in links; report and script output
					// prints without links.
					if (!tabAction.equals("runReport") && !tabAction.equals("runScript"))
					{
						// content types 4 and 9 are printed as they are
						if ((grid.getCellContentType(i,j) == 4) ||
							(grid.getCellContentType(i,j) == 9))
						{
							out.println("<td>" + escape(grid.getValue(i,j)) + "</td>");
						}
						else if (grid.getCellType(i,j) == IEssCell.EEssCellType.MEMBER)
						{
							// Each link carries row i and column j, which the next request parses
							// back into actionCell.
							out.println("<td ><a href=\"?action=zoomIn&amp;r=" + i + "&amp;c=" + j + "\">" + escape(grid.getValue(i,j)) + "</a></td>");
						}
						else if (grid.getCellType(i,j) == IEssCell.EEssCellType.DATA)
						{
  							// Data cells are read as doubles and printed through the decimal
  							// format.
  							out.println("<td>" + df.format(grid.getValue(i,j).getDouble()) + "</td>");
						}
						else if (grid.getCellType(i,j) == IEssCell.EEssCellType.TEXT)
						{
							out.println("<td>" + escape(grid.getValue(i,j)) + "</td>");
						}
						else
						{
							out.println("<td>" + escape(grid.getValue(i,j)) + "</td>");
						}
					}
					else
					{
						// In report and script output only data cells with content type 3 get the
						// numeric format; everything else prints escaped as text.
						if ((grid.getCellType(i,j) == IEssCell.EEssCellType.DATA) && (grid.getCellContentType(i,j) == 3))
						{
  							out.println("<td>" + df.format(grid.getValue(i,j).getDouble()) + "</td>");
						}
						else
						{
							out.println("<td>" + escape(grid.getValue(i,j)) + "</td>");
						}
					}
				}

				out.println("</tr>");
			}

			out.println("</table></p></card>");
		}
		else
		{
			out.println("<card><p>Your request generatred no results.</p></card>");
		}

		grid = null;
		valCell = null;
	}

	/**
	* This method writes cards listing the olap servers with their applications and cubes
	*/
	private void getOlapServersAppsCubes()
		throws EssException
	{
		// Three buffers collect the cards so that the server card prints first, then every
		// application card, then every cube card, each level linking to the next by card id.
		IEssIterator apps = null;
		IEssIterator cubes = null;
		IEssIterator olapSvrs = null;

		// get a list of the available olap servers
		olapSvrs = essDomain.getChildObjects(IEssDomain.EEssDomainObjectType.OLAP_SERVER );

		StringBuffer olapSvrsBuffer = new StringBuffer();
		StringBuffer appsBuffer = new StringBuffer();
		StringBuffer cubesBuffer = new StringBuffer();
		int iCount = 0, i = 0, iCount2=0;

		if (olapSvrs != null)
		{
			olapSvrsBuffer.append("<card title=\"OlapServers\"> <p>Olap Servers</p>");
			olapSvrsBuffer.append("<p mode=\"nowrap\">");
			olapSvrsBuffer.append("<select>");
			// for each olap server
			for (iCount = 0; iCount < olapSvrs.getCount(); iCount++)
			{
				Object curObj = null;
				IEssOlapServer tempServer = (IEssOlapServer)olapSvrs.getAt(iCount);
				// Server card ids are S plus the escaped server name. Application card ids are n
				// plus server and application names joined, so server local with app sample gives
				// #nlocalsample.
				olapSvrsBuffer.append("<option onpick=\"#S" + escape(tempServer.getName()) + "\">" + escape(tempServer.getName()) + "</option>");
				// getApplications may switch olapSvr to this server, so the shared connection
				// moves as the loop advances.
				apps = getApplications(tempServer.getName());

				appsBuffer.append("<card id=\"S" + escape(tempServer.getName()) + "\" title=\"OlapApplications\"> <p>" + escape(tempServer.getName()) + ": Applications</p>");
				appsBuffer.append("<p mode=\"nowrap\">");
				appsBuffer.append("<select>");

				for (i = 0; i < apps.getCount(); i++)
				{
					IEssOlapApplication tempApp = (IEssOlapApplication)apps.getAt(i);
					appsBuffer.append("<option onpick=\"#n" + escape(tempServer.getName() + tempApp.getName()) + "\">" + escape(tempApp.getName()) + "</option>");
				
					cubes = tempApp.getCubes();
					cubesBuffer.append("<card id=\"n" + escape(tempServer.getName() + tempApp.getName()) + "\" title=\"OlapCubes\"> <p>" + escape(tempServer.getName()) + "\\" + escape(tempApp.getName()) + ": Cubes</p>");
					cubesBuffer.append("<p mode=\"nowrap\">");
					cubesBuffer.append("<select>");

					for (iCount2 = 0; iCount2 < cubes.getCount(); iCount2++)
					{
						IEssCube oCube = (IEssCube)cubes.getAt(iCount2);
						// The leaf option sends the server, application and cube names to
						// setConnect.
						cubesBuffer.append("<option onpick=\"?action=setConnect&amp;olapserver=" + escape(tempServer.getName()) + "&amp;app=" + escape(tempApp.getName()) + "&amp;cube=" + escape(oCube.getName()) + "\">" + escape(oCube.getName()) +"</option>");
					}

					cubesBuffer.append("</select>");
					cubesBuffer.append("</p>");
					cubesBuffer.append("</card>");
				}

				appsBuffer.append("</select>");
				appsBuffer.append("</p>");
				appsBuffer.append("</card>");
			}

			olapSvrsBuffer.append("</select>");
			olapSvrsBuffer.append("</p>");
			olapSvrsBuffer.append("</card>");
			out.println(olapSvrsBuffer.toString());
			out.println(appsBuffer.toString());
			out.println(cubesBuffer.toString());
		}
		else
		{
			// Only a null iterator leads here; an empty list still writes a server card, with no
			// options.
			out.println("<error>No Registered Olap Servers</error>");
		}
	}

	/**
	* This method returns an iterator of the applications on the given olap server
	*/
	public IEssIterator getApplications(String olapSvrName) throws EssException
	{
		// Reuses the open connection only when it is live and its name matches, ignoring case;
		// otherwise it connects to the named server and keeps it in olapSvr.
		if ((olapSvr == null) || (!olapSvr.isConnected()) || (!olapSvr.getName().equalsIgnoreCase(olapSvrName)))
		{
			olapSvr = essDomain.getOlapServer(olapSvrName);
			olapSvr.connect();
		}
		return olapSvr.getApplications();
	}

	public void doCalc() throws EssException
	{
		Object objName = null;
		// Reconnects to the server saved in info when no live connection remains, as
		// getObjectsNames does.
		if ((olapSvr == null) || (!olapSvr.isConnected()))
		{
			olapSvr = essDomain.getOlapServer(info.olapServer);
			olapSvr.connect();
		}
		IEssCube pCube = olapSvr.getApplication(info.application).getCube(info.cube);
		pCube.calculate(false, calcName);
		pCube = null;
		objName = null;
	}

	/**
	 * Replaces essDomain with a fresh sign-on that uses the credentials, domain, server and port
	 * from info and the orb plug-in type.
	 */
	public void signOnToEES(SignOnInfo info) throws EssException
	{
		// Sign-on to Ralnetia Server
		essDomain = essRalnetia.signOn(info.user, info.password, info.domain, info.edsServer, orb, info.portNumber);
	}

	/**
	 * Opens a cube view on the server, application and cube in info; setConnect must have set
	 * these first.
	 */
	public void connectToCube(SignOnInfo info) throws EssException
	{
		// create cube to interact with
		essCube = essDomain.openCubeView("WAP Cube", info.olapServer, info.application, info.cube, true, true, true, true); 
	}

	/**
	 * Delegates to doGet, which sets the content type and takes the writer again itself.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		response.setContentType("text/vnd.wap.wml; charset=UTF-8");
		response.getWriter();

		doGet(request, response);
	}

	/**
	 * Escapes XML special characters and doubles $, which WML reads as a variable reference; null
	 * becomes the text null through String.valueOf. For example, a&b$x becomes a&amp;b$$x.
	 */
	private static String escape(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char ch = s.charAt(k);
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '$': sb.append("$$"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
