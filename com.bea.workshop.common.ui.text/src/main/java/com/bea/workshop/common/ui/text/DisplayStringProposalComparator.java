/*
 * Orders completion proposals alphabetically by their display strings, using the collation rules
 * of the default locale rather than raw character codes.
 */
package com.bea.workshop.common.ui.text;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class DisplayStringProposalComparator implements Comparator<ICompletionProposal> {

	public int compare(ICompletionProposal o1, ICompletionProposal o2) {
		String source = o1.getDisplayString();
		String target = o2.getDisplayString();
		return Collator.getInstance().compare(source, target);
	}

}
