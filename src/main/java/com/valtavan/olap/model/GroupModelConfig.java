/*
 * Holds the settings of one grouped analysis view over a data sequence: the source series and its
 * group, compute, aggregate, sort, filter, hidden and ordered columns, plus tree expansion state,
 * templet containers and charts. setSeries and setComputeColumns run adjustColumns, which prunes
 * the dependent column lists against the source fields so they stay consistent. getSeries builds
 * the working data from these settings (copy, compute columns, filter, sort) and caches it. write
 * and read persist the state in one fixed order behind a version byte. getDataTable and
 * setDataTable pack and unpack the source in a keyed holder table.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.dm.print.PrintSetup;
import com.valtavan.expression.Expression;
import com.valtavan.util.CellSetUtil;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class GroupModelConfig implements Externalizable {
	
	public static final String COL_FUNCTIONS = "统计";
	/**
	 * Column and key names of the keyed holder table that getDataTable builds and setDataTable
	 * reads back; both sides depend on the same names.
	 */
	private final String keyColumn= "Key";
	private final String subKeyColumn= "subKey";
	private final String subTableColumn= "subTable";
	private final String subValColumn= "subVal";
	private final String tableColumn= "table";
	private final String valColumn= "Val";
	
	private Context context;
	
	/**
	 * Result of the last getSeries call; getSeries(true) returns it, and only a call with useCache
	 * false, or one made while no cache exists, recomputes it.
	 */
	private Sequence cachedSeries;
	/**
	 * Parallel to calcFunctions: entry i is a section string listing the columns that function i
	 * aggregates.
	 */
	private String[] calcColumns;
	private String[] calcFunctions;
	
	private String chartParams;
	
	private BaseConfig cube;
    private TempletContainer cubeTempletContainer = new TempletContainer();
    
	private ExpPair computeColumns;
	
	private HashSet expendCubeNodes;
	/**
	 * Keys of expanded group tree nodes (value path followed by column name), filled by read and
	 * refreshed by collectExpendGroupNodes.
	 */
	private HashSet expendGroupNodes = new HashSet();
	
	// externalTable key为外表名称，值为Series
	HashMap externalTable = null;
	
	private Object filterExp;
	private String[] groupColumns;
	private String[] hideColumns;
	//horizontalGroupColumns=groupColumns-verticalGroupColumns
	private String[] verticalGroupCols;
	private String[] orderedColumns;
	//tableStruct=groupColumns+orderedColumns
	
	private Sequence originalSeries;
	private String seriesExp;
	
	private String[] sortColumns;
	/**
	 * Parallel to sortColumns; addSortColumn stores 1 for a newly placed column and negates the
	 * entry to flip the direction.
	 */
	private int[] sortValues;
	
	/**
	 * Maps a Vector key, the group value path followed by the column name, to its GroupTreeNode;
	 * created lazily by getGroupTreeNode.
	 */
	private HashMap groupTreeNodes;
	
	//图表信息
	HashMap chartMap;
	
	private TempletContainer templetContainer = new TempletContainer();
	
	public static int maxRow = 100;
	
	public static int maxSize = 100;
	
	Table dataTable;
	
	private PrintSetup printSetup;
	
	private static final long serialVersionUID = 1L;
	
	private boolean webFlashChart;
	
	/**
	 * Installs the series, which prunes saved column lists against it, then uses all its field
	 * names as the column order; the series must be non-null because adjustColumns reads its
	 * structure.
	 */
	public GroupModelConfig(Sequence table, boolean copyTable) {
		setSeries(table);
		setColumnsOrder(table.dataStruct().getAllFieldNames());
	}
	
	public GroupModelConfig(Sequence table) {
		this(table,true);
	}
	
	public GroupModelConfig () {
	}
	
	
	/**
	 * Rebuilds the full title and expression lists with the new pair appended and sends them
	 * through setComputeColumns, so group and ordered columns are updated as for any other change.
	 */
	public void addComputeCol(String col, String exp) {
		Section cols = null;
	    Section exps = null;
	    if (computeColumns != null) {
	    	cols = new Section(computeColumns.listTitles());
	    	exps = new Section(computeColumns.listExps());
	    } else {
	        cols = new Section();
	        exps = new Section();
	    }
	    cols.addSection (col);
	    exps.addSection(exp);
	    setComputeColumns (cols.toStringArray(), exps.toStringArray());
	}
	
	/**
	 * Makes theCol the primary sort key; re-adding the current primary key flips its direction
	 * instead.
	 */
	public void addSortColumn(String theCol) {
		if (sortColumns == null) {
			sortColumns = new String[1];
			sortValues = new int[1];
		} else {
			int id = indexOfSortColumn(theCol);
			// Shifting entries 0..id-1 right by one overwrites the old slot at id, so the column
			// ends up only at the front, reset to ascending; e.g. [A,B,C] adding C gives [A,A,B],
			// then [C,A,B].
			if (id > 0) {
				//idx 不为0, 表示原先这个列在数组里已经定义了， 则要把它放置到数组头。
				System.arraycopy(sortColumns, 0, sortColumns, 1, id);
				System.arraycopy(sortValues, 0, sortValues, 1, id);
			} else if (id == 0) {
				//已在首位，则切换排序方向
				sortValues[0] = sortValues[0]*(-1);
				setSortColumns(sortColumns, sortValues);
				return;
			} else {
				// Unknown column: both arrays grow by one and everything moves right, leaving
				// index 0 for the new column.
				String[] newCols = new String[sortColumns.length+1];
				int[] newVals = new int[sortColumns.length+1];
				System.arraycopy(sortColumns, 0, newCols, 1, sortColumns.length);
				System.arraycopy(sortValues, 0, newVals, 1, sortColumns.length);
				sortColumns = newCols;
				sortValues = newVals;
			}
		}
		sortColumns[0] = theCol;
		sortValues[0] = 1;
		setSortColumns(sortColumns, sortValues);
	}
	
	/**
	 * Keeps group, aggregate, sort and ordered columns only if they exist in the source fields,
	 * plus compute titles when containComputeCol is true; lists that pruning empties become null.
	 */
	private void adjustColumns(boolean containComputeCol) {
		Section cols = new Section(originalSeries.dataStruct().getAllFieldNames());
		if (containComputeCol && (computeColumns != null) && (computeColumns.size()>0)) {
			cols.unionSection(new Section(computeColumns.listTitles()));
		}
		if (groupColumns != null && groupColumns.length > 0) {
			Section oldCols = new Section(groupColumns);
			int size = oldCols.size();
			// Walks backwards so removing an entry does not shift the indexes still to be visited.
			for (int i = size-1; i >= 0; i--) {
				if (!cols.containsSection(oldCols.get(i))) {
					oldCols.removeSection(i);
				}
			}
			if (oldCols.size() > 0) {
				groupColumns = oldCols.toStringArray();
			} else {
				groupColumns = null;
			}
		}
		if (calcColumns != null && calcColumns.length > 0) {
			Section oldFuncs = new Section(calcFunctions);
			Section oldCols = new Section(calcColumns,true);
			int size = oldCols.size();
			for (int i = size-1; i >= 0; i--) {
				// Each calc entry is itself a list of columns; its surviving columns are kept, and
				// the function is dropped with it when none survive.
				Section fCols = new Section(oldCols.get(i));
				int cc = fCols.size();
				for (int j = cc-1; j >= 0; j--) {
					if (!cols.containsSection(fCols.get(j))) {
						fCols.removeSection(j);
					}
				}
				if (fCols.size() > 0) {
					// Inserting at i and then removing i+1 replaces the entry while keeping its
					// slot.
					if (!fCols.toSectionString().equals(oldCols.get(i))) {
						oldCols.insertSection(fCols.toSectionString(), i);
						oldCols.removeSection(i+1);
					}
				} else {
					oldFuncs.removeSection(i);
					oldCols.removeSection(i);
				}
			}
			if (oldFuncs.size()>0) {
				calcFunctions = oldFuncs.toStringArray();
				calcColumns = oldCols.toStringArray();
			} else {
				calcFunctions = null;
				calcColumns = null;
			}
		}
		if (sortColumns != null && sortColumns.length > 0) {
			Section oldCols = new Section(sortColumns);
			Section oldSorts = new Section();
			for (int i=0;i<sortValues.length;i++) {
				oldSorts.addSection(String.valueOf(sortValues[i]));
			}
			int size = oldCols.size();
			for (int i = size-1;i>=0;i--) {
				if (!cols.containsSection(oldCols.get(i))) {
					oldCols.removeSection(i);
					oldSorts.removeSection(i);
				}
			}
			if (oldCols.size() > 0) {
				sortColumns = oldCols.toStringArray();
				for (int i = 0; i<oldSorts.size();i++) {
					// Surviving directions are parsed back into sortValues by position, in the
					// same order as the kept columns.
					sortValues[i] = Integer.parseInt(oldSorts.get(i));
				}
			} else {
				sortColumns = null;
				sortValues = null;
			}
		}
		if (orderedColumns != null && orderedColumns.length > 0) {
			Section oldCols = new Section(orderedColumns);
			int size = oldCols.size();
			for (int i = size-1; i >= 0; i--) {
				if (!cols.containsSection(oldCols.get(i))) {
					oldCols.removeSection(i);
				}
			}
			// Source fields that are neither in the order nor used for grouping are appended at
			// the end, so new fields appear after the existing ones.
			Section groupCols = new Section(groupColumns);
			for (int i = 0; i < cols.size(); i++) {
				if (!oldCols.containsSection(cols.get(i)) && !groupCols.containsSection(cols.get(i))) {
					oldCols.addSection(cols.get(i));
				}
			}
			if (oldCols.size()>0) {
				orderedColumns = oldCols.toStringArray();
			} else {
				orderedColumns = null;
			}
		} else {
			//reset the ordered columns
			orderedColumns = cols.toStringArray();
		}
	}
	
	/*
	 * 收集已展开的分组节点
	 */
	private HashSet collectExpendGroupNodes() {
		// Rebuilds the set from the live tree, so collapsed nodes drop out; the field is replaced
		// as a side effect.
		expendGroupNodes = new HashSet();
		if (groupTreeNodes != null) {
			Iterator iter = groupTreeNodes.keySet().iterator();
			while (iter.hasNext()) {
				Vector v = (Vector)iter.next();
				GroupTreeNode node = (GroupTreeNode)groupTreeNodes.get(v);
				if (node.isExpanded()){
					expendGroupNodes.add(v);
				}
			}
		}
		return expendGroupNodes;
	}
	
	public void clearCreatedTreeNode() {
		// Expansion is captured before clearing so a rebuilt tree can reopen the same paths.
		expendGroupNodes = collectExpendGroupNodes();
		if (groupTreeNodes!=null) {
			groupTreeNodes.clear();
		}
	}
	
	/**
	 * Renames compute column oldCol to col with a new expression and also renames it inside every
	 * calc entry; an entry that already names col is left with oldCol.
	 */
	public void editComputeCol (String oldCol, String col, String exp) {	    
		if (computeColumns == null) return;
		String[] cols = computeColumns.listTitles();
		String[] exps = computeColumns.listExps();
		for (int i = 0; i < cols.length; i++) {
			if (cols[i].equals(oldCol)) {
				cols[i] = col;
				exps[i] = exp;
			}
		}
		
		if (calcColumns != null && calcColumns.length > 0) {
			Section oldFuncs = new Section(calcFunctions);
			Section oldCols = new Section(calcColumns);
			int size = oldCols.size();
			for (int i = size-1; i >= 0; i--) {
				Section fCols = new Section(oldCols.get(i));
				int cc = fCols.size();
				for (int j = cc-1; j >= 0; j--) {
					if (oldCol.equals(fCols.get(j))&&(!fCols.containsSection(col))) {
						fCols.insertSection(col, j);
						fCols.removeSection(j+1);
					}
				}
				if (fCols.size() > 0) {
					// The rewritten entry replaces the old one only if an identical section string
					// is not already in the list.
					if (!oldCols.containsSection(fCols.toSectionString())) {
						oldCols.insertSection(fCols.toSectionString(), i);
						oldCols.removeSection(i+1);
					}
				} else {
					oldFuncs.removeSection(i);
					oldCols.removeSection(i);
				}
			}
			if (oldFuncs.size()>0) {
				calcFunctions = oldFuncs.toStringArray();
				calcColumns = oldCols.toStringArray();
			} else {
				calcFunctions = null;
				calcColumns = null;
			}
		}
		// Passes the edited arrays so source-table, group and order updates follow the usual path.
		setComputeColumns (cols, exps); 
		adjustColumns(true);
	}
	
	/**
	 * Candidate aggregate columns: the source field names without the group columns, followed by
	 * the compute titles.
	 */
	public String[] getAllStatColumns() {
		Section all = new Section(originalSeries.dataStruct().getAllFieldNames());
		all.removeSection(new Section(groupColumns).toString(','));
		if (computeColumns != null) {
			String[] ccs = computeColumns.listTitles();
			for (int i=0; i< ccs.length;i++) {
				all.addSection(ccs[i]);
			}
		}
		return all.toStringArray();
	}
	
	public String[] getCalcColumns() {
		return calcColumns;
	}
	
	public String[]getCalcFunctions() {
		return calcFunctions;
	}
	
	public String getChartParams() {
		
		return chartParams;
	}
	
	public HashMap getCharts() {
		
		return chartMap;
	}
	
	public ExpPair getComputeColumns() {
		return computeColumns;
	}
	
	public Context getContext() {
		return context;
	}
	
	public BaseConfig getCube() {
		return cube;
	}
	
	public TempletContainer getCubeTempletContainer() {
		return cubeTempletContainer;
	}
	
	/**
	 * Packs the data into a two-column Key/Val table: a nested subKey/subVal table under subTable,
	 * each external table under its own name, and the source under table, directly when it is a
	 * Table and inside the nested table otherwise.
	 */
	Table getDataTable() {
		if (dataTable == null) {
			dataTable = new Table(new String[]{keyColumn,valColumn});
		}
		Table subTable = new Table(new String[]{subKeyColumn, subValColumn});
		dataTable.put(subTableColumn, subTable, valColumn, "");
		
		if (externalTable != null) {
			Iterator it = externalTable.keySet().iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				Sequence val = (Table)externalTable.get(key);
				dataTable.put(key, val, valColumn, "");
			}
		}
		
		if (originalSeries instanceof Table) {
			dataTable.put(tableColumn, originalSeries, valColumn, "");
		} else {
			// Reads the nested table as stored in dataTable under the subTable key.
			subTable = (Table)dataTable.getByKey(subTableColumn, valColumn, false);
			subTable.put(tableColumn, originalSeries, subValColumn, "");
		}
		return dataTable;
	}
	
	public HashSet getExpendCubeNodes() {
		return expendCubeNodes;
	}
	
	public HashSet getExpendGroupNodes () {
		return expendGroupNodes;
	}
	
	public HashMap getExternalTable() {
		return externalTable;
	}
	
	public Object getFilterExp() {
		return filterExp;
	}
	
	public int getFunctionsCount() {
		if (calcFunctions == null) {
			return 0;
		}
		return calcFunctions.length;
	}
	
	public String[] getGroupColumns() {
		return groupColumns;
	}
	
	/**
	 * The key is a clone of values with colName appended, so later changes to the caller's vector
	 * cannot alter stored keys; values [East, Shoes] with colName City give key [East, Shoes,
	 * City]. values must hold at least one element, since its last element becomes the node value.
	 */
	public GroupTreeNode getGroupTreeNode(String colName, Vector values) {
		if (groupTreeNodes == null) {
			groupTreeNodes = new HashMap();
		}
		Vector cloneValues = (Vector)values.clone();
		cloneValues.add(colName);
		GroupTreeNode node = null;
		// Every stored key is compared with Vector.equals, element by element.
		Iterator it = groupTreeNodes.keySet().iterator();
		while (it.hasNext()) {
			Vector v = (Vector)it.next();
			if (v.equals(cloneValues)) {
				node = (GroupTreeNode)groupTreeNodes.get(v);
				break;
			}
		}
		if (node == null) {
			// A missing node is created and stored, so later calls with an equal path return the
			// same instance.
			node = new GroupTreeNode(colName, values.get(values.size()-1));
			groupTreeNodes.put(cloneValues, node);
		}
		return node;
	}
	
	public String[] getHideColumns() {
		return hideColumns;
	}
	
	/**
	 * Horizontal groups are the group columns minus the vertical ones; with no vertical columns
	 * the groupColumns array itself is returned.
	 */
	public String[] getHorizontalGroupCols() {
		if (verticalGroupCols == null || verticalGroupCols.length == 0) {
			return groupColumns;
		} else {
			Section s = new Section(groupColumns);
			s.removeSection(new Section(verticalGroupCols).toString());
			return s.toStringArray();
		}
	}

	public String[] getOrderedColumns() {
		return orderedColumns;
	}
	
	public Sequence getOriginalSeries () {
		return originalSeries;
	}
	
	public PrintSetup getPrintSetup() {
		return printSetup;
	}
	
	
	/**
	 * Builds the working data: a copy of the source via dup with option t, compute columns added
	 * when the source is a Table, then the filter, then the sort; the result always replaces
	 * cachedSeries.
	 */
	public Sequence getSeries(boolean useCache) {
		if (useCache && cachedSeries != null) {
			return cachedSeries; 
		}
		Sequence newSeries = originalSeries.dup("t");
		Context ctx = new Context();

		if (originalSeries instanceof Table) {
			try {
				if (computeColumns != null && computeColumns.size() > 0) {
					((Table)newSeries).dsc(computeColumns.listTitles(), computeColumns.listExps());
				}
			} catch(Exception e) {
				// When adding compute columns fails, the trace is printed and the series goes on
				// without them.
				e.printStackTrace();
			}
		}
	
		if (filterExp != null) {
			String exp = "";
			// A Where supplies its expression text, a String is used when isValidString accepts
			// it, and any other object gives no filter.
			if (filterExp instanceof Where) {
				exp = ((Where)filterExp).getExpress();
			} else if (StringUtils.isValidString(filterExp)){
				exp = (String)filterExp;
			}
			if (StringUtils.isValidString(exp)) {
				Expression expre = new Expression(exp);
				Sequence filterSeries = (Sequence)newSeries.select(expre, null, ctx);
				// For a Table the selected records are composed back into the same copy, keeping
				// its type; other sequences are replaced by the selection.
				if (newSeries instanceof Table) {
					((Table)newSeries).compose(filterSeries);
				} else {
					newSeries = filterSeries;
				}
			}
		}

		// Sort keys are the sort column names parsed as expressions, with sortValues giving each
		// direction; an empty series skips sorting.
		if (newSeries != null && newSeries.length() > 0 && sortColumns != null && sortColumns.length > 0) {
			int size = sortColumns.length;
			Expression[] exps = new Expression[size];
			for (int i=0; i<size; i++) {
				exps[i] = new Expression(sortColumns[i]);
			}
			Sequence sortSeries = newSeries.sort(exps, sortValues, "", new Context());
			if (newSeries instanceof Table) {
				((Table)newSeries).compose(sortSeries);
			} else {
				newSeries = sortSeries;
			}
		}
		cachedSeries = newSeries;
		return newSeries;
	}
	
	public Sequence getSeries() {
		return getSeries(false);
	}
	
	public String getSeriesExp () {
		return seriesExp;
	}
	
	public String[] getSortColumns() {
		return sortColumns;
	}
	
	public int[] getSortValues() {
		return sortValues;
	}
	
	public TempletContainer getTempletContainer() {
		return templetContainer;
	}
	
	public String[] getVerticalGroupCols() {
		return verticalGroupCols;
	}

	
	/**
	 * Returns the first index of sortCol, or -1; sortColumns must be non-null.
	 */
	private int indexOfSortColumn(String sortCol) {
		int id = -1;
		for (int i = 0; i < sortColumns.length; i++) 
		{
			if (sortColumns[i].equals(sortCol)) {
				id = i;
				break;
			}
		}
		return id;
	}

	public boolean isWebFlashChart() {
		return webFlashChart;
	}
	
	/**
	 * Round-trips a table imported from a text file through serialize, a length-prefixed write, a
	 * read of that length and fillRecord, the same framing that write and read use for the source.
	 */
	public static void main(String[] args) {
		try {
			FileObject fo =new FileObject("c:\\销售额.txt");
			Table tbl=fo.importSeries("t",null);
			byte[] buf=tbl.serialize();
			ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream("c:\\test1"));
			out.writeInt(buf.length);
			System.out.println(buf.length);
			out.write(buf);
			out.close();
			Table newTbl=new Table();
			ObjectInputStream in=new ObjectInputStream(new FileInputStream("c:\\test1"));
			int len=in.readInt();
			System.out.println(len);
			byte[] bs=new byte[len];
			CellSetUtil.readBytes(in, bs);
			newTbl.fillRecord(bs);

		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Reads exactly the sequence that write produces, so a change to one must be mirrored in the
	 * other; the first byte is the format version.
	 */
	public void read (ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		byte ver = in.readByte();
		originalSeries = new Table();
		// The source bytes are length-prefixed and filled into a fresh Table, so after reading,
		// the source is always a Table.
		int len=in.readInt();
		byte[] bs=new byte[len];
		CellSetUtil.readBytes(in, bs);
		
		originalSeries.fillRecord(bs);
		groupColumns = (String[])in.readObject();
		Object o = in.readObject();
		// Any marker other than noComputeColumns means ExpPair data follows.
		if (!("noComputeColumns").equals(o)) {
			computeColumns = new ExpPair();
			computeColumns.read(in);
		}
		calcFunctions = (String[])in.readObject();
		calcColumns = (String[])in.readObject();
		orderedColumns = (String [])in.readObject();
		o = in.readObject();
		if (!("noFilterExp").equals(o)) {
			// strFilter is followed by the string object, whereFilter by the Where's own data.
			if ("strFilter".equals(o)) {
				filterExp = in.readObject();
			} else if ("whereFilter".equals(o)) {
				filterExp = new Where();
				//not save where parameters here
				((Where)filterExp).read(in);
			}
		}
		
		sortColumns = (String[]) in.readObject();
		sortValues = (int[]) in.readObject();
		seriesExp = (String) in.readObject();
		hideColumns = (String[])in.readObject();
		verticalGroupCols = (String[]) in.readObject();
		expendGroupNodes = AnalyzeUtils.readHashSet(in);
		templetContainer = new TempletContainer();
		templetContainer.read(in);
		
		expendCubeNodes = AnalyzeUtils.readHashSet(in);
		cubeTempletContainer = new TempletContainer();
		cubeTempletContainer.read(in);
		
		// The chart map is present only from version 2 on; write always emits version 2.
		if(ver > 0x01){
			chartMap=AnalyzeUtils.readHashMap(in);
		}
		
	}
	
	public void readExternal(ObjectInput in) throws IOException,
	ClassNotFoundException {
	}
	
	/**
	 * Removes the title and its expression at the same index and reapplies them through
	 * setComputeColumns; when only one compute column exists, all compute columns are cleared.
	 */
	public void removeComputeCol(String col) {
		if (computeColumns == null) return;
		
		if (computeColumns .size()==1) {
			setComputeColumns(null,null);
			return;
		}

		Section cols = new Section(computeColumns.listTitles());
		Section exps = new Section (computeColumns.listExps());
		int i = cols.indexOf(col);
		cols.removeSection(i);
		exps.removeSection(i);
		setComputeColumns(cols.toStringArray(), exps.toStringArray());
	}
	
	/**
	 * Reorders the pairs into a fixed order: SUM, MAX, MIN, SQUARE, CNT, then the order of
	 * AnalyzeType.CALC_FUNCS; functions [CNT, SUM] with columns [a, b] give [SUM, CNT] and [b, a].
	 * For a duplicated name only its last position is used, and the arrays keep the input length,
	 * so slots left unmatched stay null.
	 */
	public void setCalcFunctions(String[] functions, String[] columns) {
		if (functions == null || functions.length == 0) {
			calcFunctions = null;
			calcColumns = null;
		} else {
			calcFunctions = new String[functions.length];
			calcColumns = new String[functions.length];
			Map pos = new HashMap();
			for (int i = 0; i < functions.length; i++) {
				pos.put(functions[i], new Integer(i));
			}
			int count = 0;
			if (pos.get("SUM") != null) {
				int p = ((Integer)pos.get("SUM")).intValue();
				calcFunctions[count] = functions[p];
				calcColumns[count] = columns[p];
				count++;
			}
			if (pos.get("MAX") != null) {
				int p = ((Integer)pos.get("MAX")).intValue();
				calcFunctions[count] = functions[p];
				calcColumns[count] = columns[p];
				count++;
			}			
			if (pos.get("MIN") != null) {
				int p = ((Integer)pos.get("MIN")).intValue();
				calcFunctions[count] = functions[p];
				calcColumns[count] = columns[p];
				count++;
			}
			if (pos.get("SQUARE") != null) {
				int p = ((Integer)pos.get("SQUARE")).intValue();
				calcFunctions[count] = functions[p];
				calcColumns[count] = columns[p];
				count++;
			}
			if (pos.get("CNT") != null) {
				int p = ((Integer)pos.get("CNT")).intValue();
				calcFunctions[count] = functions[p];
				calcColumns[count] = columns[p];
				count++;
			}
			for (int i = 0; i<AnalyzeType.CALC_FUNCS.length;i++) {
				if (pos.get(AnalyzeType.CALC_FUNCS[i]) != null) {
					int p = ((Integer)pos.get(AnalyzeType.CALC_FUNCS[i])).intValue();
					calcFunctions[count] = functions[p];
					calcColumns[count] = columns[p];
					count++;
				}
			}
		}
	}
	
	public void setChartParams(String chartParams) {
		this.chartParams = chartParams;
	}
	
	public void setCharts(HashMap charts) {
		
		this.chartMap = charts;
	}
	
	/**
	 * Keys without an underscore get the cell's column and an underscore as prefix; keys that
	 * already contain one are stored as given.
	 */
	public void setColCell (String colName, ColCellEx cc) {
		if (colName.indexOf("_") == -1) {
			templetContainer.putColCellEx(cc.getCol()+"_"+colName, cc);
		} else {
			templetContainer.putColCellEx (colName, cc);
		}
	}
	
	public void setColumnsOrder(String[] orderedColumns) {
		this.orderedColumns = orderedColumns;
	}
	
	/**
	 * Replaces the compute columns and carries the change into the source table, the group columns
	 * and the column order before pruning everything again.
	 */
	public void setComputeColumns (String[] cols, String[] exps) {	
		Section oldCols;
		if (computeColumns != null) {
			oldCols = new Section(computeColumns.listTitles());
		} else {
			oldCols = new Section();
		}
		
		if ((originalSeries instanceof Table)) {
			Section deletes;
			// Titles that are being dropped are passed to dsc with no expressions; failures are
			// ignored.
			if ((computeColumns != null) && (computeColumns.size()>0)) {
				deletes = new Section(computeColumns.listTitles());
				if (cols != null) {
					for (int i = 0; i < cols.length; i++) {
						deletes.removeSection(cols[i]);
					}
				}
				try {
					if (deletes.size() > 0) {
						((Table)originalSeries).dsc(deletes.toStringArray(), null);
					}
				} catch (Exception e) {
					// getSeries adds compute columns to a copy, so the source mostly lacks them
				}
			}
		}
		Section newCols = new Section(cols);
		// With grouping set, oldCols is cut to the removed titles, old minus new, and these leave
		// groupColumns; old [x,y], new [y,z] and groups [a,x] give oldCols [x] and groups [a].
		if (groupColumns != null) {
			for (int i = 0; i < newCols.size(); i++) {
				oldCols.removeSection(newCols.get(i));
			}
			Section groups = new Section(groupColumns);
			for (int i = 0; i < oldCols.size(); i++) {
				groups.removeSection(oldCols.get(i));
			}
			groupColumns = groups.toStringArray();
		}
		
		// Runs before computeColumns is replaced because each new title is tested against the
		// previous ones: only titles that were not already compute columns are appended, and old
		// titles missing from the new list are removed; with no new titles every remaining oldCols
		// entry is removed.
		if (orderedColumns!=null) {
			Section orderedCols = new Section(orderedColumns);
			if (cols!=null && cols.length>0) {
				for (int i=0; i<cols.length; i++) {
					if (computeColumns == null || !new Section(computeColumns.listTitles()).containsSection(cols[i])) {
						orderedCols.addSection(cols[i]);
					}
				}
				for (int i=0; i<oldCols.size(); i++){
					String oldCol = oldCols.get(i);
					if (!newCols.containsSection(oldCol)){
						orderedCols.removeSection(oldCol);
					}
				}
			} else {
				for (int i = 0; i<oldCols.size();i++){
					orderedCols.removeSection(oldCols.get(i));
				}
			}
			setColumnsOrder(orderedCols.toStringArray());
		}
		
		// A null exps clears the compute columns; otherwise the titles and expressions are paired.
		if (exps == null) {
			computeColumns = null;
		} else {
			computeColumns = new ExpPair(exps, cols);
		}
		// Prunes the dependent lists against the source fields plus the new compute titles.
		adjustColumns(true);
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setCube (BaseConfig cube) {
		this.cube = cube;
	}
	
	public void setCubeTempletContainer(TempletContainer cubeTemplets) {
		this.cubeTempletContainer = cubeTemplets;
	}
	
	/**
	 * Inverse of getDataTable: takes the source from the table key, falling back to the same key
	 * inside the nested subTable table.
	 */
	void setDataTable (Table dataTable) {
		Table subTable = (Table) dataTable.getByKey(subTableColumn, valColumn, false);
		this.originalSeries = (Sequence) dataTable.getByKey(tableColumn, valColumn, false);
		if (this.originalSeries == null) {
			subTable = (Table) dataTable.getByKey(subTableColumn, valColumn, false);
			this.originalSeries = (Sequence) subTable.getByKey(tableColumn, subValColumn, false);
		}		
	}
	
	public void setExpendCubeNodes(HashSet expendCubeNodes) {
		this.expendCubeNodes = expendCubeNodes;
	}

	public void setExternalTable(HashMap externals) {
		externalTable = externals;
	}
	
	public void setFilterExp(Object exp) {
		this.filterExp = exp;
	}
	
	public void setGroupColumns(String[] groupColumns) {
		this.groupColumns = groupColumns;
	}

	public void setHideColumns(String[] hideColumns) {
		this.hideColumns = hideColumns;
	}
	
	
	public void setPrintSetup(PrintSetup printSetup) {
		this.printSetup = printSetup;
	}
	
	/**
	 * The key is the row cell's row, an underscore, then r.
	 */
	public void setRowCell (int r, RowCellEx rc) {
		templetContainer.putRowCellEx(rc.getRow()+"_"+r, rc);
	}

	/**
	 * Replacing the source prunes the saved column lists against its fields only; compute titles
	 * are not counted as valid names here.
	 */
	public void setSeries(Sequence table) {
		originalSeries = table;
		adjustColumns(false);
	}

	public void setSeriesExp(String tableExp) {
		this.seriesExp  = tableExp;
	}

	/**
	 * Stores both arrays as given; they must have equal length, because getSeries and
	 * addSortColumn index them in parallel.
	 */
	public void setSortColumns(String[] sortColumns, int[] sortValues) {
		this.sortColumns = sortColumns;
		this.sortValues = sortValues;
	}

	public void setVerticalGroupCols(String[] verticalGroupCols) {
		this.verticalGroupCols = verticalGroupCols;
	}

	public void setWebFlashChart(boolean webFlashChart) {
		this.webFlashChart = webFlashChart;
	}
	
	/**
	 * Writes the version byte 2, the length-prefixed source bytes, then the fields in the order
	 * read expects; marker strings tell read whether compute columns follow and which kind of
	 * filter follows.
	 */
	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(0x02);
		byte[] bs=originalSeries.serialize();
		out.writeInt(bs.length);
		out.write(bs);
		
		out.writeObject(groupColumns);
		if (computeColumns != null) {
			out.writeObject("exist");
			computeColumns.write(out);
		} else {
			out.writeObject("noComputeColumns");
		}
		out.writeObject(calcFunctions);
		out.writeObject(calcColumns);
		out.writeObject(orderedColumns);
		
		if (filterExp != null) {
			if (filterExp instanceof String) {
				out.writeObject("strFilter");
				out.writeObject(filterExp);
			} else if (filterExp instanceof Where) {
				out.writeObject("whereFilter");
				//not save where parameters here
				((Where)filterExp).write(out);
			}
		} else {
			out.writeObject("noFilterExp");
		}
		
		out.writeObject(sortColumns);
		out.writeObject(sortValues);
		out.writeObject(seriesExp);
		out.writeObject(hideColumns);
		out.writeObject(verticalGroupCols);
		// Saves the current expansion from the live tree, which also refreshes expendGroupNodes.
		AnalyzeUtils.writeHashSet(out, collectExpendGroupNodes());
		templetContainer.write(out);
		
		AnalyzeUtils.writeHashSet(out, expendCubeNodes);
		cubeTempletContainer.write(out);
		
		// Charts come last, matching read's version check.
		AnalyzeUtils.writeHashMap(out,chartMap);
		
	}
	
    public void writeExternal(ObjectOutput out) throws IOException {
	}
	
}
