/*
 * Boots the Eclipse workbench, then in postStartup imports existing Java project folders into the
 * workspace and opens one extra Shell. That Shell holds a SuggestionTextField whose
 * JavaTypeContentProcessor searches every type in the workspace. start returns only after the
 * workbench closes, and the Shell's dispose listener is what closes it, so closing that Shell ends
 * the run.
 */
package com.bea.workshop.common.ui.text.example;

import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Example host: starts the workbench, imports the Java project folders given as arguments into the
 * workspace and opens a Shell with a {@link SuggestionTextField} over the workspace's types.
 * Closing the Shell ends the application.
 */
public class ExampleApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// The command-line application arguments; each one is read as a folder path that holds a
		// project description.
		final String[] folders = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks while running the event loop until the workbench is closed; only then is
			// EXIT_OK returned and the display disposed.
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {

				public String getInitialWindowPerspectiveId() {
					return null;
				}

				// Runs once the workbench window is up, so the active window is there to serve as
				// the Shell's parent and as the processor's window.
				public void postStartup() {
					importProjects(folders);
					openShell(getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow());
				}
			});
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}

	/**
	 * Each folder holds a .project file; its project is created in the workspace, where it stands.
	 */
	private void importProjects(String[] folders) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (String folder : folders) {
			try {
				// The project name comes from the .project file inside the folder, not from the
				// folder's own name.
				IProjectDescription description = workspace.loadProjectDescription(
						new Path(folder).append(IProjectDescription.DESCRIPTION_FILE_NAME));
				IProject project = workspace.getRoot().getProject(description.getName());
				// On a second run the workspace already holds the project and creating it again
				// would fail, so in that case only open is repeated.
				if (!project.exists()) {
					project.create(description, null);
				}
				project.open(null);
			} catch (CoreException e) {
				// A folder that cannot be read is reported and skipped; the remaining folders are
				// still imported.
				System.err.println("Cannot import " + folder + ": " + e.getMessage());
			}
		}
	}

	private void openShell(IWorkbenchWindow window) {
		Shell shell = new Shell(window.getShell(), SWT.SHELL_TRIM);
		shell.setText("Java type suggestion");
		shell.setLayout(new GridLayout(2, false));
		new Label(shell, SWT.NONE).setText("Type:");
		SuggestionTextField field = new SuggestionTextField(shell, SWT.NONE,
				new JavaTypeContentProcessor(SearchEngine.createWorkspaceScope(), IJavaSearchConstants.TYPE, window));
		field.setLayoutData(new GridData(300, SWT.DEFAULT));
		// Closing this Shell closes the whole workbench, which lets createAndRunWorkbench return.
		shell.addDisposeListener(event -> PlatformUI.getWorkbench().close());
		shell.pack();
		shell.open();
	}
}
