package com.jalnovia.biframe.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings read from properties files (UTF-8) registered under a key.
 * <p>
 * addConfFileName loads the file at once; registering a key again reloads it. The path is a file
 * path, usually the real path of a file under WEB-INF/classes. When no file is there, the file is
 * taken from the class path instead: the part of the path after "WEB-INF/classes/", or the whole
 * path. Values are trimmed.
 */
public class Configure {

	private static Log log = LogFactory.getLog(Configure.class);

	private static final String CLASSES_DIR = "WEB-INF/classes/";

	private static final Configure instance = new Configure();

	private final Map<String, Properties> files = new LinkedHashMap<String, Properties>();

	private Configure() {
	}

	public static Configure getInstance() {
		return instance;
	}

	public void addConfFileName(String key, String path) {
		if (key == null || path == null) {
			throw new IllegalArgumentException("configuration key and path are required, got " + key + ", " + path);
		}
		Properties props = load(path);
		synchronized (files) {
			files.put(key, props);
		}
		log.debug("configuration " + key + " loaded from " + path);
	}

	/**
	 * The value of key in the first registered file that has it, or null.
	 */
	public String getProperty(String key) {
		List<Properties> all;
		synchronized (files) {
			all = new ArrayList<Properties>(files.values());
		}
		for (Properties props : all) {
			String value = props.getProperty(key);
			if (value != null) {
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * The value of key in the file registered under fileKey, or null if the file lacks it.
	 *
	 * @throws IllegalStateException if no file is registered under fileKey
	 */
	public String getProperty(String fileKey, String key) {
		Properties props;
		synchronized (files) {
			props = files.get(fileKey);
		}
		if (props == null) {
			throw new IllegalStateException("no configuration file registered as " + fileKey);
		}
		String value = props.getProperty(key);
		return value == null ? null : value.trim();
	}

	private Properties load(String path) {
		InputStream in = null;
		try {
			File file = new File(path);
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				String name = path.replace('\\', '/');
				int pos = name.lastIndexOf(CLASSES_DIR);
				name = pos >= 0 ? name.substring(pos + CLASSES_DIR.length()) : name;
				while (name.startsWith("/")) {
					name = name.substring(1);
				}
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader == null) {
					loader = Configure.class.getClassLoader();
				}
				in = loader.getResourceAsStream(name);
				if (in == null) {
					throw new IllegalArgumentException("configuration file not found: " + path);
				}
				log.debug(path + " is no file, read " + name + " from the class path");
			}
			Properties props = new Properties();
			props.load(new InputStreamReader(in, "UTF-8"));
			return props;
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read configuration file " + path, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.warn("cannot close " + path, e);
				}
			}
		}
	}
}
