/*
 * Produces plain-text help for each public AllPagesFacade method annotated with Action, showing
 * its description, a YAML-style visit snippet, and any declared parameters with their allowed
 * values and whether they are required. main prints the result to standard output.
 */
package com.oblavel.codebeamer.helper.request;

import com.google.common.collect.Lists;
import com.oblavel.codebeamer.helper.request.doc.Action;
import com.oblavel.codebeamer.helper.request.doc.ActionParameter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.text.TextStringBuilder;

/**
 * Generate documentation about available steps that has Action annotation.
 */
public class AllPagesDocPrinter {

	public static void main(String[] args) {
		System.out.println(new AllPagesDocPrinter().generateDoc());
	}
	
	public String generateDoc() {
		TextStringBuilder doc = new TextStringBuilder("Available steps:");

		// getMethods also returns inherited public methods, and sorting by name keeps the output
		// stable because reflection order is unspecified.
		List<Method> sortedMethods = Lists.newArrayList(AllPagesFacade.class.getMethods());
		sortedMethods.sort(Comparator.comparing(Method::getName));
		for (Method method : sortedMethods) {
			Action action = method.getAnnotation(Action.class);
			if (action != null) {
				doc.append(" - " + action.description()).appendNewLine()
				.append("    How to use it:").appendNewLine()
				.append("    | - visit: " + method.getName()).appendNewLine();
				// Methods that declare no parameters get no parameters block.
				if (ArrayUtils.isNotEmpty(action.parameters())) {
					doc.append("    |   parameters:").appendNewLine();
					for (ActionParameter parameter : action.parameters()) {
						// For example, an optional parameter named browser with values {"a", "b"}
						// renders as "browser: [a|b] # <description> - Optional parameter".
						doc.append("    |     " + 
								parameter.name() + 
								": " + 
								getValues(parameter.values()) + 
								" # " + 
								parameter.description() + 
								" - " +
								(parameter.required() ? "Required parametere" : "Optional parameter")).appendNewLine();
					}
				}
			}
		}
		return doc.toString();
	}

	private String getValues(String[] values) {
		// An empty values array renders as "[]".
		return "[" + Arrays.stream(values).collect(Collectors.joining("|")) + "]";
	}

}
