package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssApiResourceBundle;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.base.EssValueAny;
import com.ralnetia.api.dataquery.EssGridRange;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.dataquery.EssLinkedPartition;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGDrillData;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.EssGValueWithFields;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class EssOrbPluginDirect extends EssOrbPlugin {
	private boolean			isExternalize = false;
	private HASSession		m_session;

	private EssLinkedObject[] performDrillOrLink(Object queryContext,
					String[][] values,
					byte[][] types,
					EssGridRange[] ranges)
		throws Exception {
		EssGCellLinkResults linkresults;
		EssOlapDataQueryService.beginDrillOrLink(queryContext, convEssGridRangeArrayToEssGDataRangeArray(ranges), 0L);
		EssOlapDataQueryService.sendData(queryContext, 
			convStringArrayArrayToEssGValueArrayArray(values, types, null, null));
		EssOlapDataQueryService.performOperation(queryContext);
		linkresults = EssOlapDataQueryService.getCellLinkResults(queryContext);
		if (linkresults != null) {
			EssGDrillData[]   drillData = linkresults.getDrillData();
			EssLinkedObject[] linkData = new EssLinkedObject[drillData.length];
			for (int i=0; i < drillData.length; i++) {
				short usLinkObjType = drillData[i].getUsLinkObjType();
				String desc = drillData[i].getDescription();
				int lroID = (int) drillData[i].getHLRO();
				String[] copyIntoLoc = drillData[i].getPMbrCombos();
				String objName = "";
				String ownerName = "";
				Date createDate = null;
				EssGLRODesc handle = EssOlapDataQueryService.getLRODesc(queryContext, lroID);
				if (handle != null)
				{
					objName = handle.getLroInfo().getObjName();
					ownerName = handle.getUsername();
					createDate = new Date((long) ((long) handle.getLastUpdate() * 1000L));
					if (usLinkObjType == 2) {
						// URL links use the note as their description
						desc = handle.getNote();
					}
				}
				if (usLinkObjType == 1) {
					EssGConnectInfo connInfo = 
						EssOlapDataQueryService.getLinkedPartitionDesc(queryContext, lroID);
					String conn = "";
					String pwd = "";
					String srv = "";
					String app = "";
					String db = "";
					if (connInfo != null) {
						conn = connInfo.getUsername();
						pwd = connInfo.getPassword();
						srv = connInfo.getServer();
						app = connInfo.getApplication();
						db = connInfo.getDatabase();
					}
					linkData[i] = new EssLinkedPartition(lroID, usLinkObjType-1, desc, objName,
						ownerName, createDate, copyIntoLoc, conn, pwd, srv, app, db, null);
				} else {
					if (usLinkObjType == 3) {
						// For file attachments keep only the file name, without the directory part.
						File fn = new File(objName);
						objName = fn.getName();
					}
					linkData[i] = new EssLinkedObject(lroID, usLinkObjType-1, desc, objName,
						ownerName, createDate, copyIntoLoc);
				}
			}
			EssOlapDataQueryService.endOperation(queryContext);
			return linkData;
		}
		EssOlapDataQueryService.endOperation(queryContext);
		return null;
	}

	private EssGValue[][] convStringArrayArrayToEssGValueArrayArray(String[][] s1,
			byte[][] t1, int[][] numberFormatsToAnalyze, short[][] groupingsToAnalyze)
			throws EssException
	{
		return convStringArrayArrayToEssGValueArrayArray(s1, t1, numberFormatsToAnalyze,
				groupingsToAnalyze, false);
	}

	private EssGValue[][] convStringArrayArrayToEssGValueArrayArray(String[][] s1, byte[][] t1,
			int[][] numberFormatsToAnalyze, short[][] groupingsToAnalyze, boolean bHandleMissing)
			throws EssException
	{
		int nv1 = s1 == null ? 0 : s1.length;
		int nv2 = nv1 > 0 ? s1[0].length : 0;
		EssGValue[][] ev = new EssGValue[nv1][nv2];
		for (int i = 0; i < nv1; ++i)
		{
			for (int j = 0; j < nv2; ++j)
			{
				if (bHandleMissing && s1[i][j] != null && s1[i][j].equalsIgnoreCase("#missing")) //$NON-NLS-1$
				{
					ev[i][j] = new EssGValue(s1[i][j], EssDatatype.MISSING);
				}
				else
				{
					switch (t1[i][j])
					{
						case 3:
						{
							ev[i][j] = new EssGValue(Double.valueOf(s1[i][j]), EssDatatype.DOUBLE);
							break;
						}
						case 1:
						case 7:
						case 9:
						case 10:
						case 18:
						case 19:
						case 23:
						{
							ev[i][j] = new EssGValue(s1[i][j], (short) t1[i][j]);
							break;
						}
						case 22:
						{
							if (numberFormatsToAnalyze != null)
							{
								try
								{
									ev[i][j] = new EssGValueWithFields(0, s1[i][j], (short) t1[i][j],
											numberFormatsToAnalyze[i][j], groupingsToAnalyze[i][j]);
								}
								catch (InstantiationException ie)
								{
									throw new EssException(ie.getMessage());
								}
							}
							else
							{
								ev[i][j] = new EssGValue(s1[i][j], (short) t1[i][j]);
							}
							break;
						}
						default:
						{
							if (s1[i][j] == null || s1[i][j].equals("")) //$NON-NLS-1$
								ev[i][j] = new EssGValue((Serializable) null, EssDatatype.BLANK);
							else
								ev[i][j] = new EssGValue(s1[i][j], EssDatatype.STRING);
						}
					}
				}
			}
		}
		return ev;
	}

	private EssGDataRange[] convEssGridRangeArrayToEssGDataRangeArray(EssGridRange[] r1)
			throws EssException
	{
		int len = r1.length;
		EssGDataRange[] ev = new EssGDataRange[len];
		for (int i = 0; i < len; ++i)
		{
			if (r1[i] == null)
			{
				ev[i] = null;
			}
			else
			{
				ev[i] = new EssGDataRange(r1[i].getStartRow(), r1[i]
						.getStartColumn(), r1[i].getCountRows(), r1[i]
						.getCountColumns());
			}
		}
		return ev;
	}

	public EssValueAny[][] getCubeViewResults(int h) throws EssException
	{
		try
		{
			getConnFrom_hCubeView(h);
			return null;
		}
		catch (Throwable e)
		{
			throw new EssException(DsfResourceBundle
					.sm_getString("Cannot_get_cube_view_results.")
					+ " " + e.getMessage());
		}
	}

	public void setGrid(int h, int nRows, int nCols, EssValueAny[][] v) throws EssException
	{
		try
		{
			getConnFrom_hCubeView(h);
		}
		catch (Throwable e)
		{
			throw new EssException(DsfResourceBundle
					.sm_getString(" Cannot_set_input_grid.") + " " + e.getMessage());
		}
	}

	public String dsfExecuteReport(String request) throws EssException
	{
		String sRet = ""; //$NON-NLS-1$
		return sRet;
	}

	public String getRalnetiaProperty(String sProp) throws EssException
	{
		String sRet = s_engCxt.config.getProperties().getProperty(sProp);
		return sRet == null ? "" : sRet; //$NON-NLS-1$
	}

	public void setExternalize(boolean b) throws EssException
	{
		isExternalize = b;
	}

	private static String errMsg(Throwable e)
	{
		String s;
		if (e instanceof EssMAPIException)
			s = EssErrorMessages.getOlapMessage(((EssMAPIException) e).getErrorNo());
		else
			s = e.getMessage();
		return s;
	}

	private static EssException ex_olap(Throwable e)
	{
		return ex_olap(null, e);
	}

	public static EssException ex_olap(String desc, Throwable e)
	{
		String pre = ""; //$NON-NLS-1$
		if (desc != null && !s_localized)
			pre = "Cannot " + desc + ". ";
		if (e instanceof EssMAPIException)
		{
			EssMAPIException me = (EssMAPIException) e;
			int errNo = me.getErrorNo();
			int severity = 4;
			switch (errNo)
			{
				case 1051030:
				case 1051032:
					severity = 1;
					break;
				case 1051031:
				case 1051033:
					severity = 2;
			}
			String msg = null;
			if (EssOlapMainService.s_useMapiCallBack)
				msg = me.getMessage();
			else
				msg = EssErrorMessages.getOlapMessage(errNo);
			return new EssException(severity, pre
					+ (s_localized ? "" : DsfResourceBundle.sm_getString("OLAP_Error")) + "(" //$NON-NLS-1$ //$NON-NLS-2$
					+ errNo + "): " + msg, errNo, msg); //$NON-NLS-1$
		}
		else if (e instanceof EssException)
		{
			((EssException) e).setMessage(pre + e.getMessage());
			return (EssException) e;
		}
		else if (e instanceof OutOfMemoryError)
		{
			return new EssException(pre + DsfResourceBundle.sm_getString("Out_of_memory_error."));
		}
		else
		{
			return new EssException(pre + e.getMessage());
		}
	}

	static boolean s_localized;

	public static void setupLoggingService(EssEngineContext cxt) throws EssException
	{
		DsfLoggingService.sm_initialize(cxt.config
				.getStringValue("system.log.level"), cxt.config
				.getBooleanValue("system.log.trace.enable"), cxt.config
				.getBooleanValue("system.log.file.enable"), cxt.config
				.getStringValue("system.log.file.name"), cxt.config
				.getBooleanValue("system.log.console.enable"));
	}

	public void disableComponent(String sClusterName, String sFullName, boolean bImmediately)
			throws EssException
	{
		String[] arr = EssObject.convStrToStrArr(sFullName, "/"); //$NON-NLS-1$
		int nFound = 0;
		if (sClusterName == null)
		{
			String[] clusters = SVClusterManager.getAllClusterNames();
			for (int i = 0; i < clusters.length; ++i)
			{
				SVCluster cluster = SVClusterManager.getCluster(clusters[i]);
				int n = cluster.getCountComponents();
				for (int m = 0; m < n; ++m)
				{
					SVClusterComp c = cluster.getComponent(m);
					if (c.isSameAs(arr))
					{
						c.setState(2);
						nFound += 1;
					}
				}
			}
		}
		else
		{
			SVCluster cluster = SVClusterManager.getCluster(sClusterName);
			int n = cluster.getCountComponents();
			for (int m = 0; m < n; ++m)
			{
				SVClusterComp c = cluster.getComponent(m);
				if (c.isSameAs(arr))
				{
					c.setState(2);
					nFound += 1;
				}
			}
		}
		if (nFound == 0)
		{
			throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
		}
	}

	public void enableComponent(String sClusterName, String sFullName) throws EssException
	{
		String[] arr = EssObject.convStrToStrArr(sFullName, "/"); //$NON-NLS-1$
		int nFound = 0;
		if (sClusterName == null)
		{
			String[] clusters = SVClusterManager.getAllClusterNames();
			for (int i = 0; i < clusters.length; ++i)
			{
				SVCluster cluster = SVClusterManager.getCluster(clusters[i]);
				int n = cluster.getCountComponents();
				for (int m = 0; m < n; ++m)
				{
					SVClusterComp c = cluster.getComponent(m);
					if (c.isSameAs(arr))
					{
						c.setState(1);
						nFound += 1;
					}
				}
			}
		}
		else
		{
			SVCluster cluster = SVClusterManager.getCluster(sClusterName);
			int n = cluster.getCountComponents();
			for (int m = 0; m < n; ++m)
			{
				SVClusterComp c = cluster.getComponent(m);
				if (c.isSameAs(arr))
				{
					c.setState(1);
					nFound += 1;
				}
			}
		}
		if (nFound == 0)
		{
			throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
		}
	}


	public String getServerVersionDetail() throws EssException
	{
		String sRet = ""; //$NON-NLS-1$
		try
		{
			Package pkg = getClass().getPackage();
			sRet = EssApiResourceBundle.getString("EDS_server_version") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ pkg.getImplementationVersion();
			String s2 = pkg.getImplementationTitle();
			if (s2 != null)
				sRet += ", " + s2; //$NON-NLS-1$
		}
		catch (Throwable t1)
		{
		}
		return sRet;
	}

	public static int s_gridMaxRows = 0;
	public static int s_gridMaxColumns = 0;
	public static EssEngineContext s_engCxt;

	public static void setGridMaxRowsAndCols(int r, int c)
	{
		if (r > 0)
			s_gridMaxRows = r;
		if (c > 0)
			s_gridMaxColumns = c;
	}

	protected long getMainConnection() throws EssException
	{
		EssMainConnectionContext cxt = m_session.getMainContext(true);
		if (!cxt.isOpen())
		{
			throw new EssException(EssApiResourceBundle
					.getString("Cannot_perform_operation_Not_connected_to_olap_agent"));
		}
		return cxt.getConnection();
	}

	protected Object getCubeViewConnection() throws EssException
	{
		return m_session.getCubeViewContext(true).getConnection();
	}

	protected boolean isMethodAllowed(int method) throws EssException
	{
		boolean b = true;
		if (m_session != null)
		{
			if (m_session.isClusterMode())
			{
				b = !methodWrites(method);
			}
		}
		return b;
	}

	public void assertUserIsAdministrator() throws EssException
	{
		if (s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled") == false)
			return;
	}

	public void setMyAnalyticsMode(boolean bSet) throws EssException {
		m_session.setMyAnalyticsMode(bSet);
	}
	
	public boolean getMyAnalyticsMode() throws EssException {
		return m_session.getMyAnalyticsMode();
	}

	public void essMainMyAnalyticsInit(String loginID, 
		String ticket, String locale) throws EssException	
	{
		final int method = 65546;
		final long[] session = new long[3];
        try {
            session[0] = EssOlapMainService.Init(new EssINIT());
            EssOlapMainService.InitMyAnalytics(session[0], 
				loginID, ticket, locale);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(method), e);
        }
	}
	
	public String essMainGetLocale(long session) throws EssException {
		final int method = 65729;
		try {
			return EssOlapMainService.getLocale(session);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
	
	public boolean essMainSetMyAnalyticsLocale(long session,
			String locale) throws EssException {
		final int method = 65730;
		try {
			return EssOlapMainService.setMyAnalyticsLocale(session, locale);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
	
	public double essMainGetAreaBlockCount(long session,
				String areaName) throws EssException {
		final int method = 65731;
		try {
			return EssOlapMainService.getAreaBlockCount(session, areaName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
									
	public String getCSSToken(long tcn, String userName, String password, boolean csstoken) throws EssException
	{
		String cssToken = null;
		
		try
		{
			cssToken = EssOlapMainService.GetTokenByUser(tcn,userName,password,csstoken);
		}
        catch (Throwable e)
        {
            throw ex_olap(e);
        }
		finally
		{
			if( tcn != 0 )
			{
				try 
				{ 
					EssOlapMainService.Logout(tcn); 
				} 
				catch(Throwable e) 
				{
				}
			}
		}
		return cssToken;
	}
}
