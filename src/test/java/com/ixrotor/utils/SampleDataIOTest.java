/*
 * Writes a file through the IOManagerUtils writer at an application-relative path, then checks it
 * on disk, reads it back through the reader and ReadFile, and deletes it. The root is an empty
 * temporary folder with no shipped files copied into it.
 */
package com.ixrotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleDataIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileWrittenUnderTheAppIsReadBack() throws Exception {
		// Nothing is copied here, so the writer itself is expected to create the
		// mis2/dataManager/xml folders that the on-disk check relies on.
		Path root = tmp.getRoot().toPath();
		TestWebRoot.use(root, "/demo");
		String path = "/mis2/dataManager/xml/ds1.orders.json";
		// The non-ASCII key checks that the UTF-8 bytes written come back as the same text.
		String text = "{\"宏\":\"a\"}";

		IDataWriter writer = IOManagerUtils.getWriter();
		assertFalse(writer.fileExists(path));
		try (OutputStream os = writer.getOutputStream(path)) {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(Files.isRegularFile(root.resolve("mis2/dataManager/xml/ds1.orders.json")));
		assertTrue(writer.fileExists(path));

		try (InputStream is = IOManagerUtils.getReader().getInputStream(path)) {
			assertEquals(text, new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
		// a full path under the application is taken as it is
		assertEquals(text, ReadFile.getFileContent(root + path));

		writer.deleteFile(path);
		assertFalse(writer.fileExists(path));
		// After deletion the reader gives null rather than throwing, and ReadFile gives an empty
		// string.
		assertNull(IOManagerUtils.getReader().getInputStream(path));
		assertEquals("", ReadFile.getFileContent(path));
	}
}
