/*
 * Maps a unit letter to a Duration factory, where S means seconds, M minutes and H hours.
 */
package com.oblavel.codebeamer.helper;

import java.time.Duration;
import java.util.Arrays;

public enum DurationFormat {

	S {
		@Override
		public Duration getDuration(long value) {
			return Duration.ofSeconds(value);
		}
	},
	M {
		@Override
		public Duration getDuration(long value) {
			return Duration.ofMinutes(value);
		}
	},
	H {
		@Override
		public Duration getDuration(long value) {
			return Duration.ofHours(value);
		}
	};

	public abstract Duration getDuration(long value);

	public static DurationFormat get(String timeUnit) {
		// Matching ignores case through toUpperCase, and any unmatched unit falls back to S, so
		// get("d").getDuration(5) is five seconds; a null timeUnit throws NullPointerException.
		return Arrays.stream(DurationFormat.values()).filter(f -> f.name().equals(timeUnit.toUpperCase())).findFirst().orElse(S);
	}

}
