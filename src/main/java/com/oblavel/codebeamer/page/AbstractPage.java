package com.oblavel.codebeamer.page;

import static io.gatling.javaapi.http.HttpDsl.currentLocation;
import static io.gatling.javaapi.http.HttpDsl.http;

import io.gatling.javaapi.core.CheckBuilder;
import io.gatling.javaapi.core.Session;
import io.gatling.javaapi.http.HttpRequestActionBuilder;

import java.util.function.Function;

/**
 * Builds the requests of a page. The urls are relative to the baseUrl of gatling.conf.
 */
public abstract class AbstractPage {

	protected static final int HTTP_STATUS_OK = 200;
	protected static final int ALL_ITEMS_VIEW = -2;
	protected static final int DEFAULT_REPORT = -1;

	/**
	 * The url is urlFormat formatted with args, so "/tracker/%s" with "#{tracker.id}" gives "/tracker/#{tracker.id}".
	 */
	protected HttpRequestActionBuilder get(String name, String urlFormat, Object... args) {
		return http(name).get(String.format(urlFormat, args));
	}

	protected HttpRequestActionBuilder post(String name, String url) {
		return http(name).post(url);
	}

	/**
	 * The baseline that the step set in the session, else blank.
	 */
	protected Function<Session, Object> setBaselineIfExists() {
		return session -> session.contains("baseline") ? session.get("baseline") : "";
	}

	protected CheckBuilder saveCurrentLocation() {
		return currentLocation().saveAs("currentLocation");
	}

}
