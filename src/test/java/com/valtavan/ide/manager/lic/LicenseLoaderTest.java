package com.valtavan.ide.manager.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GV;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * The licence loader hands the files named in designer/config/license.properties to the licence
 * store; no licence and no issuer key exist here, so every product stays without a licence.
 */
public class LicenseLoaderTest {
	@Test
	public void configuredFilesAreRefusedAndSettingsAreWritten() throws Exception {
		File home = Files.createTempDirectory("lic").toFile();
		GV.installDirectory = home.getPath();
		File lic = new File(home, "made.lic");
		byte[] b = new byte[261];
		Arrays.fill(b, (byte) 0x5A);
		Files.write(lic.toPath(), b);
		File cfg = new File(home, "designer/config/license.properties");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), ("esProc=" + lic.getPath().replace("\\", "/") + "\n").getBytes(StandardCharsets.ISO_8859_1));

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
	}
}
