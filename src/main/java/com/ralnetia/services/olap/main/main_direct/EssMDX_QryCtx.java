package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMdxGetAxesResult;
import com.ralnetia.services.olap.main.EssMdxGetAxisInfoResult;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssUtils;

import java.io.IOException;
import java.io.Serializable;

class EssMDX_QryCtx
{ 
    // subcode of the tdMDX* server requests:
    private final static int ESS_MDX_XMLA_MODE = 32;
    private final static int ESS_MDX_DATALESS = 64;
    private final static int ESS_MDX_CELL_STATUS = 128;
    private final static int ESS_MDX_HIDE_RESTRICTED_DATA = 512;
    
    // native formatted output:
    private final static int ESS_MDX_OUTPUT_FORMAT_NATIVE = 4;
     
    private final static int AD_MDXVALSTYPE_UNCOMPRESSED  = 0;
    private final static int AD_MDXVALSTYPE_COMPRESSED    = 1;
    
    private final static int AD_MDXVALSTYPE_EXTENT        = 2;
    
    private final static int AD_MDX_REG_PROTOCOL_VERSION = 7100;
    private final static int AD_MDX_ROLAP_PROTOCOL_VERSION = 7200;
    private final static int AD_MDX_RASTER_PROTOCOL_VERSION = 9000;
    
    // === Static data related to allocation/ validation etc:
    
    // Open query contexts; a handle is the slot index plus one.
    private static EssMDX_QryCtx[] s_mdxQryCtxs = new EssMDX_QryCtx[1000];
    private static Boolean s_mdxQryCtxsLock = new Boolean(true);
    
    // === Instance data:
    
    // The connection context used to get a query context:
    private Connection m_apiCtx;
    
    // MDX query string::
    private String m_qryString;
    
    // MDX query name::
    // (unused?)
    private String m_qryName;
    
    // If MDX query is being executed in "XMLA mode"::
    private boolean m_bXmlaMode;
    
    // If MDX query is being executed in "engine-managed nonempty"::
    private boolean m_bNonempty;
    
    // If MDX query is being executed in "data-less mode"::
    private boolean m_bDataLess;
    
    // If data governance is in effect
    private boolean m_bHideRestrictedData;
    
    // If MDX query with cell status::
    private boolean m_bCellStatus;
    
    // Specifies size of data buffer::
    private int m_ulBufSize = Integer.MAX_VALUE;
    
    // If MDX query with nonempty we have axis of nonempty::
    private int m_ulNonemptyAxis;
    
    // Member ID or member name should be used:
    private int m_mbrIdType = 8;
    
    private int m_protocolType;
    private int m_axisdimcounts[];
    private int m_clusteroffsets[][];
    
    // Number of axes including slicer (if present):
    private int m_NAllAxes;
    
    // Number of axes sans slicer (if present):
    private int m_ulNAxes;
    
    // Cell values, will evaluate in size to product(m_tuplecounts[n])
    private int m_ulNValues;
    
    private int m_axesMult[];
    private int m_retrOdo[][];
    private int m_clustDimMult[][][];
    
    private boolean m_bCalced[][][][];
    
    // Axis metadata and cell values as received from the server:
    private int m_tuplecounts[];
    private int m_clustercounts[];
    private String m_dimnames[][];
    private int m_proptypes[][][];
    private String m_propnames[][][];
    private int m_clustersizes[][];
    private String m_mbrnames[][][][];
    private String m_propvalues[][][][][];
    private double[] m_values;
    private int[] m_statuses;
    private boolean m_bSlicerPresent;
    
    // =========================== For processing raster protocol data ===================
    private int[] m_newNClusters;
    
    private _ESS_MDX_EXTENT_T [][] m_extentArr;
    
    private int m_ulNBuckets;
    
    private _ESS_MDX_DATABUCKET_T m_buckets[];
    
    private int m_Newclustersizes[][];
    private String m_Newmbrnames[][][][];
    private String m_Newpropvalues[][][][][];
    
    // Cached extent lookup positions per axis:
    private int m_prevAccessIdx[],m_prevExtentIdx[];
    private boolean [][][][]m_bNewCalced;
    
    final static double MISSGCELL = -2e-15;
    final static double NOACCESSCELL = -7e-15;
    final static String NONEPROPVALSTR = "$$$NONE$$$";
    
    EssMDX_QryCtx(Connection apiCtx, String strQryString)
        throws EssMAPIException
    {
        m_apiCtx = apiCtx;
        m_qryString = strQryString;
    }
    
    EssMdxGetAxesResult mdxGetAxes()
        throws EssMAPIException
    {
        long[] axesIds = new long[m_ulNAxes];
        for(int i = 0; i < axesIds.length; i++) {
            axesIds[i] = (long)(i + 1);
        }
        
        long axisEssId = (m_bSlicerPresent ? 1 : 0);
        
        return new EssMdxGetAxesResult(axesIds, axisEssId);
    }
    
    EssMdxGetAxisInfoResult mdxGetAxisInfo(long essAxisId)
        throws EssMAPIException
    {
        if ((essAxisId < 1) || (essAxisId > m_tuplecounts.length)) {
            throw new EssMAPIException(
                new EssMessage(
                    1030749,
                    4));
        }
        
        int tupleSize = m_tuplecounts[(int)essAxisId - 1];
        int nDims = m_axisdimcounts[(int)essAxisId - 1];
        
        long[] essDimIds = new long[nDims];
        for (int i = 0; i < nDims; i++) {
            essDimIds[i] = (long)(i + 1);
        }
        
        return new EssMdxGetAxisInfoResult(tupleSize, essDimIds);
    }

    void setRalnetiaAPIContext(Connection c)
    {
        m_apiCtx = c;
    }
    
    Connection getRalnetiaAPIContext()
    {
        return m_apiCtx;
    }
    
    void setQryString(String str)
    {
        m_qryString = str;
    }
    
    String getQryString()
    {
        return m_qryString;
    }
    
    void setIfXmlaMode(boolean flag)
    {
        m_bXmlaMode = flag;
    }
    
    boolean getIfXmlaMode()
    {
        return m_bXmlaMode;
    }
    
    void setIfSlicerPresent(boolean flag)
    {
        m_bSlicerPresent = flag;
    }
    
    boolean getIfSlicerPresent()
    {
        return m_bSlicerPresent;
    }
    
    void setIfNonempty(boolean flag)
    {
        m_bNonempty = flag;
    }
    
    boolean getIfNonempty()
    {
        return m_bNonempty;
    }
    
    void setIfDataLess(boolean flag)
    {
        m_bDataLess = flag;
    }
    
    boolean getIfDataLess()
    {
        return m_bDataLess;
    }
    
    void setIfHideRestrictedData(boolean flag)
    {
        m_bHideRestrictedData = flag;
    }
    
    boolean getIfHideRestrictedData()
    {
        return m_bHideRestrictedData;
    }
    
    void setIfCellStatus(boolean flag)
    {
        m_bCellStatus = flag;
    }
    
    boolean getIfCellStatus()
    {
        return m_bCellStatus;
    }
    
    void setBufSize(int iBufSize)
    {
        m_ulBufSize = iBufSize;
    }
    
    int getBufSize()
    {
        return m_ulBufSize;
    }
    
    void setNonemptyAxis(int nonemptyAxis)
    {
        m_ulNonemptyAxis = nonemptyAxis;
    }
    
    int getNonemptyAxis()
    {
        return m_ulNonemptyAxis;
    }
    
    void setMbrIdType(int mbrIdType)
    {
        m_mbrIdType = mbrIdType;
    }
    
    int getMbrIdType()
    {
        return m_mbrIdType;
    }
    
    void executeQuery()
        throws EssMAPIException
    {
        // Name of this function (for error logging):
        String strFunc = "EssMdxExecuteQuery";
        
        // This should always be zero it would appear!
        final int nUnused = 0;
        final boolean bUseExcelIfc = true;
        final boolean bXLRowIfc = true;
        
        int subCode =
              ESS_MDX_OUTPUT_FORMAT_NATIVE
            | m_mbrIdType
            | (m_bXmlaMode ? ESS_MDX_XMLA_MODE : 0)
            | (m_bDataLess ? ESS_MDX_DATALESS : 0)
            | (m_bHideRestrictedData ? ESS_MDX_HIDE_RESTRICTED_DATA : 0)
            | (m_bCellStatus ? ESS_MDX_CELL_STATUS : 0);
        
        Connection apiCtx = m_apiCtx;
        EssNetClient apiConn = apiCtx.getSession();

        boolean bConnToEmail = (apiCtx.getAppType() == 2);
        
        // This is to prepare a byte array for sending the MDX query:
        byte queryStrBuffer[];

        byte[] origByteArray = EssUtils.getBytes(m_qryString, false, null);
        int nQueryStrSz = origByteArray.length + 1;
        queryStrBuffer = new byte[nQueryStrSz];
        System.arraycopy(origByteArray, 0, queryStrBuffer, 0, nQueryStrSz - 1);

        try
        {
            // Establish a physical network connection:
            apiConn.connect(
                apiCtx.getServerName(), 
                apiCtx.getServerPort(), 
                bConnToEmail, 
                apiCtx.getNativeCharset());
            
            apiConn.adNetSendRequest(
                10111,
                6,
                apiCtx.getLoginID());
            
            apiConn.adNetSendData(
                new Integer(subCode), 
                6,
                4);

            apiConn.adNetSendData(
                new Integer(m_ulBufSize), 
                6,
                4);
            
            apiConn.adNetSendData(
                new Short((short)nUnused), 
                4,
                2);
            
            apiConn.adNetSendData(
                new Boolean(bUseExcelIfc),
                9,
                1);
            
            apiConn.adNetSendData(
                new Boolean(bXLRowIfc),
                9,
                1);

            // Send MDX query string:
            apiConn.adNetSendData(queryStrBuffer, 16, 0);

            // =========== End of request/ parameters ===========

            apiConn.adNetReceiveResponse();
            
            // Validate the subcall was successful:
            // (the mdx query syntax errors actually may be generated here)
            EssMAPIDir.checkNetError(
                apiCtx, 
                apiConn);
            
            // Newer servers send a protocol value first; a non-zero value closes the context.
            if ((apiCtx != null) && (Constants.ESS_API_VERSION >= Constants.ESS_API_VERSION_NONUNIQUENAME)
            	&& (apiCtx.getServerVersion() >= Constants.ESS_API_VERSION_NONUNIQUENAME)) {
            	m_protocolType = ((Integer)
            	        apiConn.adNetReceiveData((short) 6))
            	        .intValue();
	            if (m_protocolType != 0) {
	            	apiCtx.setState((short) 2);
	            	return;
	            }
            }

            mdxRecvAxesInfo(apiConn);
            m_bNonempty = ((Boolean)apiConn.adNetReceiveData((short) 9)).booleanValue();
            if (m_bNonempty) {
            	m_ulNonemptyAxis = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            	checkIndex(m_ulNonemptyAxis, m_ulNAxes);
            }
            
            mdxRecvCubeMetadata(apiConn);
            // newer Cromwell+ servers will specify an optional protocol or return code.
            if (apiCtx.getServerVersion() < Constants.ESS_API_VERSION_CROMWELL) {
            	m_protocolType = AD_MDX_REG_PROTOCOL_VERSION;
            } else {
            	m_protocolType = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            }
            
            if (m_bNonempty) {
            	mdxRecvNonemptyValues(apiConn);
            } else if (m_protocolType == AD_MDX_REG_PROTOCOL_VERSION) {
            	mdxRecvCompleteValues(apiConn);
            } else if (m_protocolType == AD_MDX_ROLAP_PROTOCOL_VERSION) {
            	mdxSqlRecvCompleteValues(apiConn);
            } else if (m_protocolType == AD_MDX_RASTER_PROTOCOL_VERSION) {
            	mdxRecvRasterValues(apiConn);
            } else {
            	throw new EssMAPIException(new EssMessage(1030755, 4, m_protocolType + "", null));
            }
            
            adjustMetaDataForSlicer();
        }
        catch(java.io.IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            try
            {
                apiConn.reqDisconnect();
                apiConn.close();
            }
            catch(IOException e2)
            {}
        }
    }

    private void adjustMetaDataForSlicer() {
    	if (!m_bSlicerPresent) {
    		int[] nAxisDimCounts = new int[m_ulNAxes];
    		if (m_axisdimcounts != null)
    			System.arraycopy(m_axisdimcounts, 1, nAxisDimCounts, 0, m_ulNAxes);
    		int[][] nClusterOffsets = new int[m_ulNAxes][];
    		if (m_clusteroffsets != null)
    			System.arraycopy(m_clusteroffsets, 1, nClusterOffsets, 0, m_ulNAxes);
    		int[] nTupleCounts = new int[m_ulNAxes];
    		if (m_tuplecounts != null)
    			System.arraycopy(m_tuplecounts, 1, nTupleCounts, 0, m_ulNAxes);
    		int[] nClusterCounts = new int[m_ulNAxes];
    		if (m_clustercounts != null)
    			System.arraycopy(m_clustercounts, 1, nClusterCounts, 0, m_ulNAxes);
    		String[][] nDimNames = new String[m_ulNAxes][];
    		if (m_dimnames != null)
    			System.arraycopy(m_dimnames, 1, nDimNames, 0, m_ulNAxes);
    		int[][][] nPropTypes = new int[m_ulNAxes][][];
    		if (m_proptypes != null)
    			System.arraycopy(m_proptypes, 1, nPropTypes, 0, m_ulNAxes);
    		String[][][] nPropNames = new String[m_ulNAxes][][];
    		if (m_propnames != null)
    			System.arraycopy(m_propnames, 1, nPropNames, 0, m_ulNAxes);
    		int[][] nClusterSizes = new int[m_ulNAxes][];
    		if (m_clustersizes != null)
    			System.arraycopy(m_clustersizes, 1, nClusterSizes, 0, m_ulNAxes);
    		String[][][][] nMbrNames = new String[m_ulNAxes][][][];
    		if (m_mbrnames != null)
    			System.arraycopy(m_mbrnames, 1, nMbrNames, 0, m_ulNAxes);
    		boolean[][][][] nbCalced = new boolean[m_ulNAxes][][][];
    		if (m_bCalced != null)
    			System.arraycopy(m_bCalced, 1, nbCalced, 0, m_ulNAxes);
    		String[][][][][] nPropValues = new String[m_ulNAxes][][][][];
    		if (m_propvalues != null)
    			System.arraycopy(m_propvalues, 1, nPropValues, 0, m_ulNAxes);
    		int nAxes = m_ulNAxes;
    		
    		m_axisdimcounts = nAxisDimCounts;
    		m_clusteroffsets = nClusterOffsets;
    		m_tuplecounts = nTupleCounts;
    		m_clustercounts = nClusterCounts;
    		m_dimnames = nDimNames;
    		m_proptypes = nPropTypes;
    		m_propnames = nPropNames;
    		m_clustersizes = nClusterSizes;
    		m_mbrnames = nMbrNames;
    		m_bCalced = nbCalced;
    		m_propvalues = nPropValues;
    		nAxisDimCounts = null;
    		nClusterOffsets = null;
    		nTupleCounts = null;
    		nClusterCounts = null;
    		nDimNames = null;
    		nPropTypes = null;
    		nPropNames = null;
    		nClusterSizes = null;
    		nMbrNames = null;
    		nbCalced = null;
    		nPropValues = null;
    	}
    }
    
    Serializable[] getAllDataForJAPI() {
        Serializable arr[] = new Serializable[12];
        arr[0] = m_tuplecounts;
        arr[1] = m_clustercounts;
        arr[2] = m_dimnames;
        arr[3] = m_proptypes;
        arr[4] = m_propnames;
        arr[5] = m_clustersizes;
        arr[6] = m_mbrnames;
        arr[7] = m_propvalues;
        arr[8] = m_values;
        arr[9] = m_statuses;
        arr[10] = (m_bSlicerPresent ? Boolean.TRUE : Boolean.FALSE);
        arr[11] = m_bCalced;
        return arr;
    }
    
    Serializable getCalcedMembersArray() {
    	return m_bCalced;
    }
    
    private _ESS_MDX_RETRBUFBOUNDS_T mdxAllocRetrBufBounds()
    {
        _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds = new _ESS_MDX_RETRBUFBOUNDS_T();
        
        if (m_ulNAxes > 0) {
            retrBufBounds.clusterNums = new int[m_ulNAxes];
            
            retrBufBounds.begMbr = new int[m_ulNAxes][];
            retrBufBounds.numMbr = new int[m_ulNAxes][];
        }
                        
        for (int iaxis = 1; iaxis <= m_ulNAxes; iaxis++) {
            if (m_axisdimcounts[iaxis] > 0) {
                // Allocate arrays of clusterDimCount size:

                retrBufBounds.begMbr[iaxis - 1]
                      = new int[m_axisdimcounts[iaxis]];
                retrBufBounds.numMbr[iaxis - 1]
                      = new int[m_axisdimcounts[iaxis]];
            }
        }
        
        return retrBufBounds;
    }
    
    private void mdxInitRetrBufProcessing()
    {
        if (m_ulNAxes > 0) {
            m_axesMult = new int[m_ulNAxes];
            m_retrOdo = new int[m_ulNAxes][];
            m_clustDimMult = new int[m_ulNAxes][][];
        }

        int axesMultCounter = 1;
        for (int iaxis = 1; iaxis <= m_ulNAxes; iaxis++) {
            m_axesMult[iaxis - 1] = axesMultCounter;
            axesMultCounter *= m_tuplecounts[iaxis];
            
            if (m_axisdimcounts[iaxis] > 0) {
                // Allocate arrays of clusterDimCount size:
                m_retrOdo[iaxis - 1] = new int[m_axisdimcounts[iaxis]];
                
                if (m_clustercounts[iaxis] > 0) {                   
                    m_clustDimMult[iaxis - 1] 
                        = new int[m_clustercounts[iaxis]][];
                    for (int clusterCtr = 0;
                         clusterCtr < m_clustercounts[iaxis];
                         clusterCtr++) {
                        m_clustDimMult[iaxis - 1][clusterCtr]
                            = new int[m_axisdimcounts[iaxis]];
                        int clustDimCtr;
                        int dimProduct = 1;
                        for (clustDimCtr = m_axisdimcounts[iaxis]; clustDimCtr > 0; clustDimCtr--) {
                            m_clustDimMult[iaxis - 1][clusterCtr][clustDimCtr-1] = dimProduct;
                            dimProduct *= m_mbrnames[iaxis][clusterCtr][clustDimCtr-1].length;
                        }
                    }
                }
            }
        }        
    }
    
    private void mdxRecvNonEmptyMetadataInfo(EssNetClient apiConn) throws IOException, EssMAPIException {
    	// Name of this function (for error logging):
	    String strFunc = "EssMdxRecvNonEmptyMetadataInfo";
	    final int nInvalidIndex = -1;
	
	    // check if this is an extent or not
	    int extent_status = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
	    if (extent_status != AD_MDXVALSTYPE_EXTENT) {
	        throw new EssMAPIException(new EssMessage(1030736, 4, null, null));
	    }
	
	    // m_NAllAxes, num extent arrays
	    for (int iaxis = 1; iaxis < m_NAllAxes; iaxis++) {
	        int iNExtents = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
	        // -1 or zero: no extents for this axis
	        if ((iNExtents == nInvalidIndex) || (iNExtents == 0)) {
	            continue;
	        }
	
	        if (m_extentArr == null) {
	            m_extentArr = new _ESS_MDX_EXTENT_T[m_NAllAxes][];//+1 for slicer
	        }
	
	        checkCount(iNExtents);
	        m_extentArr[iaxis] = new _ESS_MDX_EXTENT_T[iNExtents];
	        int currentLength = 0;
	        for (int iIndex = 0; iIndex < iNExtents; iIndex++) {
	            // get each _ESS_MDX_EXTENT_T item
	            m_extentArr[iaxis][iIndex] = new _ESS_MDX_EXTENT_T();
	            m_extentArr[iaxis][iIndex].ulStartIndex = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
	            m_extentArr[iaxis][iIndex].ulLength = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
	            checkCount(m_extentArr[iaxis][iIndex].ulStartIndex);
	            checkCount(m_extentArr[iaxis][iIndex].ulLength);
	            currentLength += m_extentArr[iaxis][iIndex].ulLength;
	        }
	        m_tuplecounts[iaxis] = currentLength;
	        m_newNClusters[iaxis] = currentLength;
	    }
    }
    private void mdxRecvRasterValues(EssNetClient apiConn) throws IOException, EssMAPIException {
    	// Name of this function (for error logging):
	    String strFunc = "EssMdxRecvRasterValues";
	
	    // Receive extent arrays, if any.
	    mdxRecvNonEmptyMetadataInfo(apiConn);
	
	    m_ulNValues = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
	    checkCount(m_ulNValues);
	
	    if (m_bDataLess)
	        return;
	    if (m_ulNValues == 0)
	        return;
	
	    // Read cell values
	    double[] values = new double[m_ulNValues];
	    int statuses[] = null;
	    if (m_bCellStatus) {
	        statuses = new int[m_ulNValues];
	    }
	    mdxRecvRetrBufValues(apiConn, m_ulNValues, values, statuses);
	
	    if (m_protocolType == AD_MDX_RASTER_PROTOCOL_VERSION) {
	    	// the slice we just got from the server is autonomous from the dense cluster set we've constructed
		    // in memory so far. Iterate over each axis (starting with #1)
		    // and extend the clusters with what was returned from server (if anything).
	    	if (m_extentArr != null) {
		        for (int i = 0; i < m_ulNAxes; i++) {
		            mdxCreateNonEmptyClusters(i + 1);
		        }
		        replaceNewClusters();
	    	}
	    }
	
	    //all cells values has been filled by now
	    clearDataStructures();
    }

    private void replaceNewClusters() {
        for (int i = 0; i < m_NAllAxes; i++) {
            if (m_Newmbrnames != null && m_Newmbrnames[i] != null) {
                m_mbrnames[i] = m_Newmbrnames[i];
                m_propvalues[i] = m_Newpropvalues[i];
                m_clustersizes[i] = m_Newclustersizes[i];
                m_clustercounts[i] = m_newNClusters[i];
                m_bCalced[i] = m_bNewCalced[i];
            }
        }
    }

    // Build singular clusters for the extents received from the raster server,
    // filling their members from the old clusters via mdxGetAxisMembers
    private void mdxCreateNonEmptyClusters(int axis) throws EssMAPIException {
        // Name of this function (for error logging):
        String strFunc = "EssMdxCreateNonEmptyClusters";

        int axisTupleCount = m_tuplecounts[axis];

        // start cluster and members from clusterId 0
        _ESS_MDX_CLUSTER_T clusterArr[] = new _ESS_MDX_CLUSTER_T[axisTupleCount];
        int clusterId = 0;
        // m_axisdimcounts, ie num of dims in each axis
        int dimCount = 0;
        int clustNumber = 0;

        // Number of extent arrays for current axis (extent arrays are not present for axis that have no data)
        int nextentArray = 0;

        if (m_extentArr != null && m_extentArr[axis] != null) {
            nextentArray = m_extentArr[axis].length;
        }

        if (m_Newmbrnames == null) {
            //allocate arrays as they are null at this point
            m_Newclustersizes = new int[m_NAllAxes][];
            m_Newmbrnames = new String[m_NAllAxes][][][];
            m_Newpropvalues = new String[m_NAllAxes][][][][];

            // Allocate integer arrays used to hold the extent indexes. We use these when looking up the
            // values the server sent in the slice (raster block)
            m_prevAccessIdx = new int[m_NAllAxes];
            m_prevExtentIdx = new int[m_NAllAxes];

            m_bNewCalced = new boolean[m_NAllAxes][][][];
        }

        for (int i = 0; i < nextentArray; i++) {
            _ESS_MDX_EXTENT_T ext = m_extentArr[axis][i];
            
            for (int member = 0; member < ext.ulLength; member++) {
                clustNumber = member + clusterId;
                // allocate cluster
                _ESS_MDX_CLUSTER_T clusterInfo = new _ESS_MDX_CLUSTER_T();                  
                clusterArr[clustNumber] = clusterInfo;      
                
                clusterInfo.ulClusterBeg = clustNumber;
                clusterInfo.ulClusterSize = 1; //singular cluster

                // dimension count in each axis
                dimCount = m_axisdimcounts[axis];

                clusterInfo.ulNAxisDims = dimCount;

                // Allocate newclustersize for each axis
                if (m_Newmbrnames[axis] == null) {
                    m_Newclustersizes[axis] = new int[axisTupleCount];
                    m_Newmbrnames[axis] = new String[axisTupleCount][m_axisdimcounts[axis]][1];
                    m_Newpropvalues[axis] = new String[axisTupleCount][m_axisdimcounts[axis]][1][];
                    m_bNewCalced[axis] = new boolean[axisTupleCount][m_axisdimcounts[axis]][1];
                }

                int accessIdx = member + clusterId;

                // get member info: mbrnames, bcalced and propvalues
                mdxGetAxisMembers(axis, accessIdx, member);

                // In this case client creates new clsters with each cluster having only one tuple 
                m_Newclustersizes[axis][accessIdx] = 1;

                clusterInfo.dimSizes = new int[clusterInfo.ulNAxisDims];
                clusterInfo.mbrnames = new String[clusterInfo.ulNAxisDims][];
                // allocate NAxisDims for each cluster                 
                for (int dimIdx = 0; dimIdx < clusterInfo.ulNAxisDims; dimIdx++) {
                    clusterInfo.dimSizes[dimIdx] = 1; //singular cluster
                    clusterInfo.mbrnames[dimIdx] = new String[clusterInfo.dimSizes[dimIdx]];
                }
            }
            clusterId += m_extentArr[axis][i].ulLength;
        }
    }

    /*
    * Copies the member names, calculated flags and property values of one
    * tuple of the axis into the new singular clusters at the given index.
    */

    private void mdxGetAxisMembers(int axis, int accessidx, int memberidx) throws EssMAPIException {
        int memcounter = 0;
        int originAccessIdx = accessidx;

        // if we already crossed the count when accessing the members
        // pass back an error for this column
        if (accessidx >= m_tuplecounts[axis]) {
            throw new EssMAPIException(new EssMessage(1030746, 4, accessidx + "", null));
        }

        int extentIndex = 0;

        // for faster access we store PrevExtendIdx and PrevAccessIdx
        // when starting from beginning reset above two variables from beginning
        // Else if accessing consecutive elements use those variables directly
        if (m_extentArr != null && m_extentArr[axis] != null) {
            int startposition = 0;
            if (m_prevAccessIdx[axis] < accessidx) {
                startposition = m_prevExtentIdx[axis];
                memcounter = m_prevAccessIdx[axis];
            }

            for (extentIndex = startposition; extentIndex < m_extentArr[axis].length; extentIndex++) {
                if (accessidx < memcounter + m_extentArr[axis][extentIndex].ulLength) {
                    accessidx = m_extentArr[axis][extentIndex].ulStartIndex + (accessidx - memcounter);
                    break;
                }
                memcounter += m_extentArr[axis][extentIndex].ulLength;
            }
            m_prevAccessIdx[axis] = memcounter;
            m_prevExtentIdx[axis] = extentIndex;
        }

        int clusterCounter = 0;
        int remainingNumber = 0;

        // Find the cluster index where the required member resides
        for (clusterCounter = 0; clusterCounter < m_clustercounts[axis]; clusterCounter++) {
            if (m_clusteroffsets[axis][clusterCounter] > accessidx)
                break;
        }

        if (clusterCounter == 0) {
            throw new EssMAPIException(new EssMessage(1030739, 4, null, null));
        } else {
            // for finding relative position of required member in
            // in the found cluster 
            remainingNumber = accessidx - m_clusteroffsets[axis][clusterCounter - 1];

            // If the cluster size is less than the required
            // number then the result is a missing column
            if (remainingNumber >= m_clustersizes[axis][clusterCounter - 1]) {
                throw new EssMAPIException(new EssMessage(1030739, 4, null, null));
            }
        }

        // population the mbrname, bcalced and propvalues array for a row
        String[][] axismbrnames = m_Newmbrnames[axis][originAccessIdx];
        boolean[][] axisbcalced = m_bNewCalced[axis][originAccessIdx];
        String[][][] axispropvalue = m_Newpropvalues[axis][originAccessIdx];

        for (int dim = m_axisdimcounts[axis]; dim > 0; dim--) {
            int numMembers = m_mbrnames[axis][clusterCounter - 1][dim - 1].length;
            int memberCounter = remainingNumber % numMembers;

            // iterate over axisDims and populate mbrnames, bcalced and propvalue
            axismbrnames[dim - 1][0] = m_mbrnames[axis][clusterCounter - 1][dim - 1][memberCounter];
            axisbcalced[dim - 1][0] = m_bCalced[axis][clusterCounter - 1][dim - 1][memberCounter];
            axispropvalue[dim - 1][0] = m_propvalues[axis][clusterCounter - 1][dim - 1][memberCounter];

            remainingNumber /= numMembers;
        }
    }
    
    private void clearDataStructures() {
        // AxesInfo:
        m_clusteroffsets = null;

        // CubeMetaData
        m_axesMult = null;
        m_retrOdo = null;
        m_clustDimMult = null;

        //For Raster data
        m_newNClusters = null;
        m_extentArr = null;

        m_buckets = null;

        m_Newclustersizes = null;
        m_Newmbrnames = null;
        m_Newpropvalues = null;
        m_prevAccessIdx = null;
        m_prevExtentIdx = null;
        m_bNewCalced = null;
    }
    
    // Receive complete values
    
    private void mdxRecvCompleteValues(EssNetClient apiConn)
        throws IOException, EssMAPIException
    {
        // Name of this function (for error logging):
        String strFunc = "EssMdxRecvCompleteValues";

        m_ulNValues = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
        checkCount(m_ulNValues);

        if (m_bDataLess)
            return;
        if (m_ulNValues == 0)
            return;
        
        m_values = new double[m_ulNValues];
        
        if (m_bCellStatus) {
            m_statuses = new int[m_ulNValues];
        }
        
        // ***** Alloc retrBufBounds structure *****

        _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds = mdxAllocRetrBufBounds();

        mdxInitRetrBufProcessing();

        while (m_ulNValues != 0)
        {
            // ***** Get size of retrBuf *****

            int retrBufSize = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();

            if (retrBufSize == 0)
                break;

            checkCount(retrBufSize);

            // ***** Get retrBufBounds *****

            mdxRecvRetrBufBounds(apiConn, retrBufBounds);

            // ***** Get retrBuf *****

            double[] retrBuf = new double[retrBufSize];
            int[] retrBufStatuses = null;
            if (m_bCellStatus) {
                retrBufStatuses = new int[retrBufSize];
            }
            
            mdxRecvRetrBufValues(apiConn, retrBufSize, retrBuf, retrBufStatuses);

            // ***** Map retrBuf values into retrBuf structures *****

            mdxRetrBufMap(apiConn, retrBufSize, retrBuf, retrBufStatuses, retrBufBounds);
        }

        if (m_ulNValues > 0)
        {
            // Throw some exception: mdxRecvCompleteValues: calculation for nvalues failed
        }
    }

    /* For ROLAP protocol */
    // Receive complete values
    
    private void mdxSqlRecvCompleteValues(EssNetClient apiConn)
        throws IOException, EssMAPIException
    {
        // Name of this function (for error logging):
        String strFunc = "EssMdxRecvCompleteValues";

        m_ulNValues = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
        checkCount(m_ulNValues);

        if (m_bDataLess)
            return;
        if (m_ulNValues == 0)
            return;
        
        m_values = new double[m_ulNValues];
        
        if (m_bCellStatus) {
            m_statuses = new int[m_ulNValues];
        }
        
        int arrayCopyOffset = 0;

        while (m_ulNValues != 0)
        {
            // ***** Get size of retrBuf *****

            int retrBufSize = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();

            if (retrBufSize == 0)
                break;

            checkCount(retrBufSize);
            if (retrBufSize > m_values.length - arrayCopyOffset)
                throw new EssMAPIException(new EssMessage(1030736, 4, null, null));

            // ***** Get retrBuf *****

            double[] retrBuf = new double[retrBufSize];
            int[] retrBufStatuses = null;
            if (m_bCellStatus) {
                retrBufStatuses = new int[retrBufSize];
            }
            
            mdxRecvRetrBufValues(apiConn, retrBufSize, retrBuf, retrBufStatuses);

            System.arraycopy(retrBuf, 0, m_values, arrayCopyOffset, retrBufSize);

            if ( m_bCellStatus )
               System.arraycopy(retrBufStatuses, 0, m_statuses, arrayCopyOffset, retrBufSize);

            arrayCopyOffset += retrBufSize;
        }
    }

    private void mdxRecvNonemptyValues(EssNetClient apiConn)
        throws IOException, EssMAPIException
    {          
        int [] retrBufStatuses = null;
        int retrBufSize;
        
        int cxt = 0;
        int clusterNumber = 0;
        int i;
        
        _ESS_MDX_TUPLEINFOLIST_T tupleInfoTail = null;
        _ESS_MDX_TUPLEINFOLIST_T tupleInfoHead = null;
        
        _ESS_MDX_RETRBUFBOUNDSLIST_T retrBufBoundsTail = null;
        _ESS_MDX_RETRBUFBOUNDSLIST_T retrBufBoundsHead = null;
        
        int m_ulNonemptyAxis1 = m_ulNonemptyAxis + 1;
        
        //- Receive bEndOfNonemptyTuples in a while loop from the server until it
        //- is TRUE:
        while (! (((Boolean)apiConn.adNetReceiveData((short) 9)).booleanValue()))
        {           
            //- Allocate tuple_info structure storing the first m_ulNonemptyAxis
            //  cluster decode information:            
            _ESS_MDX_TUPLEINFOLIST_T pTupleInfo = new _ESS_MDX_TUPLEINFOLIST_T();
            
            if (tupleInfoHead != null)
            {
                tupleInfoTail.nxtTupleInfo = pTupleInfo;
                tupleInfoTail = pTupleInfo;
            }
            else
                tupleInfoHead = tupleInfoTail = pTupleInfo;
            
            //- Allocate a cluster:

            _ESS_MDX_CLUSTER_T pCluster = new _ESS_MDX_CLUSTER_T();
            
            pTupleInfo.pCluster = pCluster;
            
            //- Set up the cluster:
            pCluster.ulClusterBeg = clusterNumber;
            pCluster.ulClusterSize = 1;
            
            //- Set up pCluster->dimCount:
            pCluster.ulNAxisDims = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
            checkCount(pCluster.ulNAxisDims);
            int clusterDimCount = pCluster.ulNAxisDims;
            
            //- Allocate an array of '1's for the cluster dimension size information pCluster->dimSizes:
            pCluster.dimSizes = new int[clusterDimCount];
            
            //- Allocate arrays of clusterDimCount size for pCluster member name, member calculated
            //- flag and the corresponding property-value list:
            pCluster.mbrnames = new String[clusterDimCount][];
            pCluster.bCalced = new boolean[clusterDimCount][];
            pCluster.propvalues = new String[clusterDimCount][][];
            
            //- Loop through m_ulNonemptyAxis dimensions:
            for (i = 0; i < pCluster.ulNAxisDims; i++ )
            {
                int nMbrs = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                pCluster.dimSizes[i] = 1;
                pCluster.mbrnames[i] = new String[1];
                pCluster.bCalced[i] = new boolean[1];
                pCluster.propvalues[i] = new String[1][];
                
                //- Call our own subfunction mdxRecvMbr() to create member
                //- structure along the way:
                mdxRecvMbr(apiConn, pCluster, m_ulNonemptyAxis1, i, 0);
            }

            if (m_bDataLess)
            {
                clusterNumber++;
                continue;
            }
            
            //- Loop until we get retrBufSize == 0 of retrBufs:
            
            for ( ;; )
            {
                // ***** Get size of retrBuf *****

                retrBufSize = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();

                checkCount(retrBufSize);

                //- If retrBufSize == 0 break from the while loop
                if (retrBufSize == 0)
                {
                    clusterNumber++;
                    break;
                }
                
                //- E.g., if cluster# is zero (first cluster), allocate a
                //  retrieve buffer bounds structure to be used for this client
                //- axis and pointed to by tuple_info->pRetrBufBounds:
                if (clusterNumber == 0)
                {
                    _ESS_MDX_RETRBUFBOUNDSLIST_T pRetrBufBounds =
                        new _ESS_MDX_RETRBUFBOUNDSLIST_T();
                    _ESS_MDX_RETRBUFBOUNDS_T pRetrBufBoundsHolder =
                        mdxAllocRetrBufBounds();
                    
                    pRetrBufBounds.pRetrBufBounds = pRetrBufBoundsHolder;
                        
                    //- Call mdxRecvRetrBufBounds() subfunction is sort of this overall function
                    //  to decode these bounds and assign them properly to the client axis:
                    mdxRecvRetrBufBounds(apiConn, pRetrBufBoundsHolder);
                    
                    //- Assign cluster number manually to be equal to
                    //- zero (in this case):
                    pRetrBufBoundsHolder.clusterNums[m_ulNonemptyAxis] = 0;               
                    //- Assign beginning and number of members (1) for nonempty axis along its
                //      dimensions:

                    for (int j=0;j<m_axisdimcounts[m_ulNonemptyAxis+1];j++)
                    {
                        pRetrBufBoundsHolder.begMbr[m_ulNonemptyAxis][j] = 0;
                        pRetrBufBoundsHolder.numMbr[m_ulNonemptyAxis][j] = 1;
                    }
                
                    if (retrBufBoundsHead != null)
                    {
                        retrBufBoundsTail.nxtRetrBufBounds = pRetrBufBounds;
                        retrBufBoundsTail = pRetrBufBounds;
                    }
                    else
                        retrBufBoundsHead = retrBufBoundsTail = pRetrBufBounds;
                }
                
                //- Allocate a retrBuf and retrBufStatuses (if requested earlier with subcode):
                //- Allocate retrBufListItem structure and any other transient structures:

                // ***** Alloc retrBuf structure *****

                //- Receive retrBuf
                double [] retrBuf =  new double [retrBufSize] ;
                if (m_bCellStatus)
                {
                    retrBufStatuses = new int[retrBufSize];
                }
                mdxRecvRetrBufValues(apiConn, retrBufSize, retrBuf, retrBufStatuses);
                
                _ESS_MDX_RETRBUFLIST_T pRetrBufNext = new _ESS_MDX_RETRBUFLIST_T();

                pRetrBufNext.retrBuf = retrBuf;
                pRetrBufNext.retrBufStatuses = retrBufStatuses;
                pRetrBufNext.ulRetrBufSize = retrBufSize;
                    
                 //- Add retrBuf to the list of retrBufs associated with current cluster
                //- aka tuple_info
                //- Go on to the next retrBuf by breaking out of for loop if retrBufSize == 0:
                if (tupleInfoTail.pRetrBufListHead != null)
                {
                    tupleInfoTail.pRetrBufListTail.nxtRetrBuf = pRetrBufNext;
                    tupleInfoTail.pRetrBufListTail = pRetrBufNext;
                }
                else
                    tupleInfoTail.pRetrBufListHead = tupleInfoTail.pRetrBufListTail 
                                                     = pRetrBufNext;
            }
            
            //- Go on to the next cluster number:
        }
        
        // Now, we are ready to allocate client array and copy data from individual tuple_info
        // entries into the correspondent cells and statuses arrays.
        
        m_tuplecounts[m_ulNonemptyAxis1] = clusterNumber;     
        
        m_clustercounts[m_ulNonemptyAxis1] = clusterNumber;
        int axisArraySize = clusterNumber;
        
        if (clusterNumber != 0)
        {
            m_clustersizes[m_ulNonemptyAxis1] = new int [axisArraySize];
            m_mbrnames[m_ulNonemptyAxis1] = new String[axisArraySize][][];
            m_bCalced[m_ulNonemptyAxis1] = new boolean[axisArraySize][][];
            m_propvalues[m_ulNonemptyAxis1] = new String[axisArraySize][][][];
            m_clusteroffsets[m_ulNonemptyAxis1] = new int[axisArraySize];
        }       
        
        cxt = 0;
        
        //- Assign dimension counts.
        //- Assign offsets.
        _ESS_MDX_TUPLEINFOLIST_T tupleInfoNext = tupleInfoHead;
        for (i = 0; i < axisArraySize; i++,cxt++)
        {
            //- Assign m_mbrnames[m_ulNonemptyAxis][cxt] = tuple_info->pCluster->mbrnames;
            //  (keep in mind the first dimension of m_mbrnames is the axis)
            m_mbrnames[m_ulNonemptyAxis1][cxt] = tupleInfoNext.pCluster.mbrnames;
            m_bCalced[m_ulNonemptyAxis1][cxt] = tupleInfoNext.pCluster.bCalced;
            m_propvalues[m_ulNonemptyAxis1][cxt] = tupleInfoNext.pCluster.propvalues;    
            
            tupleInfoNext = tupleInfoNext.nxtTupleInfo;

            //- Each cluster holds one tuple, so offsets are cumulative
            m_clusteroffsets[m_ulNonemptyAxis1][cxt] = cxt;
            m_clustersizes[m_ulNonemptyAxis1][cxt] = 1;
        }
        
        //- Compute resulting m_ulNValues as a product of all client axes dimensions
        //  (see how it is done to initialize global axes-coupled variables)

        // ***** Compute nval *****
        m_ulNValues = 1;
        for (i=0; i<m_ulNAxes; i++)
            m_ulNValues *= m_tuplecounts[i+1];
               
        //- If data-less retrieve was requested return at this point
        if (m_bDataLess)
            return;
        
        //- Allocate actual client cells arrays if there are any values:
        if (m_ulNValues != 0)
        {
            // ***** Alloc general m_values structure *****
            m_values = new double[m_ulNValues];
            if (m_bCellStatus)
            {
                m_statuses = new int[m_ulNValues];
            }
            
            // ***** Alloc retrBufBounds structure *****
            mdxInitRetrBufProcessing();
        }
        
        //- Loop through our lists and copy cell values in the correspondent cluster section
        //  of m_values array using mdxRetrBufMap()
            
        tupleInfoNext = tupleInfoHead;
        for (i = 0; i < axisArraySize; i++)
        {   
            _ESS_MDX_RETRBUFLIST_T pRetrBufNext = tupleInfoNext.pRetrBufListHead;
            _ESS_MDX_RETRBUFBOUNDSLIST_T pRetrBufBoundsNext = retrBufBoundsHead;
            
            while (pRetrBufNext != null)
            {
                double []retrBuf = pRetrBufNext.retrBuf;
                retrBufSize = pRetrBufNext.ulRetrBufSize;
            
            // ***** Get retrBufBounds *****
                
                _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds = pRetrBufBoundsNext.pRetrBufBounds;
                retrBufBounds.clusterNums[m_ulNonemptyAxis] = i;
                      
                mdxRetrBufMap(apiConn, retrBufSize, retrBuf, pRetrBufNext.retrBufStatuses, retrBufBounds);
            
            //- Go on to the next buffer
                pRetrBufNext = pRetrBufNext.nxtRetrBuf;
                pRetrBufBoundsNext = pRetrBufBoundsNext.nxtRetrBufBounds;
            }
            
            //- Go on to the next cell cluster array entry
            tupleInfoNext = tupleInfoNext.nxtTupleInfo;
        }

        //- All cells values have been filled by now so...
        if (m_ulNValues > 0)
        {
            // Throw some exception: mdxRecvCompleteValues: calculation for nvalues failed
        }
        
        // Free tupleInfo structure info
        _ESS_MDX_TUPLEINFOLIST_T pNextTupleInfo = tupleInfoHead;                  
        tupleInfoNext = tupleInfoHead;
        for (i=0; i<axisArraySize; i++)
        {
            pNextTupleInfo = pNextTupleInfo.nxtTupleInfo;
                    
            _ESS_MDX_RETRBUFLIST_T pRetrBufNext;
            _ESS_MDX_RETRBUFLIST_T pRetrBufNextNext;
            pRetrBufNext = pRetrBufNextNext
                            = tupleInfoNext.pRetrBufListHead;
            while (pRetrBufNext != null)
            {
                pRetrBufNextNext = pRetrBufNext.nxtRetrBuf;
                double []retrBuf = pRetrBufNext.retrBuf;
                pRetrBufNext = pRetrBufNextNext;
            }
            
            tupleInfoNext = pNextTupleInfo;         
         }
         
         _ESS_MDX_RETRBUFBOUNDSLIST_T pRetrBufBoundsNext;
         _ESS_MDX_RETRBUFBOUNDSLIST_T pRetrBufBoundsNextNext;
         pRetrBufBoundsNext = pRetrBufBoundsNextNext = retrBufBoundsHead;
         while (pRetrBufBoundsNext != null)
         {
            pRetrBufBoundsNextNext = pRetrBufBoundsNext.nxtRetrBufBounds;
            _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds = 
                                            pRetrBufBoundsNext.pRetrBufBounds;
            pRetrBufBoundsNext = pRetrBufBoundsNextNext;
         }
    }

    private void mdxRetrBufMap(EssNetClient apiConn,
                               int retrBufSize,
                               double[] retrBuf,
                               int retrBufStatuses[],
                               _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds)
        throws IOException, EssMAPIException
    {
        int val_index;
        int statuses_index;

        int countAxis;
        int countClusterDims;
        int cluster_cell_index;               
        int iaxis;
        int clusterDimCount;
        
        // ***** Make entire buffer cycle for current retrBufBounds *****
        
        for (iaxis=0; iaxis<m_ulNAxes; iaxis++)
        {
            clusterDimCount=m_axisdimcounts[iaxis+1];
            for (countClusterDims=0;
                 countClusterDims<clusterDimCount;
                 countClusterDims++)
                 m_retrOdo[iaxis][countClusterDims]=0;
        }
        
        val_index = 0;
        statuses_index = 0;
        
        for ( ; ; )
        {
            cluster_cell_index=0;
            for (countAxis=0;
                 countAxis<m_ulNAxes;
                 countAxis++)
            {     
                // tuple index within the axis: cluster offset plus the member position inside the cluster
                checkIndex(retrBufBounds.clusterNums[countAxis], m_clustercounts[countAxis+1]);
                int tupleIndex =
                    m_clusteroffsets[countAxis+1][retrBufBounds.clusterNums[countAxis]];
                for (countClusterDims=0;
                     countClusterDims<m_axisdimcounts[countAxis+1];
                     countClusterDims++)
                {
                    tupleIndex +=
                        (retrBufBounds.begMbr[countAxis][countClusterDims]
                         + m_retrOdo[countAxis][countClusterDims])
                        *m_clustDimMult[countAxis][retrBufBounds.clusterNums[countAxis]][countClusterDims];
                }
                cluster_cell_index += tupleIndex*m_axesMult[countAxis];
            }
            
            // ***** Store current retrBuf value into m_values *****
            checkIndex(cluster_cell_index, m_values.length);
            checkIndex(val_index, retrBuf.length);
            m_values[cluster_cell_index]=retrBuf[val_index];
            if (m_bCellStatus)
            {
                checkIndex(statuses_index, retrBufStatuses.length);
                m_statuses[cluster_cell_index]=retrBufStatuses[statuses_index];
                statuses_index++;
            }
            
            boolean bFoundNextTuple=false;

            // ***** Get next cluster_cell_index *****
               
            for (countAxis=0;
                 countAxis<m_ulNAxes && !bFoundNextTuple;
                 countAxis++)
            {      
                for (countClusterDims=0;
                     countClusterDims<m_axisdimcounts[countAxis+1] && !bFoundNextTuple;
                     countClusterDims++)
                {
                    if (m_retrOdo[countAxis][countClusterDims]<
                                  retrBufBounds.numMbr[countAxis][countClusterDims]-1)
                    {     
                        m_retrOdo[countAxis][countClusterDims]++;
                        bFoundNextTuple=true;
                        val_index++;
                    }
                    else
                        m_retrOdo[countAxis][countClusterDims]=0;
                }
            }
            if (bFoundNextTuple)
                continue;
            else
                break;
        }    
    }

    private void mdxRecvRetrBufBounds(
        EssNetClient apiConn,
        _ESS_MDX_RETRBUFBOUNDS_T retrBufBounds)
        throws IOException, EssMAPIException
    {
        int ksMdxCounter, gsMdxCtr1;
        int rsMdxCounter = 0, iaxis;
        
        // For sparse it should be equal to the number of dense dims:
        int nAxesRetrBufBounds;
        
        nAxesRetrBufBounds = m_ulNAxes;
        if (m_bNonempty)
            nAxesRetrBufBounds--;
        
        for (gsMdxCtr1 = 0; gsMdxCtr1 < nAxesRetrBufBounds; gsMdxCtr1++)
        {
            iaxis = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            rsMdxCounter = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                
            //rsMdxCounter is a cluster#, we need to store it in the correct array position
            //basing on iaxis!!!
            checkIndex(iaxis, m_ulNAxes);
            retrBufBounds.clusterNums[iaxis] = rsMdxCounter;
            
            for (ksMdxCounter=0; ksMdxCounter<m_axisdimcounts[iaxis+1]; ksMdxCounter++)
            {
                // ***** Get retrBufBounds *****
                int begMbr = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                int numMbr = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                
                retrBufBounds.begMbr[iaxis][ksMdxCounter] = begMbr;
                retrBufBounds.numMbr[iaxis][ksMdxCounter] = numMbr;
            }
        }
    }

    private void mdxRecvRetrBufValues(
        EssNetClient apiConn,
        int retrBufSize,
        double[] retrBuf,
        int[] retrBufStatuses)
        throws IOException, EssMAPIException
    {
        int cxMdxTotalNonMissingCells = 0;
        
        // Receive the type of buffer:
        int ltdMdxRetrBufValuesType = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();


        if ((m_protocolType == AD_MDX_RASTER_PROTOCOL_VERSION) && 
        		(ltdMdxRetrBufValuesType != AD_MDXVALSTYPE_EXTENT || cxMdxTotalNonMissingCells != 0))
        {	//prev. values should be 0, only when we are getting Raster data (without extents)
            m_values = new double[m_ulNValues];

            if (m_bCellStatus)
            {
                m_statuses = new int[m_ulNValues];
            }
            
            retrBuf = m_values;
            retrBufStatuses = m_statuses;  
        }
        
        if (ltdMdxRetrBufValuesType == AD_MDXVALSTYPE_EXTENT)
        { 
            int i;
            int iBucketsCount;
            
            iBucketsCount = ((Integer) (apiConn.adNetReceiveData((short) 6))).intValue();
            checkCount(iBucketsCount);

            //- Allocate matrix of extent structures each having a pointer defined
            //  for a bucket (one-dimensional array of doubles)        
            //- Set this matrix into a mdxQryCtxPtr
            if (cxMdxTotalNonMissingCells == 0)
            {
                m_ulNBuckets = iBucketsCount;
                m_buckets = new _ESS_MDX_DATABUCKET_T[iBucketsCount];
                
                int currentLength = 0;
                          
                for (i=0; i<iBucketsCount; i++) 
                {
                    // get each _ESS_MDX_DATABUCKET_T item
                    _ESS_MDX_DATABUCKET_T ptr = new _ESS_MDX_DATABUCKET_T();
                    ptr.extentInfo = new _ESS_MDX_EXTENT_T();
                    ptr.extentInfo.ulStartIndex = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                    ptr.extentInfo.ulLength = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                    checkCount(ptr.extentInfo.ulStartIndex);
                    checkCount(ptr.extentInfo.ulLength);
                
                    m_buckets[i] = ptr;
                    currentLength = ptr.extentInfo.ulLength;
                    ptr.cells =  new double[currentLength];

                    for (int cellIndex=0; cellIndex < currentLength; cellIndex++)
                    {
                        ptr.cells[cellIndex] = ((Double) apiConn.adNetReceiveData((short) 8)).doubleValue();
                    }
                    cxMdxTotalNonMissingCells += currentLength; 
                }
                
                if (i != iBucketsCount)
                {
                    //throw exception. The buffer has been allocated,
                    //but not all buckets have been read off.
                    throw new EssMAPIException(new EssMessage(
                        1030736, 4, null, null));
                }
            }
            
            m_ulNValues = 1;
            for (i = 1; i <= m_ulNAxes; i++)
            {
                m_ulNValues *= m_tuplecounts[i];
            }
            m_values = new double[m_ulNValues];
        
            // Initialize vlues to missing
            for (i = 0; i < m_ulNValues; i++)
            {
                m_values[i] = MISSGCELL;
            }

            // copy values_type per bucket
            for (i = 0; i < m_buckets.length; i++)
            {
                int cellIndex = 0;
                _ESS_MDX_DATABUCKET_T aBucket = m_buckets[i];
                cellIndex = aBucket.extentInfo.ulStartIndex;
                if (cellIndex > m_values.length
                    || aBucket.extentInfo.ulLength > m_values.length - cellIndex)
                {
                    throw new EssMAPIException(new EssMessage(
                        1030736, 4, null, null));
                }

                for (int s = 0; s < aBucket.extentInfo.ulLength; s++)
                {
                    m_values[cellIndex] = aBucket.cells[s];
                    cellIndex++;
                }
            }
        }
        else if (ltdMdxRetrBufValuesType == AD_MDXVALSTYPE_COMPRESSED)
        {
            // ***** Get non missing masks array size *****

            int iNumLong = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            
            // ***** Get missing masks array *****                
            
            checkCount(iNumLong);
            if ((long) iNumLong * 32 < retrBufSize)
            {
                throw new EssMAPIException(new EssMessage(
                    1030736, 4, null, null));
            }
            
            long[] missMasks = new long[iNumLong];
            
            for (int i = 0; i < iNumLong; i++)
            {
                // processing 4 bytes at a time
                int bytemiss = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                missMasks[i] = bytemiss;
            }
            
            int totalNonMissingIterations = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            
            // ***** Get non missing retrBuf values *****
            
            int currentLongWord;
            int currentLongWordOffset;
            double currentRetrBufVal;
            for (int i=0; i<retrBufSize; i++)
            {
                currentLongWord = i / 32;
                currentLongWordOffset = i % 32;
                
                if ((missMasks[currentLongWord] & (1L << currentLongWordOffset)) > 0)
                {
                    currentRetrBufVal = ((Double)apiConn.adNetReceiveData((short) 8)).doubleValue();

                    totalNonMissingIterations--;
                    retrBuf[i] = currentRetrBufVal;
                }
                else
                    retrBuf[i] = MISSGCELL;

            }

            if (totalNonMissingIterations != 0)
            {
                throw new EssMAPIException(
                    new EssMessage(
                        1030736,
                        4,
                        null,
                        null));
            }                
        }
        else
        {
            int iCellsCount;
            iCellsCount = ((Integer) apiConn.adNetReceiveData((short) 6)).intValue();
            if(iCellsCount!=retrBufSize)
            {
                throw new EssMAPIException(
                        new EssMessage(
                            1030736,
                            4,
                            null,
                            null));
            }

            for (int i=0;i<iCellsCount;i++)
            {
                retrBuf[i] = ((Double)apiConn.adNetReceiveData((short) 8)).doubleValue();
            }
        }
        
        if (m_bCellStatus)
        {
            for (int i=0; i<retrBufSize; i++)
            {
                // Get Cell Status (if our get cell status flag is on):
                int nCellStatus = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                retrBufStatuses[i] = nCellStatus;
            }            
        }
    }

    private void mdxRecvDimInfo(EssNetClient apiConn, int ksMdxCounter, int gsMdxCtr1)
        throws IOException, EssMAPIException
       {
        int mdxpInfo;
        
        int rsMdxCounter;
        int nprops;
        
        m_dimnames[ksMdxCounter][gsMdxCtr1]
            = (String)apiConn.adNetReceiveData((short) 10);
        
        // ***** Get m_proptypes, m_propnames *****
            nprops = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            checkCount(nprops);
            m_proptypes[ksMdxCounter][gsMdxCtr1] = new int[nprops];
            m_propnames[ksMdxCounter][gsMdxCtr1] = new String[nprops];
            for (rsMdxCounter = 0; rsMdxCounter < nprops; rsMdxCounter++)
            { 
                mdxpInfo = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                m_proptypes[ksMdxCounter][gsMdxCtr1][rsMdxCounter] = mdxpInfo;
                m_propnames[ksMdxCounter][gsMdxCtr1][rsMdxCounter]
                    = (String)apiConn.adNetReceiveData((short) 10);
            }
    }
    
    private void mdxRecvAxesInfo(EssNetClient apiConn)
        throws IOException, EssMAPIException
    {       
        int scMdxCounter, ksMdxCounter, gsMdxCtr1, axesCount;
               
        // ***** Get axes count *****
        // (axesCount => m_ulNAxes => m_NAllAxes-1)
        axesCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();         
        
        // ***** Alloc all mdxQryCtxPtr arrays *****
        // Note, m_NAllAxes is one greater than the
        //     number of axes - for the slicer
        checkCount(axesCount);
        m_NAllAxes = axesCount + 1;
        
        m_axisdimcounts = new int[m_NAllAxes];
        m_clusteroffsets = new int[m_NAllAxes][];
        
        // Variables to support CubeMetaData
        m_tuplecounts = new int[m_NAllAxes];
        m_clustercounts = new int[m_NAllAxes];
        m_dimnames = new String[m_NAllAxes][];
        m_proptypes = new int[m_NAllAxes][][];
        m_propnames = new String[m_NAllAxes][][];
        m_clustersizes = new int[m_NAllAxes][];
        m_mbrnames = new String[m_NAllAxes][][][];
        m_bCalced = new boolean[m_NAllAxes][][][];
        m_propvalues = new String[m_NAllAxes][][][][];
        
        //used in raster protocol
        m_newNClusters = new int[m_NAllAxes];
        
        if (axesCount > 0)
        {           
            m_ulNAxes = axesCount;
            
            for (scMdxCounter = 0; scMdxCounter < axesCount; scMdxCounter++)  // Decode axes
            {
                int kikeAxisNumber1;
                
                int dimCount;

                // ***** Get kikeAxisNumber, dimCount *****
                
                // Get axis number: 0, 1, 2, ...    
                kikeAxisNumber1 = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                dimCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                
                checkIndex(kikeAxisNumber1, axesCount);
                checkCount(dimCount);
                
                kikeAxisNumber1 = kikeAxisNumber1 + 1;
                m_axisdimcounts[kikeAxisNumber1] = dimCount;
                m_dimnames[kikeAxisNumber1] = new String[dimCount];
                m_proptypes[kikeAxisNumber1] = new int[dimCount][];
                m_propnames[kikeAxisNumber1] = new String[dimCount][];
                
                for (ksMdxCounter = 0; ksMdxCounter < dimCount; ksMdxCounter++)  // Decode a single axis
                {
                    mdxRecvDimInfo(apiConn,kikeAxisNumber1, ksMdxCounter);
                }
            }
        }
        
        int kikeMdxCounter1 = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
        checkCount(kikeMdxCounter1);
        
        // ***** Process slicer savvy *****
        
        m_axisdimcounts[0] = kikeMdxCounter1;            
        m_dimnames[0] = new String[kikeMdxCounter1];
        m_proptypes[0] = new int[kikeMdxCounter1][];
        m_propnames[0] = new String[kikeMdxCounter1][];
        
        if (kikeMdxCounter1 > 0)
        {   
            // It seems if the slicer is there, it has
            // one cluster containing one tuple
            m_bSlicerPresent = true;
        }
        
        if (m_bSlicerPresent)
        {    
            // In case of slicer, we set its tuple count to one,
            // and fill in the slicer metadata arrays accordingly:
            
            m_tuplecounts[0] = 1;    
            m_clustercounts[0] = 1;                   
                
            m_clusteroffsets[0] = new int[1];
            m_clusteroffsets[0][0] = 0;

            m_clustersizes[0] = new int[1];
            m_clustersizes[0][0] = 1;
            
            m_mbrnames[0] = new String[1][kikeMdxCounter1][];
            m_bCalced[0] = new boolean[1][kikeMdxCounter1][];
            m_propvalues[0] = new String[1][kikeMdxCounter1][][];
            
            for (gsMdxCtr1 = 0; gsMdxCtr1 < kikeMdxCounter1; gsMdxCtr1++) 
            {
                m_mbrnames[0][0][gsMdxCtr1] = new String[1];
                m_bCalced[0][0][gsMdxCtr1] = new boolean[1];
                m_propvalues[0][0][gsMdxCtr1] = new String[1][];
                
                mdxRecvDimInfo(apiConn, 0, gsMdxCtr1);
                mdxRecvMbr(apiConn, 0, 0, gsMdxCtr1, 0);
            }
        }
    }
    
    private void mdxRecvCubeMetadata(EssNetClient apiConn)
        throws IOException, EssMAPIException
    {
        if(m_ulNAxes==0)
        {
        }
        
        int axesCount = m_ulNAxes;
        
        if(m_bNonempty)
            axesCount = m_ulNAxes-1;
        
        for (int countAxis = 0; countAxis < axesCount; countAxis++)
        {                     
            int axesNumber = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();         
            checkIndex(axesNumber, m_ulNAxes);
            axesNumber = axesNumber + 1;
            
            m_tuplecounts[axesNumber] = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();         // Get m_tuplecounts for a given axis
            m_clustercounts[axesNumber] = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();   // Get m_clustercounts for a given axis                  
        
            int clustercounts = m_clustercounts[axesNumber];
            checkCount(clustercounts);

            if (clustercounts != 0)
            {
                m_clustersizes[axesNumber] = new int[clustercounts];
                m_mbrnames[axesNumber] = new String[clustercounts][][];
                m_bCalced[axesNumber] = new boolean[clustercounts][][];
                m_propvalues[axesNumber] = new String[clustercounts][][][];
                m_clusteroffsets[axesNumber] = new int[clustercounts];
            }
            
            int numberOfTuplesInAxis = 0;
            
            // Loop through all clusters
            int countClusters;
                             
            for (countClusters = 0; countClusters < clustercounts; countClusters++)    
            {                                 
                int nclustsize = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();    // not used
                
                int ulClusterSize = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();   // Get numTuples (i.e., nTuples)

                // Allocate m_clustersizes of correct size and assign here
                m_clustersizes[axesNumber][countClusters] = ulClusterSize;
                
                int clusterDimCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();    // Get clusterDimCount (i.e., nAxisDims)

                checkCount(clusterDimCount);

                // a mismatch with the axis dimension count is tolerated
                if (clusterDimCount != m_dimnames[axesNumber].length)
                {
                }
                                    
                // Allocate all mbrnames, bcalced, and propvalues for each cluster
                
                // member names
                m_mbrnames[axesNumber][countClusters] = new String[clusterDimCount][];

                //member calculated flag
                m_bCalced[axesNumber][countClusters] = new boolean[clusterDimCount][];
                
                // property values
                m_propvalues[axesNumber][countClusters] = new String[clusterDimCount][][];
                
                int elementCount = 1;

                // Loop through the clusters and all dimension names:
                // 'Dim' loop
                for (int countDims = 0; countDims < clusterDimCount; countDims++)
                {   
                    int memberCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                    checkCount(memberCount);
                    
                    elementCount *= memberCount;
 
                    m_mbrnames[axesNumber][countClusters][countDims] = new String[memberCount];
                    
                    m_bCalced[axesNumber][countClusters][countDims] = new boolean[memberCount];
                    
                    m_propvalues[axesNumber][countClusters][countDims] = new String[memberCount][];
                    
                    // Loop through all members in a given dimension:
                    // ('MbrsInDim' loop)
                    for (int membInDim = 0; membInDim < memberCount; membInDim++)
                        {     
                            mdxRecvMbr(apiConn, axesNumber, countClusters, countDims, membInDim);
                        }
                }
                
                // end 'for' loop through members           

                // at the end of cluster we should have numTuples = number of items here
                if (m_clustersizes[axesNumber][countClusters] != elementCount)
                {
                    throw new EssMAPIException(new EssMessage(
                        1030737, 4, null, null));
                }
                
                m_clusteroffsets[axesNumber][countClusters] = numberOfTuplesInAxis;               
                numberOfTuplesInAxis += elementCount;
            }
            
        }
    }
   
    private void mdxRecvMbr(EssNetClient apiConn, int axesNumber, int countClusters, int countDims, int membInDim)
        throws IOException, EssMAPIException
    {    
        String membername = (String)apiConn.adNetReceiveData((short) 10);
                     
        // ***** Process membername *****                    
        // This assings the member name, e.g. "East";            
        m_mbrnames[axesNumber][countClusters][countDims][membInDim] = membername;
        
        // Get member calculated status flag:
        boolean bCalced = ((Boolean)apiConn.adNetReceiveData((short) 9)).booleanValue();
        m_bCalced[axesNumber][countClusters][countDims][membInDim] = bCalced;
        
        // Receive the correspondent property value for a given member:
        //propsCount is number of properties set on the member
        int propsCount = 0;
            
        if (bCalced)
        {
            // If member is calculated, then use property info contained in axis structure:
            propsCount = m_proptypes[axesNumber][countDims].length;
            
            m_propvalues[axesNumber][countClusters][countDims][membInDim] = new String[propsCount];
        }
        else
        {            
            // receive propsCount                    
            propsCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            
            checkCount(propsCount);
            m_propvalues[axesNumber][countClusters][countDims][membInDim] = new String[propsCount];
        }

        // Receive all property values and add them to property values of a respective member
        for (int countProps = 0; countProps < propsCount; countProps++)
        {          
            if (bCalced)
            {
                // User placehold property value                            
                m_propvalues[axesNumber][countClusters][countDims][membInDim][countProps] = NONEPROPVALSTR;
            }
            else
            {
                String propvalString = this.mdxRecvPropValue(apiConn);
                // assign
                m_propvalues[axesNumber][countClusters][countDims][membInDim][countProps] = propvalString;
            }           
        }             
    }
    
    // this function fills the cluster passed in
    // for a member of the nonempty axis
    // note cluster has already been allocated
    private void mdxRecvMbr(EssNetClient apiConn,_ESS_MDX_CLUSTER_T cluster, int axesNumber, int countDims, int membInDim)
        throws IOException, EssMAPIException
    {    
        String membername = (String)apiConn.adNetReceiveData((short) 10);
                     
        // ***** Process membername *****                    
        // This assings the member name, e.g. "East";
        cluster.mbrnames[countDims][membInDim] = membername;

        // Get member calculated status flag:
        boolean bCalced = ((Boolean)apiConn.adNetReceiveData((short) 9)).booleanValue();
        
        cluster.bCalced[countDims][membInDim]=bCalced;

        // Receive the correspondent property value for a given member:
        //propsCount is number of properties set on the member
        int propsCount = 0;
        
        if (bCalced)
        {
            // If member is calculated, then use property info contained in axis structure:
            propsCount = m_proptypes[axesNumber][countDims].length;
                
            cluster.propvalues[countDims][membInDim] = new String[propsCount];
        }
        else
        {            
            // receive propsCount                    
            propsCount = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
                
            checkCount(propsCount);
            cluster.propvalues[countDims][membInDim] = new String[propsCount];
        }

        // Receive all property values and add them to property values of a respective member
        for (int countProps = 0; countProps < propsCount; countProps++)
        {    
            if (bCalced)
            {
                // User placehold property value
                cluster.propvalues[countDims][membInDim][countProps] = NONEPROPVALSTR;
            }
            else
            {
                String propvalString = this.mdxRecvPropValue(apiConn);
                cluster.propvalues[countDims][membInDim][countProps] = propvalString;
            }           
        }
    }
    
    private String mdxRecvPropValue(EssNetClient apiConn) throws IOException, EssMAPIException
    {
        int chDataType;
        String retVal = null;
        
        chDataType = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();            
            
        switch(chDataType)
        {                   
        case 0:
            // User placehold property value                            
            retVal = NONEPROPVALSTR;
            
            break;
     
        case 10:
            String strNetPropValue = (String)apiConn.adNetReceiveData((short) 10);
            // assign                          
            retVal = strNetPropValue;
            break;
            
        case 6:
            int iNetPropValue = ((Integer)apiConn.adNetReceiveData((short) 6)).intValue();
            // convert into string and assign
            retVal = "" + iNetPropValue;
            break;
            
        case 8:
            double dNetPropValue = ((Double)apiConn.adNetReceiveData((short) 8)).doubleValue();
            // convert into string and assign
            retVal = "" + dNetPropValue;
            break;
            
        case 9:
            boolean bNetPropValue = ((Boolean)apiConn.adNetReceiveData((short) 9)).booleanValue();
            // convert into string and assign
            retVal = (bNetPropValue ? "true" : "false");
            break;
            
        case 11:
            // Get datetime value                          
            int iNetPropValue1 = ((Integer)apiConn.adNetReceiveData((short) 14)).intValue();
            // convert into string and assign
            // Convert seconds to milliseconds
            retVal = "" + ((long)(iNetPropValue1) * (long)(1000));
            break;
            
        default:   
            throw new EssMAPIException(
                new EssMessage(
                    1030740,
                    4,
                    null,
                    null));        
        }
        
        return retVal; 
    }
    
    private static void checkCount(int count) throws EssMAPIException
    {
        if (count < 0)
            throw new EssMAPIException(new EssMessage(1030736, 4, null, null));
    }
    
    private static void checkIndex(int index, int limit) throws EssMAPIException
    {
        if (index < 0 || index >= limit)
            throw new EssMAPIException(new EssMessage(1030736, 4, null, null));
    }
    
    static int get_hMdxCtxForQuery(EssMDX_QryCtx mdxQryCtx)
        throws EssMAPIException
    {
        synchronized(s_mdxQryCtxsLock)
        {
            for (int i = 0; i < s_mdxQryCtxs.length; i++)
            {
                if (s_mdxQryCtxs[i] == null)
                {
                    s_mdxQryCtxs[i] = mdxQryCtx;
                    return (i + 1);
                }
            }
        }
        
        throw new EssMAPIException("Reached_limit_of_allowable_MDX_queries.");
    }
    
    static EssMDX_QryCtx getMDXCtxFromHandle(long handle)
        throws EssMAPIException
    {
        EssMDX_QryCtx mdxCtx = null;
        
        if ((handle < 1) || (handle > s_mdxQryCtxs.length))
        {
            throw new EssMAPIException(
                new EssMessage(
                    1030749,
                    4));
        }
        synchronized(s_mdxQryCtxsLock)
        {
            mdxCtx = s_mdxQryCtxs[(int)handle - 1];
        }
        
        return mdxCtx;
    }
    
    
    static void closeMdxQueryHandle(long handle)
        throws EssMAPIException
    {
        if ((handle < 1) || (handle > s_mdxQryCtxs.length))
        {
            throw new EssMAPIException(
                new EssMessage(
                    1030749,
                    4));
        }
        synchronized(s_mdxQryCtxsLock)
        {
            s_mdxQryCtxs[(int)handle - 1] = null;
        }
    }
}
