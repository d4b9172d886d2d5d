/*
 * Holds the style templates, per-column and per-row size records, and scroll offsets of one
 * cell-set view. The constructor seeds a "defaultConfig" template plus one template per stylesheet
 * style from CSSManager. getTemplet looks a template up by name and, on a miss, creates and stores
 * one. getColCellEx and getRowCellEx find or create size records under an "index_name" key, and
 * the static ADJUST_TYPE decides whether sizes grow to fit the content. write and read must handle
 * the version byte, the three sets and the two scroll ints in the same order.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.CSS;
import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.ide.olap.dm.control.ControlUtils;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;

public class TempletContainer implements Externalizable{
	/**
	 * Names act as keys, but the set does not enforce this: setTemplet replaces an entry with the
	 * same name, while lookups walk the set linearly.
	 */
	HashSet theTemplets = new HashSet();//存储TempletConfig
	HashSet colCellExes ;
	HashSet rowCellExes ;
	private int hScrollPosition =0;
	private int vScrollPosition=0;
	/**
	 * This field is static and mutable, so it is shared by every container. It chooses which
	 * sizing branch getColCellEx, getRowCellEx and refreshSize take.
	 */
	public static byte ADJUST_TYPE = 0;
	public static final byte TYPE_DEFAULT_SIZE = 0;
	public static final byte TYPE_AUTO_WIDTH = 1;
	public static final byte TYPE_AUTO_HEIGHT = 2;
	
	/**
	 * These are the sizes given to new records when their axis is not in auto-fit mode.
	 */
	public static float COL_WIDTH = 80;
	public static float ROW_HEIGHT = 25;

	private static final long serialVersionUID = 1l;


	public TempletContainer(){
		super();
		colCellExes = new HashSet();
		rowCellExes = new HashSet();
		hScrollPosition =0;
		vScrollPosition=0;
		// The default is added first so that getTemplet can fall back to it. A stylesheet style
		// named "defaultConfig" would replace it through setTemplet.
		TempletConfig config =TempletConfig.copyDefaultTemplet();
		config.setName("defaultConfig");
		theTemplets.add(config);
		CSS css = CSSManager.getCSS();
		// Without a stylesheet, the container holds only the default template.
		if(css==null||css.getMap()==null){
			return;
		}
		Iterator iter = css.getMap().keySet().iterator();
		while(iter.hasNext()){
			String name = iter.next().toString();
			CellStyle cs = (CellStyle)css.getMap().get(name);
			TempletConfig tc = new TempletConfig();
			CellProperty cp= new CellProperty();
			// The style is routed through a CellProperty to read its colours as ints and its
			// border attributes. The float indent is truncated, so 2.7 becomes 2.
			cp.setCellStyleToCell(cs);
			tc.setBackColor(new Color(cp.getBackColor()));
			tc.setBold(cp.isBold());
			tc.setFontName(cp.getFontName());
			tc.setFontSize(cp.getFontSize());
			tc.setForeColor(new Color(cp.getForeColor()));
			tc.setHAlign(cp.getHAlign());
			tc.setIndent(new Float(cp.getIndent()).intValue());
			tc.setItalic(cp.isItalic());
			tc.setName(name);
			tc.setUnderline(cp.isUnderline());
			tc.setVAlign(cp.getVAlign());
			tc.setBbcolor(cp.getBBColor());
			tc.setBbstyle(cp.getBBStyle());
			tc.setBbwidth(cp.getBBWidth());
			tc.setTbcolor(cp.getTBColor());
			tc.setTbstyle(cp.getTBStyle());
			tc.setTbwidth(cp.getTBWidth());
			tc.setLbcolor(cp.getLBColor());
			tc.setLbstyle(cp.getLBStyle());
			tc.setLbwidth(cp.getLBWidth());
			tc.setRbcolor(cp.getRBColor());
			tc.setRbstyle(cp.getRBStyle());
			tc.setRbwidth(cp.getRBWidth());
			setTemplet(tc);
			
		}
		
	}


	
	/**
	 * This also drops "defaultConfig". Afterwards, getTemplet falls back to
	 * TempletConfig.copyDefaultTemplet().
	 */
	public void clear(){
		theTemplets.clear();
		colCellExes.clear();
		rowCellExes.clear();
	}
	
	private boolean containsTemplet(String name){
		Iterator it = theTemplets.iterator();
		TempletConfig tc =null;
		while(it.hasNext()){
			tc=(TempletConfig)it.next();
			if(tc.getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A bare name gets the index as a prefix: column 3 "Sales" becomes "3_Sales". A name that
	 * already contains '_' is used unchanged. In auto-width mode, an existing record only ever
	 * widens and never shrinks.
	 */
	public ColCellEx getColCellEx(int col,String colName,CellSet cs){
		if(colName.indexOf('_')==-1){
			colName = col+"_"+colName;
		}
		Iterator it = colCellExes.iterator();
		Object o = null;
		ColCellEx cce = null;
		ColCellEx tmp = null;
		while(it.hasNext()){
			o=it.next();
			tmp = (ColCellEx)o;			
			if(tmp!=null&&colName.equals(tmp.getColName())){
				cce = tmp;
				break;
			}
		}
		if(cce !=null){
			if(ADJUST_TYPE == TYPE_AUTO_WIDTH ){
				float width = ControlUtils.getMaxCellWidth(cs, col, cce);
				if(cce.getWidth()<width)cce.setWidth(width);
			}
			return cce ;
		}
		
		cce = new ColCellEx();
		// In auto-width mode, 10 works as a floor: if the widest cell measures 6, the width stays
		// 10.
		cce.setWidth(10);

		if(ADJUST_TYPE == TYPE_AUTO_WIDTH){
			float width = ControlUtils.getMaxCellWidth(cs,col,cce);
			if(cce.getWidth()<width)cce.setWidth(width);
		}else{
			cce.setWidth(COL_WIDTH);
		}
		
		// If another record has the same category name, the new column takes that width. This
		// overrides both the measured width and COL_WIDTH, so every column of a category stays
		// equally wide.
		it = colCellExes.iterator();
		cce.setColName(colName);
		ColCellEx tmpCce = null;
		while(it.hasNext()){
			tmpCce =(ColCellEx) it.next();
			if(tmpCce.getCategoryName().equals(
					cce.getCategoryName())){
				cce.setWidth(tmpCce.getWidth());
				break;
			}
		}
		colCellExes.add(cce);
		return cce ;
	}

	public HashSet getColCellExes() {
		return colCellExes;
	}

	public int getHScrollPosition() {
		return hScrollPosition;
	}
	/**
	 * This uses the same "index_name" key scheme as columns, for example row 2 "Total" becomes
	 * "2_Total". The measured height is computed against the whole row set and only raises a
	 * height, never lowers it. A new row in the other modes gets ROW_HEIGHT.
	 */
	public RowCellEx getRowCellEx(int row,String rowName,CellSet cs){
		if(rowName.indexOf('_')==-1){
			rowName = row+"_"+rowName;
		}
		Iterator it = rowCellExes.iterator();
		RowCellEx rce = null;
		while(it.hasNext()){
			rce =(RowCellEx) it.next();
			if(rce.getRowName().equals(rowName)){
				if(ADJUST_TYPE == TYPE_AUTO_HEIGHT){
					float height = ControlUtils.getMaxCellHeight(cs,row,rowCellExes);
					if(rce.getHeight()<height)rce.setHeight(height);
				}
				return rce;
			}
		}
		rce = new RowCellEx(rowName);
		switch(ADJUST_TYPE){
		
		case TYPE_AUTO_HEIGHT:
			float height = ControlUtils.getMaxCellHeight(cs,row,rowCellExes);
			if(rce.getHeight()<height)rce.setHeight(height);
			break;

		default:
			rce.setHeight(ROW_HEIGHT);
			break;
		}
		rowCellExes.add(rce);
		return rce;
	}
	
	
	/**
	 * 初始化的时候不需要更新原来的RowCellEx
	 */
	public RowCellEx getRowCellEx(int r){
		// The name equals the index, so row 5 is looked up as "5_5".
		return getRowCellEx(r,String.valueOf(r),null);
	}
	
	/**
	 * An exact name match returns the stored template. On a miss, style attributes are copied from
	 * the referName template, else from "defaultConfig", else from copyDefaultTemplet. The new
	 * template is then stored under name, so a second call finds it.
	 */
	public TempletConfig getTemplet(String name,String referName){
		Iterator it = theTemplets.iterator();
		TempletConfig tc =null;
		TempletConfig referConfig =null;
		TempletConfig defaultConfig =null;
		while(it.hasNext()){
			tc=(TempletConfig)it.next();
			if(tc.getName().equals(name)){
				return tc;
			}
			if(tc.getName().equals(referName)){
				referConfig=tc;
			}
			if(tc.getName().equals("defaultConfig")){
				defaultConfig = tc;
			}
		}
		if(referConfig==null){
			referConfig = defaultConfig;
		}
		if(referConfig!=null){
			tc =new TempletConfig();
			tc.setBackColor(referConfig.getBackColor());
			tc.setBold(referConfig.isBold());
			tc.setFontName(referConfig.getFontName());
			tc.setFontSize(referConfig.getFontSize());
			tc.setForeColor(referConfig.getForeColor());
			tc.setHAlign(referConfig.getHAlign());
			tc.setIndent(referConfig.getIndent());
			tc.setItalic(referConfig.isItalic());
			tc.setUnderline(referConfig.isUnderline());
			tc.setVAlign(referConfig.getVAlign());
			tc.setBbcolor(referConfig.getBbcolor());
			tc.setBbstyle(referConfig.getBbstyle());
			tc.setBbwidth(referConfig.getBbwidth());
			tc.setTbcolor(referConfig.getTbcolor());
			tc.setTbstyle(referConfig.getTbstyle());
			tc.setTbwidth(referConfig.getTbwidth());
			tc.setLbcolor(referConfig.getLbcolor());
			tc.setLbstyle(referConfig.getLbstyle());
			tc.setLbwidth(referConfig.getLbwidth());
			tc.setRbcolor(referConfig.getRbcolor());
			tc.setRbstyle(referConfig.getRbstyle());
			tc.setRbwidth(referConfig.getRbwidth());
			
		}else{
			tc =TempletConfig.copyDefaultTemplet();
		}
		// The name is set after copying, because the attribute copy above leaves it out.
		tc.setName(name);
		theTemplets.add(tc);
		return tc;
	}
	
	public TempletConfig getTemplet(String name){
		return getTemplet(name,null);
	}

	public int getVScrollPosition() {
		return vScrollPosition;
	}


	/**
	 * Duplicates are checked only by the set's equality for ColCellEx. putRowCellEx adds without
	 * that check.
	 */
	public void putColCellEx(String colName,ColCellEx cce){
		cce.setColName(colName);
		if(!colCellExes.contains(cce))
			colCellExes.add(cce);
	}
	
	public void putRowCellEx(String rowName,RowCellEx rce){
		rce.setRowName(rowName);
		rowCellExes.add(rce);
	}	

	public void putRowCellEx(int r,RowCellEx rce){
		putRowCellEx(String.valueOf(r),rce);
	}
	
	
	/**
	 * The version byte is read to keep the stream aligned, but it does not change how the rest is
	 * parsed.
	 */
	public void read(ObjectInputStream in) throws IOException,
			IOException, ClassNotFoundException {
		byte ver = in.readByte();
		theTemplets =AnalyzeUtils.readHashSet(in);
		colCellExes = AnalyzeUtils.readHashSet(in);
		rowCellExes = AnalyzeUtils.readHashSet(in);
		hScrollPosition = in.readInt();
		vScrollPosition = in.readInt();

	}
	
	
	public void readExternal(ObjectInput in) throws IOException,
	IOException, ClassNotFoundException {
	}

	/**
	 * This acts only in the two auto-fit modes. It routes each row or column from 1 to the count
	 * back through the getters, so the records grow to fit the current cells. In the default mode
	 * it does nothing.
	 */
	public void refreshSize(CellSetEx cse){
		RowCellEx rc = null;
		ColCellEx col = null;
		if(ADJUST_TYPE == TYPE_AUTO_HEIGHT ){
			for(int r= 1;r<=cse.getRowCount();r++){
				rc =(RowCellEx) cse.getRowCell(r);
				cse.setRowCell(r,getRowCellEx(r,rc.getRowName(),cse.getCellSet()));
			}

			return;
		}
		if(ADJUST_TYPE == TYPE_AUTO_WIDTH ){
			for(int c= 1;c<=cse.getColCount();c++){
				col = cse.getColCell(c);
				cse.setColCell(c,getColCellEx(c,col.getColName(),cse.getCellSet()));
				
			}

			return;
		}
	}
	
	/**
	 * The containsTemplet check comes first because getTemplet creates a template on a miss, which
	 * would make remove add one instead.
	 */
	public void remove(String name){
		if(containsTemplet(name)){
			theTemplets.remove(getTemplet(name));
		}
	}

	public void removeTemplet(TempletConfig tc){
		theTemplets.remove(tc);		
	}
	
	public void setColCellExes(HashSet colCellExes) {
		this.colCellExes = colCellExes;
	}
	/**
	 * Every column record of that category gets the width, in line with the category sharing in
	 * getColCellEx.
	 */
	public void setColWidth(String cateName,float w){
		Iterator it = colCellExes.iterator();
		ColCellEx rce = null;
		while(it.hasNext()){
			rce = (ColCellEx)it.next();
			if(rce.getCategoryName().equals(cateName)){
				rce.setWidth(w);
			}
		}		
	}

	public void setHScrollPosition(int pos){
		hScrollPosition = pos;
	}

	public void setRowHeight(String cateName,float h){
		Iterator it = rowCellExes.iterator();
		RowCellEx rce = null;
		while(it.hasNext()){
			rce = (RowCellEx)it.next();
			if(rce.getCategoryName().equals(cateName)){
				rce.setHeight(h);
			}
		}		
	}


	/**
	 * Breaking right after remove stops the iterator from advancing over a modified set. It also
	 * means at most one same-named entry is replaced.
	 */
	public void setTemplet(TempletConfig tc){
		TempletConfig tmp =null;
		Iterator it = theTemplets.iterator();
		while(it.hasNext()){
			tmp=(TempletConfig)it.next();
			if(tc.getName().equals(tmp.getName())){
				theTemplets.remove(tmp);
				break;
			}
		}
		
		theTemplets.add(tc);
		
	}

	public void setVScrollPosition(int pos){
		vScrollPosition = pos;
	}

	/**
	 * The fields are written in the order read expects, starting with version 1.
	 */
	public void write(ObjectOutputStream out) throws IOException{
		final byte ver = 1;
		out.writeByte(ver);
		AnalyzeUtils.writeHashSet(out,theTemplets);
		AnalyzeUtils.writeHashSet(out,colCellExes);
		AnalyzeUtils.writeHashSet(out,rowCellExes);
		out.writeInt(hScrollPosition);
		out.writeInt(vScrollPosition);	
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {

	}

}
