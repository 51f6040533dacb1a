package com.oblavel.codebeamer.helper.parser;

import java.util.Map;

/**
 * One step of a scenario: the name of the AllPagesFacade method to visit, its parameters and its own pause.
 */
public class Step {

	private String visit;
	private Map<String, String> parameters;
	private String pause;

	public String getVisit() {
		return visit;
	}

	public void setVisit(String visit) {
		this.visit = visit;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getPause() {
		return pause;
	}

	public void setPause(String pause) {
		this.pause = pause;
	}

}
