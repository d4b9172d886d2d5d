/*
 * Carries the old and new management passwords as two objects, old first, with no version byte.
 * readExternal must read them in the same order, and the server checks oldPwd before it stores
 * password.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 修改服务器的管理密码
 */
public class ModifyPwdRequest extends Request{

  private static final long serialVersionUID = 82857881736578L;

  public String oldPwd;

  public String password;

  public ModifyPwdRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    oldPwd = (String) in.readObject();
    password = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(oldPwd);
    out.writeObject(password);
  }
}
