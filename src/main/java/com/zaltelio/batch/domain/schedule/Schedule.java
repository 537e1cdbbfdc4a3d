package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every schedule: its id and app group id. toMap gives the instance fields of the whole
 * class hierarchy by property name, as named parameters for NamedParameterJdbcTemplate.
 */
public class Schedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int grpId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getGrpId() {
		return grpId;
	}

	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
					continue;
				}
				try {
					field.setAccessible(true);
					map.put(field.getName(), field.get(this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return map;
	}

	@Override
	public String toString() {
		return "Schedule(id=" + id + ", grpId=" + grpId + ")";
	}
}
