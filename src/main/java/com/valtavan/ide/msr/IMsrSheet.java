/*
 * Declares what a sheet offers its host: file name and title access, save, save-as, close, command
 * execution and refresh.
 */
package com.valtavan.ide.msr;

public interface IMsrSheet {

  public void changeFileName(String name);

  public boolean close();

  public void executeCmd(short id) throws Exception;

  public String getFileName();

  public String getSheetTitle();

  public void refreshEnv();

  public boolean save();

  public boolean saveAs();

  public void setSheetTitle(String title);

}
