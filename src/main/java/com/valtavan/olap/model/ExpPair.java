/*
 * Holds an ordered list of expressions with a matching list of titles, kept index-aligned so that
 * entry i of one belongs to entry i of the other. Pairs are built with add, the array constructor
 * or toExpPair, and looked up by title or by index. Both lists are serialized through
 * AnalyzeUtils, exps first and then titles, and read back in the same order.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class ExpPair implements Externalizable{
 ArrayList exps;

  private static final long serialVersionUID = 1L;
  ArrayList titles;
  /**
   * Reads titles[i] for every index of exps, so titles must be at least as long as exps; any extra
   * titles are ignored.
   */
  public ExpPair(String[] exps, String[] titles){
    for(int i=0;i<exps.length;i++){
      add(exps[i],titles[i]);
    }
  }
  public ExpPair(String str){
    
  }
  public ExpPair(){
    
  }
  public void add(String exp, String title){
    // Both lists are created together on the first add, so a null exps also means a null titles,
    // and clear returns the pair to that empty state.
    if(exps == null) {
      exps = new ArrayList(3);
      titles = new ArrayList(3);
    }
    exps.add(exp);
    titles.add(title);
  }
  public void clear(){
    exps=null;
    titles=null;
  }
  public boolean containsExp(String exp){
    if(exps==null)return false;
    return exps.contains(exp);
  }
  
  public boolean containsTitle(String title){
    if(this.titles==null)return false;
    return this.titles.contains(title);
  }
  public String getExp(String title){
    // Scans titles in insertion order, so with duplicate titles the expression of the first match
    // is returned.
    if(exps ==null || title==null) return null;
    for (int i = 0; i < titles.size(); i++){
      if(titles.get(i).equals(title)){
        return getExp(i);
      }
    }
    return null;
  }
  public String getExp(int i){
    // An index at or past the end gives null instead of throwing.
    return exps!= null && exps.size()>i ?(String) exps.get(i) : null;
  }
  public String getTitle(int i){
      return titles!=null && titles.size()>i ? (String)titles.get(i) : null;
  }
  public String[] listExps(){
    // The array length comes from size(), which counts exps, so listTitles returns the same number
    // of entries.
    String[] s=new String[size()];
    for(int i=0;i<s.length;i++){
      s[i]=getExp(i);
    }
    return s;
  }
  public String[] listTitles(){
    String[] s=new String[size()];
    for(int i=0;i<s.length;i++){
      s[i]=getTitle(i);
    }
    return s;
  }
  public void read(ObjectInput in) throws IOException, ClassNotFoundException{
    exps = AnalyzeUtils.readArrayList(in);
    titles = AnalyzeUtils.readArrayList(in);
  }
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
    exps = AnalyzeUtils.readArrayList(in);
    titles = AnalyzeUtils.readArrayList(in);
  }
  public int size(){
    if(exps==null)  return 0;
    return exps.size(); 
  }
  public static ExpPair toExpPair(String str){
    // For "a,b;x,y" this gives exps [a,b] and titles [x,y]; for "a,b;x" the 2 expressions
    // outnumber the 1 title, so an empty pair is returned, as it is for any string without exactly
    // one ';'.
    if(str.length()>0){
      String[] items=str.split(";");
      if(items.length == 2){
        String[] e=items[0].split(","), t=items[1].split(",");
        if(e.length <= t.length) return new ExpPair(e,t);
      }
    }
    return new ExpPair();
  }
  public String toString(){
    return new StringBuffer()
        .append(new Section(listExps()).toSectionString())
        .append(",")
        .append(new Section(listTitles()).toSectionString())
        .toString();
  }
  public void write(ObjectOutput out)throws IOException{
    // The order exps then titles must match read and readExternal.
    AnalyzeUtils.writeArrayList(out, exps);
    AnalyzeUtils.writeArrayList(out, titles);
  }
  public void writeExternal(ObjectOutput out)throws IOException{
    AnalyzeUtils.writeArrayList(out, exps);
    AnalyzeUtils.writeArrayList(out, titles);
  }
}
