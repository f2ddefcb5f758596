/*
 * Contract for services that build the list of tree-node items under a given parent node.
 */
package com.jalnovia.biframe.unilog.base.xtree;

import java.util.List;

public interface IXtreeGeneratorService {
	/**
	 * 获取XTree节点列表
	 */
	public List genXTreeItems(String sessionid, String parent,String filterAttribute ,Object[] exCompanyids) throws Exception;

}
