/*
 * Checks that ${tracker} is replaced by its added value, while $${tracker} stays as literal text
 * with one dollar dropped.
 */
package com.oblavel.codebeamer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterSubstitutorTest {

	@Test
	void escapedPlaceholderStays() {
		assertEquals("tracker.id IN (#{tracker.id}) ${tracker}", ParameterSubstitutor.replace("tracker.id IN (${tracker}) $${tracker}")
				.add("tracker", "#{tracker.id}")
				.build());
	}

}
