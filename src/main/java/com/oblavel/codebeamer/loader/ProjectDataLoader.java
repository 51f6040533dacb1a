/*
 * Loads every project that the API user can list, with its roles and its trackers, and each
 * tracker with its type and first page of items. It saves them as projects.json. Later it gives
 * each virtual user one random project, with a random item of each of that project's trackers.
 * loadData must finish before setSessionData, which reads the filled list.
 */
package com.oblavel.codebeamer.loader;

import com.fasterxml.jackson.databind.JsonNode;

import io.gatling.javaapi.core.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The projects with their roles, trackers and tracker items. Sets "project" {id, key, joinedRoles}, and for each
 * tracker of that project "&lt;type&gt;_tracker" {id} and "&lt;type&gt;_trackerItem" {id}, where the type is the tracker
 * type's name in lower case, letters only: "User Story" gives "userstory_tracker".
 */
public class ProjectDataLoader extends DataLoader {

	private final List<Project> projects = new ArrayList<>();

	public record Project(int id, String name, String key, List<Integer> roleIds, List<Tracker> trackers) {
	}

	public record Tracker(int id, String name, String type, List<Integer> itemIds) {
	}

	@Override
	public void loadData() throws IOException, InterruptedException {
		for (JsonNode project : get("/api/v3/projects")) {
			String projectPath = "/api/v3/projects/" + project.get("id").asInt();
			List<Tracker> trackers = new ArrayList<>();
			for (JsonNode tracker : get(projectPath + "/trackers")) {
				String trackerPath = "/api/v3/trackers/" + tracker.get("id").asInt();
				// The type comes from the tracker's own detail request, and only the first page of
				// at most 25 item refs is kept.
				trackers.add(new Tracker(tracker.get("id").asInt(), tracker.get("name").asText(),
						get(trackerPath).get("type").get("name").asText(), ids(get(trackerPath + "/items?page=1&pageSize=25").get("itemRefs"))));
			}
			projects.add(new Project(project.get("id").asInt(), project.get("name").asText(), get(projectPath).get("keyName").asText(),
					ids(get(projectPath + "/roles")), trackers));
		}
		save("projects", projects);
	}

	private List<Integer> ids(JsonNode nodes) {
		List<Integer> ids = new ArrayList<>();
		nodes.forEach(node -> ids.add(node.get("id").asInt()));
		return ids;
	}

	@Override
	public Session setSessionData(Session session) {
		// A user who already has a project keeps it and all of its tracker keys.
		if (session.contains("project")) {
			return session;
		}
		Project project = pickRandom(projects);
		// Role ids 1, 2 and 3 give "1,2,3".
		String joinedRoles = project.roleIds().stream().map(String::valueOf).collect(Collectors.joining(","));
		Session result = session.set("project", Map.of("id", project.id(), "key", project.key(), "joinedRoles", joinedRoles));
		for (Tracker tracker : project.trackers()) {
			// "User Story" gives "userstory". If two trackers have types that reduce to the same
			// text, the later one's keys are the ones left.
			String type = tracker.type().toLowerCase().replaceAll("[^a-z]", "");
			// A tracker with no items makes pickRandom throw, because nextInt(0) rejects a zero
			// bound.
			result = result.set(type + "_tracker", Map.of("id", tracker.id()))
					.set(type + "_trackerItem", Map.of("id", pickRandom(tracker.itemIds())));
		}
		return result;
	}

}
