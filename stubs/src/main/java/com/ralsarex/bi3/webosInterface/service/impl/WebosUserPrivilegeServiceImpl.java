package com.ralsarex.bi3.webosInterface.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralsarex.bi3.webosInterface.service.IWebosUserPrivilegeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.WebosData;

/**
 * WebOS stand-in: the server side of IWebosUserPrivilegeService, answering from the stand-in data
 * (standin.WebosData). Each reply is JSON of the RespMsg shape the client parses: resultDesc plus
 * the one field that carries the answer; absent answers are left out. A request about an unknown
 * user is refused with code WebosData.CODE_REFUSED and a text; a look-up of an unknown group,
 * company, city or menu answers code 0 without the field. Arguments are taken in the order the
 * client (webosimpl.UserPrivilegeServiceImpl) sends them, which is not always the order the
 * parameter names of the interface suggest (getAllMenuItem gets the application id first).
 */
public class WebosUserPrivilegeServiceImpl implements IWebosUserPrivilegeService {

	public String getUser(String userId) {
		JsonNode user = user(userId);
		return user == null ? unknownUser(userId) : reply("user_user", user);
	}

	public String isAdminUser(String staffId) {
		JsonNode user = user(staffId);
		if (user == null) {
			return unknownUser(staffId);
		}
		ObjectNode reply = WebosData.ok();
		reply.put("adminUser", isAdmin(staffId));
		return reply.toString();
	}

	public String getRight(String userId, int roleType, int resourceType) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		List<JsonNode> rights = new ArrayList<JsonNode>();
		for (JsonNode right : rightsOf(user, resourceType)) {
			if (right.path("roleType").asInt() == roleType) {
				rights.add(right);
			}
		}
		return reply("myRight", rights);
	}

	public String getAllMenuItem(String appId, String userId) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		List<JsonNode> menus = new ArrayList<JsonNode>();
		for (JsonNode menu : WebosData.list("menus")) {
			if ((appId == null || appId.equals(menu.path("applicationId").asText())) && sees(user, menu)) {
				menus.add(menu);
			}
		}
		return reply("allMenuItem", menus);
	}

	public String getMeunItemById(Integer menuId) {
		return reply("menuitem", WebosData.find("menus", "menuItemId", String.valueOf(menuId)));
	}

	/**
	 * The sub-groups (all levels) of the user's group; an id that names no user is taken as a
	 * group id.
	 */
	public String getAllSubGroupsByUserId(String userOrGroupId) {
		JsonNode user = user(userOrGroupId);
		String groupId = user != null ? user.path("groupId").asText()
				: WebosData.find("groups", "groupid", userOrGroupId) != null ? userOrGroupId : null;
		if (groupId == null) {
			return WebosData.refuse("unknown user or group " + userOrGroupId);
		}
		return reply("subGroups", subGroups(groupId, new ArrayList<JsonNode>()));
	}

	/** The users of the sub-groups (all levels) of the user's group. */
	public String getAllSubUsersByUserId(String userId) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		List<JsonNode> users = new ArrayList<JsonNode>();
		for (JsonNode group : subGroups(user.path("groupId").asText(), new ArrayList<JsonNode>())) {
			users.addAll(WebosData.where("users", "groupId", group.path("groupid").asText()));
		}
		return reply("subUsers", users);
	}

	public String getUserGroupById(String groupId) {
		return reply("userGroup", WebosData.find("groups", "groupid", groupId));
	}

	public String getUsersByGroupId(String groupId) {
		return reply("subUsers", WebosData.where("users", "groupId", groupId));
	}

	public String haveOperRight(String userId, String moduleId, String operId) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		boolean have = isAdmin(userId);
		for (JsonNode right : WebosData.where("operRights", "moduleId", moduleId)) {
			have |= isOperator(user, right) && right.path("operId").asText().equals(operId);
		}
		ObjectNode reply = WebosData.ok();
		reply.put("haveOperRight", have);
		return reply.toString();
	}

	public String getUserCompanyById(String deptId) {
		return reply("userCompany", WebosData.find("companies", "deptid", deptId));
	}

	/** The child menus the user sees; with cascade, their children too. */
	public String getSubMenuItemById(Integer menuId, String userId, boolean isCascade) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		return reply("allMenuItem", subMenus(user, String.valueOf(menuId), isCascade, new ArrayList<JsonNode>()));
	}

	public String getAllUsers() {
		return reply("allUsers", WebosData.list("users"));
	}

	public String getUsersOfDepartment(int deptId) {
		return reply("subUsers", WebosData.where("users", "departmentid", String.valueOf(deptId)));
	}

	public String getAllUserCompany() {
		return reply("allUserCompany", WebosData.list("companies"));
	}

	public String getUserDmCity(String userId, String dmType) {
		if (user(userId) == null) {
			return unknownUser(userId);
		}
		return dmCityIds(dmIds(userId, dmType));
	}

	/** The cities one level below the top (the province). */
	public String getAllCity() {
		List<JsonNode> cities = new ArrayList<JsonNode>();
		for (JsonNode top : WebosData.where("cities", "parentId", "")) {
			cities.addAll(WebosData.where("cities", "parentId", top.path("cityId").asText()));
		}
		return reply("allCitys", cities);
	}

	/** The city itself followed by the cities below it (all levels). */
	public String getSubCitysById(String cityId) {
		List<JsonNode> cities = new ArrayList<JsonNode>();
		JsonNode city = WebosData.find("cities", "cityId", cityId);
		if (city != null) {
			cities.add(city);
			subCities(cityId, cities);
		}
		return reply("allCitys", cities);
	}

	public String getCityByUser(String staffId) {
		if (user(staffId) == null) {
			return unknownUser(staffId);
		}
		List<JsonNode> cities = new ArrayList<JsonNode>();
		for (JsonNode cityId : WebosData.get().path("userCities").path(staffId)) {
			cities.addAll(WebosData.where("cities", "cityId", cityId.asText()));
		}
		return reply("allCitys", cities);
	}

	public String getCityByCityID(String cityId) {
		return reply("userCity", WebosData.find("cities", "cityId", cityId));
	}

	/**
	 * The user's dm-city ids of the level dmType ("-1" or empty: CITY), kept to those below the
	 * known dm-city ids in the "|"-separated filter (items that name no city are ignored); with
	 * DBTYPE_APP the ids lose their suffix ("D0_1" gives "D0").
	 */
	public String getDmCity(String userId, String filter, String dmType, String dbType) {
		if (user(userId) == null) {
			return unknownUser(userId);
		}
		List<String> scope = new ArrayList<String>();
		for (String item : (filter == null ? "" : filter).split("\\|")) {
			if (WebosData.find("cities", "dmCityId", item) != null || WebosData.find("cities", "dmCountyId", item) != null) {
				scope.add(code(item));
			}
		}
		List<String> ids = new ArrayList<String>();
		for (String id : dmIds(userId, dmType)) {
			boolean in = scope.isEmpty();
			for (String prefix : scope) {
				in |= code(id).startsWith(prefix);
			}
			if (in) {
				ids.add("DBTYPE_APP".equals(dbType) ? code(id) : id);
			}
		}
		return dmCityIds(ids);
	}

	/** The stand-in keeps one set of dm-city ids per user, for showing and for changing alike. */
	public String getShowDmCity(String userId, String filter, String dmType, String dbType) {
		return getDmCity(userId, filter, dmType, dbType);
	}

	/** The city whose dm-city id (dmType CITY) or dm-county id (COUNTY) is the one given. */
	public String getCityByDmCity(String dmId, String dmType) {
		boolean county = "COUNTY".equals(dmType);
		for (JsonNode city : WebosData.where("cities", county ? "dmCountyId" : "dmCityId", dmId)) {
			if (county || !city.has("dmCountyId")) {
				return reply("userCity", city);
			}
		}
		return WebosData.ok().toString();
	}

	public String getSubCompanyById(String deptId) {
		return reply("allUserCompany", WebosData.where("companies", "parentid", deptId));
	}

	public String getUserCurrentCity(String userId) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		return reply("userCity", WebosData.find("cities", "cityId", user.path("cityid").asText()));
	}

	/** The known users among the ids, in the order asked. */
	public String getUserList(String[] staffIds) {
		List<JsonNode> users = new ArrayList<JsonNode>();
		for (int i = 0; staffIds != null && i < staffIds.length; i++) {
			JsonNode user = user(staffIds[i]);
			if (user != null) {
				users.add(user);
			}
		}
		return reply("allUsers", users);
	}

	public String getUserForCAS(String staffId) {
		return getUser(staffId);
	}

	/** Keeps the new password in the data's "passwords" section (until the next memory flash). */
	public String updateStaffPwd(String staffId, String pwd) {
		if (user(staffId) == null) {
			return unknownUser(staffId);
		}
		WebosData.get().with("passwords").put(staffId, pwd);
		return WebosData.ok().toString();
	}

	/** Keeps the new state in the data's "states" section (until the next memory flash). */
	public String updateStaffState(String staffId, String staffState) {
		if (user(staffId) == null) {
			return unknownUser(staffId);
		}
		WebosData.get().with("states").put(staffId, staffState);
		return WebosData.ok().toString();
	}

	/** The user's rights of the resource type, whatever their role type. */
	public String getShowTreeRight(String staffId, int rightType) {
		JsonNode user = user(staffId);
		return user == null ? unknownUser(staffId) : reply("myRight", rightsOf(user, rightType));
	}

	public String getUserDept(String userId) {
		JsonNode user = user(userId);
		if (user == null) {
			return unknownUser(userId);
		}
		return reply("userCompany", WebosData.find("companies", "deptid", user.path("departmentid").asText()));
	}

	private static JsonNode user(String userId) {
		return WebosData.find("users", "userid", userId);
	}

	private static String unknownUser(String userId) {
		return WebosData.refuse("unknown user " + userId);
	}

	private static boolean isAdmin(String userId) {
		for (JsonNode admin : WebosData.get().path("admins")) {
			if (admin.asText().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** A right or operation right is the user's when granted to the user or to the user's group. */
	private static boolean isOperator(JsonNode user, JsonNode right) {
		String operator = right.path("operatorId").asText();
		return operator.equals(user.path("userid").asText()) || operator.equals(user.path("groupId").asText());
	}

	private static List<JsonNode> rightsOf(JsonNode user, int resourceType) {
		List<JsonNode> rights = new ArrayList<JsonNode>();
		for (JsonNode right : WebosData.where("rights", "resourceType", String.valueOf(resourceType))) {
			if (isOperator(user, right)) {
				rights.add(right);
			}
		}
		return rights;
	}

	/** An administrator sees every menu, another user the menus of his rights of resource type 50. */
	private static boolean sees(JsonNode user, JsonNode menu) {
		boolean sees = isAdmin(user.path("userid").asText());
		for (JsonNode right : rightsOf(user, 50)) {
			sees |= right.path("resourceId").asText().equals(menu.path("menuItemId").asText());
		}
		return sees;
	}

	private static List<JsonNode> subMenus(JsonNode user, String menuId, boolean cascade, List<JsonNode> out) {
		for (JsonNode menu : WebosData.where("menus", "parentId", menuId)) {
			if (sees(user, menu) && !out.contains(menu)) {
				out.add(menu);
				if (cascade) {
					subMenus(user, menu.path("menuItemId").asText(), true, out);
				}
			}
		}
		return out;
	}

	private static List<JsonNode> subGroups(String groupId, List<JsonNode> out) {
		for (JsonNode group : WebosData.where("groups", "parentid", groupId)) {
			if (!out.contains(group)) {
				out.add(group);
				subGroups(group.path("groupid").asText(), out);
			}
		}
		return out;
	}

	private static void subCities(String cityId, List<JsonNode> out) {
		for (JsonNode city : WebosData.where("cities", "parentId", cityId)) {
			if (!out.contains(city)) {
				out.add(city);
				subCities(city.path("cityId").asText(), out);
			}
		}
	}

	private static List<String> dmIds(String userId, String dmType) {
		String level = dmType == null || "".equals(dmType) || "-1".equals(dmType) ? "CITY" : dmType;
		List<String> ids = new ArrayList<String>();
		for (JsonNode id : WebosData.get().path("dmCity").path(userId).path(level)) {
			ids.add(id.asText());
		}
		return ids;
	}

	/** A dm-city id without its suffix: "A0A2_1" gives "A0A2". */
	private static String code(String dmId) {
		int end = dmId.lastIndexOf('_');
		return end > 0 ? dmId.substring(0, end) : dmId;
	}

	private static String dmCityIds(List<String> ids) {
		StringBuilder text = new StringBuilder();
		for (String id : ids) {
			text.append(text.length() > 0 ? "," : "").append(id);
		}
		ObjectNode reply = WebosData.ok();
		reply.put("dmCityIds", text.toString());
		return reply.toString();
	}

	/** A done reply with the answer under the key; a null answer is left out. */
	private static String reply(String key, Object answer) {
		ObjectNode reply = WebosData.ok();
		if (answer instanceof Collection) {
			ArrayNode list = reply.putArray(key);
			for (Object node : (Collection<?>) answer) {
				list.add((JsonNode) node);
			}
		} else if (answer != null) {
			reply.set(key, (JsonNode) answer);
		}
		return reply.toString();
	}
}
