/*
 * Writes the records of a sequence back to one database table through JDBC. A list of field
 * properties says which columns are keys, which take a database function and which expressions
 * give their values. update builds four parameterized statements once per call: a key count query,
 * an insert, an update and a delete. For each record it binds the key values to the count query,
 * then runs the insert when no row matches or the update when one does; for an UPTable it then
 * deletes the rows held in its delete buffer. All of this runs on the context's default connection
 * in one transaction, which is rolled back on any error and committed at the end only when the
 * caller asks. The table name, schema, field properties and listener name go through
 * Externalizable, but the three boolean flags do not.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.dm.UPRecord;
import com.valtavan.dm.UPTable;
import com.valtavan.expression.Expression;
import com.valtavan.resources.DataSetMessage;
import com.valtavan.util.Variant;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance can serve several update calls, and keyRepeatError, once set during a call, stays
 * set for later calls on the same instance.
 */
public class TableUpdateProperty implements UpdateProperty,Externalizable{
	
	/**
	 * Ordered column descriptions whose order fixes the column order in every generated statement
	 * and the order in which JDBC parameters are bound. Each entry needs a non-empty type array,
	 * because update reads its first type while building the SQL. It also needs at least as many
	 * types as it has expressions, because expression k is bound with type k.
	 */
	FieldUpdateProperty []fieldUpdateProperties;
    /**
     * Required; update throws when it is null or blank.
     */
    private String tableName;
    /**
     * Optional; when not blank it is joined to the table name with a dot, so schema "hr" and table
     * "emp" give "hr.emp".
     */
    private String schema;    
    /**
     * When true, after each executed insert every primary field whose first type is 102 is read
     * back as the column's maximum and stored into the record.
     */
    private boolean generatedKeyRetrieved = false;
    /**
     * When true, inserts and updates are prepared and bound but never executed, while the delete
     * buffer of an UPTable is still deleted.
     */
    private boolean saveDataByProcessor=false;
    
    /**
     * Fully qualified name of an UpdateListener class; null or blank means no listener.
     */
    private String updateListener;//是否数据受到影响时监听外部的事件
    
    /**
     * Set to true by update whenever it meets a key field of type 102 and never cleared there;
     * once true, a record without a source key value is inserted even when the count query finds a
     * matching row.
     */
    private boolean keyRepeatError = false;
    
    /**
     * Writes a statement and its bound values to the log, at debug level after a completed
     * statement and at error level after a failed one. Parameters are numbered from 1 in the order
     * they were collected, which matches their JDBC indexes, and each non-null value is followed
     * by its class name; an Integer 5 in first place is logged as "input.sqlParam1 = 5 ---
     * java.lang.Integer".
     */
    private void logSql(String sql, ArrayList params, boolean isDebugLog) {
    	Locale.getDefault();
    	if (isDebugLog) {
		    Logger.debug("input.sqlDebug");
		    Logger.debug("sql = "+sql);
	    } else {
		    Logger.error("input.sqlError");
		    Logger.error("sql = "+sql);
	    }

    	String sqlParam = "input.sqlParam";
    	for (int i=0, size=params.size(); i<size; i++) {	        
    	    Object obj = params.get(i);
    	    if (obj == null) {
    	    	if (isDebugLog) {
                    Logger.debug(sqlParam + (i+1) + " = null");
    	    	} else {
    	    	    Logger.error(sqlParam + (i+1) + " = null");
    	    	}
                continue;
    	    }
    	    String value = obj.toString();
    	    // Timestamp extends Date, so both are printed through Variant.format instead of
    	    // toString.
    	    if (obj instanceof Timestamp || obj instanceof Date) {
    	        value = Variant.format(obj,null);
    	    }
    	    if (isDebugLog) {
                Logger.debug(sqlParam + (i+1) + " = " + value + " --- " + obj.getClass().getName());
    	    } else {
    	        Logger.error(sqlParam + (i+1) + " = " + value + " --- " + obj.getClass().getName());
    	    }
    	}
    }
   
    /**
     * Returns the array held by this object, so changes to its elements affect later updates.
     */
    public FieldUpdateProperty[] getFieldUpdateProeprties()
    {
        return this.fieldUpdateProperties;
    }
   
    public boolean getGeneratedKeyRetrieved()
    {
        return this.generatedKeyRetrieved;
    }
   
    public String getSchema()
    {
        return this.schema;
    }
   
    public String getTableName()
    {
        return this.tableName;
    }
    
    public String getUpdateListener(){
    	return this.updateListener;
    }
   
    /**
     * Reads the values in the order writeExternal writes them; the leading version byte is
     * consumed so that the object reads line up. The flags are not read, so on the new instance
     * that deserialization constructs, generatedKeyRetrieved, saveDataByProcessor and
     * keyRepeatError keep their initial false.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        byte version = in.readByte();
        this.tableName=(String)in.readObject();
        this.schema=(String)in.readObject();
        this.fieldUpdateProperties=(FieldUpdateProperty[])in.readObject();
        this.updateListener=(String)in.readObject();
    }
   
    public void setFieldUpdateProperties(FieldUpdateProperty[] fieldUpdateProperties)
    {
        this.fieldUpdateProperties = fieldUpdateProperties;
    }
   
    public void setGeneratedKeyRetrieved(boolean generatedKeyRetrieved)
    {
        this.generatedKeyRetrieved = generatedKeyRetrieved;
    }
    
    public void setKeyRepeatError(boolean keyRepeatError)
    {
    	this.keyRepeatError = keyRepeatError; 
    }
   
    public void setSaveDataByProcessor(boolean saveDataByProcessor)
    {
        this.saveDataByProcessor = saveDataByProcessor;
    }
   
    public void setSchema(String schema)
    {
        this.schema = schema;
    }
   
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    
    public void setUpdateListener(String updateListener)
    {
        this.updateListener = updateListener;
    }
       
    /**
     * Saves every record of srcCds to the table and, for an UPTable, deletes the records in its
     * delete buffer. The count query, bound with the record's key values, chooses between insert
     * and update. When the record is an UPRecord, the write itself also waits on a change check
     * against the record's source values. Any failure rolls back and is thrown as a
     * RuntimeException wrapping the cause, and when autoCommit is false the caller has to commit.
     */
    public void update(Context ctx, Sequence srcCds,boolean  autoCommit){
        //construct Sql String;
        //Assembly Field and its value;
    	
    	boolean isUPTable = false, isTable = false;
    	// UPTable is tested first, so an UPTable takes that branch even if it is also a Table. The
    	// flags later choose where the data structure comes from and whether a delete buffer is
    	// processed.
    	if(srcCds instanceof UPTable){
    		isUPTable = true;	
    	}else if(srcCds instanceof Table){
    		isTable = true;
    	}
    	
    	//获得监听器
    	UpdateListener listener = null;
    	// The listener class is instantiated by name through its no-argument constructor. A load
    	// failure stops the update, and a class that is not an UpdateListener is not used.
    	if(this.updateListener != null && this.updateListener.trim().length() > 0){
    		try {
				Object obj = Class.forName(this.updateListener).newInstance();
				if(obj instanceof UpdateListener){
					listener = (UpdateListener)obj;
				}
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}	
    	}
    	
    	if(listener != null){
    		// beforeUpdate runs before the try block, so an exception from it leaves afterUpdate
    		// uncalled; once the try is entered, afterUpdate runs in the finally block whatever
    		// happens.
    		listener.beforeUpdate(ctx, srcCds);
    	}
 
        DBSession dbsession = ctx.getDefDBsession();
 
        ResultSet resultSet = null;
	    PreparedStatement preparedStatement = null;
	    PreparedStatement insertPreparedStatement = null;
	    PreparedStatement updatePreparedStatement = null;
	    PreparedStatement deletePreparedStatement = null;
	    Connection con = null;
	    
	    // Charsets and the database type are known only when the session's info is a DBConfig;
	    // otherwise dbType stays 0 and strings are bound without conversion.
	    String fromCharSet=null,toCharSet=null;
	    boolean transByDB=false;
	    int dbType = 0;
	    
        try {
        	MessageManager mm = DataSetMessage.get();
            DBInfo dbInfo = null;
            DBSession dbSession = dbsession;
            if (dbSession != null) {
                if(dbSession.getInfo() instanceof DBConfig)
                    dbInfo = (DBConfig)dbSession.getInfo();
            }
            Object o;
            if (dbSession != null) {
                o = dbSession.getSession();
                if(o instanceof Connection)
                    con = (Connection)o;
            }
            // The session must hold an open JDBC Connection; the error names the database when the
            // session has info.
            if (con == null || con.isClosed()) {
    	        String dbName = "";
    	        DBInfo info = dbSession == null ? null : dbSession.getInfo();
    	        if (info != null) {
    	            dbName = info.getName();
    	        }
            	throw new RQException(mm.getMessage("error.conClosed", dbName));
            }
 
            if (dbInfo != null){
			    fromCharSet = dbInfo.getDBCharset();
			    transByDB = dbInfo.getNeedTranSentence();
			    
			    boolean needTranContent = dbInfo.getNeedTranContent();
			    // Both charsets are required as soon as either content or statement translation is
			    // on, although only statement translation (transByDB) changes how strings are
			    // bound below.
			    if ((needTranContent || transByDB) && fromCharSet == null) {
			        String dbName = "";
			        DBInfo info = dbSession.getInfo();
			        if (info != null) {
			            dbName = info.getName();
			        }
			        throw new RQException(mm.getMessage("error.fromCharset", dbName));
			    }
			    toCharSet = dbInfo.getClientCharset();
                if ((needTranContent || transByDB) && toCharSet == null) {
                    String dbName = "";
                    DBInfo info = dbSession.getInfo();
                    if (info != null) {
                        dbName = info.getName();
                    }
                	throw new RQException(mm.getMessage("error.toCharset", dbName));
                }
                dbType = dbInfo.getDBType();
            }
 
            // With auto-commit off, every statement of this call belongs to one transaction that
            // the catch block can roll back as a whole; the setting stays off after the call.
            if(con.getAutoCommit() == true)
            	con.setAutoCommit(false);
 
            if(tableName==null || tableName.trim().length()==0){
			    throw new RQException("noTableName");
            }
            // Each statement gets its table prefix here and its clauses from the loop below; the
            // count, update and delete statements share the same where clause.
            StringBuffer selectFieldBUf = new StringBuffer();
            StringBuffer insertBuf = new StringBuffer();
            StringBuffer updateSqlBuf = new StringBuffer();
            StringBuffer deleteSql = new StringBuffer();
            
            String tbName = tableName;
            if(schema != null && schema.trim().length() > 0){
            	tbName = schema + "." + tableName;
            }
 
            selectFieldBUf.append("select count(*) from " + tbName + " where ");
            deleteSql.append("delete from " + tbName + " where ");
            insertBuf.append("insert into " + tbName + " ( ");
            updateSqlBuf.append("update " + tbName + " set ");
 
            StringBuffer insertFieldSQL = new StringBuffer();
            StringBuffer insertParamSQL = new StringBuffer();
            StringBuffer whereSQL = new StringBuffer();
            StringBuffer updateSQL = new StringBuffer();
 
            // Builds the where clause from primary fields, and the insert columns, insert values
            // and set clause from every field. A field with a database function puts the function
            // text where a ? would go. For fields id (primary, no function), name (no function)
            // and ts (function now()) on table emp this gives: select count(*) from emp where id =
            // ?; insert into emp ( id, name, ts ) values ( ?, ?, now() ); update emp set id = ?,
            // name = ?, ts = now() where id = ?; delete from emp where id = ?.
            int fieldLen = (this.fieldUpdateProperties == null ? 0 : this.fieldUpdateProperties.length);
            for(int i=0;i<fieldLen;i++){
                 FieldUpdateProperty furp = this.fieldUpdateProperties[i];
                 String fName = furp.getFieldName();
                 String dbFunction = furp.getDBFunction();
                 String paramExprs[] = furp.getParamExps();
                 byte paramTypes [] = furp.getParamTypes();
                 // Only the first type decides whether a field counts as type 102 here.
                 byte pType = paramTypes[0];
 
                 // Every primary field joins the where clause, type 102 included. The binding
                 // loops later take one parameter per expression, so a field's expression count
                 // has to match the placeholders it puts in: one without a function, or as many ?
                 // as its function text holds. A function with no ? takes no parameter at all.
                 if(furp.isPrimary()){
                    if(whereSQL.length()>0)
                        whereSQL.append(" and ");
                    whereSQL.append(fName).append(" = ");
                    if(dbFunction!=null && dbFunction.trim().length()!=0){
                            whereSQL.append(dbFunction);
                    }else{
                            whereSQL.append("?");
                    }
 
                    //类型102为数据库自动生成的值
                    if(pType!=102){
                        if(insertFieldSQL.length()>0)
                            insertFieldSQL.append(", ");
                        if(insertParamSQL.length()>0)
                            insertParamSQL.append(", ");
                        insertFieldSQL.append(fName);
 
                        if(updateSQL.length()>0)
                            updateSQL.append(", ");
                        updateSQL.append(fName).append(" = ");
 
                        if(dbFunction!=null && dbFunction.trim().length()!=0){
                            insertParamSQL.append(dbFunction);
                            updateSQL.append(dbFunction);
                        }else{
                            insertParamSQL.append("?");
                            updateSQL.append("?");
                        }
 
                    }
                    
                 }else{
                    if(insertFieldSQL.length()>0)
                        insertFieldSQL.append(", ");
                    if(insertParamSQL.length()>0)
                        insertParamSQL.append(", ");
                    insertFieldSQL.append(fName);
                    
                    if(updateSQL.length()>0)
                        updateSQL.append(", ");
                    updateSQL.append(fName).append(" = ");
 
                    if(dbFunction!=null && dbFunction.trim().length()!=0){
                        insertParamSQL.append(dbFunction);
                        updateSQL.append(dbFunction);
                    }else{
                        insertParamSQL.append("?");
                        updateSQL.append("?");
                    }
                 }        
            }
 
            // These statements need at least one primary field; with none, the where clause stays
            // empty.
            selectFieldBUf.append( whereSQL);
            deleteSql.append( whereSQL);
            insertBuf.append( insertFieldSQL).append( " ) values ( ").append(insertParamSQL).append(" )");
            updateSqlBuf.append( updateSQL).append(" where ").append( whereSQL);
 
            String insertSql = insertBuf.toString();
            String updateSql = updateSqlBuf.toString();
            String selectSql = selectFieldBUf.toString();
            String deleteSQL = deleteSql.toString();
 
            // The count query is prepared once and reused for every record, with its key
            // parameters bound again each time.
            preparedStatement = con.prepareStatement(selectSql.toString());
 
            int limit = srcCds.length();
 
            // The reference structure comes from the table itself, or for a plain Sequence from
            // its first element when that is a Record; each record is later compared to it by
            // identity.
            DataStruct ds=null;
            if(isUPTable == true){
            	UPTable cds = (UPTable)srcCds;
            	ds = cds.dataStruct();	
            }else if(isTable == true){
            	Table cds = (Table)srcCds;
            	ds = cds.dataStruct();	
            }else{
            	Object o1 = srcCds.get(1);
            	if(o1 instanceof Record){
            		Record r = (Record)o1;
            		ds = r.dataStruct();
            	}
            }
 
 
 
            // Elements are read with 1-based indexes, so element i+1 is the i-th record.
            for(int i=0;i<limit;i++){
                Object obj = srcCds.get(i+1);
                Record r = null;
                if(obj instanceof Record){
                    r = (Record)obj;
                }else{
                    continue;
                }
 
                // Records with a different data structure object are skipped without error, as are
                // elements that are not Records.
                if(r.dataStruct() != ds){
                    // dataStruct error;
                	continue;
                }
 
                // Only an UPRecord carries source values; for other records the source lookups are
                // skipped and current values are used throughout.
                UPRecord ur = null;
                if(r instanceof UPRecord){
                    ur = (UPRecord)r;
                }
            
                // Holds the bound values in parameter order and is used only for logging.
                ArrayList fieldValueList = new ArrayList();
                int paramIndex = 0;
                
                boolean hasKeyDBAuto = false;
                boolean hasKeyNull = false;
                boolean hasOriginalNull = false;
                // The loop below binds the key values to the count query, starting at 1, in
                // where-clause order. Keys whose function has no ? take no parameter and are
                // skipped. A single blank expression stands for the field's own name, so a key id
                // with expressions {""} is read as expression "id".
                int fieldNum = this.fieldUpdateProperties == null ? 0 : this.fieldUpdateProperties.length;
                //判断是否是主键，为null,带INC_DB的去掉
                for(int j=0;j<fieldNum;j++){
                    FieldUpdateProperty field = this.fieldUpdateProperties[j];
                    if(!field.isPrimary()){
                        continue;
                    }
                    String functionName = field.getDBFunction();
                    if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
                    	continue;
                    }
                    String exprs [] = field.getParamExps();
                    if (exprs == null || exprs.length == 1 && exprs[0].trim().length() < 1) {
                        exprs = new String[1];
                        exprs[0] = field.getFieldName();
                    }
                    
                    byte pType [] = field.getParamTypes();
                    int exprLen = exprs == null ? 0 : exprs.length;
                    if(pType != null && pType[0] == 102){
                        hasKeyDBAuto = true;
                        this.setKeyRepeatError(true);
                    }
                    
                    for(int k=0;k<exprLen;k++){
                        paramIndex ++;
                        String exprStr = exprs[k];
                        Expression exp=new Expression(ctx,exprStr);
                        // A null current value for a key without a function leaves the row
                        // unlocatable. The break ends the expression loop, and the check after it
                        // ends the field loop.
                        Object val = r.calc(exp,ctx);
                        if(val == null && (functionName == null || functionName.trim().length() == 0)){
                            hasKeyNull = true;
                            break;
                        }
                        
                        // The source value is bound when there is one, so a record whose key was
                        // edited is still found under its stored key: with source id 7 and current
                        // id 9 the query asks for id = 7. Without a source value the current value
                        // is bound and hasOriginalNull is recorded.
                        Object originalVal = null;
                        if(ur != null){
                        	originalVal = ur.calcBySource(exp, ctx);
                        }
                        
                        if(originalVal == null){
                        	originalVal = val;
                        	hasOriginalNull = true;
                        }
                        
                        // Strings are converted between the database and client charsets only when
                        // statement translation is on; every other value is bound with the type
                        // given for this expression.
                        if(originalVal instanceof String && transByDB) {
	                        SQLTool.setObject(dbType, preparedStatement, paramIndex, originalVal, fromCharSet, toCharSet);
                        }else{
	                        SQLTool.setObject(dbType, preparedStatement, paramIndex, originalVal, pType[k]);
                        }   
                            
                        fieldValueList.add(originalVal);
                    }
                    if(hasKeyNull){
                        break;
                    }
                }
                
                // A null key with no type-102 key skips this row; the remaining rows and the
                // delete buffer are still processed.
                if(hasKeyNull && !hasKeyDBAuto){
                    //maybe make an exception;
                    continue;
                }
 
                // Before the keyRepeatError rule below, a record is inserted when the count finds
                // no row or when it has a type-102 key whose current value is null, and updated
                // otherwise.
                boolean insert = false;
                if(hasKeyNull && hasKeyDBAuto){
                    //查询不出来INC_DB的主键,直接进入insert分支
                	insert = true;
                }else{
	                try{
		                resultSet = preparedStatement.executeQuery();
		                // count(*) without grouping yields exactly one row, so a single next()
		                // positions on it.
		                resultSet.next();
					    int count = resultSet.getInt(1);
		                if(count == 0){
		                    insert = true;
		                }
	                }catch(Exception e){
	                	// A failing count query is logged with its key values at error level and
	                	// rethrown to the outer catch, which rolls back.
	                	logSql(selectSql, fieldValueList, false);
		                throw e;
	                }
                }
                
                // Once keyRepeatError is set, a record with no source key value goes to the insert
                // branch whatever the count said. A plain Record that binds at least one key
                // always has hasOriginalNull true, so every such record is inserted.
                if(this.keyRepeatError && hasOriginalNull){
                	insert = true;
                }
                
                // One parameter counter serves whichever of insert or update runs. typeError is
                // the change flag: it starts true for records that are not UPRecords, so those are
                // always written, and for an UPRecord it becomes true only when a bound value
                // differs from its source.
                int insertParamIndex=0;
                boolean typeError= ur == null;
                boolean hasAllNull = true;
                // Filled only when a listener is present: the type of each bound parameter, and
                // the bound values by field name with keys and non-keys kept apart.
                ArrayList typeList = new ArrayList();
                HashMap recordAllPrimary = new HashMap();
                HashMap recordOtherPrimary = new HashMap();
                HashMap recordKeyPrimary = new HashMap();
                
                if(insert){
                    //do insert;
                	fieldValueList.clear();
                    // The insert statement is prepared for the first record that needs it and
                    // reused afterwards.
                    if(insertPreparedStatement == null){
                        insertPreparedStatement = con.prepareStatement(insertSql.toString());
                    }
                    boolean allPrimary = true;
                    // A new record has no source of its own to differ from, so it is always written.
                    if(ur != null && ur.status(null) == UPRecord.S_NEW){
                        typeError = true;
                    }
                    // Binds the insert parameters in field order. Fields whose first type is 102
                    // and fields whose function has no ? are skipped, and blank expressions take
                    // no parameter.
                    for(int j=0;j<fieldNum;j++){
                        FieldUpdateProperty field = this.fieldUpdateProperties[j];
                        String exprs [] = field.getParamExps();
                        byte pType [] = field.getParamTypes();
                        if(pType!=null && pType[0] == 102){
                        	continue;
                        }
                        String functionName = field.getDBFunction();
                        if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
                        	continue;
                        }
                        if (exprs == null || exprs.length == 1 && exprs[0].trim().length() < 1) {
                            exprs = new String[1];
                            exprs[0] = field.getFieldName();
                        }
                        int exprLen = exprs == null ? 0 : exprs.length;
                        for(int k=0;k<exprLen;k++){
                            String exprStr = exprs[k];
                            if(exprStr == null || exprStr.trim().length() == 0){
                                continue;
                            }
                            insertParamIndex++;
                            Expression exp=new Expression(ctx,exprStr);
                            Object val = r.calc(exp,ctx);

                            // allPrimary stays true only while every bound value belongs to a key
                            // field; hasAllNull turns false as soon as one non-key value is
                            // non-null.
                            if(!field.isPrimary()){
                                allPrimary = false;
                                if(val != null){
                                    hasAllNull = false;
                                }
                            }
                            if(val instanceof String && transByDB) {
    	                        SQLTool.setObject(dbType, insertPreparedStatement, insertParamIndex, val, fromCharSet, toCharSet);
                            }else{
    	                        SQLTool.setObject(dbType, insertPreparedStatement, insertParamIndex, val, pType[k]);
                            } 
                                
                            fieldValueList.add(val);
                            if(listener != null){
                            	typeList.add(new Integer(pType[k]));
                            	if(field.isPrimary()){
                            		recordAllPrimary.put(field.getFieldName(), val);
                            	}else{
                            		recordOtherPrimary.put(field.getFieldName(), val);
                            	}
                            }
                            //判断是否字段需要更新
                            
                            if(ur != null){
                            	//取原始值为null，为默认值
                            	Object originalV = ur.calcBySource(exp, ctx);
                            	// When the source is non-null and prints as a non-empty string, a
                            	// null current value or a Variant.compare result other than 0
                            	// counts as a change; if the comparison throws, the two string
                            	// forms are compared instead. When the source is null or prints as
                            	// empty, any non-null current value counts as a change. Source 5
                            	// with current 5 is unchanged, while source "" with current "a" is
                            	// changed.
                            	if(originalV != null && originalV.toString().length() > 0){
                            		try{
                            			if(val == null){
                            				typeError = true;
                            			}else if(Variant.compare(val, originalV) != 0){
	                            			typeError = true;
	                            		}
                            		}catch(Throwable t){
                            			if(val == null){
                            				typeError = true;
	                            		}else if(!val.toString().equals(originalV.toString())){
	                            			typeError = true;
                            			}
                            		}
                            	}else{
                            		if(val != null){
                            			typeError = true;
                            		}
                            	}
                            	
                            }
                            
                        }
                    }
                    
                    //非主键字段的值全为空时停止保存
                    if(hasAllNull && !allPrimary){
                    	// This row is skipped when every non-key value is null and at least one
                    	// non-key field exists.
                    	continue;
                    }
                    
                    // The insert runs only when typeError is set, which means the record is not a
                    // UPRecord, is new, or has at least one bound value that differs from the
                    // record's source value. saveDataByProcessor set to true also suppresses the
                    // write.
                    if(!saveDataByProcessor && typeError){
	                    try{
		                    // Debug logging happens only after the statement succeeds; a failure
		                    // is logged at error level in the catch below and rethrown, which
		                    // rolls the whole call back.
		                    insertPreparedStatement.executeUpdate();
		                    if (Logger.isDebugLevel()) {
		                    	logSql(insertSql, fieldValueList, true);
		                    }
	
		                    // For each primary key of type 102, reads the column's largest value
		                    // with select max(...) on the same connection and transaction, then
		                    // stores it into the record as an Integer. If the table's largest id
		                    // is now 42, the record's id becomes 42. Keys whose function has no ?
		                    // are skipped.
		                    if(this.generatedKeyRetrieved){
		                        for(int j=0;j<fieldNum;j++){
		                            FieldUpdateProperty field = this.fieldUpdateProperties[j];
		                            if(field.isPrimary()){
		                                String functionName = field.getDBFunction();
		                                if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
		                                	continue;
		                                }
		                                //继续，需要返回新生成的值。
		                                byte pType [] = field.getParamTypes();
		                                if(pType!=null && pType[0] == 102){
		                                    //查询新生成的值，返回在record中
		                                    StringBuffer genKeyBuf = new StringBuffer();
		                                    genKeyBuf.append("select max(");
		                                    genKeyBuf.append(field.getFieldName());
		                                    genKeyBuf.append(") from  ");
		                                    genKeyBuf.append(tbName);
		                                    
		                                    PreparedStatement getKeyPreparedStatement = con.prepareStatement(genKeyBuf.toString());
		                                    try{
		                                        ResultSet rs = getKeyPreparedStatement.executeQuery();
		                                        rs.next();
		                                        int keyValue = rs.getInt(1);
		                                        rs.close();
		                                        r.set(field.getFieldName(), Integer.valueOf(keyValue));
		                                    }finally{
		                                        getKeyPreparedStatement.close();
		                                    }
		                                }
		                            }
		                        }
		                    }
	                    }catch(Exception e){
	                    	logSql(insertSql, fieldValueList, false);
		                    throw e;
	                    }
                    }
                }else{
                    //do update;
                	fieldValueList.clear();
                    // The update statement is prepared on first use and reused for later records.
                    if(updatePreparedStatement == null){
                        updatePreparedStatement = con.prepareStatement(updateSql.toString());
                    }
                    // Binds the set-clause parameters with current values in field order. Only
                    // primary fields of type 102 are skipped here, which matches the set clause
                    // built above, and so are fields whose function has no ?.
                    updateFieldLoop:
                    for(int j=0;j<fieldNum;j++){
                        FieldUpdateProperty field = this.fieldUpdateProperties[j];
                        String exprs [] = field.getParamExps();
                        if (exprs == null || exprs.length == 1 && exprs[0].trim().length() < 1) {
                            exprs = new String[1];
                            exprs[0] = field.getFieldName();
                        }
                        byte pType [] = field.getParamTypes();
                        if(field.isPrimary() && pType!=null && pType[0] == 102){
                            continue;
                        }
                        String functionName = field.getDBFunction();
                        if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
                            continue;
                        }
                        int exprLen = exprs == null ? 0 : exprs.length;
                        for(int k=0;k<exprLen;k++){
                            String exprStr = exprs[k];
                            Expression exp=new Expression(ctx,exprStr);
                            if(exprStr == null || exprStr.trim().length() == 0){
                                continue;
                            }
                            insertParamIndex++;
                            Object val = r.calc(exp,ctx);
                            if(val instanceof String && transByDB) {
    	                        SQLTool.setObject(dbType, updatePreparedStatement, insertParamIndex, val, fromCharSet, toCharSet);
                            }else{
    	                        SQLTool.setObject(dbType, updatePreparedStatement, insertParamIndex, val, pType[k]);
                            }
                            
                            fieldValueList.add(val);
                            if(listener != null){
                            	typeList.add(new Integer(pType[k]));
                            	if(field.isPrimary()){
                            		recordAllPrimary.put(field.getFieldName(), val);
                            	}else{
                            		recordOtherPrimary.put(field.getFieldName(), val);
                            	}
                            }
                            // Same change check as in the insert branch; an edited key also counts
                            // as a change, since keys other than type 102 are in the set clause.
                            if(ur != null){
                            	//取原始值为null，为默认值
                            	Object originalV = ur.calcBySource(exp, ctx);
                            	if(originalV != null && originalV.toString().length() > 0){
                            		try{
                            			if(val == null){
                            				typeError = true;
                            			}else if( Variant.compare(val, originalV) != 0){
                            				typeError = true;
		                            	}
			                        }catch(Throwable t){
                            			if(val == null){
                            				typeError = true;
                            			}else if(!val.toString().equals(originalV.toString())){
                 	        				typeError = true;
                            			}
			                        }
	                            }else{
                            		if(val != null){
                            			typeError = true;
                            		}
	                            }
                            } 
                        }
                    }//end updateFieldLoop;
                    // Binds the where-clause key parameters after the set clause, continuing the
                    // same counter. For an UPRecord the source value is used, so the row is found
                    // under its stored key: for fields id and name with source id 7 and current id
                    // 9, parameter 1 is 9, parameter 2 is the name and parameter 3 is 7. Keys of
                    // type 102 are bound here because they are in the where clause.
                    for(int j=0;j<fieldNum;j++){
                        FieldUpdateProperty field = this.fieldUpdateProperties[j];
                        if(!field.isPrimary()){
                            continue;
                        }
                        String functionName = field.getDBFunction();
                        if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
                            continue;
                        }
                        String exprs [] = field.getParamExps();
                        byte pType [] = field.getParamTypes();
                        if (exprs == null || exprs.length == 1 && exprs[0].trim().length() < 1) {
                            exprs = new String[1];
                            exprs[0] = field.getFieldName();
                        }
                        int exprLen = exprs == null ? 0 : exprs.length;
                        for(int k=0;k<exprLen;k++){
                            String exprStr = exprs[k];
                            if(exprStr == null || exprStr.trim().length() == 0){
                                continue;
                            }
                            Expression exp=new Expression(ctx,exprStr);
                            insertParamIndex ++;
                            Object val = null;
	                        if(ur != null){
	                        	val = ur.calcBySource(exp, ctx);
	                        }else{
	                        	val = r.calc(exp,ctx);
	                        }
                            if(val instanceof String && transByDB) {
    	                        SQLTool.setObject(dbType, updatePreparedStatement, insertParamIndex, val, fromCharSet, toCharSet);
                            }else{
    	                        SQLTool.setObject(dbType, updatePreparedStatement, insertParamIndex, val, pType[k]);
                            }
                                
                            fieldValueList.add(val);
                            if(listener != null){
                            	typeList.add(new Integer(pType[k]));
                            	recordKeyPrimary.put(field.getFieldName(), val);
                            }
                        }
                    }
                    //转换主键，相同不更新
                    if(!saveDataByProcessor && typeError){
	                    try{
		                    // Runs only for a record that is not an UPRecord or whose bound values
		                    // differ from its source, and never while saveDataByProcessor is true.
		                    updatePreparedStatement.executeUpdate();
		                    if (Logger.isDebugLevel()) {
		                    	logSql(updateSql, fieldValueList, true);
		                    }
	                    }catch(Exception e){
	                    	logSql(updateSql, fieldValueList, false);
		                    throw e;
	                    }
                    }
                }
            }//end of row push.
 			// Only an UPTable has a delete buffer; its records are deleted after all rows have
 			// been written, inside the same transaction. The delete statement is prepared whenever
 			// the table is an UPTable, even if the buffer is empty.
 			if(isUPTable == true){
 				UPTable bData = (UPTable)srcCds;
 				Sequence dCds = bData.getDeleteBuffer();
 				int delNum = (dCds == null ? 0 : dCds.length());
 				deletePreparedStatement = con.prepareStatement(deleteSQL.toString());
	            for(int i=0;i<delNum;i++){
	                 Object obj = dCds.get(i+1);
	                 UPRecord record = null;
	                 if(obj instanceof UPRecord){
	                	 record = (UPRecord)obj;
	                 }
	                 if(record == null){
	                    continue;
	                 }
	                 
	                 ArrayList fieldValueList = new ArrayList();
	                 int paramIndex = 0;
	                 boolean hasKeyNull = false;
	                 boolean hasKeyDBAuto = false;
	                 int fieldNum = this.fieldUpdateProperties == null ? 0 : this.fieldUpdateProperties.length;
	                 // Binds each deleted record's key to both the count query and the delete
	                 // statement at the same indexes, preferring the source value and falling back
	                 // to the current one. The skip rules match the row key loop, and meeting a
	                 // type-102 key here also sets keyRepeatError.
	                 for(int j=0;j<fieldNum;j++){
	                 	FieldUpdateProperty field = this.fieldUpdateProperties[j];
	                 	if(!field.isPrimary()){
	                 		continue;
	                 	}
	                 	String functionName = field.getDBFunction();
	                 	if(functionName != null && functionName.trim().length() > 0 && functionName.indexOf("?") < 0){
	                 		continue;
	                 	}
	                 	String exprs [] = field.getParamExps();
	                 	if (exprs == null || exprs.length == 1 && exprs[0].trim().length() < 1) {
	                 		exprs = new String[1];
	                 		exprs[0] = field.getFieldName();
	                 	}
	                 	byte pType [] = field.getParamTypes();
	                 	int exprLen = exprs == null ? 0 : exprs.length;
	                 	if(pType != null && pType[0] == 102){
	                 		hasKeyDBAuto = true;
	                 		this.setKeyRepeatError(true);
	                 	}
	                 	for(int k=0;k<exprLen;k++){
	                 		paramIndex ++;
	                 		String exprStr = exprs[k];
	                 		Expression exp=new Expression(ctx,exprStr);
	                 		Object val = record.calc(exp,ctx);
	                 		if(val == null && (functionName == null || functionName.trim().length() == 0)){
	                 			hasKeyNull = true;
	                 			break;
	                 		}
	                 		
	                 		Object originalVal = null;
	                 		if(record != null){
	                 			originalVal = record.calcBySource(exp, ctx);
	                 		}
	                 		
	                 		if(originalVal == null){
	                 			originalVal = val;
	                 		}
	                 		if(originalVal instanceof String && transByDB) {
	                 			SQLTool.setObject(dbType, preparedStatement, paramIndex, originalVal, fromCharSet, toCharSet);
	                 			SQLTool.setObject(dbType, deletePreparedStatement, paramIndex, originalVal, fromCharSet, toCharSet);
	                 		}else{
	                 			SQLTool.setObject(dbType, preparedStatement, paramIndex, originalVal, pType[k]);
	                 			SQLTool.setObject(dbType, deletePreparedStatement, paramIndex, originalVal, pType[k]);
	                 		} 
	                 		
	                 		fieldValueList.add(originalVal);
	                 	}
	                 	if(hasKeyNull){
	                 		break;
	                 	}
	                 }
	                 // As in the row loop, a null key without a type-102 key skips this entry; later
	                 // entries in the delete buffer are still deleted.
	                 if(hasKeyNull && !hasKeyDBAuto){
	                 	continue;
	                 }
	                 try{
		                 resultSet = preparedStatement.executeQuery();
		                 resultSet.next();
		                 int count = resultSet.getInt(1);
		                 // The delete runs only when the count query finds the key, so a buffered
		                 // record that was never stored issues no delete.
		                 if(count > 0){
		                 	deletePreparedStatement.execute();
		                 }
	                 }catch(Exception e){
	                 	logSql(selectSql, fieldValueList, false);
	                 	throw e;
	                 }
	            }
 			}
            
        }catch(Exception ec){
            // Any failure rolls back everything done in this call. A failed rollback is only
            // printed, and the original exception is rethrown wrapped in a RuntimeException.
            try{
                con.rollback();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            throw new RuntimeException(ec);
        }finally{
            // afterUpdate runs on success and on failure, before the statements are closed and
            // before the commit.
            if(listener != null){
            	listener.afterUpdate(ctx, srcCds);
            }
            try{
	            if(resultSet != null){
	            	resultSet.close();
                }
	            
	            if(preparedStatement != null){
	            	preparedStatement.close();
	            }
	            if(deletePreparedStatement != null){
	            	deletePreparedStatement.close();
	            }
	            if(insertPreparedStatement != null){
	            	insertPreparedStatement.close();
	            }
	            if(updatePreparedStatement != null){
	            	updatePreparedStatement.close();
	            }
                // The commit happens only when autoCommit is true; after a rollback in the catch
                // block nothing is left to commit. An exception thrown in this block replaces any
                // exception already on its way out.
                if(autoCommit){
                	con.commit();
                }
            }catch (Exception ee){
                throw new RQException(ee.getMessage(),ee);
            }
        }
    }
 
    /**
     * Writes a version byte of 1 and then the table name, schema, field properties and listener
     * name, in the order readExternal reads them; the three boolean flags are not written.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeByte(1);
        out.writeObject(this.tableName);
        out.writeObject(this.schema);
        out.writeObject(this.fieldUpdateProperties);
        out.writeObject(this.updateListener);
    }
       
 
}
