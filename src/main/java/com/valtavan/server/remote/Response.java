package com.valtavan.server.remote;

import java.io.Externalizable;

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
}
