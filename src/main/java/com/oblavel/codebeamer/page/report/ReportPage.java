/*
 * Builds the Gatling requests behind the report screen: the page visit, the project, tracker and
 * field selector lookups, and a CBQL query run. Every request expects status 200 and rejects
 * bodies containing Access Denied. The lookups and the query read project.id, tracker.id and
 * team_trackerItem.id from the virtual user's session.
 */
package com.oblavel.codebeamer.page.report;

import static io.gatling.javaapi.core.CoreDsl.css;
import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.Boolean.TRUE;

import com.oblavel.codebeamer.helper.ParameterSubstitutor;
import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

import org.apache.commons.lang3.BooleanUtils;

public class ReportPage extends AbstractPage {

	public HttpRequestActionBuilder visitReportPage() {
		return get("Visit Report Page", "/query")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * Null flags count as false through BooleanUtils.isTrue. The guard runs when the scenario is
	 * built, not per request, so a bad combination stops setup before any load is sent. For
	 * example, (null, true, false) passes and posts false, true, false.
	 */
	public HttpRequestActionBuilder loadReportData(final Boolean showAncestorItems, final Boolean showDescendantItems, final Boolean showAllChildren) {
		
		if (BooleanUtils.isTrue(showDescendantItems) && BooleanUtils.isTrue(showAllChildren)) {
			throw new IllegalStateException("Only one of them can be true, please set showDescendantItems or showAllChildren to true");
		}
		
		// The placeholders are bound to session expressions, so the query text still holds #{...}
		// parts that Gatling resolves for each user.
		final String cbql = ParameterSubstitutor.replace("project.id IN (${project}) AND tracker.id IN (${tracker}) AND TeamID IN (${team})")
				.add("project", "#{project.id}")
				.add("tracker", "#{tracker.id}")
				.add("team", "#{team_trackerItem.id}")
				.build();

		// The query must render exactly 25 rows in table#trackerItems; fewer or more fail the
		// request. Its request name is the same as the project selector lookup's, so Gatling
		// reports both under one entry.
		return post("Load project selector data", "/proj/queries/runQuery.spr")
				.formParam("cbQl", cbql)
				.formParam("advancedMode", false)
				.formParam("editMode", false)
				.formParam("showAll", false)
				.formParam("fields", "")
				.formParam("format", "")
				.formParam("resizeColumnsConfiguration", "{\"resizeType\":\"NONE\"}")
				.formParam("showAncestorItems", BooleanUtils.isTrue(showAncestorItems))
				.formParam("showDescendantItems", BooleanUtils.isTrue(showDescendantItems))
				.formParam("showAllChildren", BooleanUtils.isTrue(showAllChildren))
				.check(css("table#trackerItems tbody tr").count().is(25))
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadProjectSelectorData() {
		return get("Load project selector data", "/ajax/queryCondition/getProjects.spr")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadTrackerSelectorData() {
		return get("Load tracker selector data", "/ajax/queryCondition/getTrackers.spr")
				.queryParam("project_id_list", "#{project.id}")
				.queryParam("filter_tracker_id_list", "")
				.queryParam("onlyBranchableTrackers", false)
				.queryParam("list_branches_on_top_level", false)
				.queryParam("isReferenceFilter", false)
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadCommonReferenceFieldData() {
		return post("Load common reference field data", "/ajax/queries/getFields.spr")
				.formParam("project_ids", "#{project.id}")
				.formParam("tracker_ids", "#{tracker.id}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * Posts to the same endpoint as the common reference field request and differs only by
	 * addExtraFields=true.
	 */
	public HttpRequestActionBuilder loadDefaultFieldData() {
		return post("Load default field data", "/ajax/queries/getFields.spr")
				.formParam("addExtraFields", TRUE)
				.formParam("project_ids", "#{project.id}")
				.formParam("tracker_ids", "#{tracker.id}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

}
