/*
 * Holds the whole setup of an OLAP pivot analysis over one matrix file: dimension definitions,
 * analyze fields with their calc types and values, and chart, template and print settings. Matrix
 * data is built in two stages: generateNMatrix asks the MTXG for a middle matrix over the used
 * dimensions plus the already-sliced available ones, then reCalcMatrix aggregates it into nMatrix
 * from each used dimension's analysis positions. getNumericMatrix and getMiddleMatrix build both
 * lazily, and the clear methods drop them so the next call rebuilds. write and read persist the
 * settings in a fixed, versioned order, and read ends with refreshByFilter, which re-derives
 * dimensions and fields from the filtered matrix.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.common.Logger;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Env;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.print.PrintSetup;
import com.valtavan.expression.Expression;
import com.valtavan.ide.chart.report4.Report4GraphConfig;
import com.valtavan.olap.chart.OlapChartConfigs;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class BaseConfig implements Externalizable {
	/**
	 * Shared by all instances; when true, getChartName and getRelationChart take the default chart
	 * name from the Report4GraphConfig types instead of the OlapChartConfigs names.
	 */
	public static boolean CHART_REPORT4 = false;
	private AnalyzeField[] analyzeFields;

	/**
	 * Running numbering counter: setAnalyzeFields resets it to 1 and gives each analyze value the
	 * next number, leaving it one past the last, e.g. three values get 1, 2, 3 and this ends at 4.
	 */
	private int aggreCount;

	private boolean autoHide;

	/**
	 * Counts middle-matrix builds; chartMap is cleared on every build after the first.
	 */
	private int generateCount;

	/**
	 * Recreated by clearMiddleMatrix; its cache is cleared each time reCalcMatrix rebuilds
	 * nMatrix.
	 */
	CalcResult calcResult;

	HashMap chartMap;

	private String chartName;

	private String chartParams;

	/**
	 * Not written by write; it is passed to matrix, detail and filter calls, so setContext must
	 * run before them.
	 */
	protected transient Context context;
	/**
	 * Decimal digits per matrix field, set by generateMtxStr, generateNMatrix or reCalcMatrix;
	 * when MtxUtil gives null it becomes an all-zero array sized to the middle matrix field names.
	 * Read by getFormat and by the NumericMatrix constructor.
	 */
	private int[] decimals;

	DimensionDefine[] dimensions;

	private String drillDetailPage;
	//最初展开的节点
	private HashSet expendTreeNodes;

	// 映射字段名与分析字段名的HashMap
	private HashMap fieldNamesMapping;
	private String filterStr;

	/**
	 * Set only by read, when the filter passed in differs from the stored one; refreshByFilter
	 * then drops saved slices and top levels instead of restoring them.
	 */
	private boolean filterChanged;

	private boolean hideMeasureType;

	private boolean hideMeasureValue;

	private boolean is4Prompt;
	boolean isHorizon = true;
	boolean isNeedSum = true;

	/**
	 * Passed to getHSeries4AnalyzePos in reCalcMatrix, so it only affects the next rebuild of
	 * nMatrix.
	 */
	private boolean reallySlice = true;
	// 矩阵是个全矩阵，里面所有维按照最全生成，
	// 不受过滤影响
	INumericMatrix middleMatrix;
	/**
	 * Source of the dimension list, measures, matrices and detail rows; loaded or assigned by
	 * setMtxFile.
	 */
	MTXG mtx;

	private String mtxFile;
	// 矩阵做了各种计算后的结果
	INumericMatrix nMatrix;
	private Sequence pmtSrc;
	PrintSetup printSetup;
	/**
	 * Directory that setMtxFile prefixes to relative matrix file names and checks loaded files
	 * against; the containment check runs only while this is non-null.
	 */
	public static String MTX_ROOT_PATH = null;
	boolean promptOlap = false;

	private static final long serialVersionUID = 1L;

	private boolean showChart;

	/**
	 * deepClone hands the same container to the clone, so template edits through either config
	 * show in both.
	 */
	TempletContainer templetContainer = new TempletContainer();

	private boolean webFlashChart;

	static {
		try {
			MTX_ROOT_PATH = new StringBuffer().append(Env.getMainPath())
					.append(File.separator).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * analyzeFields and dimensions stay null here, so addAnalyzeField and removeField need
	 * setAnalyzeFields to have run first.
	 */
	public BaseConfig() {
		calcResult = new CalcResult(this);
		is4Prompt = false;
		generateCount = 0;
		autoHide = true;
		chartName = null;
		showChart = true;
		fieldNamesMapping = new HashMap();
		filterChanged = false;
		aggreCount = 1;
	}

	public void addAnalyzeField(AnalyzeField af) {
		// Copies into an array one longer and goes through setAnalyzeFields so every value is
		// renumbered and the auto-hide flags are recomputed.
		AnalyzeField[] afs = new AnalyzeField[analyzeFields.length + 1];
		for (int i = 0; i < analyzeFields.length; i++) {
			afs[i] = analyzeFields[i];
		}

		afs[analyzeFields.length] = af;
		setAnalyzeFields(afs);
	}

	/**
	 * Walks analysis positions 1 to dimensions.length on one axis, counting positions with no
	 * dimension or a hidden one; each later visible dimension's index drops by that count. E.g.
	 * positions 1 visible, 2 hidden, 3 visible: the third becomes 2. Hidden dimensions keep their
	 * own index. Indexes are stored as bytes.
	 */
	private void adjustIndex(boolean isHorizon) {
		int index = 1;
		int count = 0;
		while (index <= dimensions.length) {
			DimensionDefine dd = CubeUtils.find(dimensions, index, isHorizon);
			index++;
			if (dd != null) {
				if (dd.isHide()) {
					dd = null;
				}
			}

			if (dd == null) {
				count++;
				continue;
			} else {
				if (isHorizon) {
					dd.setHAnalyzeIndex((byte) (dd.getHAnalyzeIndex() - count));
				} else {
					dd.setVAnalyzeIndex((byte) (dd.getVAnalyzeIndex() - count));
				}
			}
		}
	}

	/**
	 * Horizontal and vertical axes are compacted independently.
	 */
	public void adjustDimensionIndex() {
		if (dimensions == null || dimensions.length == 0)
			return;
		adjustIndex(true);
		adjustIndex(false);
	}

	public void clearMatrix() {
		nMatrix = null;
	}

	/**
	 * Drops both matrices, the calc cache and the CubeUtils sub-node map so the next
	 * getNumericMatrix regenerates everything from mtx; does nothing at all while promptOlap is
	 * set.
	 */
	public void clearMiddleMatrix() {
		if (promptOlap) {
			return;
		}
		middleMatrix = null;
		nMatrix = null;
		calcResult = new CalcResult(this);

		CubeUtils.clearSubNodesMap();
	}

	public BaseConfig deepClone() {
		// Only dimensions are copied element by element, and setDimensionDefine points each copy
		// at the clone; templates, print setup and chart map are shared references, while analyze
		// fields, mtx, mtxFile, filter and context are not carried over, so the clone needs them
		// set before building matrices.
		BaseConfig bc = new BaseConfig();
		if (dimensions != null) {
			DimensionDefine[] dds = new DimensionDefine[dimensions.length];
			for (int i = 0; i < dimensions.length; i++) {
				dds[i] = (DimensionDefine) dimensions[i].clone();
			}
			bc.setDimensionDefine(dds);
		}

		bc.isHorizon = isHorizon;
		bc.isNeedSum = isNeedSum;
		bc.setReallySlice(isReallySlice());
		bc.templetContainer = this.templetContainer;
		bc.printSetup = this.printSetup;
		bc.chartMap = this.chartMap;
		return bc;
	}

	/**
	 * 生成矩阵描述字符串
	 */
	public String generateMtxStr() {
		try {
			// Groups base values by their field name into a list of calc-type bytes: codes 0, 1,
			// 2, 62 and 63 are kept as they are, code 10 expands to the origin type of each of its
			// calc fields, and any other code adds nothing. E.g. one field with base values of
			// types 0 and 1 gives the list [0, 1].
			HashMap map = new HashMap();
			AnalyzeValue[] values = getAllValues(true);
			for (int i = 0; i < values.length; i++) {
				AnalyzeValue ad = values[i];
				String name = ad.getParent().getParent().getField();
				ArrayList list = null;
				if (map.get(name) == null) {
					list = new ArrayList();
					map.put(name, list);
				} else {
					list = (ArrayList) map.get(name);
				}

				switch (ad.getParent().getType()) {
				case 0:
					list.add(new Byte((byte) 0));
					break;
				case 1:
					list.add(new Byte((byte) 1));
					break;
				case 2:
					list.add(new Byte((byte) 2));
					break;
				case 10:
					String[] fields = ad.getParent().getCalcFields();
					for (int k = 0; k < fields.length; k++) {
						list.add(new Byte(AnalyzeType
								.getOriginTypeByCode(AnalyzeType
										.getBaseCode(fields[k]))));
					}
					break;
				case 62:
					list.add(new Byte((byte) 62));
					break;
				case 63:
					list.add(new Byte((byte) 63));
					break;
				default:
					break;
				}
			}

			// One Measure per field name, in HashMap key order rather than the order the fields
			// were defined; each takes the decimal precision of the same-titled measure in mtx, or
			// 0.
			Measure[] measures = new Measure[map.size()];
			Iterator iter = map.keySet().iterator();
			int index = 0;
			while (iter.hasNext()) {
				String name = (String) iter.next();
				ArrayList list = (ArrayList) map.get(name);
				byte[] bs = new byte[list.size()];
				for (int i = 0; i < list.size(); i++) {
					bs[i] = ((Byte) list.get(i)).byteValue();
				}
				measures[index] = new Measure();
				measures[index].setCalcTypes(bs);
				measures[index].setTitle(name);
				measures[index].setDecimalPrecision(getDecimalPrecision(name,
						mtx.listAllMeasures()));
				index++;
			}

			// Positions in dimensions of the used dimensions, in array order.
			ArrayList usedDims = new ArrayList();
			for (int i = 0; i < dimensions.length; i++) {
				if (dimensions[i].isUsed()) {
					usedDims.add(new Integer(i));
				}
			}
			int[] dimPos = new int[usedDims.size()];
			Sequence[] dimSeriesPos = new Sequence[usedDims.size()];
			for (int i = 0; i < dimPos.length; i++) {
				dimPos[i] = ((Integer) usedDims.get(i)).intValue();
				dimSeriesPos[i] = dimensions[dimPos[i]].getMtxPoses();
			}

			// Each term ends with ';': the matrix file, each used dimension position, each of
			// their member position sequences, then title and calcs for each measure; e.g. file
			// a.mtxg with used dimensions 0 and 2 starts "a.mtxg;0;2;".
			StringBuffer sb = new StringBuffer();

			sb.append(new StringBuffer().append(mtxFile).append(";").toString());

			for (int i = 0; i < dimPos.length; i++) {
				sb.append(new StringBuffer().append(dimPos[i]).append(";")
						.toString());
			}

			for (int i = 0; i < dimSeriesPos.length; i++) {
				sb.append(new StringBuffer().append(
						dimSeriesPos[i].toString()).append(";")
						.toString());
			}
			for (int i = 0; i < measures.length; i++) {
				sb.append(new StringBuffer().append(
						measures[i].getTitle()).append(";")
						.toString());
				sb.append(new StringBuffer().append(
						measures[i].getCalcs()).append(";")
						.toString());
			}
			// Side effect: decimals is refreshed to match the described measures.
			decimals = MtxUtil.getDecimalDigitsByMeasures(measures);

			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RQException(e.getMessage());
		}
	}

	/**
	 * 计算得到切片之后的中间矩阵
	 */
	INumericMatrix generateNMatrix() {
		try {
			// Measures are derived exactly as in generateMtxStr: one per field name with its
			// base-value calc types.
			HashMap map = new HashMap();
			AnalyzeValue[] values = getAllValues(true);
			for (int i = 0; i < values.length; i++) {
				AnalyzeValue ad = values[i];
				String name = ad.getParent().getParent().getField();
				ArrayList list = null;
				if (map.get(name) == null) {
					list = new ArrayList();
					map.put(name, list);
				} else {
					list = (ArrayList) map.get(name);
				}
				switch (ad.getParent().getType()) {
				case 0:
					list.add(new Byte((byte) 0));
					break;
				case 1:
					list.add(new Byte((byte) 1));
					break;
				case 2:
					list.add(new Byte((byte) 2));
					break;
				case 10:
					String[] fields = ad.getParent().getCalcFields();
					for (int k = 0; k < fields.length; k++) {
						list.add(new Byte(AnalyzeType
								.getOriginTypeByCode(AnalyzeType
										.getBaseCode(fields[k]))));
					}
					break;
				case 62:
					list.add(new Byte((byte) 62));
					break;
				case 63:
					list.add(new Byte((byte) 63));
					break;
				default:
					break;
				}
			}

			Measure[] measures = new Measure[map.size()];
			Iterator iter = map.keySet().iterator();
			int index = 0;
			while (iter.hasNext()) {
				String name = (String) iter.next();
				ArrayList list = (ArrayList) map.get(name);
				byte[] bs = new byte[list.size()];
				for (int i = 0; i < list.size(); i++) {
					bs[i] = ((Byte) list.get(i)).byteValue();
				}
				measures[index] = new Measure();
				measures[index].setCalcTypes(bs);
				measures[index].setTitle(name);
				measures[index].setDecimalPrecision(getDecimalPrecision(name,
						mtx.listAllMeasures()));
				index++;
			}

			ArrayList usedDims = new ArrayList();
			for (int i = 0; i < dimensions.length; i++) {
				if (dimensions[i].isUsed()) {
					usedDims.add(new Integer(i));
				}
			}

			// 查找当前可切片然后在中间矩阵做过切片的记录
			ArrayList sliceDims = new ArrayList();

			// An available dimension joins only when unused and when its matrix positions include
			// 0.
			for (int i = 0; i < dimensions.length; i++) {
				if (dimensions[i].isAvailable()) {
					if (!dimensions[i].isUsed()) {
						Sequence slice = dimensions[i].getMtxPoses();
						if (slice.contains(new Integer(0), false)) {
							// 如果该可切片维，存在0那就说明，在生成中间矩阵时，已经切过片，
							// 则这个切片维也是要参与中间矩阵生成的计算的
							sliceDims.add(new Integer(i));
						}
					}
				}
			}

			// Used dimensions come first and sliced ones after, and getMatrix receives
			// usedDims.size() to tell the two groups apart; e.g. used 1 and 3 with sliced 0 gives
			// dimPos [1, 3, 0] and split 2.
			int[] dimPos = new int[usedDims.size() + sliceDims.size()];

			Sequence[] dimSeriesPos = new Sequence[usedDims.size()
					+ sliceDims.size()];

			for (int i = 0; i < usedDims.size(); i++) {
				dimPos[i] = ((Integer) usedDims.get(i)).intValue();
				dimSeriesPos[i] = dimensions[dimPos[i]].getMtxPoses();
			}

			int count = usedDims.size();
			for (int i = 0; i < sliceDims.size(); i++) {
				dimPos[count] = ((Integer) sliceDims.get(i)).intValue();
				dimSeriesPos[count] = dimensions[dimPos[count]].getMtxPoses();
				count++;
			}

			decimals = MtxUtil.getDecimalDigitsByMeasures(measures);
			Logger.info(new StringBuffer()
					.append("Middle Matrix Dimension Count is [")
					.append(dimPos.length).append("]").toString());
			for (int i = 0; i < dimSeriesPos.length; i++) {
				System.out.println(dimSeriesPos[i].toString());
			}
			// A position in dimensions is used directly as an index into mtx.listAllDimensions(),
			// so both lists must share one order.
			Dimension[] ds = new Dimension[dimPos.length];
			for (int i = 0; i < dimPos.length; i++) {
				ds[i] = mtx.listAllDimensions()[dimPos[i]];
			}

			INumericMatrix matrix = mtx.getMatrix(ds, usedDims.size(),
					dimSeriesPos, measures, context);

			// Falls back to zero decimals per field when MtxUtil returned none.
			if (decimals == null) {
				decimals = new int[matrix.getFieldNames().length];
			}
			middleMatrix = matrix;
			Logger.info(new StringBuffer()
					.append("Middle Matrix size is [")
					.append(middleMatrix.getMatrixLen())
					.append(",")
					.append(middleMatrix.getMatrixLen()
							* middleMatrix.getFieldCount()).append("]")
					.toString());
			// Derives nMatrix from the new middle matrix before returning it; on rebuilds after
			// the first, the chart map is emptied so charts are not reused across builds.
			reCalcMatrix();
			if (chartMap != null && generateCount > 0) {
				chartMap.clear();
			}
			generateCount++;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RQException(e.getMessage());
		}

		return nMatrix;
	}

	public int getAggreCount() {
		return aggreCount;
	}

	/**
	 * 得到所有值（包含基础值和计算出来的值）
	 */
	public AnalyzeValue[] getAllValues() {
		// Values are collected field by field, type by type, in array order; no analyze fields
		// gives an empty array.
		ArrayList al = new ArrayList();
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				AnalyzeType[] types = analyzeFields[i].getTypes();
				for (int j = 0; j < types.length; j++) {
					AnalyzeValue[] values = types[j].getValues();
					for (int k = 0; k < values.length; k++) {
						AnalyzeValue value = values[k];
						al.add(value);
					}
				}
			}
		}

		AnalyzeValue[] values = new AnalyzeValue[al.size()];
		for (int i = 0; i < al.size(); i++) {
			values[i] = (AnalyzeValue) al.get(i);
		}

		return values;
	}

	/**
	 * 得到所有值 boolean：是否基础值,true，基础值；false，计算值
	 * 
	 * @param baseValue
	 */
	public AnalyzeValue[] getAllValues(boolean baseValue) {
		// true keeps only TYPE_BASE values, false keeps every other type; the result is empty,
		// never null, when nothing matches.
		ArrayList al = new ArrayList();
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				AnalyzeType[] types = analyzeFields[i].getTypes();
				for (int j = 0; j < types.length; j++) {
					AnalyzeValue[] values = types[j].getValues();
					for (int k = 0; k < values.length; k++) {
						AnalyzeValue value = values[k];
						if ((baseValue && value.getType() == AnalyzeValue.TYPE_BASE)
								|| (!baseValue && value.getType() != AnalyzeValue.TYPE_BASE)) {
							al.add(value);
						}
					}
				}
			}
		}

		AnalyzeValue[] values = new AnalyzeValue[al.size()];
		for (int i = 0; i < al.size(); i++) {
			values[i] = (AnalyzeValue) al.get(i);
		}

		return values;
	}

	/**
	 * First field whose name equals name, or null when none match or no fields are set.
	 */
	public AnalyzeField getAnalyzeFieldByName(String name) {
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				if (analyzeFields[i].getField().equals(name)) {
					return analyzeFields[i];
				}

			}
			return null;
		}

		return null;
	}

	public AnalyzeField[] getAnalyzeFields() {
		return analyzeFields;
	}

	/**
	 * Picks a default once and keeps it: the first Report4 type when CHART_REPORT4 is set,
	 * otherwise the "柱图" config if registered, else the first registered name; stays null, and is
	 * retried on the next call, when no chart names exist.
	 */
	public String getChartName() {
		if (chartName == null) {
			if (CHART_REPORT4) {
				chartName = Report4GraphConfig.getTypes()[0];
			} else {
				if (OlapChartConfigs.getChartNames().length > 0) {
					if (OlapChartConfigs.getChartConfig("柱图") != null) {
						chartName = "柱图";
					} else
						chartName = OlapChartConfigs.getChartNames()[0];
				}
			}
		}
		return chartName;
	}

	public String getChartParams() {
		return chartParams;
	}

	public HashMap getCharts() {
		return chartMap;
	}

	/**
	 * Precision of the first measure with the same title; 0 when ms is null or nothing matches.
	 */
	private byte getDecimalPrecision(String name, Measure[] ms) {
		if (ms == null) {
			return 0;
		}

		for (int i = 0; i < ms.length; i++) {
			if (name.equals(ms[i].getTitle())) {
				return ms[i].getDecimalPrecision();
			}
		}

		return 0;
	}

	public int[] getDecimals() {
		return decimals;
	}

	/**
	 * First dimension whose column name equals name, or null.
	 */
	public DimensionDefine getDim(String name) {
		if (dimensions == null) {
			return null;
		}

		for (int i = 0; i < dimensions.length; i++) {
			if (dimensions[i].getColName().equals(name)) {
				return dimensions[i];
			}
		}

		return null;
	}

	public DimensionDefine[] getDimensionDefine() {
		return dimensions;
	}

	protected Section[] getDisDimsAndAggrs() {
		return null;
	}

	public String getDrillDetailPage() {
		return drillDetailPage;
	}

	public Sequence getDrillSeries(CubeTreeNode hNode, CubeTreeNode vNode,
			String field, String typeName) {
		try {
			// Candidate measure names: for the custom field, every analyze field whose name
			// followed by '_' occurs in that type's expression; otherwise just the given field.
			// E.g. expression "sales_sum+cost_sum" yields sales and cost.
			Section sect = new Section();
			if (field.equals(AnalyzeField.CUSTOM)) {
				String exp = getAnalyzeFieldByName(field).getType(typeName)
						.getExp();
				for (int i = 0; i < analyzeFields.length; i++) {
					if (exp.indexOf(new StringBuffer().append(
							analyzeFields[i].getField()).append("_")
							.toString()) >= 0) {
						sect.addSection(analyzeFields[i].getField());
					}
				}
			} else {
				sect.addSection(field);
			}

			// Dimension positions and member paths come from the ancestor chains of both tree
			// nodes; either node may be null.
			ArrayList dims = new ArrayList();
			ArrayList dimMembers = new ArrayList();
			collectDimMembers(dims, dimMembers, hNode);
			collectDimMembers(dims, dimMembers, vNode);
			int[] dimPos = new int[dims.size()];
			Sequence[] dimSeriesPos = new Sequence[dims.size()];
			for (int i = 0; i < dims.size(); i++) {
				dimPos[i] = ((Integer) dims.get(i)).intValue();
				dimSeriesPos[i] = (Sequence) dimMembers.get(i);
			}

			Dimension[] ds = new Dimension[dimPos.length];
			for (int i = 0; i < dimPos.length; i++) {
				ds[i] = mtx.listAllDimensions()[dimPos[i]];
			}

			Section available = new Section(mtx.testDetailMeasureNames(ds));
			// Runs backwards so removing an entry does not shift entries still to be checked; only
			// names mtx reports as having detail for these dimensions survive.
			for (int i = sect.size() - 1; i >= 0; i--) {
				if (!available.containsSection(sect.get(i))) {
					sect.removeSection(i);
				}
			}

			// Exactly one measure must remain, otherwise an RQException is thrown and then
			// rewrapped by the catch below.
			if (sect.size() == 0) {
				throw new RQException("相关维度、测度的矩阵未定义明细！");
			} else if (sect.size() >= 2) {
				throw new RQException(
						"相关的多个测度都有明细定义，请在“自定义测度”以外的测度钻取明细，以精确要钻取的矩阵！");
			}

			return mtx.getDetail(ds, dimSeriesPos, sect.get(0), context);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RQException(e.getMessage());
		}

	}

	public HashSet getExpendTreeNode() {
		// Created on first access so callers can always add to it.
		if (expendTreeNodes == null) {
			expendTreeNodes = new HashSet();
		}
		return expendTreeNodes;
	}

	public HashMap getFieldNamesMapping() {
		return fieldNamesMapping;
	}

	public String getFilterStr() {
		return filterStr;
	}

	/**
	 * Returns "#.#" when decimals is missing, the index is 0, negative or out of range, or the
	 * digit count is 0; otherwise "#0." followed by one '0' per digit, e.g. decimals[index] = 2
	 * gives "#0.00".
	 */
	public String getFormat(int index) {
		if (decimals == null || decimals.length < index + 1 || index <= 0) {
			return "#.#";
		} else {
			if (decimals[index] == 0) {
				return "#.#";
			}

			String str = "#0.";
			for (int i = 0; i < decimals[index]; i++) {
				str = new StringBuffer().append(str).append("0").toString();
			}

			return str;
		}

	}

	/**
	 * A match needs both the same calcs value and the same title.
	 */
	private Measure findMeasure(Measure[] ms, String name, long calc) {
		for (int i = 0; i < ms.length; i++) {
			if (calc == ms[i].getCalcs() && name.equals(ms[i].getTitle())) {
				return ms[i];
			}
		}

		return null;
	}

	/**
	 * 得到中间矩阵 没有过滤过的
	 */
	public INumericMatrix getMiddleMatrix() {
		// generateNMatrix also rebuilds nMatrix as part of producing the middle matrix.
		if (middleMatrix == null) {
			generateNMatrix();
			Logger.debug("产生新中间矩阵");
		}

		return middleMatrix;
	}

	public NumericMatrix getMtx() {
		// nMatrix is only ever assigned null or a NumericMatrix built in reCalcMatrix, so the cast
		// holds whenever a matrix is returned.
		return (NumericMatrix) getNumericMatrix();
	}

	public String getMtxFile() {
		return mtxFile;
	}

	public INumericMatrix getNumericMatrix() {
		// Three cases: nMatrix cached is returned; no middle matrix means a full regeneration from
		// mtx; a cached middle matrix is only re-aggregated.
		if (nMatrix == null) {
			if (middleMatrix == null) {
				nMatrix = generateNMatrix();
				Logger.debug("产生新中间矩阵");
			} else {
				reCalcMatrix();
				Logger.debug("产生新矩阵");
			}

		}
		return nMatrix;
	}

	public Sequence getPmtSrc() {
		return pmtSrc;
	}

	public PrintSetup getPrintSetup() {
		return printSetup;
	}

	public OlapChart4Report4 getRelationChart() {
		// Returns null when no dimension is analyzed on either axis, no chart names exist, or no
		// base value is shown.
		OlapChart4Report4 c = new OlapChart4Report4();
		DimensionDefine[] hs = CubeUtils.extractDimensionDefines(dimensions,
				CubeUtils.EXTRACT_HANALYZED);
		DimensionDefine[] vs = CubeUtils.extractDimensionDefines(dimensions,
				CubeUtils.EXTRACT_VANALYZED);
		if (hs.length == 0 && vs.length == 0) {
			return null;
		}
		// Category is the first horizontal dimension, or the first vertical one when none is
		// horizontal; series is the first vertical when both axes have dimensions, else the second
		// one on the only axis. E.g. horizontal [A, B] with no vertical gives category A, series
		// B; only vertical [C] gives category C with no series.
		DimensionDefine cateDim = null;
		DimensionDefine seriesDim = null;
		if (hs.length >= 1) {
			cateDim = hs[0];
		} else {
			cateDim = vs[0];
		}
		if (vs.length >= 1 && hs.length != 0) {
			seriesDim = vs[0];
		}

		if (vs.length == 0 && hs.length >= 2) {
			seriesDim = hs[1];
		}

		if (vs.length >= 2 && hs.length == 0) {
			seriesDim = vs[1];
		}

		CubeGraphDimension cate = new CubeGraphDimension();
		cate.setDimName(cateDim.getColName());

		// With a top level above 0, the range name is the level name at topLevel - 1 of that
		// dimension's series.
		if (cateDim.getTopLevel() > 0) {
			cate.setRangeName(cateDim.getHSeriesSub().getLevelInfo()[cateDim
					.getTopLevel() - 1]);
			cate.setRangeValue(1);
		}
		CubeGraphDimension series = new CubeGraphDimension();
		series.setDimName(seriesDim != null ? seriesDim.getColName() : "无系列");
		if (seriesDim != null && seriesDim.getTopLevel() > 0) {

			series.setRangeName(seriesDim.getHSeriesSub().getLevelInfo()[seriesDim
					.getTopLevel() - 1]);
			series.setRangeValue(1);
		}

		c.setCate(cate);
		c.setSeries(series);
		if (chartName == null) {
			if (OlapChartConfigs.getChartNames().length > 0) {
				if (CHART_REPORT4) {
					chartName = Report4GraphConfig.getTypes()[0];
				} else
					chartName = OlapChartConfigs.getChartNames()[0];
			} else {
				return null;
			}
		}
		c.setType(chartName);

		AnalyzeValue[] values = this.getShowValues(true);
		if (values == null || values.length == 0) {
			return null;
		}
		// The measure label is the first shown base value's type name followed by its field name
		// in parentheses.
		c.setCedu(new StringBuffer().append(values[0].getParent().getName())
				.append("(").append(
						values[0].getParent().getParent().getField()).append(
						")").toString());

		return c;
	}

	public AnalyzeValue[] getShowValues() {
		// Unlike getAllValues, returns null rather than an empty array when nothing is shown.
		ArrayList al = new ArrayList();
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				AnalyzeType[] types = analyzeFields[i].getTypes();
				for (int j = 0; j < types.length; j++) {
					AnalyzeValue[] values = types[j].getValues();
					for (int k = 0; k < values.length; k++) {
						AnalyzeValue value = values[k];
						if (value.isShow()) {
							al.add(value);
						}
					}
				}
			}
		}
		if (al.size() == 0)
			return null;
		AnalyzeValue[] values = new AnalyzeValue[al.size()];
		for (int i = 0; i < al.size(); i++) {
			values[i] = (AnalyzeValue) al.get(i);
		}

		return values;
	}

	/**
	 * 得到展现的值 行列去除后的值 boolean：是否基础值,true，基础值；false，计算值
	 * 
	 * @param baseValue
	 */
	public AnalyzeValue[] getShowValues(boolean baseValue) {
		// A value must be shown and match the base or calc choice; null when none qualify.
		ArrayList al = new ArrayList();
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				AnalyzeType[] types = analyzeFields[i].getTypes();
				for (int j = 0; j < types.length; j++) {
					AnalyzeValue[] values = types[j].getValues();
					for (int k = 0; k < values.length; k++) {
						AnalyzeValue value = values[k];
						if (value.isShow())
							if ((baseValue && value.getType() == AnalyzeValue.TYPE_BASE)
									|| (!baseValue && value.getType() != AnalyzeValue.TYPE_BASE)) {
								al.add(value);
							}
					}
				}
			}
		}

		if (al.size() == 0)
			return null;

		AnalyzeValue[] values = new AnalyzeValue[al.size()];
		for (int i = 0; i < al.size(); i++) {
			values[i] = (AnalyzeValue) al.get(i);
		}
		return values;
	}

	public TempletContainer getTempletContainer() {
		return templetContainer;
	}

	/**
	 * 得到正在使用的维度
	 */
	public DimensionDefine[] getUsedDims() {
		return CubeUtils.extractDimensionDefines(getDimensionDefine(),
				CubeUtils.EXTRACT_USED);
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	public boolean isHideMeasureType() {
		return hideMeasureType;
	}

	public boolean isHideMeasureValue() {

		return hideMeasureValue;

	}

	public boolean isHorizon() {
		return isHorizon;
	}

	public boolean isInGroup(CubeTreeNode parent, CubeTreeNode sub) {

		// Only in prompt mode: the first field values of both nodes are bound as p_v and s_v and
		// tested against pmtSrc; the pair is rejected only when pselect returns a number equal to
		// 0, and every other result, as well as non-prompt mode, accepts it.
		if (is4Prompt) {
			String col = parent.getColName();
			String subCol = sub.getColName();
			Object value = parent.getCubeTreeRecord().getFieldValue(0);
			Object subValue = sub.getCubeTreeRecord().getFieldValue(0);
			Context ctx = new Context();
			ctx.setParamValue("p_v", value);
			ctx.setParamValue("s_v", subValue);
			Logger.debug(new StringBuffer().append("~.").append(col).append(
					"==").append(value).append("&&~.").append(subCol).append(
					"==").append(subValue).toString());
			Object o = pmtSrc.pselect(new Expression(new StringBuffer().append(
					"~.").append(col).append("==p_v&&~.").append(subCol).append(
					"==s_v").toString()), "", ctx);
			if (o instanceof Number && ((Number) o).intValue() == 0) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	public boolean isIs4Prompt() {
		return is4Prompt;
	}

	public boolean isNeedSum() {
		return isNeedSum;
	}

	public boolean isReallySlice() {
		return reallySlice;
	}

	public boolean isShowChart() {
		return showChart;
	}

	public boolean isWebFlashChart() {
		return webFlashChart;
	}

	public void reCalcMatrix() {
		// Without a middle matrix, nMatrix is just cleared and nothing is aggregated.
		if (middleMatrix == null) {
			nMatrix = null;
			return;
		}
		DimensionDefine[] dds = CubeUtils.extractDimensionDefines(
				dimensions, CubeUtils.EXTRACT_USED);

		// When extraction yields null, the existing nMatrix is kept.
		if (dds == null) {
			return;
		}

		int[] sizes = new int[dds.length];
		Sequence[] poses = new Sequence[dds.length];
		int[] dims = new int[dds.length];

		// For used dimension i: its size is the number of analysis positions, its position map is
		// that sequence inverted against the full series length, and its matrix dimension number
		// is i + 1, so numbering is 1-based.
		for (int i = 0; i < sizes.length; i++) {
			DimensionDefine dd = dds[i];
			Sequence pos = dd.getHSeries4AnalyzePos(reallySlice, true);
			sizes[i] = pos.count();
			poses[i] = pos.inv(dd.getHSeries().count());
			dims[i] = i + 1;
		}

		if (decimals == null) {
			decimals = new int[middleMatrix.getFieldNames().length];
		}

		// 按字段和小数点来构造
		char[] signs = middleMatrix.getCollectSign();
		String[] opts = new String[signs.length];
		for (int i = 0; i < signs.length; i++) {
			opts[i] = String.valueOf(signs[i]);
		}
		nMatrix = new NumericMatrix(sizes, middleMatrix.getFieldNames(), opts,
				decimals);
		// Accumulates the middle matrix into the new one through the position maps; the calc cache
		// is cleared afterwards because its results came from the old nMatrix.
		MatrixUtil.plus(nMatrix, middleMatrix, dims, poses, middleMatrix
				.getFieldNames(), null);
		if (calcResult != null) {
			calcResult.clearCache();
		}
	}

	public void read(ObjectInputStream in, String filter, boolean useNewFilter)
			throws Throwable {
		// Reads in exactly the order write produces; the version byte gates later fields: 2 adds
		// aggreCount, 3 the three hide flags, 4 chart name and filter, 5 showChart.
		byte ver = in.readByte();
		isHorizon = in.readBoolean();
		isNeedSum = in.readBoolean();
		reallySlice = in.readBoolean();
		String file = (String) in.readObject();
		// A null MTXG makes setMtxFile load the file from MTX_ROOT_PATH.
		setMtxFile(file, null);
		expendTreeNodes = AnalyzeUtils.readHashSet(in);
		templetContainer = new TempletContainer();
		templetContainer.read(in);

		// Dimensions and fields are replaced only when their count is above 0; a count of 0 keeps
		// whatever this config already held.
		int len = in.readInt();
		if (len > 0) {
			dimensions = new DimensionDefine[len];
			for (int i = 0; i < dimensions.length; i++) {
				dimensions[i] = new DimensionDefine();
				dimensions[i].read(in);
				dimensions[i].setBaseConfig(this);
			}
		}

		len = in.readInt();
		if (len > 0) {
			analyzeFields = new AnalyzeField[len];
			for (int i = 0; i < analyzeFields.length; i++) {
				analyzeFields[i] = new AnalyzeField();
				analyzeFields[i].read(in);
			}
		}

		// Runs before the version-3 autoHide flag is read, so it uses the autoHide value held at
		// that moment.
		setAutoHides();
		chartMap = AnalyzeUtils.readHashMap(in);
		if (ver >= 2) {
			aggreCount = in.readInt();
		}

		if (ver >= 3) {
			autoHide = in.readBoolean();
			hideMeasureType = in.readBoolean();
			hideMeasureValue = in.readBoolean();
		}

		if (ver >= 4) {
			Object o = in.readObject();
			if (o != null) {
				chartName = o.toString();
			}

			// A stored chart name is cleared when no charts are registered, and replaced by the
			// first registered name when it no longer exists.
			if (OlapChartConfigs.getChartNames().length == 0) {
				chartName = null;
			} else if (chartName != null
					&& OlapChartConfigs.getChartConfig(chartName) == null) {
				chartName = OlapChartConfigs.getChartNames()[0];
			}

			o = in.readObject();
			// With useNewFilter: a new filter and none stored is used and marked changed; no new
			// filter but one stored marks changed and leaves filterStr untouched; both present
			// uses the new one, changed only if the text differs; both null changes nothing.
			// Without it, the stored filter is taken when present.
			if (useNewFilter) {
				if (filter != null && o == null) {
					filterChanged = true;
					filterStr = filter;
				} else if (filter == null && o != null) {
					filterChanged = true;
				} else if (filter != null && o != null) {
					filterStr = filter;
					filterChanged = !filter.equals(o.toString());
				}
			} else {
				if (o != null) {
					filterStr = o.toString();
				}
			}
		}

		if (ver >= 5) {
			showChart = in.readBoolean();
		}
		// Re-derives dimensions and analyze fields against the matrix filtered by filterStr, so it
		// must follow all the reads above.
		refreshByFilter();
	}

	public void readExternal(ObjectInput in) throws IOException,
			IOException, ClassNotFoundException {
	}

	public void removeField(AnalyzeField af) {
		// af is matched by identity and must be present, since the new array is exactly one
		// shorter; the result is renumbered through setAnalyzeFields.
		AnalyzeField[] afs = new AnalyzeField[analyzeFields.length - 1];
		int count = 0;
		for (int i = 0; i < analyzeFields.length; i++) {
			if (analyzeFields[i] != af) {
				afs[count] = analyzeFields[i];
				count++;
			}
		}
		setAnalyzeFields(afs);
	}

	public void setAggreCount(int aggreCount) {
		this.aggreCount = aggreCount;
	}

	/**
	 * Numbers every value consecutively from 1 and maps each type's non-empty field string to
	 * "fieldName_typeName"; existing mapping entries are never removed. A null array leaves
	 * aggreCount at 1.
	 */
	public void setAnalyzeFields(AnalyzeField[] analyzeFields) {
		this.aggreCount = 1;
		this.analyzeFields = analyzeFields;
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.length; i++) {
				for (int j = 0; j < analyzeFields[i].getTypes().length; j++) {
					AnalyzeType at = analyzeFields[i].getTypes()[j];
					for (int k = 0; k < at.getValues().length; k++) {
						at.getValues()[k].setCount(aggreCount);
						aggreCount++;
					}
					String field = at.getFieldString();
					if (field.length() > 0) {
						fieldNamesMapping.put(field, new StringBuffer().append(
								at.getParent().getField()).append("_").append(
								at.getName()).toString());
					}
				}
			}
		}
		setAutoHides();
		// 根据内容去定义是否是自动隐藏项
	}

	/**
	 * 设置是否自动隐藏行列字头项
	 * 
	 * @param autoHide
	 */
	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	/**
	 * 设置行列的其他部分，在autoHide为true时，自动设置
	 */
	public void setAutoHides() {
		// When autoHide is off, both hide flags keep their current values.
		if (!autoHide) {
			return;
		}
		AnalyzeValue[] export = getShowValues();
		if (export == null) {
			return;
		}
		// Measure values are hidden only while every shown value has the same display title, e.g.
		// titles "A", "A" give true and "A", "B" give false.
		String showName = null;
		setHideMeasureValue(true);
		for (int i = 0; i < export.length; i++) {
			if (i == 0) {

				showName = export[i].getDispTitle();
			} else {
				if (!showName.equals(export[i].getDispTitle())) {
					setHideMeasureValue(false);
					break;
				} else {
					showName = export[i].getDispTitle();
				}
			}
		}

		// Measure types are hidden unless two shown types carry different type codes; the scan
		// stops at the first difference.
		byte type = -1;
		setHideMeasureType(true);
		for (int i = 0; i < analyzeFields.length; i++) {
			AnalyzeType[] types = analyzeFields[i].getTypes();

			for (int j = 0; j < types.length; j++) {

				if (types[j].isShow()) {
					if (type == -1) {
						type = types[j].getType();
					} else {
						if (type != types[j].getType()) {
							setHideMeasureType(false);
							return;
						}
						type = types[j].getType();
					}
				}
			}
		}
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	public void setChartParams(String chartParams) {
		this.chartParams = chartParams;
	}

	public void setCharts(HashMap charts) {
		this.chartMap = charts;
	}

	public void setColCell(String colName, ColCellEx cc) {
		// Key is the cell's column followed by '_' and colName.
		templetContainer.putColCellEx(new StringBuffer()
				.append(cc.getCol())
				.append("_").append(colName).toString(), cc);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Every element gets this config as its owner.
	 */
	public void setDimensionDefine(DimensionDefine[] dimensions) {
		this.dimensions = dimensions;
		if (dimensions != null) {
			for (int i = 0; i < dimensions.length; i++) {
				dimensions[i].setBaseConfig(this);
			}
		}
	}

	/**
	 * Body is the same as setDimensionDefine.
	 */
	public void setDimensionDefine4NotAdjustAnalyze(DimensionDefine[] dimensions) {
		this.dimensions = dimensions;
		if (dimensions != null) {
			for (int i = 0; i < dimensions.length; i++) {
				dimensions[i].setBaseConfig(this);
			}
		}
	}

	/**
	 * @param drillDetailPage
	 *            the drillDetailPage to set
	 */
	public void setDrillDetailPage(String drillDetailPage) {
		this.drillDetailPage = drillDetailPage;
	}

	public void setExpendTreeNode(HashSet expendTreeNode) {
		this.expendTreeNodes = expendTreeNode;
	}

	public void setFilterStr(String filterStr) {
		this.filterStr = filterStr;
	}

	public void setHideMeasureType(boolean hideMeasureType) {

		this.hideMeasureType = hideMeasureType;
	}

	public void setHideMeasureValue(boolean hideMeasureValue) {
		this.hideMeasureValue = hideMeasureValue;
	}

	public void setHorzion(boolean isHorizon) {
		this.isHorizon = isHorizon;
	}

	public void setIs4Prompt(boolean is4Prompt) {
		this.is4Prompt = is4Prompt;
	}

	public static void setMTX_ROOT_PATH(String rootPath) {
		BaseConfig.MTX_ROOT_PATH = rootPath; 
	}

	/**
	 * A non-null matrix triggers an immediate re-aggregation; null only clears the middle matrix
	 * and leaves nMatrix as it was.
	 */
	public void setMiddleMatrix(INumericMatrix matrix) {
		this.middleMatrix = matrix;
		if (middleMatrix != null) {
			reCalcMatrix();
		}
	}

	/**
	 * 设置矩阵文件名，mtx为空时从矩阵根路径下读取该文件
	 * 
	 * @param mtxFile
	 */
	public void setMtxFile(String mtxFile, MTXG mtx) throws Throwable {
		if (mtxFile.endsWith(".mtx")) {
			mtxFile = new StringBuffer().append(mtxFile).append("g").toString();
		}
		this.mtxFile = mtxFile;
		if (mtx == null) {
			File f = new File(new StringBuffer().append(MTX_ROOT_PATH).append(
					this.mtxFile).toString());
			if (f == null) {
				throw new java.lang.Exception("can't find mtx file!");
			}
			if (MTX_ROOT_PATH != null && !isInsideDir(MTX_ROOT_PATH, f)) {
				throw new java.lang.Exception("invalid mtx file path!");
			}
			this.mtx = MTXG.readFile(f.getPath());
		} else {
			this.mtx = mtx;
		}
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first; the separator appended
	 * to the base stops a sibling such as "/data/mtx2" from matching base "/data/mtx".
	 */
	private static boolean isInsideDir(String dir, File f) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(base)) {
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * 设置是否需要总计
	 * 
	 * @param needSum
	 */
	public void setNeedSum(boolean needSum) {
		isNeedSum = needSum;
	}

	/**
	 * For each ancestor node of a distinct dimension, records that dimension's position and the
	 * record's level values from the top down to the node's own level, inclusive. E.g. levels
	 * [year, month, day] with the node at month give [yearValue, monthValue]; a name matching no
	 * level takes all levels.
	 */
	private void collectDimMembers(ArrayList dims, ArrayList dimMembers,
			CubeTreeNode node) {
		if (node == null) {
			return;
		}
		DimensionDefine[] dds = CubeUtils.extractDimensionDefines(
				getDimensionDefine(), CubeUtils.EXTRACT_ALL);

		CubeTreeNode[] pNodes = CubeUtils.listDiffDimParentNode(node);
		for (int i = 0; i < pNodes.length; i++) {
			int index = CubeUtils.dimensionIndex(dds, pNodes[i].getColName());
			dims.add(new Integer(index));
			DimensionDefine dd = dds[index];
			String[] levels;
			Sequence s = new Sequence();

			String lastField = pNodes[i].getCubeTreeRecord()
					.getHierarchyName();
			Record r = (Record) dd.getMiddleHSeries().get(
					pNodes[i].getCubeTreeRecord().getSeqInMtx());

			levels = dd.getMtxHSeries().getLevelInfo();
			for (int j = 0; j < levels.length; j++) {
				s.add(r.getFieldValue(levels[j]));
				if (levels[j].equals(lastField)) {
					break;
				}
			}

			dimMembers.add(s);
		}
	}

	/**
	 * @param pmtSrc
	 *            The pmtSrc to set.
	 */
	public void setPmtSrc(Sequence pmtSrc) {
		this.pmtSrc = pmtSrc;
	}

	public void setPrintSetup(PrintSetup printSetup) {
		this.printSetup = printSetup;
	}

	public void setReallySlice(boolean slice) {
		this.reallySlice = slice;
	}

	/**
	 * Key is the cell's row followed by '_' and rowName.
	 */
	public void setRowCell(String rowName, RowCellEx rc) {
		templetContainer.putRowCellEx(new StringBuffer().append(rc.getRow())
				.append("_").append(rowName).toString(), rc);
	}

	/**
	 * @param showChart
	 *            The showChart to set.
	 */
	public void setShowChart(boolean showChart) {
		this.showChart = showChart;
	}

	public void setTempletContainer(TempletContainer container) {
		this.templetContainer = container;
	}

	public void setWebFlashChart(boolean webFlashChart) {
		this.webFlashChart = webFlashChart;
	}

	/**
	 * 根据筛选信息去重新生成mtx的维度测度信息
	 * 
	 */
	private void refreshByFilter() {
		// Filters the matrix by filterStr under the current context, which must be set by now.
		MtxFilterInfos mtxInfos = CubeUtils.filterMtx(mtx, filterStr, context,
				false);
		// Each dimension found by name gets fresh series from the filter result; top level, top
		// seq, pivot layers, order and slice are saved before the refresh calls and restored only
		// when the filter is unchanged. A changed filter also resets the matrix slice. Dimensions
		// the filter marks as not displayed become unused.
		if (dimensions != null) {
			int count = 0;
			for (int i = 0; i < dimensions.length; i++) {
				DimensionDefine dd = dimensions[i];
				boolean found = false;
				for (int j = 0; j < mtxInfos.getDimNames().length; j++) {
					if (dd.getColName().equals(mtxInfos.getDimNames()[j])) {
						// 重新设置所有之前的信息
						dd.setBaseConfig(this);
						dd.setMtxHSeries(mtxInfos.getMtxHSeries()[j]);
						dd.setMtxNullSlice(mtxInfos.getMtxNullSlice()[j]);
						dd
								.setMtxNullHSeries(mtxInfos
										.getMtxNullHSeries()[j]);
						dd.setFilterMtxSlice(mtxInfos.getMtxFilterSlice()[j]);
						dd.setFilterHSeries(mtxInfos.getMtxFilterHSeries()[j]);
						dd.setMiddleMap2Filter(mtxInfos.getMiddleMap2Filter()[j]);
						dd.setMiddleHSeries(mtxInfos.getMiddleHSeries()[j]);
						int topSeq = dd.getTopSeq();
						int topLevel = dd.getTopLevel();
						Sequence slice = dd.getSlicedSeries();
						Sequence order = dd.getHSeriesOrder();
						PivotLayer[] pls = dd.getPivotLayers();
						if (filterChanged) {
							dd.setMtxSlice(null);
						}
						dd.refreshMtxTopSeries();
						if (!filterChanged) {
							dd.setTopLevel(topLevel);
							dd.setTopSeq(topSeq);

							dd.setPivotLayers(pls);
							dd.setHSeriesOrder(order);
						}

						dd.refreshTopSeries();
						if (!filterChanged) {
							dd.setSlicedSeries(slice);
						}
						if (!mtxInfos.getDisps()[j]) {
							dd.setUsed(false);
						}
						count++;
						found = true;
						break;
					}
				}
				// 筛选后的矩阵中已不存在的维度去掉
				if (!found) {
					dimensions[i] = null;
				}
			}
			// Unmatched dimensions were nulled above; survivors are compacted in their original
			// order.
			DimensionDefine[] dds = new DimensionDefine[count];
			int curr = 0;
			for (int i = 0; i < dimensions.length; i++) {
				if (dimensions[i] != null) {
					dds[curr] = dimensions[i];
					curr++;
				}
			}
			setDimensionDefine(dds);
		}
		if (analyzeFields != null) {
			// Map from measure title to its calc-type bytes in the filtered matrix.
			Measure[] ms = mtxInfos.getMeasures();
			HashMap fields = new HashMap();
			for (int i = 0; i < ms.length; i++) {
				Vector types = new Vector();
				byte[] bs = ms[i].getCalcTypes();
				for (int j = 0; j < bs.length; j++) {
					types.add(new Byte(bs[j]));
				}
				fields.put(ms[i].getTitle(), types);
			}

			Vector result = new Vector();
			for (int i = 0; i < analyzeFields.length; i++) {
				AnalyzeField field = analyzeFields[i];
				// Custom fields are always kept; base values stay, and other values stay only when
				// their dimension still exists, re-bound to that dimension.
				if (field.isCustom()) {
					for (int j = 0; j < field.getTypes().length; j++) {
						Vector values = new Vector();
						for (int k = 0; k < field.getTypes()[j].getValues().length; k++) {
							AnalyzeValue value = field.getTypes()[j].getValues()[k];
							if (value.getType() == AnalyzeValue.TYPE_BASE) {
								values.add(value);
							} else {
								DimensionDefine dd = getDim(value.getDimName());
								if (dd != null) {
									value.setDimensionDefine(dd);
									values.add(value);
								}
							}
						}
						AnalyzeValue[] tmp = new AnalyzeValue[values.size()];
						for (int k = 0; k < values.size(); k++) {
							tmp[k] = (AnalyzeValue) values.get(k);
						}
						field.getTypes()[j].setValues(tmp);
					}
					result.add(field);
				} else {
					Vector types = (Vector) fields.get(field.getField());
					if (types != null) {
						Vector typeResult = new Vector();
						for (int j = 0; j < field.getTypes().length; j++) {
							AnalyzeType at = field.getTypes()[j];
							boolean available = true;
							// Types with codes other than 10 are always kept; a code-10 type is
							// kept when every calc field's base type is in the measure, or when 10
							// itself is listed there.
							if (at.getType() == 10) {
								String[] relationFields = at.getCalcFields();
								if (relationFields != null) {
									for (int k = 0; k < relationFields.length; k++) {
										if (!types
												.contains(new Byte(
														AnalyzeType
																.getBaseType(relationFields[k])))) {
											available = false;
											break;
										}
									}
								} else {
									available = false;
								}
							}
							if (!available) {
								if (!types.contains(new Byte(at.getType()))) {
									continue;
								}
							}

							typeResult.add(at);
							Vector values = new Vector();
							for (int k = 0; k < at.getValues().length; k++) {
								AnalyzeValue value = at.getValues()[k];
								if (value.getType() == AnalyzeValue.TYPE_BASE) {
									values.add(value);
								} else {
									DimensionDefine dd = getDim(value
											.getDimName());
									if (dd != null) {
										value.setDimensionDefine(dd);
										values.add(value);
									}
								}
							}
							AnalyzeValue[] tmp = new AnalyzeValue[values.size()];
							for (int k = 0; k < values.size(); k++) {
								tmp[k] = (AnalyzeValue) values.get(k);
							}
							at.setValues(tmp);
						}
						// A field whose measure title is missing, or with no types left, is
						// dropped.
						if (typeResult.size() > 0) {
							AnalyzeType[] tmp = new AnalyzeType[typeResult
									.size()];
							for (int j = 0; j < typeResult.size(); j++) {
								tmp[j] = (AnalyzeType) typeResult.get(j);
							}
							field.setTypes(tmp);
							result.add(field);
						}
					}
				}
			}
			AnalyzeField[] tmp = null;
			if (result.size() > 0) {
				tmp = new AnalyzeField[result.size()];
				for (int j = 0; j < result.size(); j++) {
					tmp[j] = (AnalyzeField) result.get(j);
				}
			}
			// Passes null when no fields survive, which leaves aggreCount at 1 and skips the
			// auto-hide update.
			setAnalyzeFields(tmp);
		}
	}

	public void write(ObjectOutputStream out) throws IOException {
		// The read side must accept this version and mirror this order; context, matrices, mtx and
		// decimals are not written, and mtx is reloaded from mtxFile on read.
		byte version = 5;
		out.writeByte(version);
		out.writeBoolean(isHorizon);
		out.writeBoolean(isNeedSum);
		out.writeBoolean(reallySlice);
		out.writeObject(mtxFile);
		AnalyzeUtils.writeHashSet(out, expendTreeNodes);
		// 写模板的内容
		templetContainer.write(out);

		if (dimensions != null) {
			out.writeInt(dimensions.length);
			for (int i = 0; i < dimensions.length; i++) {
				dimensions[i].write(out);
			}
		} else {
			out.writeInt(0);
		}

		if (analyzeFields != null) {
			out.writeInt(analyzeFields.length);
			for (int i = 0; i < analyzeFields.length; i++) {
				analyzeFields[i].write(out);
			}
		} else {
			out.writeInt(0);
		}
		AnalyzeUtils.writeHashMap(out, chartMap);
		out.writeInt(aggreCount);
		out.writeBoolean(autoHide);
		out.writeBoolean(hideMeasureType);
		out.writeBoolean(hideMeasureValue);
		out.writeObject(chartName);
		out.writeObject(filterStr);
		out.writeBoolean(showChart);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
	}

}
