/*
 * Builds Gatling HTTP request actions for a tracker's pages: the tracker table view, the test
 * coverage page and the first node of its tree, the item list, and a view chosen by id. Each
 * method returns a new builder for a scenario to chain. Tracker, project and view ids come from
 * the virtual user's session through #{...} expressions, so those attributes must be set before
 * the request runs. Every request checks for HTTP_STATUS_OK and fails when the body contains an
 * access-denied text.
 */
package com.oblavel.codebeamer.page.tracker;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class TrackerPage extends AbstractPage {

    /**
     * Visits a tracker page
     */
    public HttpRequestActionBuilder visitTrackerPage() {
        // The revision parameter comes from setBaselineIfExists in the base page. The two
        // substring checks mark the request failed when the page shows a denied or login-failure
        // message, even if the status is OK.
        return get("Visit Tracker page", "/tracker/%s", "#{tracker.id}")
                .queryParam("revision", setBaselineIfExists())
                .queryParam("layout_name", "table")
                .check(status().is(HTTP_STATUS_OK))
                .check(substring("Access Denied").notExists())
                .check(substring("Invalid user credentials!").notExists());
    }

    /**
     * Visits the test coverage page of the tracker
     */
    public HttpRequestActionBuilder visitTrackerCoveragePage() {
        // Every filter parameter is sent with a fixed default, empty strings included, so the page
        // loads with one recent run, all stabilities and no further filtering.
        return get("Visit user story tracker - Test Coverage Page", "/trackers/coverage/coverage.spr")
                .queryParam("tracker_id", "#{tracker.id}")
                .queryParam("testStability", "All")
                .queryParam("recentRuns", 1)
                .queryParam("showColors", false)
                .queryParam("combineWithOr", false)
                .queryParam("calculateWithLatestRunOnly", false)
                .queryParam("hideIncomplete", false)
                .queryParam("filterRequirementsByCoverage", "")
                .queryParam("lastRunFrom", "")
                .queryParam("lastRunTo", "")
                .queryParam("build", "")
                .queryParam("referringTrackerIds", "")
                .check(status().is(HTTP_STATUS_OK))
                .check(substring("Access Denied").notExists());
    }

    /**
     * Loads the first node of the coverage tree on the tracker coverage page
     */
    public HttpRequestActionBuilder loadTrackerCoveragePageFirstNode() {
        // nodeId and tracker_id both take the tracker id, which asks for the root of the coverage
        // tree at level 0. The filter values match those sent by visitTrackerCoveragePage.
        return get("Visit user story tracker - Test Coverage Tree First Node", "/trackers/coverage/ajax/getCoverageTree.spr")
                .queryParam("nodeId", "#{tracker.id}")
                .queryParam("tracker_id", "#{tracker.id}")
                .queryParam("startingLevel", 0)
                .queryParam("exportUrl", "exportTrackerCoverage.spr")
                .queryParam("coverageType", "requirement")
                .queryParam("recentRuns", 1)
                .queryParam("testStability", "All")
                .queryParam("showColors", false)
                .queryParam("combineWithOr", false)
                .queryParam("calculateWithLatestRunOnly", false)
                .queryParam("hideIncomplete", false)
                .queryParam("treeUrl", "getCoverageTree.spr")
                .queryParam("testRunViewId", "")
                .queryParam("configurationIds", "")
                .queryParam("testRunReleases", "")
                .queryParam("requirementReleases", "")
                .queryParam("requirementStatuses", "")
                .queryParam("filterRequirementsByCoverage", "")
                .queryParam("lastRunTo", "")
                .queryParam("lastRunFrom", "")
                .queryParam("assigneeIds", "")
                .queryParam("build", "")
                .queryParam("filterTrackerIds", "")
                .queryParam("testCaseTypes", "")
                .queryParam("referringTrackerIds", "")
                .queryParam("referringTestCaseTrackerId", "")
                .check(status().is(HTTP_STATUS_OK))
                .check(substring("Access Denied").notExists());
    }

    public HttpRequestActionBuilder trackerItems() {
        return post("Visit tracker items", "/proj/tracker/showTrackerItems.spr")
                .formParam("projectId", "#{project.id}")
                .formParam("trackerId", "#{tracker.id}")
                .formParam("cbQL", String.format("tracker.id IN (%s) ORDER BY summary ASC", "#{tracker.id}"))
                .formParam("page", 1)
                .formParam("reportId", -9)
                .check(status().is(HTTP_STATUS_OK))
                .check(substring("Access Denied").notExists());
    }

    /**
     * Needs a viewId attribute in the session as well as tracker.id. If viewId is absent, the
     * expression cannot resolve and the request fails.
     */
    public HttpRequestActionBuilder visitIntelligentTrackerPage() {
        return get("Visit Task Tracker intelligent view", "/tracker/%s", "#{tracker.id}")
                .queryParam("view_id", "#{viewId}")
                .check(status().is(HTTP_STATUS_OK))
                .check(substring("Access Denied").notExists())
                .check(substring("Invalid user credentials!").notExists());
    }

}
