/*
 * Builds, once per workspace, a Java project "shapes" whose src folder holds the four sources in
 * SOURCES, and returns a search scope limited to that project. Later calls find the project
 * already there and only build the scope. dispatch drains the display's event queue so tests can
 * see work that was posted to the UI thread.
 */
package com.bea.workshop.common.ui.text;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.swt.widgets.Display;

/**
 * The Java project "shapes" in the test workspace: an interface, a class with a nested type, an
 * enum and an annotation in package com.example.shapes.
 */
public final class ShapesProject {

	/**
	 * Each entry pairs the simple type name, which also names the .java file, with the body
	 * written after the package declaration.
	 */
	static final String[][] SOURCES = {
			{ "Shape", "public interface Shape {}" },
			{ "Square", "public class Square implements Shape { public static class Side {} }" },
			{ "SquareStyle", "public enum SquareStyle { PLAIN }" },
			{ "Solid", "public @interface Solid {}" } };

	private ShapesProject() {
	}

	public static IJavaSearchScope scope() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shapes");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			// A project must be open before its description can be read and changed, so the Java
			// nature is added only after open.
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFolder folder = project.getFolder("src");
			folder.create(true, true, null);
			for (String segment : new String[] { "com", "example", "shapes" }) {
				folder = folder.getFolder(segment);
				folder.create(true, true, null);
			}
			for (String[] source : SOURCES) {
				String text = "package com.example.shapes;\n" + source[1] + "\n";
				folder.getFile(source[0] + ".java").create(
						new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
			}
			// The classpath has the single source entry for src, which is what makes these types
			// known to the Java model and to search.
			JavaCore.create(project).setRawClasspath(
					new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()) },
					null);
		}
		IJavaProject javaProject = JavaCore.create(project);
		return SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject });
	}

	/**
	 * Runs the queued UI work, asyncExec runnables included.
	 */
	public static void dispatch() {
		Display display = Display.getCurrent();
		// readAndDispatch returns false once nothing is queued, so the loop stops as soon as the
		// queue is empty and never sleeps.
		while (display.readAndDispatch()) {
		}
	}
}
