/*
 * Checks that a download resumes from a task file by serving a fixed byte pattern from a loopback
 * HTTP server that records each request's Range header. The test writes the first 4000 bytes of
 * the file and a task file, then a fresh Downloader that reads that task must fetch only the tail.
 * A second run over the now complete file must send one request with no Range and leave the file
 * unchanged.
 */
package com.valtavan.ide.manager.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The downloader against a local HTTP server that honours Range requests.
 */
public class DownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] setup = new byte[10000];
	/**
	 * Range header of each request in arrival order, null when none was sent; the test reads it to
	 * see what each run asked for.
	 */
	private final List ranges = new ArrayList();

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < setup.length; i++) setup[i] = (byte) (i * 7);
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/setup.bin", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			int from = 0, to = setup.length - 1;
			if (range != null) {
				// Expects both ends, as in "bytes=4000-9999": from 4000, to 9999, so 6000 bytes go
				// out with status 206.
				String[] r = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(r[0]);
				to = Integer.parseInt(r[1]);
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + setup.length);
			}
			ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			OutputStream out = ex.getResponseBody();
			out.write(setup, from, to - from + 1);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
				+ "/setup.bin";
	}

	@Test
	public void resumesAPartialDownloadFromItsTaskFile() throws Exception {
		File dir = tmp.getRoot();
		// The partial file: exactly the first 4000 bytes of the served content.
		Files.write(new File(dir, "setup.bin").toPath(), Arrays.copyOf(setup, 4000));
		Downloader first = new Downloader();
		first.setProps(url(), dir.getPath(), "setup.bin");
		File task = new File(dir, "setup.bin.tsk");
		first.writeTask(task);

		Downloader d = new Downloader();
		d.readTask(task);
		d.start();
		assertTrue(d.over);
		assertArrayEquals(setup, Files.readAllBytes(new File(dir, "setup.bin").toPath()));
		// Only the missing tail was asked for.
		assertEquals("bytes=4000-9999", ranges.get(ranges.size() - 1));

		// A complete file is not fetched again.
		int asked = ranges.size();
		Downloader again = new Downloader();
		again.readTask(task);
		again.start();
		assertTrue(again.over);
		assertEquals(asked + 1, ranges.size());
		// That one request carried no Range header, so the server sent the whole file with status
		// 200.
		assertEquals(null, ranges.get(asked));
	}
}
