/*
 * Base of the request types; it has no fields, so each subclass serializes its own.
 */
package com.valtavan.server.remote;

import java.io.Externalizable;

/**
 * 发给RemoteDMServer的请求，客户端序列化后POST到<服务器>/remoteDMServer，
 * 服务器按请求的类型交给RemoteManager处理
 */
public abstract class Request implements Externalizable {
  private static final long serialVersionUID = 82857881736578L;

  public Request() {
  }
}
