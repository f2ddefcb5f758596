/*
 * Manages dimension-table definitions and JNDI records through a DAO, and turns dimension codes
 * into display names or label/value lists by querying one or more JNDI data sources or a cache
 * service. init must run after the setters: it builds the default JNDI-to-encoding map, falling
 * back to localJndi, and looks up the privilege service. Each query method then calls
 * getEncodingMap, which copies those defaults and overlays the encodings carried by the DsContext.
 * The String-id overloads first resolve a DsContext through getDsContextById, which reads the DAO
 * when DimTableConstants.NOCACHE is set and the cache service otherwise. Row lists come back as
 * maps and may be filtered by user rights before they are returned.
 */
package com.jalnovia.biframe.dimtable.service.impl;

import com.jalnovia.biframe.dimtable.dao.IDimTableDao;
import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.model.DsContext;
import com.jalnovia.biframe.dimtable.model.LabelValueBean;
import com.jalnovia.biframe.dimtable.service.IDimTableCacheService;
import com.jalnovia.biframe.dimtable.service.IDimTableInnerService;
import com.jalnovia.biframe.dimtable.service.IDimTableService;
import com.jalnovia.biframe.dimtable.util.DimTableConstants;
import com.jalnovia.biframe.dimtable.util.DimTableUtil;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.privilege.IUserRight;
import com.jalnovia.biframe.utils.database.spring.BaseJdbcDaoSupport;
import com.jalnovia.biframe.utils.spring.SystemServiceLocator;
import com.jalnovia.biframe.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class DimTableServiceImpl implements IDimTableInnerService, IDimTableService {

    // log manager
    private static Logger log = Logger.getLogger(DimTableServiceImpl.class);

    // 用于解析名称时把编码隐藏其中
    private static final String hiddenDics = "ExtHiddenIds";

    // 配置信息
    private String jndiNames; // 默认的JNDI
    private String jndiEncoding; // JNDI对应的编码
    /**
     * init copies this value into jndiNames only when jndiNames is empty, and clears jndiEncoding
     * at the same time.
     */
    private String localJndi; // 外部JNDI为空时此JNDI生效

    /**
     * Filled once by init from jndiNames and jndiEncoding. getEncodingMap copies it into a new map
     * before adding per-call pairs, so those pairs never change the shared defaults.
     */
    private Map jndiEncodingMap = new HashMap(); // jndi编码信息

    private IDimTableDao dimTableDao;

    private IDimTableCacheService dimTableCacheService;

    /**
     * Assigned only in init through the service locator and left null if that lookup throws. In
     * that case the role and resource lists come back empty, and getRight returns null, so
     * privilege filtering keeps no rows.
     */
    private IUserPrivilegeService userPrivilegeService; // user privilege service

    /**
     * @return dimTableDao
     */
    public IDimTableDao getDimTableDao() {
        return dimTableDao;
    }

    /**
     * @param dimTableDao
     */
    public void setDimTableDao(IDimTableDao dimTableDao) {
        this.dimTableDao = dimTableDao;
    }

    /**
     * @return dimTableCacheService
     */
    public IDimTableCacheService getDimTableCacheService() {
        return dimTableCacheService;
    }

    /**
     * @param dimTableCacheService
     */
    public void setDimTableCacheService(IDimTableCacheService dimTableCacheService) {
        this.dimTableCacheService = dimTableCacheService;
    }

    /**
     * @return jndiNames
     */
    public String getJndiNames() {
        return jndiNames;
    }

    /**
     * @param jndiNames
     */
    public void setJndiNames(String jndiNames) {
        this.jndiNames = jndiNames;
    }

    /**
     * @return jndiEncoding
     */
    public String getJndiEncoding() {
        return jndiEncoding;
    }

    /**
     * @param jndiEncoding
     */
    public void setJndiEncoding(String jndiEncoding) {
        this.jndiEncoding = jndiEncoding;
    }

    /**
     * @return localJndi
     */
    public String getLocalJndi() {
        return localJndi;
    }

    /**
     * @param localJndi
     */
    public void setLocalJndi(String localJndi) {
        this.localJndi = localJndi;
    }

    /*
     * (non-Javadoc)
     * @see com.jalnovia.biframe.dimtable.service.IDimTableService#findDefineAll()
     */
    public List findDefineAll() {
        return dimTableDao.findDefineAll();
    }

    /**
     * Makes two separate DAO calls: one for the requested page, stored under "result", and one for
     * the unpaged count, stored under "total" as a boxed long.
     */
    public Map findDefineByDimTableName(String dimTableName, Integer currpage, Integer pagesize) {
        log.debug("find by tableName(paging) :" + dimTableName);
        Map resultMap = new HashMap();
        List resultList = dimTableDao.findDefineByDimTableName(dimTableName, currpage, pagesize);
        long count = dimTableDao.countDefineByDimTableName(dimTableName);
        resultMap.put("result", resultList);
        resultMap.put("total", count);
        return resultMap;
    }

    public List findDefineByDimTableName(String dimTableName) {
        log.debug("find by tableName :" + dimTableName);
        // Passes zero for both the page and the page size in place of real paging values.
        return dimTableDao.findDefineByDimTableName(dimTableName, 0, 0);
    }

    public DimTableDefine findDefineById(String id) {
        log.debug("find by id:" + id);
        return dimTableDao.findDefineById(id);
    }

    public void saveDimTableDefine(DimTableDefine define) {
        log.debug("save dimTableDefine");
        dimTableDao.saveDimTableDefine(define);
    }

    public void updateDimTableDefine(DimTableDefine define) {
        log.debug("update dimTableDefine");
        dimTableDao.updateDimTableDefine(define);
    }

    public void deleteDimTableDefineById(String id) {
        log.debug("delete dimTableDefine by id:" + id);
        dimTableDao.deleteDimTableDefineById(id);
    }

    public List findJndiAll() {
        log.debug("find all jndi");
        return dimTableDao.findJndiAll();
    }

    public void saveDimTableJndi(DimTableJndi dimTableJndi) {
        log.debug("save dimTableJndi");
        dimTableDao.saveDimTableJndi(dimTableJndi);
    }

    public List getRoleTypeList() {
        log.debug("get roleType list");
        // Falls back to a new empty list instead of failing when init could not locate the
        // privilege service.
        if (userPrivilegeService != null) {
            return userPrivilegeService.getRoleType();
        }
        return new ArrayList();
    }

    public List getResourceList(int roleType) {
        log.debug("get Resource list");
        if (userPrivilegeService != null) {
            return userPrivilegeService.getResourceTypeByRoleType(roleType);
        }

        return new ArrayList();
    }

    public boolean refreshSettingCache() {
        log.debug("refresh settingCache");
        return dimTableCacheService.refreshSettingCache();
    }

    public void refreshDataCache() {
        log.debug("refresh dataCache beginning");
        // Any exception from the cache refresh is wrapped in ServiceException, so callers see one
        // failure type. The "finished" line is logged only when the refresh succeeds.
        try {
            dimTableCacheService.refreshTableCache();
        } catch (Exception e) {
            throw new ServiceException("refresh dataCache failed", e);
        }
        log.debug("refresh dataCache finished");
    }

    public DsContext getDsContextById(String id) {
        log.debug("get DsContext by id:" + id);
        // The NOCACHE flag decides the source: with it set, every call reads the definition from
        // the DAO; otherwise the cache service answers.
        if (DimTableConstants.NOCACHE) {
            return dimTableDao.getDsContextById(id);
        }
        return dimTableCacheService.getDsContextById(id);
    }

    private String getNameFromAssistantData(String id, DsContext dsContext) {
        return null;
    }

    public String parseName(String id, String defaultValue, DsContext dsContext) {
        log.debug("begin parseName, the dsContext is: " + dsContext);
        // The encoding map is built before an empty JNDI name is replaced by the defaults below,
        // so in that case only the default encodings from jndiEncodingMap apply.
        Map encodingMap = getEncodingMap(dsContext.getJndiName(), dsContext.getCurEncoding());
        log.debug("find from cache");
        // The DsContext itself is changed here and possibly again in the fallback below, so any
        // caller holding the same object sees the new JNDI name afterwards.
        if (StringUtil.isEmpty(dsContext.getJndiName())) {
            dsContext.setJndiName(jndiNames);
        }
        String name = null;
        if (DimTableConstants.NOCACHE) {
            name = this.getNameFromDB(id, null, dsContext, encodingMap);
        } else {
            name = dimTableCacheService.getName(id, null, dsContext);
        }
        // Fallback lookup: only the JNDIs in the context's list that the cache service does not
        // report as cached for this table are queried directly. For example, a list "a,b" with
        // cached set {a} gives "b" followed by the separator, so only b is searched. If every JNDI
        // is cached, the string is empty and the default value is used.
        if (name == null) {
            // 此处从db找出现默认jndi不存在情况时的方法请修改此处
            log.debug("find from db");
            String defaultJndiNameStr = dsContext.getJndiName();
            Set cachedJndis = dimTableCacheService.getCachedJndis(dsContext.getTable());
            String jndiStr = getNotFoundJndis(defaultJndiNameStr, cachedJndis);
            if (!"".equals(jndiStr) && jndiStr != null) {
                dsContext.setJndiName(jndiStr);
                name = this.getNameFromDB(id, null, dsContext, encodingMap);
            }
            if (name == null) {
                name = defaultValue;
            }
        }
        log.debug("end parseName, the name is :" + name);
        return name;
    }

    /**
     * Replaces, in place, the value of each dictionary key in every row with its resolved name.
     * Returns at once on a null or empty list or parameter map.
     */
    public void parseNames(List<Map> list, Map<String, DsContext> dicPara) {
        Date beginDate=new Date();
        if (list == null || list.size() == 0 || dicPara == null || dicPara.isEmpty()) {
            log.debug("parameter in parseNames not valid, return...........");
            return;
        }
        log.debug("parseNames,record count=" + list.size() + ";dicPara=" + dicPara);
        // Must run before any replacement. It saves each key's raw value in the hidden map, so
        // parent codes stay readable after map.put below overwrites visible values with names.
        backupIds(list, dicPara);
        Iterator it = dicPara.keySet().iterator();
        while (it.hasNext()) {
            String name = null;
            String key = (String) it.next();
            DsContext dsContext = dicPara.get(key);
            String tableName = dsContext.getTable().trim().toLowerCase();
            String idCol = dsContext.getCodeCol().trim().toLowerCase();
            String nameCol = dsContext.getValueCol().trim().toLowerCase();
            String where = dsContext.getWhere();
            String defaultValue = dsContext.getDefaultValue();
            log.debug("tableName=[" + tableName + "],idCol=[" + idCol + "],nameCol=[" + nameCol + "]");
            String[] pids = null;
            String[] pValues = null;
            boolean hasPid = false;
            // With parent columns configured, a match must also agree on the parent values.
            // Several parent columns may be listed and are split by DimTableUtil.parseStr.
            if (StringUtils.hasText(dsContext.getParentCol())) {
                hasPid = true;
                pids = DimTableUtil.parseStr(dsContext.getParentCol());
            }
            Map encodingMap = this.getEncodingMap(dsContext.getJndiName(), dsContext.getCurEncoding());
            String[] jndis;
            // A JNDI list set on the context takes precedence over the configured defaults for
            // this key.
            if (StringUtils.hasText(dsContext.getJndiName())) {
                jndis = DimTableUtil.parseStr(dsContext.getJndiName()); // 如果外部设置的jndi不空，则使用外部的jndi
            } else {
                jndis = DimTableUtil.parseStr(jndiNames);
            }
            // One slot per JNDI. Each slot holds either a List of rows or an ehcache Cache, is
            // filled on first use, and is then reused for the remaining rows of this key.
            Object[] dataListArray = new Object[jndis.length];// 中间变量，取得多个数据源中的dimTable中的所有数据
            for (Map map : list) {
                // Rows without the key are left unchanged.
                if (!map.containsKey(key)) // 此id字段不在返回数据中，是该字段已隐藏
                {
                    continue; // 不作更换处理
                }
                // String.valueOf turns a null value into the text "null", which is then looked up
                // like any other code.
                String id = String.valueOf(map.get(key));
                // 读取得到pids的值，如果上级没隐藏取当前的值，否则取隐藏值
                if (hasPid && pids != null) {
                    pValues = new String[pids.length];
                    Map hiddenMap = (Map) map.get(hiddenDics);
                    log.debug("hiddenMap=" + hiddenMap + "\nmap=" + map);
                    for (int j = 0; j < pids.length; j++) {
                        if (hiddenMap.get(pids[j].trim().toLowerCase()) != null) {
                            pValues[j] = String.valueOf(hiddenMap.get(pids[j].trim().toLowerCase()));
                        } else {
                            pValues[j] = String.valueOf(map.get(pids[j]));
                        }
                        log.debug("pids[" + j + "]=" + pids[j] + ",pValues[" + j + "]=" + pValues[j]);
                    }
                }
                // JNDIs are searched in order and the loop stops at the first non-blank name, so
                // later sources are loaded only when earlier ones miss.
                for (int i = 0; i < dataListArray.length; i++) {
                    if (dataListArray[i] == null) {
                        dataListArray[i] = findDataList(jndis[i].trim(), tableName, idCol, dsContext
                                .getCodeColType(), nameCol, pids, list, key, where, encodingMap);
                    }
                    if (dataListArray[i] instanceof List) {
                        name = DimTableUtil.getNameFromList((List) dataListArray[i], id, idCol, nameCol, pids, pValues);
                    } else if (dataListArray[i] instanceof Cache) {
                        name = DimTableUtil.getNameFromCache((Cache) dataListArray[i], id, idCol, nameCol, pids, pValues);
                    }
                    if (StringUtils.hasText(name)) {
                        break;
                    }
                }
                if (!StringUtils.hasText(name)) {
                    name = defaultValue;
                }
                // A resolved name or default equal to "$id", in any case, keeps the raw code as
                // the display value. For example, default "$id" with unmatched id 42 stores "42".
                if ("$id".equalsIgnoreCase(name)) {
                    name = id;
                }
                map.put(key, name);
            }
        }
        Date endDate = new Date();
        log.debug("======parseNames end,cost ["+(endDate.getTime()-beginDate.getTime())/1000.0+"] seconds");
    }

    public List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType, String userId,
            String resourseId, boolean isShowAuth) {

        log.debug("get labelValueBeans...");
        Map encodingMap = this.getEncodingMap(dsContext.getJndiName(), dsContext.getCurEncoding());
        // Runs the SQL from DimTableUtil.getSQL against every configured JNDI and concatenates the
        // rows before they are mapped and filtered.
        List mapList = getDataList(dsContext, encodingMap, DimTableUtil.getSQL(dsContext, where, pValue, pType));

        mapList = fileterMapList(mapList, dsContext);
        // 权限过滤
        if (StringUtil.isNotEmpty(dsContext.getRoleType()) || StringUtil.isNotEmpty(dsContext.getRoleResourceType()) || StringUtil.isNotEmpty(dsContext.getDbType()) || StringUtil.isNotEmpty(dsContext.getDmType())) {

            // Runs when any of the four privilege settings is non-empty. An empty or unparseable
            // role type or resource type becomes -1; a resource type of -1 makes getRight return
            // null, and the filter then returns an empty list.
            mapList = filtrateByPrivilege(userId, StringUtil.string2Integer(dsContext.getRoleType(), -1), StringUtil.string2Integer(dsContext.getRoleResourceType(), -1), dsContext.getDbType(), dsContext.getDmType(), resourseId, isShowAuth, userPrivilegeService, mapList, "VALUE");
        }

        return convertListTolabelBeans(mapList);
    }

    /**
     * 转换vauel label
     * @param mapList
     * @return
     */
    private List fileterMapList(List mapList, DsContext dsContext) {
        // Changes the rows in place: VALUE receives the code column's value and LABEL the value
        // column's value. Both are read using the column names exactly as given in the context, so
        // they must match the keys the query returns. A null or empty list is returned as it is.
        if (mapList == null || mapList.isEmpty()) {
            
        } else {
            Iterator iter = mapList.iterator();
            while(iter.hasNext()){
                Map objMap = (Map) iter.next();
                String codeCol = dsContext.getCodeCol();
                String valueCol = dsContext.getValueCol();
                Object codeColVal = objMap.get(codeCol);
                objMap.put("VALUE", codeColVal);
                Object valueColVal = objMap.get(valueCol);
                objMap.put("LABEL", valueColVal);
            }
        }
        return mapList;
    }
    
    public List getLabelValueBeans4DWR(DsContext dsContext, String where, String pValue, String pType, String userId,
            String resourseId, boolean isShowAuth) {
        // Returns the same result as the seven-argument getLabelValueBeans under a separate method
        // name.
        return getLabelValueBeans(dsContext, where, pValue, pType, userId, resourseId, isShowAuth);
    }

    public List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType) {
        // Passes no user and view-only false. If the context carries any privilege setting, this
        // overload returns an empty list, because getRight gives null for a null user and the
        // filter then keeps nothing.
        return this.getLabelValueBeans(dsContext, where, pValue, pType, null, null, false);
    }

    public List getDimList4Tree(DsContext dsContext, String pValue, String pType) {
        log.debug("getDimList4Tree...");

        Map encodingMap = this.getEncodingMap(dsContext.getJndiName(), dsContext.getCurEncoding());

        // Returns the raw row maps from DimTableUtil.getSQLTree, without VALUE/LABEL mapping or
        // privilege filtering.
        return getDataList(dsContext, encodingMap, DimTableUtil.getSQLTree(dsContext, null, pValue, pType));
    }

    // 实现将dicPara中的字段ID在ExtHiddenIds项中备份
    private void backupIds(List<Map> list, Map<String, DsContext> dicPara) {
        // Each row gets one hidden map, created for its first key and reused for the others. A key
        // missing from the row is stored with a null value. On a repeat call, an existing hidden
        // entry is overwritten with the row's current value.
        for (Map map : list) {
            Iterator keyIt = dicPara.keySet().iterator();
            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                if (map.containsKey(hiddenDics)) // 已经存在了隐藏Hash
                {
                    Map hiddenId = (Map) map.get(hiddenDics);
                    hiddenId.put(key, map.get(key));// 如果隐藏id中存在相同的键，
                    // 则使用原有id替换目前的值
                } else // 不存在，创建时直接存入，隐藏哈希也需要重新放入到原数据源中
                {
                    Map hiddenId = new HashMap();
                    hiddenId.put(key, map.get(key));
                    map.put(hiddenDics, hiddenId);
                }
            }
        }

    }

    // 访问数据库查询
    private String getNameFromDB(String id, String defaultValue, DsContext dsContext, Map encodingMap) {
        // Tries the JNDIs in the context's list in order and returns the first non-null value of
        // the first returned row, taken in the map's iteration order. A failing query is logged
        // and the next JNDI is tried. If nothing is found, defaultValue is returned; both callers
        // pass null.
        log.debug("find name from db, the id is :" + id);
        String result = null;
        String jndiName = dsContext.getJndiName();
        String[] jndis = DimTableUtil.parseStr(jndiName);
        String sql = DimTableUtil.getSQL(dsContext, id);
        log.debug("the sql is :" + sql);
        // A single DAO instance is reused, and its JNDI name and encoding are reset for each
        // source before it is used.
        BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
        for (int i = 0; i < jndis.length; i++) {
            if (StringUtils.hasText(jndis[i])) {
                dao.setJndiName(jndis[i].trim());

                // The encoding is null when the JNDI has no entry in the map.
                dao.setCurEncoding((String) encodingMap.get(jndis[i].trim()));

                // A JNDI for which verifyJNDI returns false is skipped without querying.
                if (dao.verifyJNDI(sql)) {
                    List nameList = null;
                    try {
                        nameList = dao.queryForList(sql);
                        log.debug("find by sql:" + sql);
                    } catch (Exception e) {
                        log.error("sql error:" + sql);
                        e.printStackTrace();
                    }

                    if (nameList == null || nameList.isEmpty()) {
                    } else {
                        Map objMap = (Map) nameList.get(0);
                        if (objMap == null) {
                        } else {
                            Object[] objAry = objMap.values().toArray();
                            if (objAry[0] == null) {
                            } else {
                                result = objAry[0].toString();
                            }
                        }
                    }
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return defaultValue;

    }

    /**
     * Concatenates the rows from every JNDI in list order, keeping duplicates across sources. A
     * source whose query throws is logged and skipped, so the result may be partial or empty but
     * is never null.
     */
    private List getDataList(DsContext dsContext, Map encodingMap, String sql) {
        log.debug("begin getDataList...");
        BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
        // Uses the configured defaults unless the context names its own JNDIs.
        String jndiName = jndiNames;
        if (StringUtils.hasText(dsContext.getJndiName())) {
            jndiName = dsContext.getJndiName();
        }

        log.debug("the sql is :" + sql);

        String[] jndis = DimTableUtil.parseStr(jndiName);
        List dataList = new ArrayList();

        for (int i = 0; i < jndis.length; i++) {
            if (StringUtils.hasText(jndis[i])) {
                dao.setJndiName(jndis[i].trim());
                dao.setCurEncoding((String) encodingMap.get(jndis[i].trim()));
                if (dao.verifyJNDI(sql)) {
                    try {
                        List list = dao.queryForList(sql);
                        if (list != null) {
                            dataList.addAll(list);
                        }
                    } catch (Exception e) {
                        log.error("sql error:" + sql);
                        e.printStackTrace();
                    }

                }
            }
        }

        log.debug("the dataList is :" + dataList);

        return dataList;

    }

    /**
     * Maps each row's LABEL and VALUE entries to a LabelValueBean. A missing entry becomes the
     * placeholder "??label??" or "??value??", so every row still yields a bean.
     */
    @SuppressWarnings("unchecked")
    private List convertListTolabelBeans(List result) {
        List labelValueBeans = new ArrayList();
        Object cell = null;
        if (null == result || result.size() <= 0) {
            return labelValueBeans;
        }
        for (int i = 0; i < result.size(); i++) {
            LabelValueBean lvb = new LabelValueBean();
            cell = ((Map) result.get(i)).get("LABEL");
            lvb.setLabel((null == cell) ? "??label??" : cell.toString());

            cell = ((Map) result.get(i)).get("VALUE");
            lvb.setValue((null == cell) ? "??value??" : cell.toString());

            labelValueBeans.add(lvb);

        }
        return labelValueBeans;
    }

    /**
     * Starts from a copy of the defaults, then pairs JNDIs and encodings by position up to the
     * shorter list; these pairs override the defaults. For example, jndi "a,b" with encoding "GBK"
     * adds only a→GBK, and b keeps whatever default it had.
     */
    private Map getEncodingMap(String jndiName, String encoding) {
        Map map = new HashMap();
        String[] jndiArray = DimTableUtil.parseStr(jndiName);
        String[] encodingArray = DimTableUtil.parseStr(encoding);
        map.putAll(jndiEncodingMap);

        int length = jndiArray.length < encodingArray.length ? jndiArray.length : encodingArray.length;
        for (int i = 0; i < length; i++) {
            if (jndiArray[i] == null || encodingArray[i] == null) {
            } else {
                map.put(jndiArray[i].trim(), encodingArray[i].trim());
            }
        }
        return map;
    }

    /**
     * Must be called once after the setters and before the query methods. It fills jndiEncodingMap
     * from the defaults, pairing names and encodings by position, and locates the privilege
     * service.
     */
    public void init() {
        log.debug("default jndi name:" + jndiNames + "; default jndi encoding:" + jndiEncoding + ";local jndi is :" +localJndi);
        if (StringUtil.isEmpty(jndiNames)){
            jndiNames = localJndi;
            jndiEncoding = "";
        }
        String[] jndiArray = DimTableUtil.parseStr(jndiNames);
        String[] encodingArray = DimTableUtil.parseStr(jndiEncoding);

        int length = jndiArray.length < encodingArray.length ? jndiArray.length : encodingArray.length;
        for (int i = 0; i < length; i++) {
            if (jndiArray[i] == null || encodingArray[i] == null) {
            } else {
                jndiEncodingMap.put(jndiArray[i].trim(), encodingArray[i].trim());
            }
        }
        try {
            // A failed lookup is logged at debug level and swallowed, so userPrivilegeService
            // stays null.
            userPrivilegeService = (IUserPrivilegeService) SystemServiceLocator.getInstance().getService(
                    "userPrivilegeService");
        } catch (Exception e) {
            log.debug("Can't find userPrivilegeService!");
        }
    }

    // 取得在defaultJndi中存在，拟合jndi集合中却找不到的jndi,使用默认分割符
    private String getNotFoundJndis(String toFind, Set cachedJndis) {
        // Returns the names in toFind that are not in the cached set, each followed by the first
        // LIST_SEPARATOR. Names are appended as written, while membership is tested on the trimmed
        // name. A null set or null input returns toFind unchanged.
        if (cachedJndis == null || toFind == null) {
            return toFind;
        }
        StringBuffer jndi2Find = new StringBuffer();
        String[] toFindJndiNames = DimTableUtil.parseStr(toFind);
        for (int i = 0; i < toFindJndiNames.length; i++) {
            if (!cachedJndis.contains(toFindJndiNames[i].trim())) {
                jndi2Find.append(toFindJndiNames[i]);
                jndi2Find.append(DimTableConstants.LIST_SEPARATOR[0]);
            }
        }

        return jndi2Find.toString();
    }

    // 取得数据源中待找的jndi
    private String getToFindJndis(String toFind, Set firstFind) {
        // Builds a list that starts with every entry of firstFind, in the set's iteration order,
        // and then adds the entries of toFind that are not in firstFind, each followed by the
        // separator. For example, toFind "a,b" with firstFind {b} gives b, then a. A null set
        // returns toFind unchanged.
        if (firstFind == null) {
            return toFind;
        }
        StringBuffer jndi2Find = new StringBuffer();
        String[] toFindJndiNames = DimTableUtil.parseStr(toFind.trim());
        for (Iterator it = firstFind.iterator(); it.hasNext();) {
            jndi2Find.append(it.next().toString());
            jndi2Find.append(DimTableConstants.LIST_SEPARATOR[0]);
        }

        for (int i = 0; i < toFindJndiNames.length; i++) {
            if (!firstFind.contains(toFindJndiNames[i].trim())) {
                jndi2Find.append(toFindJndiNames[i]);
                jndi2Find.append(DimTableConstants.LIST_SEPARATOR[0]);
            }
        }

        return jndi2Find.toString();
    }

    private Object findDataList(String jndi, String tableName, String idCol, String idColType, String nameCol,
            String[] pids, List<Map> list, String key, String where, Map encodingMap) {
        log.debug("begin findDataList for parseNames...");
        log.debug("jndi:" + jndi + ";tableName:" + tableName + ";idCol:" + idCol + ";nameCol:" + nameCol);
        Object dataList = null;
        // A blank JNDI gives an empty list. When caching is on and the table is cached for this
        // JNDI, the cache service's data is returned. Otherwise the SQL is built from the ids of
        // all rows for this key. The return type is Object because parseNames accepts either a
        // List or an ehcache Cache.
        if (!StringUtils.hasText(jndi)) {
            dataList = new ArrayList();
        } else if (!DimTableConstants.NOCACHE && dimTableCacheService.isInCache(jndi, tableName)) {
            log.debug("find data from cache");
            dataList = dimTableCacheService.findDataFromCache(jndi, tableName);
        } else {
            String sql = DimTableUtil.getSQLForList(tableName, idCol, idColType, nameCol, pids, list, key, where);
            log.debug("find data from db , the sql is:" + sql);
            dataList = this.findDataFromDB(sql, jndi, encodingMap);
        }

        log.debug("the dalaList is:" + dataList);

        return dataList;
    }

    private List findDataFromDB(String sql, String jndi, Map encodingMap) {
        log.debug("findDataFromDB...");
        log.debug("sql:" + sql + ";jndi:" + jndi);
        // Returns an empty list when verifyJNDI fails or the query throws. The JNDI is used as
        // passed for the connection but trimmed for the encoding lookup; parseNames passes it
        // already trimmed.
        BaseJdbcDaoSupport dao = new BaseJdbcDaoSupport();
        dao.setJndiName(jndi);
        dao.setCurEncoding((String) encodingMap.get(jndi.trim()));
        List dataList = new ArrayList();
        if (dao.verifyJNDI(sql)) {
            try {
                dataList = dao.queryForList(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return dataList;
    }

    // 根据权限过滤数据
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> filtrateByPrivilege(String userId, int roleType, int resourceType, String dbType,
            String dmType, String resourseId, boolean isShowAuth, IUserPrivilegeService privilegeService,
            List<Map<String, Object>> list, String filterKey) {

        // Keeps the rows whose filterKey value, as a string, appears in the rights list. For
        // example, rights ["1","3"] with VALUE 1, 2 and 3 keeps rows 1 and 3. When rights is null,
        // the result is empty rather than unfiltered.
        log.debug("filtrate By Privilege ... ");
        List<String> rights = getRight(userId, roleType, resourceType, dbType, dmType, resourseId, isShowAuth,
                privilegeService);
        List newList = new ArrayList();
        log.debug("the rights is : " + rights);
        if (rights != null) {

            log.debug("getRight success, filtrating ... ");
            for (int i = 0; i < list.size(); i++) {
                Map map = list.get(i);
                if (rights.contains((map.get(filterKey) == null) ? null : map.get(filterKey).toString())) {
                    newList.add(map);
                }
            }

        }
        return newList;

    }

    /**
     * 获取权限资源信息
     * @param userId 用户索引
     * @param resourceType
     * @return List 权限数据集合
     */
    @SuppressWarnings("unchecked")
    private List<String> getRight(String userId, int roleType, int resourceType, String dbType, String dmType,
            String resourseId, boolean isShowAuth, IUserPrivilegeService privilegeService) {
        log.debug("in getRight");
        // Returns null when there is no user, no privilege service, or a negative resource type. A
        // negative role type defaults to 1, or to 0 when the resource type is 5.
        if (userId == null || privilegeService == null || resourceType < 0) {
            return null;
        }
        if (roleType < 0) {
            // 默认为1，部门,5为业务维度
            roleType = 1;
            if (String.valueOf(resourceType).equals("5")) {
                roleType = 0;
            }
        }
        log.debug("userid=[" + userId + "],resourceType=[" + resourceType + "],roleType=[" + roleType + "],dbType=["
                + dbType + "],dmType=[" + dmType + "],resourseId=[" + resourseId + "]");
        List<String> returnData = new ArrayList<String>();
        if (roleType == 0) {
            // 业务权限
            log.debug("dbType=" + dbType + ";dmType=" + dmType + ";resourseId=" + resourseId);
            if (!StringUtils.hasText(dbType)) {
                // Business rights default to DBTYPE_APP and CITY when those types are not given.
                // isShowAuth chooses between the modify call and the view call.
                dbType = "DBTYPE_APP";
            }
            if (!StringUtils.hasText(dmType)) {
                dmType = "CITY";
            }

            String ids = null;
            if (!isShowAuth) {// 使用修改权限
                ids = privilegeService.getDmCity(userId, resourseId, dmType, dbType);
            } else {// 使用查看权限
                ids = privilegeService.getShowDmCity(userId, resourseId, dmType, dbType);
            }
            log.debug("----------------------------------getRight dim ids={" + ids + "}");
            if (ids == null) {
                return returnData;
            }
            // The ids are split on commas without trimming, so "1, 2" yields " 2", which does not
            // match "2" during filtering. The list from Arrays.asList has a fixed size.
            String[] idArray = ids.split(",");
            returnData = Arrays.asList(idArray);
        } else {
            // For other role types, the rights are the resource ids of the user's IUserRight
            // entries; the list is empty when there are none.
            List<IUserRight> rights = privilegeService.getRight(userId, roleType, resourceType); // 获得对应的权限ID（部门或业务）
            if (rights != null && rights.size() > 0) {
                for (int i = 0; i < rights.size(); i++) {
                    IUserRight right = rights.get(i);
                    returnData.add(right.getResourceId());
                }
            }
        }
        return returnData;
    }

    @Override
    public List getAllDimData(DsContext dsContext, String pValue, String pType, String userId, String resourseId,
            String resourseKey, boolean isShowAuth) {
        log.debug("get all dimTable data ...");
        // Works like getLabelValueBeans but uses DimTableUtil.getSQLAll, skips VALUE/LABEL
        // mapping, and filters on the caller's resourseKey column instead of VALUE.
        Map encodingMap = this.getEncodingMap(dsContext.getJndiName(), dsContext.getCurEncoding());
        List mapList = getDataList(dsContext, encodingMap, DimTableUtil.getSQLAll(dsContext, null, pValue, pType));
        // 权限过滤
        if (StringUtil.isNotEmpty(dsContext.getRoleType()) || StringUtil.isNotEmpty(dsContext.getRoleResourceType()) || StringUtil.isNotEmpty(dsContext.getDbType()) || StringUtil.isNotEmpty(dsContext.getDmType()))
            mapList = filtrateByPrivilege(userId, StringUtil.string2Integer(dsContext.getRoleType(), -1), StringUtil.string2Integer(dsContext.getRoleResourceType(), -1), dsContext.getDbType(), dsContext.getDmType(), resourseId, isShowAuth, userPrivilegeService, mapList, resourseKey);
        return mapList;
    }

    @Override
    public List getAllDimData(String dimId, String pValue, String pType, String userId, String resourseId,
            String resourseKey, boolean isShowAuth) {
        // The DsContext comes from getDsContextById, so whether it is read from the DAO or the
        // cache follows the NOCACHE flag.
        return getAllDimData(getDsContextById(dimId), pValue, pType, userId, resourseId, resourseKey, isShowAuth);
    }

    public List getDimList4Tree(String dimId, String pValue, String pType) {
        return getDimList4Tree(this.getDsContextById(dimId), pValue, pType);

    }

    public List getLabelValueBeans(String dimId, String where, String pValue, String pType) {
        return getLabelValueBeans(this.getDsContextById(dimId), where, pValue, pType);
    }

    public List getLabelValueBeans(String dimId, String where, String pValue, String pType, String userId,
            String resourseId, boolean isShowAuth) {
        return getLabelValueBeans(this.getDsContextById(dimId), where, pValue, pType, userId, resourseId, isShowAuth);
    }

    public String parseName(String id, String defaultValue, String dimId) {
        // Resolves the definition first; parseName may then change the JNDI name on the DsContext
        // it receives.
        return parseName(id, defaultValue, this.getDsContextById(dimId));
    }

}
