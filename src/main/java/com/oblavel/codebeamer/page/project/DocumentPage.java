/*
 * Builds two Gatling requests for a project's document area. The page visit must return status 200
 * with no Access Denied text, and the tree load is keyed by the session's project.id.
 */
package com.oblavel.codebeamer.page.project;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class DocumentPage extends AbstractPage {

	public HttpRequestActionBuilder visitProjectDocumentPage() {
		return get("Visit project document page", "/proj/doc.do")
				.queryParam("proj_id", "#{project.id}")
				.queryParam("trashMode", false)
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * Only the status is checked, so a denied response with status 200 still passes.
	 */
	public HttpRequestActionBuilder loadProjectDocumentTree() {
		return post("Load project document tree", "/ajax/getDocumentTree.spr")
				.queryParam("proj_id", "#{project.id}")
				.queryParam("selectedNodeId", "")
				.check(status().is(HTTP_STATUS_OK));
	}

}
