/*
 * Builds the requests for a tracker's Kanban board: the cardboard page visit and the POST that
 * loads its card data. Both require status 200 and no Access Denied marker.
 */
package com.oblavel.codebeamer.page.tracker;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.Boolean.FALSE;
import static java.lang.String.format;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class KanbanPage extends AbstractPage {

	public HttpRequestActionBuilder visitTrackerKanbanBoardPage() {
		return get("Visit user story tracker - Kanban Board Page", "/cardboard/trackerCardboard.spr")
				.queryParam("tracker_id", "#{tracker.id}")
				.queryParam("layout_name", "cardboard")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * Several filters are sent as the literal text null rather than empty or omitted. The
	 * primitive false and Boolean FALSE produce the same form value.
	 */
	public HttpRequestActionBuilder loadShowCardboardData() {
		// String.format runs once at build time and copies the #{...} expressions into the query
		// text, so Gatling still resolves the project and tracker ids for each user.
		return post("Load Kanban Board Cardboard data", "/proj/tracker/showCardboard.spr")
				.formParam("cbQL", format("project.id IN (%s) AND tracker.id IN (%s)", "#{project.id}", "#{tracker.id}"))
				.formParam("reportId", DEFAULT_REPORT)
				.formParam("projectId", "#{project.id}")
				.formParam("trackerId", "#{tracker.id}")
				.formParam("releaseId", "")
				.formParam("fieldId", "")
				.formParam("pageAlreadyLoaded", FALSE)
				.formParam("showAll", FALSE)
				.formParam("filterProjectIds", "null")
				.formParam("filterTrackerIds", "null")
				.formParam("resizeColumnsConfiguration", "null")
				.formParam("showAncestorItems", false)
				.formParam("showDescendantItems", FALSE)
				.formParam("showAllChildren", FALSE)
				.formParam("trackerMarkingId", "null")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

}
