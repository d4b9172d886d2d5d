package com.valtavan.dataserver.jdbc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

/**
 * Metadata holder that answers java.sql.DatabaseMetaData calls from values supplied by its creator
 * rather than by querying a server. Only the connection, URL, user name, driver name, driver
 * version and procedures are kept in fields. Other methods either return a fixed value or null, or
 * throw UnsupportedOperationException.
 */
public class DatabaseMetaData implements java.sql.DatabaseMetaData,
		Externalizable {

	/**
	 * The same reference is returned by getConnection and getConnt and is replaced by setConnt. It
	 * is null after the no-argument constructor until setConnt is called.
	 */
	private java.sql.Connection connection = null;

	private String url;

	private String userName;

	private String driverName;

	private int driverMajorVersion;

	private int driverMinorVersion;

	/**
	 * Null until setProcedures is called. Both getProcedures overloads hand back this exact
	 * object.
	 */
	private java.sql.ResultSet procedures; // null

	/**
	 * Arguments are stored as given, with no null or range checks. A null url, userName or
	 * driverName is returned as null by the matching getter. The throws clause is part of the
	 * signature only; nothing in the body throws.
	 */
	public DatabaseMetaData(java.sql.Connection con, String url,
			String userName, String driverName, int driverMajorVersion,
			int driverMinorVersion) throws SQLException {
		super();
		connection = con;
		this.url = url;
		this.userName = userName;
		this.driverName = driverName;
		this.driverMajorVersion = driverMajorVersion;
		this.driverMinorVersion = driverMinorVersion;
	}

	/**
	 * Externalizable needs a public no-argument constructor, because deserialization creates the
	 * object through it before calling readExternal. Since readExternal reads nothing, an instance
	 * built this way has a null connection, null strings and both driver versions at 0.
	 */
	public DatabaseMetaData() {
		super();
	}

	/**
	 * <p>
	 * Method allProceduresAreCallable.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		// Fixed answer that does not depend on the connection or on any procedure actually
		// present.
		return true;
	}

	/**
	 * <p>
	 * Method allTablesAreSelectable.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		// Fixed answer that does not depend on the tables reachable through the connection.
		return true;
	}

	/**
	 * <p>
	 * Method autoCommitFailureClosesAllResultSets.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		throw new UnsupportedOperationException(
				"Method autoCommitFailureClosesAllResultSets() not yet implemented.");
	}

	/**
	 * <p>
	 * Method dataDefinitionCausesTransactionCommit.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		// UnsupportedOperationException is unchecked. A caller that only catches SQLException will
		// not catch it, and it propagates out of the metadata call. The same holds for every
		// method below that throws it.
		throw new UnsupportedOperationException(
				"Method dataDefinitionCausesTransactionCommit() not yet implemented.");
	}

	/**
	 * <p>
	 * Method dataDefinitionIgnoredInTransactions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method dataDefinitionIgnoredInTransactions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method deletesAreDetected.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean deletesAreDetected(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method deletesAreDetected() not yet implemented.");
	}

	/**
	 * <p>
	 * Method doesMaxRowSizeIncludeBlobs.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		throw new UnsupportedOperationException(
				"Method doesMaxRowSizeIncludeBlobs() not yet implemented.");
	}

	/**
	 * <p>
	 * Method generatedKeyAlwaysReturned.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		throw new UnsupportedOperationException(
				"Method generatedKeyAlwaysReturned() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getAttributes.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param typeNamePattern
	 *            a {@link java.lang.String} object.
	 * @param attributeNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getAttributes(String catalog,
			String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		// Methods returning a ResultSet fail with an unchecked exception here, not with
		// SQLException. Tools that probe metadata and expect SQLException for unsupported features
		// need to catch RuntimeException as well.
		throw new UnsupportedOperationException(
				"Method getAttributes() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getBestRowIdentifier.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @param scope
	 *            a int.
	 * @param nullable
	 *            a boolean.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getBestRowIdentifier(String catalog,
			String schema, String table, int scope, boolean nullable)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method getBestRowIdentifier() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getCatalogSeparator.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getCatalogSeparator() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getCatalogSeparator() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getCatalogTerm.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getCatalogTerm() throws SQLException {
		// Returns null rather than a term string. Callers building labels from it must handle
		// null.
		return null;
	}

	/**
	 * <p>
	 * Method getCatalogs.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getCatalogs() throws SQLException {
		// Returns null, not an empty ResultSet. Calling next() on the result without a null check
		// raises NullPointerException.
		return null;
	}

	/**
	 * <p>
	 * Method getClientInfoProperties.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getClientInfoProperties() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getClientInfoProperties() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getColumnPrivileges.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @param columnNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getColumnPrivileges(String catalog,
			String schema, String table, String columnNamePattern)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method getColumnPrivileges() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getColumns.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param tableNamePattern
	 *            a {@link java.lang.String} object.
	 * @param columnNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {

		// The arguments are never read, so every pattern combination gives the same result.
		java.sql.ResultSet set = null;

		// Always null, even for a table that exists. Callers must null-check before iterating.
		return (set);
	}

	/**
	 * <p>
	 * Method getConnection.
	 * </p>
	 * 
	 * @return a {@link java.sql.Connection} object.
	 * @throws SQLException
	 */
	public java.sql.Connection getConnection() throws SQLException {
		// Returns the stored reference itself. Closing it through this getter closes the
		// connection shared with every other holder of it.
		return connection;
	}

	/**
	 * Same field as getConnection, but with no checked SQLException in the signature. Together
	 * with setConnt it forms a plain property pair.
	 */
	public java.sql.Connection getConnt() {
		return connection;
	}

	/**
	 * <p>
	 * Method getCrossReference.
	 * </p>
	 * 
	 * @param primaryCatalog
	 *            a {@link java.lang.String} object.
	 * @param primarySchema
	 *            a {@link java.lang.String} object.
	 * @param primaryTable
	 *            a {@link java.lang.String} object.
	 * @param foreignCatalog
	 *            a {@link java.lang.String} object.
	 * @param foreignSchema
	 *            a {@link java.lang.String} object.
	 * @param foreignTable
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getCrossReference() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDatabaseMajorVersion.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getDatabaseMajorVersion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDatabaseMinorVersion.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getDatabaseMinorVersion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getDatabaseMinorVersion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDatabaseProductName.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getDatabaseProductName() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getDatabaseProductName() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDatabaseProductVersion.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getDatabaseProductVersion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getDatabaseProductVersion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDefaultTransactionIsolation.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getDefaultTransactionIsolation() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getDriverMajorVersion.
	 * </p>
	 * 
	 * @return a int.
	 */
	public int getDriverMajorVersion() {
		// 0 unless supplied to the constructor or set through setDriverMajorVersion.
		return driverMajorVersion;
	}

	/**
	 * <p>
	 * Method getDriverMinorVersion.
	 * </p>
	 * 
	 * @return a int.
	 */
	public int getDriverMinorVersion() {
		// 0 unless supplied to the constructor or set through setDriverMinorVersion.
		return driverMinorVersion;
	}

	/**
	 * <p>
	 * Method getDriverName.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 */
	public String getDriverName() throws SQLException {
		// Null after the no-argument constructor until setDriverName is called.
		return driverName;
	}

	/**
	 * <p>
	 * Method getDriverVersion.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 */
	public String getDriverVersion() throws SQLException {
		// Built from the two getters, so a subclass overriding them changes this string as well.
		// For example, major 2 and minor 10 give "2.10", and an instance from the no-argument
		// constructor gives "0.0". The result is a display string, and "2.10" sorts before "2.9"
		// if compared as text.
		return (new StringBuffer().append(getDriverMajorVersion()).append(".")
				.append(getDriverMinorVersion()).toString());
	}

	/**
	 * <p>
	 * Method getExportedKeys.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getExportedKeys(String catalog, String schema,
			String table) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getExportedKeys() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getExtraNameCharacters.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getExtraNameCharacters() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getExtraNameCharacters() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getFunctionColumns.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param functionNamePattern
	 *            a {@link java.lang.String} object.
	 * @param columnNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getFunctionColumns(String catalog,
			String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getFunctionColumns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getFunctions.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param functionNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getFunctions(String catalog,
			String schemaPattern, String functionNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getFunctions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getIdentifierQuoteString.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getIdentifierQuoteString() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getIdentifierQuoteString() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getImportedKeys.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getImportedKeys(String catalog, String schema,
			String table) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getImportedKeys() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getIndexInfo.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @param unique
	 *            a boolean.
	 * @param approximate
	 *            a boolean.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getIndexInfo(String catalog, String schema,
			String table, boolean unique, boolean approximate)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method getIndexInfo() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getJDBCMajorVersion.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getJDBCMajorVersion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getJDBCMajorVersion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getJDBCMinorVersion.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getJDBCMinorVersion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getJDBCMinorVersion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxBinaryLiteralLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxBinaryLiteralLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxCatalogNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxCatalogNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxCatalogNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxCharLiteralLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxCharLiteralLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxCharLiteralLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnsInGroupBy.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnsInGroupBy() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnsInGroupBy() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnsInIndex.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnsInIndex() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnsInOrderBy.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnsInOrderBy() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnsInOrderBy() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnsInSelect.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnsInSelect() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnsInSelect() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxColumnsInTable.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxColumnsInTable() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxColumnsInTable() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxConnections.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxConnections() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxConnections() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxCursorNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxCursorNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxCursorNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxIndexLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxIndexLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxIndexLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxProcedureNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxProcedureNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxProcedureNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxRowSize.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxRowSize() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxRowSize() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxSchemaNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxSchemaNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxSchemaNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxStatementLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxStatementLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxStatementLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxStatements.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxStatements() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxStatements() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxTableNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxTableNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxTableNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxTablesInSelect.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxTablesInSelect() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxTablesInSelect() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getMaxUserNameLength.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getMaxUserNameLength() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getMaxUserNameLength() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getNumericFunctions.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getNumericFunctions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getNumericFunctions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getPrimaryKeys.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getPrimaryKeys(String catalog, String schema,
			String table) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getPrimaryKeys() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getProcedureColumns.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param procedureNamePattern
	 *            a {@link java.lang.String} object.
	 * @param columnNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getProcedureColumns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getProcedureTerm.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getProcedureTerm() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getProcedureTerm() not yet implemented.");
	}

	/**
	 * <p>
	 * Getter for the field <code>procedures</code>.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 */
	public java.sql.ResultSet getProcedures() {
		// Same field as the three-argument overload, without the checked exception.
		return procedures;
	}

	/**
	 * <p>
	 * Method getProcedures.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param procedureNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 */
	public java.sql.ResultSet getProcedures(String catalog,
			String schemaPattern, String procedureNamePattern)
			throws SQLException {
		// Catalog, schema and name patterns are ignored. Every call returns the one ResultSet
		// stored by setProcedures, or null if none was set. Because it is the same object each
		// time, its cursor position and closed state are shared among all callers: one caller
		// reading to the end or closing it affects the next.
		return procedures;
	}

	/**
	 * <p>
	 * Method getPseudoColumns.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param tableNamePattern
	 *            a {@link java.lang.String} object.
	 * @param columnNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getPseudoColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getPseudoColumns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getResultSetHoldability.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getResultSetHoldability() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getResultSetHoldability() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getRowIdLifetime.
	 * </p>
	 * 
	 * @return a {@link java.sql.RowIdLifetime} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getRowIdLifetime() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSQLKeywords.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getSQLKeywords() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSQLKeywords() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSQLStateType.
	 * </p>
	 * 
	 * @return a int.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public int getSQLStateType() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSQLStateType() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSchemaTerm.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getSchemaTerm() throws SQLException {
		// Returns null rather than a term string.
		return null;
	}

	/**
	 * <p>
	 * Method getSchemas.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getSchemas() throws SQLException {
		// Returns null, not an empty ResultSet. Callers must null-check before next().
		return null;
	}

	/**
	 * <p>
	 * Method getSchemas.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getSchemas(String catalog,
			String schemaPattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSchemas() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSearchStringEscape.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getSearchStringEscape() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSearchStringEscape() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getStringFunctions.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getStringFunctions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getStringFunctions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSuperTables.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param tableNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getSuperTables(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSuperTables() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSuperTypes.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param typeNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getSuperTypes(String catalog,
			String schemaPattern, String typeNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSuperTypes() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getSystemFunctions.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getSystemFunctions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getSystemFunctions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getTablePrivileges.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param tableNamePattern
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getTablePrivileges() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getTableTypes.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getTableTypes() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getTableTypes() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getTables.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param tableNamePattern
	 *            a {@link java.lang.String} object.
	 * @param types
	 *            an array of {@link java.lang.String} objects.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getTables(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getTables() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getTimeDateFunctions.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public String getTimeDateFunctions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getTimeDateFunctions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getTypeInfo.
	 * </p>
	 * 
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getTypeInfo() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getTypeInfo() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getUDTs.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schemaPattern
	 *            a {@link java.lang.String} object.
	 * @param typeNamePattern
	 *            a {@link java.lang.String} object.
	 * @param types
	 *            an array of int.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getUDTs(String catalog, String schemaPattern,
			String typeNamePattern, int[] types) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getUDTs() not yet implemented.");
	}

	/**
	 * <p>
	 * Method getURL.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 */
	public String getURL() throws SQLException {
		// Same field as getUrl. This form keeps the SQLException clause required by the interface.
		return url;
	}

	/**
	 * <p>
	 * Getter for the field <code>url</code>.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 */
	public String getUrl() {
		// Same field as getURL without the checked exception, pairing with setUrl as a plain
		// property.
		return url;
	}

	/**
	 * <p>
	 * Method getUserName.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 * @throws SQLException
	 */
	public String getUserName() throws SQLException {
		// Returns the name given at construction or through setUserName. It is not looked up from
		// the connection.
		return userName;
	}

	/**
	 * <p>
	 * Method getVersionColumns.
	 * </p>
	 * 
	 * @param catalog
	 *            a {@link java.lang.String} object.
	 * @param schema
	 *            a {@link java.lang.String} object.
	 * @param table
	 *            a {@link java.lang.String} object.
	 * @return a {@link java.sql.ResultSet} object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public java.sql.ResultSet getVersionColumns(String catalog, String schema,
			String table) throws SQLException {
		throw new UnsupportedOperationException(
				"Method getVersionColumns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method insertsAreDetected.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean insertsAreDetected(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method insertsAreDetected() not yet implemented.");
	}

	/**
	 * <p>
	 * Method isCatalogAtStart.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean isCatalogAtStart() throws SQLException {
		throw new UnsupportedOperationException(
				"Method isCatalogAtStart() not yet implemented.");
	}

	/**
	 * <p>
	 * Method isReadOnly.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean isReadOnly() throws SQLException {
		// Fixed answer, independent of whether the connection itself is read-only.
		return false;
	}

	/**
	 * <p>
	 * Method isWrapperFor.
	 * </p>
	 * 
	 * @param iface
	 *            a {@link java.lang.Class} object.
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException(
				"Method isWrapperFor() not yet implemented.");
	}

	/**
	 * <p>
	 * Method locatorsUpdateCopy.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean locatorsUpdateCopy() throws SQLException {
		throw new UnsupportedOperationException(
				"Method locatorsUpdateCopy() not yet implemented.");
	}

	/**
	 * <p>
	 * Method nullPlusNonNullIsNull.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException {
		throw new UnsupportedOperationException(
				"Method nullPlusNonNullIsNull() not yet implemented.");
	}

	/**
	 * <p>
	 * Method nullsAreSortedAtEnd.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		throw new UnsupportedOperationException(
				"Method nullsAreSortedAtEnd() not yet implemented.");
	}

	/**
	 * <p>
	 * Method nullsAreSortedAtStart.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean nullsAreSortedAtStart() throws SQLException {
		throw new UnsupportedOperationException(
				"Method nullsAreSortedAtStart() not yet implemented.");
	}

	/**
	 * <p>
	 * Method nullsAreSortedHigh.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		throw new UnsupportedOperationException(
				"Method nullsAreSortedHigh() not yet implemented.");
	}

	/**
	 * <p>
	 * Method nullsAreSortedLow.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean nullsAreSortedLow() throws SQLException {
		throw new UnsupportedOperationException(
				"Method nullsAreSortedLow() not yet implemented.");
	}

	/**
	 * <p>
	 * Method othersDeletesAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method othersDeletesAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method othersInsertsAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method othersInsertsAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method othersUpdatesAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method othersUpdatesAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method ownDeletesAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method ownDeletesAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method ownInsertsAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method ownInsertsAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method ownUpdatesAreVisible.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method ownUpdatesAreVisible() not yet implemented.");
	}

	/**
	 * <p>
	 * Method readExternal.
	 * </p>
	 * 
	 * @param in
	 *            a {@link java.io.ObjectInput} object.
	 * @throws IOException
	 *             if any.
	 * @throws ClassNotFoundException
	 *             if any.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}

	/**
	 * <p>
	 * Setter for the field <code>connt</code>.
	 * </p>
	 * 
	 * @param connt
	 *            a {@link java.sql.Connection} object.
	 */
	public void setConnt(java.sql.Connection connt) {
		// Replaces the reference returned by getConnection and getConnt. The previous connection
		// is not closed here, so whoever opened it still owns it.
		connection = connt;
	}

	/**
	 * <p>
	 * Setter for the field <code>driverMajorVersion</code>.
	 * </p>
	 * 
	 * @param driverMajorVersion
	 *            a int.
	 */
	public void setDriverMajorVersion(int driverMajorVersion) {
		// Changes what getDriverVersion reports, since that string is built from this value.
		this.driverMajorVersion = driverMajorVersion;
	}

	/**
	 * <p>
	 * Setter for the field <code>driverMinorVersion</code>.
	 * </p>
	 * 
	 * @param driverMinorVersion
	 *            a int.
	 */
	public void setDriverMinorVersion(int driverMinorVersion) {
		// Changes what getDriverVersion reports, since that string is built from this value.
		this.driverMinorVersion = driverMinorVersion;
	}

	/**
	 * <p>
	 * Setter for the field <code>driverName</code>.
	 * </p>
	 * 
	 * @param driverName
	 *            a {@link java.lang.String} object.
	 */
	public void setDriverName(String driverName) {
		// Null is accepted and returned as-is by getDriverName.
		this.driverName = driverName;
	}

	/**
	 * <p>
	 * Setter for the field <code>procedures</code>.
	 * </p>
	 * 
	 * @param procedures
	 *            a {@link java.sql.ResultSet} object.
	 */
	public void setProcedures(java.sql.ResultSet procedures) {
		// Stores the reference without copying it and without closing any ResultSet previously
		// held. From here on, every getProcedures call returns this same object.
		this.procedures = procedures;
	}

	/**
	 * <p>
	 * Setter for the field <code>url</code>.
	 * </p>
	 * 
	 * @param url
	 *            a {@link java.lang.String} object.
	 */
	public void setUrl(String url) {
		// Affects both getURL and getUrl, which read this one field.
		this.url = url;
	}

	/**
	 * <p>
	 * Setter for the field <code>userName</code>.
	 * </p>
	 * 
	 * @param userName
	 *            a {@link java.lang.String} object.
	 */
	public void setUserName(String userName) {
		// Null is accepted and returned as-is by getUserName.
		this.userName = userName;
	}

	/**
	 * <p>
	 * Method storesLowerCaseIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesLowerCaseIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method storesLowerCaseQuotedIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesLowerCaseQuotedIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method storesMixedCaseIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesMixedCaseIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method storesMixedCaseQuotedIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesMixedCaseQuotedIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method storesUpperCaseIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesUpperCaseIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method storesUpperCaseQuotedIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method storesUpperCaseQuotedIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsANSI92EntryLevelSQL.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsANSI92EntryLevelSQL() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsANSI92FullSQL.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsANSI92FullSQL() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsANSI92FullSQL() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsANSI92IntermediateSQL.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsANSI92IntermediateSQL() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsAlterTableWithAddColumn.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsAlterTableWithAddColumn() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsAlterTableWithDropColumn.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsAlterTableWithDropColumn() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsBatchUpdates.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsBatchUpdates() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCatalogsInDataManipulation.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCatalogsInDataManipulation() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCatalogsInIndexDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCatalogsInIndexDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCatalogsInPrivilegeDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCatalogsInPrivilegeDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCatalogsInProcedureCalls.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCatalogsInProcedureCalls() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCatalogsInTableDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCatalogsInTableDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsColumnAliasing.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsColumnAliasing() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsColumnAliasing() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsConvert.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsConvert(int fromType, int toType)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsConvert() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsConvert.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsConvert() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsConvert() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCoreSQLGrammar.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCoreSQLGrammar() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsCorrelatedSubqueries.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsCorrelatedSubqueries() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsDataDefinitionAndDataManipulationTransactions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsDataDefinitionAndDataManipulationTransactions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsDataManipulationTransactionsOnly.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsDataManipulationTransactionsOnly() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsDifferentTableCorrelationNames.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsDifferentTableCorrelationNames() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsExpressionsInOrderBy.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsExpressionsInOrderBy() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsExtendedSQLGrammar.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsExtendedSQLGrammar() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsFullOuterJoins.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsFullOuterJoins() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsFullOuterJoins() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsGetGeneratedKeys.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsGetGeneratedKeys() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsGroupBy.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsGroupBy() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsGroupBy() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsGroupByBeyondSelect.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsGroupByBeyondSelect() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsGroupByUnrelated.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsGroupByUnrelated() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsGroupByUnrelated() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsIntegrityEnhancementFacility.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsIntegrityEnhancementFacility() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsLikeEscapeClause.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsLikeEscapeClause() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsLimitedOuterJoins.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsLimitedOuterJoins() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMinimumSQLGrammar.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMinimumSQLGrammar() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMixedCaseIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMixedCaseIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMixedCaseQuotedIdentifiers.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMixedCaseQuotedIdentifiers() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMultipleOpenResults.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMultipleOpenResults() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMultipleOpenResults() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMultipleResultSets.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMultipleResultSets() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMultipleResultSets() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsMultipleTransactions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsMultipleTransactions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsMultipleTransactions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsNamedParameters.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsNamedParameters() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsNamedParameters() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsNonNullableColumns.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsNonNullableColumns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOpenCursorsAcrossCommit.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOpenCursorsAcrossCommit() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOpenCursorsAcrossRollback.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOpenCursorsAcrossRollback() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOpenStatementsAcrossCommit.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOpenStatementsAcrossCommit() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOpenStatementsAcrossRollback.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOpenStatementsAcrossRollback() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOrderByUnrelated.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOrderByUnrelated() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsOuterJoins.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsOuterJoins() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsOuterJoins() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsPositionedDelete.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsPositionedDelete() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsPositionedDelete() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsPositionedUpdate.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsPositionedUpdate() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsPositionedUpdate() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsResultSetConcurrency.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsResultSetConcurrency() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsResultSetHoldability.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsResultSetHoldability(int holdability)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsResultSetHoldability() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsResultSetType.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsResultSetType() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSavepoints.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSavepoints() throws SQLException {
		// Fixed answer, given without consulting the connection. Callers checking this before
		// setting a savepoint will skip savepoints.
		return false;
	}

	/**
	 * <p>
	 * Method supportsSchemasInDataManipulation.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSchemasInDataManipulation() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSchemasInIndexDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSchemasInIndexDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSchemasInPrivilegeDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSchemasInPrivilegeDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSchemasInProcedureCalls.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSchemasInProcedureCalls() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSchemasInTableDefinitions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSchemasInTableDefinitions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSelectForUpdate.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSelectForUpdate() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSelectForUpdate() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsStatementPooling.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsStatementPooling() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsStatementPooling() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsStoredFunctionsUsingCallSyntax.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsStoredFunctionsUsingCallSyntax() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsStoredProcedures.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsStoredProcedures() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSubqueriesInComparisons.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSubqueriesInComparisons() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSubqueriesInExists.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSubqueriesInExists() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSubqueriesInExists() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSubqueriesInIns.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSubqueriesInIns() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSubqueriesInIns() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsSubqueriesInQuantifieds.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsSubqueriesInQuantifieds() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsTableCorrelationNames.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsTableCorrelationNames() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsTableCorrelationNames() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsTransactionIsolationLevel.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsTransactionIsolationLevel(int level)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsTransactionIsolationLevel() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsTransactions.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsTransactions() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsTransactions() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsUnion.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsUnion() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsUnion() not yet implemented.");
	}

	/**
	 * <p>
	 * Method supportsUnionAll.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean supportsUnionAll() throws SQLException {
		throw new UnsupportedOperationException(
				"Method supportsUnionAll() not yet implemented.");
	}

	/**
	 * <p>
	 * Method unwrap.
	 * </p>
	 * 
	 * @param iface
	 *            a {@link java.lang.Class} object.
	 * @return a T object.
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException(
				"Method unwrap() not yet implemented.");
	}

	/**
	 * <p>
	 * Method updatesAreDetected.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean updatesAreDetected(int type) throws SQLException {
		throw new UnsupportedOperationException(
				"Method updatesAreDetected() not yet implemented.");
	}

	/**
	 * <p>
	 * Method usesLocalFilePerTable.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		throw new UnsupportedOperationException(
				"Method usesLocalFilePerTable() not yet implemented.");
	}

	/**
	 * <p>
	 * Method usesLocalFiles.
	 * </p>
	 * 
	 * @return boolean
	 * @throws SQLException
	 * @todo Implement this java.sql.DatabaseMetaData method
	 */
	public boolean usesLocalFiles() throws SQLException {
		throw new UnsupportedOperationException(
				"Method usesLocalFiles() not yet implemented.");
	}

	/**
	 * <p>
	 * Method writeExternal.
	 * </p>
	 * 
	 * @param out
	 *            a {@link java.io.ObjectOutput} object.
	 * @throws IOException
	 *             if any.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
	}
}
