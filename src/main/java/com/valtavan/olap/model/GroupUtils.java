/*
 * Helper routines for the grouping and cube models. They filter a sequence by column values
 * through an expression whose values sit in Context parameters, turn record values into name
 * values, merge cell areas, toggle expansion of a clicked cell's tree node, and turn a
 * GroupModelConfig into a BaseConfig. translateConfig is the main path: it groups the source
 * series into a horizontal and/or vertical dimension, maps each calculated column and function to
 * matrix measures, and fills a NumericMatrix through MatrixUtil.plus. The filtering methods write
 * their parameters into the shared Context before the expression is parsed, and nothing here
 * removes them.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Param;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * 维度工具函数
 * 
 *
 */
public class GroupUtils {
	/**
	 * Returns a new table with t's structure. Each row of t is copied, but a Record value becomes
	 * its innermost name value, and a field bound to a radio-box description has its stored code
	 * replaced by the display value at the same index. For example, codes [1, 2] with display
	 * values ["Yes", "No"] turn 2 into "No"; a value that matches no code is kept.
	 */
	public static Sequence createSimpleTable(Table t, Context ctx) {
		Table result = t.create(null);
		String []fields = result.dataStruct().getAllFieldNames();
		SpaceManager spaces = ctx.getSemantics();
		HashMap refs = new HashMap();

		for (int j = 0; j < fields.length; j++) {
			String []tmp = result.dataStruct().getDesc();
			// Only a description array with exactly one entry is looked up; a missing or longer
			// array leaves this field without a display mapping.
			if (tmp == null || tmp.length != 1) 
				continue;
			
			Description desc = null;
			if (spaces != null) {
				// The semantic spaces are searched in order, and the first dictionary that knows
				// the name wins.
				for (int i = 0; i < spaces.count(); i++) {
					desc = spaces.get(i).getDictionary().get(tmp[0]);
					if (desc != null) 
						break;
				}
				
				// Only radio-box edit styles go into refs, keyed by field name, so the copy loop
				// translates codes for those fields alone.
				if (desc != null && desc.getEditStyle() instanceof RadioBox) {
					refs.put(fields[j], desc);						
				}
			}
		}
		
		// Table positions start at 1, so i runs from 1 to t.length().
		for (int i = 1; i <= t.length(); i++) {
			Record r1 = (Record)t.get(i);
			result.insert(0);
			Record r2 = result.getRecord(i);
			for (int j = 0; j < fields.length; j++) {
				Object val = r1.getFieldValue(fields[j]);
				Object newVal = val;
				if (val instanceof Record) {
					Record r = (Record)val;
					// A record-valued field is replaced by its name value, following nested
					// records down.
					newVal = getNameField(r);
				}
				
				Object o = refs.get(fields[j]);
				if (o != null) {
					Description desc = (Description)o;
					RadioBox box = (RadioBox) desc.getEditStyle();
					for (int k = 0; k < box.getCodes().size(); k++) {
						// The first code that compares equal stops the search, so a duplicate code
						// always maps to its earliest display value.
						if (Variant.compare(newVal, box.getCodes().get(k), false) == 0) {
							newVal = box.getDispValues().get(k);
							break;
						}
					}
				}
				r2.set(fields[j], newVal);
			}
		}
		return result;
	}
	
	/**
	 * 如果当前列的rowValues对应的数据集过大，提示用户
	 */
	public static Sequence getGroupList(
			Sequence table, 
			String[] colNames,
			Vector values, 
			Context ctx, 
			boolean checkMaxCount) {
		// Builds a filter such as ~.'a'==g_v_0 && ~.'b'==g_v_1, with one clause per entry in
		// values. colNames needs at least values.size() entries.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			if (i != 0) {
				sb.append(" && ");
			}

			sb.append("~.'" + colNames[i]);
			sb.append("'==g_v_" + i);
			// Values go in as context parameters instead of being spliced into the text, so they
			// never need quoting.
			ctx.setParamValue("g_v_" + i, values.get(i));
		}

		// 通过表达式进行查找
		Expression exp = new Expression(ctx, sb.toString());
		Sequence selectTable = (Sequence) table.select(exp, "", ctx);

		if (checkMaxCount) {
			// A count above maxSize throws; exactly maxSize passes.
			if (selectTable.count() > GroupModelConfig.maxSize) {
				throw new RQException("将展开的数据行数（" + selectTable.count() + "）超过了预设值（"
						+ GroupModelConfig.maxSize + "）！");
			}
		}

		return selectTable;
	}
	
	/**
	 * Follows getNameFieldValue through nested records until the value is not a Record. A record
	 * whose name value is another record named "Berlin" yields "Berlin".
	 */
	public static Object getNameField(Record r) {
		Object o = r.getNameFieldValue();
		if (o instanceof Record) {
			return getNameField((Record)o);
		} else {
			return o;
		}
	}

	/**
	 * Maps a function name to a type code: CNT gives 0, SUM 1, SQUARE 2, MIN 62 and MAX 63. Any
	 * other name gives 10, with its title taken from CALC_NAMES at the matching CALC_FUNCS index;
	 * the last match wins.
	 */
	private static AnalyzeType toAnalyzeType(String func) {
		byte type = -1;
		String title = null;
		if ("CNT".equals(func)) {
			type = 0;
		} else if ("MAX".equals(func)) {
			type = 63;
		} else if ("MIN".equals(func)) {
			type = 62;
		} else if ("SQUARE".equals(func)) {
			type = 2;
		} else if ("SUM".equals(func)) {
			type = 1;
		} else {
			// func must not be null here, because it reaches func.equals.
			type = 10;
			for (int i = 0; i < AnalyzeType.CALC_FUNCS.length; i++) {
				if (func.equals(AnalyzeType.CALC_FUNCS[i])) {
					title = AnalyzeType.CALC_NAMES[i];
				}
			}
		}
		
		// Returns null only for a name that is neither a fixed function nor found in CALC_FUNCS.
		if (type == 10 && title != null 
				|| type != 10) {
			return new AnalyzeType(type, title);
		} else {
			return null;
		}
	}
	
	/**
	 * Uses one GroupCell for the whole area: the top-left cell itself if it already is one,
	 * otherwise a new GroupCell wrapping it. That single instance is stored at every position of
	 * the area, so a change to it shows across the whole area.
	 */
	public static void mergeArea(CellSet cs, Area area) {
		NormalCell firstCell = (NormalCell)cs.getCell(area.getBeginRow(), area.getBeginCol());
		GroupCell gc;
		if (firstCell instanceof GroupCell ) {
			gc = (GroupCell) firstCell;
		} else {
			gc = new GroupCell(firstCell);			
		}
		gc.setMergedArea(area);		

		for (int r = area.getBeginRow(); r <= area.getEndRow(); r++) {
			for (int c = area.getBeginCol(); c <= area.getEndCol(); c++) {
				cs.setCell(r, c, gc);
			}
		}
	}
	
	/**
	 * Flips the expanded flag of the clicked cube cell's tree node, then returns
	 * getDisplayCellSet(true). A cell that is not a CubeCell, or that has no node, leaves the
	 * flags unchanged but still returns a fresh display cell set.
	 */
	public static CellSetEx setCellExpanded(
			CubeModel model, 
			int row, int col) throws Exception {
		CellSet cellSet = model.getDisplayCellSet(false).getCellSet();
		INormalCell nc;
		
		nc = cellSet.getCell(row, col);
		if (nc instanceof CubeCell) {
			CubeCell cc = (CubeCell)nc;
			CubeTreeNode node = cc.getCubeTreeNode();
			
			// 非Cube根节点，改变展开 or 折叠状态
			if (node != null) {
				node.setExpanded(!node.isExpanded());
			}
		}

		model.setConfig(model.getConfig());
		return model.getDisplayCellSet(true);
	}

	/**
	 * Returns the display cell set built for the clicked group cell's tree node. It returns null
	 * when the model has no display cell set, the cell is not a GroupCell, or its node is null.
	 */
	public static CellSetEx setCellExpanded(
			GroupModel model, 
			int row, int col) throws Exception {
		CellSetEx cse = model.getDisplayCellSet(false);
		if(cse == null) return null;
			
		CellSet cellSet = cse.getCellSet();
		INormalCell nc = cellSet.getCell(row, col);
		
		if (nc instanceof GroupCell) {
			GroupCell gc = (GroupCell)nc;
			GroupTreeNode node = gc.getGroupTreeNode();
			
			// 非根节点
			if (node != null) {
				return model.getDisplayCellSet(node);
			}
		}
		
		return null;
	}

	/**
	 * With a node, keeps the rows whose leading columns equal the node's column values and returns
	 * the distinct values of the last column in colNames. For example, colNames [region, city]
	 * with node values [North] filters region==v_77_0 and returns the distinct cities. Without a
	 * node, it returns the distinct values of the first column. The size check always applies
	 * here.
	 */
	public static Sequence subColMembers(
			Sequence table, 
			String []colNames, 
			GroupTreeNode node,
			Context ctx) {
		Sequence members;
		
		if (node != null) {
			Vector values = node.getAllColValues();		
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < values.size(); i++) {
				if (i != 0) {
					sb.append(" && ");
				}

				// Unlike getGroupList, the column names are not quoted, and the values are added
				// through addParam under the v_77_ prefix.
				sb.append(colNames[i]);
				sb.append("==v_77_" + i);
				ctx.addParam(new Param("v_77_" + i, (byte) 0, values.get(i)));
			}

			// 通过表达式进行查找
			Expression exp = new Expression(ctx, sb.toString());
			Sequence selectTable = (Sequence) table.select(exp, "", ctx);
			members = selectTable.fieldValues(colNames[colNames.length - 1]).id("d");
		} else {
			// 根节点,返回第一个字段
			members = table.fieldValues(colNames[0]).id("d");
		}
		
		if (members.count() > GroupModelConfig.maxSize) {
			throw new RQException("字段分组后分组行数超过上限！");
		}
		
		return members;
	}
    
    /**
     * Any exception is printed and thrown on.
     */
    public static BaseConfig translateConfig(GroupModelConfig group, Context ctx) throws Exception {
    	BaseConfig cube = new BaseConfig();
    	cube.promptOlap = true;
    	cube.setExpendTreeNode(group.getExpendCubeNodes());
    	   	
    	try {
    		Sequence src = group.getSeries();
    		
        	// 建立横纵向树
    		Date d1 = new Date();
      	
        	String horiCols[] = group.getHorizontalGroupCols();
        	String vertCols[] = group.getVerticalGroupCols();
        	
        	// The horizontal dimension takes slot 0 and the vertical one the last slot. There are
        	// two slots when both horizontal and vertical columns exist, otherwise one.
        	DimensionDefine dds[] = new DimensionDefine[horiCols.length > 0 && vertCols != null && vertCols.length > 0 ? 2 : 1];
        	// edges holds each dimension's member count and later sets the matrix sizes. seqExps
        	// holds, for each dimension, the expression that locates a source row's member.
        	int edges[] = new int[dds.length];
        	Expression seqExps[] = new Expression[dds.length];
        	        	
        	if (horiCols != null && horiCols.length > 0) {
        		Expression horiExps[] = new Expression[horiCols.length];
        		String exp = "";
        		
        		// For columns a and b this builds "~.a:~.a,~.b:~.b", the argument of pselect
        		// below.
        		for (int i = 0; i < horiCols.length; i ++) {
        			horiExps[i] = new Expression(horiCols[i]);
        			
        			if (i > 0) {
        				exp += ",";
        			}
        			exp += "~." + horiCols[i] + ":~." + horiCols[i];
        		}
        		
        		// Grouping gives one row per distinct combination of the horizontal columns, and
        		// these rows become the dimension's members.
        		Sequence hSeries = src.group(horiExps, "1", ctx);
        		DimensionDefine dd = new DimensionDefine();
        		dd.setColName("横向维");
        		dd.setBaseConfig(cube);
        		
        		hSeries.setLevelInfo(horiCols, null);
        		hSeries.dataStruct().setPrimary(horiCols);
        		dd.setMtxHSeries(hSeries);

        		// The slice lists positions 1 to count, so every member starts out included.
        		Sequence s = new Sequence();

        		for (int j = 1; j <= hSeries.count(); j++) {
    				s.add(new Integer(j));
    			}

        		dd.setMiddleHSeries(hSeries);
        		dd.setMtxSlice(s);
        		dd.refreshMtxTopSeries();
        		dd.setUsed(true);
        		dd.setVAnalyzeIndex((byte) 1);
        		
        		edges[0] = hSeries.count();
        		
        		// hSeries is stored under the name hori_h because seqExps[0] refers to it by that
        		// name, so it must still be set when MatrixUtil.plus runs.
        		ctx.setParamValue("hori_h", hSeries);
        		seqExps[0] = new Expression("hori_h.pselect(" + exp + ")");

        		dds[0] = dd;
        	}
        	
        	if (vertCols != null && vertCols.length != 0) {
        		Expression vertExps[] = new Expression[vertCols.length];
        		String exp = "";
        		
        		for (int i = 0; i < vertCols.length; i ++) {
        			vertExps[i] = new Expression(vertCols[i]);
        			
        			if (i > 0) {
        				exp += ",";
        			}
        			exp += "~." + vertCols[i] + ":~." + vertCols[i];
        		}
        		
        		Sequence hSeries = src.group(vertExps, "1", ctx);
        		DimensionDefine dd = new DimensionDefine();
        		dd.setColName("纵向维");
        		dd.setBaseConfig(cube);
        		
        		hSeries.setLevelInfo(vertCols, null);
        		hSeries.dataStruct().setPrimary(vertCols);
        		dd.setMtxHSeries(hSeries);
        		
        		Sequence s = new Sequence();

        		for (int j = 1; j <= hSeries.count(); j++) {
    				s.add(new Integer(j));
    			}        		
        		
        		dd.setMiddleHSeries(hSeries);
        		dd.setMtxSlice(s);
        		dd.refreshMtxTopSeries();
        		dd.setUsed(true);
        		dd.setHAnalyzeIndex((byte) 1);
        		
        		// The vertical dimension uses the last slot, so when there are no horizontal
        		// columns it takes slot 0.
        		edges[edges.length - 1] = hSeries.count();
        		
        		ctx.setParamValue("vert_h", hSeries);
        		seqExps[seqExps.length - 1] = new Expression("vert_h.pselect(" + exp + ")");

        		dds[dds.length -1] = dd;
        	}
        	
        	cube.setDimensionDefine(dds);
        	
        	// 计算字段
        	String []calcCols = group.getCalcColumns();
        	String []calcFuncs = group.getCalcFunctions();
        	
        	if (calcCols != null) {
        		Vector expsV = new Vector();
        		Vector namesV = new Vector();
        		Vector optsV = new Vector();

        		ArrayList fields = new ArrayList();
        		HashMap map = new HashMap();
        		
        		// uniqueFields keeps each measure name once, so the same function on the same
        		// field adds only one matrix column.
        		Section uniqueFields = new Section(); // 去重
        		
        		for (int i = 0; i < calcCols.length; i++) {
        			// Each calcCols entry is parsed as a Section, so one entry can list several
        			// fields that share calcFuncs[i]. calcFuncs needs at least calcCols.length
        			// entries.
        			Section s = new Section(calcCols[i]);
        			
        			for (int j = 0; j < s.size(); j++) {
        				// map reuses one AnalyzeField per field name, so ads lists each field
        				// once, in the order first seen.
        				Object o = map.get(s.get(j));
        				AnalyzeField field = null;
        				
        				if (o != null) {
        					field =(AnalyzeField)o;        					
        				} else {
            				field = new AnalyzeField(s.get(j));      
            				fields.add(field);
            				map.put(s.get(j), field);
        				}
        				
        				AnalyzeType type = toAnalyzeType(calcFuncs[i]);
        				field.addType(type);
        				
        				// A type-10 function expands into the base functions returned by
        				// getCalcFields, and each becomes its own measure named from the base type
        				// and the field.
        				if (type.getType() == 10) {
        					// 将所有相关的字段处理掉
        					String []relaFields = type.getCalcFields();
        					
        					for (int x = 0; x < relaFields.length; x++) {
        						byte t = AnalyzeType.getBaseType(relaFields[x]);
        						String name = AnalyzeType.getFieldString(t, field.getField());
        						
        						if (!uniqueFields.containsSection(name)) {
        							expsV.add(new Expression("~." + field.getField()));
                        			namesV.add(name);

                        			uniqueFields.addSection(name);
                        			
                        			optsV.add(AnalyzeType.getBaseCode(relaFields[x]));
        						}
        					}
        				} else {
        					String name = type.getFieldString();
        					if (!uniqueFields.containsSection(name)) {
        						expsV.add(new Expression("~." + field.getField()));
                    			namesV.add(name);

                    			uniqueFields.addSection(name);
                    			
                    			// Option per type: SUM (1) gives "1", MAX (63) "a", MIN (62) "i",
                    			// SQUARE (2) "2", and CNT (0) falls through to "0".
                    			optsV.add(type.getType() == 1 ? "1" : 
                    				(type.getType() == 63 ? "a" : 
                    					(type.getType() == 62 ? "i" : (type.getType() == 2 ? "2" : "0" ))));
        					}
        				}
        			}
        		}
  
                AnalyzeField []ads = new AnalyzeField[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    ads[i] = (AnalyzeField) fields.get(i);
                }
                cube.setAnalyzeFields(ads);
                
        		Expression []exps = new Expression[expsV.size()];
        		String []names = new String[expsV.size()];
        		String []opts = new String[expsV.size()];
        		int []decimalDigits = new int[expsV.size()];
        		
        		for (int i = 0; i < expsV.size(); i++) {
        			exps[i] = (Expression)expsV.get(i);
        			names[i] = namesV.get(i).toString();
        			opts[i] = optsV.get(i).toString();
        			
        			decimalDigits[i] = 0;
        		}
        		
        		// 计算并生成分析矩阵对象(将横向维度展开的数据记录转成对应的分析矩阵对象)
        		NumericMatrix matrix = new NumericMatrix(edges, names, opts, decimalDigits);
        		
        		// seqExps refer to hori_h and vert_h in ctx, so those values must still be set
        		// when this call runs.
        		MatrixUtil.plus(matrix, src, seqExps, null, exps, "a", ctx);
        		cube.setMiddleMatrix(matrix);
        		cube.setPmtSrc(src);
        		Logger.debug("translate time is " + (new Date().getTime() - d1.getTime()));
        	} else {
        		// With no calculated columns there is no matrix, and no analyze fields are set.
        		cube.setMiddleMatrix(null);
        	}
        	
        	cube.setIs4Prompt(true);
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
        
    	return cube;
    }
}
