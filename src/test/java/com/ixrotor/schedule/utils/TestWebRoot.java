package com.ixrotor.schedule.utils;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.servlet.ServletContext;

/**
 * A copy of the shipped web root (src/main/webapp) in a temporary folder, so that files the jobs
 * write (logs, data files) stay out of the source tree.
 */
public class TestWebRoot {

	public static Path copyShipped(Path root) throws IOException {
		Path src = Paths.get("src/main/webapp").toAbsolutePath();
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		return root;
	}

	/** Sets the application paths as the listener does at start, from a context at that root. */
	public static void use(Path root, String contextPath) {
		PathUtils.setAppAbsPath((ServletContext) Proxy.newProxyInstance(TestWebRoot.class.getClassLoader(),
				new Class[] { ServletContext.class },
				(proxy, m, args) -> "getRealPath".equals(m.getName()) ? root + "/" : contextPath));
	}
}
