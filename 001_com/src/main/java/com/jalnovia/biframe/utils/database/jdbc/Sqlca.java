package com.jalnovia.biframe.utils.database.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs SQL text on one connection and reads the rows of the last query by column name.
 * <p>
 * Built on a ConnectionEx, the Sqlca owns the connection and closeAll() closes it. Built on a
 * java.sql.Connection (for example another Sqlca's getConnection()), closeAll() closes only the
 * statements and leaves the connection to its owner.
 * <p>
 * The getSql* helpers give SQL text for the database type, Oracle syntax unless the type is DB2.
 */
public class Sqlca {

	private static Log log = LogFactory.getLog(Sqlca.class);

	private ConnectionEx connectionEx;

	protected Connection connection;

	private final String dbmsType;

	private Statement statement;

	private Statement batchStatement;

	protected ResultSet resultSet;

	public Sqlca(ConnectionEx connectionEx) {
		if (connectionEx == null || connectionEx.getConnection() == null) {
			throw new IllegalArgumentException("an open ConnectionEx is required");
		}
		this.connectionEx = connectionEx;
		this.connection = connectionEx.getConnection();
		this.dbmsType = connectionEx.getDBMSType();
	}

	/**
	 * Works on a connection owned by the caller; closeAll() does not close it.
	 */
	public Sqlca(Connection connection) {
		if (connection == null) {
			throw new IllegalArgumentException("a connection is required");
		}
		this.connection = connection;
		this.dbmsType = ConnectionEx.dbmsTypeOf(connection);
	}

	public Connection getConnection() {
		return connection;
	}

	public String getDBMSType() {
		return dbmsType;
	}

	/**
	 * Runs one statement. After a query, next() and the getters read its rows; the rows of the
	 * previous query are closed.
	 */
	public void execute(String sql) throws SQLException {
		closeResultSet();
		if (statement == null) {
			statement = connection.createStatement();
		}
		if (log.isDebugEnabled()) {
			log.debug("execute: " + sql);
		}
		if (statement.execute(sql)) {
			resultSet = statement.getResultSet();
		}
	}

	/**
	 * Moves to the next row of the last query; false when there is none, or when the last statement
	 * was no query.
	 */
	public boolean next() throws SQLException {
		if (resultSet == null) {
			return false;
		}
		return resultSet.next();
	}

	/**
	 * The column's value as text, null for SQL NULL.
	 */
	public String getString(String column) throws SQLException {
		return currentRow().getString(column);
	}

	/**
	 * The column's value as int, 0 for SQL NULL.
	 */
	public int getInt(String column) throws SQLException {
		return currentRow().getInt(column);
	}

	/**
	 * The column's value as Integer, null for SQL NULL.
	 */
	public Integer getInteger(String column) throws SQLException {
		ResultSet rs = currentRow();
		int value = rs.getInt(column);
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	public Timestamp getTimestamp(String column) throws SQLException {
		return currentRow().getTimestamp(column);
	}

	/**
	 * The column's date and time (not cut to the day), null for SQL NULL.
	 */
	public Date getDate(String column) throws SQLException {
		Timestamp value = currentRow().getTimestamp(column);
		return value == null ? null : new Date(value.getTime());
	}

	/**
	 * Queues a statement for executeBatch(); the rows of the last query stay readable meanwhile.
	 */
	public void addBatch(String sql) throws SQLException {
		if (batchStatement == null) {
			batchStatement = connection.createStatement();
		}
		batchStatement.addBatch(sql);
	}

	/**
	 * Runs the queued statements; the update count of each, an empty array when none was queued.
	 */
	public int[] executeBatch() throws SQLException {
		if (batchStatement == null) {
			return new int[0];
		}
		int[] counts = batchStatement.executeBatch();
		batchStatement.clearBatch();
		return counts;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	/**
	 * Commits the work done since the last commit; with auto-commit on there is nothing to commit.
	 */
	public void commit() throws SQLException {
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
	}

	public void rollback() throws SQLException {
		if (!connection.getAutoCommit()) {
			connection.rollback();
		}
	}

	/**
	 * Closes rows and statements, and the connection when this Sqlca owns it. Errors are logged.
	 */
	public void closeAll() {
		closeResultSet();
		closeStatements();
		if (connectionEx != null) {
			connectionEx.close();
			connectionEx = null;
		}
	}

	/**
	 * A text value for a SQL string literal: single quotes doubled, null as the empty string.
	 */
	public String escapeString(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("'", "''");
	}

	/**
	 * SQL for the current date and time.
	 */
	public String getSql2DateTimeNow() {
		if (isDB2()) {
			return "CURRENT TIMESTAMP";
		}
		return "SYSDATE";
	}

	/**
	 * SQL for the given date and time (to the second), NULL for null.
	 */
	public String getSql2TimeStamp(Date date) {
		if (date == null) {
			return "NULL";
		}
		if (isDB2()) {
			return "TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(date) + "')";
		}
		return "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
				+ "','YYYY-MM-DD HH24:MI:SS')";
	}

	/**
	 * SQL for an integer expression as text, for example to compare it with a text column.
	 */
	public String getSql_intTochar(String expression) {
		if (isDB2()) {
			return "RTRIM(CHAR(" + expression + "))";
		}
		return "TO_CHAR(" + expression + ")";
	}

	/**
	 * SQL for a date expression as text in an Oracle-style format such as "YYYY-MM-DD" (MM month,
	 * MI minutes, HH24 hour; letter case does not matter).
	 */
	public String getSql_dateTochar(String expression, String format) {
		String pattern = escapeString(format.toUpperCase());
		if (isDB2()) {
			return "VARCHAR_FORMAT(" + expression + ",'" + pattern + "')";
		}
		return "TO_CHAR(" + expression + ",'" + pattern + "')";
	}

	/**
	 * SQL reading a date-time column as text "YYYY-MM-DD HH24:MI:SS", for getString.
	 */
	public String getSql2ColumnName(String column) {
		return getSql_dateTochar(column, "YYYY-MM-DD HH24:MI:SS");
	}

	/**
	 * The rows of page (from 1) of the query, pageSize rows a page, in the query's order.
	 */
	public String getPagedSql(String sql, int page, int pageSize) {
		int first = (Math.max(page, 1) - 1) * pageSize;
		int last = first + pageSize;
		if (isDB2()) {
			return "SELECT * FROM (SELECT ROW_.*, ROW_NUMBER() OVER() ROWNUM_ FROM (" + sql
					+ ") AS ROW_) AS PAGE_ WHERE ROWNUM_ > " + first + " AND ROWNUM_ <= " + last;
		}
		return "SELECT * FROM (SELECT ROW_.*, ROWNUM ROWNUM_ FROM (" + sql + ") ROW_ WHERE ROWNUM <= "
				+ last + ") WHERE ROWNUM_ > " + first;
	}

	protected boolean isDB2() {
		return ConnectionEx.DB2.equals(dbmsType);
	}

	/**
	 * The rows of the last query.
	 *
	 * @throws SQLException if the last statement was no query
	 */
	protected ResultSet currentRow() throws SQLException {
		if (resultSet == null) {
			throw new SQLException("no query has been run");
		}
		return resultSet;
	}

	protected void closeResultSet() {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				log.warn("cannot close the result set", e);
			}
			resultSet = null;
		}
	}

	protected void closeStatements() {
		statement = close(statement);
		batchStatement = close(batchStatement);
	}

	/**
	 * Closes stmt, if any; null, for the field that held it.
	 */
	protected <T extends Statement> T close(T stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				log.warn("cannot close the statement", e);
			}
		}
		return null;
	}
}
