/*
 * Pairs a RowCell with its cell set and compiles the row's expression strings into Expression
 * objects for calculation. After the cell set and source row are set, prepareCalculate builds
 * expandExps from the series expressions and propMap from the row's property-expression map,
 * keeping each key, using the cell set's context. Serialization writes the cell set, the source
 * row, then propMap and pagePropMap as a count followed by key and expression-text pairs; reading
 * turns the text back into Expressions. expandExps is not written, so after reading it stays null
 * until prepareCalculate runs again.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RowCellEngine implements Externalizable {

  private static final long serialVersionUID = 67239952L;
  private ICellSet cellSet;	//对应的电子表格cellSet
  private RowCell sourceCell;
  private IByteMap propMap; //行属性Map
  /**
   * Filled only through setPagePropMap; writeExternal casts its values to Expression.
   */
  private IByteMap pagePropMap;
  private transient Expression[] expandExps;
  

  public RowCellEngine() {
  }
  
  public RowCellEngine(ICellSet cellSet, RowCell sourceCell){
    this.cellSet = cellSet;
    this.sourceCell = sourceCell;
  }

  public ICellSet getCellSet() {
    return cellSet;
  }

  public Expression[] getExpandExps() {
    return expandExps;
  }

  public IByteMap getPagePropMap() {
    return pagePropMap;
  }

  public IByteMap getPropMap() {
    return propMap;
  }

  public RowCell getSourceCell() {
    return sourceCell;
  }

  /**
   * True only with series expressions and a non-zero extendMode, e.g. series {"A"} with mode -1
   * gives true, with mode 0 false.
   */
  public boolean isExtendRow(){
    if(sourceCell.getSeriesExps()!=null && 
        sourceCell.getExtendMode() != 0){
      return true;
    }else{
      return false;
    }
  }
  
  /**
   * Unlike RowCell.isMasterRow, extendMode 1 without series expressions does not count.
   */
  public boolean isMasterRow(){
    return sourceCell.getSeriesExps() != null;
  }
  
  public void prepareCalculate(){
    // The cell set must be set first, since its context is fetched even when nothing needs
    // compiling.
    Context ctx = cellSet.getContext();
    String[] exps = sourceCell.getSeriesExps();
    // With no series expressions, an earlier expandExps is left in place rather than cleared; the
    // same holds for propMap when the map is empty.
    if (exps != null && exps.length != 0) {
      int count = exps.length;
      this.expandExps = new Expression[count];
      for (int i = 0; i < count; i++) {
        this.expandExps[i] = new Expression(cellSet,ctx,exps[i]);
      }
    }
    
    IByteMap map = sourceCell.getPropExpMap();
    if (map != null && map.size() != 0) {
      short count = map.size();
      this.propMap = new ByteMap(count);
      byte key;
      for (short i = 0; i < count; i++) {
        key = map.getKey(i);
        // Each value is cast to String, as RowCell stores trimmed strings under the same key.
        Expression exp = new Expression(cellSet, ctx, (String)map.getValue(i));
        this.propMap.add(key, exp);
      }
    }
  }

  public void readExternal(ObjectInput input) throws IOException,
      ClassNotFoundException {
    @SuppressWarnings("unused")
    byte ver = input.readByte();
    // The cell set is read before the maps because each Expression needs it and its context; the
    // stream must hold a SheetEngine here.
    this.cellSet = (SheetEngine)input.readObject();
    this.sourceCell = (RowCell)input.readObject();
    short count = input.readShort();
    
    // A count of zero leaves propMap null, matching what writeExternal writes for a missing map.
    if(count>0){
      Context ctx = cellSet.getContext();
      this.propMap = new ByteMap(count);
      String exp;
      byte key;
      for(short i=0;i<count;++i){
        key = input.readByte();
        exp = (String)input.readObject();
        propMap.add(key, new Expression(cellSet,ctx, exp));
      }
    }
    count = input.readShort();
    if(count>0){
      Context ctx = cellSet.getContext();
      this.pagePropMap = new ByteMap(count);
      String exp;
      byte key;
      for(short i=0;i<count;++i){
        key = input.readByte();
        exp = (String)input.readObject();
        pagePropMap.add(key, new Expression(cellSet,ctx, exp));
      }
    }
    
  }
  
  public void setCellSet(ICellSet cs){
    this.cellSet = cs;
  }

  public void setPagePropMap(IByteMap pagePropMap) {
    this.pagePropMap = pagePropMap;
  }

  public void writeExternal(ObjectOutput output) throws IOException {
    output.writeByte(1);
    output.writeObject(this.cellSet);
    output.writeObject(this.sourceCell);
    if(this.propMap!=null){
      short count = this.propMap.size();
      output.writeShort(count);
      for(short i=0;i<count;++i){
        output.writeByte(propMap.getKey(i));
        // Only the expression text is stored; readExternal compiles it again against the read cell
        // set.
        output.writeObject(((Expression)propMap.getValue(i)).toString());
      }
    }else{
      output.writeShort(0); //无属性没有key
    }
    if(this.pagePropMap!=null){
      short count = this.pagePropMap.size();
      output.writeShort(count);
      for(short i=0;i<count;++i){
        output.writeByte(pagePropMap.getKey(i));
        output.writeObject(((Expression)pagePropMap.getValue(i)).toString());
      }
    }else{
      output.writeShort(0); //无属性没有key
    }
  }

}
