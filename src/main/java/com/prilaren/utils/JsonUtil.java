/*
 * Wraps one shared Jackson ObjectMapper. Every read method first turns off
 * FAIL_ON_UNKNOWN_PROPERTIES, so JSON fields with no matching Java property are ignored. The
 * readValue and writeValueAsString methods pass exceptions to the caller. The deserialize and
 * serialize methods log the failure and return null.
 */
package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {
	/**
	 * One mapper serves every call, so configuration set on it applies to all callers.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static <T> T readValue(String content, Class<T> valueType) throws IOException {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return OBJECT_MAPPER.readValue(content, valueType);
	}

	public static <T> T readValue(String content, TypeReference<T> valueTypeRef) throws IOException {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return OBJECT_MAPPER.readValue(content, valueTypeRef);
	}

	/**
	 * Builds a parameterized type from the classes; for example, List.class with
	 * VersionRecord.class parses into List<VersionRecord>.
	 */
	public static <T> T readValue(String content, Class<?> collectionClass, Class<?>... valueClasses) throws IOException {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JavaType collectionType = getCollectionType(collectionClass, valueClasses);
		return OBJECT_MAPPER.readValue(content, collectionType);
	}

	public static String writeValueAsString(Object object) throws JsonProcessingException {
		return OBJECT_MAPPER.writeValueAsString(object);
	}

	public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... valueClasses) {
		// For example, Map.class with String.class and Integer.class gives Map<String, Integer>.
		return OBJECT_MAPPER.getTypeFactory().constructParametricType(collectionClass, valueClasses);
	}



	public static <T> T deserialize(String json, Class<T> valueType) {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		T value = null;
		try {
			value = OBJECT_MAPPER.readValue(json, valueType);
		} catch (Exception e) {
			Log.e(" json反序列化错误", e.toString());
		}
		return value;
	}

	public static <T> T deserialize(String json, Class<?> collectionClass, Class<?>... valueClasses){
		T value = null;
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JavaType collectionType = getCollectionType(collectionClass, valueClasses);
		try {
			value = OBJECT_MAPPER.readValue(json, collectionType);
		} catch (Exception e) {
			Log.e(" json反序列化错误", e.toString());
		}
		return value;
	}

	/**
	 * 对象 json串
	 *
	 * @param obj 要转化为json串的对象
	 */
	public static String serialize(Object obj) {
		// Returns null when Jackson cannot serialize the object; fields marked @JsonIgnore are
		// left out.
		String json = null;
		try {
			json = OBJECT_MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			Log.e(" json序列化错误", e.toString());
		}
		return json;
	}
}
