/*
 * Turns code values in query-result rows into display names using dimension-table data, read from
 * DimTableCacheServiceImpl2 when cached or else queried through a JNDI data source opened per
 * call. transList returns names as a parallel array, while transOneCol and transMulCol rewrite row
 * maps in place through transOneData, which keeps each original value under a "<ValuesCopy>" entry
 * so hierarchical dimensions can build composite keys from parent columns. getNotCacheData fetches
 * only the codes found in the rows, splitting the IN filter into OR'd groups of at most MAXIN
 * values. The class also saves, finds and deletes JNDI and define records through Hibernate, and
 * needs dimTableDao and dimTableCacheService set before any call.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.dimtable.dao.impl.DimTableDaoImpl;
import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableInfo;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.util.DimTableConstants;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.util.StringUtils;

public class DimTableServiceImpl2{

    private static Logger    logger  = Logger
                                             .getLogger(DimTableServiceImpl2.class);
    
    
    /**
     * Largest number of values put into one IN list; bigger code sets are split into several IN
     * lists of this size.
     */
    private static final int MAXIN   = 999;
    
    public DimTableDaoImpl dimTableDao;
    
    public DimTableCacheServiceImpl2 dimTableCacheService;
    
    /**
     * Result has one slot per element of data: null elements stay null, other elements are trimmed
     * and looked up, and codes missing from the dimension get defaultValue. Only the uncached path
     * checks for a parent; there it returns null.
     */
    public String[] transList(List data,String dimId,String defaultValue){
        Map dimData = null;
        if (!DimTableConstants.NOCACHE
                && dimTableCacheService.existInCache(dimId)) {
            dimData = dimTableCacheService
                    .getDimData(dimId).getData();
        } else {
            DimTableInfo info = dimTableDao.getDimTableInfo(dimId);
            if(StringUtils.hasText(info.getParent())){
                logger.warn("This method can't user the dimtable data.");
                logger.warn("Check the program code or change 'transMulCol' method.");
                return null;
            }
            // The raw list elements become the lookup set, so duplicates collapse and codes are
            // not trimmed before the query.
            dimData = getNotCacheData(info, new LinkedHashSet(data));
        }
        String[] ret = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if(o==null)
                continue;
            else{
                String code = o.toString().trim();
                // Example: data ["01 ", null], dimData {"01"->"North"}, defaultValue "?" gives
                // ["North", null].
                ret[i] = dimData.containsKey(code)?(String)dimData.get(code):defaultValue;
            }
                
        }
        return ret;
    }

    public void transOneCol(List<Map> data, String transCol, String dimId, String defaultValue) {
        Map dimData = null;
        if (!DimTableConstants.NOCACHE
                && dimTableCacheService.existInCache(dimId)) {
            dimData = dimTableCacheService
                    .getDimData(dimId).getData();
        } else {
            DimTableInfo info = dimTableDao.getDimTableInfo(dimId);
            if(StringUtils.hasText(info.getParent())){
                logger.warn("This method can't user the dimtable data.");
                logger.warn("Check the program code or change 'transMulCol' method.");
                return;
            }
            // A dimension marked inCach non-zero is loaded whole into the cache; otherwise only
            // the codes present in transCol are queried.
            if(!DimTableConstants.NOCACHE && info.getInCach()!=null && info.getInCach().intValue() != 0){
                dimData = dimTableCacheService.loadInCache(info).getData();
            }else
                dimData = getNotCacheData(info, enumCodeFromData(data, transCol));
        }
        for (int i = 0; i < data.size(); i++) {
            Map one = data.get(i);
            transOneData(one, transCol, dimData, defaultValue);

        }

    }
    
    /**
     * dims maps each column name to a dimId in order; values holds per-column defaults. Columns
     * whose dimId has no DimTableInfo are missing from dimMap and are left untranslated.
     */
    public void transMulCol(List<Map> data,LinkedHashMap<String,String> dims,String[] values){
        Map dimMap = queryDimData(data, dims);
        // Cached columns come first in dimMap, then uncached ones, each group in dims order.
        String[] transCol = (String[])dimMap.keySet().toArray(new String[]{});
        String dv=null;
        for (int i = 0; i < data.size(); i++) {
            Map one = data.get(i);
            // Removing the copy first keeps originals saved by an earlier call from being used as
            // parent codes.
            one.remove("<ValuesCopy>");
            for(int j = 0 ; j < transCol.length ; j++){
                dv = null;
                if((values != null && values.length != 0) ){
                    // Example: values {"-", "?"} with three columns gives defaults "-", "?", "?";
                    // empty or null values gives null defaults.
                    dv = j<values.length?values[j]:values[values.length-1];
                }
                transOneData(one, transCol[j], (Map)dimMap.get(transCol[j]), dv);
            }
        }
        
    }
    

    public void transOneCell(Object data, String defaultValue, String dimId) {

    }

    /**
     * 对List中的一个Map 行，做翻译工作。行data 中没有需要被翻译的列时不做处理<br>
     *
     *@param data 行数据，通常为List中的一个Object
     *@param transCol 需要被翻译的字段所在列
     *@param dim 维表数据
     *@param defaultValue 默认的翻译值<br>
     *@return 行中没有该列时返回-1，否则返回1
     */
    private int transOneData(Map data, String transCol, Map dim,String defaultValue){
        // The column is found by exact name, then lower case, then upper case; if none matches the
        // row is left alone and -1 is returned.
        String key = transCol;
        if(data.containsKey(key))
            key = transCol;
        else{
            key = transCol.toLowerCase();
            if(!data.containsKey(key)){
                key = transCol.toUpperCase();
                if(!data.containsKey(key))
                    return -1;
            }
        }
        Object valuesCopy = data.get("<ValuesCopy>");
        if(valuesCopy==null){
            valuesCopy = new CaseInsensitiveMap();
            data.put("<ValuesCopy>",valuesCopy);
        }
        ((Map)valuesCopy).put(transCol, String.valueOf(data.get(key)));
        Object cell = data.get(key);
        if (cell != null) {
            String code = cell.toString().trim();
            String idVal = null;
            // For a hierarchical dimension the "<ParentColume>" entry lists column ids; every
            // element but the last names a parent column whose code is prefixed to the key with
            // "^$^". Example: parent code "10" and code "1001" give key "10^$^1001".
            if (dim.containsKey("<ParentColume>")) {
                String parent = (String) dim.get("<ParentColume>");
                String[] pids = DimTableUtil.pidsToArray(parent);
                CaseInsensitiveMap map = (CaseInsensitiveMap)data.get("<ValuesCopy>");
                for (int i = 0; i < pids.length - 1; i++) {
                    String parentCode = (String)map.get(pids[i]);
                    Object parentCell = data.get(pids[i]);
                    // Prefers the saved original over the current cell, since a parent column
                    // translated earlier in the row now holds a name; the cell is read by exact
                    // name only, and "" is used when both are null.
                    parentCode = parentCode==null?parentCell==null?"":parentCell.toString():parentCode;
                    idVal = idVal == null ? parentCode : idVal + "^$^" + parentCode;
                }
            } 
            idVal = idVal == null ? code : idVal + "^$^" + code;
            String name = dim.containsKey(idVal) ? (String) dim.get(idVal) : defaultValue;
            // With no match and a null default the cell keeps its code.
            if (name != null) {
                data.put(key, name);
            }
        }
        return 1;
    }
    
    /**
     * 如果没有配置缓存，或者维表数据太大，则直接查询
     */
    private Map getNotCacheData(DimTableInfo info, Set value) {
        // An empty set returns an empty map without touching the database.
        if(value.isEmpty()){
            logger.info("Enum data is empty.");
            return new HashMap();
        }
    
        BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
        dao.setJndiName(info.getJndiName());
        dao.setCurEncoding(info.getJndiEncoding());
        try {
            dao.setDataSource(dao.getDataSourceFromJndi(dao.getJndiName()));
            String sql = DimTableUtil.createDimDataSQL(info,null);
            // The column-type text is parsed as comma-separated name:type pairs; the code column's
            // type decides quoting, and "number" leaves values unquoted.
            String typeStr = dao.getSqlColumnType(sql);
            int start = typeStr.indexOf(info.getCode().toLowerCase()+":");
            int end = typeStr.indexOf(',', start);
            end = end==-1?typeStr.length():end;
            String type = typeStr.substring(start+info.getCode().length()+1, end);
            Iterator it = value.iterator();
            StringBuffer in = new StringBuffer();
            int plength =value.size();
            char c = "number".equals(type) ? ' ':'\'';
            if(plength<=MAXIN){
                in.append(info.getCode()+" in ( ");
                while(it.hasNext()){
                    in.append(c).append(escapeCode(it.next(), c)).append(c).append(',');
                }
                // Drops the trailing comma.
                in.setLength(in.length()-1);
                in.append(')');
            }else{
                // Example: 2500 codes give three groups of 999, 999 and 502, written as "(code in
                // (...) or code in (...) or code in (...))".
                int loop =plength/MAXIN;
                int remainder=plength%MAXIN;
                if(remainder>0)
                    loop++;
                in.append(" ( ");
                for(int k = 0;k < loop ;k++){
                    if(k>0)
                        in.append(" or ");
                    in.append(info.getCode());                    
                    in.append(" in (");
                    // One iterator feeds all groups, so each code is emitted exactly once in set
                    // order.
                    for(int j = k*MAXIN;j< (k+1)*MAXIN && j < plength ; j++){
                        if(j>k*MAXIN)
                            in.append(",");
                        in.append(c).append(escapeCode(it.next(), c)).append(c);
                    }
                    in.append(")");
                }
                in.append(" ) ");
            }
            sql= DimTableUtil.createDimDataSQL(info,in.toString());
            List list= dao.queryForList(sql);
            // Query rows are turned into the code-to-name map used by transOneData.
            return DimTableUtil.convertDimData(list);
        } catch (NamingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure is printed and an empty map returned, so every code then falls back to the
        // default value.
        return new HashMap();

    }

    /**
     * 码值放在单引号中时，把其中的单引号转义；数值型码值不是合法数字时以NULL代替
     */
    private Object escapeCode(Object code, char c) {
        // Quoted codes have single quotes doubled, e.g. O'Neil becomes O''Neil. Unquoted codes are
        // trimmed and kept only if BigDecimal parses them; "abc" becomes the literal NULL, which
        // matches no row.
        if (c == '\'' && code != null) {
            return code.toString().replace("'", "''");
        }
        if (code != null) {
            String s = code.toString().trim();
            try {
                new BigDecimal(s);
                return s;
            } catch (NumberFormatException e) {
                return "NULL";
            }
        }
        return code;
    }

    /**
     * Returns a map from column name to dimension data; cached dimensions are read directly, the
     * rest are resolved with one batch DAO lookup.
     */
    private Map queryDimData(List<Map> data, Map<String, String> dimIds) {
        Map uncachedDimIds = new LinkedHashMap();
        Map dimDatas = new LinkedHashMap();
        Iterator it = dimIds.keySet().iterator();
        while(it.hasNext()){
            String key = (String) it.next();
            String id= dimIds.get(key);
            if (!DimTableConstants.NOCACHE
                    && dimTableCacheService.existInCache(id)) {
                dimDatas.put(key, dimTableCacheService
                        .getDimData(id).getData());
            } else {
                uncachedDimIds.put(key, id);
            }
        }
        // The set removes dimIds shared by several columns before the lookup.
        DimTableInfo[] noCache = dimTableDao.getDimTableInfo(new LinkedHashSet(uncachedDimIds.values()));
        Map infoMap = new LinkedHashMap();
        for(int i = 0;i <noCache.length;i++){
            infoMap.put(noCache[i].getDimId(),noCache[i]);
        }
        it = uncachedDimIds.keySet().iterator();
        Map dimData = null;
        while (it.hasNext()) {
            String transCol = (String) it.next();
            DimTableInfo info = (DimTableInfo) infoMap.get(uncachedDimIds.get(transCol));
            // A dimId with no definition is skipped, so its column is absent from the result.
            if(info == null){
                continue;
            }
            if(!DimTableConstants.NOCACHE && info.getInCach()!=null && info.getInCach().intValue() != 0){
                dimData = dimTableCacheService.loadInCache(info).getData();
            }else
                dimData = getNotCacheData(info, enumCodeFromData(data, transCol));

            dimDatas.put(transCol,dimData);
        }
        return dimDatas;

    }

    /**
     * 从数据源列数据中枚举码值
     * @param data
     * @param transCol
     * @return
     */
    private Set enumCodeFromData(List<Map> data, String transCol) {
        // Collects the distinct non-blank values of transCol in row order, looking up the
        // lower-case name, then the upper-case one; the exact name is not tried.
        Set value = new LinkedHashSet();
        for (int i=0;i<data.size();i++) {
            Map one = data.get(i);
            Object o = one.get(transCol.toLowerCase());
            if(o==null)
                o = one.get(transCol.toUpperCase());
            if(o != null && StringUtils.hasText(o.toString()))
                value.add(o.toString());//不应该去空格传入
        }
        return value;
    }

    /**
     * Each dimId is fetched on its own; a failing id is logged and left out, and a null or empty
     * set gives an empty map.
     */
    public Map<String,String[]> getColumTypeWithLength(Set<String> dimId) {
        if (null == dimId || dimId.size()==0) {
            logger.info("要查询的dimId为空!");
            return new LinkedHashMap<String,String[]>();
        }
        LinkedHashMap<String,String[]> ret = new  LinkedHashMap<String,String[]>();
        Iterator<String> it = dimId.iterator();
        while(it.hasNext()){
            String key = it.next();
            try {
                String[] value =dimTableDao.getColumnTypeWithLength(key);
                ret.put(key, value);
            }catch(Exception e){
                logger.info("获取维表["+key+"]翻译后列字段类型、长度发生错误:",e);
            }
        }
        return ret;
    }
    
    
    
    public List getDemoData()

{
        // Opens a session of its own and closes it in finally; each row comes back as a map from
        // column alias to value.
        Session session = dimTableDao.getSessionFactory().openSession();
        try {
            Query query = session.createSQLQuery("select * from dimtableAdmin_demo").setResultTransformer(
                    Transformers.ALIAS_TO_ENTITY_MAP);// 返回的每条记录都是一个Map
            return query.list();
        } finally {
            session.close();
        }
}
  

    
    
    public DimTableDaoImpl getDimTableDao() {
        return dimTableDao;
    }

    public void setDimTableDao(DimTableDaoImpl dimTableDao) {
        this.dimTableDao = dimTableDao;
    }

    public DimTableCacheServiceImpl2 getDimTableCacheService() {
        return dimTableCacheService;
    }

    public void setDimTableCacheService(
            DimTableCacheServiceImpl2 dimTableCacheService) {
        this.dimTableCacheService = dimTableCacheService;
    }

    public void saveDimTableJndi(DimTableJndi jndi) {
        dimTableDao.getHibernateTemplate().saveOrUpdate(jndi);
    }

    public List findDimTableDefineByJndiId(String jndiId) {
        return dimTableDao.getHibernateTemplate().find(
                "from DimTableDefine where jndiId=?", jndiId);
    }

    public void deleteDimTableJndi(String id) {
        DimTableJndi jndi = new DimTableJndi();
        // Only the id is set; delete is called with the entity name and this instance.
        jndi.setJndiId(id);
        dimTableDao.getHibernateTemplate().delete("DimTableJndi", jndi);
    }

    public void saveDimTableDefine(DimTableDefine define) {
        dimTableDao.getHibernateTemplate().saveOrUpdate(define);
    }

    public void deleteDimTableDefine(String id) {
        DimTableDefine define = new DimTableDefine(id, "");
        dimTableDao.getHibernateTemplate().delete("DimTableDefine", define);
    }

}
