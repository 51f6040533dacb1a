package com.oblavel.codebeamer.scenario;

import com.oblavel.codebeamer.helper.parser.ScenarioParser;

import io.gatling.javaapi.core.Simulation;

import java.util.stream.Collectors;

/**
 * The load test: one population for each scenario of scenarios.yaml.
 */
public class CodebeamerSimulation extends Simulation {

	public CodebeamerSimulation() {
		setUp(ScenarioParser.getInstance().getScenarios().stream()
				.map(model -> new SmartScenarioBuilder(model).withSteps().build())
				.collect(Collectors.toList()));
	}

}
