package com.oblavel.codebeamer.loader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oblavel.codebeamer.data.configuration.Configuration;
import com.oblavel.codebeamer.data.configuration.ConfigLoader;
import com.oblavel.codebeamer.data.json.JsonWriter;

import io.gatling.javaapi.core.Session;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Reads test data through the Codebeamer REST API as the configured API user, before the scenario runs. The loaded
 * instance is in every virtual user's session under its simple class name, and each step copies from it into the
 * session keys that the pages read.
 */
public abstract class DataLoader {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private final Configuration configuration = ConfigLoader.getInstance().getConfiguration();

	public abstract void loadData() throws IOException, InterruptedException;

	/**
	 * Copies the data of one virtual user into its session. What was picked once is kept for the user's later steps.
	 */
	public abstract Session setSessionData(Session session);

	protected JsonNode get(String path) throws IOException, InterruptedException {
		return send(HttpRequest.newBuilder(URI.create(configuration.getBaseUrl() + path)).GET());
	}

	protected JsonNode post(String path, String jsonBody) throws IOException, InterruptedException {
		return send(HttpRequest.newBuilder(URI.create(configuration.getBaseUrl() + path)).POST(BodyPublishers.ofString(jsonBody)));
	}

	/**
	 * An answer other than 2xx stops loading.
	 */
	private JsonNode send(HttpRequest.Builder builder) throws IOException, InterruptedException {
		String credentials = configuration.getApiUser() + ":" + configuration.getApiPassword();
		HttpRequest request = builder.header("Content-Type", "application/json")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
				.build();
		HttpResponse<String> response = CLIENT.send(request, BodyHandlers.ofString());
		if (response.statusCode() / 100 != 2) {
			throw new IllegalStateException(request.method() + " " + request.uri() + " answered " + response.statusCode());
		}
		return MAPPER.readTree(response.body());
	}

	/**
	 * Saves the loaded data as config/data/name.json.
	 */
	protected void save(String name, Object data) throws IOException {
		new JsonWriter().writeToFile(name, MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(data));
	}

	protected static <T> T pickRandom(List<T> values) {
		return values.get(ThreadLocalRandom.current().nextInt(values.size()));
	}

}
