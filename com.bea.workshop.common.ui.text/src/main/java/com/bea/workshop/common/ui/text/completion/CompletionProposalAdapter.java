package com.bea.workshop.common.ui.text.completion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Convenience adapter class that makes it simple to create {@link CompletionProposal} instances
 * 
 */
public abstract class CompletionProposalAdapter implements ICompletionProposal {	
		
	private CompletionProposal _proposalDefault;
	
	/**
	 * Create an instance
	 * 	
	 * @param replacementString
	 *            the actual string to be inserted into the document
	 * @param replacementOffset
	 *            the offset of the text to be replaced
	 * @param replacementLength
	 *            the length of the text to be replaced
	 * @param cursorPosition
	 *            the position of the cursor <em>inside</em> the replacement string, >= 0
	 * @param image
	 *            the image to display for this proposal
	 * @param displayString
	 *            the string to be displayed for the completion proposal
	 * @param contextInformation
	 *            the context information associated with this proposal
	 * @param additionalProposalInfo
	 *            the additional information associated with this proposal
	 */
	public CompletionProposalAdapter(String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProposalInfo) {
		// The arguments pass through unchanged, so the wrapped proposal enforces their rules.
		_proposalDefault = new CompletionProposal(replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo);		
	}		
	
    /**
     * {@inheritDoc}
     */
    public void apply(IDocument document){
    	// Replaces replacementLength characters at replacementOffset with the replacement string.
    	_proposalDefault.apply(document);
    }

    /**
     * {@inheritDoc}
     */
    public String getAdditionalProposalInfo(){
    	return _proposalDefault.getAdditionalProposalInfo();
    }

    /**
     * {@inheritDoc}
     */
    public IContextInformation getContextInformation(){
    	return _proposalDefault.getContextInformation();
    }

    /**
     * {@inheritDoc}
     */
    public String getDisplayString(){
    	return _proposalDefault.getDisplayString();
    }

    /**
     * {@inheritDoc}
     */
    public Image getImage(){
    	return _proposalDefault.getImage();
    }

    /**
     * {@inheritDoc}
     */
    public Point getSelection(IDocument document){
    	// The caret lands at replacementOffset plus cursorPosition; offset 10 and cursor 3 give
    	// position 13 with an empty selection.
    	return _proposalDefault.getSelection(document);
    }	
	
	
}
