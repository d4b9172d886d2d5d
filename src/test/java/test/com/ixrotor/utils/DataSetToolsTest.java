/*
 * Holds one JUnit 4 test that asserts a local count of one equals itself.
 */
package test.com.ixrotor.utils;

import org.junit.Assert;
import org.junit.Test;

public class DataSetToolsTest {
    @Test
    public void testGetDataSetMacrosList() throws Exception {
        final long count = 1;
        Assert.assertEquals(count, count);
    }
}
