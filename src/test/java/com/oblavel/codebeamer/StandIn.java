package com.oblavel.codebeamer;

import com.oblavel.codebeamer.data.configuration.ConfigLoader;

/**
 * Starts the stand-in for the Codebeamer server (stubs/CodebeamerStub.java) once for all tests, on a port of its own,
 * and points the configuration at it.
 */
public class StandIn {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			Class.forName("CodebeamerStub").getMethod("main", String[].class).invoke(null, (Object) new String[] { "18080" });
			ConfigLoader.getInstance().getConfiguration().setBaseUrl("http://localhost:18080/cb");
			started = true;
		}
	}

}
