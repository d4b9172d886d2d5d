/*
 * Declares a dialog that can be shown, takes and returns an UpdateProperty, and reports an option
 * as an int.
 */
package com.valtavan.ide.dwx.dialog;

import com.valtavan.cellset.datalist.UpdateProperty;

public interface IDialogUpdateProperty {

	public void setUpdateProperty(UpdateProperty prop);

	public int getOption();

	public UpdateProperty getUpdateProperty();

	public void show();

}
