/*
 * Reads scenarios.yaml from the classpath once as a YAML list of ScenarioModel and exposes it as
 * an unmodifiable list through a lazy singleton. Parsing runs in the constructor, so the first
 * getInstance call can throw a RuntimeException that wraps the IOException.
 */
package com.oblavel.codebeamer.helper.parser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class ScenarioParser {
	private static ScenarioParser INSTANCE;

	private List<ScenarioModel> scenarios;

	/**
	 * This check is not synchronized, so concurrent first calls may parse the file twice.
	 */
	public static ScenarioParser getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ScenarioParser();
		}
		return INSTANCE;
	}

	private ScenarioParser() {
		init();
	}

	public List<ScenarioModel> getScenarios() {
		return this.scenarios;
	}

	private void init() {
		try {
			parseYaml();
		} catch (IOException e) {
			throw new RuntimeException("Scenario YAML parsing failed", e);
		}
	}

	private void parseYaml() throws IOException {
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		// constructCollectionType tells Jackson the element type that a bare List.class would lose
		// to erasure; the unmodifiable wrapper stops callers from adding or removing scenarios.
		this.scenarios = Collections.unmodifiableList(mapper.readValue(getScenarioFile(), mapper.getTypeFactory().constructCollectionType(List.class, ScenarioModel.class)));
	}

	private URL getScenarioFile() {
		return getClass().getClassLoader().getResource("scenarios.yaml");
	}

}
