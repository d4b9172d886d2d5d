package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class UploadUserResponse extends Response{
  private static final long serialVersionUID = 82857881736578L;

  public UploadUserResponse() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    this.state = in.readInt();
    this.clause = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(this.state);
    out.writeObject(this.clause);
  }
}
