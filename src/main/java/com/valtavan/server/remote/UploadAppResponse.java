/*
 * Reply to an application upload; it carries only the base state and clause.
 */
package com.valtavan.server.remote;

public class UploadAppResponse extends Response{
  private static final long serialVersionUID = 82857881736578L;

  public UploadAppResponse() {
  }
}
