/*
 * Builds SQL text for reading dimension tables, and looks up display names in fetched rows or in
 * an Ehcache cache. The context-based getSQL, getSQLTree and getSQLAll first pass the caller's
 * where through fixDimWhere, which splits off an order clause and merges the rest into a copy of
 * the DsContext. They then call addWhere, which appends parent-column equality or in-list
 * conditions. Char values are trimmed, quote-doubled and quoted, while other values go through
 * toNumberValue, which quotes anything not shaped like a number. createDimDataSQL aliases the
 * value column as DIMTABLE_VALUE_, and convertDimData relies on that alias to key each row's value
 * by its other columns.
 */
package com.jalnovia.biframe.dimtable.util;

import com.jalnovia.biframe.dimtable.model.DimTableInfo;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

public class DimTableUtil {
    
    private static Logger log = Logger.getLogger(DimTableUtil.class);
    
    /**
     * 生成一个标识符
     * @param prefix 前缀
     * @param length 标识符长度
     * @return
     */
    public static String generateKey(String prefix, int length) {
        // Math.random()*10000 truncates to 0..9999; adding five leading zeros and keeping the last
        // four characters zero-pads it, so 42 becomes 0000042 and then 0042.
        String random = "00000" + new Double(Math.random() * 10000).intValue();
        random = random.substring(random.length() - 4);

        StringBuffer randomStr = new StringBuffer(prefix);
        // 18 is the 14-digit timestamp plus the 4 random digits, and zeros fill the gap up to
        // length. For example, prefix JNDI with length 32 gets 32-4-18=10 zeros. If the prefix
        // plus 18 exceeds length, no zeros are added and the key is longer than length.
        for (int missLength = length - prefix.length() - 18; missLength > 0; missLength--) {
            randomStr.append("0");
        }
        randomStr.append(getCurrentTime());
        randomStr.append(random);
        return randomStr.toString();
    }

    /**
     * 生成jndi主键
     * @return
     */
    public static String getJndiKey() {
        return generateKey("JNDI", 32);
    }
    
    /**
     * 解析字符串
     * @param str
     * @return
     */
    public static String[] parseStr(String str) {
        // A null or separator-free string comes back as a one-element array holding it unchanged.
        String[] strs = {str};
        for (int i = 0; i < DimTableConstants.LIST_SEPARATOR.length; i++) {
            // Only the first separator found is used, so a,b;c splits into a,b and c. The test
            // indexOf > 0 ignores a separator in the first position, so ;a stays whole.
            if (str != null && str.indexOf(DimTableConstants.LIST_SEPARATOR[i]) > 0) {
                strs = str.split(DimTableConstants.LIST_SEPARATOR[i]);
                break;
            }
        }
        return strs;
    }
    
    /**
     * 将父字段（parent）变成字符串数组
     * @param value 父字段（parent），多个字段用（;）或（,）分割。
     * @return
     */
    public static String[] pidsToArray(String value) {
        
        if (StringUtils.hasText(value)) {
            // A semicolon takes precedence over a comma, and a space means neither, giving a
            // one-element array; blank input gives null. Unlike parseStr, a leading separator
            // counts here.
            Character delim = (value.indexOf(';') > -1) ? ';' : ((value
                    .indexOf(',') > -1) ? ',' : ' ');
            return (delim == ' ' ? new String[]{ value } : value.split(String
                    .valueOf(delim)));
        }
        return null;
    }
    
    /**
     * 获取活动维表信息SQL
     * @param dsContext
     * @param id
     * @return
     */
    public static String getSQL(DsContext dsContext, String id) {
        StringBuffer sb = new StringBuffer("select ");
        sb.append(dsContext.getValueCol());
        sb.append(" from ");
        sb.append(dsContext.getTable());
        sb.append(" where ");
        sb.append(dsContext.getCodeCol());
        sb.append("=");
        // Only the type char (any case) quotes the id. For example, value column name, table t,
        // code column id and id ' 7 ' give select name from t where id='7'.
        if ("char".equalsIgnoreCase(dsContext.getCodeColType())) {
            sb.append("'" + escapeQuotes(getTrimString(id)) + "'");
        } else {
            sb.append(toNumberValue(id));
        }
        // The context's own where is added after and, so it must be a bare condition without the
        // where keyword.
        if (StringUtils.hasText(dsContext.getWhere())) {
            sb.append(" and " + dsContext.getWhere());
        }
        
        return sb.toString();
    }
    
    /**
     * 获取活动维表信息SQL
     * @param dsContext
     * @return
     */
    public static String getSQL(DsContext dsContext, String where,
            String pValue, String pType) {
        
        // Works on the returned copy, which carries the merged condition and any split-off order
        // clause; the passed context is left unchanged.
        dsContext = fixDimWhere(dsContext, where);
        StringBuffer sb = new StringBuffer("select ");
        sb.append(dsContext.getCodeCol() + ",");
        sb.append(dsContext.getValueCol());
        sb.append(" from ");
        sb.append(dsContext.getTable());
        sb.append(" ");
        // addWhere always returns a clause starting with where, plus conditions on the parent
        // column when the context has one.
        sb.append(addWhere(dsContext.getWhere(), dsContext.getParentCol(),
                pValue, pType));
        
        if (null != dsContext.getOrderby()) {
            sb.append(" ");
            sb.append(dsContext.getOrderby());
        }
        
        return sb.toString();
    }
    
    /**
     * 获取活动维表信息SQL
     * @param dsContext
     * @return
     */
    public static String getSQLTree(DsContext dsContext, String where,
            String pValue, String pType) {
        
        dsContext = fixDimWhere(dsContext, where);
        StringBuffer sb = new StringBuffer("select ");
        sb.append(dsContext.getCodeCol());
        sb.append(", ");
        sb.append(dsContext.getValueCol());
        // Parent columns, split by parseStr and lowercased, become extra select columns, so each
        // row carries its parent values.
        if (dsContext.getParentCol() != null) {
            String[] pids = DimTableUtil.parseStr(dsContext.getParentCol());
            for (int i = 0; i < pids.length; i++) {
                sb.append(", ");
                sb.append(pids[i].trim().toLowerCase());
            }
        }
        sb.append(" from ");
        sb.append(dsContext.getTable());
        sb.append(" ");
        sb.append(addWhere(dsContext.getWhere(), dsContext.getParentCol(),
                pValue, pType));
        
        if (null != dsContext.getOrderby()) {
            sb.append(" ");
            sb.append(dsContext.getOrderby());
        }
        
        return sb.toString();
    }

    /**
     * 获取活动维表SQL
     * @param dsContext
     * @return
     */
    public static String getSQLAll(DsContext dsContext, String where,
            String pValue, String pType) {
        
        dsContext = fixDimWhere(dsContext, where);
        StringBuffer sb = new StringBuffer("select * from ");
        sb.append(dsContext.getTable());
        sb.append(" ");
        sb.append(addWhere(dsContext.getWhere(), dsContext.getParentCol(),
                pValue, pType));
        
        if (null != dsContext.getOrderby()) {
            sb.append(" ");
            sb.append(dsContext.getOrderby());
        }
        
        return sb.toString();
    }
    
    /**
     * 获取维表列表
     * @param tableName
     * @param idCol
     * @param idColType
     * @param nameCol
     * @param pids
     * @param list
     * @param key
     * @param where
     * @return
     */
    public static String getSQLForList(String tableName, String idCol,
            String idColType, String nameCol, String[] pids, List<Map> list,
            String key, String where) {
        
        StringBuffer sb = new StringBuffer("select ");
        sb.append(idCol.trim().toLowerCase());
        sb.append(",");
        sb.append(nameCol.trim().toLowerCase());
        if (pids != null) {
            for (int i = 0; i < pids.length; i++) {
                sb.append(",");
                sb.append(pids[i].trim().toLowerCase());
            }
        }
        sb.append(" from ");
        sb.append(tableName);
        sb.append(" ");
        // With no column given, addWhere only turns where into a where clause, so the following
        // and ... in always has something to attach to.
        sb.append(addWhere(where, null, null, null));
        sb.append(" and ");
        sb.append(idCol.trim().toLowerCase());
        sb.append(" in (");
        StringBuffer tempSB = new StringBuffer();
        // Rows without the key are skipped. For non-char ids a null value is skipped too; char ids
        // are trimmed, quote-escaped and quoted.
        for (Map m : list) {
            if (m.containsKey(key)) {
                if ("char".equalsIgnoreCase(idColType))
                    tempSB.append("'" + escapeQuotes(getTrimString(String.valueOf(m.get(key))))
                            + "',");
                else if (m.get(key) != null)
                    tempSB.append(toNumberValue(String.valueOf(m.get(key))) + ",");
            } else {
                continue;
            }

        }
        
        // Drops the trailing comma. If no row contributed, '' keeps the list well-formed: numeric
        // ids 1 and 2 give id in (1,2), and no ids give id in ('').
        if (tempSB.length() > 0) {
            tempSB.deleteCharAt(tempSB.length() - 1);
        } else {
            tempSB.append("''");
        }
        
        sb.append(tempSB);
        sb.append(")");
        return sb.toString();
    }
    
    // The condition goes into a copy: the context passed in may be the cached one of its dimId.
    private static DsContext fixDimWhere(DsContext context, String where) {
        DsContext dsContext = new DsContext();
        // Copies context's bean properties into the fresh instance, so the setters below touch
        // only the copy.
        BeanUtils.copyProperties(context, dsContext);
        if (null != where) {
            where = where.trim();
            
            // A where beginning with lowercase order plus a space is taken wholly as the order
            // clause and adds no condition; ORDER BY in capitals is not recognised.
            if (where.startsWith("order ")) {
                dsContext.setOrderby(where);
                where = null;
            } else {
                // Otherwise the first ' order ' after the start splits it: a=1 order by b gives
                // condition a=1 and order clause ' order by b'. An order clause found here
                // replaces the context's own.
                int index = where.indexOf(" order ");
                if (index > 0) {
                    String order = where.substring(index);
                    where = where.substring(0, index);
                    dsContext.setOrderby(order);
                }
            }
        }
        
        // A context without a where takes the caller's condition as it is, even null; otherwise a
        // non-empty caller condition is joined with and.
        if (null == dsContext.getWhere()) {
            dsContext.setWhere(where);
        } else if (StringUtil.isNotEmpty(where)) {
            dsContext
                    .setWhere((dsContext.getWhere() + " and " + where));
        }
        return dsContext;
    }
    
    /**
     * 在where条件上加入新的列条件（and col=value），列值类型由colType给出，
     * 多个列、值、类型用（;）分割。
     * @param where
     * @param colName
     * @param colValue
     * @param colType
     * @return
     */
    private static String addWhere(String where, String colName,
            String colValue, String colType) {
        StringBuffer sb = null;
        // A blank where becomes ' where 1=1', so later ' and' conditions always attach.
        if (null == where || where.trim().length() == 0) {
            sb = new StringBuffer(" where 1=1");
        } else {
            sb = new StringBuffer(where.trim());
            // A where already starting with where (any case) is kept; a bare condition gets '
            // where 1=1 and ' in front.
            if (!sb.toString().toLowerCase().startsWith("where ")) {
                sb.insert(0, " where 1=1 and ");
            }
        }

        StringBuffer colWhere = null;
        if (StringUtil.isNotEmpty(colName)) {
            colWhere = new StringBuffer();
            // Columns, types and values are split on ; and paired by position.
            String[] col = colName.split(";");
            String[] type = StringUtil.isEmpty(colType) ? new String[0]
                    : colType.split(";");
            String[] value = StringUtil.isEmpty(colValue) ? new String[0]
                    : colValue.split(";");
            // For several columns, only as many pairs as there are values are built, so columns
            // without a value get no condition, and empty column names are skipped. For example,
            // col a;b, value 1;x and type num;char give ' and a=1 and b='x''.
            if (col.length > 1) {
                int length = value.length < col.length ? value.length
                        : col.length;
                String[] tmpVal = new String[length];
                for (int i = 0; i < tmpVal.length; i++) {
                    tmpVal[i] = value[i];
                }
                for (int i = 0; i < tmpVal.length; i++) {
                    if ("".equals(col[i])) {
                        continue;
                    }
                    if (type.length > i && "char".equals(type[i])) {
                        colWhere.append(" and ").append(col[i]).append("='").append(
                                escapeQuotes(getTrimString(tmpVal[i]))).append("'");
                    } else {
                        colWhere.append(" and ").append(col[i]).append("=").append(
                                toNumberValue(tmpVal[i]));
                    }
                }
            } else {
                // With one column, colName is used whole and only the first ;-separated value
                // counts.
                colWhere.append(" and ");
                colWhere.append(colName);
                if (value.length > 0) {
                    colValue = value[0];
                    // A comma after the first character turns the condition into an in list.
                    if (colValue.indexOf(",") > 0) {
                        colWhere.append(" in (");
                    } else {
                        colWhere.append("=");
                    }
                    // colType is compared whole here. The value is escaped as one string and each
                    // comma becomes ',', so x,y gives in ('x','y'); items are not trimmed one by
                    // one, so x, y gives 'x',' y'.
                    if ("char".equals(colType)) {
                        colWhere.append("'");
                        colWhere.append(escapeQuotes(getTrimString(colValue))
                                .replace(",", "','"));
                        colWhere.append("'");
                    } else {
                        // The limit -1 keeps empty items, and toNumberValue trims each one and
                        // quotes non-numbers, so 1,,a gives in (1,'','a').
                        String[] items = getTrimString(colValue).split(",", -1);
                        for (int k = 0; k < items.length; k++) {
                            if (k > 0) {
                                colWhere.append(",");
                            }
                            colWhere.append(toNumberValue(items[k]));
                        }
                    }
                    if (colValue.indexOf(",") > 0) {
                        colWhere.append(")");
                    }
                } else {
                    colWhere.append(" is null");
                }
            }
            sb.append(colWhere);
        }

        return sb.toString();
    }


    /**
     * 获取yyyyMMddHHmmss格式当前时间
     * @return
     */
    public static String getCurrentTime() {
        // Creating a formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The result is 14 digits in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date());
    }

    public static boolean isTrimEquals(String o1, String o2) {
        // Two nulls count as equal; a single null is unequal to anything.
        if (o1 != null && o2 != null) {
            return o1.trim().equals(o2.trim());
        } else {
            return o1 == o2;
        }
    }

    public static boolean isTrimEqualsIgnoreCase(String o1, String o2) {
        if (o1 != null && o2 != null) {
            return o1.trim().equalsIgnoreCase(o2.trim());
        } else {
            return o1 == o2;
        }
    }

    public static String getTrimString(String str) {
        return str == null ? null : str.trim();
    }

    private static String escapeQuotes(String str) {
        // Doubles single quotes so the text stays inside an SQL string literal: O'Brien becomes
        // O''Brien.
        return str == null ? null : str.replace("'", "''");
    }

    private static String toNumberValue(String str) {
        String s = getTrimString(str);
        // A trimmed value shaped like a number (12, 1., .5 or -3e4) goes out bare, and anything
        // else becomes an escaped literal, so abc gives 'abc'. Null is returned as null, which
        // StringBuffer appends as the text null.
        if (s == null
                || s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return s;
        }
        return "'" + escapeQuotes(s) + "'";
    }

    /**
     * 从列表中获取与id及父字段值都匹配的名称
     * @param list
     * @param id
     * @param idCol
     * @param nameCol
     * @param pIds
     * @param pValues
     * @return
     */
    public static String getNameFromList(List<Map> list, String id,
            String idCol, String nameCol, String[] pIds, String[] pValues) {
        String name = null;
        String value = "";
        outer:
        for (Map map : list) {
            // Uses the exact key; a missing or null id becomes the text null before comparing.
            value = String.valueOf(map.get(idCol));
            // With parent columns, the first row matching the id and every parent value by
            // position wins, and pValues needs at least as many entries as pIds. The result is
            // null when no row matches.
            if (pIds != null && pIds.length > 0) {
                if (isTrimEquals(value, id)) {
                    log.debug("-------------map=" + map);
                    for (int i = 0; i < pIds.length; i++) {
                        if (!isTrimEquals(String.valueOf(map.get(pIds[i])),
                                pValues[i])) {
                            continue outer;
                        }
                    }
                    name = String.valueOf(map.get(nameCol));
                    log.debug("-------------name=" + name);
                    break;
                }
            } else {
                if (isTrimEquals(value, id)) {
                    name = String.valueOf(map.get(nameCol));
                    log.debug("-------------name=" + name);
                    break;
                }
            }
        }
        return name;
    }
    
    /**
     * Scans the cache in two passes: elements held in memory first, with keys on disk set aside
     * and read only if no memory match is found. Keys are read in upper, lower or given case
     * through getValueFromMap, and the first match's name is returned; the result is null if
     * nothing matches or the cache is null.
     */
    public static String getNameFromCache(Cache tableCache, String id,
            String idCol, String nameCol, String[] pIds, String[] pValues) {
        
        boolean found = false;
        String name = null;
        String value = "";
        if (tableCache != null) {
            List list = tableCache.getKeys();
            List keyOnDiskList = new ArrayList();
            outer:
            for (Object key : list) {
                //优先读内存的
                if (!tableCache.isElementInMemory(key)) {
                    keyOnDiskList.add(key);
                    continue;
                }
                
                Map map = (Map) tableCache.get(key).getObjectValue();
                value = String.valueOf(DimTableUtil.getValueFromMap(idCol, map));
                if (pIds != null && pIds.length > 0) {
                    if (isTrimEquals(value, id)) {
                        log.debug("-------------map=" + map);
                        for (int i = 0; i < pIds.length; i++) {
                            // Parent values compare ignoring case here. A missing pValues entry is
                            // treated as null, which never equals the non-null result of
                            // String.valueOf, so that row is skipped.
                            if (!isTrimEqualsIgnoreCase(String
                                    .valueOf(DimTableUtil.getValueFromMap(
                                            pIds[i], map)), pValues.length < i + 1 ? null
                                            : pValues[i])) {
                                continue outer;
                            }
                        }
                        name = String
                                .valueOf(DimTableUtil.getValueFromMap(nameCol,
                                        map));
                        found = true;
                        // 使用get刷新了缓存
                        tableCache.get(key);
                        log.debug("-------------name=" + name);
                        break;
                    }
                } else {
                    if (isTrimEquals(value, id)) {
                        name = String
                                .valueOf(DimTableUtil.getValueFromMap(nameCol,
                                        map));
                        found = true;
                        tableCache.get(key);
                        log.debug("-------------name=" + name);
                        break;
                    }
                }
            }
            
            if (!found) {
                outer:
                for (Object key : keyOnDiskList) {
                    Map map = (Map) tableCache.get(key).getObjectValue();
                    value = String
                            .valueOf(DimTableUtil.getValueFromMap(idCol, map));
                    if (pIds != null && pIds.length > 0) {
                        if (isTrimEquals(value, id)) {
                            log.debug("-------------map=" + map);
                            for (int i = 0; i < pIds.length; i++) {
                                // The disk pass compares parent values case-sensitively, unlike
                                // the memory pass.
                                if (!isTrimEquals(String
                                        .valueOf(DimTableUtil.getValueFromMap(
                                                pIds[i], map)), pValues.length < i + 1 ? null
                                                : pValues[i])) {
                                    continue outer;
                                }
                            }
                            name = String.valueOf(DimTableUtil.getValueFromMap(
                                    nameCol, map));
                            found = true;
                            // 使用get刷新了缓存
                            tableCache.get(key);
                            log.debug("-------------name=" + name);
                            break;
                        }
                    } else {
                        if (isTrimEquals(value, id)) {
                            name = String.valueOf(DimTableUtil.getValueFromMap(
                                    nameCol, map));
                            found = true;
                            tableCache.get(key);
                            log.debug("-------------name=" + name);
                            break;
                        }
                    }
                }
            }
        }

        return name;
    }
    /**
     * 不区分大小写获取Map中的Value
     * @param key
     * @param map
     * @return
     */
    private static Object getValueFromMap(String key, Map map) {
        // A key stored with a null value looks the same as a missing one and falls through to the
        // next spelling.
        Object keyValue = map.get(key.toUpperCase());
        if (keyValue == null) {
            keyValue = map.get(key.toLowerCase());
        }
        if (keyValue == null) {
            keyValue = map.get(key);
        }
        return keyValue;
    }
    
    /**
     * 生成查询全部维表值的SQL
     * @param info
     * @return
     */
    public static String createDimDataSQL(DimTableInfo info, String otherWhere){
    	StringBuffer sql = new StringBuffer();
    	sql.append("select ");
    	// Parent columns come first, then the code, then the value aliased DIMTABLE_VALUE_. For
    	// example, parent p1;p2, code c, value v and table t give select p1,p2,c,v as
    	// DIMTABLE_VALUE_ from t where 1=1.
    	String[] pids = DimTableUtil.pidsToArray(info.getParent());
    	if (pids != null && pids.length != 0) {
            for (int i = 0; i < pids.length; i++) {
            	sql.append(pids[i]).append(',');
            }
        }
    	sql.append(info.getCode()).append(',');
    	sql.append(info.getValue()).append(" as DIMTABLE_VALUE_");
    	sql.append(" from ").append(info.getTableName());
    	sql.append(" where 1=1");
        // otherWhere goes before the table's own where, each after and, so both must be bare
        // conditions.
        if(StringUtils.hasText(otherWhere)){
            sql.append(" and ").append(otherWhere);
        }
    	if(StringUtils.hasText(info.getWhere())){
    		sql.append(" and ");
    		sql.append(info.getWhere());
    	}

    	log.info("dimData SQL : " + sql);
    	
    	return sql.toString();
    }
    
    public static Map convertDimData(List data) {        

        HashMap dimData = new HashMap();
        if (data.isEmpty()) {
        	return dimData;
        }
        	
        // Column names come from the first row's key set, so their order follows that map's
        // iteration order, and every row is read with these names.
        String cols[] = (String[]) ((Map) data.get(0)).keySet().toArray(new String[0]);
        
        for(int i = 0; i < data.size(); i++){
        	Map oneData = (Map)data.get(i);
        	String key = null;
        	String value = null;
	        for( int j = 0; j < cols.length; j++){
	        	
	        	// The alias is matched ignoring case, so it is found however the result map spells
	        	// it.
	        	if(cols[j].equalsIgnoreCase("dimtable_value_")){
	        		Object o = oneData.get(cols[j]);  
	        		value = o==null?null:o.toString();
	        	}else{
	        		String idValue = String.valueOf(oneData.get(cols[j])); 
	        		// All other columns form the key in column order, joined by ^$^, so p1 A and c
	        		// 7 give A^$^7. A null becomes the text null, and a later row with the same
	        		// key overwrites an earlier one.
	        		key = key==null ? idValue : key+"^$^"+idValue;
	        	}        	
	        }
	        
			dimData.put(key, value);
        }
        
		// More than two columns means parent columns are present. The first cols.length-1 names
		// are stored comma-joined under <ParentColume>, so P1,C,DIMTABLE_VALUE_ gives P1,C; this
		// leaves out the value column only when it comes last.
		if (cols.length > 2) {
			StringBuffer idCols = new StringBuffer();
			for (int i = 0; i < cols.length-1; i++) {
				idCols.append(cols[i]+",");
			}
			idCols.setLength(idCols.length()-1);
	        dimData.put("<ParentColume>", idCols.toString());
		}
        
    	return dimData;
    
    }
}
