/*
 * Holds the settings of a group chart: its type, category, an enums flag, a field list, the
 * series, the value field and the statistic. write and read use a stream format that starts with a
 * version byte, followed by the fields in a fixed order.
 */
package com.valtavan.olap.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GroupChart4Report4 {
  private String cate;
  private boolean enums;
  /**
   * Starts as an empty list; read replaces it with the list read from the stream.
   */
  private ArrayList fields = new ArrayList();
  private String series;
  private String stat;
  private String type;
  private String valueField;
  public String getCate() {
    return cate;
  }
  public ArrayList getFields() {
    return fields;
  }
  public String getSeries() {
    return series;
  }
  public String getStat() {
    return stat;
  }
  public String getType() {
    return type;
  }
  public String getValueField() {
    return valueField;
  }
  public boolean isEnums() {
    return enums;
  }
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException{
    // The version byte is read and discarded without checking its value.
    in.readByte(); //version
    // Type and category are converted with toString directly, so they must be non-null when
    // written.
    this.type=in.readObject().toString();
    this.cate=in.readObject().toString();
    this.enums=in.readBoolean();
    this.fields=AnalyzeUtils.readArrayList(in);
    // Series, value field and statistic may be null and stay null after a round trip.
    Object o=in.readObject();
    this.series=o==null?null:o.toString();
    o=in.readObject();
    this.valueField=o==null?null:o.toString();
    o=in.readObject();
    this.stat=o==null?null:o.toString();
  }
  public void setCate(String cate) {
    this.cate = cate;
  }
  public void setEnums(boolean enums) {
    this.enums = enums;
  }
  public void setFields(ArrayList fields) {
    this.fields = fields;
  }
  public void setSeries(String series) {
    this.series = series;
  }
  public void setStat(String stat) {
    this.stat = stat;
  }
  public void setType(String type) {
    this.type = type;
  }
  public void setValueField(String valueField) {
    this.valueField = valueField;
  }
  public void write(ObjectOutputStream out)throws IOException{
    byte version=1;
    // The field order here must mirror read exactly.
    out.writeByte(version);
    out.writeObject(this.type);
    out.writeObject(this.cate);
    out.writeBoolean(this.enums);
    AnalyzeUtils.writeArrayList(out, this.fields);
    out.writeObject(this.series);
    out.writeObject(this.valueField);
    out.writeObject(this.stat);
  }
}
