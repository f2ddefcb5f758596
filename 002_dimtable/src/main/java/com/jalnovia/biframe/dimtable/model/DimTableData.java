/*
 * Holds one cached dimension table: its ID, a map of column types and a map holding the data body.
 * The maps are raw types, so keys and values are untyped and callers must cast what they read.
 */
package com.jalnovia.biframe.dimtable.model;

import java.util.Map;

/**
 * 缓存维表对象
 */
public class DimTableData
{
    private String dimId; //维表ID
    
    private Map colType;  //数据列字段类型
    
    private Map data;     //数据主体部
    
    public String getDimId()
    {
        return dimId;
    }

    public void setDimId(String dimId)
    {
        this.dimId = dimId;
    }
    
    public Map getColType()
	{
		return colType;
	}

	public void setColType(Map colType)
	{
		this.colType = colType;
	}
	
	public Map getData()
	{
		return data;
	}

	public void setData(Map data)
	{
		this.data = data;
	}

}
