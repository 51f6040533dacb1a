/*
 * Builds Gatling requests for a project's projects list, home, wiki tree, baselines and trackers.
 * Each request requires status 200, and all but the wiki tree load also reject bodies containing
 * Access Denied. Values written as #{...} are Gatling session expressions, so each virtual user's
 * session must hold project.key and project.id before these run.
 */
package com.oblavel.codebeamer.page.project;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.currentLocationRegex;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.String.format;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class ProjectPage extends AbstractPage {

	public HttpRequestActionBuilder visitProjectsPage() {
		return get("Visit Projects Page", "/projects/browse.spr")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder visitProjectPage() {
		return get("Visit Project page", "/project/%s","#{project.key}")
				.queryParam("revision", setBaselineIfExists())
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Invalid user credentials!").notExists())
				.check(substring("Access Denied").notExists())
				.check(currentLocationRegex(format(".*/project/%s", "#{project.key}")));
	}

	public HttpRequestActionBuilder loadProjectWikiTree() {
		return post("Visit project wiki tree", "/ajax/wikis/tree.spr")
				.queryParam("project_id", "#{project.id}")
				.queryParam("revision", "")
				.queryParam("nodeId", "")
				.check(status().is(HTTP_STATUS_OK));
	}

	public HttpRequestActionBuilder visitBaselinesPage() {
		return get("Visit project baselines page", "/proj/baselines.spr")
				.queryParam("proj_id", "#{project.id}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder visitTrackersPage() {
		return get("Visit trackers page", "/project/%s/tracker","#{project.id}")
				.queryParam("revision", setBaselineIfExists())
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadTrackersTree() {
		return post("Load trackers tree", "/ajax/getTrackerHomePageTree.spr")
				.queryParam("proj_id", "#{project.id}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}
}
