/*
 * Holds injection settings whose getters supply defaults for unset values: from 10, to 30 and
 * during "30s", while hold stays null when unset. The fields are boxed so that null can mean
 * unset. Equality, hashing and toString use reflection over the raw fields, so an Inject with from
 * null differs from one with from 10 even though getFrom returns 10 for both.
 */
package com.oblavel.codebeamer.helper.parser;

import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Inject {

	private Integer from;
	private Integer to;
	private String hold;
	private String during;
	
	public int getFrom() {
		return getOrDefault(from, 10);
	}

	public void setFrom(Integer from) {
		this.from = from;
	}

	public int getTo() {
		return getOrDefault(to, 30);
	}

	public void setTo(Integer to) {
		this.to = to;
	}

	public String getDuring() {
		return Optional.ofNullable(during).orElse("30s");
	}

	public void setDuring(String during) {
		this.during = during;
	}

	public String getHold() {
		return hold;
	}

	public void setHold(String hold) {
		this.hold = hold;
	}
	
	private int getOrDefault(Integer value, int defaultValue) {
		// orElse supplies the boxed default before unboxing, so a null value yields defaultValue
		// and never a NullPointerException.
		return Optional.ofNullable(value).orElse(defaultValue);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
