/*
 * Checks the scenarios.yaml help that AllPagesDocPrinter builds from the Action and
 * ActionParameter annotations of AllPagesFacade.
 */
package com.oblavel.codebeamer.helper.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AllPagesDocPrinterTest {

	@Test
	void printsEveryStepWithItsParameters() {
		String doc = new AllPagesDocPrinter().generateDoc();

		// Each step appears once as "- visit: name", in alphabetical order, covering all fifteen
		// steps of AllPagesFacade.
		assertEquals(List.of("visitBaselinesPage", "visitIntelligentTrackerPage", "visitProjectDocumentPage", "visitProjectMemberPage",
				"visitProjectPage", "visitProjectsPage", "visitReportPage", "visitSprintPage", "visitTraceabilityPage", "visitTrackerCoveragePage",
				"visitTrackerDocumentEditView", "visitTrackerDocumentView", "visitTrackerKanbanBoardPage", "visitTrackerPage", "visitTrackersPage"),
				Pattern.compile("- visit: (\\w+)").matcher(doc).results().map(match -> match.group(1)).collect(Collectors.toList()));
		// A parameter line shows its values in brackets joined by "|", then its description and
		// whether it is required.
		assertTrue(doc.contains("|     viewId: [] # Id of the view - Required parametere"), doc);
		assertTrue(doc.contains("|     type: [DEV|QA] # "), doc);
		assertTrue(doc.contains("when not set - Optional parameter"), doc);
	}

}
