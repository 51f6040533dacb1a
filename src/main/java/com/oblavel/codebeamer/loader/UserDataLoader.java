/*
 * Loads up to 500 users with one search that has empty criteria and saves them as users.json. It
 * gives each virtual user one of them at random, once.
 */
package com.oblavel.codebeamer.loader;

import com.fasterxml.jackson.databind.JsonNode;

import io.gatling.javaapi.core.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The users that the virtual users log in as. Sets "user" {id, name}.
 */
public class UserDataLoader extends DataLoader {

	private final List<Map<String, Object>> users = new ArrayList<>();

	@Override
	public void loadData() throws IOException, InterruptedException {
		for (JsonNode user : post("/api/v3/users/search?page=1&pageSize=500", "{}").get("users")) {
			users.add(Map.of("id", user.get("id").asInt(), "name", user.get("name").asText()));
		}
		save("users", users);
	}

	@Override
	public Session setSessionData(Session session) {
		// Keeping an existing "user" holds the login steady across all the steps of a virtual
		// user.
		return session.contains("user") ? session : session.set("user", pickRandom(users));
	}

}
