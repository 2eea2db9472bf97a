/*
 * Builds a SuggestionTextField over the shapes scope in a fresh Shell for each test and reaches
 * its inner Text as the first child. Reflection reads the private adapter's control decoration to
 * check that the content-assist cue names the current key binding. The tests also check that
 * listeners, font, data and size requests are handed on to the inner Text, and that disposing the
 * field disposes that Text.
 */
package com.bea.workshop.common.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.contentassist.AbstractControlContentAssistSubjectAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The content-assist cue, and what the field hands on to its inner text.
 */
class SuggestionTextFieldTest {

	private Shell _shell;

	private SuggestionTextField _field;

	private Text _text;

	@BeforeEach
	void open() throws Exception {
		_shell = new Shell();
		_shell.setLayout(new FillLayout());
		_field = new SuggestionTextField(_shell, SWT.NONE,
				new JavaTypeContentProcessor(ShapesProject.scope(), IJavaSearchConstants.TYPE, null));
		// The field is a composite whose first child is the Text that really receives input and
		// events.
		_text = (Text) _field.getChildren()[0];
		_shell.open();
	}

	@AfterEach
	void close() {
		_shell.dispose();
	}

	@Test
	void cueNamesTheContentAssistKeyBinding() throws Exception {
		// Both fields are private, so they are opened by reflection; the names must match the
		// declarations or getDeclaredField throws.
		Field adapter = SuggestionTextField.class.getDeclaredField("_adapter");
		adapter.setAccessible(true);
		Field decoration = AbstractControlContentAssistSubjectAdapter.class.getDeclaredField("fControlDecoration");
		decoration.setAccessible(true);
		ControlDecoration cue = (ControlDecoration) decoration.get(adapter.get(_field));
		assertEquals("Content assist available (Ctrl+Space)", cue.getDescriptionText());

		IBindingService service = PlatformUI.getWorkbench().getService(IBindingService.class);
		Binding[] bindings = service.getBindings();
		// Saves the active scheme without any binding for the content-assist command, so a field
		// created afterwards has no key to name in its cue.
		service.savePreferences(service.getActiveScheme(), Arrays.stream(bindings)
				.filter(binding -> binding.getParameterizedCommand() == null || !binding.getParameterizedCommand()
						.getId().equals("org.eclipse.ui.edit.text.contentAssist.proposals"))
				.toArray(Binding[]::new));
		try {
			SuggestionTextField unbound = new SuggestionTextField(_shell, SWT.NONE,
					new JavaTypeContentProcessor(ShapesProject.scope(), IJavaSearchConstants.TYPE, null));
			cue = (ControlDecoration) decoration.get(adapter.get(unbound));
			assertEquals("Content assist available (no key binding)", cue.getDescriptionText());
		} finally {
			// Puts the original bindings back even when the assertion fails, because saved
			// preferences outlive this test.
			service.savePreferences(service.getActiveScheme(), bindings);
		}
	}

	@Test
	void listenersAndPropertiesActOnTheInnerText() {
		List<String> heard = new ArrayList<String>();
		ModifyListener modify = event -> heard.add("modify " + _field.getText());
		_field.addModifyListener(modify);
		_field.addVerifyListener(event -> heard.add("verify " + event.text));
		_field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				heard.add("key " + event.character);
			}
		});
		_field.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				heard.add("focus");
			}
		});
		// Each setText fires verify before modify; after the modify listener is removed, "d"
		// produces only the verify entry.
		_field.setText("abc");
		_field.removeModifyListener(modify);
		_field.setText("d");
		// The synthetic key and focus events are sent to the inner Text, yet the listeners added
		// on the field still hear them.
		TypeSuggestionTest.press(_text, 'x', 0);
		_text.notifyListeners(SWT.FocusIn, new Event());
		assertEquals(List.of("verify abc", "modify abc", "verify d", "key x", "focus"), heard);

		Font font = new Font(_shell.getDisplay(), "Monospace", 14, SWT.BOLD);
		try {
			_field.setFont(font);
			assertEquals(font, _text.getFont());
			assertEquals(font, _field.getFont());
		} finally {
			font.dispose();
		}
		_field.setData("key", "value");
		assertEquals("value", _text.getData("key"));
		// The field's preferred size for a width hint of 120 equals the inner Text's.
		assertEquals(_text.computeSize(120, SWT.DEFAULT, true), _field.computeSize(120, SWT.DEFAULT, true));

		Event event = new Event();
		event.widget = _text;
		// Only events whose widget is the inner Text count as coming from the field; an event from
		// the field itself does not.
		assertTrue(_field.isEventSource(event));
		event.widget = _field;
		assertFalse(_field.isEventSource(event));
	}

	@Test
	void disposingTheFieldDisposesTheInnerText() {
		_field.setText("abc");
		_field.dispose();
		assertTrue(_text.isDisposed());
		// After disposal, getText returns an empty string rather than the "abc" set before.
		assertEquals("", _field.getText());
	}
}
