/*
 * Runs the processor directly against a TextContentAssistSubjectAdapter over a plain Text, without
 * the field or its popup. The tests fix which pattern forms match which shapes types, and in what
 * order. They check that nested types are found only under their enclosing type and that each
 * request searches whatever scope is set at that moment. A failing search yields no proposals and
 * logs one error, and the label provider gives each type kind its own registered icon.
 */
package com.bea.workshop.common.ui.text.completion.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.bea.workshop.common.ui.text.ShapesProject;
import com.bea.workshop.common.ui.text.internal.TextPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.contentassist.TextContentAssistSubjectAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The matching rules, the search scope and failing searches, and type-kind icons.
 */
class JavaTypeContentProcessorTest {

	private Shell _shell;

	private TextContentAssistSubjectAdapter _control;

	private JavaTypeContentProcessor _processor;

	@BeforeEach
	void open() throws Exception {
		_shell = new Shell();
		_control = new TextContentAssistSubjectAdapter(new Text(_shell, 0));
		_processor = new JavaTypeContentProcessor(ShapesProject.scope(), IJavaSearchConstants.TYPE, null);
	}

	@AfterEach
	void close() {
		_shell.dispose();
	}

	/**
	 * The simple names that a request for the text proposes, in their order.
	 */
	private List<String> propose(String text) {
		((Text) _control.getControl()).setText(text);
		// proposalsRequested is called first on every request, and the offset is always the end of
		// the text; only the first word of each display string, the simple name, is kept.
		_processor.proposalsRequested();
		return Arrays.stream(_processor.computeCompletionProposals(_control, text.length()))
				.map(proposal -> proposal.getDisplayString().split(" ")[0]).toList();
	}

	@Test
	void patternFormsMatchSimpleOrQualifiedNames() {
		// Empty text lists all five types, nested Side included, sorted by name. "sQ" shows that
		// the prefix matches regardless of case, and "Square<" yields only Square, not
		// SquareStyle.
		assertEquals(List.of("Shape", "Side", "Solid", "Square", "SquareStyle"), propose(""));
		assertEquals(List.of("Square", "SquareStyle"), propose("sQ"));
		assertEquals(List.of("Square"), propose("Square<"));
		// A package part with * also brings in Side, while the exact package form lists just the
		// two top-level types and an unknown package lists nothing.
		assertEquals(List.of("Side", "Square", "SquareStyle"), propose("com.ex*.Sq"));
		assertEquals(List.of("Square", "SquareStyle"), propose("com.example.shapes.Sq"));
		assertEquals(List.of(), propose("org.example.Sq"));
	}

	@Test
	void nestedTypesMatchUnderTheirEnclosingTypeAndEachMatchHasContextInformation() {
		assertEquals(List.of("Side"), propose("com.example.shapes.Square.Si"));
		assertEquals(List.of("Side"), propose("com.example.shapes.Square."));
		// Side is not a direct member of the package, so the package name followed by Si finds
		// nothing.
		assertEquals(List.of(), propose("com.example.shapes.Si"));
		propose("Sq");
		// Context entries line up with the proposals: index 1 is SquareStyle, shown as package -
		// path.
		assertEquals("com.example.shapes - /shapes/src/com/example/shapes/SquareStyle.java",
				_processor.computeContextInformation(_control, 2)[1].getContextDisplayString());
		assertEquals(2, _processor.computeContextInformation(_control, 2).length);
		// Applying writes the qualified name, so the document "Sq" becomes
		// "com.example.shapes.Square".
		_processor.computeCompletionProposals(_control, 2)[0].apply(_control.getDocument());
		assertEquals("com.example.shapes.Square", _control.getDocument().get());
	}

	@Test
	void eachRequestSearchesTheCurrentScopeAndFailuresAreLogged() {
		assertEquals(List.of("Square", "SquareStyle"), propose("Sq"));
		// With a scope that has no elements, the same "Sq" request comes back empty, so the scope
		// is read at each request and not fixed at construction.
		_processor.setSearchScope(SearchEngine.createJavaSearchScope(new IJavaElement[0]));
		assertEquals(List.of(), propose("Sq"));

		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// With a null scope the search fails, yet the request still returns an empty list; the
			// failure is logged exactly once, as an error from this plug-in carrying the
			// exception.
			_processor.setSearchScope(null);
			assertEquals(List.of(), propose(""));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals(TextPlugin.PLUGIN_ID, logged.get(0).getPlugin());
		assertNotNull(logged.get(0).getException());
	}

	@Test
	void eachTypeKindHasItsOwnIconFromTheBundle() {
		assertEquals(TextPlugin.PLUGIN_ID, TextPlugin.getBundle().getSymbolicName());
		DisplayableTypeLabelProvider labels = new DisplayableTypeLabelProvider();
		String[] icons = { DisplayableTypeLabelProvider.IMAGE_ANNOTATION, DisplayableTypeLabelProvider.IMAGE_ENUM,
				DisplayableTypeLabelProvider.IMAGE_INTERFACE, DisplayableTypeLabelProvider.IMAGE_CLASS };
		// The annotation kind also carries the interface flag, so this checks that the annotation
		// icon wins over the interface one; AccPublic alone stands for a plain class.
		int[] kinds = { Flags.AccAnnotation | Flags.AccInterface, Flags.AccEnum, Flags.AccInterface, Flags.AccPublic };
		HashSet<Image> images = new HashSet<Image>();
		for (int i = 0; i < kinds.length; i++) {
			// Each icon file must load from the bundle; the created image is disposed at once
			// because only its presence is checked.
			Image icon = TextPlugin.getImageDescriptor(icons[i]).createImage(false);
			assertNotNull(icon, icons[i]);
			icon.dispose();
			DisplayableType type = new DisplayableType(kinds[i], "p", "T" + i, "p", "p.T" + i, "/x/T.java");
			assertSame(DisplayableTypeLabelProvider.getImageRegistry().get(icons[i]), labels.getImage(type));
			assertEquals("T" + i, labels.getText(type));
			images.add(labels.getImage(type));
		}
		// Four distinct images show that no two kinds share an icon.
		assertEquals(4, images.size());
	}
}
