/*
 * Represents one cell of a cross-analysis grid. A header cell is bound to a dimension tree node; a
 * value cell is bound to horizontal and vertical nodes and an analysis value. Style getters read
 * from the cell's template, falling back to the default one. Setters go through editTemplet, which
 * first replaces a missing template with a copy of the default, so an edit reaches every cell
 * sharing that template. Both serialization forms write the display text rather than the node
 * bindings, and reading sets needCalc false so the stored text is shown as is.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.OlapCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.dm.Context;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 交叉分析表格中的单元格：维节点的表头格、指标的标题格或交叉处的值格。
 * 显示的样式取自所用的模板（TempletConfig），同一模板为同类单元格共用，所以设置样式时
 * 改的是模板，重新生成表格后仍然有效。合并区域内的各位置放的是同一个单元格对象。
 */
public class CubeCell extends NormalCell {
	private static final long serialVersionUID = 1L;

	CubeTreeNode node; // 表头格对应的维节点
	String colName; // 表头格所在的层名
	String dsName; // 表头格所在维的数据结构名，与层名一起确定显示值的编辑风格
	transient Context context;
	TempletConfig theTemplet;
	boolean needCalc = true; // 为false时直接显示value，读回的单元格不再计算显示值

	private transient CubeTreeNode hNode, vNode; // 值格所在的横向、纵向节点
	private transient AnalyzeValue analyze; // 值格的分析值
	private Area mergedArea;

	public CubeCell() {
	}

	public CubeCell(OlapCellSet cs, int row, int col) {
		super(cs, row, col);
	}

	/**
	 * 以另一个单元格的位置、值和串建立，是CubeCell时一并取它的节点、模板和合并区域
	 */
	public CubeCell(INormalCell nc) {
		// A null source leaves every field at its default. A CubeCell source shares its node,
		// template and merged area by reference.
		if (nc == null) return;
		if (nc.getCellSet() != null) setCellSet(nc.getCellSet());
		row = nc.getRow();
		col = nc.getCol();
		value = nc.getValue();
		expStr = nc.getExpString();
		if (nc instanceof CubeCell) {
			CubeCell cc = (CubeCell) nc;
			node = cc.node;
			colName = cc.colName;
			dsName = cc.dsName;
			context = cc.context;
			theTemplet = cc.theTemplet;
			needCalc = cc.needCalc;
			hNode = cc.hNode;
			vNode = cc.vNode;
			analyze = cc.analyze;
			mergedArea = cc.mergedArea;
		}
	}

	/**
	 * 显示的文字：表头格为节点的值按编辑风格渲染，值格为值按格式渲染，数值先乘以缩放比例；
	 * 汇总格显示它的串
	 */
	public String getDispText() {
		// Cases are checked in order: stored text when needCalc is false, then the expression
		// string, then the rendered value. For a header cell, the node's hierarchy value replaces
		// value. A number is scaled when zoom is not 1; for example, 1250 with zoom 0.001 becomes
		// 1.25. The renderer is given the key dsName + "." + colName. If it returns null, the
		// node's name is shown, or an empty string when there is no node.
		if (!needCalc) {
			return value == null ? "" : value.toString();
		}
		if (expStr != null) return expStr;

		Object dispVal = value;
		if (node != null && node.getCubeTreeRecord() != null) {
			dispVal = node.getCubeTreeRecord().getHierarchyValue();
		}
		if (dispVal instanceof Number && theTemplet != null && theTemplet.getZoom() != 1) {
			dispVal = new Double(((Number) dispVal).doubleValue() * theTemplet.getZoom());
		}
		String text = AnalyzeUtils.renderValueText(context, new StringBuffer().append(dsName)
				.append(".").append(colName).toString(), dispVal, getFormat());
		if (text == null) {
			return node == null ? "" : node.getName();
		}
		return text;
	}

	public CubeTreeNode getCubeTreeNode() {
		return node;
	}

	public void setCubeTreeNode(CubeTreeNode node) {
		this.node = node;
	}

	public CubeTreeNode getHNode() {
		return hNode;
	}

	public void setHNode(CubeTreeNode node) {
		hNode = node;
	}

	public CubeTreeNode getVNode() {
		return vNode;
	}

	public void setVNode(CubeTreeNode node) {
		vNode = node;
	}

	public AnalyzeValue getAnalyze() {
		return analyze;
	}

	public void setAnalyze(AnalyzeValue analyze) {
		this.analyze = analyze;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isNeedCalc() {
		return needCalc;
	}

	public void setNeedCalc(boolean needCalc) {
		this.needCalc = needCalc;
	}

	public Area getMergedArea() {
		return mergedArea;
	}

	public void setMergedArea(Area area) {
		mergedArea = area;
	}

	public boolean isMerged() {
		return mergedArea != null;
	}

	///////////////////////////// 模板与样式 /////////////////////////////

	public void setTempletConfig(TempletConfig templet) {
		theTemplet = templet;
	}

	/**
	 * 所用的模板，没有设置时为缺省模板
	 */
	public TempletConfig getTemplet() {
		// Never returns null, so the style getters can call straight through. The default is
		// returned as is, not copied; setters use editTemplet instead.
		return theTemplet == null ? TempletConfig.getDefaultTemplet() : theTemplet;
	}

	// 要改样式时，没有模板的单元格用缺省模板的拷贝
	private TempletConfig editTemplet() {
		// Copies the default on the first edit, so styling one cell that has no template leaves
		// the default template unchanged for other cells.
		if (theTemplet == null) theTemplet = TempletConfig.copyDefaultTemplet();
		return theTemplet;
	}

	public String getFormat() {
		// Reads the field directly rather than through getTemplet, so a cell without its own
		// template has a null format.
		return theTemplet == null ? null : theTemplet.getFormat();
	}

	public void setFormat(String format) {
		editTemplet().setFormat(format);
	}

	public float getZoom() {
		return getTemplet().getZoom();
	}

	public void setZoom(float zoom) {
		editTemplet().setZoom(zoom);
	}

	public int getIndent() {
		return getTemplet().getIndent();
	}

	public String getFontName() {
		return getTemplet().getFontName();
	}

	public void setFontName(String name) {
		editTemplet().setFontName(name);
	}

	public short getFontSize() {
		return getTemplet().getFontSize();
	}

	public void setFontSize(short size) {
		editTemplet().setFontSize(size);
	}

	public boolean isBold() {
		return getTemplet().isBold();
	}

	public void setBold(boolean b) {
		editTemplet().setBold(b);
	}

	public boolean isItalic() {
		return getTemplet().isItalic();
	}

	public void setItalic(boolean b) {
		editTemplet().setItalic(b);
	}

	public boolean isUnderline() {
		return getTemplet().isUnderline();
	}

	public void setUnderline(boolean b) {
		editTemplet().setUnderline(b);
	}

	public Color getForeColor() {
		return getTemplet().getForeColor();
	}

	public void setForeColor(Color color) {
		editTemplet().setForeColor(color);
	}

	public Color getBackColor() {
		return getTemplet().getBackColor();
	}

	public void setBackColor(Color color) {
		editTemplet().setBackColor(color);
	}

	public byte getHAlign() {
		return getTemplet().getHAlign();
	}

	public void setHAlign(byte align) {
		editTemplet().setHAlign(align);
	}

	/**
	 * 由模板生成的单元格属性
	 */
	public CellProperty getCellProperty() {
		// Builds a new property object on every call, so changing the result does not affect the
		// cell until it is passed to setCellProperty. Colours are stored as ARGB ints via getRGB.
		TempletConfig t = getTemplet();
		CellProperty cp = new CellProperty();
		cp.setFontName(t.getFontName());
		cp.setFontSize(t.getFontSize());
		cp.setBold(t.isBold());
		cp.setItalic(t.isItalic());
		cp.setUnderline(t.isUnderline());
		cp.setForeColor(t.getForeColor().getRGB());
		cp.setBackColor(t.getBackColor().getRGB());
		cp.setHAlign(t.getHAlign());
		cp.setVAlign(t.getVAlign());
		cp.setIndent(t.getIndent());
		cp.setLBColor(t.getLbcolor());
		cp.setLBStyle(t.getLbstyle());
		cp.setLBWidth(t.getLbwidth());
		cp.setRBColor(t.getRbcolor());
		cp.setRBStyle(t.getRbstyle());
		cp.setRBWidth(t.getRbwidth());
		cp.setTBColor(t.getTbcolor());
		cp.setTBStyle(t.getTbstyle());
		cp.setTBWidth(t.getTbwidth());
		cp.setBBColor(t.getBbcolor());
		cp.setBBStyle(t.getBbstyle());
		cp.setBBWidth(t.getBbwidth());
		return cp;
	}

	/**
	 * 属性是由模板生成的，拷贝与否都是新对象
	 */
	public CellProperty getCellProperty(boolean copy) {
		return getCellProperty();
	}

	public CellProperty calcCellProperty() {
		return getCellProperty();
	}

	/**
	 * 把单元格属性写回模板
	 */
	public void setCellProperty(CellProperty cp) {
		if (cp == null) return;
		TempletConfig t = editTemplet();
		t.setFontName(cp.getFontName());
		t.setFontSize(cp.getFontSize());
		t.setBold(cp.isBold());
		t.setItalic(cp.isItalic());
		t.setUnderline(cp.isUnderline());
		// The true flag keeps the alpha bits of the stored ARGB value, matching the getRGB form
		// that getCellProperty writes.
		t.setForeColor(new Color(cp.getForeColor(), true));
		t.setBackColor(new Color(cp.getBackColor(), true));
		t.setHAlign(cp.getHAlign());
		t.setVAlign(cp.getVAlign());
		t.setIndent((int) cp.getIndent());
		t.setLbcolor(cp.getLBColor());
		t.setLbstyle(cp.getLBStyle());
		t.setLbwidth(cp.getLBWidth());
		t.setRbcolor(cp.getRBColor());
		t.setRbstyle(cp.getRBStyle());
		t.setRbwidth(cp.getRBWidth());
		t.setTbcolor(cp.getTBColor());
		t.setTbstyle(cp.getTBStyle());
		t.setTbwidth(cp.getTBWidth());
		t.setBbcolor(cp.getBBColor());
		t.setBbstyle(cp.getBBStyle());
		t.setBbwidth(cp.getBBWidth());
	}

	public Object deepClone() {
		// The copy constructor shares node, template and area. Only the merged area gets a new
		// Area here, so the template stays shared with the source.
		CubeCell cc = new CubeCell(this);
		if (mergedArea != null) {
			cc.mergedArea = new Area(mergedArea.getBeginRow(), mergedArea.getBeginCol(),
					mergedArea.getEndRow(), mergedArea.getEndCol());
		}
		return cc;
	}

	///////////////////////////// 序列化 /////////////////////////////
	// 写出的是显示的文字，读回的单元格直接显示它，不再关联节点

	public byte[] serialize() throws IOException {
		// Record layout, read back by fillRecord: version byte, row, column, display text, a flag
		// for the merged area followed by its four bounds when set, then the template.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeByte(1); // 版本
		out.writeInt(row);
		out.writeInt(col);
		out.writeString(getDispText());
		out.writeBoolean(mergedArea != null);
		if (mergedArea != null) {
			out.writeInt(mergedArea.getBeginRow());
			out.writeInt(mergedArea.getBeginCol());
			out.writeInt(mergedArea.getEndRow());
			out.writeInt(mergedArea.getEndCol());
		}
		out.writeObject(theTemplet, false);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		in.readByte(); // 版本
		row = in.readInt();
		col = in.readInt();
		// The display text becomes the value. With needCalc false, getDispText returns it as
		// stored instead of recalculating from the node, which is not restored.
		value = in.readString();
		needCalc = false;
		if (in.readBoolean()) {
			mergedArea = new Area(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}
		theTemplet = (TempletConfig) in.readObject(false);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // 版本
		out.writeInt(row);
		out.writeInt(col);
		// Unlike serialize, this writes the area as an object that may be null rather than behind
		// a flag; readExternal reads the same sequence.
		out.writeObject(getDispText());
		out.writeObject(mergedArea);
		out.writeObject(theTemplet);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		row = in.readInt();
		col = in.readInt();
		value = in.readObject();
		needCalc = false;
		mergedArea = (Area) in.readObject();
		theTemplet = (TempletConfig) in.readObject();
	}
}
