// Stand-in for the maker's string helper library (no registry serves it): blank checks and ${KEY} template filling.
package com.zaltelio.comm.util;

import java.util.Map;

public class StringUtil {

	/**
	 * true for null, empty or blank text.
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * value, or dflt when value is null or blank.
	 */
	public static String validString(String value, String dflt) {
		return isNull(value) ? dflt : value;
	}

	/**
	 * Replaces each ${KEY} of the template with mapping's value for KEY (keys match exactly; a null value
	 * gives ""). Placeholders without a key in the mapping stay as they are.
	 */
	public static String parse(String template, Map<String, String> mapping) {
		String result = template;
		for (Map.Entry<String, String> entry : mapping.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			result = result.replace("${" + entry.getKey() + "}", value);
		}
		return result;
	}
}
