/*
 * Wraps a string map and separates strict lookups, which throw when a value is missing, from
 * nullable ones.
 */
package com.oblavel.codebeamer.helper;

import java.util.Map;

import org.apache.commons.lang3.Validate;

public class Parameters {

	private Map<String, String> parameters;

	public Parameters(Map<String, String> parameters) {
		this.parameters = Validate.notNull(parameters, "Parameters cannot be null");
	}

	public String get(String key) {
		Validate.notNull(key, "Key cannot be null");
		// Throws NullPointerException with a message such as "Value cannot be null for id",
		// whether the key is absent or mapped to null.
		return Validate.notNull(this.parameters.get(key), "Value cannot be null for %s", key);
	}
	
	public String getNullable(String key) {
		Validate.notNull(key, "Key cannot be null");
		return this.parameters.get(key);
	}

	/**
	 * Returns false for absent keys and null values alike; unlike get, a null key is not rejected
	 * here but passed on to containsKey.
	 */
	public boolean hasValue(String key) {
		if (!this.parameters.containsKey(key)) {
			return false;
		}
		return this.parameters.get(key) != null;
	}
	
	@Override
	public String toString() {
		return "Parameters [parameters=" + parameters + "]";
	}

}
