package com.oblavel.codebeamer.helper;

import static io.gatling.javaapi.http.HttpDsl.http;

import io.gatling.javaapi.http.HttpProtocolBuilder;

/**
 * Lazy singleton giving the HTTP protocol that every scenario shares.
 */
public class CommonParameterProvider {
	private static CommonParameterProvider INSTANCE;

	public static CommonParameterProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CommonParameterProvider();
		}
		return INSTANCE;
	}

	/**
	 * Every request logs in with basic auth as the virtual user's user and the configured password.
	 */
	public HttpProtocolBuilder httpProtocol(String baseUrl) {
		return http.baseUrl(baseUrl).basicAuth("#{user.name}", "#{password}");
	}

}
