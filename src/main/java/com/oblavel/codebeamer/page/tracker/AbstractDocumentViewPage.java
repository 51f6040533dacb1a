/*
 * Holds the CBQL filter shared by the document view pages. It is built once at class load and
 * restricts results to the session's project and tracker.
 */
package com.oblavel.codebeamer.page.tracker;

import com.oblavel.codebeamer.helper.ParameterSubstitutor;
import com.oblavel.codebeamer.page.AbstractPage;

public class AbstractDocumentViewPage extends AbstractPage {

	protected static final String CBQL_PROJECT_ID_AND_TRACKER_ID = ParameterSubstitutor.replace("project.id IN (${project}) AND tracker.id IN (${tracker})")
			.add("project", "#{project.id}")
			.add("tracker", "#{tracker.id}")
			.build();

}
