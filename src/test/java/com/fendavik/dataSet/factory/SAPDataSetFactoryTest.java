package com.fendavik.dataSet.factory;

import static org.junit.Assert.assertEquals;

import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.IReport;
import com.ixrotor.schedule.utils.TestWebRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A report with a SAP data set as the designer saves it (a custom data set of SAPDataSetFactory whose
 * last argument xmlInfo describes the RFC call) is calculated: the SAP data source comes from the
 * shipped configuration and the call is answered from the connector stand-in's sample folder.
 */
public class SAPDataSetFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportOverSapDataSetReadsTheSampleFunction() throws Exception {
		CustomDataSetConfig dsc = ordersOf("east");
		ReportDefine2 rd = new ReportDefine2(1, 2);
		rd.getCell(1, (short) 1).getExpMap(true).put((byte) 40, "orders.select(ORDER_ID)");
		rd.getCell(1, (short) 2).getExpMap(true).put((byte) 40, "orders.AMOUNT");
		DataSetMetaData dsmd = new DataSetMetaData();
		dsmd.addDataSetConfig(dsc);
		rd.setDataSetMetaData(dsmd);

		IReport r = new Engine(rd, new Context()).calc();
		assertEquals(2, r.getRowCount());
		assertEquals("1001", r.getCell(1, (short) 1).getValue());
		assertEquals("120", r.getCell(1, (short) 2).getValue());
		assertEquals("1003", r.getCell(2, (short) 1).getValue());
		assertEquals("45", r.getCell(2, (short) 2).getValue());
	}

	@Test
	public void sapFunctionWithoutRowsGivesAnEmptyDataSet() throws Exception {
		assertEquals(0, new SAPDataSetFactory().createDataSet(new Context(), ordersOf("south"), false).getRowCount());
	}

	private CustomDataSetConfig ordersOf(String region) throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		CustomDataSetConfig dsc = new CustomDataSetConfig();
		dsc.setName("orders");
		dsc.setFactoryClass(SAPDataSetFactory.class.getName());
		dsc.setArgNames(new String[] { "xmlInfo" });
		dsc.setArgValues(new String[] { "<dataset name=\"orders\" datasource=\"sap\" sapDataSource=\"demo\">"
				+ "<funcExp>Z_SALES_ORDERS</funcExp><funcParams>REGION;" + region + "</funcParams>"
				+ "<funcColumns>ORDER_ID;_|_AMOUNT;</funcColumns></dataset>" });
		return dsc;
	}
}
