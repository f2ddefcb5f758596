/*
 * Adapts the user privilege service interface to a remote WebOS service reached over PHPRPC, whose
 * replies are JSON text. The constructor loads client_conf.properties into the static
 * InitClient.WEBOS_SERVER and InitClient.APP_ID, which every remote method reads, so all instances
 * share one server address. Each remote method opens a new PHPRPC_Client, calls the like-named
 * proxy method, decodes the reply through parseRespMsg and returns one RespMsg field when
 * resultDesc has code 0, otherwise throwing ServiceException. Role and resource type lists come
 * from a local cache instead, and many methods return a fixed null, false or 0 without any call.
 */
package com.jalnovia.biframe.privilege.webosimpl;

import com.jalnovia.biframe.common.cache.CacheBase;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.manager.context.ContextManager;
import com.jalnovia.biframe.privilege.ICity;
import com.jalnovia.biframe.privilege.IGroupRoleMap;
import com.jalnovia.biframe.privilege.IMenuItem;
import com.jalnovia.biframe.privilege.ISysResourceType;
import com.jalnovia.biframe.privilege.IUser;
import com.jalnovia.biframe.privilege.IUserApplication;
import com.jalnovia.biframe.privilege.IUserCompany;
import com.jalnovia.biframe.privilege.IUserDuty;
import com.jalnovia.biframe.privilege.IUserExt;
import com.jalnovia.biframe.privilege.IUserExtInfo;
import com.jalnovia.biframe.privilege.IUserGroup;
import com.jalnovia.biframe.privilege.IUserPreferForm;
import com.jalnovia.biframe.privilege.IUserPrivilegeService;
import com.jalnovia.biframe.privilege.IUserRight;
import com.jalnovia.biframe.privilege.IUserRightApply;
import com.jalnovia.biframe.privilege.IUserRole;
import com.jalnovia.biframe.privilege.model.RespMsg;
import com.jalnovia.biframe.privilege.model.ResultDesc;
import com.jalnovia.biframe.privilege.model.SysMenuItem;
import com.jalnovia.biframe.privilege.model.User_City;
import com.jalnovia.biframe.privilege.model.User_Company;
import com.jalnovia.biframe.privilege.model.User_Group;
import com.jalnovia.biframe.privilege.model.User_User;
import com.jalnovia.biframe.privilege.sysmanage.model.Right;
import org.phprpc.PHPRPC_Client;
import com.ralsarex.bi3.webosInterface.service.IWebosUserPrivilegeService;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.jws.WebMethod;
import javax.jws.WebParam;

import org.apache.struts.util.LabelValueBean;

public class UserPrivilegeServiceImpl implements IUserPrivilegeService {
	/**
	 * Loads the WebOS connection settings each time an instance is built. The targets are static
	 * fields, so constructing a new instance rewrites the server address and application id seen
	 * by every existing instance as well.
	 */
	public UserPrivilegeServiceImpl() {
		super();
		Properties props = new Properties();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Looks first under the package-qualified path, and falls back to a client_conf.properties
		// at the classpath root only when that resource is absent. The calling thread's context
		// class loader is used, so the file must be visible to that loader.
		InputStream stream = loader.getResourceAsStream("com/ralsarex/bi3/loggingComponent/client/conf/client_conf.properties");
		if (stream == null) {
			stream = loader.getResourceAsStream("client_conf.properties");
		}
		try {
			// When neither file is there, or on a read failure (the IOException is dropped), the
			// properties stay empty. Both InitClient fields then keep whatever they held before.
			if (stream != null) {
				props.load(stream);
				stream.close();
			}
		} catch (IOException ex) {
		}
		// A key is applied only when it holds non-blank text, with surrounding spaces dropped: "
		// abc " becomes "abc", while "   " or an absent key leaves the field as it was.
		String prop = props.getProperty("WEBOS_SERVER");
		if (prop != null && !"".equals(prop.trim())) {
			// Written to a static field, so this is the address that every later remote call in
			// the process connects to.
			InitClient.WEBOS_SERVER = prop.trim();
		}
		// APP_ID is read only by getAllMenuItem, which sends it to WebOS together with the user
		// id.
		prop = props.getProperty("APP_ID");
		if (prop != null && !"".equals(prop.trim())) {
			InitClient.APP_ID = prop.trim();
		}
	}
	
	/**
	 * Decodes one WebOS reply into a RespMsg by streaming over its top-level object and handing
	 * each known field to its typed reader. Setters for fields absent from the reply are never
	 * called. A top-level name not listed below raises IllegalStateException, while unknown
	 * properties inside nested objects are ignored. Each caller passes a fresh ObjectMapper, since
	 * this method changes the mapper's settings.
	 */
	public RespMsg parseRespMsg(ObjectMapper objectMapper, String message) throws JsonParseException, IOException {
		// With this off, nested objects may carry properties the model classes lack without
		// failing the read.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The mix-ins and the setting above are put on the mapper before any value is read. The
		// parser comes from this mapper's own factory, so its readValueAs calls go back through
		// this mapper with these settings.
		objectMapper.addMixInAnnotations(User_User.class, MixIn.class);
		objectMapper.addMixInAnnotations(User_Group.class, MixIn.class);
		objectMapper.addMixInAnnotations(User_Company.class, MixIn.class);
		JsonFactory factory = objectMapper.getFactory();
		JsonParser jp = factory.createParser(message);

		// The first token is taken to be the reply's opening brace, so the loop below sees only
		// top-level field names.
		jp.nextToken(); // move to START_OBJECT
		RespMsg msg = new RespMsg();
		// Each pass handles one field: its name, then its value, which the branch for that name
		// consumes in full. A name matched by no branch ends the decode with an
		// IllegalStateException naming the field.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			// After readValueAs, the parser rests on the value's last token (its closing brace or
			// bracket). The loop's next nextToken therefore lands on the following field name, or
			// on the outer END_OBJECT, which stops the loop.
			jp.nextToken(); // move to value, or START_OBJECT
			if ("resultDesc".equals(fieldname)) { // contains an object
				// resultDesc carries the status code that every caller compares with 0 before
				// trusting any other field.
				ResultDesc resultDesc = jp.readValueAs(ResultDesc.class);
				msg.setResultDesc(resultDesc);
			} else if ("user_user".equals(fieldname)) { // contains an object
				IUser user_user = jp.readValueAs(User_User.class);
				msg.setUser_user(user_user);
			} else if ("adminUser".equals(fieldname)) {
				// getValueAsBoolean gives true for a JSON true and false for false or null;
				// haveOperRight below is read the same way.
				msg.setAdminUser(jp.getValueAsBoolean());
			} else if ("allMenuItem".equals(fieldname)) {
				// The TypeReference names the concrete element class Jackson builds, because the
				// interface element type cannot be instantiated. The generic result is then
				// assigned to the interface-typed list.
				List<IMenuItem> allMenuItem = jp.readValueAs(new TypeReference<List<SysMenuItem>>() {});
				msg.setAllMenuItem(allMenuItem);
			} else if ("subGroups".equals(fieldname)) {
				List<IUserGroup> subGroups = jp.readValueAs(new TypeReference<List<User_Group>>() {});
				msg.setSubGroups(subGroups);
			} else if ("myRight".equals(fieldname)) {
				// Rights are built as the sysmanage Right model and held as IUserRight.
				List<IUserRight> myRight = jp.readValueAs(new TypeReference<List<Right>>() {});
				msg.setMyRight(myRight);
			} else if ("subUsers".equals(fieldname)) {
				// subUsers and allUsers both decode to User_User lists but land in different
				// RespMsg fields. Each caller must read the field its own WebOS call fills.
				List<IUser> subUsers = jp.readValueAs(new TypeReference<List<User_User>>() {});
				msg.setSubUsers(subUsers);
			} else if ("userGroup".equals(fieldname)) { // contains an object
				IUserGroup userGroup = jp.readValueAs(User_Group.class);
				msg.setUserGroup(userGroup);
			} else if ("userCompany".equals(fieldname)) { // contains an object
				IUserCompany userCompany = jp.readValueAs(User_Company.class);
				msg.setUserCompany(userCompany);
			} else if ("allUsers".equals(fieldname)) {
				List<IUser> allUsers = jp.readValueAs(new TypeReference<List<User_User>>() {});
				msg.setAllUsers(allUsers);
			} else if ("allUserCompany".equals(fieldname)) {
				List<IUserCompany> allUserCompany = jp.readValueAs(new TypeReference<List<User_Company>>() {});
				msg.setAllUserCompany(allUserCompany);
			} else if ("dmCityIds".equals(fieldname)) {
				// dmCityIds is kept as the raw string from the reply, undivided; a JSON null gives
				// null.
				msg.setDmCityIds(jp.getValueAsString());
			} else if ("allCitys".equals(fieldname)) {
				List<ICity> allCitys = jp.readValueAs(new TypeReference<List<User_City>>() {});
				msg.setAllCitys(allCitys);
			} else if ("userCity".equals(fieldname)) { // contains an object
				// userCity is filled by several calls: the current-city lookup, the lookup by city
				// id and the lookup by dm city.
				ICity userCity = jp.readValueAs(User_City.class);
				msg.setUserCity(userCity);
			} else if ("menuitem".equals(fieldname)) { // contains an object
				IMenuItem menuitem = jp.readValueAs(SysMenuItem.class);
				msg.setMenuitem(menuitem);
			} else if ("haveOperRight".equals(fieldname)) {
				msg.setHaveOperRight(jp.getValueAsBoolean());
			} else throw new IllegalStateException("Unrecognized field '"+fieldname+"'!");
		}
		// Releases the parser once the outer object has been read.
		jp.close(); // ensure resources get cleaned up
		return msg;
	}

	/**
	 * Unlike the other remote lookups, a non-zero result code gives null here instead of an
	 * exception. The id, the server address and the raw reply are also written to standard output.
	 */
	public IUser getUser(String userId) throws ServiceException {
		IUser user = null;
		System.out.println(userId);
		try {
			System.out.println(InitClient.WEBOS_SERVER);
			// A new client and proxy are built on every call from the current static address, so a
			// later constructor run changes the target of subsequent calls.
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			System.out.println("IWebosUserPrivilegeService");
			// A null reply string gives a null user without any decoding.
			String value = service.getUser(userId);
			System.out.println(value);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					// Code 0 marks success; any other code yields null, so the return value alone
					// does not separate a failed lookup from a missing user.
					if (msg.getResultDesc().getCode() == 0) {
						user = msg.getUser_user();
					} else {
						user = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The new ServiceException gets the caught exception's message and its cause,
					// not the caught exception itself. The outer catch below then wraps this one
					// again in the same way.
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				user = null;
			}
		} catch (Exception e) {
			user = null;
			e.printStackTrace();
			// Any failure ends here, including the ServiceException thrown just above, and is
			// rethrown as a new ServiceException. The null assigned to user never reaches a
			// return.
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return user;
	}

	/**
	 * Returns the users of a numeric department id from the reply's subUsers field. A non-zero
	 * code throws, with the reply's description as the message.
	 */
	public List<IUser> getUsersOfDepartment(int departmentId) throws ServiceException {
		List<IUser> users = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUsersOfDepartment(departmentId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						users = msg.getSubUsers();
					} else {
						// This ServiceException is caught by the catch right below and rebuilt
						// twice before leaving the method, each time from the message and cause of
						// the one before.
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				users = null;
			}
		} catch (Exception e) {
			users = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return users;
	}

	/**
	 * Same flow as getUsersOfDepartment, but keyed by a group id string; the members also arrive
	 * in subUsers.
	 */
	public List<IUser> getUsersByGroupId(String groupId) throws ServiceException {
		List<IUser> users = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUsersByGroupId(groupId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						users = msg.getSubUsers();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				users = null;
			}
		} catch (Exception e) {
			users = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return users;
	}

	/**
	 * Batch lookup: the id list is copied into an array for the remote call, and the users come
	 * back in allUsers rather than subUsers.
	 */
	public List<IUser> getUserList(List<String> userIds) throws ServiceException {
		List<IUser> users = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			// An array sized exactly to the list lets toArray fill it in place. An empty list
			// sends an empty array. A null list throws NullPointerException, which the outer catch
			// turns into a ServiceException.
			String[] ids = new String[userIds.size()];
			String value = service.getUserList(userIds.toArray(ids));
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						users = msg.getAllUsers();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				users = null;
			}
		} catch (Exception e) {
			users = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return users;
	}

	/**
	 * No remote call is made; the result is always null.
	 */
	public String getUserSensitiveLevel(String userId) throws ServiceException {
		return null;
	}

	/**
	 * Takes two round trips: the user lookup, then the group lookup by that user's group id. A
	 * null user, which getUser also returns for a non-zero code, gives null without the second
	 * call.
	 */
	public IUserGroup getGroupObject(String userId) throws ServiceException {
		IUser user = getUser(userId);
		return user != null ? getUserGroupById(user.getGroupId()) : null;
	}

	/**
	 * The whole city is decoded from userCity, but only its city id is returned. A null reply or a
	 * null city gives null.
	 */
	public String getUserCurrentCity(String userid) throws ServiceException {
		ICity city = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUserCurrentCity(userid);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						city = msg.getUserCity();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				city = null;
			}
		} catch (Exception e) {
			city = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return city!=null?city.getCityId():null;
	}

	/**
	 * Returns the dm city ids for a user and dm type as the raw dmCityIds string.
	 */
	public String getUserDmCity(String userId, String dmType) throws ServiceException {
		String dmcityids = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUserDmCity(userId, dmType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						dmcityids = msg.getDmCityIds();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				dmcityids = null;
			}
		} catch (Exception e) {
			dmcityids = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return dmcityids;
	}

	/**
	 * No remote call is made; the result is always null.
	 */
	public IUserExt getUserExt(String userid) throws ServiceException {
		return null;
	}
	
	/**
	 * A null reply counts as not admin, but any transport or decode failure throws instead of
	 * returning false.
	 */
	public boolean isAdminUser(String userid) throws ServiceException {
		boolean isadmin = false;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.isAdminUser(userid);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						isadmin = msg.isAdminUser();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				// Only the null-reply path returns false directly; a non-zero code throws instead.
				isadmin = false;
			}
		} catch (Exception e) {
			isadmin = false;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return isadmin;
	}

	public List<IUser> getMapUsers(String userId, int resourceType, String relationType) throws ServiceException {
		return null;
	}

	/**
	 * Same shape as getShowDmCity below. Both return dmCityIds and differ only in the remote
	 * method called.
	 */
	public String getDmCity(String userId, String resourceId, String dmType, String dbType) throws ServiceException {
		String dmcityids = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getDmCity(userId, resourceId, dmType, dbType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						dmcityids = msg.getDmCityIds();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				dmcityids = null;
			}
		} catch (Exception e) {
			dmcityids = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return dmcityids;
	}

	/**
	 * Returns the dmCityIds string of the getShowDmCity reply, with the same error handling as
	 * getDmCity.
	 */
	public String getShowDmCity(String userId, String resourceId, String dmType, String dbType) throws ServiceException {
		String dmcityids = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getShowDmCity(userId, resourceId, dmType, dbType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						dmcityids = msg.getDmCityIds();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				dmcityids = null;
			}
		} catch (Exception e) {
			dmcityids = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return dmcityids;
	}

	/**
	 * Returns the rights for a user, role type and resource type, decoded as Right objects from
	 * myRight.
	 */
	public List<IUserRight> getRight(String userId, int roleType, int resourceType) throws ServiceException {
		List<IUserRight> rights = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getRight(userId, roleType, resourceType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						rights = msg.getMyRight();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				rights = null;
			}
		} catch (Exception e) {
			rights = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return rights;
	}

	public List<IUserRight> getRightByOperation(String userId, int roleType, int resourceType, String operationType) throws ServiceException {
		return null;
	}

	/**
	 * Always false, so any check made through this overload denies.
	 */
	public boolean haveRightByUserId(String userid, int roleType, int resourceType, String resourceId) throws ServiceException {
		return false;
	}

	/**
	 * Web service operation names must be unique, so the annotation gives this overload of
	 * haveRightByUserId its own name. It always returns false.
	 */
	@WebMethod(operationName="haveRightByUserIdAndRight")
	public boolean haveRightByUserId(String userId, IUserRight right) throws ServiceException {
		return false;
	}

	/**
	 * WebOS has no call for these, so the role types come from the system resource types the
	 * application registers (cache "privlege-sys-resources-type-cache"); none registered gives an
	 * empty list.
	 */
	public List<LabelValueBean> getRoleType() throws ServiceException {
		// The TreeSet drops duplicate role types and orders them ascending. For example, cached
		// types with role types 3, 1 and 3 yield the entries "1" and "3".
		Set<Integer> roleTypes = new TreeSet<Integer>();
		// A missing cache service gives an empty list rather than an error. A new ContextManager
		// is created on every call.
		CacheBase cache = new ContextManager().getCacheService("privlege-sys-resources-type-cache");
		for (Object type : cache != null ? cache.getAllCachedObject() : new ArrayList<Object>()) {
			// Every cached object must be an ISysResourceType, since each one is cast without a
			// check.
			roleTypes.add(((ISysResourceType) type).getRoleType());
		}
		List<LabelValueBean> list = new ArrayList<LabelValueBean>();
		for (Integer roleType : roleTypes) {
			// Label and value are both the role type number as text.
			list.add(new LabelValueBean(roleType.toString(), roleType.toString()));
		}
		return list;
	}

	/**
	 * Lists the cached resource types whose role type matches, in the cache's iteration order.
	 * Each is labelled with its name and valued with its type number as text; no match gives an
	 * empty list. For example, a type named X with resource type 7 and role type 1 appears for
	 * roleType 1 as label "X", value "7".
	 */
	public List<LabelValueBean> getResourceTypeByRoleType(int roleType) throws ServiceException {
		List<LabelValueBean> list = new ArrayList<LabelValueBean>();
		CacheBase cache = new ContextManager().getCacheService("privlege-sys-resources-type-cache");
		// Reads the same cache as getRoleType, with the same cast and the same empty result when
		// the cache is missing.
		for (Object type : cache != null ? cache.getAllCachedObject() : new ArrayList<Object>()) {
			ISysResourceType sysType = (ISysResourceType) type;
			if (sysType.getRoleType() == roleType) {
				list.add(new LabelValueBean(sysType.getResourcetypeName(), String.valueOf(sysType.getResourceType())));
			}
		}
		return list;
	}

	public List<IUserRole> getAllRoles(String userid, int roleType, int resourceType) throws ServiceException {
		return null;
	}

	/**
	 * Returns subGroups from the reply for the given id. getValidChildGroups also calls this,
	 * passing a group id.
	 */
	public List<IUserGroup> getAllSubGroupsByUserId(String userId) throws ServiceException {
		List<IUserGroup> groups = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getAllSubGroupsByUserId(userId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						groups = msg.getSubGroups();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				groups = null;
			}
		} catch (Exception e) {
			groups = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return groups;
	}

	/**
	 * Same flow as getAllSubGroupsByUserId, but the result is read from subUsers.
	 */
	public List<IUser> getAllSubUsersByUserId(String userId) throws ServiceException {
		List<IUser> users = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getAllSubUsersByUserId(userId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						users = msg.getSubUsers();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				users = null;
			}
		} catch (Exception e) {
			users = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return users;
	}

	/**
	 * No remote call is made; the result is always null.
	 */
	public Collection<IUserApplication> getAllApplications() throws ServiceException {
		return null;
	}

	/**
	 * Names come from WebOS menus, so only menu items (resource type 50) have one here.
	 */
	public String getResourceName(int roleType, int resourceType, String resourceId) throws ServiceException {
		// Returns null without a remote call for any resource type but 50, a null id, or an id
		// that is not all digits after trimming. For example, " 42 " passes and looks up menu item
		// 42, while "4a" returns null.
		if (resourceType != 50 || resourceId == null || !resourceId.trim().matches("\\d+")) {
			return null;
		}
		// A digit string beyond the int range, such as "3000000000", still matches the pattern.
		// Integer.valueOf then throws NumberFormatException, which this method does not catch.
		IMenuItem item = getMeunItemById(Integer.valueOf(resourceId.trim()));
		// A null menu item gives a null name.
		return item != null ? item.getMenuItemTitle() : null;
	}

	public List<IUserPreferForm> getUserPreferList(String userID) throws ServiceException {
		return null;
	}

	public void saveUserPrefer(String userId, String preferid, String preferValuedesc) throws ServiceException {
	}

	public List<String> getPreferDescListByPreferType(String userID, String preferId) throws ServiceException {
		return null;
	}

	/**
	 * Returns the full user list from allUsers, with no paging applied here.
	 */
	public List<IUser> getAllUsers() throws ServiceException {
		List<IUser> users = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getAllUsers();
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						users = msg.getAllUsers();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				users = null;
			}
		} catch (Exception e) {
			users = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return users;
	}

	/**
	 * Returns userGroup from the reply; getGroupObject relies on this for its second round trip.
	 */
	public IUserGroup getUserGroupById(String groupId) throws ServiceException {
		IUserGroup group = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUserGroupById(groupId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						group = msg.getUserGroup();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				group = null;
			}
		} catch (Exception e) {
			group = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return group;
	}

	/**
	 * WebOS answers getAllSubGroupsByUserId for a group id as well as for a user id.
	 */
	public List<IUserGroup> getValidChildGroups(String groupId) throws ServiceException {
		return getAllSubGroupsByUserId(groupId);
	}

	public List<IUserGroup> getUserGroupByUserId(List<String> userIdList) throws ServiceException {
		return null;
	}

	public List<IUserGroup> getAllUserGroup() throws ServiceException {
		return null;
	}

	public IUserRole getUserRoleById(String roleId) throws ServiceException {
		return null;
	}

	public List<IUserRole> getAllUserRole() throws ServiceException {
		return null;
	}

	public List<IUserRole> getUserRole(String userId, String selfOrGroup) throws ServiceException {
		return null;
	}

	public List<IGroupRoleMap> getGroupRoleMapList() throws ServiceException {
		return null;
	}

	/**
	 * Single company lookup returned from userCompany, the same field getUserDept reads.
	 */
	public IUserCompany getUserCompanyById(String companyId) throws ServiceException {
		IUserCompany company = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUserCompanyById(companyId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						company = msg.getUserCompany();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				company = null;
			}
		} catch (Exception e) {
			company = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return company;
	}

	public List<IUserCompany> getUserCompanyByName(String companyName) throws ServiceException {
		return null;
	}

	/**
	 * All companies come from allUserCompany, the list field that getSubCompanyById also reads.
	 */
	public List<IUserCompany> getAllUserCompany() throws ServiceException {
		List<IUserCompany> companies = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getAllUserCompany();
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						companies = msg.getAllUserCompany();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				companies = null;
			}
		} catch (Exception e) {
			companies = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return companies;
	}

	/**
	 * Lookup by city id; the result is the reply's userCity object, not a list.
	 */
	public ICity getCityByCityID(String cityId) throws ServiceException {
		ICity city = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getCityByCityID(cityId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						city = msg.getUserCity();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				city = null;
			}
		} catch (Exception e) {
			city = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return city;
	}

	/**
	 * Reads allCitys, the list field also used by getCityByUser and getSubCitysById.
	 */
	public List<ICity> getAllCity() throws ServiceException {
		List<ICity> cities = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getAllCity();
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						cities = msg.getAllCitys();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				cities = null;
			}
		} catch (Exception e) {
			cities = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return cities;
	}

	/**
	 * Fetches one menu item by id from the menuitem field; getResourceName calls this for resource
	 * type 50.
	 */
	public IMenuItem getMeunItemById(Integer menuItemId) throws ServiceException {
		IMenuItem menuItem = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getMeunItemById(menuItemId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						menuItem = msg.getMenuitem();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				menuItem = null;
			}
		} catch (Exception e) {
			menuItem = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return menuItem;
	}

	public ISysResourceType getResourceTypeByRoleRes(int roleType, int resourceType) throws ServiceException {
		return null;
	}

	public IUserDuty getUserDutyById(String dutyId) throws ServiceException {
		return null;
	}

	/**
	 * Returns the cities for a user from allCitys.
	 */
	public List<ICity> getCityByUser(String userId) throws ServiceException {
		List<ICity> cities = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getCityByUser(userId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						cities = msg.getAllCitys();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				cities = null;
			}
		} catch (Exception e) {
			cities = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return cities;
	}

	public String getAllCityID(String strRoles, boolean bTopLevel) throws ServiceException {
		return null;
	}

	/**
	 * The only call that sends InitClient.APP_ID, so the menu items returned depend on the
	 * application id the constructor loaded as well as on the user.
	 */
	public List<IMenuItem> getAllMenuItem(String userId) throws ServiceException {
		List<IMenuItem> menuItems = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			// If the properties file had no usable APP_ID, whatever value the static field already
			// held is sent.
			String value = service.getAllMenuItem(InitClient.APP_ID, userId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						menuItems = msg.getAllMenuItem();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				menuItems = null;
			}
		} catch (Exception e) {
			menuItems = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return menuItems;
	}

	/**
	 * Returns the child cities of a parent city id from allCitys.
	 */
	public List<ICity> getSubCitysById(String parentCityId) throws ServiceException {
		List<ICity> cities = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getSubCitysById(parentCityId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						cities = msg.getAllCitys();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				cities = null;
			}
		} catch (Exception e) {
			cities = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return cities;
	}

	/**
	 * Returns the child companies of the given id from allUserCompany.
	 */
	public List<IUserCompany> getSubCompanyById(String deptId) throws ServiceException {
		List<IUserCompany> companies = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getSubCompanyById(deptId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						companies = msg.getAllUserCompany();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				companies = null;
			}
		} catch (Exception e) {
			companies = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return companies;
	}

	/**
	 * No throws clause is declared, yet ServiceException is thrown below. That compiles only when
	 * ServiceException is unchecked, so failures reach callers undeclared. isCascade is passed to
	 * WebOS unchanged.
	 */
	public List<IMenuItem> getSubMenuItemById(Integer menuItemId, String userId, boolean isCascade) {
		List<IMenuItem> menuItems = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getSubMenuItemById(menuItemId, userId, isCascade);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						menuItems = msg.getAllMenuItem();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				menuItems = null;
			}
		} catch (Exception e) {
			menuItems = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return menuItems;
	}

	/**
	 * Always false.
	 */
	public boolean isPwdNeedChange(String userId) {
		return false;
	}

	public boolean isPwdChangedByOthers(String userId) {
		return false;
	}

	/**
	 * Always false, whatever user id and password are given.
	 */
	public boolean isUserLegal(String userID, String password) {
		return false;
	}

	/**
	 * Always 0, so a count taken from here reads as no users.
	 */
	public long getUserAmount() {
		return 0;
	}

	public List<IUser> getUsersByPage(String pageSize, String pageNum) {
		return null;
	}

	/**
	 * Returns the user's department as an IUserCompany, read from userCompany.
	 */
	public IUserCompany getUserDept(String userId) throws ServiceException {
		IUserCompany company = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getUserDept(userId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						company = msg.getUserCompany();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				company = null;
			}
		} catch (Exception e) {
			company = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return company;
	}

	/**
	 * The operation name separates this overload from the three-argument getRight in the web
	 * service contract. It always returns null.
	 */
	@WebMethod(operationName="getRights")
	public List<IUserRight> getRight(String userId, int resourceType) throws ServiceException {
		return null;
	}

	/**
	 * Reads the haveOperRight flag from the reply for a user, function and action. A null reply
	 * means false, while any failure throws the unchecked ServiceException despite the missing
	 * throws clause.
	 */
	public boolean haveOperRight(String userId, String functionId, String actionId) {
		boolean haveOperRight = false;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.haveOperRight(userId, functionId, actionId);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						haveOperRight = msg.isHaveOperRight();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				haveOperRight = false;
			}
		} catch (Exception e) {
			haveOperRight = false;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return haveOperRight;
	}
	
	public List<IUserRight> getPrivacyRights(String userId) {
		return null;
	}

	/**
	 * Named haveRightOrNot in the web service contract to keep the overloads apart; it always
	 * returns false.
	 */
	@WebMethod(operationName="haveRightOrNot")
	public boolean haveRightByUserId(String userid, int resourceType, String resourceId) throws ServiceException {
		return false;
	}

	public boolean haveOperateRight(String userId, int resourceType, String resourceId, String operationKey) throws ServiceException {
		return false;
	}

	/**
	 * The body is empty, so the call has no effect.
	 */
	public void saveRight(String operatorId, int operatorType, int resourceType, String resourceId, int accessType, String controlType) throws ServiceException {
	}

	/**
	 * No remote call is made; the result is always null.
	 */
	public String doCreateApply(String proposerId, String beginDate, String endDate, String applyType, List<IUserRight> rightList) throws ServiceException {
		return null;
	}

	public void doAffirmApply(String applyId, String code) throws ServiceException {
	}

	public Collection<IUserRight> getTempRightsByApplyId(String applyId) throws ServiceException {
		return null;
	}

	public IUserRightApply getApplyById(String applyId) throws ServiceException {
		return null;
	}

	public List<IUserExtInfo> getUserExtInfo(String userId) throws Exception {
		return null;
	}

	/**
	 * Returns null for any input text.
	 */
	public String encryption(String text) {
		return null;
	}

	/**
	 * Returns null for any input text.
	 */
	public String decryption(String text) {
		return null;
	}

	/**
	 * Returns myRight from the getShowTreeRight reply, the same field getRight reads. As in
	 * getSubMenuItemById, failures reach callers unchecked.
	 */
	public List<IUserRight> getShowTreeRight(String userId,int resourceType){
		List<IUserRight> rights = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getShowTreeRight(userId, resourceType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						rights = msg.getMyRight();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				rights = null;
			}
		} catch (Exception e) {
			rights = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return rights;
	}

	/**
	 * Maps a dm city id and dm type back to a city, read from userCity.
	 */
	public ICity getCityByDmCity(String dmCityId, String dmType) throws ServiceException {
		ICity city = null;
		try {
			PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
			IWebosUserPrivilegeService service = (IWebosUserPrivilegeService)client.useService(IWebosUserPrivilegeService.class);
			String value = service.getCityByDmCity(dmCityId, dmType);
			if (value != null) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					RespMsg msg = parseRespMsg(objectMapper, value);
					if (msg.getResultDesc().getCode() == 0) {
						city = msg.getUserCity();
					} else {
						throw new ServiceException(msg.getResultDesc().getDesc());
					}
				} catch (Exception e) {
					throw new ServiceException(e.getMessage(), e.getCause());
				}
			} else {
				city = null;
			}
		} catch (Exception e) {
			city = null;
			throw new ServiceException(e.getMessage(), e.getCause());
		}
		return city;
	}
	
	public boolean addPublishMenu(@WebParam(name = "pMenuId")
int pMenuId, @WebParam(name = "resType")
String resType, @WebParam(name = "resId")
String resId, @WebParam(name = "menuName")
String menuName, @WebParam(name = "menuUrl")
String menuUrl, @WebParam(name = "userId")
String userId, @WebParam(name = "roleIds")
String[] roleIds){
		return false;
	}

	/**
	 * Returns false without any other effect.
	 */
	public boolean deletePublishMenu(@WebParam(name = "resType")
String resType, @WebParam(name = "resId")
String resId){
		return false;
	}

	/**
	 * No remote call is made; the result is always null.
	 */
	public List<IMenuItem> getMenuItemList(String userId,Map<String,String> params) throws ServiceException{
		return null;
	}

	public IUserDuty getUserDutyByUser(IUser user) throws ServiceException {
		return null;
	}

	/**
	 * Same parameter naming as addPublishMenu; returns false without any other effect.
	 */
	public boolean modPublishMenu(@WebParam(name = "pMenuId")
int pMenuId, @WebParam(name = "resType")
String resType, @WebParam(name = "resId")
String resId, @WebParam(name = "menuName")
String menuName, @WebParam(name = "menuUrl")
String menuUrl, @WebParam(name = "userId")
String userId, @WebParam(name = "roleIds")
String[] roleIds) {
		return false;
	}

	/**
	 * Returns null for any menu item id.
	 */
	public String queryFolderList(@WebParam(name = "menuItemId")
int menuItemId) {
		return null;
	}
}
