package com.jalnovia.biframe.utils.database.jdbc;

import com.jalnovia.biframe.utils.spring.SystemServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One open JDBC connection, with the type of database behind it ("ORACLE", "DB2", ...).
 * <p>
 * ConnectionEx() takes the connection from the application's data source, the Spring bean
 * "dataSource". Its database type is the setting DBMS_TYPE of config/database.properties on the
 * class path.
 * <p>
 * ConnectionEx(name, configFile, key) reads configFile, a UTF-8 properties file on the class path.
 * The value of key there is either a JDBC URL ("jdbc:..."), completed by key.DRIVER, key.USER and
 * key.PASSWORD and pooled under name, or the name of a DataSource bean of the application. The
 * database type is key.DBMS_TYPE, else DBMS_TYPE of config/database.properties.
 * <p>
 * Without a type setting the type is taken from the JDBC driver's product name.
 */
public class ConnectionEx {

	private static Log log = LogFactory.getLog(ConnectionEx.class);

	public static final String ORACLE = "ORACLE";

	public static final String DB2 = "DB2";

	private static final String DEFAULT_DATASOURCE_BEAN = "dataSource";

	private static final String SETTINGS_FILE = "config/database.properties";

	private static final String DBMS_TYPE = "DBMS_TYPE";

	/** Pools built from settings files, by name, file and key. */
	private static final Map<String, DataSource> pools = new HashMap<String, DataSource>();

	private static volatile Properties settings;

	private Connection connection;

	private final String dbmsType;

	public ConnectionEx() throws SQLException {
		DataSource dataSource = (DataSource) SystemServiceLocator.getInstance().getService(DEFAULT_DATASOURCE_BEAN);
		this.connection = dataSource.getConnection();
		this.dbmsType = resolveDbmsType(getSettings().getProperty(DBMS_TYPE), connection);
	}

	/**
	 * @param name the name the connection pool is kept under, for example "portal"
	 * @param configFile class-path properties file, for example "config/aibi_portal/portal.properties"
	 * @param key the entry of configFile naming the database, for example "JDBC_AIOMNI_PORTAL"
	 */
	public ConnectionEx(String name, String configFile, String key) throws SQLException {
		Properties props = loadProperties(configFile);
		if (props == null) {
			throw new SQLException("connection " + name + ": settings file " + configFile + " not found on the class path");
		}
		String value = trim(props.getProperty(key));
		if (value == null || value.length() == 0) {
			throw new SQLException("connection " + name + ": no entry " + key + " in " + configFile);
		}
		DataSource dataSource;
		if (value.startsWith("jdbc:")) {
			dataSource = getPool(name, configFile, key, value, props);
		} else {
			dataSource = (DataSource) SystemServiceLocator.getInstance().getService(value);
		}
		this.connection = dataSource.getConnection();
		String type = trim(props.getProperty(key + "." + DBMS_TYPE));
		if (type == null || type.length() == 0) {
			type = getSettings().getProperty(DBMS_TYPE);
		}
		this.dbmsType = resolveDbmsType(type, connection);
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * The database type in upper case, "ORACLE" or "DB2" for the databases the SQL helpers of Sqlca
	 * know.
	 */
	public String getDBMSType() {
		return dbmsType;
	}

	/**
	 * Closes the connection (returns it to its pool). Uncommitted work of a connection left in
	 * manual-commit mode is rolled back first.
	 */
	public void close() {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.isClosed() && !connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			log.warn("cannot reset the connection before closing it", e);
		}
		try {
			connection.close();
		} catch (SQLException e) {
			log.warn("cannot close the connection", e);
		}
		connection = null;
	}

	/**
	 * The database type of a connection obtained elsewhere: the DBMS_TYPE setting, else the JDBC
	 * product name.
	 */
	static String dbmsTypeOf(Connection connection) {
		return resolveDbmsType(getSettings().getProperty(DBMS_TYPE), connection);
	}

	private static String resolveDbmsType(String setting, Connection connection) {
		String type = trim(setting);
		if (type != null && type.length() > 0) {
			return type.toUpperCase();
		}
		try {
			DatabaseMetaData meta = connection.getMetaData();
			String product = meta.getDatabaseProductName().toUpperCase();
			if (product.indexOf(ORACLE) >= 0) {
				return ORACLE;
			}
			if (product.startsWith(DB2)) {
				return DB2;
			}
			return product;
		} catch (SQLException e) {
			log.warn("cannot read the database product name", e);
			return ORACLE;
		}
	}

	private static DataSource getPool(String name, String configFile, String key, String url, Properties props) {
		String poolKey = name + "|" + configFile + "|" + key;
		synchronized (pools) {
			DataSource pool = pools.get(poolKey);
			if (pool == null) {
				BasicDataSource ds = new BasicDataSource();
				ds.setUrl(url);
				String driver = trim(props.getProperty(key + ".DRIVER"));
				if (driver != null && driver.length() > 0) {
					ds.setDriverClassName(driver);
				}
				ds.setUsername(trim(props.getProperty(key + ".USER")));
				ds.setPassword(trim(props.getProperty(key + ".PASSWORD")));
				ds.setDefaultAutoCommit(true);
				pool = ds;
				pools.put(poolKey, pool);
				log.info("connection pool " + name + " for " + key + " of " + configFile + ": " + url);
			}
			return pool;
		}
	}

	private static Properties getSettings() {
		Properties props = settings;
		if (props == null) {
			props = loadProperties(SETTINGS_FILE);
			if (props == null) {
				log.info(SETTINGS_FILE + " not found; the database type comes from the JDBC driver");
				props = new Properties();
			}
			settings = props;
		}
		return props;
	}

	private static Properties loadProperties(String path) {
		String name = path.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ConnectionEx.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			Properties props = new Properties();
			props.load(new InputStreamReader(in, "UTF-8"));
			return props;
		} catch (IOException e) {
			log.error("cannot read " + path, e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.warn("cannot close " + path, e);
			}
		}
	}

	private static String trim(String value) {
		return value == null ? null : value.trim();
	}
}
