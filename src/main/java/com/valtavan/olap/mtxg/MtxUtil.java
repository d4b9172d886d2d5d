/*
 * Static helpers that turn a matrix's dimension and measure definitions into evaluator expression
 * strings and SQL aggregation queries. getSQLString builds one SELECT over the mapped source
 * table. Dimension source columns become the select, group-by and order-by columns, and measures
 * become aggregates or raw expressions aliased through suffixMeasureName or getMeasureAlias. A
 * split dimension can turn that query into one per member, and every finished query passes through
 * dealQuote. getDimensionMapExpStr stores its data sequences as context parameters named from a
 * hash of the dimension name, so its string is only usable with that same context. The name and
 * title lookups return 1-based positions, or -1 when absent, so callers subtract one.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.app.common.Section;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.DBTypes;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Logger;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: MTX工具类
 * </p>
 */

public class MtxUtil {
	
	/**
	 * 判断该聚合运算类型是否已包含在聚合子集中
	 * 
	 * @param allType 聚合子集
	 * @param type 指定的运算类型
	 * @return boolean
	 */
	private static boolean isTypeIncluded(byte allType[], byte type) {
		// A null subset means no filter, so every type counts as included; this is what lets
		// splitMeasureTitles work without mapMeasures.
		if( allType == null) return true;
		for (int i = 0; i < allType.length; i++) {
			if (allType[i] == type) {
				return true;
			}
		}
		return false;
	}
	
	//替换sql字符串，若ss字段名有引号则加
	public static String dealQuote(String dbName, String sql, Set allNames, Context context){
		DBSession ss = context.getDBSession(dbName);
		// With no session for dbName, the SQL is returned untouched.
		if(ss == null) return sql;
		//若是dbConfig类型则添加引号
		boolean isAddTilde = false;
		DBInfo info = ss.getInfo();
		// Only a DBConfig can switch quoting on; any other DBInfo leaves isAddTilde false and the
		// SQL is returned unchanged.
		if(info instanceof DBConfig){
			isAddTilde = ((DBConfig)info).isAddTilde();
		}
		if(isAddTilde){
			//排序不防被替换的字符为子字符串出错
			Comparator c = new Comparator(){
				public int compare(Object o1, Object o2) {
					return o2.toString().length() - o1.toString().length();
				}
			};
			ArrayList al = new ArrayList();
			al.addAll(allNames);
			Collections.sort(al, c);
			
			String name;
			for(int i=0;i<al.size();i++){
				name = al.get(i).toString();
				// First pass: each whole name becomes a placeholder _i_, where i is its sorted
				// position. The lookarounds reject a letter, digit or underscore on either side,
				// and Pattern.quote makes the name literal. For example, with names [price, qty],
				// "select price,qty" becomes "select _0_,_1_".
				sql = sql.replaceAll("(?<![\\p{L}\\p{N}_])" + Pattern.quote(name) + "(?![\\p{L}\\p{N}_])", "_"+i+"_");
			}

			// Second pass: placeholders are swapped for ss.getField output. Doing this separately
			// means text inserted for one name is never matched again by a later name.
			for(int i=0;i<al.size();i++){
				name = al.get(i).toString();
				sql = sql.replaceAll("(?<![\\p{L}\\p{N}_])_"+i+"_(?![\\p{L}\\p{N}_])", ss.getField(name));
			}

			return sql;

		}else{
			return sql;
		}
	}
	
	/**
	 * 从名字含扩展名的文件中提取文件名
	 * 
	 * @param filePath 文件路径，可以含路径或为相对路径
	 * @return String 文件名
	 */
	public static String extractFileName(String filePath) {
		// The directory is dropped and the name is cut at its first dot, so "data/sales.v1.mtx"
		// gives "sales". A name with no non-dot character makes nextToken throw
		// NoSuchElementException.
		java.util.StringTokenizer st = new java.util.StringTokenizer(new File(
				filePath).getName(), ".");
		return st.nextToken();
	}
	
	/**
	 * 计算聚合子集
	 * 
	 * @param meaTypes 聚合运算类型数组
	 * @return long 聚合子集
	 */
	public static long getCalcs(byte meaTypes[]) {
		long calcs = 0L;
		// Null or empty input gives 0, meaning no calculations.
		if (meaTypes == null || meaTypes.length == 0) {
			return 0L;
		}
		for (int i = 0; i < meaTypes.length; i++) {
			// Each calc type is passed in turn to GM.setBitByPos as a position with true, and the
			// returned long carries into the next call.
			calcs = GM.setBitByPos(calcs, meaTypes[i], true);
		}
		return calcs;
	}

	//取数据对象
	public static DBObject getDBObject(Context ctx, String dbName){
		DBSession dbSession = ctx.getDBSession(dbName);
		// Rather than returning null, a missing session is reported as a RuntimeException naming
		// the database.
		if (dbSession != null) {
			return new DBObject(dbSession);
		} else {
			throw new RuntimeException("数据库 [" + dbName + "] 没有连接。");
		}
	}

	/**
	 * 根据指标，产生指标对应小数位数数组
	 * 
	 * @param meas 指标数组
	 * @return int[] 小数位数
	 */
	public static int[] getDecimalDigitsByMeasures(Measure[] meas) {
		// Null or empty input returns null, not an empty array.
		if (meas == null || meas.length == 0) {
			return null;
		}
		IntArrayList decimalDigits = new IntArrayList();
		for (int i = 0; i < meas.length; i++) {
			byte[] calcTypes = meas[i].getCalcTypes();
			// Measures without calc types add nothing. Otherwise there is one entry per calc type,
			// in measure-then-type order, matching getMeasureOpts.
			if (calcTypes == null) {
				continue;
			}
			for (int j = 0; j < calcTypes.length; j++) {
				// Count (type 0) always gets 0 digits, and every other type uses the measure's
				// precision. For example, types {0,1} with precision 2 give [0,2].
				if (calcTypes[j] == 0) {
					decimalDigits.addInt(0);
				} else {
					decimalDigits.addInt(meas[i].getDecimalPrecision());
				}
			}
		}
		return decimalDigits.toIntArray();
	}

	/**
	 * 根据维名获取dimension
	 * 
	 * @param dims 维数组
	 * @param dimName 指定获取的维名
	 * @return 下标无效时如index小于0，则返回null；否则返回dimension
	 */
	public static Dimension getDimensionByName(Dimension[] dims,
			String dimName) {
		// The lookup is 1-based with -1 for absent, so a missing name gives -2 here and a match at
		// position 1 gives index 0.
		int index = getDimensionIndexByName(dims, dimName) - 1;
		if (index < 0) {
			return null;
		} else {
			return dims[index];
		}
	}

	/**
	 * 根据dimensionName获取维在维数组中的位置
	 * 
	 * @param dims 维数组
	 * @param dimName 指定维名
	 * @return 位置，如不存在则返回-1
	 */
	public static int getDimensionIndexByName(Dimension[] dims,
			String dimName) {
		// A null array is treated the same as not found.
		if (dims == null){
			return -1;
		}
		for (int i = 0; i < dims.length; i++) {
			// Matching ignores case and the first match wins. A null dimName never matches, so it
			// yields -1.
			if (dims[i].getName().equalsIgnoreCase(dimName)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 生成一个Expression对象，用来计算维表达式
	 * 
	 * @param mapType byte 映射类型
	 * @param dimMap Object 映射数据
	 * @param dimName String 维名
	 * @param hSeries Sequence 高层次数据集
	 * @param context Context
	 * @param pSort Sequence 有序序列，可空
	 * @return Expression Expression
	 */
	public static Expression getDimensionMapExp(byte mapType,
			Object dimMap, String dimName, Sequence hSeries,
			Context context, boolean isSorted, Sequence pSort) {
		// No position series is passed, and isSorted becomes isKeySorted.
		return new Expression(context, getDimensionMapExpStr(mapType,
				dimMap, dimName, hSeries, context, null, isSorted, pSort));
	}

	/**
	 * 生成计算维的表达式
	 * 
	 * @param mapType byte 映射类型
	 * @param dimMap Object 映射数据
	 * @param dimName String 维名
	 * @param hSeries Sequence 高层次数据集
	 * @param context Context
	 * @param posSeries Sequence 位置序列，可空
	 * @param isKeySorted hSeriesy是否已排序
	 * @param pSort
	 *            Sequence 有序序列,hSeriesy未排序时存在
	 * @return String 表达式串
	 */
	public static String getDimensionMapExpStr(byte mapType,
			Object dimMap, String dimName, Sequence hSeries,
			Context context, Sequence posSeries, boolean isKeySorted,
			Sequence pSort) {
		// Parameter names are built from the absolute hash of the dimension name, for example
		// "<hash>_h", so they do not depend on characters in the name.
		dimName = Math.abs(dimName.hashCode()) + "";
		String exp = null;
		switch (mapType) {
		case 1: // 序号映射
			// Index mapping: the source column value of the current record ~ is used directly as
			// the position.
			exp = "~." + ((MtxMapIndex)dimMap).getSrcColName();
			break;
		case 2: // 主键映射
		case 4: // 简单维
			// 当字典序列长度超过10时进行优化，否则不需要
			boolean isNeedOptimize = hSeries.count() > 10;
			// The _h parameter is set for every key or simple mapping, even though the unsorted
			// optimized branch references only _psort and _sorted.
			context.setParamValue(dimName + "_h", hSeries);
			String[] srcColNames;
			if(dimMap instanceof MtxMapKey){
				srcColNames = ((MtxMapKey)dimMap).getSrcColNames();
			}else{
				// For a simple dimension, dimMap is the source column name itself, wrapped as a
				// one-element array.
				srcColNames = new String[]{(String)dimMap};
			}
			if (isNeedOptimize) {
				if (isKeySorted) {
					String keyExp = buildSrcColsExp(srcColNames);
					// The key is already sorted, so pfind@b searches hSeries directly.
					exp = dimName + "_h.pfind@b(" + keyExp + ")";
				} else {
					// pSort must be non-null here. hSeries.get(pSort) builds the reordered copy
					// that is searched, and the position found there is passed through
					// _psort.m(...).
					context.setParamValue(dimName + "_psort", pSort);
					Sequence sortedH = hSeries.get(pSort);
					context.setParamValue(dimName + "_sorted", sortedH);
					String keyExp = buildSrcColsExp(srcColNames);
					exp = dimName + "_psort.m(" + dimName + "_sorted.pfind2@b(" + keyExp + "))";
				}
			} else {
				String keyExp = buildSrcColsExp(srcColNames);
				exp = dimName + "_h.pfind(" + keyExp + ")";
			}
			break;
		case 3: // 常数映射
			// Constant mapping: the expression is the fixed position number, with no column read.
			exp = ((MtxMapConst)dimMap).getPosition() + "";
			break;
		}
		// 调用者要使用posSeries来做映射
		if (posSeries != null) {
			// The result is wrapped as "<hash>_pos.m(<exp>)", so the position computed above is
			// mapped through the caller's series.
			String tmp = dimName + "_pos";
			context.setParamValue(tmp, posSeries);
			exp = tmp + ".m(" + exp + ")";
		}
		return exp;
	}
	
	/**
	 * 生成计算维的表达式
	 * 
	 * @param mapType byte 映射类型
	 * @param dimMap Object 映射数据
	 * @return String 表达式串，非主键映射或简单维时为null
	 */
	public static String getDimensionMapOptStr(byte mapType,
			Object dimMap) {
		// Returns only the key value expression: types 2 and 4 give, for example, "~.a" or
		// "[~.a,~.b]", and every other type gives null.
		String exp = null;
		switch (mapType) {
		case 1:
			break;
		case 2:
		case 4:
			String[] srcColNames;
			if(dimMap instanceof MtxMapKey){
				srcColNames = ((MtxMapKey)dimMap).getSrcColNames();
			}else{
				srcColNames = new String[]{(String)dimMap};
			}
			exp = buildSrcColsExp(srcColNames);
			break;
		case 3:
			break;
		}

		return exp;
	}

	/**
	 * 获得各维大小
	 * 
	 * @param dims 维数组
	 * @param n 行列维数之和
	 * @param posSeries 位置序列数组
	 * @param context 上下文环境
	 * @return 维度大小
	 */
	public static int[] getDimensionSizes(Dimension[] dims, int n,
			Sequence[] posSeries, Context context) {
		int[] dimSizes = new int[n];
		for (int i = 0; i < n; i++) {
			Sequence pos;
			// Without position series, a size is the length of the computed high-level series.
			// With them, it is the largest position, so [1,3,2] gives 3. dims, or posSeries, must
			// hold at least n entries.
			if (posSeries == null) {
				pos = dims[i].calcHSeries(context);
				dimSizes[i] = pos.length();
			} else {
				pos = posSeries[i];
				dimSizes[i] = ((Number) pos.max()).intValue();
			}
		}
		return dimSizes;
	}

	/**
	 * 根据维，生成从1到count按高层次共维列表的序列
	 * 
	 * @param dim 维
	 * @param ctx 上下文环境
	 * @return 维的序列
	 */
	public static Sequence getFullPosSeries(Dimension dim, Context ctx) {
		Sequence posSeries = new Sequence();
		// Builds the identity series [1..hLen]; a length of 0 gives an empty series.
		int hLen = dim.calcHSeries(ctx).length();
		for (int i = 0; i < hLen; i++) {
			posSeries.set(i + 1, new Integer(i + 1));
		}
		return posSeries;
	}

	//由源字段名生成取值表达式，多个字段时生成序列
	private static String buildSrcColsExp(String[] mapSrcCols){
		String srcExp;
		// mapSrcCols must hold at least one name. For example, ["a","b"] gives "[~.a,~.b]" and
		// ["a"] gives "~.a".
		if(mapSrcCols.length > 1){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for(int i=0;i<mapSrcCols.length;i++){
				if(i>0) sb.append(",");
				sb.append("~." + mapSrcCols[i]);
			}
			sb.append("]");
			srcExp = sb.toString();
		}else{
			srcExp = "~." + mapSrcCols[0];
		}
		return srcExp;
	}

	//根据指标标题生成查询用的别名
	private static String getMeasureAlias(Measure m){
		// The query-mode alias is "M_" plus the absolute title hash. getSQLString writes it and
		// getMeasureExpsQ reads it back, so the two must stay identical.
		return "M_"+ Math.abs(m.getTitle().hashCode());
	}

	/**
	 * Same 1-based lookup as getDimensionByName: matching ignores case, and the result is null
	 * when the title is absent or the array is null.
	 */
	public static Measure getMeasureByTitle(Measure[] measures,
			String measureTitle) {
		int index = getMeasureIndexByTitle(measures, measureTitle) - 1;
		if (index < 0) {
			return null;
		} else {
			return measures[index];
		}
	}

	/**
	 * 生成指标表达式
	 * 
	 * @param measures 指标数组
	 * @param isGetMatrixExp 是否只取表达式，如只取表达式，则不做聚合运算
	 * @return 指标表达式数组
	 */
	public static Expression[] getMeasureExps(Measure[] measures,
			boolean isGetMatrixExp) {
		// isGetMatrixExp is passed as isAppendSuffix. True gives one suffixed name per included
		// calc type, and false repeats the raw title once per calc type.
		String[] meaNames = splitMeasureTitles(measures, isGetMatrixExp);
		int size = meaNames.length;
		Expression[] meaExps = new Expression[size];
		for (int i = 0; i < size; i++) {
			// Invalid names leave a null slot, so positions stay aligned with the calc types.
			if (StringUtils.isValidString(meaNames[i])) {
				meaExps[i] = new Expression(meaNames[i]);
			}
		}
		return meaExps;
	}

	/**
	 * 生成查询专用的指标表达式
	 * 
	 * @param measures 指标数组
	 * @return 指标表达式数组
	 */
	public static Expression[] getMeasureExpsQ(Measure[] measures) {
		// One alias per measure, not per calc type, matching the columns getSQLString writes when
		// destIsQ is true.
		String[] meaNames = new String[measures.length];
		int size = meaNames.length;
		for (int i = 0; i < size; i++) {
			meaNames[i] = getMeasureAlias(measures[i]);
		}
		Expression[] meaExps = new Expression[size];
		for (int i = 0; i < size; i++) {
			if (StringUtils.isValidString(meaNames[i])) {
				meaExps[i] = new Expression(meaNames[i]);
			}
		}
		return meaExps;
	}

	/**
	 * 根据指标标题获取指标在指标数组中的位置
	 * 
	 * @param meas 指标数组
	 * @param meaTitle 指标标题
	 * @return 位置，如不存在则返回-1
	 */
	public static int getMeasureIndexByTitle(Measure[] meas,
			String meaTitle) {
		// A null array is treated as not found. Titles are compared ignoring case, and a match at
		// i returns i + 1.
		if (meas == null){
			return -1;
		}
		for (int i = 0; i < meas.length; i++) {
			if (meas[i].getTitle().equalsIgnoreCase(meaTitle)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 根据指标，产生与矩阵对应的指标索引数组
	 * 
	 * @param totalMeasures 用以比较的总指标数组
	 * @param analyzeMeasures 要查找索引的指标数组
	 * @return 索引数组
	 */
	public static int[] getMeasureIndices(Measure[] totalMeasures,
			Measure[] analyzeMeasures) {
		// Each entry is a 1-based index into totalMeasures, or -1. getSQLString skips any entry
		// below 1.
		if (analyzeMeasures == null){
			return null;
		}

		int size = analyzeMeasures.length;
		int[] meaIndices = new int[size];
		for (int i = 0; i < size; i++) {
			meaIndices[i] = getMeasureIndexByTitle(totalMeasures,
					analyzeMeasures[i].getTitle());
		}
		return meaIndices;
	}

	public static String getMeasureOpt(byte calcType) {
		String calcStr = "";
		// One-character code per calc type: 0→"0", 1→"1", 2→"2", 62→"i", 63→"a". Any other type
		// gives an empty string. suffixMeasureName uses this code as its suffix.
		switch (calcType) {
		case 0: // 计数
			calcStr += '0';
			break;
		case 1: // 求和
			calcStr += '1';
			break;
		case 2: // 平方和
			calcStr += '2';
			break;
		case 62: // 最小值
			calcStr += 'i';
			break;
		case 63: // 最大值
			calcStr += 'a';
			break;
		}
		return calcStr;
	}

	/**
	 * 生成操作名字符串数组
	 * 
	 * @param measures 指标数组
	 * @return String[] 操作名字符串数组
	 */
	public static String[] getMeasureOpts(Measure[] measures) {
		// Null or empty input returns null. Entries follow measure-then-type order, matching
		// getDecimalDigitsByMeasures.
		if (measures == null || measures.length == 0) {
			return null;
		}
		ArrayList opts = new ArrayList();
		for (int i = 0; i < measures.length; i++) {
			byte[] calcTypes = measures[i].getCalcTypes();
			for (int j = 0; j < calcTypes.length; j++) {
				String opt = getMeasureOpt(calcTypes[j]);
				opts.add(opt);
			}
		}
		String[] strOpts = new String[opts.size()];
		for (int i = 0; i < opts.size(); i++) {
			strOpts[i] = (String) opts.get(i);
		}
		return strOpts;
	}

	/**
	 * 根据数据源分区策略，提取对应SQL
	 * 
	 * @param allDims
	 *            Dimension[] 全部维
	 * @param allMeasures
	 *            Measure[] 全部指标
	 * @param userDims
	 *            Dimension[] 界面上要查询的用户维
	 * @param userMeasures
	 *            Measure[] 界面上要查询的用户指标
	 * @param mss
	 *            MtxSrcSql MTX对应的映射分区表
	 * @param ctx
	 *            Context 上下文环境
	 * @param splitDimName
	 *            String 分割维名，有效时按分割维成员生成多条SQL
	 * @param destIsQ
	 *            boolean 是否为查询，是则不做聚合及分组
	 * @return SqlStruct SQL列表及参数
	 */

	public static SqlStruct getSQLString(Dimension[] allDims,
			Measure[] allMeasures, Dimension[] userDims,
			Measure[] userMeasures, MtxSrcSql mss, Context ctx, String splitDimName, boolean destIsQ) {
		// Collects values for "?" placeholders; only the simple-dimension split adds to it.
		ArrayList params = new ArrayList();
		String dbName = mss.getDBName();
		StringBuffer sql = new StringBuffer();
		sql.append("Select ");
		String tableName = mss.getTable();
		MtxMapTable mapTable = mss.getMapTable();
		int dIndex;
		//分割维
		Dimension whereDimension = null;
		//有分割维名称按分割维生成成员集的where条件,否则不加
		if (StringUtils.isValidString(splitDimName)) {
			dIndex = MtxUtil.getDimensionIndexByName(allDims, splitDimName) - 1;
			if (dIndex >= 0) {
				byte[] dimMapTypes = mapTable.getDimMapTypes();
				if(dimMapTypes[dIndex] != 3){
					whereDimension = allDims[dIndex];
				}
			}
		}

		Set allNames = new HashSet();
		String colName;
		StringBuffer groupBy = new StringBuffer();
		Dimension[] orginalIndexDims = new Dimension[userDims.length];
		int index;
		int cc = 0;
		// Collects the requested dimensions in allDims order, so column order follows the matrix
		// definition rather than the caller's order.
		for (int i = 0; i < allDims.length; i++) {
			String dimName = allDims[i].getName();
			index = MtxUtil.getDimensionIndexByName(userDims, dimName);
			if (index != -1) {
				orginalIndexDims[cc] = allDims[i];
				cc++;
			}
		}
		// Keeps each source column once when several dimensions map to the same column.
		HashSet nameSet = new HashSet();
		int dimCount = orginalIndexDims.length;
		byte[] dimMapTypes = mapTable.getDimMapTypes();
		for (int i = 0; i < dimCount; i++) {
			Dimension d = orginalIndexDims[i];
			dIndex = MtxUtil.getDimensionIndexByName(allDims, d.getName()) - 1;
			// The mapping arrays of mapTable are indexed by position in allDims, so they must run
			// parallel to it.
			switch (dimMapTypes[dIndex]) {
			case 1: // 序号映射
				MtxMapIndex mapIndex = (MtxMapIndex)mapTable.getDimMaps()[dIndex];
				colName = mapIndex.getSrcColName();
				if(nameSet.contains(colName))continue;
				// A comma is written only when something is already listed. The groupBy check
				// covers earlier dimensions that were constants or duplicates; for example, with
				// [constant, a], i is 1 but groupBy is empty, so no leading comma is written.
				if (i > 0 && groupBy.length() > 0) {
					sql.append(",");
					groupBy.append(",");
				}
				sql.append(colName);
				groupBy.append(colName);
				allNames.add(colName);
				nameSet.add(colName);
				break;
			case 2: // 主键映射
				MtxMapKey mapKey = (MtxMapKey)mapTable.getDimMaps()[dIndex];
				String[] colNames = mapKey.getSrcColNames();
				for(int c=0;c<colNames.length;c++){
					if(nameSet.contains(colNames[c]))continue;
					// c>0 also separates the second and later columns of a multi-column key.
					if ((i>0 || c>0) && groupBy.length() > 0) {
						sql.append(",");
						groupBy.append(",");
					}
					sql.append(colNames[c]);
					groupBy.append(colNames[c]);
					allNames.add(colNames[c]);
					nameSet.add(colNames[c]);
				}
				break;
			case 4: // 简单维
				colName = (String)mapTable.getDimMaps()[dIndex];
				if(nameSet.contains(colName))continue;
				if (i > 0 && groupBy.length() > 0) {
					sql.append(",");
					groupBy.append(",");
				}
				sql.append(colName);
				groupBy.append(colName);
				allNames.add(colName);
				nameSet.add(colName);
				break;
			// A constant mapping contributes no column and no grouping.
			case 3: // 常数映射
				break;
			}
		}
		int[] meaIndices = MtxUtil.getMeasureIndices(allMeasures,
				userMeasures);
		for (int i = 0; i < userMeasures.length; i++) {
			// Measures not found in allMeasures (index -1) add nothing to the query.
			if (meaIndices[i] >= 1) {
				Measure mea = userMeasures[i];
				// Source measure expressions run parallel to allMeasures, hence the 1-based index
				// minus one.
				String srcExp = mapTable.getMeasureExps()[meaIndices[i]-1];
				if(destIsQ){
					// allNames doubles as a flag that something is already selected, so the first
					// item gets no comma.
					if (!allNames.isEmpty()) {
						sql.append(",");
					}
					sql.append(srcExp);
					sql.append(" as ");
					// Query mode writes the raw expression once per measure, with no aggregate and
					// no grouping.
					String asName = getMeasureAlias(mea);
					sql.append(asName);
					allNames.add(asName);
				}else{
					byte[] calcTypes = mea.getCalcTypes();
					for (int j = 0; j < calcTypes.length; j++) {
						// Aggregate mode writes one column per calc type. For example, "amount"
						// with types {1,62} gives "SUM(amount) as M<h>_1,MIN(amount) as M<h>_i".
						String meaExp = buildCalcExp(srcExp, calcTypes[j]);
						if (!allNames.isEmpty()) {
							sql.append(",");
						}
						sql.append(meaExp);
						sql.append(" as ");
						String asName = suffixMeasureName(mea.getTitle(), calcTypes[j]);
						sql.append(asName);
						allNames.add(asName);
					}
				}
			}
		}
		sql.append(" from " + tableName);
		// The extra condition is parenthesised so that a split filter appended with " and "
		// applies to all of it.
		if (StringUtils.isValidString(mss.getWhere())) {
			sql.append(" where (");
			sql.append(mss.getWhere());
			sql.append(")");
		}
		LinkedList sqls = new LinkedList();
		if (whereDimension != null) {
			int splitDimIndex = MtxUtil.getDimensionIndexByName(allDims, whereDimension.getName()) - 1;
			// One query is produced per member of the split dimension's high-level series.
			Sequence dimElements = whereDimension.calcHSeries(ctx);
			switch (dimMapTypes[splitDimIndex]) {
			case 1: // 序号映射
				MtxMapIndex mapIndex = (MtxMapIndex)mapTable.getDimMaps()[splitDimIndex];
				colName = mapIndex.getSrcColName();
				for (int i = 1; i <= dimElements.count(); i++) {
					Record data = (Record) dimElements.get(i);
					Logger.info("序号映射:" + data);
					StringBuffer dimSql = new StringBuffer(sql.toString());
					if (StringUtils.isValidString(mss.getWhere())) {
						dimSql.append(" and ");
					} else {
						dimSql.append(" where ");
					}
					// Index mapping: the member's first field value is written literally into the
					// SQL, without quotes.
					dimSql.append(colName + "=" + data.getFieldValue(0));
					// Group-by and order-by use the same columns, and both are omitted in query
					// mode or when there are no grouping columns.
					if (groupBy.length() > 0 && !destIsQ) {
						dimSql.append(" group by ");
						dimSql.append(groupBy);
						dimSql.append(" order by ");
						dimSql.append(groupBy);
					}
					//特殊字符处理
					sqls.add(dealQuote(dbName, dimSql.toString(), allNames, ctx));
				}
				break;
			case 2: // 主键映射
				// The session is used only to quote non-numeric values; without one, values are
				// written as they are.
				DBSession ss = ctx.getDBSession(dbName);
				MtxMapKey mapKey = (MtxMapKey)mapTable.getDimMaps()[splitDimIndex];
				String[] colNames = mapKey.getSrcColNames();
				// Source column n is paired with primary-key field n by position, so both lists
				// must have the same order and at least as many keys as columns.
				String[] keys = dimElements.dataStruct().getPrimary();
				Logger.info("主键映射 字段名称:" + new Section(keys));
				for (int i = 1; i <= dimElements.count(); i++) {
					Record data = (Record) dimElements.get(i);
					StringBuffer dimSql = new StringBuffer(sql.toString());
					if (StringUtils.isValidString(mss.getWhere())) {
						dimSql.append(" and ");
					} else {
						dimSql.append(" where ");
					}
					Object val;
					for(int n=0;n<colNames.length;n++){
						if(n>0) dimSql.append(" and ");
						dimSql.append(colNames[n]+"=");
						val = data.getFieldValue(keys[n]);
						//非数值则添加引号
						if(ss != null && !(val instanceof Number)){
							val = DBTypes.addQuotation(ss.getInfo().getDBType(), val.toString());
						}
						dimSql.append(val);
					}
					if (groupBy.length() > 0 && !destIsQ) {
						dimSql.append(" group by ");
						dimSql.append(groupBy);
						dimSql.append(" order by ");
						dimSql.append(groupBy);
					}
					sqls.add(dealQuote(dbName, dimSql.toString(), allNames, ctx));
				}
				break;
			case 4: // 简单维
				colName = (String)mapTable.getDimMaps()[splitDimIndex];
				Logger.info("简单维 Key:" + new Section(dimElements.dataStruct().getPrimary()));
				for (int i = 1; i <= dimElements.count(); i++) {
					Record data = (Record) dimElements.get(i);
					StringBuffer dimSql = new StringBuffer(sql.toString());
					if (StringUtils.isValidString(mss.getWhere())) {
						dimSql.append(" and ");
					} else {
						dimSql.append(" where ");
					}
					// The value goes into params instead of the text. params is shared across all
					// generated queries, so 3 members give 3 queries with one "?" each and 3
					// params, in the same order.
					dimSql.append(colName + "=? ");
					params.add(data.getFieldValue(0));
					if (groupBy.length() > 0 && !destIsQ) {
						dimSql.append(" group by ");
						dimSql.append(groupBy);
						dimSql.append(" order by ");
						dimSql.append(groupBy);
					}
					sqls.add(dealQuote(dbName, dimSql.toString(), allNames, ctx));
				}
				break;
			}
		} else {
			// Without a split dimension, exactly one query is produced.
			if (groupBy.length() > 0 && !destIsQ) {
				sql.append(" group by ");
				sql.append(groupBy);
				sql.append(" order by ");
				sql.append(groupBy);
			}
			sqls.add(dealQuote(dbName, sql.toString(), allNames, ctx));
		}
		// params is empty unless a simple-dimension split ran.
		return new SqlStruct(sqls, params.toArray());
	}
	
	//创建计算表达式
	private static String buildCalcExp(String colName, byte calcType){
		String exp = "";
		// Type 2 returns its whole expression at once as SUM(col * col). The other types open a
		// function that is closed below, so 1 with "amount" gives "SUM(amount)".
		switch (calcType) {
		case 0:
			exp = "COUNT(";
			break;
		case 1:
			exp = "SUM(";
			break;
		case 2:
			return "SUM("+colName+" * "+colName+")";
		case 62:
			exp = "MIN(";
			break;
		case 63:
			exp = "MAX(";
			break;
		}
		exp += colName + ")";
		return exp;
	}

	/**
	 * 将MTX中不存在的指标的标题置为null
	 * 
	 * @param mtx
	 *            MTX
	 * @param measures
	 *            Measure[] 指标数组
	 * @return Measure[] 处理后的指标数组
	 */
	public static Measure[] resetMeasureTitles(MTX mtx,
			Measure[] measures) {
		// The measures are changed in place and the same array is returned. A title missing from
		// mtx becomes null, which splitMeasureTitles in suffix mode turns into a null name.
		for (int i = 0; i < measures.length; i++) {
			Measure m = measures[i];
			if (!mtx.containsMeasure(m.getTitle()))
				m.setTitle(null);
		}
		return measures;
	}

	/**
	 * 根据MEASURE数组，生成对应的名称数组
	 * 
	 * @param measures
	 *            Measure[] 指标数组
	 * @param isAppendSuffix
	 *            boolean 是否按照聚合运算添加后缀
	 * @param mapMeasures
	 *            Measure[] 根据映射关系，提取出的MEASURE数组
	 * @return String[] 指标名数组
	 */
	public static String[] splitMeasureTitles(Measure[] measures,
			boolean isAppendSuffix, Measure mapMeasures[]) {
		ArrayList names = new ArrayList();
		for (int i = 0; i < measures.length; i++) {
			String colTitle = measures[i].getTitle();
			byte[] calcTypes = measures[i].getCalcTypes();
			byte[] mapTypes = null;
			// mapMeasures must run parallel to measures; its calc types at the same index decide
			// which types are kept.
			if(mapMeasures!=null){
				mapTypes = mapMeasures[i].getCalcTypes();
			}
			for (int j = 0; j < calcTypes.length; j++) {
				// Suffix mode gives a null name when the title is invalid or the type is excluded,
				// so positions still line up with the calc types.
				if (isAppendSuffix) {
					if (StringUtils.isValidString(colTitle) &&
						isTypeIncluded(mapTypes, calcTypes[j])) {
						names.add(suffixMeasureName(colTitle, calcTypes[j]));
					} else {
						names.add(null);
					}
				} else {
					names.add(colTitle);
				}
			}
		}
		String[] strNames = new String[names.size()];
		for (int i = 0; i < strNames.length; i++) {
			strNames[i] = (String) names.get(i);
		}
		return strNames;
	}

	/**
	 * 根据MEASURE数组，生成对应的名称数组
	 * 
	 * @param measures Measure[] 指标数组
	 * @param isAppendSuffix boolean 是否按照聚合运算添加后缀
	 */
	public static String[] splitMeasureTitles(Measure[] measures,
		boolean isAppendSuffix) {
		// A null mapMeasures makes isTypeIncluded accept every type.
		return splitMeasureTitles(measures, isAppendSuffix, null);
	}

	/**
	 * 根据聚合类型，生成对应的指标名称
	 * 
	 * @param title String
	 * @param calcType byte
	 * @return String
	 */
	public static String suffixMeasureName(String title, byte calcType) {
		// title must be non-null. The result is "M", the absolute hash, "_" and the op code; for
		// example, a title hashing to -123 with type 1 gives "M123_1".
		title = "M" + Math.abs(title.hashCode());
		return title + "_" + MtxUtil.getMeasureOpt(calcType);
	}
}
