package com.valtavan.ide.manager.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogInputText;
import com.valtavan.resources.EngineMessage;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence loader hands the files named in designer/config/license.properties to the licence
 * store, and the licence table opens them in the scan dialog. No licence and no issuer key exist
 * here, so every product stays without a licence and the dialog shows the refusal.
 */
public class LicenseLoaderTest {
	private static File lic;
	private static File cfg;

	@BeforeClass
	public static void installDir() throws Exception {
		File home = Files.createTempDirectory("lic").toFile();
		GV.installDirectory = home.getPath();
		// License's server layout: magic, type 1, two 128-byte blocks of made-up bytes.
		byte[] b = new byte[261];
		Arrays.fill(b, (byte) 0x5A);
		b[0] = 'R'; b[1] = 'Q'; b[2] = 'Q'; b[3] = 'R'; b[4] = License.T_WEB;
		lic = new File(home, "made.lic");
		Files.write(lic.toPath(), b);
		cfg = new File(home, "designer/config/license.properties");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), ("esProc=" + lic.getPath().replace("\\", "/") + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void configuredFilesAreRefusedAndSettingsAreWritten() throws Exception {
		assertEquals(lic.getPath().replace("\\", "/"), LicenseLoader.licenses.getProperty("esProc"));
		assertNull(Sequence.getProductName(License.P_PROGRAM));
		for (int i = 0; i < 64; i++) assertFalse(Sequence.getFunctionPoint(License.P_PROGRAM, i));

		// A saved setting is loaded again and refused again.
		LicenseLoader.licenses.setProperty("SOLAP", lic.getPath());
		LicenseLoader.writeCfg();
		Properties p = new Properties();
		p.load(Files.newInputStream(cfg.toPath()));
		assertEquals(lic.getPath(), p.getProperty("SOLAP"));
		assertEquals(-1, Sequence.getType(License.P_SOLAP));
		LicenseLoader.licenses.remove("SOLAP");
	}

	/**
	 * Needs a display (xvfb-run): the scan button of a product row opens its file, the refusal is
	 * shown, and the dialog then shows no licence values.
	 */
	@Test
	public void theScanDialogShowsTheRefusal() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		LicenseTable table = new LicenseTable(null);
		assertEquals(1, table.getRowCount());
		assertEquals("esProc", table.getValueAt(0, 0));

		final String[] shown = new String[1];
		final DialogScanLicense[] scan = new DialogScanLicense[1];
		Thread answer = new Thread(() -> {
			try {
				DialogInputText error = (DialogInputText) waitFor(DialogInputText.class);
				SwingUtilities.invokeAndWait(() -> {
					shown[0] = ((JTextArea) ((JScrollPane) error.getContentPane().getComponent(0)).getViewport().getView()).getText();
					error.dispose();
				});
				scan[0] = (DialogScanLicense) waitFor(DialogScanLicense.class);
				SwingUtilities.invokeAndWait(() -> scan[0].jBClose.doClick());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		table.editCellAt(0, 2);
		((JButton) table.getEditorComponent()).doClick();
		answer.join();

		assertTrue(shown[0], shown[0].indexOf(EngineMessage.get().getMessage("license.noKey")) >= 0);
		assertEquals("", scan[0].jTFProductName.getText());
		assertEquals("", scan[0].jTFCustomerName.getText());
	}

	private static Window waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j].isShowing() && type.isInstance(ws[j])) return ws[j];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}
}
