/*
 * Loads the bundle once, at construction, in the default locale. Its name is the given class's
 * package plus ".messages", and it is found through that class's own class loader. resource then
 * formats the looked-up pattern with MessageFormat, so "{0}" in the text takes args[0].
 */
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads localized strings from the "messages" resource bundle in the package of a given class.
 */
public class ResourceLoader {

	private final ResourceBundle _bundle;

	public ResourceLoader(Class<?> clazz) {
		_bundle = ResourceBundle.getBundle(clazz.getPackage().getName() + ".messages",
				Locale.getDefault(), clazz.getClassLoader());
	}

	/**
	 * Returns the string for the key with the arguments put in by {@link MessageFormat}.
	 */
	public String resource(String key, Object[] args) {
		// A key missing from the bundle makes getString throw MissingResourceException.
		return MessageFormat.format(_bundle.getString(key), args);
	}

}
