/*
 * Fills a table from a Sequence on a background thread, handing rows to the Swing event thread in
 * batches of 200. Because each batch is sent with invokeAndWait, the worker waits for one batch to
 * be added before preparing the next, so at most one batch is ever pending. stopSetting sets a
 * volatile flag that is checked both between batches and between rows. addRecordRow lays a record
 * out as its normal field values followed by its alias field values.
 */
package com.valtavan.ide.common;

import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.swing.JTableEx;

import javax.swing.SwingUtilities;

/**
 * 在一个新线程中把排列的记录逐批加到表格中，记录很多时界面不必等全部加完
 */
public class AppendDataThread extends Thread {
	/** 每批加入的行数 */
	private static final int BATCH = 200;

	private Sequence pmt;
	private JTableEx table;
	private volatile boolean stopped = false;

	/**
	 * @param pmt 排列，表格已按它的数据结构建好列
	 * @param table 加行的表格
	 */
	public AppendDataThread(Sequence pmt, JTableEx table) {
		this.pmt = pmt;
		this.table = table;
	}

	/**
	 * 不再加入以后的行；已交给界面线程的一批仍会加入
	 */
	public void stopSetting() {
		stopped = true;
	}

	public void run() {
		int len = pmt.length();
		// Positions in the Sequence are 1-based; for 450 items the batches cover 1–200, 201–400
		// and 401–450.
		for (int start = 1; start <= len && !stopped; start += BATCH) {
			final int from = start, to = Math.min(len, start + BATCH - 1);
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// The flag is checked again here, so a stop can also end a batch part way
						// through.
						for (int i = from; i <= to && !stopped; i++) {
							Object r = pmt.get(i);
							// Items that are not records are added as a one-column row.
							if (r instanceof Record) addRecordRow(table, (Record) r);
							else table.addRow(new Object[] {r});
						}
					}
				});
			} catch (Exception e) {
				// Any exception from invokeAndWait ends the thread without adding the remaining
				// rows.
				return;
			}
		}
	}

	/**
	 * 记录加为表格的一行：先是普通字段的值，后是别名字段的值(别名字段的序号接在普通字段后)
	 * @return 加入的行号
	 */
	public static int addRecordRow(JTableEx table, Record record) {
		DataStruct ds = record.dataStruct();
		int normal = ds.getNormalFieldCount();
		String[] aliases = ds.getAliasNames();
		int aliasCount = aliases == null ? 0 : aliases.length;
		Object[] row = new Object[normal + aliasCount];
		for (int i = 0; i < normal; i++) {
			row[i] = record.getFieldValue(i);
		}
		for (int i = 0; i < aliasCount; i++) {
			// Alias values are looked up by their position after the normal fields; with 3 normal
			// fields and 2 aliases the row has 5 cells, and the aliases are read at indexes 3 and
			// 4.
			row[normal + i] = ds.getAliasValue(normal + i, record);
		}
		return table.addRow(row);
	}
}
