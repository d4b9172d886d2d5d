/*
 * Converts between a directory table (a Table whose records pair a name with a Table) and an XML
 * string in both directions. parseSXml parses with external entities and external DTDs disabled.
 * parseDirTable turns each child element into a table through parseTable, then resolveDirRefs
 * swaps reference strings such as #orders#2 for the records or tables they name. buildSXml writes
 * the same layout through a DOM: per table a column element, an optional alias element, a property
 * element and one "_" element per record, with record and table values written as those reference
 * strings by toSXmlValue. The writeXxx methods build similar text straight into a StringBuffer,
 * and two maps cache table-to-name and name-to-table lookups during each call.
 */
package com.valtavan.util;

import com.valtavan.common.Escape;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Only static helpers; every cache map is created per call, so no state is shared between calls.
 */
public final class XMLUtil {
	private static final String DESC = "desc";
	private static final String LEVEL = "level";
	private static final String NAME = "name";
	private static final String PKEY = "pkey";
	private static final String PKEY_B = "pkey_b";
	private static final String VALUE = "value";
	private static final int BUF_SIZE = 1024;
	/**
	 * Put between elements by the StringBuffer writers; the DOM path leaves line breaks to the
	 * transformer's indent setting.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");
	private static final String ALIAS = "alias";
	private static final String COLUMN = "column";
	/**
	 * Element name of one record; parseTable stops reading header elements at the first one.
	 */
	private static final String RECORD = "_";
	private static final String PROPERTY = "property";
	private static final String NULL = "null";

	/**
	 * Separates a table name from a key in a reference such as #cust$7.
	 */
	private static final char DOLLAR_CHAR = '$';
	private static final char HASH_CHAR_1 = '#';
	/**
	 * Same character as HASH_CHAR_1, which is why resolveRef starts its search for this one at
	 * index 1, past the leading '#'.
	 */
	private static final char HASH_CHAR_2 = '#';

	/**
	 * Maps a table to its name in the environment, asking EnvUtil on a miss. A null name is stored
	 * but not taken as a hit, so EnvUtil is asked again for that table on each call.
	 */
	private static String getCachedTableName(Table table, Map envMap,
			Context ctx) {
		Object obj = envMap.get(table);
		if (obj != null) { // 说明已经缓存
			return (String) obj;
		} else {
			String name = EnvUtil.getTableName(table, ctx);
			envMap.put(table, name);
			return name;
		}
	}

	private static Table getCachedTable(String name, Map map, Context ctx) {
		Object obj = map.get(name);
		if (obj != null) { // 说明已经缓存
			return (Table) obj;
		} else {
			Table table = EnvUtil.getTable(name,ctx);
			map.put(name, table);
			return table;
		}
	}

	/**
	 * 取得节点的值字串，如果字串为空则转为null
	 * 
	 * @param node
	 *            节点
	 * @return String 节点值字串
	 */
	private static String getTextValue(Node node) {
		// Whitespace-only text gives null, so a blank column element ends in the missNormalField
		// error in parseTable.
		String str = node.getNodeValue().trim();
		return str.length() == 0 ? null : str;
	}

	/**
	 * 解析节点的值，将其解析成相应的对象
	 * 
	 * @param node
	 */
	private static Object parseNodeValue(Node node) {
		// Strings this yields are later scanned by resolveDirRefs for references.
		String str = node.getNodeValue().trim();
		return Variant.parse(str);
	}

	public static void main(String[] args) {
	}

	/**
	 * 从缓存的表或环境中获取引用对象，例如：#orders #orders#1 #orders$3
	 * #primary$1$2
	 * 
	 * @param str
	 * @return 序号超出表长度时返回null；找不到表时返回原字串；引号括起的串（toSXml写出的串值）返回其中的串
	 */
	private static Object resolveRef(String str, Map map, Context ctx) {
		// Worked cases: "#orders#3" finds '#' at index 7 and returns record 3 of orders, or null
		// if orders holds fewer than 3 records. "#orders$7" looks up key 7 with findByKey.
		// "#orders" returns the table itself. When the named table can't be found, the string
		// itself is returned unchanged.
		int strLen = str.length();
		// A quoted value is a string that toSXml wrote through valueToString, so a text such as
		// "#x" comes back as text and is not taken as a reference.
		if (strLen > 1 && str.charAt(0) == '"') return Escape.removeEscAndQuote(str);
		if (strLen > 1 && str.charAt(0) == HASH_CHAR_1) {
			int seqIndex = str.indexOf(HASH_CHAR_2, 1);
			if (seqIndex != -1) {
				Table table = getCachedTable(str.substring(1, seqIndex), map,
						ctx);
				if (table == null) {
					return str;
				}

				// The part after the second '#' must be an integer; otherwise
				// NumberFormatException is thrown, which parseSXml wraps in RQException.
				int seq = Integer.parseInt(str.substring(seqIndex + 1));
				if (seq <= table.length()) {
					return table.get(seq);
				} else {
					return null;
				}
			} else {
				int keyIndex = str.indexOf(DOLLAR_CHAR, 1);
				if (keyIndex != -1) {
					Table table = getCachedTable(str.substring(1, keyIndex),
							map, ctx);
					if (table == null) {
						return str;
					}

					String key = str.substring(keyIndex + 1);
					// The key text goes through Variant.parse so that a numeric key matches a
					// numeric primary key.
					return table.findByKey(Variant.parse(key), false);
				} else {
					Table table = getCachedTable(str.substring(1), map, ctx);
					if (table != null) {
						return table;
					}

					return str;
				}
			}
		} else {
			return str;
		}
	}

	/**
	 * 解析序列中的引用
	 * 
	 * @param series
	 * @param map
	 *            表名到表的缓存
	 */
	private static void resolveSequenceRefs(Sequence series, Map map,
			Context ctx) {
		// Walks nested sequences recursively and replaces elements in place, keeping 1-based
		// positions.
		int len = series.length();
		for (int i = 1; i <= len; ++i) {
			Object obj = series.get(i);
			if (obj instanceof String) {
				Object tmp = resolveRef((String) obj, map, ctx);
				// resolveRef returns the very same instance for a string it doesn't resolve, so
				// this identity test skips needless writes.
				if (tmp != obj) {
					series.set(i, tmp);
				}
			} else if (obj instanceof Sequence) {
				resolveSequenceRefs((Sequence) obj, map, ctx);
			}
		}
	}

	/**
	 * 设置表中字段值为串和序列的引用
	 * 
	 * @param dirTable
	 * @param map
	 *            表名到表的缓存
	 */
	private static void resolveDirRefs(Table dirTable, Map map, Context ctx) {
		// Field 1 of each directory record holds the table; only normal fields of each record are
		// scanned.
		int dirCount = dirTable.length();

		for (int dir = 1; dir <= dirCount; ++dir) {
			Record dr = (Record) dirTable.get(dir);
			Table table = (Table) dr.getFieldValue(1);
			DataStruct ds = table.dataStruct();
			int fcount = ds.getNormalFieldCount();

			int len = table.length();
			for (int i = 1; i <= len; ++i) {
				Record r = (Record) table.get(i);
				for (int f = 0; f < fcount; ++f) {
					Object fval = r.getFieldValue(f);
					if (fval instanceof String) {
						Object tmp = resolveRef((String) fval, map, ctx);
						if (tmp != fval) {
							r.set(f, tmp);
						}
					} else if (fval instanceof Sequence) {
						resolveSequenceRefs((Sequence) fval, map, ctx);
					}
				}
			}
		}
	}

	/**
	 * 将目录表节点解析成目录表
	 * 
	 * @param node
	 */
	private static Table parseDirTable(Node node, Context ctx) {
		// Type 1 is an element node.
		if (node.getNodeType() != 1) { // 不是元素性质的节点，忽略
			return null;
		}

		NamedNodeMap attrList = node.getAttributes();
		int attrCount = attrList.getLength();
		// The directory table's two field names come from the root's name and value attributes; a
		// missing attribute leaves that name null.
		String[] dirFields = new String[2];

		for (int i = 0; i < attrCount; ++i) {
			Node attr = attrList.item(i);
			String attrName = attr.getNodeName();
			if (NAME.equals(attrName)) {
				dirFields[0] = attr.getNodeValue();
			} else if (VALUE.equals(attrName)) {
				dirFields[1] = attr.getNodeValue();
			}
		}

		NodeList childList = node.getChildNodes();
		int childCount = childList == null ? 0 : childList.getLength();
		// childCount also counts text and whitespace nodes, so capacity may exceed the record
		// count; trimToSize below drops the spare room.
		Table dirTable = new Table(dirFields, childCount);
		Map map = new HashMap();
		Node child;
		for (int i = 0; i < childCount; ++i) {
			child = childList.item(i);
			// The parser isn't validating, so whitespace text between elements stays in the tree
			// and is skipped here.
			if (child.getNodeType() == 1) { // 是元素性质的节点，处理；否则忽略
				Record r = dirTable.newLast();
				String name = child.getNodeName();
				Table table = parseTable(child, ctx);
				// Filled before any references are resolved, so a table may refer to one that
				// appears later in the document.
				map.put(name, table);
				r.set(0, name);
				r.set(1, table);
			}
		}

		dirTable.trimToSize();
		// Runs only after every table is parsed, which is what makes those forward references
		// work.
		resolveDirRefs(dirTable, map, ctx);
		return dirTable;
	}

	/**
	 * 将Xtable的XML形式解析成表
	 * 
	 * @param str
	 * @param ctx
	 *            计算上下文
	 */
	public static Table parseSXml(String str, Context ctx) {
		try {
			// 得到一个解析器的工厂。用它来创建解析器
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// 禁止加载外部实体和外部DTD
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser doesn't support one of these features, setFeature throws and the
			// failure is wrapped below.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// 该参数表示所得到的解析器是否将忽略元素内容中的空白
			dbf.setIgnoringElementContentWhitespace(true);
			// 从工厂得到一个解析器
			DocumentBuilder db = dbf.newDocumentBuilder();

			// 解析字符串, 得到代表该文档的Document对象
			Reader reader = new StringReader(str);
			InputSource is = new InputSource(reader);
			Document doc = db.parse(is);
			// The document element is the directory root; its child elements are the tables.
			return parseDirTable(doc.getDocumentElement(), ctx);
		} catch (Exception e) {
			// Parse errors, header errors and reference errors all leave as RQException with the
			// original message and cause.
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 将元素节点解析成表
	 * 
	 * @param node
	 */
	private static Table parseTable(Node node, Context ctx) {
		// Returns null for an element with no child nodes at all.
		NodeList childList = node.getChildNodes();
		int childCount = childList.getLength();
		if (childCount == 0) {
			return null;
		}

		String colsExp = null;
		String aliasExp = null;
		String nameExp = null;
		String pkeyExp = null;
		boolean isPKeySorted = false;
		String descExp = null;
		String levelExp = null;

		int i;
		// After this loop, i points at the first "_" element, or equals childCount when there is
		// none, and the record loop resumes from there.
		for (i = 0; i < childCount; ++i) {
			Node child = childList.item(i);
			if (child.getNodeType() != 1) { // 不是元素性质的节点，忽略
				continue;
			}

			String nodeName = child.getNodeName();
			if (COLUMN.equals(nodeName)) {
				// field的值必须为一段文本节点，且该文本类型的区段属于它（即它是它子节点）
				NodeList colList = child.getChildNodes();
				if (colList.getLength() == 0) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm
							.getMessage("ds.missNormalField"));
				}

				// Only the first child is used, and it must be a text node (type 3).
				Node colNode = colList.item(0);
				if (colNode.getNodeType() == 3) { // 文本类型的区段
					colsExp = getTextValue(colNode);
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("xml.illColNode"));
				}
			} else if (ALIAS.equals(nodeName)) {
				NodeList aliasList = child.getChildNodes();
				// Alias text must be the only child; anything else is ignored without error.
				if (aliasList.getLength() == 1) { // 如果不符合要求，忽略
					Node aliasNode = aliasList.item(0);
					if (aliasNode.getNodeType() == 3) { // 文本类型的区段
						aliasExp = getTextValue(aliasNode);
					}
				}
			} else if (PROPERTY.equals(nodeName)) {
				NamedNodeMap attrList = child.getAttributes();
				int attrCount = attrList.getLength();

				for (int p = 0; p < attrCount; ++p) {
					Node attr = attrList.item(p);
					String attrName = attr.getNodeName();

					if (NAME.equals(attrName)) {
						nameExp = attr.getNodeValue();
					} else if (PKEY.equals(attrName)) {
						pkeyExp = attr.getNodeValue();
					} else if (PKEY_B.equals(attrName)) { // 已经按此主键排序
						pkeyExp = attr.getNodeValue();
						isPKeySorted = true;
					} else if (DESC.equals(attrName)) {
						descExp = attr.getNodeValue();
					} else if (LEVEL.equals(attrName)) {
						levelExp = attr.getNodeValue();
					}
				}
			} else if (RECORD.equals(nodeName)) {
				break; // 结束列名脚本的解析
			}
		}

		if (colsExp == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.missNormalField"));
		}

		// Example: column "id,name" with property name="name" and pkey="id" gives
		// create(id,name).name(name).primary(id). Only desc is quoted; the other parts are pasted
		// in as expression text.
		StringBuffer sbExp = new StringBuffer(200);
		sbExp.append("create(");
		sbExp.append(colsExp);
		sbExp.append(')');
		if (aliasExp != null) {
			sbExp.append(".dsc(");
			sbExp.append(aliasExp);
			sbExp.append(')');
		}

		if (nameExp != null) {
			sbExp.append(".name(");
			sbExp.append(nameExp);
			sbExp.append(')');
		}

		if (pkeyExp != null) {
			sbExp.append(isPKeySorted ? ".primary@b(" : ".primary(");
			sbExp.append(pkeyExp);
			sbExp.append(')');
		}

		if (descExp != null) {
			sbExp.append(".desc(");
			sbExp.append(Escape.addEscAndQuote(descExp));
			sbExp.append(')');
		}

		if (levelExp != null) {
			sbExp.append(".level(");
			sbExp.append(levelExp);
			sbExp.append(')');
		}

		Expression exp = new Expression(sbExp.toString());
		// Evaluated with a new Context, not ctx, so the header expression can't see the caller's
		// context.
		Table table = (Table) exp.calculate(new Context());

		Node memNode, fieldNode, valNode;
		for (; i < childCount; ++i) {
			memNode = childList.item(i);
			// Only "_" elements after the header become records; other nodes are skipped.
			if (memNode.getNodeType() == 1 && RECORD.equals(memNode.getNodeName())) {
				Record r = table.newLast();
				NodeList fieldList = memNode.getChildNodes();
				int fieldCount = fieldList.getLength();
				for (int f = 0; f < fieldCount; ++f) {
					// Field的值为一个文本子节点
					fieldNode = fieldList.item(f);
					if (fieldNode.getNodeType() == 1) {
						NodeList valList = fieldNode.getChildNodes();
						// A field element counts only when it has exactly one child and that child
						// is text, so an empty element leaves the field unset.
						if (valList.getLength() == 1) {
							valNode = valList.item(0);
							if (valNode.getNodeType() == 3) { // Text类型
								r.set(fieldNode.getNodeName(), parseNodeValue(valNode));
							}
						}
					}
				}
			}
		}

		table.trimToSize();
		return table;
	}

	/**
	 * 转换值，必要时加引号，转义
	 * 
	 * @param obj
	 */
	private static String quoteValue(Object obj) {
		// Gives the text written after '=' in writeTableHeader. Example: 5 becomes "5" in quotes,
		// and null becomes "null" in quotes. A string that holds a double quote goes through
		// Escape.addEscAndQuote instead of plain wrapping.
		if (obj instanceof String) {
			String str = (String) obj;
			if (str.indexOf('\"') == -1) {
				return new StringBuffer().append('\"')
                      .append(str)
                      .append('\"')
                      .toString();
			} else {
				return Escape.addEscAndQuote(str, false);
			}
		} else if (obj == null) {
			return "\"" + NULL + "\"";
		} else {
			return quoteValue(Variant.toString(obj));
		}
	}

	/**
	 * 得到字段的desc部分字串
	 * 
	 * @param fields
	 * @param desc
	 */
	private static String getDescString(String[] fields, String[] desc) {
		// Example: fields [id,name] with desc [null,"Customer"] gives name:Customer. All-null
		// descriptions give null, so no desc attribute is written. desc is indexed against fields,
		// so it must be no longer than fields.
		if (desc == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer(200);
		int len = desc.length;
		for (int i = 0; i < len; ++i) {
			if (desc[i] != null) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(fields[i]);
				sb.append(':');
				sb.append(desc[i]);
			}
		}

		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * 将表转换成Xtable的XML形式，目前只支持目录表形式
	 * 
	 * @param id
	 * @param table
	 * @param opt
	 * @param ctx
	 *            计算上下文
	 */
	public static String toSXml(String id, Table table,
			String opt, Context ctx) {
		return buildSXml( id, table, opt, ctx );
	}

	private static String buildSXml(String id, Table table,
			String opt, Context ctx) {
		// Only a directory table can be written; otherwise the engine.needIdxPmt message is
		// thrown.
		if (table == null || !table.isDirTable()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("engine.needIdxPmt"));
		}

		Document doc;
		try{
			// 得到一个解析器的工厂。用它来创建解析器
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 从工厂得到一个解析器
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		}catch( Exception e ){
			throw new RQException( e.getMessage(), e );
		}
		
		int len = table.length();
		DataStruct ds = table.dataStruct();
		// Saved as root attributes so parseDirTable can rebuild the directory's field names.
		String nameField = ds.getFieldName(0);
		String valueField = ds.getFieldName(1);

		// 文档元素root节点
		Element root = doc.createElement(id);
		doc.appendChild(root);
		root.setAttribute(NAME, nameField);
		root.setAttribute(VALUE, valueField);

		boolean saveSeq = false;
		boolean saveName = false;
		// Option 'q' writes record references by sequence number even when a primary key exists.
		// Option 'i' writes records of tables outside the directory as their name field value.
		if (opt != null) {
			if (opt.indexOf('q') != -1) {
				saveSeq = true;
			}

			if (opt.indexOf('i') != -1) {
				saveName = true;
			}
		}

		// map goes from table to directory name and is filled before any value is written, so a
		// record may refer to a table listed later. envMap caches environment names of other
		// tables.
		Map map = new HashMap();
		Map envMap = new HashMap();
		for (int i = 1; i <= len; ++i) {
			Record r = (Record) table.get(i);
			map.put(r.getFieldValue(1), r.getFieldValue(0));
		}

		for (int i = 1; i <= len; ++i) {
			Record r = (Record) table.get(i);
			Object name = r.getFieldValue(0);
			Object value = r.getFieldValue(1);

			// The name becomes an element name; one that isn't a legal XML name makes
			// createElement throw DOMException, which this method doesn't wrap.
			Element elment = doc.createElement((String) name);
			root.appendChild(elment);
			Table valTable = (Table) value;
			appendTableHeader(valTable, doc, elment);
			appendRecords(valTable, doc, elment, map, envMap, saveSeq, saveName, ctx);
		}

		try {
			// Merges adjacent text nodes before serialising.
			root.normalize();
			DOMSource doms = new DOMSource(doc);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			StringWriter writer = new StringWriter();
			StreamResult sr = new StreamResult(writer);

			// Writing to a StringWriter, the encoding only sets what the XML declaration says;
			// INDENT adds line breaks between elements.
			Properties properties = transformer.getOutputProperties();
			properties.setProperty(OutputKeys.ENCODING, "UTF-8");
			properties.setProperty(OutputKeys.METHOD, "xml");
			properties.setProperty(OutputKeys.INDENT, "yes");

			transformer.setOutputProperties(properties);
			transformer.transform(doms, sr);
			return  writer.toString();
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 将单个值转换成字符串
	 */
	private static String toSXmlValue(Object val, Map map, Map envMap,
			boolean saveSeq, boolean saveName, Context ctx) {
		// A record of a directory table is always #name#seq, ignoring saveSeq. For other tables:
		// with saveName, or when the table has no environment name, the name field value is
		// written instead. Otherwise it is #name#seq when saveSeq is set or the table has no
		// primary key, else #name$key. Example: record 3 of directory table orders gives
		// #orders#3, which resolveRef reads back with table.get(3).
		if (val instanceof Record) {
			Record r = (Record) val;
			Table table = r.home();
			// 首先看是否为目录表中的表
			String name = (String) map.get(table);
			if (name == null) {
				if (saveName || (name = getCachedTableName(table, envMap, ctx)) == null) {
					return toSXmlValue(r.getNameFieldValue(), map, envMap,saveSeq, saveName, ctx);
				}

				if (saveSeq || table.getPrimary() == null) {
					return new StringBuffer().append(HASH_CHAR_1)
							.append(name)
							.append(HASH_CHAR_2)
							.append(r.getSeq())
							.toString();
				} else {
					return new StringBuffer().append(HASH_CHAR_1).append(name)
							.append(DOLLAR_CHAR)
							.append(toSXmlValue(r.getPKValue(), map, envMap, saveSeq, saveName, ctx))
							.toString();
				}
			} else {
				return new StringBuffer().append(HASH_CHAR_1)
						.append(name)
						.append(HASH_CHAR_2)
						.append(r.getSeq())
						.toString();
			}
		} else if (val instanceof Table) {
			Table table = (Table) val;
			// 首先看是否为目录表中的表
			String name = (String) map.get(table);
			if (name == null) {
				if ((name = getCachedTableName(table, envMap, ctx)) == null) {
					// A table with no name in the directory or the environment is written as the
					// text null.
					return NULL;
				}
			}

			return new StringBuffer().append(HASH_CHAR_1).append(name).toString();
		} else if (val instanceof Sequence) {
			// Example: a sequence of 1 and 2 becomes [1,2], with elements converted recursively.
			StringBuffer sb = new StringBuffer(1024);
			sb.append('[');

			Sequence series = (Sequence) val;
			int len = series.length();
			for (int i = 1; i <= len; ++i) {
				if (i > 1) {
					sb.append(',');
				}
				sb.append(toSXmlValue(series.get(i), map, envMap, saveSeq, saveName, ctx));
			}

			sb.append(']');
			return sb.toString();
		} else { // 是基本类型
			return valueToString(val);
		}
	}

	/**
	 * 将基本值转换成值的字符串表示
	 * 
	 * @param obj
	 *            基本类型的值
	 */
	private static String valueToString(Object obj) {
		// null gives empty text, strings are quoted and escaped, and other values use
		// Variant.toString.
		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			return Escape.addEscAndQuote((String) obj);
		} else {
			return Variant.toString(obj);
		}
	}

	private static void writeRecords(Table table, StringBuffer sb, Map map,
			Map envMap, boolean saveSeq, boolean saveName, Context ctx) {
		// Field names are indexed by the positions in getAllFieldValues, so the two arrays are
		// taken to line up.
		String[] names = table.dataStruct().getNormalFieldNames();
		int len = table.length();
		for (int i = 1; i <= len; ++i) {
			sb.append('<');
			sb.append(RECORD);
			sb.append('>');
			sb.append(LINE_SEP);

			Record r = (Record) table.get(i);
			Object[] vals = r.getAllFieldValues();
			int colCount = vals.length;
			for (int c = 0; c < colCount; ++c) {
				sb.append('<');
				sb.append(names[c]);
				sb.append(">");
				writeValue(vals[c], sb, map, envMap, saveSeq, saveName, ctx);
				sb.append("</");
				sb.append(names[c]);
				sb.append('>');
				sb.append(LINE_SEP);
			}
			sb.append("</");
			sb.append(RECORD);
			sb.append('>');
			sb.append(LINE_SEP);
		}
	}

	/**
	 * Same layout as writeRecords but builds DOM nodes, so the transformer escapes the text.
	 */
	private static void appendRecords(Table table, Document doc, Node parent,
			Map map, Map envMap, boolean saveSeq, boolean saveName, Context ctx) {
		String[] names = table.dataStruct().getNormalFieldNames();
		int len = table.length();

		for (int i = 1; i <= len; ++i) {
			Element elem = doc.createElement(RECORD);
			parent.appendChild(elem);
			Record r = (Record) table.get(i);
			Object[] vals = r.getAllFieldValues();
			int colCount = vals.length;

			for (int c = 0; c < colCount; ++c) {
				Element colElem = doc.createElement(names[c]);
				elem.appendChild(colElem);
				String valStr = toSXmlValue(vals[c], map, envMap, saveSeq, saveName, ctx);
				colElem.appendChild(doc.createTextNode(valStr));
			}
		}
	}

	/**
	 * Text form of the header that appendTableHeader builds as nodes; here the attribute values
	 * are quoted with quoteValue.
	 */
	private static void writeTableHeader(Table table, StringBuffer sb) {
		DataStruct ds = table.dataStruct();
		String[] normalNames = ds.getNormalFieldNames();
		sb.append('<');
		sb.append(COLUMN);
		sb.append(">");
		int len = normalNames.length;

		for (int i = 0; i < len; ++i) {
			if (i > 0) {
				sb.append(',');
			}

			sb.append(normalNames[i]);
		}

		sb.append("</");
		sb.append(COLUMN);
		sb.append('>');
		sb.append(LINE_SEP);

		// Each alias is written as expression:name, the text parseTable passes to dsc(...).
		String[] aliasNames = ds.getAliasNames();
		String[] aliasExps = ds.getAliasExpStrings();
		if (aliasNames != null && aliasNames.length != 0) {
			sb.append('<');
			sb.append(ALIAS);
			sb.append(">");
			int len1 = aliasNames.length;

			for (int i = 0; i < len1; ++i) {
				if (i > 0) {
					sb.append(',');
				}

				sb.append(aliasExps[i]);
				sb.append(':');
				sb.append(aliasNames[i]);
			}

			sb.append("</");
			sb.append(ALIAS);
			sb.append('>');
			sb.append(LINE_SEP);
		}

		sb.append('<');
		sb.append(PROPERTY);
		String name = table.getNameField();
		if (name != null) {
			sb.append(' ');
			sb.append(NAME);
			sb.append('=');
			sb.append(quoteValue(name));
		}

		String[] pks = table.getPrimary();
		if (pks != null) {
			sb.append(' ');
			// pkey_b marks a primary key the table is sorted by, which parseTable turns back into
			// primary@b.
			sb.append(table.isPrimarySorted() ? PKEY_B : PKEY);
			sb.append('=');

			StringBuffer tmp = new StringBuffer(100);
			for (int i = 0; i < pks.length; ++i) {
				if (i > 0) {
					tmp.append(',');
				}

				tmp.append(pks[i]);
			}

			sb.append(quoteValue(tmp.toString()));
		}

		String desc = getDescString(normalNames, ds.getDesc());
		if (desc != null) {
			sb.append(' ');
			sb.append(DESC);
			sb.append('=');
			sb.append(quoteValue(desc));
		}

		String[] level = table.getLevelInfo();
		if (level != null && level.length > 0) {
			sb.append(' ');
			sb.append(LEVEL);
			sb.append('=');

			StringBuffer tmp = new StringBuffer(100);
			for (int i = 0; i < level.length; ++i) {
				if (i > 0) {
					tmp.append(',');
				}

				tmp.append(level[i]);
			}

			sb.append(quoteValue(tmp.toString()));
		}

		sb.append(" />");
		sb.append(LINE_SEP);
	}

	/**
	 * Writes the header that parseTable reads back: comma-joined field names in column, optional
	 * alias pairs, and property attributes name, pkey or pkey_b, desc and level.
	 */
	private static void appendTableHeader(Table table, Document doc, Node parent) {
		DataStruct ds = table.dataStruct();
		String[] normalNames = ds.getNormalFieldNames();
		Element colElem = doc.createElement(COLUMN);
		parent.appendChild(colElem);

		StringBuffer sb = new StringBuffer(1024);
		int len = normalNames.length;
		for (int i = 0; i < len; ++i) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(normalNames[i]);
		}
		colElem.appendChild(doc.createTextNode(sb.toString()));

		String[] aliasNames = ds.getAliasNames();
		String[] aliasExps = ds.getAliasExpStrings();
		if (aliasNames != null && aliasNames.length != 0) {
			Element aliasElem = doc.createElement(ALIAS);
			parent.appendChild(aliasElem);

			// The buffer is reused, so it is cleared before each part.
			sb.delete(0, sb.length());
			int len1 = aliasNames.length;
			for (int i = 0; i < len1; ++i) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(aliasExps[i]);
				sb.append(':');
				sb.append(aliasNames[i]);
			}

			aliasElem.appendChild(doc.createTextNode(sb.toString()));
		}

		Element propElem = doc.createElement(PROPERTY);
		parent.appendChild(propElem);

		String name = table.getNameField();
		if (name != null) {
			propElem.setAttribute(NAME, name);
		}

		String[] pks = table.getPrimary();
		if (pks != null) {
			String attrKey = table.isPrimarySorted() ? PKEY_B : PKEY;

			sb.delete(0, sb.length());
			for (int i = 0; i < pks.length; ++i) {
				if (i > 0) {
					sb.append(',');
				}

				sb.append(pks[i]);
			}
			propElem.setAttribute(attrKey, sb.toString());
		}

		String desc = getDescString(normalNames, ds.getDesc());
		if (desc != null) {
			propElem.setAttribute(DESC, desc);
		}

		String[] level = table.getLevelInfo();
		if (level != null && level.length > 0) {
			sb.delete(0, sb.length());
			
			for (int i = 0; i < level.length; ++i) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(level[i]);
			}
			propElem.setAttribute(LEVEL, sb.toString());
			return;
		}
	}

	/**
	 * 将单个字段值写入字符串缓存
	 * 
	 * @param val
	 * @param sb
	 * @param map
	 *            目录表中表到表名的映射
	 */
	private static void writeValue(Object val, StringBuffer sb, Map map,
			Map envMap, boolean saveSeq, boolean saveName, Context ctx) {
		// Makes the same reference choices as toSXmlValue but appends to sb. A table with no name
		// writes nothing here, where toSXmlValue writes null.
		if (val instanceof Record) {
			Record r = (Record) val;
			Table table = r.home();
			// 首先看是否为目录表中的表
			String name = (String) map.get(table);
			if (name == null) {
				if (saveName || (name = getCachedTableName(table, envMap, ctx)) == null) {
					writeValue(r.getNameFieldValue(), sb, map, envMap, saveSeq, saveName, ctx);
					return;
				}

				sb.append(HASH_CHAR_1);
				sb.append(name);
				if (saveSeq || table.getPrimary() == null) {
					sb.append(HASH_CHAR_2);
					sb.append(r.getSeq());
				} else {
					sb.append(DOLLAR_CHAR);
					writeValue(r.getPKValue(), sb, map, envMap, saveSeq, saveName, ctx);
				}
			} else {
				sb.append(HASH_CHAR_1);
				sb.append(name);
				sb.append(HASH_CHAR_2);
				sb.append(r.getSeq());
			}
		} else if (val instanceof Table) {
			Table table = (Table) val;
			// 首先看是否为目录表中的表
			String name = (String) map.get(table);
			// Directory names are tried first; only tables outside the directory reach the
			// environment lookup.
			if (name == null && (name = getCachedTableName(table, envMap, ctx)) == null) {
				return;
			}
			sb.append(HASH_CHAR_1);
			sb.append(name);
		} else if (val instanceof Sequence) {
			sb.append('[');
			Sequence series = (Sequence) val;
			int len = series.length();
			for (int i = 1; i <= len; ++i) {
				writeValue(series.get(i), sb, map, envMap, saveSeq, saveName, ctx);
			}
			sb.append(']');
		} else { // 是基本类型
			sb.append(valueToString(val));
		}
	}
}
