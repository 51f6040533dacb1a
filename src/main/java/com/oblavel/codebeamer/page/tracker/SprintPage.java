/*
 * Builds one request that opens the stats page of the item held in the session as
 * release_trackerItem.id. It requires status 200 and no Access Denied marker.
 */
package com.oblavel.codebeamer.page.tracker;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class SprintPage extends AbstractPage {

	public HttpRequestActionBuilder visitSprintPage() {
		return get("Visit sprint page", "/item/%s/stats", "#{release_trackerItem.id}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

}
