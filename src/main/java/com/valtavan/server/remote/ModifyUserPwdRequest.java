/*
 * Request carrying a user id, the old password and the new password. The stream order is userId,
 * oldPwd, password, which differs from the order the fields are declared in, and readExternal must
 * keep to it.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ModifyUserPwdRequest extends Request{

  private static final long serialVersionUID = 82857881736578L;

  public String password;

  public String userId;

  public String oldPwd;


  public ModifyUserPwdRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    userId = (String) in.readObject();
    oldPwd = (String) in.readObject();
    password = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(userId);
    out.writeObject(oldPwd);
    out.writeObject(password);
  }
}
