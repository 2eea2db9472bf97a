/*
 * Drives the field as a user would, starting with "Sq" typed and the caret at its end. A synthetic
 * Ctrl+Space opens the proposal popup, whose table is found by searching the other visible shells.
 * Enter then applies the first proposal. Afterwards the field holds the qualified name, the caret
 * sits at its end, and the processor's listener has heard exactly that one proposal.
 */
package com.bea.workshop.common.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Ctrl+Space in the field lists the scope's matching types, and choosing one puts its fully
 * qualified name in the field.
 */
class TypeSuggestionTest {

	@Test
	void contentAssistKeyListsTypesAndChoosingOneFillsInItsQualifiedName() throws Exception {
		JavaTypeContentProcessor processor = new JavaTypeContentProcessor(ShapesProject.scope(),
				IJavaSearchConstants.TYPE, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		List<ICompletionProposal> applied = new ArrayList<ICompletionProposal>();
		processor.addProposalAppliedListener(applied::add);
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		SuggestionTextField field = new SuggestionTextField(shell, SWT.NONE, processor);
		shell.open();
		try {
			Text text = (Text) field.getChildren()[0];
			field.setText("Sq");
			// The caret is placed at offset 2, the end of "Sq", before assist is asked for.
			text.setSelection(2);
			press(text, ' ', SWT.CTRL);

			Table popup = findTable(shell);
			// Only Square and SquareStyle start with "Sq", so the nested Side and the other types
			// are left out; each row reads name - package - path.
			assertEquals(2, popup.getItemCount());
			String square = "Square - com.example.shapes - /shapes/src/com/example/shapes/Square.java";
			assertEquals(square, popup.getItem(0).getText());
			assertEquals("SquareStyle", popup.getItem(1).getText().split(" ")[0]);
			assertNotNull(popup.getItem(0).getImage());

			press(text, SWT.CR, 0);
			// Runs the queued UI work before the field is read, so the effects of applying the
			// proposal can be seen.
			ShapesProject.dispatch();
			assertEquals("com.example.shapes.Square", field.getText());
			// "com.example.shapes.Square" has 25 characters, so (25, 25) is an empty selection
			// with the caret at the end.
			assertEquals(new Point(25, 25), text.getSelection());
			assertEquals(1, applied.size());
			assertEquals(square, applied.get(0).getDisplayString());
		} finally {
			shell.dispose();
		}
	}

	static void press(Text text, int key, int modifiers) {
		Event event = new Event();
		event.keyCode = key;
		// keyCode and character are both set from the one value, which fits ' ', 'x' and SWT.CR
		// alike.
		event.character = (char) key;
		event.stateMask = modifiers;
		text.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * The proposal popup's table, in a shell other than the field's own.
	 */
	static Table findTable(Shell fieldShell) {
		// The popup is a separate shell, so every visible shell on the display except the field's
		// own is searched.
		for (Shell shell : fieldShell.getDisplay().getShells()) {
			if (shell != fieldShell && shell.isVisible()) {
				Table table = findTable(shell.getChildren());
				if (table != null) {
					return table;
				}
			}
		}
		throw new AssertionError("no proposal popup");
	}

	private static Table findTable(Control[] controls) {
		// Depth-first: the first Table met in child order is returned, and null means there is
		// none in this subtree.
		for (Control control : controls) {
			if (control instanceof Table) {
				return (Table) control;
			}
			if (control instanceof Composite) {
				Table table = findTable(((Composite) control).getChildren());
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}
}
