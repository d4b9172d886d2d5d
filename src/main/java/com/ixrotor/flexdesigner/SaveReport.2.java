package com.ixrotor.flexdesigner;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BarcodeProperty;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.CellGraphConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.usermodel.SubRptProperty;
import com.ixbeto.report4.usermodel.input.InputProperty;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.flexdesigner.vo.BarCodeVO;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.DDTree;
import com.ixrotor.flexdesigner.vo.DisplayPictureInfoVO;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.RowXML;
import com.ixrotor.flexdesigner.vo.SubReportInfoVO;
import com.ixrotor.fendavik.res.ResourceDAO;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.tools.RAQTo16Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将前台的参数信息和模板信息序列化到服务器端.
 */
public class SaveReport {

	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";
	private static String[] _$2 = new String[] { "categoryExpStr", "targetPictureStr" };
	private final static byte _$1 = 0x6B;

	/**
	 * 向报表定义中填充数据源、单元格、区域等信息
	 * 
	 * @param report
	 *            信息模板
	 * @param colCount
	 *            模板列
	 * @param rowCount
	 *            模板行
	 * @param rd2
	 *            报表定义
	 */
	private void _$1(ReportXML report, int colCount, int rowCount, ReportDefine2 rd2, String fileName) {
		// Fills rd2 from the front-end model, where row and column indexes are 0-based and rd2
		// positions are 1-based. fileName is only passed on to the FLASH graph handling.
		List<Area> areas = new ArrayList<Area>();
		// The first global style becomes the report style. A cell style further down can replace
		// it.
		if (GlobalStyleUtil.getStyleList().size() > 0) {
			rd2.setReportStyleName((String) GlobalStyleUtil.getStyleList().get(0));
		}
		// rowCount and colCount must not exceed the rows and cells in report. Otherwise get()
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < rowCount; i++) {
			RowXML rowXML = (RowXML) report.getRows().get(i);
			IRowCell rowCell = rd2.getRowCell(i + 1);
			IByteMap rowExpMap = rowCell.getExpMap(true);
			// The row type must parse as a byte, and the height at the setRowHeight line must
			// parse as a float. A bad or null value throws.
			rowCell.setRowType(Byte.parseByte(rowXML.getType()));
			if (!(rowXML.getTypeExp() == null || "".equals(rowXML.getTypeExp()))) {
				rowExpMap.put((byte) 0, rowXML.getTypeExp());
			}
			if (!(rowXML.getHeaderLevel() == null || "".equals(rowXML.getHeaderLevel()))) {
				rowCell.setGroupHeaderLevel(Byte.parseByte(rowXML.getHeaderLevel()));
			}
			if (!(rowXML.getHeaderLevelExp() == null || "".equals(rowXML.getHeaderLevelExp()))) {
				rowExpMap.put((byte) 5, rowXML.getHeaderLevelExp());
			}
			// Every value other than "true", including null, yields false.
			rowCell.setRowVisible("true".equals(rowXML.getRowVisible()));
			if (!(rowXML.getRowVisibleExp() == null || "".equals(rowXML.getRowVisibleExp()))) {
				rowExpMap.put((byte) 2, rowXML.getRowVisibleExp());
			}
			rowCell.setRowHeight(Float.parseFloat(rowXML.getHeight()));
			if (!(rowXML.getHeightExp() == null || "".equals(rowXML.getHeightExp()))) {
				rowExpMap.put((byte) 1, rowXML.getHeightExp());
			}
			rowCell.setAdjustRowH("true".equals(rowXML.getRowPageFill()));
			if (!(rowXML.getRowPageFillExp() == null || "".equals(rowXML.getRowPageFillExp()))) {
				rowCell.setAdjustRowHExp(rowXML.getRowPageFillExp());
			}
			rowCell.setBreakPage("true".equals(rowXML.getRowPage()));
			if (!(rowXML.getRowPageExp() == null || "".equals(rowXML.getRowPageExp()))) {
				rowExpMap.put((byte) 3, rowXML.getRowPageExp());
			}
			for (int j = 0; j < colCount; j++) {
				INormalCell cell = rd2.getCell(i + 1, (short) (j + 1));
				CellXML cellXML = (CellXML) rowXML.getCells().get(j);
				IByteMap expMap = cell.getExpMap(true);
				// A blank cell is replaced by null in the definition, and none of its other
				// front-end values are written.
				if ("true".equals(cellXML.getBlankCell())) {
					cell = null;
					rd2.setCell(i + 1, (short) (j + 1), cell);
				} else {
					// Spans must parse as integers, or NumberFormatException is thrown.
					if (Integer.parseInt(cellXML.getRowSpan()) > 1 || Integer.parseInt(cellXML.getColSpan()) > 1) {
						Area area = _$3(i + 1, (short) (j + 1), areas);
						// A non-null result is used as it is and is not added to the list again.
						// The list only holds areas created during this call.
						if (area == null) {
							area = new Area();
							area.setBeginRow(i + 1);
							area.setBeginCol((short) (j + 1));
							// End bounds are 1-based and inclusive. A cell at row index 2 with
							// rowSpan 3 covers rows 3 to 5. A cell at column index 0 with colSpan
							// 2 covers columns 1 to 2.
							area.setEndRow(i + Integer.parseInt(cellXML.getRowSpan()));
							area.setEndCol((short) (j + Integer.parseInt(cellXML.getColSpan())));
							areas.add(area);
						}
						cell.setMergedArea(area);
						// When this returns false, the cell keeps only its merged area. All later
						// properties in this loop stay unset for it.
						if (!_$2(i + 1, (short) (j + 1), areas)) {
							continue;
						}
					}
					_$1(i, j, cell, cellXML);
					String dispAlias = cellXML.getDispAlias();
					if (dispAlias != null && !("".equals(dispAlias))) {
						// Names are stored as double-quoted literals. A null or empty name puts
						// null under the key instead of leaving an older value.
						expMap.put((byte) 100, "\"" + dispAlias + "\"");
					} else {
						expMap.put((byte) 100, null);
					}
					String datasourceName = cellXML.getCurDatasourceName();
					if (datasourceName != null && !("".equals(datasourceName))) {
						expMap.put((byte) 101, "\"" + datasourceName + "\"");
					} else {
						expMap.put((byte) 101, null);
					}
					String datasetName = cellXML.getCurDatasetName();
					if (datasetName != null && !("".equals(datasetName))) {
						expMap.put((byte) 102, "\"" + datasetName + "\"");
					} else {
						expMap.put((byte) 102, null);
					}
					String datasetFieldName = cellXML.getCurDatasetFieldName();
					if (datasetFieldName != null && !("".equals(datasetFieldName))) {
						expMap.put((byte) 103, "\"" + datasetFieldName + "\"");
					} else {
						expMap.put((byte) 103, null);
					}
					String freedomCellGuideDatasource = cellXML.getFreedomCellGuideDatasource();
					if (freedomCellGuideDatasource != null && !("".equals(freedomCellGuideDatasource))) {
						// The value is wrapped in double quotes below. Inner double quotes become
						// single quotes so they cannot close the literal early: a"b becomes "a'b".
						freedomCellGuideDatasource = freedomCellGuideDatasource.replace("\"", "'");
						expMap.put((byte) 105, "\"" + freedomCellGuideDatasource + "\"");
					} else {
						expMap.put((byte) 105, null);
					}
					String freedomCommonQueryCondition = cellXML.getFreedomCommonQueryCondition();
					if (freedomCommonQueryCondition != null && !("".equals(freedomCommonQueryCondition))) {
						freedomCommonQueryCondition = freedomCommonQueryCondition.replace("\"", "'");
						expMap.put((byte) 106, "\"" + freedomCommonQueryCondition + "\"");
					} else {
						expMap.put((byte) 106, null);
					}
					com.ixrotor.flexdesigner.vo.InputProperty inputProperty = cellXML.getInputProperty();
					if (inputProperty != null) {
						// With edit style 8, the edit config must be a DDTree, or the cast throws
						// ClassCastException.
						if (inputProperty.getEditStyle() == 8) {
							expMap.put((byte) 113, ((DDTree) inputProperty.getEditConfig()).getRelationCells());
						}
						_$1(cell, inputProperty);
						cell.setInputProperty(_$2(cell, inputProperty));
						// 生成前台录入界面JS自动计算函数处理
						String JsFunc = GenUnLineValidFunc.getAutoCalcJSFunc(cellXML);
						ArrayList<Validity> validityList = new ArrayList<Validity>();
						// When an auto-calculation JS function exists, the validity list comes
						// from that call. The front-end validity list is not copied in that case.
						if (!"".equals(JsFunc)) {
							validityList = _$1(cell, inputProperty, JsFunc);
						} else {
							for (com.ixrotor.flexdesigner.vo.Validity v : inputProperty.getValidateList()) {
								Validity vv = new Validity();
								vv.setCheckNoDelay(v.getCheckNoDelay());
								vv.setExp(v.getExp());
								vv.setPrompt(v.getPrompt());
								validityList.add(vv);
							}
						}
						cell.getInputProperty().setValidityList(validityList);
					}
					if (cellXML.getValue() != null && !("".equals(cellXML.getValue()))) {
						// Every carriage return becomes a newline, so "a\r\nb" is stored as
						// "a\n\nb".
						String tempValue = cellXML.getValue().replaceAll("\r", "\n");
						cell.setValue(tempValue);
					}
					if (!("".equals(cellXML.getValueExp()))) {
						expMap.put((byte) 40, cellXML.getValueExp());
					}
					if (!("".equals(cellXML.getFormat()))) {
						cell.setFormat(cellXML.getFormat());
					}
					if (!("".equals(cellXML.getFormatExp()))) {
						expMap.put((byte) 49, cellXML.getFormatExp());
					}
					if (!("".equals(cellXML.getDisplay()))) {
						cell.setDispValue(cellXML.getDisplay());
					}
					if (!("".equals(cellXML.getDisplayExp()))) {
						expMap.put((byte) 41, cellXML.getDisplayExp());
					}
					cell.setVisible("true".equals(cellXML.getVisible()));
					if (!("".equals(cellXML.getVisibleExp()))) {
						expMap.put((byte) 48, cellXML.getVisibleExp());
					}
					cell.setRowHidden("true".equals(cellXML.getHideRow()));
					if (!("".equals(cellXML.getHideRowExp()))) {
						expMap.put((byte) 50, cellXML.getHideRowExp());
					}
					cell.setColHidden("true".equals(cellXML.getHideCol()));
					if (!("".equals(cellXML.getHideColExp()))) {
						expMap.put((byte) 51, cellXML.getHideColExp());
					}
					if (cellXML.getForeColor() != null) {
						cell.setForeColor(RAQTo16Color.getRAQColorNum(cellXML.getForeColor()));
					}
					if (!("".equals(cellXML.getForeColorExp()))) {
						expMap.put((byte) 52, cellXML.getForeColorExp());
					}
					// 重新获取背景色
					if (cellXML.getBackColor() != null) {
						cell.setBackColor(RAQTo16Color.getRAQColorNum(cellXML.getBackColor()));
					}
					if (!("".equals(cellXML.getBackColorExp()))) {
						expMap.put((byte) 53, cellXML.getBackColorExp());
					}
					if (cellXML.getAdjustType() != null) {
						cell.setAdjustSizeMode(Byte.parseByte(cellXML.getAdjustType()));
					}
					// This expression is also checked for null. The neighbouring expressions are
					// only compared against the empty string.
					if (!("".equals(cellXML.getAdjestTypeExp())) && cellXML.getAdjestTypeExp() != null) {
						expMap.put((byte) 37, cellXML.getAdjestTypeExp());
					}
					if (cellXML.getAutoEnter() != null) {
						cell.setTextWrap("true".equals(cellXML.getAutoEnter()));
					}
					if (!("".equals(cellXML.getAutoEnterExp()))) {
						expMap.put((byte) 27, cellXML.getAutoEnterExp());
					}
					if (cellXML.getHalign() != null) {
						cell.setHAlign(Byte.parseByte(cellXML.getHalign()));
					}
					if (!("".equals(cellXML.getHalignExp()))) {
						expMap.put((byte) 22, cellXML.getHalignExp());
					}
					if (cellXML.getValign() != null) {
						cell.setVAlign(Byte.parseByte(cellXML.getValign()));
					}
					if (!("".equals(cellXML.getValignExp()))) {
						expMap.put((byte) 23, cellXML.getValignExp());
					}
					if (cellXML.getIndent() != null) {
						cell.setIndent(Float.parseFloat(cellXML.getIndent()));
					}
					if (!("".equals(cellXML.getIndentExp()))) {
						expMap.put((byte) 42, cellXML.getIndentExp());
					}
					if (cellXML.getFontName() != null) {
						// An empty font name falls back to "Dialog". A null name leaves the font
						// unchanged.
						cell.setFontName("".equals(cellXML.getFontName()) ? "Dialog" : cellXML.getFontName());
					}
					if (!("".equals(cellXML.getFontNameExp()))) {
						expMap.put((byte) 43, cellXML.getFontNameExp());
					}
					if (cellXML.getFontSize() != null) {
						cell.setFontSize(Short.parseShort(cellXML.getFontSize()));
					}
					if (!("".equals(cellXML.getFontSizeExp()))) {
						expMap.put((byte) 44, cellXML.getFontSizeExp());
					}
					if (cellXML.getBold() != null) {
						cell.setBold("true".equals(cellXML.getBold()));
					}
					if (!("".equals(cellXML.getBoldExp()))) {
						expMap.put((byte) 45, cellXML.getBoldExp());
					}
					if (cellXML.getItalic() != null) {
						cell.setItalic("true".equals(cellXML.getItalic()));
					}
					if (!("".equals(cellXML.getItalicExp()))) {
						expMap.put((byte) 46, cellXML.getItalicExp());
					}
					if (cellXML.getUnderline() != null) {
						cell.setUnderline("true".equals(cellXML.getUnderline()));
					}
					if (!("".equals(cellXML.getUnderlineExp()))) {
						expMap.put((byte) 47, cellXML.getUnderlineExp());
					}
					if (cellXML.getExtendType() != null) {
						cell.setExtendMode(Byte.parseByte(cellXML.getExtendType()));
					}
					if (!("".equals(cellXML.getExtendTypeExp()))) {
						expMap.put((byte) 28, cellXML.getExtendTypeExp());
					}
					if (!("".equals(cellXML.getLeftHead()))) {
						cell.setLeftHead(cellXML.getLeftHead());
					}
					if (!("".equals(cellXML.getLeftHeadExp()))) {
						expMap.put((byte) 30, cellXML.getLeftHeadExp());
					}
					if (!("".equals(cellXML.getTopHead()))) {
						cell.setTopHead(cellXML.getTopHead());
					}
					if (!("".equals(cellXML.getTopHeadExp()))) {
						expMap.put((byte) 31, cellXML.getTopHeadExp());
					}
					if (!("".equals(cellXML.getHerf()))) {
						cell.setHyperlink(cellXML.getHerf());
					}
					if (!("".equals(cellXML.getHerfExp()))) {
						expMap.put((byte) 54, cellXML.getHerfExp());
					}
					if (!("".equals(cellXML.getShortLinkName()))) {
						// The short link name and the link info are stored as single-quoted
						// literals under negative keys.
						expMap.put((byte) (-99), "'" + cellXML.getShortLinkName() + "'");
					}
					if (!("".equals(cellXML.getUnRelationLinkXMLInfo()))) {
						expMap.put((byte) (-98), "'" + cellXML.getUnRelationLinkXMLInfo() + "'");
					}
					if (!("".equals(cellXML.getTarget()))) {
						cell.setHyperlinkWindow(cellXML.getTarget());
					}
					if (!("".equals(cellXML.getTargetExp()))) {
						expMap.put((byte) 55, cellXML.getTargetExp());
					}
					if (cellXML.getStretch() != null) {
						cell.setStretchWhenPaged("true".equals(cellXML.getStretch()));
					}
					if (!("".equals(cellXML.getStretchExp()))) {
						expMap.put((byte) 35, cellXML.getStretchExp());
					}
					if (cellXML.getPageAfterRow() != null) {
						cell.setBreakPageAfterRow("true".equals(cellXML.getPageAfterRow()));
					}
					if (!("".equals(cellXML.getPageAfterRowExp()))) {
						expMap.put((byte) 33, cellXML.getPageAfterRowExp());
					}
					if (cellXML.getPageAfterCol() != null) {
						cell.setBreakPageAfterCol("true".equals(cellXML.getPageAfterCol()));
					}
					if (!("".equals(cellXML.getPageAfterColExp()))) {
						expMap.put((byte) 34, cellXML.getPageAfterColExp());
					}
					if (cellXML.getCellSplit() != null) {
						cell.setSplitted("true".equals(cellXML.getCellSplit()));
					}
					if (!("".equals(cellXML.getCellSplitExp()))) {
						expMap.put((byte) 32, cellXML.getCellSplitExp());
					}
					if (!("".equals(cellXML.getVarName()))) {
						cell.setVarName(cellXML.getVarName());
					}
					if (!("".equals(cellXML.getVarNameExp()))) {
						expMap.put((byte) 56, cellXML.getVarNameExp());
					}
					if (!("".equals(cellXML.getHtmlEvent()))) {
						cell.setHTMLEvent(cellXML.getHtmlEvent());
					}
					if (!("".equals(cellXML.getHtmlEventExp()))) {
						expMap.put((byte) 83, cellXML.getHtmlEventExp());
					}
					if (!("".equals(cellXML.getTip()))) {
						cell.setTip(cellXML.getTip());
					}
					if (!("".equals(cellXML.getTipExp()))) {
						expMap.put((byte) 57, cellXML.getTipExp());
					}
					if (!("".equals(cellXML.getNotes()))) {
						cell.setNotes(cellXML.getNotes());
					}
					if (!("".equals(cellXML.getNotesExp()))) {
						expMap.put((byte) 81, cellXML.getNotesExp());
					}
					if (cellXML.getCanEditWhenPrint() != null) {
						cell.setModified("true".equals(cellXML.getCanEditWhenPrint()));
					}
					if (!("".equals(cellXML.getCanEditWhenPrintExp()))) {
						expMap.put((byte) 80, cellXML.getCanEditWhenPrintExp());
					}
					if (cellXML.getExportExcelStyle() != null) {
						cell.setToExcelMode(Byte.parseByte(cellXML.getExportExcelStyle()));
					}
					if (!("".equals(cellXML.getExportExcelStyleExp()))) {
						expMap.put((byte) 99, cellXML.getExportExcelStyleExp());
					}
					if (cellXML.getDataType() != null) {
						cell.setCellType(Byte.parseByte(cellXML.getDataType()));
					}

					if (cell.getCellType() == (byte) (-62) && cellXML.getImgarray() != null) {
						cell.setValue(cellXML.getImgarray());
					}
					// The order of these branches matters. Any type containing "自定义FLASH" also
					// contains "FLASH", so that test has to run before the plain FLASH test. The
					// custom graph test runs first of all.
					if (cell.getCellType() == (byte) (-55) || cell.getCellType() == (byte) (-61)) {
						// For cell types -55 and -61, getDmGraphProperty() must be non-null.
						// Otherwise this line throws NullPointerException.
						String gt = cellXML.getDmGraphProperty().getGraphType();
						if (DesignerUtils.isCustomGraph(gt)) {
							cell = _$2(cell, cellXML);
							cell.setCellType((byte) (-61)); // - 61
							String cellvalue = cellXML.getValueExp();
							// The value expression is rewritten here and written back into
							// cellXML, so "dmgraph(...)" becomes "graph(...)". Key 40 then stores
							// the rewritten text.
							cellvalue = cellvalue.replace("dmgraph", "graph");
							cellXML.setValueExp(cellvalue);
							expMap.put((byte) 40, cellXML.getValueExp());
						} else if (gt.toUpperCase().indexOf("自定义FLASH") != -1) {
							cell = _$2(rd2, cell, cellXML, fileName);
							cell.setCellType((byte) (-61)); // - 61
							expMap.put((byte) 40, cellXML.getValueExp());
						} else if (gt.toUpperCase().indexOf("FLASH") != -1) {
							cell = _$1(rd2, cell, cellXML, fileName);
							cell.setCellType((byte) (-61)); // - 61
							expMap.put((byte) 40, "graph()");
						} else if ((gt.toUpperCase()).indexOf("GIS") != -1) {
							cell = _$3(cell, cellXML);
							cell.setCellType((byte) (-61)); // - 61
							expMap.put((byte) 40, cellXML.getValueExp());
						} else {
							cell = _$1(cell, cellXML);
							expMap.put((byte) 40, cellXML.getValueExp());
						}
					}
					if (!("".equals(cellXML.getUrlOrClassName())) && null != cellXML.getUrlOrClassName()) {
						CellGraphConfig cgc = new CellGraphConfig();
						cgc.setURLOrClassName(cellXML.getUrlOrClassName());
						cgc.setOrder((byte) cellXML.getLayerType());
						cgc.setImageBytes(cellXML.getCgcImageByteArray());
						cgc.setType((byte) cellXML.getConfigType());
						cell.setCellGraphConfig(cgc);
					}
					if (cellXML.getBarCodeVO() != null) {
						BarCodeVO bcd = cellXML.getBarCodeVO();
						BarcodeProperty bp = new BarcodeProperty();
						bp.setAngle(Integer.parseInt(bcd.getRotations()));
						bp.setBaseLinePosition(_$1(bcd));
						bp.setCharGapWidth(Double.parseDouble(bcd.getCharactorGap()));
						// The front-end check module is shifted up by one. For example, "0"
						// becomes checksum mode 1. The image format at the picture-format line is
						// shifted the same way.
						bp.setCheckSumMode(Byte.parseByte((Integer.parseInt(bcd.getCheckModule()) + 1) + ""));
						bp.setCode128CodeSet(_$2(bcd));
						bp.setCustomClassName(bcd.getSelfBarcodeType());
						bp.setCustomParam(bcd.getSelfBarcodeParam());
						bp.setDisplayCheckSum(Boolean.parseBoolean(bcd.getShowCheck()));
						bp.setDisplayStartStop(Boolean.parseBoolean(bcd.getShowStartStop()));
						bp.setEncoderType(bcd.getBarCodeChatactor());
						bp.setFontName(bcd.getFontFam());
						bp.setFontSize(Double.parseDouble(bcd.getWordSize()));
						bp.setHeight(Double.parseDouble(bcd.getHeights()));
						bp.setImageFormat(Byte.parseByte((Integer.parseInt(bcd.getPicFormat()) + 1) + ""));
						bp.setModuleWidth(Double.parseDouble(bcd.getModuleWidth()));
						bp.setQRContent(bcd.getContend());
						bp.setQuietZone(Double.parseDouble(bcd.getSilentZone()));
						bp.setShortBarHeight(Double.parseDouble(bcd.getShortHeight()));
						// Only a character value of 1 gives text position 1. Every other number
						// gives 2, and a non-numeric value throws NumberFormatException.
						if (Integer.valueOf(bcd.getCharacter()).intValue() == 1) {
							bp.setTextPosition((byte) 1);
						} else {
							bp.setTextPosition((byte) 2);
						}
						bp.setType(_$1(bcd.getBarCodeType(), bcd));
						bp.setValue(bcd.getDataValues());
						bp.setWideFactor(Double.parseDouble(bcd.getWidthCoefficient()));
						cell.setBarcodeProperty(bp);
						cell.setCellType((byte) (-57)); // 条形码类型
						// The cell's expression map is replaced by a new map holding only
						// "barcode()". Expressions put earlier for this cell are not carried into
						// that new map.
						IByteMap bm = new ByteMap();
						bm.put((byte) 40, "barcode()");
						cell.setExpMap(bm);
					}

					if (cellXML.getDisplayPictureInfo() != null) {
						DisplayPictureInfoVO dpiv = cellXML.getDisplayPictureInfo();
						if (dpiv.isCellLayers()) {
							CellGraphConfig cgc = new CellGraphConfig();
							cgc.setURLOrClassName(dpiv.getUrlOrClassName());
							cgc.setOrder(cellXML.getDisplayPictureInfo().getLayerPicPosTypeByType());
							cgc.setType(cellXML.getDisplayPictureInfo().getLayerPicTypeByType());
							cell.setCellGraphConfig(cgc);
						}
						if (dpiv.isPicColumnFlag()) {
							// Picture type "0" gives cell type -62 with the value cleared. Any
							// other type gives -63 with the file URL or class name as the value.
							if ("0".equals(dpiv.getPictureType())) {
								cell.setCellType((byte) (-62));
								cell.setValue("");
								// Without a data set, the picture reference loses its first
								// character whenever it contains "=", so "=A1" becomes "A1". With
								// data set "ds" and name "pic", the expression is "ds.pic".
								if ("".equals(dpiv.getDataSetName())) {
									expMap.add((byte) 40, dpiv.getPicUrlOrClassName().indexOf("=") != -1 ? dpiv
											.getPicUrlOrClassName().substring(1) : dpiv.getPicUrlOrClassName());
								} else {
									expMap.add(
											(byte) 40,
											new StringBuilder(String.valueOf(dpiv.getDataSetName())).append(".").append(
													String.valueOf(dpiv.getPicUrlOrClassName())).toString());
								}
							} else {
								cell.setCellType((byte) (-63));
								cell.setValue(dpiv.getPicFileUrlOrClassName());
							}
						}
					}

					String styleLibName = cellXML.getStyleLibName();
					if (styleLibName != null && !("".equals(styleLibName))) {
						expMap.put((byte) 104, "\"" + styleLibName + "\"");
					} else {
						expMap.put((byte) 104, null);
					}

					Map<String, String> styleExp = new HashMap<String, String>();
					String styleStr = "";
					styleExp = cellXML.getExtendValues();
					if (styleExp != null && !styleExp.isEmpty()) {
						List params = report.getParams();
						Set<String> key = styleExp.keySet();
						for (Iterator<String> it = key.iterator(); it.hasNext();) {
							String s = (String) it.next();
							// A non-empty extend value that, after dropping its first character,
							// equals a parameter name sets the cell style name to that parameter's
							// value. For example, "=p1" matches parameter p1. If several
							// parameters match, the last one wins. Empty values are skipped before
							// substring(1) is called.
							for (int z = 0; z < params.size(); z++) {
								Param p = (Param) params.get(z);
								if (!"".equals(styleExp.get(s))
										&& p.getParamName().equals(((String) styleExp.get(s)).substring(1))) {
									cellXML.setStyleName(p.getValue());
								}
							}
							// Pairs are joined with no separator, in map iteration order. For
							// example, {a:"x", b:"y"} can give "a:xb:y".
							styleStr += s + ":" + styleExp.get(s);
						}
						expMap.put((byte) (112), "\"" + styleStr + "\"");
					} else {
						expMap.put((byte) (112), null);
					}

					// This reads the style name that the parameter loop above may have just set,
					// so the loop must stay before this check.
					String style_name = cellXML.getStyleName();
					// Names starting with "_private" are ignored. Names starting with "=" become
					// an expression without the "=", so "=s1" is stored as "s1".
					if (style_name != null && !("".equals(style_name)) && !(style_name.startsWith("_private"))) {
						if (!(style_name.startsWith("="))) {
							// This overrides the report style name set from the global style list
							// at the start of the method.
							rd2.setReportStyleName(GetStyle.getGlobalStyleName());
							cell.setCellStyleName(style_name);
						} else {
							expMap.put((byte) 86, style_name.substring(1));
						}
					}

					// 追加子报表配置的序列化
					SubReportInfoVO subr = cellXML.getSubReportInfo();
					if (subr != null) {
						SubReportMetaData subReportMd = rd2.getSubReportMetaData();
						// One metadata object is created on first use and then shared. Each later
						// subreport cell adds its config to the same object.
						if (subReportMd == null) {
							subReportMd = new SubReportMetaData();
						}
						SubReportConfig subConfig = new SubReportConfig();
						subConfig.setName(subr.getName());
						subConfig.setURL(subr.getPath());
						subConfig.setURLType(subr.v5PathType2V4());
						// URL type 3 is resolved to a physical path: the application path followed
						// by the resource's "serverResPath" entry.
						if (subConfig.getURLType() == 3) {
							String resID = subr.getResID();
							Map map = ResourceDAO.getResMap(resID);
							String url = PathUtils.getAppPhyPath() + map.get("serverResPath");
							subConfig.setURLType((byte) 3);
							subConfig.setURL(url);
						}
						subReportMd.addSubReportConfig(subConfig);
						rd2.setSubReportMetaData(subReportMd);

						SubRptProperty srp = new SubRptProperty();
						List subparams = subr.getParamArrayCollection();
						List<String> paramnames = new ArrayList<String>();
						List<String> paramexps = new ArrayList<String>();
						Iterator<Map> iter = subparams.iterator();
						// Names and expressions are taken from the same map in one pass, so index
						// k of both arrays refers to the same parameter.
						while (iter.hasNext()) {
							Map subparam = iter.next();
							paramnames.add((String) subparam.get("paramName"));
							paramexps.add((String) subparam.get("valueExp"));
						}
						srp.setArgExps(paramexps.toArray(new String[0]));
						srp.setArgNames(paramnames.toArray(new String[0]));
						srp.setName(subr.getName());
						srp.setType(subr.v5RefType2V4());
						cell.setSubRptProperty(srp);
						// The subreport setting is applied after graph, barcode and picture
						// handling. It therefore decides the final cell type and value expression.
						cell.setCellType((byte) (-60));
						expMap.put((byte) 40, "subreport()");
					}

					IByteMap cpm = cell.getCustomPropertiesMap();
					if (cpm == null) {
						cpm = new ByteMap();
					}
					// Every cell gets these custom property entries, even when the front-end value
					// is null. The guide info and graph style entries are added only when their
					// source exists.
					cpm.add((byte) 114, cellXML.getHyperInfo());
					// 增加irreg_gp
					cpm.add((byte) (-110), cellXML.getIrregularGroupVO());
					cpm.add((byte) (-111), cellXML.getIrregularGroupExp());
					cpm.add((byte) 116, cellXML.getSubReportInfo());
					cpm.add((byte) 117, cellXML.getBackcolorguidset());
					cpm.add((byte) 119, cellXML.getDisplayPictureInfo());
					cpm.add((byte) 120, cellXML.getFollowexpandcells());
					cpm.add((byte) 125, cellXML.getDisplayValueInfo());
					cpm.add((byte) 115, cellXML.getAlarmInfos());
					cpm.add((byte) 126, cellXML.getIndexName());
					String privInfos = cellXML.getPrivInfos();
					cpm.add((byte) 127, privInfos);
					cpm.add((byte) (-127), cellXML.getCellSementic());
					if (cellXML.getGuideInfo() != null) {
						cpm.add((byte) (-65), _$2(cellXML.getGuideInfo()));
					}
					cpm.add((byte) 121, cellXML.getStyleDataVoidInput());
					cpm.add((byte) 122, cellXML.getStyleListVoidInput());
					cpm.add((byte) 123, cellXML.getSpecialEffect());
					if (cellXML.getDmGraphProperty() != null) {
						cpm.add((byte) 124, cellXML.getDmGraphProperty().getGraphDefaultStyle());
					}
					if (cellXML.getDmGraphProperty() != null) {
						cpm.add((byte) (-124), cellXML.getDmGraphProperty().getGraphDefaultColor());
					}
					cell.setCustomPropertiesMap(cpm);
				}
			}
		}
	}

}
