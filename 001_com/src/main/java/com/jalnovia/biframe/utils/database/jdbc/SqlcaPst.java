package com.jalnovia.biframe.utils.database.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Sqlca for SQL with "?" parameters: setSql(sql), the set* methods (parameters counted from 1),
 * then execute(). execute(String) of Sqlca still runs SQL text without parameters.
 */
public class SqlcaPst extends Sqlca {

	private static Log log = LogFactory.getLog(SqlcaPst.class);

	private PreparedStatement preparedStatement;

	private String sql;

	public SqlcaPst(ConnectionEx connectionEx) {
		super(connectionEx);
	}

	/**
	 * Prepares the statement the set* methods and execute() work on; the rows of the last query are
	 * closed.
	 */
	public void setSql(String sql) throws SQLException {
		closeResultSet();
		preparedStatement = close(preparedStatement);
		this.sql = sql;
		preparedStatement = connection.prepareStatement(sql);
	}

	public void setString(int index, String value) throws SQLException {
		prepared().setString(index, value);
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		prepared().setTimestamp(index, value);
	}

	public void setInteger(int index, int value) throws SQLException {
		prepared().setInt(index, value);
	}

	/**
	 * Binds value, or SQL NULL for null.
	 */
	public void setInteger(int index, Integer value) throws SQLException {
		if (value == null) {
			prepared().setNull(index, Types.INTEGER);
		} else {
			prepared().setInt(index, value.intValue());
		}
	}

	/**
	 * Binds the integer written in value, or SQL NULL for null or blank text.
	 *
	 * @throws NumberFormatException if value is no integer
	 */
	public void setInteger(int index, String value) throws SQLException {
		if (value == null || value.trim().length() == 0) {
			prepared().setNull(index, Types.INTEGER);
		} else {
			prepared().setInt(index, Integer.parseInt(value.trim()));
		}
	}

	/**
	 * Runs the statement given to setSql with the values bound so far. After a query, next() and
	 * the getters read its rows.
	 */
	public void execute() throws SQLException {
		PreparedStatement stmt = prepared();
		closeResultSet();
		if (log.isDebugEnabled()) {
			log.debug("execute: " + sql);
		}
		if (stmt.execute()) {
			resultSet = stmt.getResultSet();
		}
	}

	public void closeAll() {
		closeResultSet();
		preparedStatement = close(preparedStatement);
		super.closeAll();
	}

	private PreparedStatement prepared() throws SQLException {
		if (preparedStatement == null) {
			throw new SQLException("no SQL set: call setSql first");
		}
		return preparedStatement;
	}
}
