package com.bea.workshop.common.ui.text.completion.impl;

import com.bea.workshop.common.ui.text.completion.CallbackCompletionProposal;
import com.bea.workshop.common.ui.text.completion.ProposalAppliedCallbackProcessor;
import com.bea.workshop.common.ui.text.internal.TextPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.text.StringMatcher;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * General content proposal processor to handle proposing Java types while typing in an
 * {@link IContentAssistSubjectControl} suitable for subject controls like a combobox or a text
 * field. Uses the JDT search engine for type lookup. Uses the current
 * {@link IJavaSearchScope} which can be changed with {@link #setSearchScope(IJavaSearchScope)}.
 * <p>
 * Content is proposed automatically based upon content assist. There is no auto activation.
 * 
 */
public class JavaTypeContentProcessor
    extends ProposalAppliedCallbackProcessor
{
	/**
	 * Wildcard character.
	 */
	private static final char ANY_STRING = '*';

	/**
	 * Marker string to indicate the character before it should be considered the end of the string.
	 */
	private static final char END_SYMBOL = '<';
	private static final String DOT = "."; //$NON-NLS-1$

	/**
	 * Element kinds to include in search (interfaces, annotations, enums, classes), see
	 * IJavaSearchConstants
	 */
	private int _elementKinds;

	/**
	 * Encapsulates engine search for java types.
	 */
	private TypesCache _typesCache;

	private IJavaSearchScope _searchScope;

	/**
	 * The element renderer to cosmetize type names.
	 */
	private ILabelProvider _elementRenderer;

	/**
	 * The element renderer to render type qualifiers.
	 */
	private ILabelProvider _qualifierRenderer;

	/**
	 * The comparator to sort types by name.
	 */
	private static final DisplayableTypeComparator _displayableTypeComparator = new DisplayableTypeComparator();

	/**
	 * Creates a new handler for handling completion of classes, interfaces and annotation types from
	 * Java projects.
	 * 
	 * @param javaSearchScope
	 *          the search scope used to determine which types to consider
	 * @param elementKinds
	 *          includes the following kinds of elements: CLASS, CLASS_AND_ENUM, CLASS_AND_INTERFACE,
	 *          ENUM, INTERFACE, INTERFACE_AND_ANNOTATION
	 * @param runnableContext
	 *          the container
	 */
	public JavaTypeContentProcessor( IJavaSearchScope javaSearchScope,
	                                 int elementKinds,
	                                 IRunnableContext runnableContext )
	{
		_elementKinds = elementKinds;
		_searchScope = javaSearchScope;

		_elementRenderer = new DisplayableTypeLabelProvider();
		_qualifierRenderer = new DisplayableTypeContextLabelProvider();
	}

	/**
	 * Normalizes the given fragment.
	 * 
	 * @param pattern
	 *          the pattern to adjust
	 * @return the pattern as is if it ends with the wild card character ("*"), without its last
	 *         character if it ends with the special end character ("<"), otherwise the pattern with
	 *         "*" appended.
	 */
	private String adjustPattern( String pattern )
	{
		// Examples: "Obs" becomes "Obs*", "Obs<" becomes "Obs", and "java.u*" stays unchanged. An
		// empty pattern is returned empty.
		assert pattern != null;

		int length = pattern.length();
		if( length > 0 )
		{
			char lastChar = pattern.charAt( length - 1 );

			switch( lastChar )
			{
				case END_SYMBOL : // treat as end-of-word symbol

					pattern = pattern.substring( 0, length - 1 );
					break;

				case ANY_STRING :

					break;

				default :

					pattern += ANY_STRING;
			}
		}

		return pattern;
	}

	public ICompletionProposal[] computeCompletionProposals( IContentAssistSubjectControl contentAssistSubjectControl,
	                                                         int offset )
	{
		Vector<ICompletionProposal> proposals = new Vector<ICompletionProposal>();
		IDocument doc = contentAssistSubjectControl.getDocument();
		String pattern = doc.get();
		// The replacement runs from 0 over the full document length, so accepting a proposal
		// replaces the entire text with the fully qualified name. The caret offset is not used
		// because the whole document is the pattern.
		int replacementOffset = 0;

		int length = doc.getLength();

		List< DisplayableType > matchingTypes = matchTypes( pattern );

		for( DisplayableType nextType : matchingTypes )
		{
			QualifierContextInformation contextInfo = new QualifierContextInformation( nextType );
			String elementText = _elementRenderer.getText( nextType );
			CallbackCompletionProposal proposal = new CallbackCompletionProposal( nextType.getFullyQualifiedTypeName(),
			                                                                      replacementOffset,
			                                                                      length,
			                                                                      replacementOffset,
			                                                                      _elementRenderer.getImage( nextType ),
			                                                                      elementText + " - " //$NON-NLS-1$
			                                                                        + contextInfo.getContextDisplayString(),
			                                                                      contextInfo,
			                                                                      null,
			                                                                      this );

			proposals.add( proposal );
		}

		ICompletionProposal[] proposalArray = new ICompletionProposal[proposals.size()];

		return proposals.toArray( proposalArray );
	}

	public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int offset )
	{
		// Only subject controls are served; text viewers get no proposals.
		return null;
	}

	public IContextInformation[] computeContextInformation( IContentAssistSubjectControl contentAssistSubjectControl,
	                                                        int documentOffset )
	{
		Vector<IContextInformation> context = new Vector<IContextInformation>();
		IDocument doc = contentAssistSubjectControl.getDocument();
		String pattern = doc.get();

		List<DisplayableType> matchingTypes = matchTypes( pattern );

		for( DisplayableType nextType : matchingTypes )
		{
			// Returns one entry per matching type, in the sorted cache order.
			context.add( new QualifierContextInformation( nextType ) );
		}

		IContextInformation[] contextArray = new IContextInformation[context.size()];

		return context.toArray( contextArray );
	}

	public IContextInformation[] computeContextInformation( ITextViewer viewer, int offset )
	{
		return new IContextInformation[0];
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	/**
	 * Returns all types matching the specified pattern. The pattern can either be a fully qualified
	 * name with wildcards for packages (e.g. "java.util" or "java.u*.Observable") or a simple type
	 * name without wildcards (e.g. "Obs").
	 * 
	 * @param pattern
	 *          the fully qualified type name or the simple type name
	 * @return all types matching the specified pattern
	 */
	private List<DisplayableType> matchTypes( String pattern )
	{
		boolean isWildcarded = false;

		if( ( pattern != null ) && ( pattern.length() == 0 ) )
		{
			// an empty pattern matches every type
			pattern = "*"; //$NON-NLS-1$
			isWildcarded = true;
		}
		else
		{
			// The second condition holds whenever an index is found, so isWildcarded is true
			// exactly when the text contains '*'.
			int wildcardIndex = pattern.indexOf( ANY_STRING );

			isWildcarded = ( wildcardIndex != -1 ) && ( wildcardIndex <= ( pattern.length() - 1 ) );
		}

		// Request all types from the search engine regardless, do additional filtering downstream
		List<DisplayableType> allTypes = _typesCache.getMatches();

		StringMatcher fullyQualifiedTypeMatcher = new StringMatcher( adjustPattern( pattern ), true, false );

		int qualifierIndex = pattern.lastIndexOf( DOT );
		StringMatcher typeMatcher = null;

		// A simple-name matcher is built only for patterns without a dot. Dotted patterns are
		// matched against qualified names instead.
		if( qualifierIndex == -1 )
		{
			typeMatcher = new StringMatcher( adjustPattern( pattern ), true, false );
		}

		List<DisplayableType> matchingTypes = new ArrayList<DisplayableType>();

		for( DisplayableType nextType : allTypes )
		{
			if( patternMatches( nextType, pattern, isWildcarded, fullyQualifiedTypeMatcher, typeMatcher ) )
			{
				matchingTypes.add( nextType );
			}
		}

		return matchingTypes;
	}

	private boolean patternMatches( DisplayableType type,
	                                String pattern,
	                                boolean isWildcarded,
	                                StringMatcher fullyQualifiedTypeMatcher,
	                                StringMatcher typeMatcher )
	{
		boolean match = false;
		String qualifiedEnclosingType = type.getQualifiedEnclosingName();
		String fqn = type.getFullyQualifiedTypeName();
		String typeNameString = type.getTypeName();

		// There are three cases. A plain simple name is prefix-matched on the simple type name.
		// Any pattern with '*' is matched on the fully qualified name. A dotted pattern without
		// '*' is handled per type below.
		if( ( typeMatcher != null ) && !isWildcarded )
		{
			match = typeMatcher.match( typeNameString );
		}
		else if( isWildcarded )
		{
			match = fullyQualifiedTypeMatcher.match( fqn );
		}
		else
		{
			String packageNameString = type.getPackageName();

			// Check whether the type is nested in another type
			boolean isInner = ( !qualifiedEnclosingType.equals( packageNameString ) );

			// Example: for "java.util.Map.En", Entry (enclosing "java.util.Map") matches because
			// the pattern starts with "java.util.Map." and "En*" matches "Entry". A nested type
			// whose enclosing name is not a prefix of the pattern never matches.
			if( isInner )
			{
				String typeContainerPattern = qualifiedEnclosingType + DOT;

				if( pattern.indexOf( typeContainerPattern ) == 0 )
				{
					String innerPattern = pattern.substring( typeContainerPattern.length() );
					StringMatcher innerMatcher = new StringMatcher( innerPattern + ANY_STRING, true, false );
					match = innerMatcher.match( typeNameString );
				}
			}
			else
			{
				match = fullyQualifiedTypeMatcher.match( fqn );
			}
		}

		return match;
	}

	@Override
	public void proposalsRequested()
	{
		// The cache is rebuilt each time proposals are requested, so a scope set with
		// setSearchScope takes effect on the next request.
		_typesCache = new TypesCache();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();

		try
		{
			// Runs the search with a busy cursor in the UI thread. Failures are only logged, so
			// the request ends with an empty or partial type list rather than an exception.
			progressService.busyCursorWhile( _typesCache );
		}
		catch( InvocationTargetException ite )
		{
			LoggingService.logException( TextPlugin.PLUGIN_ID, ite );
		}
		catch( InterruptedException ie )
		{
			LoggingService.logException( TextPlugin.PLUGIN_ID, ie );
		}
	}

	/**
	 * Class to render disambiguating qualifications for a {@link DisplayableType} instance so the user
	 * can see the java type context where the type is defined.
	 * 
	 */
	private class DisplayableTypeContextLabelProvider extends LabelProvider
	{
		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText( Object element )
		{
			DisplayableType type = (DisplayableType) element;
			StringBuffer buffer = new StringBuffer();

			// LabelProvider's inherited getImage is used for this renderer, so the qualifier
			// context information carries no image.
			buffer.append( type.getQualifiedEnclosingName() );
			buffer.append( " - " );
			buffer.append( type.getPath() );

			return buffer.toString();
		}
	}

	/**
	 * Sets the search scope to use when searching for Java types.
	 * 
	 * @param scope
	 *          the new scope
	 */
	public void setSearchScope( IJavaSearchScope scope )
	{
		_searchScope = scope;
	}

	/**
	 * Sort by type name.
	 * 
	 */
	private static class DisplayableTypeComparator
	    implements Comparator<DisplayableType>
	{
		public int compare( DisplayableType o1, DisplayableType o2 )
		{
			String t1 = o1.getTypeName();
			String t2 = o2.getTypeName();

			// Case-sensitive String ordering, so "Zed" sorts before "apple".
			return t1.compareTo( t2 );
		}
	}

	/**
	 * Requestor which collects all types reported by the search engine. Does no filtering.
	 * 
	 */
	private class NonFilteringJavaTypeRequestor
	    extends TypeNameRequestor
	{
		List<DisplayableType> _types = new ArrayList<DisplayableType>();

		public void acceptType( int modifiers,
		                        char[] packageName,
		                        char[] simpleTypeName,
		                        char[][] enclosingTypeNames,
		                        String path )
		{
			String qualifiedEnclosingType = calculateQualifiedEnclosingTypeName( packageName, enclosingTypeNames );
			String fqn = calculateFullyQualifiedTypeName( simpleTypeName, qualifiedEnclosingType );
			_types
			    .add( new DisplayableType( modifiers,
			                               new String( packageName ),
			                               new String( simpleTypeName ),
			                               qualifiedEnclosingType,
			                               fqn,
			                               path ) );
		}

		private String calculateFullyQualifiedTypeName( char[] simpleTypeName, String qualifiedEnclosingType )
		{
			StringBuffer buffer = new StringBuffer();

			// An empty enclosing name (a top-level type in the default package) gives the bare
			// simple name without a leading dot.
			if( qualifiedEnclosingType.length() > 0 )
			{
				buffer.append( qualifiedEnclosingType );
				buffer.append( DOT );
			}

			buffer.append( simpleTypeName );

			return buffer.toString();
		}

		private String calculateQualifiedEnclosingTypeName( char[] packageName, char[][] enclosingTypeNames )
		{
			StringBuffer buffer = new StringBuffer();

			// Examples: package "java.util" with enclosing {"Map"} gives "java.util.Map". The
			// default package with {"Outer", "Inner"} gives "Outer.Inner". A top-level type yields
			// just the package name.
			buffer.append( packageName );

			for( int i = 0; i < enclosingTypeNames.length; i++ )
			{
				char[] nextEnclosingType = enclosingTypeNames[i];

				// The dot is skipped before the first enclosing type in the default package, to
				// avoid a leading ".".
				if( ( i > 0 ) || ( packageName.length > 0 ) )
				{
					buffer.append( DOT );
				}

				buffer.append( nextEnclosingType );
			}

			return buffer.toString();
		}

		public List<DisplayableType> getAllTypes()
		{
			return _types;
		}
	}

	/**
	 * Context information holder which understands how to render additional qualification information
	 * for a java type.
	 * 
	 */
	private class QualifierContextInformation
	    implements IContextInformation
	{
		private Image _image;
		private String _displayString;

		public QualifierContextInformation( DisplayableType typeToQualify )
		{
			_image = _qualifierRenderer.getImage( typeToQualify );
			_displayString = _qualifierRenderer.getText( typeToQualify );
		}

		/*
		 * @see IContextInformation#getContextDisplayString()
		 */
		public String getContextDisplayString()
		{
			return _displayString;
		}

		/*
		 * @see IContextInformation#getImage()
		 */
		public Image getImage()
		{
			return _image;
		}

		/*
		 * @see IContextInformation#getInformationDisplayString()
		 */
		public String getInformationDisplayString()
		{
			// No extra information text is shown; only the context display string is used.
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Runnable that searches for all types in the search scope and caches them sorted by name.
	 * 
	 */
	private class TypesCache
	    implements IRunnableWithProgress
	{
		private List<DisplayableType> _matches = new ArrayList<DisplayableType>();

		public TypesCache()
		{
		}

		public void run( IProgressMonitor monitor )
		{
			try
			{
				NonFilteringJavaTypeRequestor requestor = new NonFilteringJavaTypeRequestor();
				SearchEngine engine = new SearchEngine();

				// Null package and type-name patterns request every type of the configured kinds
				// in the scope. WAIT_UNTIL_READY_TO_SEARCH blocks until indexing is complete.
				engine
				    .searchAllTypeNames( null,
				                         null,
				                         SearchPattern.R_PATTERN_MATCH,
				                         _elementKinds,
				                         _searchScope,
				                         requestor,
				                         IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
				                         monitor );

				_matches = requestor.getAllTypes();
			}
			catch( JavaModelException jme )
			{
				LoggingService.logException( TextPlugin.PLUGIN_ID, jme );
			}

			// Sort the results
			Collections.sort( _matches, _displayableTypeComparator );
		}

		public List<DisplayableType> getMatches()
		{
			return _matches;
		}
	}
}
