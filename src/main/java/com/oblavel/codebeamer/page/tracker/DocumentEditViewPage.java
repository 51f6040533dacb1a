/*
 * Builds the two requests that open a tracker in the extended document edit layout. The first
 * visits the page; the second loads its center panel and tree through AJAX, filtered by the shared
 * project and tracker CBQL.
 */
package com.oblavel.codebeamer.page.tracker;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.currentLocation;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.Boolean.TRUE;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class DocumentEditViewPage extends AbstractDocumentViewPage {

	public HttpRequestActionBuilder trackerDocumentEditView() {
		return get("Visit tracker - document edit view", "/tracker/%s", "#{tracker.id}")
				.queryParam("view_id", -11)
				.queryParam("layout_name", "documentEdit")
				.queryParam("extended", TRUE)
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadCenterPanelAndTreeOnTrackerDocumentEditView() {
		// Differs from the plain document view load only by extended=true and the view id. The
		// location check fails the request when the final location is /login.spr.
		return post("Load center panel and tree - document edit view", "/trackers/ajax/getInitialDocumentViewCenterPanelAndTree.spr")
				.formParam("trackerId", "#{tracker.id}")
				.formParam("cbQL", CBQL_PROJECT_ID_AND_TRACKER_ID)
				.formParam("extended", TRUE)
				.formParam("view_id", -11)
				.check(saveCurrentLocation())
				.check(status().is(HTTP_STATUS_OK))
				.check(currentLocation().not("/login.spr"))
				.check(substring("Access Denied").notExists());
	}

}
