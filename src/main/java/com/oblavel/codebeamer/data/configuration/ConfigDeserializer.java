/*
 * Builds a Configuration from a JSON tree by reading four text fields under the gatling.codebeamer
 * object.
 */
package com.oblavel.codebeamer.data.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class ConfigDeserializer extends StdDeserializer<Configuration> {

	public ConfigDeserializer() {
		this(null);
	}
	
	public ConfigDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public Configuration deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
		JsonNode root = jsonParser.getCodec().readTree(jsonParser);

		Configuration configuration = new Configuration();
		// If either the gatling or the codebeamer object is absent, get returns null and the
		// chained call throws NullPointerException.
		JsonNode cbNode = root.get("gatling").get("codebeamer");
		configuration.setBaseUrl(getValue(cbNode, "baseUrl"));
		configuration.setPassword(getValue(cbNode, "password"));
		configuration.setApiUser(getValue(cbNode, "apiUser"));
		configuration.setApiPassword(getValue(cbNode, "apiPassword"));
		return configuration;
	}

	private String getValue(JsonNode cbNode, String nodeToGet) {
		// A missing key makes get return null, so this throws NullPointerException; a non-text
		// node, such as a number, yields null from textValue instead.
		return cbNode.get(nodeToGet).textValue();
	}
}
