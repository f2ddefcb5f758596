/*
 * Holds the query-all marker and its user-prefixed form, which evaluates to "user_-1".
 */
package com.jalnovia.biframe.unilog.base.constants;

public class UIConstants {
    public static final String QUERY_ALL = "-1";//查询全部

    public static final String QUERY_ALL_USER = "user_" + QUERY_ALL;
}
