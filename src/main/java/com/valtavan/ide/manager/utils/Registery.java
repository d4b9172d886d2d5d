package com.valtavan.ide.manager.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads a value of the Windows registry with the system's reg command. On other systems there is
 * no registry, and every value is null.
 */
public class Registery {
	private Registery() {
	}

	/**
	 * @param path key path such as HKEY_LOCAL_MACHINE\Software\...; repeated backslashes count as one
	 * @param name value name, matched without case
	 * @return the value's data, or null when the key, the value or the registry is missing
	 */
	public static String getKeyValue(String path, String name) throws Exception {
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) return null;
		String key = path.replaceAll("\\\\+", "\\\\");
		if (key.endsWith("\\")) key = key.substring(0, key.length() - 1);
		Process p = new ProcessBuilder(new String[] {"reg", "query", key, "/v", name}).redirectErrorStream(true).start();
		String value = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
			// A value line reads "    name    REG_SZ    data".
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				String s = line.trim();
				if (!s.regionMatches(true, 0, name, 0, name.length())) continue;
				String rest = s.substring(name.length()).trim();
				if (!rest.startsWith("REG_")) continue;
				int i = rest.indexOf(' ');
				value = i < 0 ? "" : rest.substring(i).trim();
			}
		} finally {
			br.close();
		}
		p.waitFor();
		return value;
	}
}
