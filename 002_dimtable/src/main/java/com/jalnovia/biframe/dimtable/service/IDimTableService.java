/*
 * Declares the public dimension-table lookup API. It covers DsContext lookup by id, code-to-name
 * translation, label/value lists, tree lists and full dimension data. Most operations come in two
 * overloads: one takes a DsContext directly, the other a dim id String in its place, with the
 * other parameters the same.
 */
package com.jalnovia.biframe.dimtable.service;

import com.jalnovia.biframe.dimtable.model.DsContext;

import java.util.List;
import java.util.Map;

public interface IDimTableService
{
  public abstract DsContext getDsContextById(String id);

  public abstract String parseName(String id, String defaultValue, DsContext dsContext);

  public abstract String parseName(String id, String defaultValue, String dimId);

  public abstract void parseNames(List<Map> dataList, Map<String, DsContext> dsContextMap);

  public abstract List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType);

  public abstract List getLabelValueBeans(String dimId, String where, String pValue, String pType);

  public abstract List getLabelValueBeans(DsContext dsContext, String where, String pValue, String pType, String userId, String resourseId, boolean isShowAuth);

  public abstract List getLabelValueBeans(String dimId, String where, String pValue, String pType, String userId, String resourseId, boolean isShowAuth);

  public abstract List getDimList4Tree(DsContext dsContext, String pValue, String pType);

  public abstract List getDimList4Tree(String dimId, String pValue, String pType);

  /**
   * Unlike getLabelValueBeans, this takes a resourseKey in addition to the resource id and has no
   * where clause.
   */
  public abstract List getAllDimData(DsContext dsContext, String pValue, String pType, String userId, String resourseId, String resourseKey, boolean isShowAuth);

  public abstract List getAllDimData(String dimId, String pValue, String pType, String userId, String resourseId, String resourseKey, boolean isShowAuth);
}
