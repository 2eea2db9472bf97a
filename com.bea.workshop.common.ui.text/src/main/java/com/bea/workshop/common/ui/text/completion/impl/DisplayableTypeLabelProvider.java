/*
 * Gives a list label for a `DisplayableType`: its simple type name as text, and an icon picked by
 * its kind. Icons come from one registry shared across the class. The registry is built on first
 * use and keyed by icon path. The same path also loads each image descriptor from the plugin.
 */
package com.bea.workshop.common.ui.text.completion.impl;

import com.bea.workshop.common.ui.text.internal.TextPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DisplayableTypeLabelProvider extends LabelProvider
{

	private static final String IMAGE_PATH_ICONS_JAVA = "icons/java/"; //$NON-NLS-1$ 

	public static final String IMAGE_ANNOTATION = IMAGE_PATH_ICONS_JAVA + "annotation_obj.gif"; //$NON-NLS-1$ 

	public static final String IMAGE_CLASS = IMAGE_PATH_ICONS_JAVA + "class_obj.gif"; //$NON-NLS-1$ 

	public static final String IMAGE_ENUM = IMAGE_PATH_ICONS_JAVA + "enum_obj.gif"; //$NON-NLS-1$ 

	public static final String IMAGE_INTERFACE = IMAGE_PATH_ICONS_JAVA + "int_obj.gif"; //$NON-NLS-1$ 

	/**
	 * Shared by every instance and created lazily by `getImageRegistry`. Nothing in this class
	 * disposes it.
	 */
	private static ImageRegistry _imageRegistry;

	public DisplayableTypeLabelProvider()
	{
		super();
	}

	/**
	 * On the first call it creates the registry and registers all four icon paths. Later calls
	 * return that same instance.
	 */
	public static ImageRegistry getImageRegistry()
	{
		if( _imageRegistry == null )
		{
			_imageRegistry = new ImageRegistry();
			_imageRegistry.put( IMAGE_ANNOTATION, TextPlugin.getImageDescriptor( IMAGE_ANNOTATION ) );
			_imageRegistry.put( IMAGE_CLASS, TextPlugin.getImageDescriptor( IMAGE_CLASS ) );
			_imageRegistry.put( IMAGE_ENUM, TextPlugin.getImageDescriptor( IMAGE_ENUM ) );
			_imageRegistry.put( IMAGE_INTERFACE, TextPlugin.getImageDescriptor( IMAGE_INTERFACE ) );
		}

		return _imageRegistry;
	}

	public Image getImage( Object element )
	{
		// The element must be a `DisplayableType`; any other object fails this cast.
		DisplayableType type = (DisplayableType) element;
		// The class icon is the default. It stays when no other kind flag is set, which agrees
		// with `DisplayableType.isClass`.
		Image image = getImageRegistry().get( IMAGE_CLASS );

		// Annotation is tested before interface, so a type whose bits mark both gets the
		// annotation icon.
		if( type.isAnnotation() )
		{
			image = getImageRegistry().get( IMAGE_ANNOTATION );
		}
		else if( type.isEnum() )
		{
			image = getImageRegistry().get( IMAGE_ENUM );
		}
		else if( type.isInterface() )
		{
			image = getImageRegistry().get( IMAGE_INTERFACE );
		}

		return image;
	}

	public String getText( Object element )
	{
		DisplayableType type = (DisplayableType) element;

		// Only the simple name is shown; the fully qualified name is not part of this label.
		return type.getTypeName();
	}
}
