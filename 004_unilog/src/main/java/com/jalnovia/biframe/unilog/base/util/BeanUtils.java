/*
 * Copies JavaBean properties by introspection. The readable properties of orig are indexed by
 * name. Each writable property of dest that has the same name and an assignable type then receives
 * the read value.
 */
package com.jalnovia.biframe.unilog.base.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BeanUtils {

	/**
	 * 将orig的属性值复制到dest的同名属性（参数顺序与commons-beanutils相同：目标在前，来源在后）。
	 * Every property orig can read and dest can write under the same name is copied, null values
	 * included; a property whose types do not fit is left as it is. Failures are raised unchecked.
	 */
	public static void copyProperties(Object dest, Object orig) {
		if (dest == null) {
			throw new IllegalArgumentException("No destination bean specified");
		}
		if (orig == null) {
			throw new IllegalArgumentException("No origin bean specified");
		}
		// Indexing by name lets each dest property find its source in one lookup.
		Map<String, PropertyDescriptor> readable = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor pd : getPropertyDescriptors(orig.getClass())) {
			if (pd.getReadMethod() != null) {
				readable.put(pd.getName(), pd);
			}
		}
		for (PropertyDescriptor target : getPropertyDescriptors(dest.getClass())) {
			Method writer = target.getWriteMethod();
			PropertyDescriptor source = readable.get(target.getName());
			// A read-only dest property, or a name that orig lacks, is skipped silently.
			if (writer == null || source == null) {
				continue;
			}
			Class<?> targetType = writer.getParameterTypes()[0];
			Class<?> sourceType = source.getReadMethod().getReturnType();
			// Types are compared after boxing but are not widened. An int getter feeds an Integer
			// setter, but an Integer getter into a long setter is skipped, because Long is not
			// assignable from Integer.
			if (!isAssignable(targetType, sourceType)) {
				continue;
			}
			try {
				Object value = source.getReadMethod().invoke(orig);
				// Passing null to a primitive setter would make invoke throw, so the target keeps
				// its current value instead.
				if (value == null && targetType.isPrimitive()) {
					continue;
				}
				writer.invoke(dest, value);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot copy property '" + target.getName() + "' from "
						+ orig.getClass().getName() + " to " + dest.getClass().getName(), e);
			}
		}
	}

	private static PropertyDescriptor[] getPropertyDescriptors(Class<?> clazz) {
		try {
			// Stopping at Object leaves out getClass, which would otherwise appear as a read-only
			// 'class' property.
			BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);
			return info.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new IllegalStateException("Cannot introspect " + clazz.getName(), e);
		}
	}

	private static boolean isAssignable(Class<?> targetType, Class<?> sourceType) {
		return wrap(targetType).isAssignableFrom(wrap(sourceType));
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == boolean.class) {
			return Boolean.class;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		}
		// Of the primitive types, only void.class reaches here.
		return type;
	}
}
