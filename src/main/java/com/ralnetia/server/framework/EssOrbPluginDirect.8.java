package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssFilterRow;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssNamedSet;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssVARIABLE;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import java.io.Serializable;
import java.util.Vector;

/**
 * Main-service wrapper methods that forward calls to the OLAP main service and
 * translate failures into EssException.
 */
public class EssOrbPluginDirect 
	extends EssOrbPlugin
{
	/**
	 * Read by the variable methods without a null check. essMainSetPassword checks it for null
	 * before updating the stored password.
	 */
	private HASSession	m_session;
	
	/**
	 * Unlocks matching object(s).
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be unlocked
	 * 
	 */
	public void essMainUnlockObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName) 
		throws EssException
	{
		try 
		{		
			EssOlapMainService.UnlockObject(
				hCtx, objectType, applicationName, databaseName, objectName);
		}
		catch( Throwable  ex ) 
		{
			// Any Throwable, runtime exceptions and errors included, is replaced by the exception
			// ex_olap builds from the tagged method name and the cause. Every wrapper in this
			// class follows the same pattern with its own code.
			throw ex_olap(getMethodName(65658), ex);
		}
	}
	
	/**
	 * Creates the specified object.
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be created
	 * 
	 */
	public void essMainCreateObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.CreateObject(
				hCtx, objectType, applicationName, databaseName, objectName );	
		}
		catch( Throwable  ex ) 
		{
			throw ex_olap(getMethodName(65659), ex);
		}
	}
	
	/**
	 * Deletes matching object(s). 
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be deleted
	 * 
	 */
	public void essMainDeleteObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName ) 
		throws EssException
	{		
		try 
		{
			EssOlapMainService.DeleteObject(
				hCtx, objectType, applicationName, databaseName, objectName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65660), ex);
		}		
	}	
	
	/**
	 * Renames matching objects. 
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be renamed
	 * @param newName new name of the object
	 * 
	 */
	public void essMainRenameObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName,
		String newName ) 
		throws EssException
	{		
		try 
		{
			EssOlapMainService.RenameObject(
				hCtx, objectType, applicationName, databaseName, objectName, newName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65661), ex);
		}		
	}
	
	/**
	 * Copies the specified object.
	 * 
	 * @param hCtx API Context handle
	 * @param newName second context handle; unused, hCtx is passed for both
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object
	 * @param targetName Name of target object
	 * @param serverName Name of the server where the object resides
	 * @param targetServerName Name of target server
	 * 
	 */
	public void essMainCopyObject(
		long hCtx,
		long newName,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName,
		String targetName,
		String serverName,
		String targetServerName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.CopyObject( 
				hCtx, hCtx, objectType, applicationName, databaseName, 
				objectName, targetName, serverName, targetServerName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65662), ex);
		}		
	}
	
	/**
	 * Applies outline change files to a partition.
	 * 
	 * @param hCtx API Context handle
	 * @param otlChange type of change
	 * @param changeInfo String list of change file names
	 * 
	 */
	public void essMainPartitionApplyOtlChangeFile(
		long hCtx,
		short otlChange,
		String[] changeInfo ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.PartitionApplyOtlChangeFile( 
				hCtx, otlChange, changeInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65663), ex);
		}		
	}
	
	/**
	 * Closes the partition definition file.
	 * 
	 * @param hCtx API Context handle
	 * @param closeHandle handle of the definition file
	 * 
	 */
	public void essMainPartitionCloseDefFile(
		long hCtx,
		int closeHandle ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.PartitionCloseDefFile( hCtx, closeHandle );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65664), ex);
		}		
	}
	
	/**
	 * Frees the outline changes.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainPartitionFreeOtlChanges(long hCtx)
		throws EssException
	{
		try
		{
			EssOlapMainService.PartitionFreeOtlChanges( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65665), ex);
		}		
	}

	/**
	 * Replace the partition definition file. Not supported; does nothing.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainPartitionReplaceDefFile(long hCtx) 
		throws EssException
	{
	}
	
	/**
	 * Validates a partition locally.
	 * 
	 * @param hCtx API Context handle
	 * @param forcedValidate Forced validation
	 * 
	 */
	public short essMainPartitionValidateLocal(
		long hCtx,
		short forcedValidate ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.PartitionValidateLocal( hCtx, forcedValidate );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65667), ex);
		}
	}
	
	/**
	 * Retrieves cell count of a source area or target area.
	 * 
	 * @param hCtx API Context handle
	 * @param genInfo area info
	 * 
	 */
	public double essMainPartitionGetAreaCellCount(
		long hCtx,
		String genInfo ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.PartitionGetAreaCellCount( hCtx, genInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65668), ex);
		}
	}
	
	/**
	 * Returns the performance statistics text from the service for this context.
	 */
	public String essMainDumpPerfStats(long hCtx)
		throws EssException
	{
		try
		{
			return EssOlapMainService.DumpPerfStats( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65669), ex);
		}
	}
	
	/**
	 * Returns the statistics buffer size, cast to int.
	 */
	public int essMainGetStatBufSize(long hCtx)
		throws EssException
	{
		try
		{
			return (int)EssOlapMainService.GetStatBufSize( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65670), ex);
		}
	}
	
	/**
	 * Passes type and flag through to the service unchanged.
	 */
	public void essMainResetPerfStats(long hCtx, int type, int flag)
		throws EssException
	{
		try
		{
			EssOlapMainService.ResetPerfStats( hCtx, type, flag );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65671), ex);
		}
	}
	
	/**
	 * Runs a report script or MDX text, as chosen by doMdx, and returns either all of the output
	 * or its first chunk, depending on xmlResponse.
	 */
	public String essMainReport(
		long hCtx,
		String appName,
		String dbName,
		boolean doMdx,
		boolean async,
		String reportScript,
		boolean useODL,
		int xmlResponse)
		throws EssException
	{
		try
		{
			String response = null;
					
			// With useODL the database is made active first so that ReportFile runs against
			// appName/dbName. ReportFile returns nothing, so the first chunk comes from GetString.
			if (useODL)
			{
				essMainSetActive(hCtx, appName, dbName);			
			}
					
			if (useODL)
			{
				EssOlapMainService.ReportFile( 
					hCtx, hCtx, appName, dbName, reportScript, doMdx, async );
				
				response = EssOlapMainService.GetString( hCtx );
			}
			else
			{
				// Without useODL, Report itself returns the first chunk, and appName/dbName are
				// not used.
				response = EssOlapMainService.Report( 
					hCtx, doMdx, async, reportScript );
			}
			
			// With xmlResponse 0, every chunk is read until GetString returns null and the chunks
			// are joined. Chunks "ab", "cd", null give "abcd", and a null first chunk gives "".
			// Any other value returns only the first chunk and leaves the rest to
			// essMainGetString.
			if (xmlResponse == 0)
			{
				StringBuffer sb = new StringBuffer();
				
				while (response!=null)
				{
					sb.append(response);
					
					response = EssOlapMainService.GetString( hCtx );
				}
				
				return sb.toString();
			}
			else
			{
				return response;
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65672), ex);
		}
	}
	
	/**
	 * Runs an MDX query with the given lock flag and returns the result text.
	 */
	public String essMainExecuteMdxQuery(
		long hCtx,
		int lockFlag,
		String query)
		throws EssException
	{
		boolean useXmlResponse = true;
		
		try
		{
			if (useXmlResponse)
			{
				// Return the query result as XML.
				return EssOlapMainService.EssMdxExecuteQueryReturnXML(
					hCtx, query, lockFlag);
			}
			else
			{
				// Execute the query and collect its output line by line.
				
				EssOlapMainService.ExecuteMdxQuery(
					hCtx, lockFlag, query );
				
				StringBuffer sb = new StringBuffer();
					
				String response = null;
				
				while ( (response = EssOlapMainService.GetString( hCtx )) != null)
				{
					sb.append(response);					
				}
					
				return sb.toString();
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65673), ex);
		}
	}
	
	/**
	 * Lists the named sets of appName/dbName as rows of {name, type as text}.
	 */
	public String[][] essMainGetNamedSets(
		long hCtx,
		String appName,
		String dbName) 
		throws EssException
	{
		String[][] array = null;
		
		try
		{
			// SetActive must come first, so the named sets listed belong to appName/dbName.
			EssOlapMainService.SetActive(hCtx, appName, dbName);
			
			EssNamedSet[] namedSets = EssOlapMainService.EssMdxGetNamedSets( hCtx );
			
			// A null result from the service returns null. An empty result returns a zero-length
			// array.
			if (namedSets != null)
			{
				array = new String[namedSets.length][2];
				
				for (int i=0; i < namedSets.length; i++)
				{
					array[i][0] = namedSets[i].getName();
					// The type is turned into its decimal text, so type 2 becomes "2".
					array[i][1] = "" + namedSets[i].getType();
				}
			}
			return array;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65725), ex);
		}
	}
	
	/**
	 * Begins a report.
	 * 
	 * @param hCtx API Context handle
	 * @param outputOldReport first report flag
	 * @param createGridFile second report flag
	 * 
	 */
	public void essMainBeginReport(
		long hCtx,
		boolean outputOldReport,
		boolean createGridFile ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.BeginReport( 
				hCtx, outputOldReport, createGridFile );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65674), ex);
		}		
	}
	
	/**
	 * Ends the report.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */ 
	public void essMainEndReport(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndReport( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65675), ex);
		}
	}
	
	/**
	 * Update a grid.
	 * 
	 * @param hCtx API Context handle
	 * @param overwriteCells Overwrite Existing Cells
	 * @param createOnly Create New Cells only
	 * @param xmlGridString string representation of grid in XML
	 * 
	 */
	public void essMainUpdate(
		long hCtx,
		boolean overwriteCells,
		boolean createOnly,
		String xmlGridString ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.Update( hCtx, overwriteCells, createOnly, xmlGridString );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65676), ex);
		}
	}
	
	/**
	 * Begins an update; used along with EndUpdate.
	 * 
	 * @param hCtx API Context handle
	 */
	public void essMainBeginUpdate(
		long hCtx,
		boolean overwriteCells,
		boolean createOnly ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.BeginUpdate( hCtx, overwriteCells, createOnly );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65677), ex);
		}
	}

	/**
	 * Ends an update; used along with BeginUpdate.
	 * 
	 * @param hCtx API Context handle
	 */ 
	public void essMainEndUpdate(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndUpdate( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65678), ex);
		}
	}
	
	/**
	 * Retrieve a line of text. 
	 * 
	 * @param hCtx API Context handle
	 */
	public String essMainGetString(long hCtx)
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetString( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65679), ex);
		}
	}
	
	/**
	 * Send a line of text to ralnetia server. 
	 * 
	 * @param hCtx API Context handle
	 * @param buf String to send to ralnetia server
	 */
	public void essMainSendString(long hCtx, String buf)
		throws EssException
	{
		try 
		{
			EssOlapMainService.SendString( hCtx, buf );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65680), ex);
		}
	}

	/**
	 * Runs a calculation.
	 * 
	 * @param hCtx API Context handle
	 * @param printRunStatus if true, waits until the process state is 0
	 * @param defaultCalc Calculation
	 */
	public void essMainCalc(
		long hCtx,
		boolean printRunStatus,
		String defaultCalc ) 
		throws EssException
	{
		EssPROCSTATE proc ;
		
		try 
		{
			// printRunStatus is also passed to the service before any waiting starts.
			EssOlapMainService.Calc( hCtx, printRunStatus, defaultCalc );
					
			// Polls with no pause and no limit, printing each state to standard output. The call
			// returns only once GetProcessState reports state 0.
			if( printRunStatus ) // Wait for end of calculation...
			{
				while( true )
				{
					proc = EssOlapMainService.GetProcessState( hCtx );
					System.out.println("state in essMainCalc.getprocessstate = "+proc.getState());
					if( proc.getState() == 0 )
						break;
				}
			}		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65681), ex);
		}
	}
	
	/**
	 * Begins a calculation; used along with EndCalc.
	 * 
	 * @param hCtx API Context handle
	 * @param defaultCalc calculation flag
	 * 
	 */
	public void essMainBeginCalc(
		long hCtx,
		boolean defaultCalc ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.BeginCalc( hCtx, defaultCalc );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65682), ex);
		}
	}

	/**
	 * Ends a calculation; used along with BeginCalc.
	 * 
	 * @param hCtx API Context handle
	 */ 
	public void essMainEndCalc(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndCalc( hCtx );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65683), ex);
		}
	}
	
	/**
	 * Runs the default calculation and waits until the process state is 0.
	 * 
	 * @param hCtx API Context handle
	 */
	public void essMainDefaultCalc(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.DefaultCalc( hCtx );

			// Blocks until GetProcessState reports state 0, polling with no pause or limit.
			while( true )
			{
				EssPROCSTATE proc = EssOlapMainService.GetProcessState( hCtx );
				if( proc.getState() == 0 )
					break;
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65684), ex);
		}
	}
	
	/**
	 * Gets the default calculation.
	 * 
	 * @param hCtx API Context handle	 
	 */
	public String essMainGetDefaultCalc(long hCtx)
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetDefaultCalc( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65685), ex);
		}
	}

	/**
	 * Sets the default calculation.
	 * 
	 * @param hCtx API Context handle
	 * @param calc the calculation
	 */
	public void essMainSetDefaultCalc(
		long hCtx,
		String calc ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetDefaultCalc( hCtx, calc );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65686), ex);
		}
	}

	/**
	 * This method gets a list of filter names.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 */
	public String[] essMainListFilters(
		long hCtx,
		String appName,
		String dbName) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.ListFilters( hCtx, appName, dbName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65687), ex);
		}
	}
	
	/**
	 * This method retrieves the filter information and its rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * 
	 */
	public Serializable essMainGetFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			EssFilter filter;

			filter = EssOlapMainService.GetFilter( hCtx, appName, dbName, filterName );
			
			Vector rows = new Vector();

			while( true )
			{
				// The row is added before the end test, so the last element of rows is always the
				// terminating null, or a row whose getRowString() is null. A filter with two real
				// rows yields a Vector of three.
				EssFilterRow temp = essMainGetFilterRow(hCtx);
				
				rows.add(temp);
				
				if( temp == null )
					break;
				if( temp.getRowString() == null )
					break;
			}
			
			// Rows are read even when filter is null, so the per-row reads are used up either way.
			// A null filter makes the method return null rather than the three-element array.
			if( filter != null )
			{
				// The result is {Boolean active, Integer access, Vector rows}, in that order.
				return new Serializable[] { 
					new Boolean(filter.getActive()), new Integer(filter.getAccess()), rows
				};
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65688), ex);
		}
		
		return null;
	}

	/**
	 * Gets a filter row.
	 * 
	 * @param hCtx API Context handle
	 */
	public EssFilterRow essMainGetFilterRow(long hCtx)
		throws EssException
	{
		try 
		{
			// Yields the next row of the filter last opened by GetFilter on this context.
			return EssOlapMainService.GetFilterRow( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65689), ex);
		}
	}
	
	/**
	 * Creates the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param active whether the filter is active
	 * @param access The access level.
	 * 
	 */
	public void essMainCreateFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		boolean active,
		short access) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CreateFilter( hCtx, appName, dbName, filterName, active, access );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65691), ex);
		}
	}

	/**
	 * Sets the filter specified by the filterName and sends its rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param active whether the filter is active
	 * @param access The access level.
	 * @param filterList Vector of EssFilterRow (RowString + RowAccess)
	 *
	 */
	public void essMainSetFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		boolean active,
		short access,
		Vector filterList) 
		throws EssException
	{
		try
		{
			EssOlapMainService.SetFilter( hCtx, appName, dbName, filterName, active, access );

			// SetFilter must precede the rows, which are sent one by one in list order. An empty
			// list sends no rows. A null list, or an element that is not an EssFilterRow, ends as
			// a Throwable wrapped by ex_olap after SetFilter has already run.
			for( int i = 0; i < filterList.size(); i++ )
			{
				EssFilterRow temp = (EssFilterRow)filterList.get(i);
				
				EssOlapMainService.SetFilterRow( hCtx, temp.getRowString(), temp.getAccess() );
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65690), ex);
		}
	}
		
	/**
	 * This method sets a filter row.
	 * 
	 * @param hCtx API Context handle
	 * @param rowString the row string
	 * @param access The access value for this row in the filter.
	 * 
	 */
	public void essMainSetFilterRow(
		long hCtx,
		String rowString,
		short access) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetFilterRow( hCtx, rowString, access );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65692), ex);
		}
	}

	/**
	 * This method gets a filter list.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * 
	 */
	public String[] essMainGetFilterList(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			return EssOlapMainService.GetFilterList( hCtx, appName, dbName, filterName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65693), ex);
		}
	}
	
	/**
	 * This method sets a filter list.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param listName name passed with the list
	 * @param list the list
	 * 
	 */	
	public void essMainSetFilterList(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		String listName,
		String[] list) 
		throws EssException
	{
		try
		{
			EssOlapMainService.SetFilterList( hCtx, appName, dbName, filterName, listName, list );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65694), ex);
		}
	}
	
	/**
	 * Deletes the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 */
	public void essMainDeleteFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			EssOlapMainService.DeleteFilter( hCtx, appName, dbName, filterName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65695), ex);
		}		
	}

	/**
	 * Renames the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param newName the new name
	 * 
	 */
	public void essMainRenameFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		String newName ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.RenameFilter( hCtx, appName, dbName, filterName, newName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65696), ex);
		}
	}
	
	/**
	 * Copies the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param databaseToCopy second context handle; unused, hCtx is passed for both
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param newName the new name
	 * @param targetAppName further name passed to the service
	 * @param targetDbName further name passed to the service
	 * 
	 */
	public void essMainCopyFilter(
		long hCtx,
		long databaseToCopy,
		String appName,
		String dbName,
		String filterName,
		String newName,
		String targetAppName,
		String targetDbName ) 
		throws EssException
	{
		try
		{
			// hCtx is passed for both handles, and targetAppName/targetDbName go through
			// unchanged.
			EssOlapMainService.CopyFilter( 
				hCtx, hCtx, appName, dbName, filterName, newName, targetAppName, targetDbName);
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65697), ex);
		}
	}

	/**
	 * Verifies the filter rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterRow This is a String Array containing a list of filter rows.
	 */
	public void essMainVerifyFilter(
		long hCtx,
		String appName,
		String dbName,
		String[] filterRow) 
		throws EssException
	{
		try
		{
			EssOlapMainService.VerifyFilter( hCtx, appName, dbName );

			for( int i = 0; i < filterRow.length; i++ )
			{
				// Rows are sent in array order after VerifyFilter opens verification for
				// appName/dbName.
				EssOlapMainService.VerifyFilterRow( hCtx, filterRow[i] );
				
				// A null terminator is added only when the last row is a non-empty string. For
				// {"a","b"} the sends are "a", "b", null. For {"a",""} they are "a", "" with no
				// extra null. An empty array calls VerifyFilter and sends no rows at all.
				if( (i == (filterRow.length-1)) && (filterRow[i] != null) && (filterRow[i].length() > 0) )
				{
					// add a null row to finish verification...
					
					EssOlapMainService.VerifyFilterRow( hCtx, null );
				}
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65698), ex);
		}
	}

	/**
	 * Verifies the filter row.
	 * 
	 * @param hCtx API Context handle
	 * @param filterRow the row to be verified
	 * 
	 */
	public void essMainVerifyFilterRow(
		long hCtx,
		String filterRow) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.VerifyFilterRow( hCtx, filterRow );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65699), ex);
		}
	}

	/**
	 * Creates a variable.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainCreateVariable(
		long hCtx,
		String varName,
		String varValue,
		String appName,
		String dbName,
		String hostname) 
		throws EssException
	{
		try
		{
			// Name, value, app, db and host go into the EssVARIABLE in this order.
			EssOlapMainService.CreateVariable( hCtx, new EssVARIABLE(
				varName, varValue, appName, dbName, hostname ) );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65700), ex);
		}
	}
	
	/**
	 * Deletes a variable.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainDeleteVariable(
		long hCtx,
		String varName,
		String appName,
		String dbName,
		String hostname) 
		throws EssException
	{
		try
		{
			// The trailing position carries an empty string.
			EssOlapMainService.DeleteVariable( hCtx, new EssVARIABLE(
				varName, appName, dbName, hostname, "" ) );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65701), ex);
		}
	}
	
	/**
	 * Gets the value of a variable.
	 * 
	 * @param hCtx API Context handle
	 * @param hostName unused; the session's actual OLAP server name is used
	 * @param appName Name of the application
	 * @param dbName Name of the database
	 * @param varName Name of the variable
	 * 
	 */
	public String essMainGetVariable(
		long hCtx,
		String hostName,
		String appName,
		String dbName,
		String varName) 
		throws EssException
	{
		try 
		{
			// The hostName argument is not used. The server name comes from the session, and a
			// null m_session ends up as the NullPointerException wrapped by ex_olap.
			String serverName = m_session.getActualOlapServerName();

			EssVARIABLE variableN = EssOlapMainService.GetVariable( 
				hCtx, new EssVARIABLE(serverName, appName, dbName, varName, "") );
			
			// A null result from GetVariable surfaces as a NullPointerException wrapped by
			// ex_olap.
			return variableN.getVarValue();
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65702), ex);
		}
	}
	
	/**
	 * Lists variables.
	 * 
	 * @param hCtx API Context handle
	 * @param hostName unused; the session's actual OLAP server name is used
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * 
	 */
	public String[][] essMainListVariables(
		long hCtx,
		String hostName,
		String appName,
		String dbName) 
		throws EssException
	{
		try 
		{
			// The hostName argument is not used. The server name comes from the session, and empty
			// strings are passed in the remaining name positions.
			String serverName = m_session.getActualOlapServerName();

			EssVARIABLE[] variables = EssOlapMainService.ListVariables(
				hCtx, new EssVARIABLE(serverName, appName, dbName, "", ""));

			// Each row is {name, value, appName, dbName, server}. A null variables array surfaces
			// as a NullPointerException wrapped by ex_olap.
			String[][] array = new String[variables.length][5];

			for( int i = 0; i < variables.length; i++ )
			{
				array[i][0] = variables[i].getVarName();
				array[i][1] = variables[i].getVarValue();
				array[i][2] = variables[i].getAppName();
				array[i][3] = variables[i].getDbName();
				array[i][4] = variables[i].getServer();
			}
			return array;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65703), ex);
		}
	}
	
	/**
	 * Creates a user on the server.
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * @param password the user's password
	 * 
	 */
	public void essMainCreateUser(
		long hCtx,
		String userName,
		String password ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CreateUser( hCtx, userName, password );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65705), ex);
		}
	}
	
	/**
	 * Deletes a user on the server.
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * 
	 */
	public void essMainDeleteUser(
		long hCtx,
		String userName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.DeleteUser( hCtx, userName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65706), ex);
		}
	}
	
	/**
	 * Renames a user on the server. 
	 * 
	 * @param hCtx API Context handle
	 * @param oldUserName the old, existing user name
	 * @param newUserName the new user name
	 * 
	 */
	public void essMainRenameUser(
		long hCtx,
		String oldUserName,
		String newUserName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.RenameUser( hCtx, oldUserName, newUserName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65707), ex);
		}
	}

	/**
	 * Changes a user's settings.
	 *
	 * @param hCtx API Context handle
	 * @param userInfo the user object to set on the server
	 * 
	 */
	public void essMainSetUser(
		long hCtx,
		EssUSERINFO userInfo ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetUser( hCtx, userInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65709), ex);
		}
	}
	
	/**
	 * Resets a user.
	 * 
	 * @param userName the user name
	 * 
	 */
	public void essMainResetUser(
		long hCtx,
		String userName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.ResetUser( hCtx, userName );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65710), ex);
		}
	}
	
	/**
	 * Changes the user's password on the server. 
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * @param password the new password
	 * 
	 */
	public void essMainSetPassword(
		long hCtx,
		String userName,
		String password) 
		throws EssException
	{
		try 
		{
			// The service call comes first, so a failed change never alters the session.
			EssOlapMainService.SetPassword( hCtx, userName, password );		

			// remember password in session object:
			
			if( m_session != null )
			{
				// The stored password is refreshed only after SetPassword returns without
				// throwing, only for a non-token session, and only when userName matches the
				// session user ignoring case. Changing another user's password leaves the session
				// alone.
				if( !m_session.isPasswordToken() )
				{
					if( userName.equalsIgnoreCase(m_session.getUserName()) )
					{
						m_session.setPassword( password );
					}
				}
			}
		}
		catch( EssMAPIException e )
		{
			// Only EssMAPIException is converted here. Any other Throwable, including a
			// NullPointerException from a null userName when a session exists, leaves the method
			// as is. The message takes the form "<bundle text>: <errorNo>." and the error number
			// is also passed as its own argument.
			throw new EssException(4,
				"" + DsfResourceBundle.sm_getString("Cannot_perform_operation._Error") + ": " 
				+ e.getErrorNo() + ".",
				e.getErrorNo(), "");
		}
	}
	
	/**
	 * Gets a user's application access.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param userName the user name
	 * 
	 */
	public Serializable essMainGetApplicationAccess(
		long hCtx,
		String appName,
		String userName ) 
		throws EssException
	{
		// Serializable				-	int[] 					: access[0] - access
		//											-	int[] 					: access[1] - maxAccess
		
		try 
		{
			EssUSERAPP[] application = EssOlapMainService.GetApplicationAccess( 
				hCtx, appName, userName );
				
			if( (application==null) || (application.length == 0) )
			{
				// Null or empty access gives an empty Object[0][0], not an int[2], so callers must
				// check the runtime type before reading access values.
				return new Object[0][0];
			}
			
			int[] dataObject = new int[2];
			
			// Only the first entry is read, and any further entries are ignored. The cast to int
			// keeps the low 32 bits of each value.
			for( int i=0; i<1; i++ ) // load the appAccess structure
			{
				dataObject[0] = (int) application[i].getAccess();
				dataObject[1] = (int) application[i].getMaxAccess();
			}
			return dataObject;				
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65712), ex);
		}
	}
		
	/**
	 * This sets the Application Access.
	 * 
	 * @param hCtx API Context handle
	 * @param dataObj settings object
	 * 
	 */
	public void essMainSetApplicationAccess(
		long hCtx,
		Serializable[] dataObj ) 
		throws EssException
	{
		// dataObj				: [0] - String; 
		// 						  [1] - String;
		// 						  [2] - access (Long);
		// 						  [3] - maxAccess (Long);
			
		try 
		{
			EssUSERAPP[] application = new EssUSERAPP[1];
			
			// dataObj must hold Strings at [0] and [1] and Long objects at [2] and [3]. An Integer
			// there, a short array or a null entry throws, and the failure is wrapped by ex_olap.
			application[0] = new EssUSERAPP(
				(String) dataObj[0], (String) dataObj[1], 
				((Long)dataObj[2]).longValue(), 
				((Long)dataObj[3]).longValue());
				
			EssOlapMainService.SetApplicationAccess( hCtx, application );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65713), ex);
		}
	}
	
	/**
	 * This gets the Database Access.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public Serializable essMainGetDatabaseAccess(
		long hCtx,
		String userName,
		String appName,
		String dbName ) 
		throws EssException
	{
		// Serializable		 -	int[]					: [0] - access
		//							 -	int[]					: [1] - maxAccess
		
		try 
		{
			EssUSERDB[] database = EssOlapMainService.GetDatabaseAccess( 
				hCtx, userName, appName, dbName );

			if( (database==null) || (database.length == 0) )
			{
				// Null or empty access gives an empty Object[0][0], not an int[2], so callers must
				// check the runtime type.
				return new Object[0][0];
			}
						
			int[] dataObject = new int[2];
						
			// Only the first entry is read, and any further entries are ignored. The cast to int
			// keeps the low 32 bits of each value.
			for( int i=0; i<1; i++ ) // load the dbAccess structure
			{
				dataObject[0] = (int) database[i].getAccess();
				dataObject[1] = (int) database[i].getMaxAccess();
			}
			return dataObject;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65714), ex);
		}
	}

	/**
	 * 	This sets the Database Access.
	 * 
	 * @param hCtx API Context handle
	 * @param dataObj settings object
	 * 
	 */
	public void essMainSetDatabaseAccess(
		long hCtx,
		Serializable[] dataObj ) 
		throws EssException
	{
		// dataObj				: [0] - String; 
		// 						  [1] - String;
		// 						  [2] - String;
		// 						  [3] - access (Long);
		// 						  [4] - maxAccess (Long);
		// 						  [5] - String;
		
		try 
		{
			// dataObj needs six entries: Strings at [0], [1], [2] and [5], and Longs at [3] and
			// [4]. Casting or index failures are wrapped by ex_olap.
			EssOlapMainService.SetDatabaseAccess( hCtx, new EssUSERDB[] {
				new EssUSERDB((String) dataObj[0], (String) dataObj[1], (String) dataObj[2], 
				((Long)dataObj[3]).longValue(), ((Long)dataObj[4]).longValue(), 
				(String) dataObj[5])});
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65715), ex);
		}
	}
	
	/**
	 * Return the set of calculations for a database.
	 * 
	 * @param applicationName The application name.
	 * @param dbName The database name.
	 */
	public EssCalcLIST essMainGetCalcList(
		long hCtx,
		String applicationName,
		String dbName,
		String user ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetCalcList( hCtx, applicationName, dbName, user );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65716), ex);
		}
	}

}
