/*
 * Builds the requests for a tracker's document layout: the page visit, the initial center panel
 * and tree, and one item's properties. All three record the current location, require status 200,
 * reject a /login.spr location and reject Access Denied bodies.
 */
package com.oblavel.codebeamer.page.tracker;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.currentLocation;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class DocumentViewPage extends AbstractDocumentViewPage {

	public HttpRequestActionBuilder visitTrackerDocumentView() {
		return get("Visit tracker page", "/tracker/%s", "#{tracker.id}")
				.queryParam("view_id", ALL_ITEMS_VIEW)
				.queryParam("layout_name", "document")
				.check(saveCurrentLocation())
				.check(status().is(HTTP_STATUS_OK))
				.check(currentLocation().not("/login.spr"))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadCenterPanelAndTreeOnTrackerDocumentView() {
		// Sends extended=false with the all-items view, which separates it from the edit view's
		// call to the same endpoint.
		return post("Load center panel and tree - document view", "/trackers/ajax/getInitialDocumentViewCenterPanelAndTree.spr")
				.formParam("trackerId", "#{tracker.id}")
				.formParam("cbQL", CBQL_PROJECT_ID_AND_TRACKER_ID)
				.formParam("extended", FALSE)
				.formParam("view_id", ALL_ITEMS_VIEW)
				.check(saveCurrentLocation())
				.check(status().is(HTTP_STATUS_OK))
				.check(currentLocation().not("/login.spr"))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadIssueProperties() {
		// Needs trackerItem.id in the session as well as tracker.id. It asks for the editable form
		// of the properties under the default report.
		return get("Load issue properties - document view", "/trackers/ajax/getIssueProperties.spr")
				.queryParam("tracker_id", "#{tracker.id}")
				.queryParam("task_id", "#{trackerItem.id}")
				.queryParam("editable", TRUE)
				.queryParam("filterFields", FALSE)
				.queryParam("extendedDocumentView", FALSE)
				.queryParam("reportId", DEFAULT_REPORT)
				.check(saveCurrentLocation())
				.check(status().is(HTTP_STATUS_OK))
				.check(currentLocation().not("/login.spr"))
				.check(substring("Access Denied").notExists());
	}

}
