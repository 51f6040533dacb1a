/*
 * Builds Gatling requests for a project's member administration. One visits the members page by
 * the session's project.key. The other fetches the first page of members, filtered by the
 * session's joined roles and a fixed status id.
 */
package com.oblavel.codebeamer.page.project;

import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;

import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

public class ProjectAdminPage extends AbstractPage {

	private static final Integer FIRST_PAGE = 1;

	private static final Integer ACTIVE_ROLE_STATUS = 3;

	public HttpRequestActionBuilder visitProjectMemberPage() {
		return get("Visit Project Member Page", "/project/%s/members", "#{project.key}")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	public HttpRequestActionBuilder loadProjectMembers() {
		// The roles filter is read as-is from the session attribute project.joinedRoles, which
		// must be set before this request runs. Only page 1 is ever requested.
		return get("Load project members", "/proj/getMembers.spr", "#{project.key}")
				.queryParam("projectId", "#{project.key}")
				.queryParam("page", FIRST_PAGE)
				.queryParam("filter", "")
				.queryParam("roleIds", "#{project.joinedRoles}")
				.queryParam("statusId", ACTIVE_ROLE_STATUS)
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

}
