package com.valtavan.cellset.datalist;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.ReportMessage;
import com.valtavan.util.CellSetUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 用dfx程序网格保存数据：把要保存的序列赋给dfx的指定参数后执行dfx，写库由dfx自己完成。
 */
public class DfxUpdateProperty implements UpdateProperty, Externalizable {
	private static final long serialVersionUID = 1L;
	private static final byte VERSION = 1; // 版本号

	private String dfx; // dfx文件，相对路径在主目录下
	private String param; // 接收序列的dfx参数名
	private String updateListener; // 监听器类名

	public String getDFX() {
		return dfx;
	}

	public String getParam() {
		return param;
	}

	public String getUpdateListener() {
		return updateListener;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号
		dfx = (String) in.readObject();
		param = (String) in.readObject();
		updateListener = (String) in.readObject();
	}

	public void setDFX(String dfx) {
		this.dfx = dfx;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setUpdateListener(String updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * The dfx runs in a child context of ctx that holds seq under the parameter name, so it also
	 * sees the caller's parameters and database sessions. The commit flag is not used: the dfx
	 * commits by itself. The listener is instantiated by class name as in TableUpdateProperty;
	 * afterUpdate runs even when the dfx fails.
	 */
	public void update(Context ctx, Sequence seq, boolean autoCommit) {
		UpdateListener listener = null;
		if (updateListener != null && updateListener.trim().length() > 0) {
			try {
				Object obj = Class.forName(updateListener).newInstance();
				if (obj instanceof UpdateListener) {
					listener = (UpdateListener) obj;
				}
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}
		}

		if (listener != null) {
			listener.beforeUpdate(ctx, seq);
		}

		try {
			CellSet cs = CellSetUtil.readCellSet(FileObject.getFile(dfx).getPath());
			if (!(cs instanceof PgmCellSet)) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("dl.notPgm", dfx));
			}

			PgmCellSet pcs = (PgmCellSet) cs;
			Context dfxCtx = new Context(ctx);
			if (param != null && param.length() > 0) {
				dfxCtx.setParamValue(param, seq);
			}
			pcs.setContext(dfxCtx);
			pcs.calculateResult();
		} catch (RQException e) {
			throw e;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			if (listener != null) {
				listener.afterUpdate(ctx, seq);
			}
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeObject(dfx);
		out.writeObject(param);
		out.writeObject(updateListener);
	}
}
