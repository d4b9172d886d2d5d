/*
 * Contract for a cell tied to a cell set, with an id, a row and column, expression text alongside
 * its Expression, and a value that can be read with or without a checkDegenerate flag.
 */
package com.valtavan.cellset;

import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;
import com.valtavan.expression.Expression;

import java.io.Externalizable;

public interface INormalCell extends ICloneable ,Externalizable,IRecord{

	public String getCellId();
	
	public ICellSet getCellSet();
	
	/**
	 * The link to the owning ICellSet is kept by the cell and changed only through this setter.
	 */
	public void setCellSet(ICellSet cs);
	
	public Expression getExpression();
	
	public int getRow();

	public void setRow(int row);
	
	public int getCol();
	
	public void setCol(int col);
	
	public String getExpString();
	
	public void setExpString(String expStr);
	
	public Object getValue(boolean checkDegenerate);

	public Object getValue();
	
	public void setValue(Object value);
}
