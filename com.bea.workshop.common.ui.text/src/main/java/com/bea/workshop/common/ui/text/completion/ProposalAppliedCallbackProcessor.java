package com.bea.workshop.common.ui.text.completion;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A content assist processor that lets clients hear when one of its proposals is applied.
 */
public abstract class ProposalAppliedCallbackProcessor implements
		ISubjectControlContentAssistProcessor {

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice.
	 */
	private Collection<ICompletionProposalAppliedListener> _applyListeners = new CopyOnWriteArrayList<ICompletionProposalAppliedListener>();
	
	public void addProposalAppliedListener(ICompletionProposalAppliedListener listener) {
		_applyListeners.add(listener);
	}
	
	/**
	 * Inform the clients that the given proposal was applied
	 * @param proposal The applied proposal
	 */
	public void proposalApplied(ICompletionProposal proposal) {
		// Listeners run in the order they were added; one added or removed during the loop (a field
		// disposed by a listener removes its own) counts from the next call.
		for(ICompletionProposalAppliedListener nextListener : _applyListeners){
			nextListener.proposalApplied(proposal);
		}
	}
	
	/*
	 * Subclasses may override to prepare listeners prior to new suggestion list
	 */
	public void proposalsRequested(){
		//do nothing
	}
	
	public boolean removeProposalAppliedListener(ICompletionProposalAppliedListener listener) {
		// Removes a single registration and returns false if the listener was not registered.
		return _applyListeners.remove(listener);
	}


}
