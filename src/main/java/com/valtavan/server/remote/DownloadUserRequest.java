/*
 * Request whose whole serialized form is one user id string, written by writeExternal and read
 * back by readExternal.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DownloadUserRequest extends Request{
  private static final long serialVersionUID = 82857881736578L;

  private String userId;


  public DownloadUserRequest() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    userId = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(userId);
  }
}
