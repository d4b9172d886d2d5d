/*
 * Request whose whole serialized form is one password string, written by writeExternal and read
 * back by readExternal.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ManagerLoginRequest extends Request{

  private static final long serialVersionUID = 82857881736578L;

  public String password;

  public ManagerLoginRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    password = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(password);
  }
}
