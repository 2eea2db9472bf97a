/*
 * Static helpers that find this plug-in's OSGi bundle and load images from it, both looked up by
 * the same plug-in identifier.
 */
package com.bea.workshop.common.ui.text.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

public final class TextPlugin
{
    public static final String PLUGIN_ID = "com.bea.workshop.common.ui.text"; //$NON-NLS-1$

    public static final Bundle getBundle()
    {
        return Platform.getBundle( PLUGIN_ID );
    }

    public static ImageDescriptor getImageDescriptor( String filename )
    {
        // The filename is a path relative to the bundle root, for example an icons folder entry.
        return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, filename );
    }

}
