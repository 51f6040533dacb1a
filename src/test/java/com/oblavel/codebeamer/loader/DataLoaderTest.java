/*
 * Runs both loaders against the server that StandIn starts, then checks the saved JSON files and
 * the session keys that the pages read. It also checks that a wrong API password stops loading
 * with a message naming the request and its status.
 */
package com.oblavel.codebeamer.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oblavel.codebeamer.StandIn;
import com.oblavel.codebeamer.data.configuration.Configuration;
import com.oblavel.codebeamer.data.configuration.ConfigLoader;

import io.gatling.javaapi.core.Session;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataLoaderTest {

	@BeforeAll
	static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	void loadedDataReachesTheFilesAndTheSessionKeysOfThePages() throws Exception {
		UserDataLoader userDataLoader = new UserDataLoader();
		userDataLoader.loadData();
		ProjectDataLoader projectDataLoader = new ProjectDataLoader();
		projectDataLoader.loadData();

		ObjectMapper mapper = new ObjectMapper();
		// The server has three users, listed in this order.
		assertEquals("[\"alice\",\"bob\",\"carol\"]", mapper.writeValueAsString(mapper.readTree(new File("config/data/users.json")).findValuesAsText("name")));
		JsonNode projects = mapper.readTree(new File("config/data/projects.json"));
		assertEquals("[\"ALPHA\",\"BETA\"]", mapper.writeValueAsString(projects.findValuesAsText("key")));

		// The user loader runs before the project loader, as onProject orders them. The session
		// starts as a fresh Gatling core session.
		Session session = projectDataLoader.setSessionData(userDataLoader.setSessionData(new Session(io.gatling.core.session.Session$.MODULE$.apply("test", 1L, null))));
		assertTrue(List.of("alice", "bob", "carol").contains(session.<Map<String, Object>>get("user").get("name")));
		Map<String, Object> project = session.get("project");
		// Takes project ids to be 1, 2, … in file order, so id 2 is at index 1.
		JsonNode loaded = projects.get((Integer) project.get("id") - 1);
		assertEquals(loaded.get("key").asText(), project.get("key"));
		// Both projects on the server have roles 1, 2 and 3, so this holds whichever project is
		// picked.
		assertEquals("1,2,3", project.get("joinedRoles"));
		for (JsonNode tracker : loaded.get("trackers")) {
			// Removing spaces gives the same key as the loader's letters-only filter, for type
			// names made only of letters and spaces.
			String type = tracker.get("type").asText().toLowerCase().replace(" ", "");
			assertEquals(tracker.get("id").asInt(), session.<Map<String, Object>>get(type + "_tracker").get("id"));
			// The picked item only has to be among the saved ids of that tracker.
			assertTrue(tracker.get("itemIds").toString().contains(session.<Map<String, Object>>get(type + "_trackerItem").get("id").toString()));
		}
		// What a virtual user picked is kept for its later steps.
		assertSame(session, projectDataLoader.setSessionData(userDataLoader.setSessionData(session)));
	}

	@Test
	void wrongApiPasswordStopsLoading() {
		Configuration configuration = ConfigLoader.getInstance().getConfiguration();
		String apiPassword = configuration.getApiPassword();
		// The configuration is shared by all tests, so the real password is restored in finally,
		// even when an assertion fails.
		configuration.setApiPassword("wrong");
		try {
			Exception exception = assertThrows(IllegalStateException.class, () -> new ProjectDataLoader().loadData());
			// The first request, the project list, fails with 401 before anything is saved.
			assertEquals("GET http://localhost:18080/cb/api/v3/projects answered 401", exception.getMessage());
		} finally {
			configuration.setApiPassword(apiPassword);
		}
	}

}
