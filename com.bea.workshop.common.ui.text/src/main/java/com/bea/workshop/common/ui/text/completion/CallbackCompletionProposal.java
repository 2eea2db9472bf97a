/*
 * A completion proposal that inserts its text through the standard proposal behavior and then
 * tells the processor given at construction, which passes the event to every applied listener,
 * such as SuggestionTextField's caret mover.
 */
package com.bea.workshop.common.ui.text.completion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class CallbackCompletionProposal extends CompletionProposalAdapter {
	
	private ProposalAppliedCallbackProcessor _callbackProcessor;
	
	public CallbackCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProposalInfo, ProposalAppliedCallbackProcessor processor) { 
			super(replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo);
			_callbackProcessor = processor;
	}
	
	
	public void apply(IDocument document) {
		super.apply(document);
		// Runs after the insertion, so listeners see the document already changed.
		_callbackProcessor.proposalApplied(this);
	}

}
