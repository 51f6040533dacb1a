/*
 * Runs simulations in Gatling against the server that StandIn starts and reads simulation.log to
 * check request counts and outcomes. Other tests build scenarios from small YAML models to check
 * build failures, the pause fallback, duration units and injection steps. StepsSimulation gets its
 * model through a static field, because Gatling creates the simulation class by name.
 */
package com.oblavel.codebeamer.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.oblavel.codebeamer.StandIn;
import com.oblavel.codebeamer.data.configuration.Configuration;
import com.oblavel.codebeamer.data.configuration.ConfigLoader;
import com.oblavel.codebeamer.helper.DurationFormat;
import com.oblavel.codebeamer.helper.parser.ScenarioModel;
import com.oblavel.codebeamer.page.tracker.TraceabilityPage;

import io.gatling.app.Gatling;
import io.gatling.core.config.GatlingPropertiesBuilder;
import io.gatling.javaapi.core.Simulation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScenarioTest {

	/**
	 * The number of requests one virtual user makes going once through every step of
	 * scenarios.yaml. It changes whenever the steps or their pages change.
	 */
	private static final int REQUESTS_OF_ALL_STEPS = 32;

	/**
	 * Runs the steps of the model that a test sets, as CodebeamerSimulation runs those of scenarios.yaml.
	 */
	public static class StepsSimulation extends Simulation {
		/**
		 * Set by a test before run, since Gatling builds the simulation by class name with no
		 * arguments.
		 */
		static ScenarioModel model;

		public StepsSimulation() {
			setUp(new SmartScenarioBuilder(model).withSteps().build());
		}
	}

	@BeforeAll
	static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	void loadTestRunsEveryStepOfScenariosYaml() throws Exception {
		List<String[]> records = run(CodebeamerSimulation.class);

		// A USER record with START in its third column marks one virtual user starting.
		long users = records.stream().filter(record -> record[0].equals("USER") && record[2].equals("START")).count();
		List<String[]> requests = requests(records);
		assertTrue(users > 0);
		// At 32 requests each, 3 users must give 96 REQUEST records.
		assertEquals(REQUESTS_OF_ALL_STEPS * users, requests.size());
		// Lists each failed request as its name and message, so an empty list means every request
		// ended OK.
		assertEquals(List.of(), requests.stream().filter(request -> !request[5].equals("OK")).map(request -> request[2] + ": " + request[6]).collect(Collectors.toList()));
	}

	@Test
	void wrongUserPasswordFailsThePageChecks() throws Exception {
		Configuration configuration = ConfigLoader.getInstance().getConfiguration();
		// The password is a session attribute. It is kept here so it can be restored afterwards,
		// since the configuration is shared.
		Object password = configuration.getAdditionalSessionAttributes().get("password");
		configuration.setPassword("wrong");
		try {
			StepsSimulation.model = model("steps: [{visit: visitProjectPage}]");
			// Only the records of the page request itself are checked.
			List<String[]> pageRequests = requests(run(StepsSimulation.class)).stream().filter(request -> request[2].equals("Visit Project page")).collect(Collectors.toList());
			assertTrue(pageRequests.size() > 0);
			// Column 5 holds the status and column 6 the message.
			pageRequests.forEach(request -> assertTrue(request[5].equals("KO") && request[6].contains("Invalid user credentials!"), request[6]));
		} finally {
			configuration.setPassword((String) password);
		}
	}

	@Test
	void unknownTraceabilityTypeFallsBackToDev() throws Exception {
		StepsSimulation.model = model("steps: [{visit: visitTraceabilityPage, parameters: {type: none}}]");
		List<String[]> requests = requests(run(StepsSimulation.class));
		// The "Dev" request name shows that the DEV configuration was taken for the unknown type
		// "none".
		assertTrue(requests.stream().anyMatch(request -> request[2].equals("Load Tracker Traceability Data - Dev") && request[5].equals("OK")));
	}

	@Test
	void devTraceabilityQueriesTheInitialColumnsTracker() throws Exception {
		Method devConfig = TraceabilityPage.class.getDeclaredMethod("getDevTraceabilityConfig");
		devConfig.setAccessible(true);
		Map<?, ?> formParams = (Map<?, ?>) devConfig.invoke(new TraceabilityPage());
		// Takes what stands between "tracker.id IN (" and the last ")" of the cbQL, for example
		// "12" from "... tracker.id IN (12)".
		String initialTracker = formParams.get("cbQL").toString().replaceAll(".*tracker\\.id IN \\((.*)\\)", "$1");
		// That tracker id must also appear as the initial columns' tracker in the view
		// configuration.
		assertTrue(formParams.get("intelligentTableViewConfiguration").toString().contains("\"initialFieldTrackerIds\":[ " + initialTracker + " ]"), initialTracker);
	}

	@Test
	void stepsThatCannotBeBuiltStopTheScenario() throws Exception {
		// All three failures happen in withSteps, while the scenario is being built and before any
		// request is sent.
		Exception unknown = assertThrows(RuntimeException.class, () -> new SmartScenarioBuilder(model("steps: [{visit: visitNoSuchPage}]")).withSteps());
		assertTrue(unknown.getMessage().contains("Scenario not found: visitNoSuchPage"), unknown.getMessage());

		Exception withoutViewId = assertThrows(RuntimeException.class, () -> new SmartScenarioBuilder(model("steps: [{visit: visitIntelligentTrackerPage}]")).withSteps());
		assertEquals("Value cannot be null for viewId", ExceptionUtils.getRootCause(withoutViewId).getMessage());

		Exception bothFlags = assertThrows(RuntimeException.class, () -> new SmartScenarioBuilder(
				model("steps: [{visit: visitReportPage, parameters: {showDescendantItems: true, showAllChildren: true}}]")).withSteps());
		assertTrue(ExceptionUtils.getRootCause(bothFlags).getMessage().startsWith("Only one of them can be true"));
	}

	@Test
	void stepPauseGoesBeforeScenarioPause() throws Exception {
		// The scenario pause "s" has a unit but no count.
		SmartScenarioBuilder builder = new SmartScenarioBuilder(model("pause: s\nsteps: []"));
		builder.withPause("2s");
		// Without a step pause the scenario's is taken, and it has no digits.
		assertThrows(NumberFormatException.class, () -> builder.withPause(null));

		assertEquals(Duration.ofMinutes(2), DurationFormat.get("m").getDuration(2));
		assertEquals(Duration.ofHours(2), DurationFormat.get("H").getDuration(2));
		// An unknown unit letter such as "x" falls back to seconds.
		assertEquals(Duration.ofSeconds(2), DurationFormat.get("x").getDuration(2));
	}

	@Test
	void holdAddsConstantUsersAfterTheRamp() throws Exception {
		// Ramps from 1 to 3 concurrent users over 2 seconds. With hold 5m, 3 users then stay for
		// another 300 seconds.
		assertEquals("List(RampConcurrentUsersInjection(1,3,2 seconds))", injectionSteps("inject: {from: 1, to: 3, during: 2s}"));
		assertEquals("List(RampConcurrentUsersInjection(1,3,2 seconds), ConstantConcurrentUsersInjection(3,300 seconds))",
				injectionSteps("inject: {from: 1, to: 3, during: 2s, hold: 5m}"));
	}

	private static String injectionSteps(String inject) throws Exception {
		// The Scala injection profile keeps its steps in a private field, which is read here by
		// reflection.
		Object profile = new SmartScenarioBuilder(model(inject + "\nsteps: []")).build().asScala().injectionProfile();
		Field steps = profile.getClass().getDeclaredField("steps");
		steps.setAccessible(true);
		return steps.get(profile).toString();
	}

	private static ScenarioModel model(String yaml) throws Exception {
		// Every model gets the name "test" and a one-user inject. A later inject in yaml replaces
		// it, which injectionSteps relies on.
		return new ObjectMapper(new YAMLFactory()).readValue("scenario: test\ninject: {from: 1, to: 1, during: 1s}\n" + yaml, ScenarioModel.class);
	}

	/**
	 * Runs the simulation in Gatling and gives the records of its simulation.log, split at the tabs.
	 */
	private static List<String[]> run(Class<? extends Simulation> simulation) throws Exception {
		// Each run gets a new directory under target, so the only entry in it is this run's
		// folder.
		Path results = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "gatling");
		// noReports skips the HTML report; only simulation.log is read.
		Gatling.fromMap(new GatlingPropertiesBuilder().simulationClass(simulation.getName()).resultsDirectory(results.toString()).noReports().build());
		try (var runs = Files.list(results)) {
			// Records are tab separated, with the record type in column 0.
			return Files.readAllLines(runs.findFirst().orElseThrow().resolve("simulation.log")).stream().map(line -> line.split("\t")).collect(Collectors.toList());
		}
	}

	private static List<String[]> requests(List<String[]> records) {
		return records.stream().filter(record -> record[0].equals("REQUEST")).collect(Collectors.toList());
	}

}
