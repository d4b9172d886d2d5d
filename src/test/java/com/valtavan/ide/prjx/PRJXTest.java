package com.valtavan.ide.prjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valtavan.ide.common.GV;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Test;

/**
 * 工程IDE启动时的检查：JVM参数user.es不是中文或英文的代码时不启动。
 * PRJX装载时要取屏幕大小，所以要有图形环境，用xvfb-run运行
 */
public class PRJXTest {
	/** Thrown instead of ending the JVM. */
	private static class Exit extends RuntimeException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	public void wrongUserEsIsRefusedBeforeAnyWindow() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final String[] shown = new String[1];
		new MockUp<JOptionPane>() {
			@Mock
			void showMessageDialog(Component parent, Object message) {
				shown[0] = String.valueOf(message);
			}
		};
		new MockUp<Runtime>() {
			@Mock
			void exit(int status) {
				throw new Exit(status);
			}
		};
		GV.appFrame = null;
		String old = System.getProperty("user.es");
		System.setProperty("user.es", "00020002");
		try {
			PRJX.main0(new String[0]);
			fail("PRJX started with user.es=00020002");
		} catch (Exit e) {
			assertEquals(0, e.status);
		} finally {
			if (old == null) System.clearProperty("user.es");
			else System.setProperty("user.es", old);
		}
		assertEquals("The JVM argument is not valid.", shown[0]);
		assertNull(GV.appFrame);
	}
}
