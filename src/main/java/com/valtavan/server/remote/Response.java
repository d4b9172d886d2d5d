/*
 * Base of the replies, carrying a state code and a failure clause that the server fills in on
 * failure.
 */
package com.valtavan.server.remote;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * RemoteDMServer对请求的应答
 */
public abstract class Response implements Externalizable {
  private static final long serialVersionUID = 82857881736578L;

  /** 处理成功 */
  public static final int STATE_OK = 0;

  /** 处理失败，原因在clause中 */
  public static final int STATE_FAILED = 1;

  /** 处理结果 */
  public int state = STATE_OK;

  /** 失败的原因 */
  public String clause;

  public Response() {
  }

  /**
   * 读入结果和原因，带有其它内容的应答另行读写
   */
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Subclasses with extra fields, such as UserLoginResponse, write state and clause first in
    // this same order and then their own fields.
    this.state = in.readInt();
    this.clause = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(this.state);
    out.writeObject(this.clause);
  }
}
