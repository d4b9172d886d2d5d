/*
 * Declares a dialog that can be shown, accepts and returns an ISeriesConfig, and reports an option
 * as an int.
 */
package com.valtavan.ide.dwx.dialog;

import com.valtavan.cellset.series.ISeriesConfig;

public interface IDialogSeriesConfig {

	public void show();

	public ISeriesConfig getSeriesConfig();

	public void setSeriesConfig(ISeriesConfig seriesConfig);

	public int getOption();

}
