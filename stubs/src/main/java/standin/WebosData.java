package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the WebOS stand-in: the data the stand-in answers from. It is read once from the file
 * named by the system property standin.data, or else from the class path resource
 * standin/webos-data.json, and kept in memory; reload() reads it again (a "memory flash").
 * Sections: users, admins, groups, companies, cities, userCities, dmCity, menus, rights,
 * operRights, jobs. A right granted for a time by a right application also names the application
 * and its days (applyId, beginDate, endDate).
 */
public final class WebosData {

	/** resultDesc code of a done request. */
	public static final int CODE_OK = 0;
	/** resultDesc code of a refused request (unknown user, staff, job or menu). */
	public static final int CODE_REFUSED = 2;

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static ObjectNode data;

	private WebosData() {
	}

	public static synchronized ObjectNode get() {
		if (data == null) {
			data = read();
		}
		return data;
	}

	public static synchronized ObjectNode reload() {
		data = read();
		return data;
	}

	private static ObjectNode read() {
		String file = System.getProperty("standin.data");
		try {
			InputStream in = file != null ? new FileInputStream(file)
					: WebosData.class.getResourceAsStream("/standin/webos-data.json");
			try {
				return (ObjectNode) MAPPER.readTree(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the WebOS stand-in data " + file, e);
		}
	}

	/** The records of a section (an array of objects in the data). */
	public static List<JsonNode> list(String section) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode node : get().path(section)) {
			list.add(node);
		}
		return list;
	}

	/** The records of a section whose key holds the value (compared as text). */
	public static List<JsonNode> where(String section, String key, String value) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode node : list(section)) {
			if (value != null && value.equals(node.path(key).asText())) {
				list.add(node);
			}
		}
		return list;
	}

	/** The first record of a section whose key holds the value, or null. */
	public static JsonNode find(String section, String key, String value) {
		List<JsonNode> list = where(section, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A reply {"resultDesc":{"code":0,"desc":"ok"}} to which the answer fields are added. */
	public static ObjectNode ok() {
		return reply(CODE_OK, "ok");
	}

	/** A refusal {"resultDesc":{"code":2,"desc":text}}, as JSON text. */
	public static String refuse(String text) {
		return reply(CODE_REFUSED, text).toString();
	}

	private static ObjectNode reply(int code, String desc) {
		ObjectNode reply = MAPPER.createObjectNode();
		ObjectNode resultDesc = reply.putObject("resultDesc");
		resultDesc.put("code", code);
		resultDesc.put("desc", desc);
		return reply;
	}
}
