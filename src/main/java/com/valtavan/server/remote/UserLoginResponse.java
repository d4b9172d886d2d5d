/*
 * Reply to a login with the space names and the DBConfig data sources that the server offers the
 * user.
 */
package com.valtavan.server.remote;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class UserLoginResponse extends Response{
  private static final long serialVersionUID = 82857881736578L;

  /** 用户可以打开的空间名 */
  public ArrayList spaceNames;

  /** 用户可以使用的数据源，元素为DBConfig */
  public ArrayList dbNames;

  public UserLoginResponse() {
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Repeats the base layout of state then clause instead of calling super, so the two layouts
    // must stay in step.
    this.state = in.readInt();
    this.clause = (String) in.readObject();
    this.spaceNames = (ArrayList) in.readObject();
    this.dbNames = (ArrayList) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(this.state);
    out.writeObject(this.clause);
    out.writeObject(this.spaceNames);
    out.writeObject(this.dbNames);
  }
}
