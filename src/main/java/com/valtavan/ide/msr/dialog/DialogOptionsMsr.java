/*
 * Options dialog that reuses the shared DialogOptions and only selects the MSR option type.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.dialog.DialogOptions;

/**
 * MSR的选项，保存在矩阵IDE的选项节点下
 */
public class DialogOptionsMsr extends DialogOptions {
  private static final long serialVersionUID = 1L;

  public DialogOptionsMsr() {
    super(ConfigOptions.TYPE_MSR);
  }
}
