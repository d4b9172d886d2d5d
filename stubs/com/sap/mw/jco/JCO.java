/*
 * STAND-IN for outside code: the SAP Java connector (JCo 2), which is proprietary and not served,
 * and the SAP system it calls over RFC, which cannot be had here. Only the members the project
 * calls. No SAP system is reached: a function call reads its result tables from a local folder.
 * The folder is named by the system property jco.standin.dir; without it, the folder "sap" on the
 * class path is used (a small sample ships there). The folder holds one sub-folder per function,
 * named as the function, and in it one file per table, TABLE.txt: UTF-8, tab-separated, the first
 * line naming the columns. An import parameter whose name is a column of a table keeps only the
 * rows that hold its value there; an empty value keeps all rows.
 */
package com.sap.mw.jco;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCO {

	/**
	 * A client of the given SAP system; it reaches it on connect().
	 */
	public static Client createClient(String client, String user, String passwd, String lang, String ashost,
			String sysnr) {
		return new Client(ashost);
	}

	/** The local folder that stands for the SAP system */
	static File folder() {
		String dir = System.getProperty("jco.standin.dir");
		if (dir != null && dir.length() > 0) {
			return new File(dir);
		}
		URL url = JCO.class.getResource("/sap");
		try {
			return new File(url.toURI());
		} catch (java.lang.Exception e) {
			throw new JCO.Exception("JCO_ERROR_SYSTEM_FAILURE", "no folder sap on the class path; set jco.standin.dir");
		}
	}

	/** Errors of the connector */
	public static class Exception extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final String key;

		public Exception(String key, String message) {
			super(message);
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/** A connection to the SAP system */
	public static class Client {
		private final String ashost;
		private boolean connected;

		Client(String ashost) {
			this.ashost = ashost;
		}

		public void connect() {
			if (ashost == null || ashost.length() == 0) {
				throw new JCO.Exception("JCO_ERROR_LOGON_FAILURE", "no application server host");
			}
			if (!folder().isDirectory()) {
				throw new JCO.Exception("JCO_ERROR_COMMUNICATION", "no folder " + folder());
			}
			connected = true;
		}

		public void disconnect() {
			connected = false;
		}

		/**
		 * Runs the function: its tables are read from the function's folder and cut down by its
		 * import parameters.
		 */
		public void execute(Function function) {
			if (!connected) {
				throw new JCO.Exception("JCO_ERROR_NOT_CONNECTED", "the client is not connected");
			}
			File dir = new File(folder(), function.name);
			File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
			if (files == null) {
				throw new JCO.Exception("JCO_ERROR_FUNCTION_NOT_FOUND", function.name);
			}
			for (File f : files) {
				try {
					Table table = Table.read(f);
					table.keep(function.imports.values);
					function.tables.values.put(f.getName().substring(0, f.getName().length() - 4), table);
				} catch (IOException e) {
					throw new JCO.Exception("JCO_ERROR_SYSTEM_FAILURE", f + ": " + e.getMessage());
				}
			}
		}
	}

	/** The functions of the SAP system that a client reaches */
	public static class Repository implements IRepository {
		private final Client client;

		public Repository(String name, Client client) {
			this.client = client;
		}

		public IFunctionTemplate getFunctionTemplate(String name) {
			if (!client.connected) {
				throw new JCO.Exception("JCO_ERROR_NOT_CONNECTED", "the client is not connected");
			}
			if (name == null || !new File(folder(), name).isDirectory()) {
				return null;
			}
			return () -> new Function(name);
		}
	}

	/** A call of a function module */
	public static class Function {
		private final String name;
		private final ParameterList imports = new ParameterList();
		private final ParameterList tables = new ParameterList();

		Function(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}
	}

	/** Named parameters of a function: single values or tables */
	public static class ParameterList {
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setValue(String value, String name) {
			values.put(name, value);
		}

		public Table getTable(String name) {
			Object t = values.get(name);
			if (!(t instanceof Table)) {
				throw new JCO.Exception("JCO_ERROR_FIELD_NOT_FOUND", name);
			}
			return (Table) t;
		}
	}

	/** A field (column) of a table */
	public static class Field {
		private final String name;

		Field(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** A table with a row cursor that starts on the first row */
	public static class Table {
		private final List<String> columns;
		private final List<String[]> rows = new ArrayList<String[]>();
		private int row;

		private Table(List<String> columns) {
			this.columns = columns;
		}

		static Table read(File f) throws IOException {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			Table t = new Table(lines.isEmpty() ? new ArrayList<String>() : Arrays.asList(lines.get(0).split("\t", -1)));
			for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
				if (line.length() > 0) {
					t.rows.add(Arrays.copyOf(line.split("\t", -1), t.columns.size()));
				}
			}
			return t;
		}

		void keep(Map<String, Object> conditions) {
			for (Map.Entry<String, Object> c : conditions.entrySet()) {
				int col = columns.indexOf(c.getKey());
				String value = c.getValue() == null ? "" : c.getValue().toString();
				if (col >= 0 && value.length() > 0) {
					rows.removeIf(r -> !value.equals(r[col]));
				}
			}
		}

		public int getNumRows() {
			return rows.size();
		}

		public int getNumColumns() {
			return columns.size();
		}

		public Field getField(int index) {
			return new Field(columns.get(index));
		}

		/** The value in the current row; "" when the table has no rows */
		public String getString(int index) {
			if (index < 0 || index >= columns.size()) {
				throw new JCO.Exception("JCO_ERROR_FIELD_NOT_FOUND", String.valueOf(index));
			}
			String v = row < rows.size() ? rows.get(row)[index] : "";
			return v == null ? "" : v;
		}

		public String getString(String name) {
			int index = columns.indexOf(name);
			if (index < 0) {
				throw new JCO.Exception("JCO_ERROR_FIELD_NOT_FOUND", name);
			}
			return getString(index);
		}

		/** Moves to the next row; false when there is none */
		public boolean nextRow() {
			if (row + 1 >= rows.size()) {
				return false;
			}
			row++;
			return true;
		}
	}
}
