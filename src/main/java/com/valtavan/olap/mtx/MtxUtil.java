/*
 * Static helpers shared by the matrix code. They look up 1-based dimension and measure positions
 * by name, and expand each measure into one entry per calculation type (titles, opts, decimal
 * digits) so those arrays line up. They also build expression strings that locate a source row's
 * dimension value, registering the series they use as context parameters. dealQuote rewrites table
 * and field names in SQL for databases configured to quote them, and getDBObject opens a database
 * object from the context or the environment.
 */
package com.valtavan.olap.mtx;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Env;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.regex.Pattern;

public class MtxUtil {
	
	/**判断指定演算类型是否在允许的演算类型数组里
	 * @param allType 运算类型数组
	 * @param type 指定类型
	 * @return boolean
	 */
	static private boolean isTypeIncluded(byte[] allType,byte type){
		if(allType == null){
			return true;
		}
		for(int i=0;i<allType.length;i++){
			if(allType[i] == type){
				return true;
			}
		}
		return false;
	}
	
	/**根据数据库接口类型处理可能存在的表名或字段名兼容保留字
	 * @param dbName 数据库名
	 * @param sql 数据库查询的SQL
	 * @param allNames 包含SQL里的所有表名、字段名
	 * @param context Context
	 * @return String
	 */
	public static String dealQuote(String dbName,String sql,Set allNames,Context context){
		// Without a session for dbName, or when its DBConfig does not ask for quoting, the SQL
		// comes back unchanged.
		DBSession ss = context.getDBSession(dbName);
		if(ss == null){
			return sql;
		}
		//判断是否要加双引号
		boolean isAddTilde = false;
		DBInfo info = ss.getInfo();
		if(info instanceof DBConfig){
			isAddTilde = ((DBConfig)info).isAddTilde();
		}
		if(isAddTilde){
			Comparator c = new Comparator(){
				public int compare(Object o1, Object o2) {
					return o2.toString().length() - o1.toString().length();
				}			
			};		
			//将所有名称按照长度从大到小排序
			ArrayList al = new ArrayList();
			al.addAll(allNames);
			Collections.sort(al, c);		
			
			// Names are first replaced, longest first, by numbered placeholders, and then each
			// placeholder by ss.getField(name), so text produced by getField is never searched for
			// names. For example, with names id and order_id, order_id becomes _0_ and id becomes
			// _1_, then each placeholder is swapped for its field form. A match must not touch a
			// letter, digit or underscore on either side.
			for(int i=0;i<al.size();i++){
				String name = al.get(i).toString();
				sql = sql.replaceAll("(?<![\\p{L}\\p{N}_])" + Pattern.quote(name) + "(?![\\p{L}\\p{N}_])", "_"+i+"_");
			}
			for(int i=0;i<al.size();i++){
				String name = al.get(i).toString();
				sql = sql.replaceAll("(?<![\\p{L}\\p{N}_])_"+i+"_(?![\\p{L}\\p{N}_])",ss.getField(name));
			}
			return sql;
		}else{
			return sql;
		}		
	}
	
	/**获取运算数组的数值，按各运算类型置位
	 * @param meaTypes 运算数组
	 * @return long
	 */
	public static long getCalcs(byte[] meaTypes){
		long calcs = 0;
		if(meaTypes == null || meaTypes.length == 0){
			return calcs;
		}else{
			for(int i=0;i<meaTypes.length;i++){
				calcs = GM.setBitByPos(calcs, meaTypes[i], true);
			}
		}
		return calcs;
	}
	
	/**根据数据源和名字生成对应的DBObject实例
	 * @param ctx Context
	 * @param dbName 数据源名称
	 * @return DBObject
	 */
	public static DBObject getDBObject(Context ctx,String dbName){
		DBObject tmpdbo = null;
		try{
			if(tmpdbo==null){
				DBSession dbSession = ctx.getDBSession(dbName);
				if(dbSession!=null){
					tmpdbo = new DBObject(dbSession);
				}
				if(tmpdbo==null){
					if(Env.getDBSessionFactory(dbName)!=null){
						tmpdbo = new DBObject(Env.getDBSessionFactory(dbName).getSession());
					}
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return tmpdbo;
	}
	
	/**获取度量数组的小数位精度
	 * @param meas Measure[]
	 * @return int[]
	 */
	public static int[] getDecimalDigitsByMeasures(Measure[] meas){
		if(meas == null || meas.length == 0){
			return null;
		}else{
			IntArrayList decimalDigits = new IntArrayList();
			for(int i=0;i<meas.length;i++){
				byte[] calcTypes = meas[i].getCalcTypes();
				if(calcTypes == null){
					continue;
				}else{
					for(int j=0;j<calcTypes.length;j++){
						if(calcTypes[j] == 0){
							decimalDigits.addInt(0);
						}else{
							decimalDigits.addInt(meas[i].getDecimalPrecision());
						}
					}
				}				
			}
			return decimalDigits.toIntArray();
		}
	}
	
	/**根据指定名获取维对象
	 * @param dims 所有维
	 * @param dimName 指定维名
	 * @return Dimension
	 */
	public static Dimension getDimensionByName(Dimension[] dims,String dimName){
		// A missing name gives -1 - 1 = -2, so null is returned.
		int index = getDimensionIndexByName(dims, dimName)-1;
		if(index < 0){
			return null;
		}else{
			return dims[index];
		}
	}
	
	/**根据指定名获取维数组索引，从1开始算，找不到则返回-1
	 * @param dims 所有维数组
	 * @param dimName 指定维名
	 * @return int
	 */
	public static int getDimensionIndexByName(Dimension[] dims,String dimName){
		int index = -1;
		if(dims == null){
			return index;
		}
		for(int i=0;i<dims.length;i++){
			if(dims[i].getName().equalsIgnoreCase(dimName)){
				return i+1;
			}
		}
		return index;
	}
	
	/**根据指定的维数组获取其在主数据表维数组中的索引，从1开始，找不到则为-1
	 * @param totalDims 主数据表所有维数组
	 * @param analyzeDims 待分析维数组
	 * @return int[]
	 */
	public static int[] getDimensionIndices(Dimension[] totalDims,Dimension[] analyzeDims){
		if(analyzeDims == null){
			return null;
		}
		int size = analyzeDims.length;
		int[] dimIndices = new int[size];
		for(int i=0;i<size;i++){
			dimIndices[i] = getDimensionIndexByName(totalDims, analyzeDims[i].getName());
		}
		return dimIndices;
	}
	
	/**获取维对应的数据集取值表达式
	 * @param mapType 取值映射类型
	 * @param dimMap 维表达式
	 * @param dimName 维名
	 * @param hSeries 降维后维所对应的数据
	 * @param context Context
	 * @param isSorted 主库维是否与键值升序保持一致
	 * @param pSort hSeries的排序号，仅对需要排序时生效
	 * @return Expression
	 */
	public static Expression getDimensionMapExp(byte mapType,Object dimMap,String dimName,Sequence hSeries,Context context,boolean isSorted,Sequence pSort){
		String exp = getDimensionMapExpStr(mapType, dimMap, dimName, hSeries, context, null,isSorted,pSort);
		return new Expression(context,exp);
	}
	
	/**返回获取维对应的数据集取值表达式
	 * @param mapType 取值映射类型
	 * @param dimMap 维表达式
	 * @param dimName 维名
	 * @param hSeries 降维后维所对应的数据
	 * @param context
	 * @param posSeries 取值定位对应的排列，对各分量值进行预处理
	 * @param isSorted 主库维值域是否与键值升序保持一致
	 * @param pSort 排序号，仅在需要排序时生效
	 * @return
	 */
	public static String getDimensionMapExpStr(byte mapType,Object dimMap,String dimName,Sequence hSeries,Context context,Sequence posSeries,
			boolean isSorted,Sequence pSort){
		dimName = Math.abs(dimName.hashCode())+""; //变量名不以“-”开头
		String exp = null;
		
		switch(mapType){
			case 1:
				exp = "~."+((MtxMapIndex)dimMap).getSrcColName();
				break;
			case 2:
			case 4:
				// The optimized forms are used only when hSeries has more than 10 members. For
				// example, with key columns a and b, prefix 7 and sorted data, the expression is
				// 7_h.pfind@b([~.a,~.b]).
				boolean isNeedOptimize = hSeries.count()>10;
				context.setParamValue(dimName+"_h", hSeries);
				String[] srcColNames = null;				
				String keyExp;
				
				if(dimMap instanceof MtxMapKey){
					srcColNames = ((MtxMapKey)dimMap).getSrcColNames();
				}else{
					// A plain String dimMap is treated as a single key column.
					srcColNames = new String[]{(String)dimMap};
				} 
				
				if(isNeedOptimize){ //值域很大的情况下才做优化
					if(isSorted){ //主库取数已排好序（但不一定是唯一的）
						keyExp = buildSrcColExp(srcColNames);
						exp = dimName+"_h.pfind@b("+keyExp+")";
					}else{ //主库取数未排好序
						// Unsorted data is looked up in hSeries reordered by pSort, and the found
						// position is mapped back through pSort with m().
						context.setParamValue(dimName+"_psort", pSort);
						Sequence sortedH = hSeries.get(pSort);
						context.setParamValue(dimName+"_sorted", sortedH); //排序后的主表数据，非唯一
						
						keyExp = buildSrcColExp(srcColNames); //取数据
						exp = dimName+"_psort.m("+dimName+"_sorted.pfind2@b("+keyExp+"))";
					}
				}else{ //值域很小时再取一次
					keyExp = buildSrcColExp(srcColNames); //取数据
					exp = dimName+"_h.pfind("+keyExp+")";
				}
				break;
			case 3:				
				exp = ""+((MtxMapConst)dimMap).getPosition();
		}

		// For example, prefix 7 and type 1 on column c give 7_pos.m(~.c).
		if(posSeries != null){
			String tmp = dimName+"_pos";
			context.setParamValue(tmp, posSeries);
			exp = tmp +".m("+exp+")";
		}
		return exp;
	}
	
	/**获取维表达式
	 * @param mapType 维对应数据集的取值方式，即维表达式
	 * @param dimMap 维表达式
	 * @return String
	 */
	public static String getDimensionMapOptStr(byte mapType, Object dimMap){
		// Only types 2 and 4 give a key expression; other types return null.
		String exp = null;		
		switch(mapType){
			case 2:
			case 4:
				String[] srcColNames = null;
				if(dimMap instanceof MtxMapKey){
					srcColNames = ((MtxMapKey)dimMap).getSrcColNames();
				}else{
					srcColNames = new String[]{(String)dimMap};
				}
				exp = buildSrcColExp(srcColNames);
				break;
		}
		return exp;
	}
	
	/**获取各个主库维的维值个数
	 * @param dims 来自主数据表的所有维值集合
	 * @param n 本次分析的维数量
	 * @param posSeries 本次分析各维的定位序列集合，可以为空
	 * @param context 
	 * @return int[]
	 */
	public static int[] getDimensionSizes(Dimension[] dims,int n,Sequence[] posSeries,Context context){
		int[] dimSizes = new int[n];
		Sequence pos;
		for(int i=0;i<n;i++){
			if(posSeries == null){
				pos = dims[i].calcHSeries(context);
				dimSizes[i] = pos.length();
			}else{
				pos = posSeries[i];
				dimSizes[i] = ((Number)pos.max()).intValue();
			}
		}
		return dimSizes;
	}
	
	/**
	 * One column gives ~.a, several give a list such as [~.a,~.b]; the array must hold at least
	 * one name.
	 */
	static private String buildSrcColExp(String[] mapSrcCols){
		String srcExp;		
		if(mapSrcCols.length > 1){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for(int i=0;i<mapSrcCols.length;i++){
				if(i>0){
					sb.append(",");
				}
				sb.append("~."+mapSrcCols[i]);
			}
			sb.append("]");
			srcExp = sb.toString();
		}else{
			srcExp = "~."+mapSrcCols[0];
		}
		return srcExp;
	}
	
	/**获得度量的表达式，供计算使用：
	 * @param measures
	 * @param isGetMatrixExp 是否要获取度量矩阵中度量名下的度量表达式
	 * @return
	 */
	public static Expression[] getMeasureExps(Measure[] measures,boolean isGetMatrixExp){
		String[] meaNames = splitMeasureTitles(measures,isGetMatrixExp);
		int size = meaNames.length;
		Expression[] meaExps = new Expression[size];
		for(int i=0;i<size;i++){
			meaExps[i] = new Expression(meaNames[i]);
		}
		return meaExps;
	}
	
	/**根据指定的度量标题获取度量数组里相对应的下标，从1开始算起，找不到则返回-1
	 * @param meas 度量数组
	 * @param meaTitle 指定度量名称
	 * @return int
	 */
	public static int getMeasureIndexByTitle(Measure[] meas,String meaTitle){
		int index = -1;
		if(meas == null){
			return index;
		}
		for(int i=0;i<meas.length;i++){
			if(meas[i].getTitle().equalsIgnoreCase(meaTitle)){
				return i+1;
			}
		}
		return index;
	}
	
	/**根据指定的度量名列表，从主库的所有度量中获取对应的下标(从索引1起算)
	 * @param totalMeasures 主库的所有度量
	 * @param analyzeMeasures 需要运算处理的度量数组
	 * @return int[]
	 */
	public static int[] getMeasureIndices(Measure[] totalMeasures,Measure[] analyzeMeasures){
		if(analyzeMeasures == null){
			return null;
		}
		int size = analyzeMeasures.length;
		int[] meaIndices = new int[size];
		for(int i=0;i<size;i++){
			meaIndices[i] = getMeasureIndexByTitle(totalMeasures,analyzeMeasures[i].getTitle());
		}
		return meaIndices;
	}
	
	/**获得该度量演算类型
	 * @param calcType
	 * @return
	 */
	public static String getMeasureOpt(byte calcType){
		String calcStr = "";
		switch(calcType){
			case 0:
				calcStr += '0';
				break;
			case 1:
				calcStr += '1';
				break;
			case 2:
				calcStr += '2';
				break;
			case 62:
				calcStr += 'i';
				break;
			case 63:
				calcStr += 'a';
				break;
		}
		return calcStr;
	}
	
	/**获得各个度量对应的演算类型，每个度量的每种演算类型依次对应一个元素，
	 * 取值见getMeasureOpt
	 * @param measures
	 * @return
	 */
	public static String[] getMeasureOpts(Measure[] measures){
		if(measures == null || measures.length == 0){
			return null;
		}else{
			ArrayList opts = new ArrayList();
			for(int i=0;i<measures.length;i++){
				byte[] calcTypes = measures[i].getCalcTypes();
				for(int j=0;j<calcTypes.length;j++){
					String opt = getMeasureOpt(calcTypes[j]);
					opts.add(opt);
				}
			}
			String[] strOpts = new String[opts.size()];
			for(int i=0;i<opts.size();i++){
				strOpts[i] = (String)opts.get(i);
			}
			return strOpts;
		}
	}
	
	/**按给定的序号(从1起)依次取度量
	 * @param measures 所有度量
	 * @param meaIndices 给定序号数组
	 * @return Measure[]
	 */
	public static Measure[] getMeasuresByIndices(Measure[] measures,int[] meaIndices){
		Measure[] meas = new Measure[meaIndices.length];
		for(int i=0;i<meaIndices.length;i++){
			meas[i] = measures[meaIndices[i]-1];
		}
		return meas;
	}
	
	/**获取sql数据源的度量索引数组：从1开始，找不到则为-1
	 * @param totalMeas 主库的所有度量
	 * @param analyzeMeas 待分析的度量列表
	 * @return int[]
	 */
	public static int[] getSqlMeasureIndices(Measure[] totalMeas,Measure[] analyzeMeas){
		if(analyzeMeas == null){
			return null;
		}
		int size = analyzeMeas.length;
		int[] meaIndices = new int[size];
		for(int i=0;i<size;i++){
			meaIndices[i] = getMeasureIndexByTitle(totalMeas,analyzeMeas[i].getTitle());
		}
		return meaIndices;
	}
	
	public static boolean mtxFile2Mtxg(String oldMtxFile){
		return false;
	}
	
	/**拆分度量标题（具体到演算类型），有些度量演算类型不同，但标题相同：
	 * @param measures 配置的度量集合
	 * @param isAppendSuffix 是否对标题加后缀
	 * @param mapMeasures 允许的演算类型所在的度量集合，为空时全部允许
	 * @return String[]
	 */
	public static String[] splitMeasureTitles(Measure[] measures,boolean isAppendSuffix,Measure[] mapMeasures){
		ArrayList names = new ArrayList();
		for(int i=0;i<measures.length;i++){
			String colTitle = measures[i].getTitle();
			byte[] calcTypes = measures[i].getCalcTypes();
			byte[] mapTypes = null;
			if(mapMeasures!=null){
				mapTypes = mapMeasures[i].getCalcTypes();
			}
			for(int j=0;j<calcTypes.length;j++){
				if(isAppendSuffix){
					if(isTypeIncluded(mapTypes, calcTypes[j])){ //只有配表包含的演算类型才取
						names.add(suffixMeasureName(colTitle, calcTypes[j]));
					}else{
						names.add("");
					}					
				}else{
					names.add(colTitle);
				}			
			}
		}
		String[] strNames = new String[names.size()];
		for(int i=0;i<strNames.length;i++){
			strNames[i] = (String)names.get(i);
		}
		return strNames;
	}
	
	public static String[] splitMeasureTitles(Measure[] measures,boolean isAppendSuffix){
		return splitMeasureTitles(measures,isAppendSuffix,null);
	}
	
	/**对指定度量加后缀，供计算用，形如M<标题哈希>_<演算类型>
	 * @param title 配置度量标题
	 * @param calcType 演算类型
	 * @return String
	 */
	public static String suffixMeasureName(String title,byte calcType){
		// The title is replaced by its hash, so a title whose hash is -5 with type 62 gives M5_i;
		// titles with equal hashes give equal names.
		title = "M"+Math.abs(title.hashCode());
		return title+"_"+getMeasureOpt(calcType);
	}

}
