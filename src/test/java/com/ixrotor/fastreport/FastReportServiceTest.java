package com.ixrotor.fastreport;

import static org.junit.Assert.assertEquals;

import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.show.domain.fast.FastReportConfig;
import com.ixrotor.utils.ConfigDocUtils;

import java.util.HashMap;

import org.junit.Test;

/**
 * The rules of a fast query's table over a text data set: conditions joined in order by their
 * own logic (or / and), rows grouped by two levels with the first level's collapsed values kept
 * as one row, and an average over the rows of each group.
 */
public class FastReportServiceTest {

	@Test
	public void conditionsJoinByTheirLogicAndCollapsedGroupsKeepOneRow() throws Exception {
		ReportConfig config = new FastReportConfig(new HashMap<String, Object>());
		ConfigDocUtils.addToDocument(config.getDoc(), "realDataset", "<dataset name=\"s\" type=\"txt\"><content>"
				+ "REGION\tYR\tAMOUNT\neast\t2020\t10\neast\t2021\t4\nwest\t2020\t5\nwest\t2021\t2\nnorth\t2021\t1</content></dataset>");
		ConfigDocUtils.addToDocument(config.getDoc(), "fields", "[{\"name\":\"REGION\",\"group\":true},"
				+ "{\"name\":\"YR\",\"group\":true},{\"name\":\"AMOUNT\",\"aggr\":\"avg\"}]");
		ConfigDocUtils.addToDocument(config.getDoc(), "querys", "{\"groups\":[{\"filters\":["
				+ "{\"name\":\"AMOUNT\",\"condition\":\"1\",\"compare\":3,\"editorArg\":\"4\"},"
				+ "{\"name\":\"s.REGION\",\"condition\":\"1\",\"compare\":8,\"editorArg\":\"no\",\"logic\":1},"
				+ "{\"name\":\"YR\",\"condition\":\"0\",\"compare\":1,\"editorArg\":\"1999\"}]}]}");
		ConfigDocUtils.addToDocument(config.getDoc(), "collapsed", "[\"east\"]");
		assertEquals("[[\"east\",null,10],[\"west\",\"2020\",5],[\"north\",\"2021\",1]]",
				FastReportService.table(config, null).getJSONArray("rows").toString());
		ConfigDocUtils.addToDocument(config.getDoc(), "querys", "");
		assertEquals("[[\"east\",null,7],[\"west\",\"2020\",5],[\"west\",\"2021\",2],[\"north\",\"2021\",1]]",
				FastReportService.table(config, null).getJSONArray("rows").toString());
	}
}
