/*
 * Request naming a user and a space to open; userId goes on the stream before spaceName and is
 * read back in that same order.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class OpenRequest extends Request {
  private static final long serialVersionUID = 82857881736578L;

  public OpenRequest() {
  }

  public String userId;

  public String spaceName;

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    this.userId = (String) in.readObject();
    this.spaceName = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(this.userId);
    out.writeObject(this.spaceName);
  }
}
