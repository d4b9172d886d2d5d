/*
 * Singleton cache of analysis configs keyed by report id, backed by one XML file per id in the
 * directory of its analysis kind. getReportConfig tries the simple, pivot and multidimensional
 * directories in that order and caches the first file found. saveConfig writes to the config's own
 * directory, deletes same-id files in the other kinds' directories and updates the cache. Every
 * method that touches the map is synchronized on the instance.
 */
package com.ixrotor.show.domain;

import com.ixrotor.dataAnalysis.MDAReportConfig;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.show.domain.fast.FastReportConfig;
import com.ixrotor.show.domain.pivot.PivotReportConfig;
import com.ixrotor.tools.XMLTools;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 分析配置的管理：按分析的资源号（reportDefineId）缓存配置，缓存中没有时从配置文件读入。
 * 配置文件为各类分析配置目录下的 资源号.xml
 */
public class ReportConfigManager {
	private static final ReportConfigManager instance = new ReportConfigManager();

	private final Map<String, ReportConfig> configs = new HashMap<String, ReportConfig>();

	private ReportConfigManager() {
	}

	public static ReportConfigManager getInstance() {
		return instance;
	}

	/**
	 * 取分析配置，缓存中没有时依次在简易分析、透视分析、多维分析的配置目录中找配置文件
	 *
	 * @return 都没有时为null
	 */
	public synchronized ReportConfig getReportConfig(String reportDefineId) throws Exception {
		ReportConfig config = configs.get(reportDefineId);
		if (config != null) {
			return config;
		}
		Map<String, Object> customMap = new HashMap<String, Object>();
		// Empty configs, one per kind, used to find each kind's directory; the one whose file
		// exists receives the document and becomes the cached config.
		ReportConfig[] kinds = { new FastReportConfig(customMap), new PivotReportConfig(customMap),
				new MDAReportConfig(customMap) };
		IDataReader reader = IOManagerUtils.getReader();
		try {
			for (ReportConfig kind : kinds) {
				InputStream is = reader.getInputStream(filePath(kind, reportDefineId));
				// A null stream is taken as no file in that kind's directory, and the next kind is
				// tried.
				if (is != null) {
					try {
						kind.setDoc(XMLTools.inputstream2Doc(is));
					} finally {
						is.close();
					}
					configs.put(reportDefineId, kind);
					return kind;
				}
			}
		} finally {
			// The reader is closed even when reading or parsing fails, and also when no kind has a
			// file.
			reader.close();
		}
		// Misses are not cached, so each later call for an unknown id searches the directories
		// again.
		return null;
	}

	/**
	 * 以新的配置替换缓存中的配置
	 */
	public synchronized void refreshCacheConfig(String reportDefineId, ReportConfig config) {
		configs.put(reportDefineId, config);
	}

	/**
	 * 把配置写入它那类分析的配置目录，并删去另两类目录中同资源号的配置文件（分析切换过类型时）
	 */
	public synchronized void saveConfig(String reportDefineId, ReportConfig config) throws Exception {
		Map<String, Object> customMap = new HashMap<String, Object>();
		IDataWriter writer = IOManagerUtils.getWriter();
		try {
			for (ReportConfig kind : new ReportConfig[] { new FastReportConfig(customMap),
					new PivotReportConfig(customMap), new MDAReportConfig(customMap) }) {
				// Kinds are compared by directory, so after a report changes kind only the file in
				// its current kind's directory is kept.
				if (!kind.getDefinePath().equals(config.getDefinePath())) {
					writer.deleteFile(filePath(kind, reportDefineId));
				}
			}
			// The document is written as UTF-8 bytes; try-with-resources closes the stream before
			// the outer finally closes the writer.
			try (OutputStream os = writer.getOutputStream(filePath(config, reportDefineId))) {
				os.write(XMLTools.doc2Strng(config.getDoc()).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			writer.close();
		}
		// The cache is updated only after the write succeeded, since an exception above skips this
		// line.
		configs.put(reportDefineId, config);
	}

	/**
	 * 配置文件在应用内的路径；资源号中不能有路径分隔符
	 */
	private static String filePath(ReportConfig config, String reportDefineId) {
		// Rejecting empty ids and ids containing "/", "\" or NUL keeps the file inside the kind's
		// directory. "a/b" throws IllegalArgumentException, while "sales" maps to the directory
		// plus "sales.xml".
		if (reportDefineId == null || reportDefineId.length() == 0 || reportDefineId.indexOf('/') >= 0
				|| reportDefineId.indexOf('\\') >= 0 || reportDefineId.indexOf('\0') >= 0) {
			throw new IllegalArgumentException("Invalid report id: " + reportDefineId);
		}
		return config.getDefinePath() + reportDefineId + ".xml";
	}
}
