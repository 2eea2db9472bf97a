/*
 * Checks CallbackCompletionProposal against a JavaTypeContentProcessor that serves only as a
 * listener registry. Applying a proposal edits the document first and then calls the registered
 * listeners in the order they were added. The image, context information and selection come back
 * as they were given. DisplayStringProposalComparator orders proposals by display string using the
 * default locale's collation, not raw character codes.
 */
package com.bea.workshop.common.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.workshop.common.ui.text.completion.CallbackCompletionProposal;
import com.bea.workshop.common.ui.text.completion.ICompletionProposalAppliedListener;
import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * Applying a proposal and the callbacks, and the order of proposals.
 */
class ProposalsTest {

	@Test
	void applyingInsertsTheTextThenNotifiesTheListenersInOrder() {
		// Null scope and window are enough here because no search runs; the processor only holds
		// the listeners.
		JavaTypeContentProcessor processor = new JavaTypeContentProcessor(null, IJavaSearchConstants.TYPE, null);
		IDocument document = new Document("one Sq two");
		List<String> heard = new ArrayList<String>();
		ICompletionProposalAppliedListener removed = proposal -> heard.add("removed");
		// Reading the document inside the listener proves the text has already been replaced when
		// the listeners run.
		processor.addProposalAppliedListener(proposal -> heard.add("first " + document.get()));
		processor.addProposalAppliedListener(removed);
		processor.addProposalAppliedListener(proposal -> heard.add("second " + proposal.getDisplayString()));
		// Removal reports whether the listener was registered: true the first time, false for the
		// repeated attempt.
		assertTrue(processor.removeProposalAppliedListener(removed));
		assertFalse(processor.removeProposalAppliedListener(removed));

		Image image = new Image(Display.getCurrent(), 16, 16);
		IContextInformation context = new ContextInformation("context", "information");
		// Replaces the 2 characters "Sq" at offset 4 with "Square", so "one Sq two" becomes "one
		// Square two". The expected caret at 10 is offset 4 plus cursor position 6, with an empty
		// selection.
		ICompletionProposal proposal = new CallbackCompletionProposal("Square", 4, 2, 6, image, "Square - shapes",
				context, null, processor);
		try {
			proposal.apply(document);
			assertEquals("one Square two", document.get());
			assertEquals(List.of("first one Square two", "second Square - shapes"), heard);
			assertSame(image, proposal.getImage());
			assertSame(context, proposal.getContextInformation());
			assertEquals(new Point(10, 0), proposal.getSelection(document));
		} finally {
			image.dispose();
		}
	}

	@Test
	void proposalsSortByDisplayStringInTheLocaleCollation() {
		Locale locale = Locale.getDefault();
		// Fixed to English so the collation is the same on every machine; plain String order would
		// put "Banana" before "apple" because uppercase letters have lower codes.
		Locale.setDefault(Locale.ENGLISH);
		try {
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			for (String name : new String[] { "cherry", "Banana", "apple" }) {
				proposals.add(new CallbackCompletionProposal(name, 0, 0, 0, null, name, null, null, null));
			}
			proposals.sort(new DisplayStringProposalComparator());
			assertEquals(Arrays.asList("apple", "Banana", "cherry"),
					proposals.stream().map(ICompletionProposal::getDisplayString).toList());
		} finally {
			// The previous default is restored so later tests see the locale they started with.
			Locale.setDefault(locale);
		}
	}
}
