package com.jalnovia.biframe.common.cache;

/**
 * Chooses cached objects: match returns true for each object to keep.
 */
public abstract class CacheFilter {

	public abstract boolean match(Object obj);
}
