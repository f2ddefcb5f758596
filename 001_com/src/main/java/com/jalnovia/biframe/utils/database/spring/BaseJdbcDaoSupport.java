package com.jalnovia.biframe.utils.database.spring;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Plain SQL on a data source found in JNDI by name.
 * <p>
 * Set jndiName, then call verifyJNDI (or setDataSource(getDataSourceFromJndi(name))) before the
 * queries; verifyJNDI looks the name up again on every call, so one instance can serve several
 * names in turn. A query on an instance without a data source looks up jndiName itself. A name
 * without a "java:" prefix is looked up under "java:comp/env/" first, then as it is.
 * <p>
 * Rows come back as maps whose keys keep the column order and ignore case. When curEncoding names
 * a character set, text read back is taken as that set's bytes carried in ISO-8859-1 characters (as
 * old databases holding, for example, GBK text in a single-byte character set give it) and decoded;
 * text with characters above U+00FF is already decoded and left alone. A blank curEncoding changes
 * nothing.
 */
public class BaseJdbcDaoSupport extends JdbcDaoSupport {

	private static Log log = LogFactory.getLog(BaseJdbcDaoSupport.class);

	private static final String ENC_PREFIX = "java:comp/env/";

	private static final String ROW_NUM_COL = "PAGE_ROW_NUM__";

	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	private String jndiName;

	private String curEncoding;

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getCurEncoding() {
		return curEncoding;
	}

	public void setCurEncoding(String curEncoding) {
		this.curEncoding = curEncoding;
	}

	/**
	 * The DataSource bound in JNDI under name (see the class comment for the names tried).
	 */
	public DataSource getDataSourceFromJndi(String name) throws NamingException {
		if (name == null || name.trim().length() == 0) {
			throw new NamingException("no JNDI name given");
		}
		name = name.trim();
		InitialContext ctx = new InitialContext();
		try {
			Object found = null;
			if (!name.startsWith("java:")) {
				try {
					found = ctx.lookup(ENC_PREFIX + name);
				} catch (NamingException e) {
					log.debug(ENC_PREFIX + name + " not bound, trying " + name);
				}
			}
			if (found == null) {
				found = ctx.lookup(name);
			}
			if (!(found instanceof DataSource)) {
				throw new NamingException(name + " is bound to " + found + ", not to a DataSource");
			}
			return (DataSource) found;
		} finally {
			ctx.close();
		}
	}

	/**
	 * Looks up the data source named jndiName and uses it for the next queries. Returns false, and
	 * logs why, when it cannot be found; sql is named in that log.
	 */
	public boolean verifyJNDI(String sql) {
		try {
			setDataSource(getDataSourceFromJndi(jndiName));
			return true;
		} catch (NamingException e) {
			log.warn("data source [" + jndiName + "] not available (" + e + "), not run: " + sql);
			return false;
		}
	}

	/**
	 * The rows of sql, each a map of column label to value.
	 */
	public List<Map<String, Object>> queryForList(String sql) throws DataAccessException {
		return decode(template().queryForList(sql));
	}

	/**
	 * The number of rows of table.
	 */
	public int queryForCountByTable(String table) throws DataAccessException {
		Long count = template().queryForObject("select count(*) from " + table, Long.class);
		return count == null ? 0 : count.intValue();
	}

	/**
	 * One page of the rows of sql: pageSize rows from row page * pageSize (pages counted from 0).
	 * The paging is written for the database found behind the data source: ROWNUM on Oracle,
	 * ROW_NUMBER() on DB2, OFFSET ... FETCH elsewhere (such as the H2 stand-in).
	 */
	public List<Map<String, Object>> queryPageList(String sql, int page, int pageSize) throws DataAccessException {
		if (page < 0 || pageSize < 1) {
			throw new IllegalArgumentException("bad page " + page + " of size " + pageSize);
		}
		JdbcTemplate jdbc = template();
		String product = jdbc.execute(new ConnectionCallback<String>() {
			public String doInConnection(Connection con) throws SQLException {
				return con.getMetaData().getDatabaseProductName();
			}
		});
		product = product == null ? "" : product.toLowerCase(Locale.ENGLISH);
		int first = page * pageSize;
		List<Map<String, Object>> rows;
		if (product.indexOf("oracle") >= 0) {
			rows = jdbc.queryForList("select * from (select page_.*, rownum " + ROW_NUM_COL + " from (" + sql
					+ ") page_ where rownum <= ?) where " + ROW_NUM_COL + " > ?", first + pageSize, first);
		} else if (product.indexOf("db2") >= 0) {
			rows = jdbc.queryForList("select * from (select page_.*, row_number() over() " + ROW_NUM_COL + " from ("
					+ sql + ") page_) page2_ where " + ROW_NUM_COL + " > ? and " + ROW_NUM_COL + " <= ?", first,
					first + pageSize);
		} else {
			rows = jdbc.queryForList(sql + " offset ? rows fetch next ? rows only", first, pageSize);
		}
		for (Map<String, Object> row : rows) {
			row.remove(ROW_NUM_COL);
		}
		return decode(rows);
	}

	/**
	 * The columns of sql with their types, "col1:type1,col2:type2,...", names and types in lower
	 * case. Numeric columns have the type "number" whatever the database calls them; the others
	 * have the database's type name.
	 */
	public String getSqlColumnType(String sql) throws SQLException {
		DataSource ds = template().getDataSource();
		Connection con = DataSourceUtils.doGetConnection(ds);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				if (i > 1) {
					sb.append(',');
				}
				sb.append(JdbcUtils.lookupColumnName(meta, i).toLowerCase(Locale.ENGLISH)).append(':');
				switch (meta.getColumnType(i)) {
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					sb.append("number");
					break;
				default:
					sb.append(String.valueOf(meta.getColumnTypeName(i)).toLowerCase(Locale.ENGLISH));
				}
			}
			return sb.toString();
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			DataSourceUtils.releaseConnection(con, ds);
		}
	}

	private JdbcTemplate template() {
		if (getJdbcTemplate() == null) {
			try {
				setDataSource(getDataSourceFromJndi(jndiName));
			} catch (NamingException e) {
				throw new DataAccessResourceFailureException("data source [" + jndiName + "] not available", e);
			}
		}
		return getJdbcTemplate();
	}

	private List<Map<String, Object>> decode(List<Map<String, Object>> rows) {
		Charset charset = null;
		if (curEncoding != null && curEncoding.trim().length() > 0) {
			try {
				charset = Charset.forName(curEncoding.trim());
			} catch (IllegalArgumentException e) {
				log.warn("unknown encoding [" + curEncoding + "] of data source [" + jndiName + "], text left as read");
			}
		}
		if (charset == null || ISO_8859_1.equals(charset)) {
			return rows;
		}
		for (Map<String, Object> row : rows) {
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				if (entry.getValue() instanceof String) {
					entry.setValue(decode((String) entry.getValue(), charset));
				}
			}
		}
		return rows;
	}

	private static String decode(String text, Charset charset) {
		boolean high = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0xFF) {
				return text;
			}
			if (c >= 0x80) {
				high = true;
			}
		}
		return high ? new String(text.getBytes(ISO_8859_1), charset) : text;
	}
}
