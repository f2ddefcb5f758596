/*
 * Looks up messages in bundles read from i18n/<bundle>.properties as UTF-8 on the class path. Each
 * bundle's Properties is cached in a concurrent map on first use, and any key the bundle lacks is
 * answered with the key itself.
 */
package com.jalnovia.biframe.utils.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Messages of the bundles i18n/&lt;bundle&gt;.properties (UTF-8) on the class path, each read once.
 */
public class LocaleUtil {

	private static Log log = LogFactory.getLog(LocaleUtil.class);

	private static final ConcurrentMap<String, Properties> bundles = new ConcurrentHashMap<String, Properties>();

	private LocaleUtil() {
	}

	/**
	 * The message under key in the bundle; the key itself when the bundle or the key is missing.
	 */
	public static String getLocaleMessage(String bundle, String key) {
		// A null key gives null, not the key.
		if (key == null) {
			return null;
		}
		String message = getBundle(bundle).getProperty(key);
		if (message == null) {
			log.warn("no message " + key + " in bundle " + bundle);
			return key;
		}
		return message;
	}

	private static Properties getBundle(String bundle) {
		Properties props = bundles.get(bundle);
		if (props == null) {
			props = load(bundle);
			// If two threads load the same bundle at once, both read it, but putIfAbsent keeps
			// only the first, so every caller shares one Properties.
			Properties known = bundles.putIfAbsent(bundle, props);
			if (known != null) {
				props = known;
			}
		}
		return props;
	}

	private static Properties load(String bundle) {
		String path = "i18n/" + bundle + ".properties";
		Properties props = new Properties();
		// The thread's context loader comes first; this class's own loader is used only when the
		// thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = LocaleUtil.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(path);
		if (in == null) {
			log.warn("message bundle " + path + " not found on the class path");
			// The empty Properties is cached by getBundle, so a missing bundle is not looked for
			// again and every key falls back to itself.
			return props;
		}
		try {
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// The read error is only logged, and the properties read so far are still cached and
			// returned.
			log.error("cannot read message bundle " + path, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.warn("cannot close " + path, e);
			}
		}
		return props;
	}
}
