/*
 * Fills a DataSetConfig's column titles from a DataSet, one PropertyVO per column. Each is named
 * by the field alias, or by the column name when no alias is found, typed by a coarse field-type
 * code and marked checked.
 */
package com.ixrotor.flexdesigner.impl;

import com.fendavik.exception.FendavikException;
import com.ixbeto.report4.dataset.ColInfoBase;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.ngr.alias.IAliasManager;

import java.util.List;

public class V5DataSetConfigTool {
	
	//数据集私有
	protected static final String DSROLETYPE_PRIVATE="private";
	//数据集语言
	protected static final String LANG = "简体中文";

	
	protected void setColTitles(DataSetConfig dscXML, 
			IAliasManager aliasManager, String datasourceName, 
			String datasetName, DataSet ds, 
			int colcount,
			List<PropertyVO> props){
		
		
        for(int j=0;j<colcount;j++){
            ColInfoBase colInfo = ds.getColInfo(j);
            String colName = colInfo.getColName();
            int colType = colInfo.getDataType();
            
            PropertyVO pv = new PropertyVO();
            pv.setValue(colName);
            
            String aliaName = "";
            // A failed alias lookup prints the trace and falls back to the column name, like an
            // empty alias.
            try {
				aliaName = aliasManager.getDSFieldAlias(datasourceName,
				        datasetName,colName,"简体中文");
			} catch (FendavikException e) {
				e.printStackTrace();
			}
			if(aliaName == null || "".equals(aliaName)){
                aliaName = colName;
			}
			pv.setName(aliaName);
            // The JDBC SQL type is first mapped to a report type, which toFieldType then reduces;
            // for example, report type 5 becomes 1 and 12 becomes 0.
            int raqType = Types.getTypeBySQLType(colType);
            pv.setType("" + toFieldType(raqType));
            pv.setState("checked");
            
			props.add(pv);
        }
        
        // A dataset with no columns still gets one blank entry, so the title list is never empty.
        if(colcount == 0){
        	props.add(new PropertyVO());
        }
        
        dscXML.setColtitles(props);
	}
	
    //报表数据类型转为字段类型编码：8->2，10->3，9->4，1~7->1，其余->0
    private int toFieldType(int raqType){
    	
    	
    	if(raqType == 8){
    		raqType = 2;
    	}else if(raqType == 10){
    		raqType = 3;
    	}else if(raqType == 9){
    		raqType = 4;
    	}else if(raqType != 1 && raqType != 2 && raqType != 3 && raqType != 4 && raqType != 5 && raqType != 6
    	    && raqType != 7){
    		raqType = 0;
    	}else{
    		raqType = 1;
    	}
    	
    	return raqType;
    	
    }

}
