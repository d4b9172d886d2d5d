/*
 * Carries a complete UserManager that replaces all users on the server; it is written as a single
 * object with no version byte.
 */
package com.valtavan.server.remote;

import com.valtavan.server.UserManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class UploadUserRequest extends Request{
  private static final long serialVersionUID = 82857881736578L;

  public UserManager userManager;

  public UploadUserRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    userManager = (UserManager) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(userManager);
  }
}
