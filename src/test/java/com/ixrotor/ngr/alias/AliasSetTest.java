/*
 * Exercises alias sets on the system database shipped in the temporary web-root copy. Two sets are
 * added and a data set alias is stored under the first. The test then checks that renaming onto a
 * taken name is refused and leaves the set unchanged. A rename to a free name must move the data
 * set alias with it, and deleting the sets must leave neither set nor alias behind.
 */
package com.ixrotor.ngr.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendavik.exception.FendavikException;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.ngr.data.util.SetPrivilete;
import com.ixrotor.schedule.utils.TestWebRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Alias sets on the shipped system database: a renamed set keeps its aliases under the new name,
 * a name already taken is refused, and a deleted set takes its aliases with it.
 */
public class AliasSetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void renameCarriesAliasesAndDeleteRemovesThem() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		AliasManager am = AliasManager.getInstance();
		am.addAlias("rule_a", "en");
		am.addAlias("rule_b", "de");
		SetPrivilete sp = new SetPrivilete();
		// The DBAccess is assigned straight to the dba field and closed in the finally block, so
		// the connection ends even if storing the alias fails.
		sp.dba = new DBAccess();
		try {
			// The first argument carries both parts joined by a comma; getDataSetAlias later takes
			// them as two arguments.
			sp.setDatasetAlias("rule_ds,orders", "rule_a", "Orders");
		} finally {
			sp.dba.close();
		}
		try {
			am.updateAlias("rule_a", "rule_b", "en");
			fail("a name in use must be refused");
		} catch (FendavikException e) {
			// getAlias returns the name and language joined by a semicolon, and the refused rename
			// must leave both as they were.
			assertEquals("rule_a;en", am.getAlias("rule_a"));
		}

		am.updateAlias("rule_a", "rule_c", "fr");
		IAliasManager iam = AliasManagerUtils.newAliasManager();
		try {
			assertEquals("Orders", iam.getDataSetAlias("rule_ds", "orders", "rule_c"));
			// An empty string, not null, is expected for a set that no longer holds the alias.
			assertEquals("", iam.getDataSetAlias("rule_ds", "orders", "rule_a"));
		} finally {
			iam.release();
		}

		am.deleteAlias("rule_b");
		am.deleteAlias("rule_c");
		assertEquals("", am.getAlias("rule_c"));
		assertTrue(am.getAllDataSetAlias("rule_c", "rule_ds").isEmpty());
	}
}
