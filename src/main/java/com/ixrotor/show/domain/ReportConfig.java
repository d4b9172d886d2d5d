/*
 * Base for analysis configurations. It wraps a JDOM document whose root name marks the analysis
 * kind, and it owns the data set cache built from that document. Subclasses supply the root name
 * and the directory their files live in.
 */
package com.ixrotor.show.domain;

import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 分析（简易分析、透视分析、多维分析）的配置，内容是如下的文档：
 * <pre>
 * &lt;fastReport|pivot|mda&gt;
 *   &lt;mainDataSourceName/&gt;&lt;mainDatasetName/&gt;&lt;mainDataset/&gt;   主数据集的数据源名和数据集名
 *   &lt;datasets&gt;&lt;dataset .../&gt;&lt;/datasets&gt;                   数据集定义的副本
 *   &lt;realDataset&gt;数据集定义的XML串&lt;/realDataset&gt;
 *   &lt;querys&gt;查询条件（通用查询格式的json）&lt;/querys&gt;
 *   &lt;fields&gt;[{"name","title","group"|"area","aggr"}...]&lt;/fields&gt;   所用字段
 *   &lt;basic&gt;{"title","foot","style"...}&lt;/basic&gt;&lt;print&gt;{...}&lt;/print&gt;    基本设置、打印设置
 *   &lt;graphs&gt;&lt;graph name&gt;{"type","category","series":[...],"aggr"}&lt;/graph&gt;&lt;/graphs&gt;
 *   &lt;sortPriority&gt;[字段名...]&lt;/sortPriority&gt;&lt;links&gt;{字段名:链接}&lt;/links&gt;&lt;collapsed&gt;[分组值...]&lt;/collapsed&gt;
 * &lt;/fastReport|pivot|mda&gt;
 * </pre>
 */
public abstract class ReportConfig {
	private Document doc;
	/**
	 * Created together with the config, so each config has its own cache, which reads the document
	 * through this reference when needed.
	 */
	private final CacheDataManager cacheDataManager = new CacheDataManager(this);

	/**
	 * 新的空配置
	 *
	 * @param customMap 创建时的环境，"request"为当前请求
	 * @param rootName 配置文档的根名
	 */
	protected ReportConfig(Map<String, Object> customMap, String rootName) {
		doc = new Document(new Element(rootName));
		// A new config starts with only an empty querys element under the root.
		doc.getRootElement().addContent(new Element("querys"));
	}

	public Document getDoc() {
		return doc;
	}

	/** 读入保存的配置文档 */
	public void setDoc(Document doc) {
		this.doc = doc;
		// The cache is cleared because the cached data set was built from the old document's
		// realDataset.
		cacheDataManager.clearCache();
	}

	public CacheDataManager getCacheDataManager() {
		return cacheDataManager;
	}

	/** 配置文件所在的目录（应用内的路径） */
	public abstract String getDefinePath();

	/** 配置中一项的文字，没有时为def */
	public String get(String name, String def) {
		String text = doc.getRootElement().getChildText(name);
		// Empty text counts as absent: get("sortPriority","[]") returns "[]" both for
		// <sortPriority/> and for a missing element.
		return text == null || text.length() == 0 ? def : text;
	}
}
