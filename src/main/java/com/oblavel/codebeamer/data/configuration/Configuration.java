package com.oblavel.codebeamer.data.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

/**
 * The "gatling.codebeamer" settings of gatling.conf.
 */
@JsonDeserialize(using = ConfigDeserializer.class)
public class Configuration {

	private String baseUrl;
	private String apiUser;
	private String apiPassword;

	/**
	 * Set in every virtual user's session before its first step. The users' password is kept here under "password".
	 */
	private final Map<String, Object> additionalSessionAttributes = new HashMap<>();

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setPassword(String password) {
		additionalSessionAttributes.put("password", password);
	}

	public String getApiUser() {
		return apiUser;
	}

	public void setApiUser(String apiUser) {
		this.apiUser = apiUser;
	}

	public String getApiPassword() {
		return apiPassword;
	}

	public void setApiPassword(String apiPassword) {
		this.apiPassword = apiPassword;
	}

	public Map<String, Object> getAdditionalSessionAttributes() {
		return additionalSessionAttributes;
	}

	/**
	 * The passwords are left out.
	 */
	@Override
	public String toString() {
		return "Configuration [baseUrl=" + baseUrl + ", apiUser=" + apiUser + "]";
	}

}
