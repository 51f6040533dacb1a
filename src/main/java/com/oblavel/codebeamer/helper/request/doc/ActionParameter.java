package com.oblavel.codebeamer.helper.request.doc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A parameter that a step takes in scenarios.yaml.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ActionParameter {

	String name();

	String[] values() default {};

	String description();

	boolean required() default false;

}
