/*
 * Builds a report DataSet by calling an SAP RFC through JCo and copying its DATA output table. The
 * config is either already an SAPDataSetConfig or a CustomDataSetConfig whose xmlInfo argument
 * holds XML that parseDataSetConfig turns into one. The factory connects with the config's
 * settings, checks the function with SAPUtils.testRFC, runs it with the config's params and fills
 * columns and rows from the result. It returns null when no config can be obtained or the function
 * check fails.
 */
package com.fendavik.dataSet.factory;

import com.fendavik.dataSet.config.SAPDataSetConfig;
import com.fendavik.dataSet.utils.SAPUtils;
import com.fendavik.dataSet.utils.XMLUtils;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.Row;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class SAPDataSetFactory implements IDataSetFactory {

	public DataSet createDataSet( Context ctx, DataSetConfig dsc,
			boolean flag ) {
		SAPDataSetConfig sapDSC = null;
		// Any config that is not an SAPDataSetConfig must be a CustomDataSetConfig, otherwise the
		// cast throws ClassCastException.
		if (!(dsc instanceof SAPDataSetConfig)) {
			String xmlInfo = null;
			CustomDataSetConfig cdsc = (CustomDataSetConfig) dsc;
			// 参数
			String[] argNames = cdsc.getArgNames();
			String[] argValues = cdsc.getArgValue();
			// Scanning from the end means the last xmlInfo argument wins if the name appears more
			// than once.
			for (int i = argNames.length - 1; i >= 0; i--) {
				if ("xmlInfo".equals(argNames[i])) {
					xmlInfo = argValues[i];
					break;
				}
			}
			if (xmlInfo != null) {
				Document doc = XMLUtils.string2Doc(xmlInfo.toString());
				sapDSC = parseDataSetConfig(doc.getRootElement());
			}
		} else {
			sapDSC = (SAPDataSetConfig) dsc;
		}
		// Without an xmlInfo argument no config exists, so null is returned before any connection
		// is opened.
		if (sapDSC == null) return null;
		
		JCO.Client client = SAPUtils.getConnection(sapDSC.getAshost(),sapDSC.getClient(),sapDSC.getUser(),sapDSC.getPassword()
				,sapDSC.getSysnr(),sapDSC.getLang());
		IRepository aRepository = new JCO.Repository("SAPRep", client);
		if(SAPUtils.testRFC(client, sapDSC.getRfc())){
			IFunctionTemplate ft = aRepository.getFunctionTemplate(sapDSC.getRfc());
			//执行SAP函数
			JCO.ParameterList pList = SAPUtils.runRFC(client, ft, sapDSC.getParams());
			
			// The function must return its rows in a table parameter named DATA.
			JCO.Table data = pList.getTable("DATA");
			DataSet ds = new DataSet(sapDSC.getName());
			Map<String,String> colunms = sapDSC.getColunms();
			// Without a column map every field becomes a column in field order; JCo field indexes
			// start at 0 while Row indexes here start at 1, hence j+1.
			if(colunms == null || colunms.isEmpty()){
				for (int i = 0; i < data.getNumColumns(); i++) {
					ds.addCol(data.getField(i).getName());
				}
				//装载数据
				if (data.getNumRows() > 0) do{ 
					Row row = ds.addRow();
					for (int j = 0; j < data.getNumColumns(); j++) {
						row.setData(j+1, data.getString(j));
					}
				}while(data.nextRow());
			}else{
				// Column order follows the HashMap's iteration order, and values are read by
				// column name, so each key must be a field name of the DATA table; the map's
				// values are not used here.
				for (Map.Entry entry : colunms.entrySet()) {
					ds.addCol((String) entry.getKey());
				}
				//装载数据
				if (data.getNumRows() > 0) do{ 
					Row row = ds.addRow();
					for (int j = 0; j < ds.getColCount(); j++) {
						row.setData(j+1, data.getString(ds.getColName(j+1)));
					}
				}while(data.nextRow());
			}
			return ds;
		}
		return null;
	}

	private static SAPDataSetConfig parseDataSetConfig(Element root) {
		String datasetName = root.getAttributeValue("name");
		String dataSourceName = root.getAttributeValue("datasource");
		String sapDataSourceName = root.getAttributeValue("sapDataSource");
		// Points the parsed config back at this factory class.
		String factoryClass = "com.fendavik.dataSet.factory.SAPDataSetFactory";
		String funcExp = root.getChildText("funcExp");
		String funcParams = root.getChildText("funcParams");
		String funcColumns = root.getChildText("funcColumns");
		// funcParams is name;value pairs joined by the literal _|_, so "P1;10_|_P2;" gives {P1=10,
		// P2=""}, because split drops the trailing empty string and a missing value becomes "".
		String[] paramArray = funcParams.split("_\\|_");
		Map paramMap = new HashMap();
		for(int i =0; i < paramArray.length; i++){
			String[] tempArray = paramArray[i].split(";");
			paramMap.put(tempArray[0], tempArray.length > 1 ? tempArray[1] : "");
		}
		// funcColumns uses the same pair format, but only the names before each semicolon are used
		// later, as column names.
		String[] columnsArray = funcColumns.split("_\\|_");
		Map columnsMap = new HashMap();
		for(int i =0; i < columnsArray.length; i++){
			String[] tempArray = columnsArray[i].split(";");
			columnsMap.put(tempArray[0], tempArray.length > 1 ? tempArray[1] : "");
		}
		//获取SAP参数里的内容
		SAPDataSetConfig csdc = new SAPDataSetConfig(sapDataSourceName,
				funcExp,paramMap,columnsMap);
		// The constructor takes no data set name, so it is set afterwards; the factory names the
		// DataSet with it.
		csdc.setName(datasetName);
		csdc.setDataSourceName(dataSourceName);
		csdc.setFactoryClass(factoryClass);
		return csdc;
	}

}
