package com.oblavel.codebeamer.helper.request.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a step of AllPagesFacade that scenarios.yaml can visit, for AllPagesDocPrinter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {

	String description();

	ActionParameter[] parameters() default {};

}
