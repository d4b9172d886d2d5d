package com.valtavan.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixbeto.report4.model.engine.ExtCellSet;
import com.valtavan.common.MD5;
import com.valtavan.common.RQException;
import com.valtavan.ide.manager.lic.License;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// No licence and no key exist here: every test shows a refusal.
public class SequenceLicenseTest {
	private static final byte[] PRODUCTS = { 1, 2, 3, 4, 7 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertNothingGranted() {
		for (byte p : PRODUCTS) {
			for (int i = 0; i < 64; i++) assertFalse(Sequence.getFunctionPoint(p, i));
			assertEquals(0, Sequence.getReserved(p, 1));
			assertEquals(-1, Sequence.getType(p));
		}
		assertNull(ExtCellSet.get());
	}

	private String refusal(byte product, File f) {
		try {
			Sequence.setLicenseFile(product, f.getPath());
		} catch (RQException e) {
			assertNothingGranted();
			return e.getMessage();
		}
		fail("licence accepted");
		return null;
	}

	// A file in License's server layout: magic, type 1, two 128-byte blocks of made-up bytes.
	private File madeUpLicence() throws Exception {
		byte[] b = new byte[261];
		Arrays.fill(b, (byte) 0x5A);
		b[0] = 'R'; b[1] = 'Q'; b[2] = 'Q'; b[3] = 'R'; b[4] = License.T_WEB;
		File f = tmp.newFile("olap.lic");
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void noLicenceLoadedGrantsNothing() {
		assertNothingGranted();
		assertFalse(ExtCellSet.checkDog());
	}

	@Test
	public void missingOrGarbageFileIsRefused() throws Exception {
		File missing = new File(tmp.getRoot(), "none.lic");
		refusal((byte) 1, missing);
		try {
			ExtCellSet.setLicenseFileName(missing.getPath());
			fail("report licence accepted");
		} catch (RQException e) {
			assertNull(ExtCellSet.get());
		}
		File garbage = tmp.newFile("garbage.lic");
		Files.write(garbage.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		refusal((byte) 7, garbage);
	}

	// The issuer's key is not part of the project: a licence in License's layout does not verify.
	@Test
	public void licenceDoesNotVerifyWithoutIssuerKey() throws Exception {
		assertEquals(EngineMessage.get().getMessage("license.noKey"), refusal((byte) 7, madeUpLicence()));
	}

	// The grid and matrix signature checks compare the MD5 with the recovered signature.
	@Test
	public void signatureDoesNotVerifyWithoutIssuerKey() {
		byte[] hash = MD5.get(new byte[] { 1, 2, 3 });
		byte[] sig = new byte[128];
		System.arraycopy(hash, 0, sig, 0, 16);
		assertFalse(Variant.compare(hash, 0, Sequence.decryptActOrSig(sig), 0, 16));
	}

	// Issuing needs the issuer's private key: License.write refuses.
	@Test
	public void licenceCannotBeIssued() throws Exception {
		License lic = new License();
		lic.setPart(License.P_SOLAP);
		lic.setFunctionPoint(2, true);
		try {
			lic.write(new ByteArrayOutputStream());
			fail("licence written");
		} catch (RQException e) {
			assertEquals(EngineMessage.get().getMessage("license.issuerOnly"), e.getMessage());
		}
	}
}
