/*
 * Carries the user id and password for a login, serialized as two objects in that order. The
 * server treats a null password as an empty one.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class UserLoginRequest extends Request{

  private static final long serialVersionUID = 82857881736578L;

  public String userId;

  public String password;

  public UserLoginRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    userId = (String) in.readObject();
    password = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(userId);
    out.writeObject(password);
  }
}
