/*
 * Writes a JSON string to config/data/<fileName>.json relative to the working directory, creating
 * the folder first and replacing any existing file of that name.
 */
package com.oblavel.codebeamer.data.json;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonWriter {
	public static final String FOLDER = "config" + File.separator + "data";
	
	private static final Logger logger = LogManager.getLogger(JsonWriter.class);
	
	public void writeToFile(String fileName, String jsonString) {
		// The mkdirs result is ignored; if the folder cannot be created, the FileWriter below
		// fails and the catch rethrows.
		new File(FOLDER).mkdirs();

		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(FOLDER, fileName + ".json")))) {
			pw.write(jsonString);
		} catch (IOException e) {
			logger.error("Json cannot be saved: {}", jsonString, e);
			throw new RuntimeException(e);
		}
	}

}
