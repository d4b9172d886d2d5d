/*
 * Static helpers that turn OLAP cell values into display text and that write model objects to
 * object streams and read them back. renderValueText(Context, ...) first checks a per-style text
 * cache, then resolves the named edit style from the context's spaces. Radio-box codes map
 * straight to display values. Drop-down code tables are built by evaluating the list reference's
 * series expression, described by getSeriesTable, cached per reference, searched with locateRow
 * and formatted with getDispValue. Each write helper has a matching read helper that must consume
 * the same sequence: a short count, then per element a type tag string followed by that element's
 * data.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AnalyzeUtils {
	/**
	 * Keyed by the EditRef object itself and holding the ListRefTable built from its series
	 * expression; entries are added only in renderValueText and nothing here removes them.
	 */
	private static HashMap listRefTableCache = new HashMap(); //代码表缓存
	/**
	 * Two levels: the style name maps to a map from raw code value to the text already rendered
	 * for it.
	 */
	private static HashMap styleRenderCache = new HashMap(); //效果：编码名称下的具体编码对应的显示值

	public AnalyzeUtils() {
	}
	
	/**
	 * Joins the values of the listRef's display columns in the given row (1-based, as locateRow
	 * returns) with single spaces; a null field value is appended as the text null.
	 */
	public static String getDispValue(Table tableEx, ListRef listRef, int row) {
		String[] dispCol = listRef.getDispColNames();
		StringBuffer buf = new StringBuffer();
		for(int c = 0; c < dispCol.length; c++) {
			Object val = tableEx.getRecord(row).getFieldValue(dispCol[c]);
			buf.append(val);
			if(c < dispCol.length - 1) buf.append(" ");
		}
		return buf.toString();
	}

	/**
	 * Scans the spaces in order and returns the edit style of the first dictionary description
	 * found under styleName; the result is null when the manager is null or empty, or when no
	 * space defines the name.
	 */
	private static EditStyle findEditStyle(SpaceManager sm, String styleName) {
		if(sm != null && sm.count() > 0) {
			int iCount = sm.count();
			for(int i = 0; i < iCount; i++) {
				Space spa = sm.get(i);
				if(spa != null) {
					Dictionary dict = spa.getDictionary();
					if (dict!=null) {
						Description desc = dict.get(styleName);
						if(desc != null) {
							return desc.getEditStyle();
						}
					}
				}
			}
			return null;
		}else {
			return null;
		}
	}

	/**
	 * Returns null both when the style has no map yet and when this value was never cached, so
	 * callers treat either case as a miss.
	 */
	private static String getCachedRenderText(String style, Object val) {
		HashMap styleMap = (HashMap)styleRenderCache.get(style);
		if(styleMap == null) {
			return null;
		}else {
			return (String)styleMap.get(val);
		}
	}

	/**
	 * Fills newRef with the code and display column names that describe series as a table. When
	 * isPurePmt() holds, the columns are the normal fields plus the extra column, and the code
	 * column comes from origin if valid, else the extra column. Otherwise both code and display
	 * are the single extra column.
	 */
	public static void getSeriesTable(Sequence series, ListRef origin, ListRef newRef) {
		final String colElement = "元素";
		Section colNames;
		if(series.isPurePmt()) {
			//如果是纯排列
			colNames = new Section(series.dataStruct().getNormalFieldNames());
			colNames.addSection(colElement);
			int count = series.length();
			for(int i = 1; i <= count; i++) {
				if(series.get(i) != null) {
					Record r = (Record)series.get(i);
					for(int j = 0; j < colNames.size(); j++) {
						if(j == (colNames.size() - 1)) {
						}
					}
				}
			}
			if(StringUtils.isValidString(origin.getCodeColName())) {
				newRef.setCodeColName(origin.getCodeColName());
			}else {
				newRef.setCodeColName(colElement);
			}
			String[] dispCols = origin.getDispColNames();
			if(dispCols != null) {
				for(int i = 0; i < dispCols.length; i++) {
					if(!colNames.containsSection(dispCols[i])) {
						// Leaving here means newRef keeps no display columns when origin names a
						// column the series lacks, although the code column is already set.
						return;
					}
				}
				newRef.setDispColNames(origin.getDispColNames());
			}else {
				// With no display columns in origin, every normal field of the series structure is
				// displayed.
				newRef.setDispColNames(series.dataStruct().getNormalFieldNames());
			}
		}else {
			colNames = new Section(colElement);
			int count = series.length();
			for(int i = 1; i <= count; i++) {
				if(series.get(i) != null) {
					Object e = series.get(i);
				}
			}
			newRef.setCodeColName(colElement); //"元素"
			newRef.setDispColNames(new String[]{colElement});
		}
	}

	/**
	 * Linear search over rows 1..count that returns the first row whose code column equals
	 * codeVal, or -1 when none does; rows with a null code never match. A Record argument is
	 * matched by its last field value, so a record with fields (id, name) is located by its name
	 * value.
	 */
	public static int locateRow(Table table, ListRef listRef, Object codeVal) {
		int r = -1;
		for(int i = 1; i <= table.count(); i++) {
			Object val = table.getRecord(i).getFieldValue(listRef.getCodeColName());
			if(codeVal instanceof Record) {
				Record temp = (Record)codeVal;
				Object[] vals = temp.getAllFieldValues();
				if(val != null && val.equals(vals[vals.length - 1])) {
					r = i;
					break;
				}
			}else {
				if(val != null && val.equals(codeVal)) {
					r = i;
					break;
				}
			}
		}//end for
		return r;
	}

	/**
	 * Creates the per-style map on first use; a later call with the same style and value
	 * overwrites the earlier text.
	 */
	private static void cacheRenderText(String style, Object val, String renderText) {
		HashMap styleMap = (HashMap)styleRenderCache.get(style);
		if(styleMap == null) {
			styleMap = new HashMap();
			styleRenderCache.put(style, styleMap);
		}
		styleMap.put(val, renderText);
	}

	/**
	 * Reads the layout written by writeArrayList. A count of zero yields null rather than an empty
	 * list, so an empty list and a null list both read back as null.
	 */
	public static ArrayList readArrayList(ObjectInput in) throws IOException, ClassNotFoundException {
		int count = in.readShort();
		ArrayList list = null;
		if(count > 0) {
			list = new ArrayList();
			for(int i = 0; i < count; i++) {
				list.add(in.readObject());
			}
		}
		return list;
	}

	/**
	 * Mirrors writeColor: first a flag that is true for null, then the packed RGB int. new
	 * Color(int) sets alpha to 255, so a translucent color reads back opaque.
	 */
	public static Color readColor(ObjectInput in) throws IOException, ClassNotFoundException {
		boolean isNull = in.readBoolean();
		if(!isNull) {
			int rgb = in.readInt();
			return new Color(rgb);
		}else {
			return null;
		}
	}

	/**
	 * Parses text from toExternalString by splitting on the entry separator and then on the pair
	 * separator. Only pieces with exactly two parts are kept, so an entry with an empty value is
	 * skipped, because String.split drops trailing empty strings. A key or value that contains a
	 * separator is skipped too.
	 */
	public static HashMap readExternalString(String str) {
		HashMap map = new HashMap();
		String[] items = str.split("d_<;>_m");
		for(int i = 0; i < items.length; i++) {
			String[] tmp = items[i].split("d_<,>_m");
			if(tmp.length == 2) {
				map.put(tmp[0], tmp[1]);
			}
		}
		return map;
	}

	/**
	 * Reads the writeHashMap layout: key, type tag, then value data. The two chart tags construct
	 * the object and let it read its own fields. An unknown tag stores null without consuming more
	 * data. A zero count gives null.
	 */
	public static HashMap readHashMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int count = in.readShort();
		HashMap map = null;
		if(count > 0) {
			map = new HashMap();
			for(int i = 0; i < count; i++) {
				Object key = in.readObject();
				Object type = in.readObject();
				Object obj = null;
				if("OlapChart4Report4".equals(type)) {
					OlapChart4Report4 c = new OlapChart4Report4();
					c.read(in);
					obj = c;
				}else if("GroupChart4Report4".equals(type)) {
					GroupChart4Report4 c = new GroupChart4Report4();
					c.read(in);
					obj = c;
				}else if("Object".equals(type)){
					obj = in.readObject();
				}
				map.put(key, obj);
			}
		}
		return map;
	}

	/**
	 * Counterpart of writeHashSet, but unlike readHashMap it returns an empty set for a zero
	 * count. The three known tags build the object and call its read, and the tag Object reads one
	 * serialized value; any other tag adds nothing.
	 */
	public static HashSet readHashSet(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int count = in.readShort();
		HashSet set = new HashSet();
		for(int i = 0; i < count; i++) {
			Object obj = in.readObject();
			if("TempletConfig".equals(obj)) {
				TempletConfig o = new TempletConfig();
				o.read(in);
				set.add(o);
			}else if("ColCellEx".equals(obj)) {
				ColCellEx o = new ColCellEx();
				o.read(in);
				set.add(o);
			}else if("RowCellEx".equals(obj)) {
				RowCellEx o = new RowCellEx();
				o.read(in);
				set.add(o);
			}else if("Object".equals(obj)){
				set.add(in.readObject());
			}
		}
		return set;
	}

	/**
	 * The objects set holds every value already visited on this call path; a value met again is
	 * shown with toString instead of being rendered again, which stops endless recursion between
	 * values that contain each other. Records render through their name field value and tree
	 * records through their hierarchy value.
	 */
	public static String renderValueText(Object val, HashSet objects) {
		if(val == null) return "";
		String dispText;
		//需要避免相互循环渲染
		if(objects.contains(val)) {
			dispText = val.toString(); //防止相互循环调用
		}else {
			objects.add(val);
			if(val instanceof Sequence) {
				Sequence s = (Sequence)val;
				// A five-element sequence renders only elements 1 to 3 inside brackets, with
				// nothing to mark the rest.
				int c = s.length() > 3 ? 3 : s.length(); //只显示3个元素
				StringBuffer sb = new StringBuffer();
				sb.append("[");
				for(int i = 1; i <= c; i++) {
					if(i > 1) sb.append(",");
					Object v = s.get(i);
					sb.append(renderValueText(v, objects));
				}
				sb.append("]");
				dispText = sb.toString();
			}else if(val instanceof Record) {
				Record r = (Record)val;
				Context ctx = new Context();
				return renderValueText(r.getNameFieldValue(), objects);
			}else
			if(val instanceof CubeTreeRecord) {
				CubeTreeRecord ctr = (CubeTreeRecord)val;
				Object hVal = ctr.getHierarchyValue();
				return renderValueText(hVal, objects);
			}else
			if(val instanceof CubeTreeRecord) {
				CubeTreeRecord ctr = (CubeTreeRecord)val;
				Object hVal = ctr.getHierarchyValue();
				return renderValueText(hVal, objects);
			}else {
				dispText = Variant.toString(val);
			}
		}
		return dispText;
	}

	///////////////////////////// 渲染 /////////////////////////////
	public static String renderValueText(Context context, String styleName, Object val, String format) {
		if(val == null) return "";
		if(context != null) {
			SpaceManager sm = context.getSemantics();
			if( sm != null ) {
				// The cache is consulted before the style is resolved, but only drop-down results
				// are ever stored, so radio-box values are looked up again on every call.
				String rText = getCachedRenderText(styleName, val);
				if(rText != null) {
					return rText;
				}
				EditStyle es = findEditStyle(sm, styleName);
				if(es != null) {
					// Type 5 is cast to RadioBox and type 7 to DropDownObject; any other type goes
					// on to the format step.
					switch(es.getEditStyleType()) {
						case 5: {
							//单选框
							RadioBox rb = (RadioBox)es;
							List codes = rb.getCodes();
							List disps = rb.getDispValues();
							// Codes and display values are parallel lists compared by index; a val
							// that is not a String never equals a code, and when nothing matches
							// the code goes on to the format step.
							for(int i = 0; i < codes.size(); i++) {
								String code = (String)codes.get(i);
								String disp = (String)disps.get(i);
								if(val.equals(code)) {
									return disp;
								}
							}
							break;
						}
						case 7:{
							//下拉对象
							DropDownObject ddo = (DropDownObject)es;
							String erName = ddo.getEditRefName();
							EditRef er = sm.getEditRef(erName);
							if(er instanceof ListRef) {
								//如果是代码表
								ListRefTable lrt = (ListRefTable)listRefTableCache.get(er);
								if(lrt == null) {
									ListRef lr = (ListRef)er;
									String exp = lr.getSeriesExp();
									Object temp = null;
									try {
										Expression e = new Expression(context, exp);
										temp = e.calculate(context);
									}catch(Exception ex) {
										ex.printStackTrace();
										// An expression failure is printed, and rendering
										// continues with the format step.
										break;
									}
									if(temp == null || !(temp instanceof Sequence)) {
										//不是序列
										break;
									}
									Sequence series = (Sequence)temp;
									ListRef newRef = new ListRef();
									// newRef receives the code and display columns that locateRow
									// and getDispValue later read from the cached pair.
									getSeriesTable(series, (ListRef)er, newRef);
									Table table = series instanceof Table ? (Table)series : null;
									if(table != null) {
										lrt = new ListRefTable(table, newRef);
										listRefTableCache.put(er, lrt);
									}
								}
								if(lrt == null) {
									break;
								}
								//计算代码出现的第一行
								int row = locateRow(lrt.table, lrt.listRef, val);
								if(row == -1) {
									//如果没找到，则不显示
									return null;
								}
								//根据编码配置引用，获得显示内容
								String dispValue = getDispValue(lrt.table, lrt.listRef, row);
								//将渲染后的值缓存起来
								cacheRenderText(styleName, val, dispValue);
								return dispValue;
							}
						}
						default: {
							break;
						}
					}
				}
			}
		}
		// A Date with a valid pattern is formatted here, while a Record with the same pattern goes
		// on to the generic renderer.
		if( StringUtils.isValidString(format) &&
				( val instanceof String || val instanceof Date || val instanceof Number)) {
			return Variant.format(val, format);
		}
		// A fresh visited set for each top-level call keeps loop detection limited to this one
		// value.
		return renderValueText(val, new HashSet());
	}

	/**
	 * Converts each int to its decimal text; a null array gives an empty array rather than null.
	 */
	public static String[] reverse(int[] ints) {
		String[] result = new String[ints == null ? 0 : ints.length];
		if (ints != null) {
			for (int i = 0; i < ints.length; i++) {
				result[i] = String.valueOf(ints[i]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Parses each string with Integer.parseInt, so a non-numeric entry throws
	 * NumberFormatException; a null array gives an empty array.
	 */
	public static int[] reverse(String[] strs) {
		int[] result = new int[strs == null ? 0 : strs.length];
		if (strs != null) {
			for (int i = 0; i < strs.length; i++) {
				result[i] = Integer.parseInt(strs[i]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Each entry becomes key, pair separator, value text and entry separator, so {a=1} becomes a,
	 * then d_<,>_m, then 1, then d_<;>_m, with no spaces. Null values become empty text, which
	 * readExternalString then drops. Values are fetched with the key's string form.
	 */
	public static String toExternalString(HashMap map) {
		Iterator iter = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while(iter.hasNext()) {
			String key = iter.next().toString();
			Object value = map.get(key);
			sb.append(key);
			sb.append("d_<,>_m");
			sb.append(value != null ? value.toString() : "");
			sb.append("d_<;>_m");
		}
		return sb.toString();
	}

	/**
	 * The size is written as a short and read back signed, so more than 32767 elements reads back
	 * as a negative count. A null list writes a zero count.
	 */
	public static void writeArrayList(ObjectOutput out, ArrayList o) throws IOException {
		if(o != null) {
			int size = o.size();
			out.writeShort(size);
			for(int i = 0; i < size; i++) {
				out.writeObject(o.get(i));
			}
		}else {
			out.writeShort(0);
		}
	}

	/**
	 * The leading boolean is true for null; the RGB int, alpha included, follows only for a color
	 * that is not null.
	 */
	public static void writeColor(ObjectOutput out, Color o) throws IOException {
		boolean isNull = o == null;
		out.writeBoolean(isNull);
		if(!isNull) {
			int rgb = o.getRGB();
			out.writeInt(rgb);
		}
	}

	/**
	 * The loop is bounded by the size taken first. Chart values write their own fields after their
	 * tag; any other value is written whole after the tag Object. The tags must match the strings
	 * readHashMap tests.
	 */
	public static void writeHashMap(ObjectOutputStream out, HashMap o) throws IOException {
		if(o != null) {
			int size = o.size();
			out.writeShort(size);
			Iterator keys = o.keySet().iterator();
			for(int i = 0; i < size; i++) {
				Object key = keys.next();
				out.writeObject(key);
				Object val = o.get(key);
				if(val instanceof OlapChart4Report4) {
					OlapChart4Report4 c = (OlapChart4Report4)val;
					out.writeObject("OlapChart4Report4");
					c.write(out);
				}else if(val instanceof GroupChart4Report4) {
					GroupChart4Report4 c = (GroupChart4Report4)val;
					out.writeObject("GroupChart4Report4");
					c.write(out);
				}else {
					out.writeObject("Object");
					out.writeObject(val);
				}
			}
		}else {
			out.writeShort(0);
		}
	}
	/**
	 * Uses the same tag scheme as writeHashMap for the three template and cell types; any other
	 * element is written as the tag Object followed by the serialized element.
	 */
	public static void writeHashSet(ObjectOutputStream out, HashSet o) throws IOException {
		if(o != null) {
			int size = o.size();
			out.writeShort(size);
			Iterator it = o.iterator();
			for(int i = 0; i < size; i++) {
				Object obj = it.next();
				if(obj instanceof TempletConfig) {
					out.writeObject("TempletConfig");
					((TempletConfig)obj).write(out);
				}else if(obj instanceof ColCellEx) {
					out.writeObject("ColCellEx");
					((ColCellEx)obj).write(out);
				}else if(obj instanceof RowCellEx) {
					out.writeObject("RowCellEx");
					((RowCellEx)obj).write(out);
				}else {
					out.writeObject("Object");
					out.writeObject(obj);
				}
			}
		}else {
			out.writeShort(0);
		}
	}

}//end class
