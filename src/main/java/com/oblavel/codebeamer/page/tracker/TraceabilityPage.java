/*
 * Builds the traceability browser requests: the page visit, the project's tracker list, and the
 * POST that loads a three-column traceability table. The load picks one of two configurations.
 * Both fill the same JSON template with a chain of three tracker ids from session attributes and
 * differ only in which trackers form the chain. The response must then show the Initial, Level 1
 * and Level 2 headers that the template's initial column and two levels produce.
 */
package com.oblavel.codebeamer.page.tracker;

import static com.oblavel.codebeamer.page.tracker.TraceabilityPage.TraceabilityConfigType.DEV;
import static io.gatling.javaapi.core.CoreDsl.css;
import static io.gatling.javaapi.core.CoreDsl.substring;
import static io.gatling.javaapi.http.HttpDsl.status;
import static java.lang.Boolean.FALSE;

import com.google.common.collect.ImmutableMap;
import com.oblavel.codebeamer.helper.ParameterSubstitutor;
import com.oblavel.codebeamer.page.AbstractPage;

import io.gatling.javaapi.http.HttpRequestActionBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class TraceabilityPage extends AbstractPage {

	public enum TraceabilityConfigType {

		DEV, QA;

		/**
		 * Matches names case-insensitively, so qa and Qa both give QA. Null or any other text
		 * gives an empty Optional, which the load request treats as DEV.
		 */
		public static Optional<TraceabilityConfigType> findByType(final String type) {
			return Stream.of(values())
					.filter(e -> e.name().equalsIgnoreCase(type))
					.findFirst();
		}
	}

	/**
	 * Uses single quotes so it fits in Java string literals; each configuration turns them into
	 * double quotes after substitution to send JSON. ${project} appears in both level queries,
	 * ${secondTracker} and ${thirdTracker} drive levels 1 and 2, and ${firstTracker} drives the
	 * initial column.
	 */
	private static String TRACEABILITY_CONFIG =
			" { " +
					"'renderingMethod':'HORIZONTALLY'," +
					"'levelSettings':  " +
					"{" +
					"    '1' :      { 'cbQL' : 'project.id IN (${project}) AND tracker.id IN (${secondTracker})',     " +
					"  'cbQLLogic' : null,     " +
					"  'cbQLLogicSlices' : null,     " +
					"  'historyViewDate':null,     " +
					"  'historyBaselineId':null,     " +
					"  'fieldIds':" +
					"[ " +
					"{ 'fieldId' : 3, 'trackerId' : ${secondTracker} } " +
					"]," +
					"     " +
					"  'upstream' : true,     " +
					"  'downstream' : true,     " +
					"  'upstreamAssociations' : true,     " +
					"  'downstreamAssociations' : true,     " +
					"  'foldersAndInformation' : true" +
					" }," +
					"   '2' :      { 'cbQL' : 'project.id IN (${project}) AND tracker.id IN (${thirdTracker})',     " +
					"  'cbQLLogic' : null,     " +
					"  'cbQLLogicSlices':null,     " +
					"  'historyViewDate':null,     " +
					"  'historyBaselineId':null,     " +
					"  'fieldIds':[ " +
					"{ 'fieldId' : 3, 'trackerId' : ${thirdTracker} }" +
					"],     " +
					"  'upstream':true,     " +
					"  'downstream':true,     " +
					"  'upstreamAssociations':true,     " +
					"  'downstreamAssociations':true,     " +
					"  'foldersAndInformation':true      " +
					"} " +
					"}," +
					"'initialFieldIds':[ 3 ]," +
					"'initialFieldTrackerIds':[ ${firstTracker} ]" +
					"}";

	public HttpRequestActionBuilder trackerTraceabilityPage() {
		return get("Visit tracker - Traceability Browser Page", "/proj/tracker/traceabilitybrowser.spr")
				.queryParam("tracker_id", "#{tracker.id}")
				.queryParam("view_id", -11)
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * The Optional itself must not be null, because only an empty Optional falls back to DEV.
	 */
	public HttpRequestActionBuilder loadTrackerTraceabilityData(final Optional<TraceabilityConfigType> type) {
		final TraceabilityConfigType traceabilityConfigType = getTraceabilityConfigType(type);
		final Map<String, Object> formParamMap = traceabilityConfigType == DEV ? getDevTraceabilityConfig() : getQATraceabilityConfig();
		// The capitalized type goes into the request name: QA becomes qa, then Qa, so the two
		// configurations report separately. Header cells 2, 4 and 6 must read Initial, Level 1 and
		// Level 2, so a response missing either level fails these checks.
		return post("Load Tracker Traceability Data - " + StringUtils.capitalize(traceabilityConfigType.name().toLowerCase()), "/traceability/loadTraceability.spr")
				.queryParam("tracker_id", "#{tracker.id}")
				.queryParam("view_id", -11)
				.formParamMap(formParamMap)
				.formParam("logic", "")
				.formParam("logicSlices", "")
				.formParam("showAncestorItems", false)
				.formParam("showDescendantItems", false)
				.check(css("#trackerItems > thead > tr.levelHeaderTr > th:nth-child(2)").is("Initial"))
				.check(css("#trackerItems > thead > tr.levelHeaderTr > th:nth-child(4)").is("Level 1"))
				.check(css("#trackerItems > thead > tr.levelHeaderTr > th:nth-child(6)").is("Level 2"))
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	/**
	 * Unlike the report page's tracker lookup, this sends only the onlyBranchableTrackers flag and
	 * an empty tracker filter.
	 */
	public HttpRequestActionBuilder loadProjectTraceabilityPageTrackers() {
		return get("Load Traceability Browser Trackers", "/ajax/queryCondition/getTrackers.spr")
				.queryParam("project_id_list", "#{project.id}")
				.queryParam("onlyBranchableTrackers", FALSE)
				.queryParam("filter_tracker_id_list", "")
				.check(status().is(HTTP_STATUS_OK))
				.check(substring("Access Denied").notExists());
	}

	private TraceabilityConfigType getTraceabilityConfigType(final Optional<TraceabilityConfigType> type) {
		return type.orElseGet(() -> TraceabilityConfigType.DEV);
	}

	/**
	 * firstTracker is bound separately in each substitution. Both the query and the initial column
	 * of the config use the epic tracker, followed by user story and then task.
	 */
	private Map<String, Object> getDevTraceabilityConfig() {
		// The quote replacement runs on the whole substituted string. The values bound here are
		// #{...} expressions with no quotes, so only the template's own quotes change.
		return ImmutableMap.<String, Object>builder()
				.put("cbQL", ParameterSubstitutor.replace("project.id IN (${project}) AND tracker.id IN (${firstTracker})")
						.add("project", "#{project.id}")
						.add("firstTracker", "#{epic_tracker.id}")
						.build())
				.put("intelligentTableViewConfiguration", ParameterSubstitutor.replace(TRACEABILITY_CONFIG)
						.add("project", "#{project.id}")
						.add("firstTracker", "#{epic_tracker.id}")
						.add("secondTracker", "#{userstory_tracker.id}")
						.add("thirdTracker", "#{task_tracker.id}")
						.build()
						.replace('\'', '\"'))
				.build();
	}

	/**
	 * Same shape as the DEV configuration, shifted one step: userstory_tracker.id is the query and
	 * initial column, task_tracker.id is level 1 and testcase_tracker.id is level 2.
	 */
	private Map<String, Object> getQATraceabilityConfig() {
		return ImmutableMap.<String, Object>builder()
				.put("cbQL", ParameterSubstitutor.replace("project.id IN (${project}) AND tracker.id IN (${firstTracker})")
						.add("project", "#{project.id}")
						.add("firstTracker", "#{userstory_tracker.id}")
						.build())
				.put("intelligentTableViewConfiguration", ParameterSubstitutor.replace(TRACEABILITY_CONFIG)
						.add("project", "#{project.id}")
						.add("firstTracker", "#{userstory_tracker.id}")
						.add("secondTracker", "#{task_tracker.id}")
						.add("thirdTracker", "#{testcase_tracker.id}")
						.build()
						.replace('\'', '\"'))
				.build();
	}

}
