package com.valtavan.ide.manager.lic;

import com.valtavan.common.Logger;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * 各产品所用的授权文件，记在安装目录下的designer/config/license.properties中(产品名=授权文件名)。
 * 类装载时读入该文件并把各授权文件交给授权存储(Sequence.setLicenseFile)，不合格的授权被拒绝
 */
public class LicenseLoader {
	/** 产品名到授权文件名 */
	public static Properties licenses = new Properties();

	static {
		readCfg();
		load();
	}

	private LicenseLoader() {
	}

	static String getCfgFile() {
		return GM.getAbsolutePath(GC.PATH_CONFIG + "/license.properties");
	}

	private static void readCfg() {
		File f = new File(getCfgFile());
		if (!f.isFile()) return;
		try {
			InputStream in = new FileInputStream(f);
			try {
				licenses.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	/**
	 * Product code of a product name, as License.P_*; 0 for a name of no product.
	 */
	static byte getPart(String name) {
		if ("esProc".equals(name)) return License.P_PROGRAM;
		if ("esCalc".equals(name)) return License.P_GEXCEL;
		if ("esList".equals(name)) return License.P_LIST;
		if ("esSheet".equals(name)) return License.P_REPORT;
		if ("SOLAP".equals(name)) return License.P_SOLAP;
		return 0;
	}

	/**
	 * Hands each licence file to the licence store. A file that the store refuses leaves its
	 * product without a licence; the reason goes to the log.
	 */
	private static void load() {
		Iterator it = licenses.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			String file = licenses.getProperty(name).trim();
			byte part = getPart(name);
			if (part == 0 || file.length() == 0) continue;
			try {
				Sequence.setLicenseFile(part, file);
			} catch (Exception e) {
				Logger.warn(name + ": " + e.getMessage());
			}
		}
	}

	/**
	 * 保存授权文件的设置，并按新的设置重新装入授权
	 */
	public static void writeCfg() {
		File f = new File(getCfgFile());
		try {
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			try {
				licenses.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			GM.showException(e);
			return;
		}
		load();
	}
}
