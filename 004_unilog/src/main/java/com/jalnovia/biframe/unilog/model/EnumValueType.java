/*
 * Hibernate user type for an enum stored as text. setParameterValues loads the enum class once.
 * Reads then call its static fromValue(String), and writes call getValue() on the instance; invoke
 * looks both up reflectively on each call. Values are compared by identity and never copied, since
 * isMutable declares them immutable.
 */
package com.jalnovia.biframe.unilog.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Maps a log enum (OperResultEnum, LogLevelEnum) to the text column holding its value: getValue()
 * is written, fromValue(String) reads it back. The enum class is the mapping parameter "enumClass".
 */
public class EnumValueType implements UserType, ParameterizedType {

	private Class enumClass;

	public void setParameterValues(Properties parameters) {
		try {
			enumClass = Class.forName(parameters.getProperty("enumClass"));
		} catch (ClassNotFoundException e) {
			throw new HibernateException("enum class not found: " + parameters.getProperty("enumClass"), e);
		}
	}

	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	public Class returnedClass() {
		return enumClass;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String value = rs.getString(names[0]);
		// wasNull is checked after getString, so a null column gives null without calling
		// fromValue.
		return rs.wasNull() ? null : invoke("fromValue", null, value);
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// getValue must return a String for this cast to succeed.
			st.setString(index, (String) invoke("getValue", value, null));
		}
	}

	private Object invoke(String name, Object target, String arg) {
		try {
			// A null arg selects the no-argument getValue on target; a non-null arg selects the
			// static fromValue(String) with no target.
			Method method = arg == null ? enumClass.getMethod(name) : enumClass.getMethod(name, String.class);
			return arg == null ? method.invoke(target) : method.invoke(null, arg);
		} catch (Exception e) {
			throw new HibernateException("cannot convert " + enumClass.getName() + " value", e);
		}
	}

	public boolean equals(Object x, Object y) {
		return x == y;
	}

	public int hashCode(Object x) {
		return x.hashCode();
	}

	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) {
		// Every enum is Serializable, so the cast holds for enum values.
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
