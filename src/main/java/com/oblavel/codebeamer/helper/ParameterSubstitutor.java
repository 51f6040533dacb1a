/*
 * Fluent builder that fills ${key} placeholders in a template from key-value pairs added one at a
 * time.
 */
package com.oblavel.codebeamer.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class ParameterSubstitutor {

	public static Substitutor replace(String template) {
		return new Substitutor(template);
	}

	public static class Substitutor {
		private String template;
		private Map<String, String> parameters = new HashMap<>();

		public Substitutor(String template) {
			this.template = template;
		}

		public Substitutor add(String key, String value) {
			// A repeated key overwrites the earlier value.
			parameters.put(key, value);
			return this;
		}

		public String build() {
			// Placeholders with no matching key are left as written, and '$' escapes, so "$${a}"
			// yields "${a}"; for example, "id=${id}" with add("id", "7") gives "id=7".
			return new StringSubstitutor(parameters, "${", "}", '$').replace(template);
		}

	}

}
