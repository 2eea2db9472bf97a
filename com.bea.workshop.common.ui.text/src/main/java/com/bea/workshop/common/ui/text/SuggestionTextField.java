/*
 * Attaches JFace content assist to an SWT Text that fills this composite, with proposals supplied
 * by the given ProposalAppliedCallbackProcessor. Most public methods just forward to the inner
 * Text, so listeners, font, data, text and size all belong to that field. Completions can open in
 * three ways: through auto-activation, through showPossibleCompletions, or when a key matching the
 * workbench content-assist binding is pressed, in which case the key is consumed. When a proposal
 * is applied, the processor calls back a listener that moves the caret later on the UI thread. On
 * dispose, that listener leaves the processor and the field is disposed and cleared.
 */
package com.bea.workshop.common.ui.text;

import com.bea.workshop.common.ui.text.completion.ICompletionProposalAppliedListener;
import com.bea.workshop.common.ui.text.completion.ProposalAppliedCallbackProcessor;
import com.bea.workshop.common.util.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.contentassist.TextContentAssistSubjectAdapter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultInformationControl.IInformationPresenter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Facade on top of an SWT text field for adding code suggestion support
 * <p>
 * Requires an {@link IContentAssistProcessor} for providing the content.
 */
public class SuggestionTextField extends Composite {

	/**
	 * Supplies the localized tooltip messages that the cue label provider looks up by key.
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader(
			SuggestionTextField.class);

	/**
	 * Milliseconds the assistant waits before it opens proposals through auto-activation.
	 */
	private static final int AUTO_ACTIVATION_DELAY = 500;

	private SubjectControlContentAssistant _assistant;

	/**
	 * Bolds the whole text of the assistant's information popups; the control creator set up in
	 * createContentAssistant reads it.
	 */
	private final IInformationPresenter _presenter;

	private Text _textField;

	/**
	 * The same object serves as the assistant's content processor and as the dispatcher of
	 * applied-proposal callbacks.
	 */
	private final ProposalAppliedCallbackProcessor _processor;

	/**
	 * Lets the content assistant and its cue decoration work on a plain Text instead of a text
	 * viewer.
	 */
	private TextContentAssistSubjectAdapter _adapter;

	private final ICompletionProposalAppliedListener _proposalAppliedListener;

	/**
	 * Create a new instance
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the SWT style
	 * @param processor
	 *            the processor
	 */
	public SuggestionTextField(Composite parent, int style, ProposalAppliedCallbackProcessor processor) {
		super(parent, style);
		_processor = processor;
		_presenter = new BasicContentAssistantControlCreater();
		setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));

		// The real input widget; the composite only hosts it, and the fill layout stretches it
		// over the whole client area.
		_textField = new Text(this, SWT.BORDER);
		
		// Once a proposal is applied, moves the caret to a position derived from its display
		// string. It is removed again when the field is disposed.
		_proposalAppliedListener = new ICompletionProposalAppliedListener(){

			public void proposalApplied(final ICompletionProposal proposal) {
					// Runs later on the UI thread, after apply and its callers have returned, so
					// this selection is set last.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							// The field may have been disposed since the proposal was applied.
							if (_textField == null) {
								return;
							}
							String displayString = proposal.getDisplayString();
							// Example: a five-character display string such as "foo()" gives
							// offset 4, and equal start and end place the caret there with nothing
							// selected.
							int offset = displayString.length()-1;
							_textField.setSelection(offset, offset);
						}
					});
				
			}
			
		};
		// Removed again in widgetDisposed, so a disposed field stops receiving callbacks from the
		// processor.
		_processor.addProposalAppliedListener(_proposalAppliedListener);

		_adapter = new TextContentAssistSubjectAdapter(_textField);
		// Must follow creation of the adapter, because the assistant is installed on it.
		_assistant = createContentAssistant(_adapter, processor);

		// Catches the workbench content-assist key inside the field and opens completions itself.
		_adapter.appendVerifyKeyListener(new ShowContentAssistKeyListener());

		// Runs widgetDisposed when the composite goes away, which detaches from the processor
		// before the inner field is disposed.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				SuggestionTextField.this.widgetDisposed(event);
			}
		});
	}

	public void addKeyListener(KeyListener listener) {
		_textField.addKeyListener(listener);
	}

	public void addVerifyListener(VerifyListener listener) {
		_textField.addVerifyListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		_textField.addModifyListener(listener);
	}

	public void addModifyListener(Listener listener) {
		_textField.addListener(SWT.Modify, listener);
	}

	public void addFocusListener(FocusListener listener) {
		_textField.addFocusListener(listener);
	}

	/**
	 * Sizes the composite exactly as the inner field would size itself, with no extra trim for the
	 * composite.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return _textField.computeSize(wHint, hHint, changed);
	}

	private SubjectControlContentAssistant createContentAssistant(
			TextContentAssistSubjectAdapter adapter,
			IContentAssistProcessor processor) {

		SubjectControlContentAssistant contentAssistant = new SubjectControlContentAssistant();
		// A plain Text has only the default content type, so this one processor serves all text in
		// the field.
		contentAssistant.setContentAssistProcessor(processor,
				IDocument.DEFAULT_CONTENT_TYPE);
		contentAssistant.enableAutoActivation(true);
		contentAssistant.setAutoActivationDelay(AUTO_ACTIVATION_DELAY);
		contentAssistant.setProposalPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
		contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);

		// Information popups are built with the bolding presenter held in _presenter.
		contentAssistant
				.setInformationControlCreator(new IInformationControlCreator() {
					public IInformationControl createInformationControl(
							Shell parent) {
						return new DefaultInformationControl(parent,
								_presenter);
					}
				});

		contentAssistant.install(adapter);

		// Builds the cue tooltip from the base message plus either the formatted key sequences or
		// a no-binding message; it reads the bindings each time the text is requested, so it
		// reflects the current keys.
		ILabelProvider labelProvider = new LabelProvider() {

			@Override
			public String getText(Object element) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(_resourceLoader
						.resource("toolTip.contentAssistAvailable", new Object[0]));
				List<KeySequence> keySequences = getContentAssistKeyBinding();
				if (!keySequences.isEmpty()) {
					String formatted = formatKeySequences(keySequences);
					String message = _resourceLoader.resource(
							"toolTip.keyBindingSequence", new Object[] { formatted });
					buffer.append(message);
				} else {
					buffer.append(_resourceLoader.resource("toolTip.noKeyBinding", new Object[0]));
				}
				return buffer.toString();
			}
		};
		adapter.setContentAssistCueProvider(labelProvider);
		return contentAssistant;
	}

	/**
	 * Joins the sequences with " ," between them. For example, bindings formatted as A and B give
	 * "A ,B", a single binding gives just its own text, and an empty list gives "".
	 */
	private String formatKeySequences(List<KeySequence> keySequences) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < keySequences.size(); i++) {
			KeySequence nextSequence = keySequences.get(i);
			if (i > 0) {
				buffer.append(" ,");
			}
			buffer.append(nextSequence.format());
		}
		return buffer.toString();
	}

	/*
	 * Return a list even though there should only be one key binding for
	 * content assist
	 */
	private List<KeySequence> getContentAssistKeyBinding() {
		// Asks the workbench binding service for the triggers currently bound to the
		// content-assist proposals command and keeps only key sequences; a null result yields an
		// empty list. Both the tooltip and every verified key call this, so changed bindings take
		// effect without rebuilding the field.
		List<KeySequence> keys = new ArrayList<KeySequence>();
		IBindingService bindingService = PlatformUI
				.getWorkbench().getAdapter(IBindingService.class);
		TriggerSequence[] bindings = bindingService
				.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals");
		if (bindings != null) {
			for (TriggerSequence nextBinding : bindings) {
				if (nextBinding instanceof KeySequence) {
					keys.add((KeySequence) nextBinding);
				}
			}
		}
		return keys;
	}

	public Font getFont() {
		return _textField.getFont();
	}

	/**
	 * Returns "" once the field has been disposed instead of failing.
	 */
	public String getText() {
		return (_textField == null) ? "" : _textField.getText();
	}

	/**
	 * Events from listeners added through this class carry the inner Text as their widget, so the
	 * check compares against it rather than this composite.
	 */
	public boolean isEventSource(Event e) {
		assert e.widget != null;
		return e.widget == _textField;
	}

	public void removeKeyListener(KeyListener listener) {
		_textField.removeKeyListener(listener);
	}

	public void removeVerifyListener(VerifyListener listener) {
		_textField.removeVerifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		_textField.removeModifyListener(listener);
	}

	public void removeModifyListener(Listener listener) {
		_textField.removeListener(SWT.Modify, listener);
	}

	/**
	 * Only the inner field's data is set; the composite's own data is left untouched.
	 */
	public void setData(String key, Object value) {
		_textField.setData(key, value);
	}

	public void setFont(Font f) {
		_textField.setFont(f);
	}

	public void setText(String text) {
		assert (_textField != null);
		_textField.setText(text);
	}

	/**
	 * Show the code completions
	 */
	public void showPossibleCompletions() {
		// set focus first to ensure that the content assistant is over
		_textField.forceFocus();

		//leverage off the processor so that it can prepare
		//its list and inform listeners
		_processor.proposalsRequested();

		// The assistant then queries the processor, which has already prepared in
		// proposalsRequested.
		_assistant.showPossibleCompletions();
	}

	protected void widgetDisposed(DisposeEvent event) {
		// After this, only getText and the queued caret move cope with the null field; the other
		// delegators must not be called.
		_processor.removeProposalAppliedListener(_proposalAppliedListener);
		_textField.dispose();
		_textField = null;
	}

	/**
	 * Presenter that styles the entire hover text bold and returns it unchanged; it ignores the
	 * maximum width and height.
	 */
	private class BasicContentAssistantControlCreater implements
			IInformationPresenter {

		public String updatePresentation(Display display, String hoverInfo,
				TextPresentation presentation, int maxWidth, int maxHeight) {
			// The range starts at 0 and spans hoverInfo's length, so it covers every character; a
			// 12-character message gets one bold range of length 12.
			StyleRange style = new StyleRange(0, hoverInfo.length(), null,
					null, SWT.BOLD);
			presentation.addStyleRange(style);
			return hoverInfo;
		}

	}

	private class ShowContentAssistKeyListener implements VerifyKeyListener {

		/**
		 * Turns the key event, modifiers included, into a one-stroke sequence and compares it with
		 * each content-assist binding. A match opens completions and clears doit, so the key is
		 * not typed into the field.
		 */
		public void verifyKey(VerifyEvent event) {
			List<KeySequence> bindings = getContentAssistKeyBinding();
			int accelerator = SWTKeySupport
					.convertEventToUnmodifiedAccelerator(event);
			KeyStroke stroke = SWTKeySupport
					.convertAcceleratorToKeyStroke(accelerator);
			KeySequence sequence = KeySequence.getInstance(stroke);
			if (!bindings.isEmpty()) {
				for (KeySequence nextBinding : bindings) {
					// With equality allowed, startsWith matches a one-stroke binding exactly and
					// also the first stroke of a longer binding, so a multi-stroke binding opens
					// completions on its first stroke.
					if (nextBinding.startsWith(sequence, true)) {
						showPossibleCompletions();
						event.doit = false;
						// One match is enough; stopping here keeps completions from being
						// requested twice.
						break;
					}
				}
			}
		}
	}
}
