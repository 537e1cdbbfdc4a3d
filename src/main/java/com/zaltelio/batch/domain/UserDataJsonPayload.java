/*
 * Holds request, customer, result and send-state values for one user. toMap turns it into a Map by
 * reflection, and main builds one from a Map with Jackson. Lombok generates the accessors, and
 * Jackson leaves null properties out when it serializes.
 */
package com.zaltelio.batch.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@ToString
@EqualsAndHashCode
public class UserDataJsonPayload {

	private final static Logger log = LoggerFactory.getLogger(UserDataJsonPayload.class);

	private String reqUid;
	private String bizId;
	private String custId;
	private String resultCd;
	private String sendState;
	private String rtnType;
	private String data = "";
	private String resDate;
	private long scheduleId;
	private long appUserId;
	private long sendRawId;

	/**
	 * Walks only the fields declared by the runtime class, so a subclass instance would yield the
	 * subclass's own fields, not these.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		Class<?> clazz = getClass();
		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {
			// Skipping statics keeps the logger out of the map.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			try {
				// Null Strings are left out, but the three long fields always go in boxed, e.g. an
				// unset scheduleId becomes 0L. Because data defaults to an empty string, it is
				// present unless set to null.
				if (field.get(this) != null) {
					map.put(field.getName(), field.get(this));
				}
			} catch (IllegalArgumentException e) {
				log.error("IllegalArgumentException", e);
			} catch (IllegalAccessException e) {
				log.error("IllegalAccessException", e);
			}
		}
		return map;
	}

	public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException {
		String asString = "{sendRawId=182420502, data=, bizId=b2e67d6559c247b7a655697d1869f048, appUserId=2849289, reqUid=20180514134704, scheduleId=6285} ";
		Map<String, Object> datas = new HashMap<>();

		// These int values are coerced by Jackson into the long fields during convertValue.
		datas.put("sendRawId", 182420502);
		datas.put("bizId", "b2e67d6559c247b7a655697d1869f048");
		datas.put("data", "");
		datas.put("appUserId", 2849289);
		datas.put("reqUid", "20180514134704");
		datas.put("scheduleId", 6285);
		ObjectMapper mapper = new ObjectMapper();
		
		// dataMap to pojo class
		UserDataJsonPayload payload = mapper.convertValue(datas, UserDataJsonPayload.class);
		System.out.println(payload.getSendRawId());
	}

}
