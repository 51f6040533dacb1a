/*
 * Turns each step name of scenarios.yaml into a LoadAndExecute: a Gatling chain of the page's
 * requests, plus the data loader classes whose session data that chain needs. LoadAndExecute runs
 * those loaders' setSessionData in the listed order before the chain, so the session keys that
 * onTracker and the pages read already exist. onProject adds the user and project loaders.
 * onTracker also copies one tracker type's keys to the generic "tracker" and "trackerItem".
 * withBaseline sets or clears "baseline" before pages that show a baseline. Parameters are read
 * when the step is built, not when a virtual user runs it.
 */
package com.oblavel.codebeamer.helper.request;

import static io.gatling.javaapi.core.CoreDsl.exec;

import com.oblavel.codebeamer.helper.Parameters;
import com.oblavel.codebeamer.helper.request.doc.Action;
import com.oblavel.codebeamer.helper.request.doc.ActionParameter;
import com.oblavel.codebeamer.loader.ProjectDataLoader;
import com.oblavel.codebeamer.loader.UserDataLoader;
import com.oblavel.codebeamer.page.project.DocumentPage;
import com.oblavel.codebeamer.page.project.ProjectAdminPage;
import com.oblavel.codebeamer.page.project.ProjectPage;
import com.oblavel.codebeamer.page.report.ReportPage;
import com.oblavel.codebeamer.page.tracker.DocumentEditViewPage;
import com.oblavel.codebeamer.page.tracker.DocumentViewPage;
import com.oblavel.codebeamer.page.tracker.KanbanPage;
import com.oblavel.codebeamer.page.tracker.SprintPage;
import com.oblavel.codebeamer.page.tracker.TraceabilityPage;
import com.oblavel.codebeamer.page.tracker.TraceabilityPage.TraceabilityConfigType;
import com.oblavel.codebeamer.page.tracker.TrackerPage;

import io.gatling.javaapi.core.ChainBuilder;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The steps that a scenario can visit: each one a page of the web UI with the loads that the page makes. The method
 * name is the "visit" value of scenarios.yaml.
 */
public class AllPagesFacade {

	/**
	 * One instance of each page is shared by every step and every scenario.
	 */
	private static final ProjectPage PROJECT_PAGE = new ProjectPage();
	private static final DocumentPage DOCUMENT_PAGE = new DocumentPage();
	private static final ProjectAdminPage PROJECT_ADMIN_PAGE = new ProjectAdminPage();
	private static final ReportPage REPORT_PAGE = new ReportPage();
	private static final TrackerPage TRACKER_PAGE = new TrackerPage();
	private static final DocumentViewPage DOCUMENT_VIEW_PAGE = new DocumentViewPage();
	private static final DocumentEditViewPage DOCUMENT_EDIT_VIEW_PAGE = new DocumentEditViewPage();
	private static final KanbanPage KANBAN_PAGE = new KanbanPage();
	private static final SprintPage SPRINT_PAGE = new SprintPage();
	private static final TraceabilityPage TRACEABILITY_PAGE = new TraceabilityPage();

	/**
	 * Prefix of the keys that ProjectDataLoader sets for a tracker whose type is "User Story":
	 * lower case, letters only.
	 */
	private static final String USER_STORY = "userstory";

	@Action(description = "Projects page")
	public static LoadAndExecute visitProjectsPage() {
		// Only the user loader is needed here, so the session gets "user" for basic auth but no
		// project.
		return new LoadAndExecute(exec(PROJECT_PAGE.visitProjectsPage()), UserDataLoader.class);
	}

	@Action(description = "Project page with its wiki tree", parameters = {
			@ActionParameter(name = "baseline", description = "Id of the baseline to show") })
	public static LoadAndExecute visitProjectPage(Parameters parameters) {
		// The baseline step runs first, so a baseline set by an earlier step of the same virtual
		// user cannot carry into this page. The page is requested before its wiki tree.
		return onProject(withBaseline(parameters).exec(PROJECT_PAGE.visitProjectPage()).exec(PROJECT_PAGE.loadProjectWikiTree()));
	}

	@Action(description = "Baselines page of the project")
	public static LoadAndExecute visitBaselinesPage() {
		return onProject(exec(PROJECT_PAGE.visitBaselinesPage()));
	}

	@Action(description = "Trackers page of the project with its tracker tree", parameters = {
			@ActionParameter(name = "baseline", description = "Id of the baseline to show") })
	public static LoadAndExecute visitTrackersPage(Parameters parameters) {
		return onProject(withBaseline(parameters).exec(PROJECT_PAGE.visitTrackersPage()).exec(PROJECT_PAGE.loadTrackersTree()));
	}

	@Action(description = "Documents page of the project with its document tree")
	public static LoadAndExecute visitProjectDocumentPage() {
		return onProject(exec(DOCUMENT_PAGE.visitProjectDocumentPage()).exec(DOCUMENT_PAGE.loadProjectDocumentTree()));
	}

	@Action(description = "Members page of the project with its members")
	public static LoadAndExecute visitProjectMemberPage() {
		return onProject(exec(PROJECT_ADMIN_PAGE.visitProjectMemberPage()).exec(PROJECT_ADMIN_PAGE.loadProjectMembers()));
	}

	@Action(description = "Report page running a query on the user story tracker", parameters = {
			@ActionParameter(name = "showAncestorItems", values = { "true", "false" }, description = "Show the ancestors of the items"),
			@ActionParameter(name = "showDescendantItems", values = { "true", "false" }, description = "Show the descendants of the items, not with showAllChildren"),
			@ActionParameter(name = "showAllChildren", values = { "true", "false" }, description = "Show all children of the items, not with showDescendantItems") })
	public static LoadAndExecute visitReportPage(Parameters parameters) {
		// BooleanUtils.toBooleanObject gives null for an unset parameter or for unrecognised text.
		// Per ScenarioTest, setting both showDescendantItems and showAllChildren to true makes
		// building the step fail with "Only one of them can be true".
		return onTracker(USER_STORY, exec(REPORT_PAGE.visitReportPage())
				.exec(REPORT_PAGE.loadProjectSelectorData())
				.exec(REPORT_PAGE.loadTrackerSelectorData())
				.exec(REPORT_PAGE.loadCommonReferenceFieldData())
				.exec(REPORT_PAGE.loadDefaultFieldData())
				.exec(REPORT_PAGE.loadReportData(BooleanUtils.toBooleanObject(parameters.getNullable("showAncestorItems")),
						BooleanUtils.toBooleanObject(parameters.getNullable("showDescendantItems")),
						BooleanUtils.toBooleanObject(parameters.getNullable("showAllChildren")))));
	}

	@Action(description = "User story tracker page with its items", parameters = {
			@ActionParameter(name = "baseline", description = "Id of the baseline to show") })
	public static LoadAndExecute visitTrackerPage(Parameters parameters) {
		return onTracker(USER_STORY, withBaseline(parameters).exec(TRACKER_PAGE.visitTrackerPage()).exec(TRACKER_PAGE.trackerItems()));
	}

	@Action(description = "Test coverage page of the user story tracker with the first node of its tree")
	public static LoadAndExecute visitTrackerCoveragePage() {
		return onTracker(USER_STORY, exec(TRACKER_PAGE.visitTrackerCoveragePage()).exec(TRACKER_PAGE.loadTrackerCoveragePageFirstNode()));
	}

	@Action(description = "Task tracker page in an intelligent view", parameters = {
			@ActionParameter(name = "viewId", description = "Id of the view", required = true) })
	public static LoadAndExecute visitIntelligentTrackerPage(Parameters parameters) {
		// Required: a missing viewId makes building the step fail with "Value cannot be null for
		// viewId", as ScenarioTest checks.
		String viewId = parameters.get("viewId");
		// The same viewId is set each time the step runs. "task" selects the keys of a tracker
		// whose type, lower-cased and reduced to letters, is "task".
		return onTracker("task", exec(session -> session.set("viewId", viewId)).exec(TRACKER_PAGE.visitIntelligentTrackerPage()));
	}

	@Action(description = "Document view of the user story tracker with its tree and an item's properties")
	public static LoadAndExecute visitTrackerDocumentView() {
		// The document view is opened before its center panel and tree, and the item properties
		// come last.
		return onTracker(USER_STORY, exec(DOCUMENT_VIEW_PAGE.visitTrackerDocumentView())
				.exec(DOCUMENT_VIEW_PAGE.loadCenterPanelAndTreeOnTrackerDocumentView())
				.exec(DOCUMENT_VIEW_PAGE.loadIssueProperties()));
	}

	@Action(description = "Document edit view of the user story tracker with its tree")
	public static LoadAndExecute visitTrackerDocumentEditView() {
		return onTracker(USER_STORY, exec(DOCUMENT_EDIT_VIEW_PAGE.trackerDocumentEditView())
				.exec(DOCUMENT_EDIT_VIEW_PAGE.loadCenterPanelAndTreeOnTrackerDocumentEditView()));
	}

	@Action(description = "Kanban board of the user story tracker with its cards")
	public static LoadAndExecute visitTrackerKanbanBoardPage() {
		return onTracker(USER_STORY, exec(KANBAN_PAGE.visitTrackerKanbanBoardPage()).exec(KANBAN_PAGE.loadShowCardboardData()));
	}

	@Action(description = "Sprint page of a release")
	public static LoadAndExecute visitSprintPage() {
		// Uses onProject rather than onTracker, so no "tracker" or "trackerItem" is copied for
		// this page.
		return onProject(exec(SPRINT_PAGE.visitSprintPage()));
	}

	@Action(description = "Traceability browser of the user story tracker with its data", parameters = {
			@ActionParameter(name = "type", values = { "DEV", "QA" }, description = "DEV: epic, user story, task; QA: user story, task, test case; DEV when not set") })
	public static LoadAndExecute visitTraceabilityPage(Parameters parameters) {
		// The type is resolved when the step is built. Unset or unknown text gives the DEV
		// configuration, as ScenarioTest checks with "none".
		return onTracker(USER_STORY, exec(TRACEABILITY_PAGE.trackerTraceabilityPage())
				.exec(TRACEABILITY_PAGE.loadProjectTraceabilityPageTrackers())
				.exec(TRACEABILITY_PAGE.loadTrackerTraceabilityData(TraceabilityConfigType.findByType(parameters.getNullable("type")))));
	}

	/**
	 * The user loader runs before the project loader. Both keep what they picked earlier, so every
	 * step of one virtual user sees the same user and project.
	 */
	private static LoadAndExecute onProject(ChainBuilder chain) {
		return new LoadAndExecute(chain, UserDataLoader.class, ProjectDataLoader.class);
	}

	/**
	 * The pages read "tracker" and "trackerItem": they are taken from the tracker of that type.
	 */
	private static LoadAndExecute onTracker(String type, ChainBuilder chain) {
		// The copy runs after both loaders have filled the session. For "userstory" it copies
		// "userstory_tracker" to "tracker" and "userstory_trackerItem" to "trackerItem".
		return onProject(exec(session -> session.set("tracker", session.get(type + "_tracker"))
				.set("trackerItem", session.get(type + "_trackerItem"))).exec(chain));
	}

	private static ChainBuilder withBaseline(Parameters parameters) {
		// Read once, when the step is built.
		String baseline = parameters.getNullable("baseline");
		// Removing the key when it is unset matters because the session outlives the step.
		// Otherwise a baseline from an earlier step would stay, and
		// AbstractPage.setBaselineIfExists gives blank only when the key is absent.
		return exec(session -> baseline == null ? session.remove("baseline") : session.set("baseline", baseline));
	}

}
