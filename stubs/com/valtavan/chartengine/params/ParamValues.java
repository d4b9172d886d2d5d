// Stand-in for the outside chart engine (chart renderer) that the project calls: a set of chart
// parameter values (a .pvs file). The file is a UTF-8 properties file: "define" names the
// parameter define file, every other key is a parameter name with its value written as
// Sequence text (strings quoted, sequences in brackets).
package com.valtavan.chartengine.params;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.dm.Sequence;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ParamValues {
	private static final String DEFINE = "define";

	private String defineFileName;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public ParamValues(String defineFileName) {
		this.defineFileName = defineFileName;
	}

	public String getDefineFileName() {
		return defineFileName;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public static ParamValues read(String file) throws Exception {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			p.load(r);
		} finally {
			r.close();
		}
		String define = p.getProperty(DEFINE);
		if (define == null) throw new Exception(file + " is no parameter value file");
		ParamValues pvs = new ParamValues(define);
		for (String name : p.stringPropertyNames()) {
			if (!name.equals(DEFINE)) pvs.put(name, parseValue(p.getProperty(name)));
		}
		return pvs;
	}

	public void writeToFile(String file) throws Exception {
		if (defineFileName == null) throw new Exception("The parameter values name no define file.");
		Properties p = new Properties();
		p.setProperty(DEFINE, defineFileName);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (e.getValue() != null) p.setProperty(e.getKey(), writeValue(e.getValue()));
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			p.store(w, null);
		} finally {
			w.close();
		}
	}

	/** the parameters of the define file with the values of this set in place of the defaults */
	public ParamInfoList toParamInfoList(InputStream defineStream) throws Exception {
		ParamInfoList pil = PVUtil.loadParamDefine(defineStream);
		for (Object o : pil.getAllParams()) {
			ParamInfo pi = (ParamInfo) o;
			if (values.containsKey(pi.getName())) pi.setValue(values.get(pi.getName()));
		}
		return pil;
	}

	static String writeValue(Object value) {
		Sequence s = new Sequence();
		s.add(value);
		return s.toString(",", "d");
	}

	static Object parseValue(String text) {
		Sequence s = Sequence.toSeries(text, ",", null);
		return s.length() == 0 ? null : s.get(1);
	}
}
