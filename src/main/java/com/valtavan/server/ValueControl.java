/*
 * Plain holder for a named value control: a short type code, the RoleSet objects added to it and
 * its string values, both lists kept in insertion order. The getters return the live lists, so
 * callers can change them.
 */
package com.valtavan.server;

import java.util.ArrayList;

public class ValueControl {
  private String name;
  private ArrayList roles = new ArrayList();
  private short type;
  private ArrayList values = new ArrayList();

  public ValueControl() {
  }

  public void addRoleSet(RoleSet rs){
    this.roles.add(rs);
  }

  public void addValue(String v){
    this.values.add(v);
  }

  public String getName() {
    return name;
  }

  public ArrayList getRoles() {
    return this.roles;
  }

  public short getType() {
    return type;
  }

  public ArrayList getValues() {
    return this.values;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(short type) {
    this.type = type;
  }
  
}
