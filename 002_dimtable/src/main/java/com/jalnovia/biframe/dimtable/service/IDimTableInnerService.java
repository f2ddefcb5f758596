/*
 * Declares the inner dimension-table service. It covers saving, updating, deleting and finding
 * table definitions (DimTableDefine), finding and saving data-source entries (DimTableJndi), and
 * listing role types and resources. It also declares refresh of the settings and data caches and
 * DsContext lookup by id. The rest is code-to-name translation for one value or a list of rows,
 * and label/value and tree lists filtered by a where clause and a parent value and type.
 */
package com.jalnovia.biframe.dimtable.service;

import com.jalnovia.biframe.dimtable.model.DimTableDefine;
import com.jalnovia.biframe.dimtable.model.DimTableJndi;
import com.jalnovia.biframe.dimtable.model.DsContext;

import java.util.List;
import java.util.Map;

public interface IDimTableInnerService
{
  public abstract List findDefineAll();

  public abstract List findDefineByDimTableName(String dimTableName);

  public abstract Map findDefineByDimTableName(String dimTableName, Integer pageNum, Integer pageSize);

  public abstract DimTableDefine findDefineById(String id);

  public abstract void saveDimTableDefine(DimTableDefine define);

  public abstract void updateDimTableDefine(DimTableDefine define);

  public abstract void deleteDimTableDefineById(String id);

  public abstract List findJndiAll();

  public abstract void saveDimTableJndi(DimTableJndi jndi);

  public abstract List getRoleTypeList();

  public abstract List getResourceList(int roleType);

  public abstract boolean refreshSettingCache();

  public abstract void refreshDataCache();

  public abstract DsContext getDsContextById(String id);

  public abstract String parseName(String id, String defaultValue, DsContext dsContext);

  /**
   * The rows to translate are passed in with a map of DsContext objects; with a void return, any
   * translation can reach the caller only by being written into the passed rows.
   */
  public abstract void parseNames(List<Map> dataList, Map<String, DsContext> dsContextMap);

  public abstract List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType);

  public abstract List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType, String userId, String resourseId, boolean isShowAuth);

  public abstract List getLabelValueBeans4DWR(DsContext dsContext, String where, String pValue, String pType, String userId, String resourseId, boolean isShowAuth);

  public abstract List getDimList4Tree(DsContext dsContext, String pValue, String pType);

  /**
   * Unlike the cache service's init, this returns nothing, so callers get no success flag.
   */
  public abstract void init();
}
