/*
 * Loads gatling.conf from the classpath once, renders it as concise JSON text and lets Jackson
 * bind that text to a Configuration that every getInstance caller then shares. The lazy singleton
 * does all this work in its constructor, so the first getInstance call reads the file and is the
 * call that can throw.
 */
package com.oblavel.codebeamer.data.configuration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigLoader {

	private static final Logger logger = LogManager.getLogger(ConfigLoader.class);
	private static ConfigLoader INSTANCE;

	private Configuration configuration;

	/**
	 * This check is not synchronized, so two threads that race on the first call can each build
	 * and parse a loader.
	 */
	public static ConfigLoader getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ConfigLoader();
		}
		return INSTANCE;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	private ConfigLoader() {
		initConfiguration();
	}

	private void initConfiguration() {
		Config config = parseConfig();
		
		try {
			ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			
			// Jackson sees the whole config tree as JSON text, and the flag set above makes it
			// skip properties that Configuration has no place for.
			configuration = objectMapper.readerFor(Configuration.class).readValue(config.root().render(ConfigRenderOptions.concise()));
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
		logger.info("Configuration: {}", configuration);
	}

	private Config parseConfig() {
		// getResource returns null when gatling.conf is not on the classpath.
		return ConfigFactory.parseURL(this.getClass().getClassLoader().getResource("gatling.conf"));
	}

}
