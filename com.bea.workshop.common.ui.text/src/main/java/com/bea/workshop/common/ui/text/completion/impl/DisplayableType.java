/*
 * Holds one Java type found by search: its simple, package, enclosing and fully qualified names,
 * its path and its JDT modifier bits. It is built once and read only. Its kind checks decode the
 * modifier bits through JDT `Flags`.
 */
package com.bea.workshop.common.ui.text.completion.impl;

import org.eclipse.jdt.core.Flags;

/**
 * Data holder for information used in JavaTypeContentProcessor.
 * 
 */
public class DisplayableType
{
	private final String _fullyQualifiedTypeName;
	/**
	 * JDT modifier bit set. Only the kind predicates below read it; it has no getter.
	 */
	private final int _modifiers;
	private final String _packageName;
	private final String _path;
	private final String _qualifiedEnclosingName;
	private final String _typeName;

	public DisplayableType( int modifiers,
	                        String packageName,
	                        String simpleTypeName,
	                        String qualifiedEnclosingName,
	                        String fullyQualifiedTypeName,
	                        String path )
	{
		_fullyQualifiedTypeName = fullyQualifiedTypeName;
		_modifiers = modifiers;
		_typeName = simpleTypeName;
		_packageName = packageName;
		_qualifiedEnclosingName = qualifiedEnclosingName;
		_path = path;
	}

	public String getFullyQualifiedTypeName()
	{
		return _fullyQualifiedTypeName;
	}

	public String getPackageName()
	{
		return _packageName;
	}

	public String getPath()
	{
		return _path;
	}

	public String getQualifiedEnclosingName()
	{
		return _qualifiedEnclosingName;
	}

	public String getTypeName()
	{
		return _typeName;
	}

	public boolean isAnnotation()
	{
		return Flags.isAnnotation( _modifiers );
	}

	public boolean isClass()
	{
		// Class is the fallback kind: any type whose flags mark it as none of annotation, enum or
		// interface counts as a class.
		return !isAnnotation() && !isEnum() && !isInterface();
	}

	public boolean isEnum()
	{
		return Flags.isEnum( _modifiers );
	}

	public boolean isInterface()
	{
		return Flags.isInterface( _modifiers );
	}
}
