/*
 * Holds a definition name, an index that stays -1 until set, and a list of OtlAliasRec entries
 * created on the first accepted table-name/value pair.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import java.util.ArrayList;

/**
 * A named set of alias records.
 *
 */
public final class OtlAliasArrayRecord {

 int aliasindex = -1;
 private String m_szDefName;
 private ArrayList m_AliasRec; // OtlAliasRec objects
 
  public OtlAliasArrayRecord() {}

 public int getIndex() {
    return aliasindex;
  }
  
  public void setIndex( int index ) {
    aliasindex = index;
  } 

  public void setDefName(String str) {
    m_szDefName = str;
  }

  public String getDefName() {
    return m_szDefName;
  }  

  /**
   * Returns null until the first accepted addAliasRec call creates the list.
   */
  public ArrayList getAliasRec() {
    return m_AliasRec;
  }

  public OtlAliasRec getAliasRec(int index){
    if (m_AliasRec != null && index >= 0 && 
        index < m_AliasRec.size())
      return (OtlAliasRec)m_AliasRec.get(index);
    else
       return null;
  }

  /**
   * Returns 1 and adds nothing if either string is null or empty; otherwise appends a record and
   * returns 0.
   */
  public int addAliasRec(String szTableName,String szValue) {
    if (szTableName == null || (szTableName).length() == 0 ||
        szValue == null || (szValue).length() == 0) { // table name and value are both required
          return 1;
       }
    
    if ( m_AliasRec == null ) {
      m_AliasRec = new ArrayList();
    }
    
    m_AliasRec.add(new OtlAliasRec(szTableName,szValue));
    return 0;
  }
}
