/*
 * Turns stored data set definitions into DataSet objects and reads, saves and inspects those
 * definitions. Definition strings go through parse, which builds a JDOM tree. Definition file
 * paths come from configPath, and those files are read and written through the reader and writer
 * from IOManagerUtils, which are closed in finally blocks. getDataSet picks a branch by the
 * elements present; SQL definitions go to querySQL, which expands macros, binds data set
 * parameters from the request or their defaults and reads the result over the data source's JDBC
 * connection.
 */
package com.ixrotor.ngr.data.managers;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.Row;
import com.ixbeto.report4.dataset.TxtDataSetFactory;
import com.ixbeto.report4.dataset.XMLDataSetFactory;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.FileDataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.Types;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 数据集定义的读写和运算。数据集定义存放在 &lt;conf_pathRoot&gt;dataManager/xml/数据源名.数据集名.xml，格式为：
 * <pre>
 * &lt;dataset name="数据集名" datasource="数据源名" type="sql|complex_sql|txt|xml|..."&gt;
 *   &lt;sql&gt;语句，?为参数，${宏名}为宏&lt;/sql&gt;         （或 &lt;custom_class&gt;自定义数据集工厂类&lt;/custom_class&gt;、
 *                                                    文本和XML数据集的 &lt;content&gt;数据&lt;/content&gt;）
 *   &lt;parameters&gt;&lt;parameter paramExp type desc defaultValue paramType showInCommonQuery editStyle isDsParam&gt;@参数&lt;/parameter&gt;&lt;/parameters&gt;
 *   &lt;macros&gt;&lt;macro macroType desc defaultValue showInCommonQuery editStyle&gt;宏名&lt;/macro&gt;&lt;/macros&gt;
 *   &lt;structures&gt;&lt;fieldStructure field dataType alias editStyle/&gt;&lt;/structures&gt;   （字段结构，可无）
 * &lt;/dataset&gt;
 * </pre>
 * 宏定义另存于同名的 .json 文件。
 */
public class DataSetTools {

	/**
	 * Matches ${name}, where name is letters, digits and underscores and may be empty; group 1
	 * holds the name.
	 */
	private static final Pattern MACRO = Pattern.compile("\\$\\{([a-zA-Z0-9_]*)\\}");

	/**
	 * 按数据集定义生成数据集。参数取请求中的同名参数，请求中没有时取缺省值；宏取定义中的缺省值
	 * 
	 * @param xml 数据集定义
	 * @param request 可为null
	 * @param retrieve 是否取数据，为false时只有字段
	 */
	public static DataSet getDataSet(String xml, HttpServletRequest request, boolean retrieve) throws Exception {
		Element root = parse(xml);
		String name = root.getAttributeValue("name");
		// Only the custom and file branches use this context; querySQL builds none.
		Context ctx = new Context();
		// Order matters: a sql element wins over custom_class and content, whatever the type
		// attribute says.
		if (root.getChild("sql") != null) {
			return querySQL(root, request, retrieve);
		}
		if (root.getChild("custom_class") != null) {
			CustomDataSetConfig dsc = new CustomDataSetConfig();
			dsc.setName(name);
			dsc.setDataSourceName(root.getAttributeValue("datasource"));
			dsc.setFactoryClass(root.getChildTextTrim("custom_class"));
			return new CustomDataSetFactory().createDataSet(ctx, dsc, retrieve);
		}
		String type = root.getAttributeValue("type");
		// Content is used only when the type is txt or xml; anything else falls through to the
		// exception.
		if (root.getChild("content") != null && ("txt".equals(type) || "xml".equals(type))) {
			FileDataSetConfig dsc = "txt".equals(type) ? new TxtDataSetConfig() : new XMLDataSetConfig();
			IDataSetFactory factory = "txt".equals(type) ? new TxtDataSetFactory() : new XMLDataSetFactory();
			// The factories read from a file, so the content goes to a temporary file in UTF-8 and
			// is deleted in finally once createDataSet returns; the set must be fully built by
			// then.
			File file = File.createTempFile("dataset", "." + type);
			try {
				Files.write(file.toPath(), root.getChildText("content").getBytes(StandardCharsets.UTF_8));
				dsc.setName(name);
				dsc.setFileName(file.getPath());
				dsc.setEncoding("UTF-8");
				return factory.createDataSet(ctx, dsc, retrieve);
			} finally {
				file.delete();
			}
		}
		throw new Exception("数据集" + name + "的类型" + type + "不能在此生成");
	}

	/**
	 * 取数据集定义的内容
	 * 
	 * @throws Exception 定义文件不存在时
	 */
	public static String getDataSetConfigContent(String dataSourceName, String dataSetName) throws Exception {
		IDataReader reader = IOManagerUtils.getReader();
		// try-with-resources closes the stream first, then finally closes the reader.
		try (InputStream is = reader.getInputStream(configPath(dataSourceName, dataSetName, ".xml"))) {
			// A null stream means the definition file does not exist.
			if (is == null) {
				throw new Exception("数据集" + dataSourceName + "." + dataSetName + "的定义不存在");
			}
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			reader.close();
		}
	}

	/**
	 * 数据集定义中的参数
	 */
	public static List<Param> getDataSetParams(String xml) throws Exception {
		List<Param> params = new ArrayList<Param>();
		// Every parameters element is scanned, not only the first.
		for (Object o : parse(xml).getChildren("parameters")) {
			for (Object p : ((Element) o).getChildren("parameter")) {
				Element e = (Element) p;
				String text = e.getTextTrim();
				Param param = new Param();
				// A leading @ is dropped, so "@startDate" becomes "startDate", the name that
				// querySQL later looks up in the request.
				param.setParamName(text.startsWith("@") ? text.substring(1) : text);
				param.setParamExp(e.getAttributeValue("paramExp"));
				param.setDataType(e.getAttributeValue("type"));
				param.setDescription(e.getAttributeValue("desc"));
				param.setValue(e.getAttributeValue("defaultValue"));
				param.setParamType(e.getAttributeValue("paramType"));
				param.setEditStyleStr(e.getAttributeValue("editStyle"));
				// Both flags default to true; only the exact text "false" turns them off.
				param.setShowInCommonQuery(!"false".equals(e.getAttributeValue("showInCommonQuery")));
				param.setDsParam(!"false".equals(e.getAttributeValue("isDsParam")));
				params.add(param);
			}
		}
		return params;
	}

	/**
	 * 保存请求中的数据集定义：参数 dataSourceName、dataSetName、content（定义）和可选的 macroInfo（宏定义），
	 * 都是Base64编码
	 * 
	 * @param update 为false时是新建，同名数据集已存在时出错
	 */
	public static void saveDataSet(HttpServletRequest request, boolean update) throws Exception {
		String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
		String dataSetName = Base64Util.Base64Decode("dataSetName", request);
		String content = Base64Util.Base64Decode("content", request);
		// Parsing comes before any write, so malformed content throws and no file is touched.
		parse(content);
		String path = configPath(dataSourceName, dataSetName, ".xml");
		IDataWriter writer = IOManagerUtils.getWriter();
		try {
			// The existence check and both writes use one writer, which is closed in finally.
			if (!update && writer.fileExists(path)) {
				throw new Exception("数据集" + dataSourceName + "." + dataSetName + "已存在");
			}
			write(writer, path, content);
			// The .json file is written only when macroInfo is present; without it, any existing
			// .json stays as it is.
			if (request.getParameter("macroInfo") != null) {
				write(writer, configPath(dataSourceName, dataSetName, ".json"),
						Base64Util.Base64Decode("macroInfo", request));
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * 数据集定义中的字段结构（structures元素的XML），没有时为空串
	 */
	public static String getDataSetStructure(Element root) {
		Element structures = root.getChild("structures");
		// A structures element with no fieldStructure children counts as absent.
		if (structures == null || structures.getChildren("fieldStructure").isEmpty()) {
			return "";
		}
		return new XMLOutputter().outputString(structures);
	}

	/**
	 * 数据集定义文件在应用内的路径；数据源名、数据集名中不能有路径分隔符
	 */
	static String configPath(String dataSourceName, String dataSetName, String suffix) {
		for (String part : new String[] { dataSourceName, dataSetName }) {
			// Rejects null names and any name containing '/', '\\' or NUL. Example: ("ORA",
			// "sales", ".xml") gives the data set directory path plus "ORA.sales.xml".
			if (part == null || part.indexOf('/') >= 0 || part.indexOf('\\') >= 0 || part.indexOf('\0') >= 0) {
				throw new IllegalArgumentException("Invalid name: " + part);
			}
		}
		return NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + suffix;
	}

	private static void write(IDataWriter writer, String path, String text) throws Exception {
		try (OutputStream os = writer.getOutputStream(path)) {
			// The text is stored as UTF-8, the encoding that getDataSetConfigContent uses to read
			// it back.
			os.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Element parse(String xml) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// External general and parameter entities are not expanded and external DTDs are not
		// loaded, so only the given string is read.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(new StringReader(xml));
		return doc.getRootElement();
	}

	/**
	 * SQL数据集：宏替换后执行语句，问号依次取各数据集参数的值（按参数的数据类型转换）
	 */
	private static DataSet querySQL(Element root, HttpServletRequest request, boolean retrieve) throws Exception {
		String dataSourceName = root.getAttributeValue("datasource");
		DataSource dataSource = DataSourceManager.getDataSource(dataSourceName);
		if (dataSource == null) {
			throw new Exception("数据源" + dataSourceName + "不存在");
		}
		// The password arrives as plain text and is encrypted before getConnection; the call
		// changes the DataSource object itself.
		dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));

		StringBuffer sql = new StringBuffer();
		// Each ${name} is replaced by the macro's default value, and quoteReplacement keeps any $
		// or \ in the value literal. Example: "select * from ${T}" with macro T defaulting to
		// "orders" gives "select * from orders"; an unknown macro becomes "".
		Matcher m = MACRO.matcher(root.getChildText("sql"));
		while (m.find()) {
			m.appendReplacement(sql, Matcher.quoteReplacement(macroValue(root, m.group(1))));
		}
		m.appendTail(sql);

		DataSet ds = new DataSet(root.getAttributeValue("name"));
		try (Connection con = dataSource.getConnection(); PreparedStatement st = con.prepareStatement(sql.toString())) {
			int i = 0;
			// The root is written back to XML and parsed again through getDataSetParams; the
			// parameters' order in the definition must match the order of the ? marks in the
			// statement.
			for (Param p : getDataSetParams(new XMLOutputter().outputString(root))) {
				// Parameters with isDsParam="false" bind no placeholder and do not advance the
				// index.
				if (!p.isDsParam()) {
					continue;
				}
				// A request value overrides the default; with no request, only the defaults are
				// used.
				String value = request == null ? null : request.getParameter(p.getParamName());
				value = value == null ? p.getValue() : value;
				// An empty or missing data type means type 0; any other text must parse as a byte,
				// or NumberFormatException is thrown.
				byte type = p.getDataType() == null || p.getDataType().length() == 0 ? 0 : Byte.parseByte(p.getDataType());
				// The index is advanced before use, so the first bound placeholder is 1.
				st.setObject(++i, value == null ? null : Types.getProperData(type, value));
			}
			if (!retrieve) {
				// Without retrieval at most one row is fetched and none is read; only the column
				// metadata is used.
				st.setMaxRows(1);
			}
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					// Columns take the label, so SQL column aliases become the field names.
					ds.addCol(md.getColumnLabel(c), Types.getTypeBySQLType(md.getColumnType(c)));
				}
				// retrieve is tested before rs.next(), so no row is read when it is false.
				while (retrieve && rs.next()) {
					Row row = ds.addRow();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.setData(c, rs.getObject(c));
					}
				}
			}
		}
		return ds;
	}

	/** 宏的值：宏定义的缺省值，没有此宏时为空串 */
	private static String macroValue(Element root, String name) {
		Element macros = root.getChild("macros");
		// Without a macros element no macro matches, and each one becomes "".
		for (Object o : macros == null ? new ArrayList<Object>() : macros.getChildren("macro")) {
			Element macro = (Element) o;
			// Matches on the element's trimmed text; the first match wins, and a missing
			// defaultValue gives "".
			if (name.equals(macro.getTextTrim())) {
				return macro.getAttributeValue("defaultValue", "");
			}
		}
		return "";
	}
}
