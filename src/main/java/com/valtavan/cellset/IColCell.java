/*
 * Column cell contract with a column index, a level and a width, plus cloning and both persistence
 * forms inherited from its parent interfaces.
 */
package com.valtavan.cellset;

import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;

import java.io.Externalizable;

public interface IColCell extends ICloneable ,Externalizable,IRecord{
	
	public void setCol(int col);
	public int getCol();
	
	public void setLevel(int level);
	public int getLevel();
	
	public void setWidth(float width);
	public float getWidth();
}
