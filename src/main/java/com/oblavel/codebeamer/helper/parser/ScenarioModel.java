/*
 * Holds one scenario as Jackson reads it from YAML through the setters. CodebeamerSimulation hands
 * each model to SmartScenarioBuilder, which builds the scenario's steps and its injection profile.
 */
package com.oblavel.codebeamer.helper.parser;

import java.util.List;

/**
 * One scenario of scenarios.yaml: its steps, its pause between steps and its load injection.
 */
public class ScenarioModel {

	private String scenario;
	/**
	 * Text such as "2s". ScenarioTest shows that a step without a pause of its own falls back to
	 * this one.
	 */
	private String pause;
	private Inject inject;
	private List<Step> steps;

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getPause() {
		return pause;
	}

	public void setPause(String pause) {
		this.pause = pause;
	}

	public Inject getInject() {
		return inject;
	}

	public void setInject(Inject inject) {
		this.inject = inject;
	}

	public List<Step> getSteps() {
		return steps;
	}

	public void setSteps(List<Step> steps) {
		this.steps = steps;
	}

}
