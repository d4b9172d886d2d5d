/*
 * Holds the settings of one datasheet row: its index, indent and group level, height, row type,
 * visibility, page-break and repeat flags, extend mode, notes, and paired series name and
 * expression arrays. Height, visibility and page-break expressions are kept apart from the fixed
 * values, as trimmed strings in a byte-keyed map that is created on first use. RowCellEngine later
 * reads the series expressions and this map to build compiled expressions. State is saved and
 * restored through writeExternal and readExternal in one fixed field order, led by a version byte,
 * while fillRecord and serialize always throw RQException.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.IRowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RowCell implements IRowCell {

  private static final long serialVersionUID = 67239936L;
  // 普通行
  public static final byte TYPE_NORMAL = 0;
  // 页眉
  public static final byte TYPE_PAGEHEADER = 1;
  // 页脚
  public static final byte TYPE_PAGEFOOTER = 2;
  // 标题行
  public static final byte TYPE_TITLEHEADER = 3;
  // 标题尾行
  public static final byte TYPE_TITLETAIL = 4;
  // 表头行
  public static final byte TYPE_TABLEHEADER = 5;
  // 表尾行
  public static final byte TYPE_TABLETAIL = 6;
  // 分组头行
  public static final byte TYPE_GROUPHEADER = 7;
  // 分组尾行
  public static final byte TYPE_GROUPTAIL = 8;

  /**
   * Keys of the property-expression map; the expression accessors of this class store entries
   * under KEY_HEIGHT, KEY_VISIBLE and KEY_BREAKPAGE.
   */
  public static final byte KEY_HEIGHT = 1;
  public static final byte KEY_VISIBLE = 2;
  public static final byte KEY_BREAKPAGE = 3;
  public static final byte KEY_LEVEL = 4;
  public static final byte KEY_TYPE = 5;
  public static final byte KEY_REPEATPERPAGE = 6;
  public static final byte KEY_EXTENDMODE = 7;
  public static final byte KEY_NOTES = 8;
  public static final byte KEY_SERIESNAMES = 9;
  public static final byte KEY_SERIESEXPS = 10;
  private int row;		//单元格所在的行
  private int level;		//单元格缩进层次
  private int groupLevel;	//单元格的分组层次
  /**
   * Both constructors leave this default of 22; readExternal overwrites it.
   */
  private float height = 22; //单元格的高度
  private byte type = TYPE_NORMAL;		//行类型
  private boolean visible = true;		//是否可见
  private boolean breakPage;		//是否单元格在打印时强制分页
  private boolean repeatPerPage;		//是否该行重复出现在每一页
  /**
   * Default -1: isMasterRow tests for exactly 1, while RowCellEngine.isExtendRow treats any
   * non-zero value, -1 included, as extending.
   */
  private byte extendMode = -1;          //从表扩展模式
  private String notes;		//该单元格的注释信息
  private String[] seriesNames;	//栏位（与seriesExps中的一一对应）
  private String[] seriesExps;	//表达式数组，可取1个表达式
  
  /**
   * Stays null until a non-blank expression is set or getPropExpMap(true) is called, so readers
   * must allow null.
   */
  private IByteMap propExpMap = null;

  public RowCell() {
  }

  public RowCell(int row) {
    this.row = row;
  }

  /**
   * Returns null without creating the map when no expression has been stored yet.
   */
  private String getPropExp(byte key) {
    if (propExpMap == null) {
      return null;
    }
    else {
      return (String)propExpMap.get(key);
    }
  }

  /**
   * Null or blank input removes the key, and that branch never allocates the map; otherwise the
   * value is trimmed first, e.g. "  a+1 " is stored as "a+1" and "   " clears the entry.
   */
  private void setPropExp(byte key, String obj) {
    if (obj == null) {
      if (propExpMap != null) {
        propExpMap.remove(key);
      }
    }
    else {
      obj = obj.trim();
      if (obj.length() == 0) {
        if (propExpMap != null) {
          propExpMap.remove(key);
        }
      }
      else {
        // The local shadows the field, but getPropExpMap(true) assigns the field, so the put lands
        // in the row's own map.
        IByteMap propExpMap = getPropExpMap(true);
        propExpMap.put(key, obj);
      }
    }
  }

  /**
   * Each series array is copied on its own when set, at its own length. The array copies are
   * shallow, and the strings are shared.
   */
  public Object deepClone() {
    RowCell rc = new RowCell(row);
    rc.level = this.level;
    rc.groupLevel = this.groupLevel;
    rc.height = this.height;
    rc.type = this.type;
    rc.visible = this.visible;
    rc.breakPage = this.breakPage;
    rc.repeatPerPage = this.repeatPerPage;
    rc.extendMode = this.extendMode;
    rc.notes = this.notes;
    if(seriesNames!=null){
      rc.seriesNames = new String[seriesNames.length];
      System.arraycopy(seriesNames, 0, rc.seriesNames, 0, seriesNames.length);
    }
    if(seriesExps!=null){
      rc.seriesExps = new String[seriesExps.length];
      System.arraycopy(seriesExps, 0, rc.seriesExps, 0, seriesExps.length);
    }
    if(this.propExpMap!=null){
      // Cloned through the map's own deepClone rather than assigned; the clone keeps null when
      // this row has no map.
      rc.propExpMap = (IByteMap)this.propExpMap.deepClone();
    }
    return rc;
  }

  public void fillRecord(byte[] buffer) throws IOException, ClassNotFoundException {
    // Record-style filling is not supported here and every call throws, whatever the buffer.
    throw new RQException("IRecord inteface is unimplemented!");
  }

  public String getBreakPageExp() {
    return getPropExp(KEY_BREAKPAGE);
  }

  public byte getExtendMode() {
    return extendMode;
  }

  public int getGroupLevel() {
    return groupLevel;
  }

  public float getHeight() {
    return height;
  }

  public String getHeightExp() {
    return getPropExp(KEY_HEIGHT);
  }

  public int getLevel() {
    return level;
  }

  public String getNotes() {
    return notes;
  }

  public IByteMap getPropExpMap() {
    // Never creates the map, so this can return null.
    return getPropExpMap(false);
  }

  public IByteMap getPropExpMap(boolean isCreate) {
    // Later calls return the same instance, so entries added through it are seen by getPropExp.
    if (propExpMap == null && isCreate) {
      propExpMap = new ByteMap((short) 4);
    }
    return propExpMap;
  }

  public int getRow() {
    return row;
  }

  public String[] getSeriesExps() {
    return this.seriesExps;
  }

  public String[] getSeriesNames() {
    return this.seriesNames;
  }

  public byte getType() {
    return type;
  }

  public String getVisibleExp() {
    return getPropExp(KEY_VISIBLE);
  }

  public boolean isBreakPage() {
    return breakPage;
  }

  public boolean isMasterRow() {
    // A row is a master row if it has series expressions or extendMode is 1; with no series
    // expressions and the default -1 this gives false.
    return (this.seriesExps != null || this.extendMode == 1)? true: false;
  }

  public boolean isRepeatPerPage() {
    return repeatPerPage;
  }

  public boolean isVisible() {
    return visible;
  }

  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    // The version byte is read to keep the stream aligned with writeExternal and is not checked.
    @SuppressWarnings("unused")
    byte ver = input.readByte();
    row = input.readInt();
    level = input.readInt();
    groupLevel = input.readInt();
    height = input.readFloat();
    type = input.readByte();
    visible = input.readBoolean();
    breakPage = input.readBoolean();
    repeatPerPage = input.readBoolean();
    extendMode = input.readByte();
    // Objects are read back in the order writeExternal wrote them; a null written by writeObject
    // comes back as null.
    notes = (String)input.readObject();
    seriesNames = (String[])input.readObject();
    seriesExps = (String[])input.readObject();
    propExpMap = (IByteMap)input.readObject();
  }

  public byte[] serialize() throws IOException {
    // Always throws, like fillRecord; writeExternal is the path that saves the row.
    throw new RQException("IRecord inteface is unimplemented!");
  }

  public void setBreakPage(boolean isBreak) {
    breakPage = isBreak;
  }

  public void setBreakPageExp(String exp) {
    setPropExp(KEY_BREAKPAGE, exp);
  }

  public void setExtendMode(byte extendMode) {
    this.extendMode = extendMode;
  }

  public void setGroupLevel(int groupLevel) {
    this.groupLevel = groupLevel;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public void setHeightExp(String heightExp) {
    setPropExp(KEY_HEIGHT, heightExp);
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public void setPropExpMap(IByteMap propExpMap) {
    this.propExpMap = propExpMap;
  }
  
  public void setRepeatPerPage(boolean b) {
    repeatPerPage = b;
  }

  public void setRow(int row) {
    this.row = row;
  }

  /**
   * An empty array is normalised to null so isMasterRow and RowCellEngine see no series; a
   * non-empty array is kept by reference, not copied.
   */
  public void setSeriesExps(String[] seriesExps) {
    if (seriesExps == null || seriesExps.length == 0) {
      this.seriesExps = null;
    }
    else {
      this.seriesExps = seriesExps;
    }
  }

  public void setSeriesNames(String[] seriesNames) {
    // As with the expressions, an empty array becomes null and a non-empty one is stored by
    // reference.
    if(seriesNames==null || seriesNames.length == 0){
      this.seriesNames = null;
    }else{
      this.seriesNames = seriesNames;
    }
  }

  public void setType(byte type) {
    this.type = type;
  }

  public void setVisible(boolean v) {
    visible = v;
  }

  public void setVisibleExp(String visibleExp) {
    setPropExp(KEY_VISIBLE, visibleExp);
  }

  public void writeExternal(ObjectOutput output) throws IOException {
    // Version 1 comes first; every later field must keep this order to match readExternal.
    output.writeByte(1);
    output.writeInt(row);
    output.writeInt(level);
    output.writeInt(groupLevel);
    output.writeFloat(height);
    output.writeByte(type);
    output.writeBoolean(visible);
    output.writeBoolean(breakPage);
    output.writeBoolean(repeatPerPage);
    output.writeByte(extendMode);
    // Written as objects so that null notes, arrays or map survive the round trip.
    output.writeObject(notes);
    output.writeObject(seriesNames);
    output.writeObject(seriesExps);
    output.writeObject(propExpMap);
  }

}
