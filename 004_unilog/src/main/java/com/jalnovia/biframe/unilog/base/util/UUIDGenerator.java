/*
 * Produces a hexadecimal UUID string by calling Hibernate's UUIDHexGenerator with no session and
 * no entity.
 */
package com.jalnovia.biframe.unilog.base.util;

import org.hibernate.id.UUIDHexGenerator;

public class UUIDGenerator {

	/**
	 * 利用Hibernate提供的HexUUID生成器来实现
	 * 
	 * @return UUID
	 */
	public static String generateHibernateHexUUID() {
		return new UUIDHexGenerator().generate(null, null).toString();
	}

}
