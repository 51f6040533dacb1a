/*
 * Checks that reading a configuration whose codebeamer block lacks apiPassword fails with a
 * NullPointerException, rather than giving a partly filled Configuration.
 */
package com.oblavel.codebeamer.data.configuration;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ConfigDeserializerTest {

	@Test
	void missingKeyStopsLoading() {
		String withoutApiPassword = "{\"gatling\":{\"codebeamer\":{\"baseUrl\":\"u\",\"password\":\"p\",\"apiUser\":\"a\"}}}";
		assertThrows(NullPointerException.class, () -> new ObjectMapper().readerFor(Configuration.class).readValue(withoutApiPassword));
	}

}
