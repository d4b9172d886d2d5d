/*
 * Runs the update of an installed product against a loopback server that offers version 2.0 while
 * the installation's own version file says 1.0, and checks that the served setup ends up beside
 * it. A second thread finds the prompt, presses its OK button, then answers the following option
 * dialog with No. The test is skipped where no display exists.
 */
package com.valtavan.ide.manager.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valtavan.ide.manager.utils.Registery;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mockit.Mock;
import mockit.MockUp;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update of an installed product against a local update server: newer version found,
 * prompt answered with "update now", setup downloaded, running it declined. Needs a display
 * (xvfb-run); the registry entry of the installation is given by the test.
 */
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] setup = new byte[20000];

	@Before
	public void startServer() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		for (int i = 0; i < setup.length; i++) setup[i] = (byte) (i * 13);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve("/version.txt", "version=2.0\n".getBytes(StandardCharsets.US_ASCII));
		serve("/newprops.txt", "faster saving\n".getBytes(StandardCharsets.US_ASCII));
		serve("/setup.bin", setup);
		server.start();
	}

	/**
	 * Each context answers every request with status 200 and the whole body, ignoring any Range
	 * header.
	 */
	private void serve(String path, final byte[] body) {
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	@Test
	public void downloadsTheNewerSetup() throws Exception {
		// The code builds Windows paths with backslashes; elsewhere they are plain names inside
		// the temporary folder: a name such as inst\\update\\server.txt is one file.
		final String install = new File(tmp.getRoot(), "inst").getPath();
		String update = install + "\\update";
		new File(update).mkdirs();
		String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
		// server.txt points the update at the loopback server and names the setup file to fetch.
		Files.write(new File(update + "\\server.txt").toPath(), ("url=" + url + "\nsetupFile=setup.bin\n").getBytes());
		Files.write(new File(update + "\\version.txt").toPath(), "version=1.0\n".getBytes());
		// Every registry lookup answers with an uninstaller path inside the install folder, so the
		// test needs no real registry entry.
		new MockUp<Registery>() {
			@Mock
			String getKeyValue(String path, String name) {
				return install + "\\uninst.exe";
			}
		};
		assertTrue(UpdateManager.canUpdate((byte) 1));

		// update() runs on the test thread while its dialogs are up, so they are answered from
		// here; each click runs on the Swing event thread.
		Thread answer = new Thread(() -> {
			try {
				DialogPrompt prompt = (DialogPrompt) waitFor(DialogPrompt.class);
				SwingUtilities.invokeAndWait(() -> prompt.okbtn.doClick());
				JDialog run = (JDialog) waitFor(JDialog.class);
				// Setting a value on the JOptionPane makes its dialog close with that answer, here
				// No.
				SwingUtilities.invokeAndWait(() -> ((JOptionPane) run.getContentPane().getComponent(0)).setValue(new Integer(JOptionPane.NO_OPTION)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		UpdateManager.update((byte) 1);
		// Waits for the answering thread to finish before the files are checked.
		answer.join();

		assertArrayEquals(setup, Files.readAllBytes(new File(update, "setup.bin").toPath()));
		// Once the download is complete the task file is no longer there.
		assertFalse(new File(update + "\\setup.bin.tsk").exists());
	}

	/**
	 * Polls the open windows up to 200 times, 50 ms apart (about 10 s), and returns the first
	 * showing one of the given type.
	 */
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
