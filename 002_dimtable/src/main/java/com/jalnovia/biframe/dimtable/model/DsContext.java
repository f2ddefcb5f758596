/*
 * Configuration bean for a data reader. It holds the table and its code, value and parent column
 * names, an extra where condition, the JNDI data source and encoding, permission types, DB and
 * table types, a sort column and a default value. The three constructors fill different subsets of
 * fields, so which fields are null depends on how the object was built.
 */
package com.jalnovia.biframe.dimtable.model;

/**
 * 数据读取器的配置属性
 */
public class DsContext {
	private String table;  //维表名
	private String codeCol;  //表字段名,用于存放物理值编码
	/**
	 * Set only by the array constructor or setCodeColType; the 12-argument constructor leaves it
	 * null.
	 */
	private String codeColType; //存放编码值字段类型
	private String valueCol;  //表字段名,用于存放逻辑值编码
	private String parentCol;  //表字段名,用于存放上级编码
	private String where;  //附加条件
	private String jndiName;  //数据源JNDI名
	private String curEncoding;  //字符集编码
    private String roleType;  //维表行级权限类型
    private String roleResourceType;  //维表字段权限资源类型
    private String dbType;  //维表级别DB类型
    private String dmType;  //维表类型
    /**
     * No constructor assigns this field, so it is null unless setOrderby is called.
     */
    private String orderby;   //排序字段
    /**
     * Set by the 12-argument constructor, but left null by the array constructor.
     */
    private String defaultValue;   //默认值
    
	/**
	 * Leaves every field null, so all values must come from the setters.
	 */
	public DsContext() {		
	}
	
    /**
     * Takes twelve positional values with defaultValue last, and leaves codeColType and orderby
     * null. All parameters are Strings, so the compiler cannot catch a swapped pair.
     */
    public DsContext(String table, String codeCol, String valueCol, String parentCol, String where, String jndiName,
            String curEncoding, String roleType, String roleResourceType, String dbType, String dmType,String defaultValue) {
        this.table = table;
        this.codeCol = codeCol;
        this.valueCol = valueCol;
        this.parentCol = parentCol;
        this.where = where;
        this.jndiName = jndiName;
        this.curEncoding = curEncoding;
        this.roleType = roleType;
        this.roleResourceType = roleResourceType;
        this.dbType = dbType;
        this.dmType = dmType;
        this.defaultValue=defaultValue;
    }

    /**
     * Maps a row by position: 0 table, 1 codeCol, 2 valueCol, 3 parentCol, 4 where, 5 jndiName, 6
     * curEncoding, 7 roleType, 8 roleResourceType, 9 dbType, 10 dmType, 11 codeColType. This
     * layout differs from DimTableInfo's row array, where index 0 is the ID and the parent column
     * sits at 4. Each element must be a String or null, otherwise ClassCastException is thrown,
     * and an array shorter than twelve throws ArrayIndexOutOfBoundsException.
     */
    public DsContext(Object[] objects) {
        table = (String) objects[0];
        codeCol = (String) objects[1];
        valueCol = (String) objects[2];
        parentCol = (String) objects[3];
        where = (String) objects[4];
        jndiName = (String) objects[5];
        curEncoding = (String) objects[6];
        roleType = (String) objects[7];
        roleResourceType = (String) objects[8];
        dbType = (String) objects[9];
        dmType = (String) objects[10];
        // defaultValue and orderby are not read from the array, so both stay null after this
        // constructor.
        codeColType=(String) objects[11];
    }
    
    public String getCodeColType() {
        return codeColType;
    }

    public void setCodeColType(String codeColType) {
        this.codeColType = codeColType;
    }
	
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getCodeCol() {
		return codeCol;
	}
	public void setCodeCol(String codeCol) {
		this.codeCol = codeCol;
	}
	public String getValueCol() {
		return valueCol;
	}
	public void setValueCol(String valueCol) {
		this.valueCol = valueCol;
	}
	public String getParentCol() {
		return parentCol;
	}
	public void setParentCol(String parentCol) {
		this.parentCol = parentCol;
	}
	public String getWhere() {
		return where;
	}
	public void setWhere(String where) {
		this.where = where;
	}
	public String getJndiName() {
		return jndiName;
	}
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
	public String getCurEncoding() {
		return curEncoding;
	}
	public void setCurEncoding(String curEncoding) {
		this.curEncoding = curEncoding;
	}
	public String getRoleType() {
		return roleType;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	public String getRoleResourceType() {
		return roleResourceType;
	}
	public void setRoleResourceType(String roleResourceType) {
		this.roleResourceType = roleResourceType;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public String getDmType() {
		return dmType;
	}
	public void setDmType(String dmType) {
		this.dmType = dmType;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
    public String getDefaultValue()
    {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

}
