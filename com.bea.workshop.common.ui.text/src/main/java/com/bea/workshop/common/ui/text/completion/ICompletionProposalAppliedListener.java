package com.bea.workshop.common.ui.text.completion;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Notified by ProposalAppliedCallbackProcessor on the thread that applied the proposal.
 */
public interface ICompletionProposalAppliedListener {

	
	/*
	 * Callback after a proposal is applied
	 * @param proposal The applied proposal
	 */
	void proposalApplied(ICompletionProposal proposal);
	
}
