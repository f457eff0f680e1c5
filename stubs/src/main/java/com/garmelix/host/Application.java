// Stand-in for the host application: a workbench window with the model tree, the main toolbar and
// Window > Preferences. -Dvista.tests=BUNDLE:CLASS,... runs those JUnit classes in it, then closes it.
package com.garmelix.host;

import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.*;
import org.eclipse.jface.action.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.actions.*;
import org.eclipse.ui.application.*;
import org.junit.runner.*;

public class Application implements IApplication, IPerspectiveFactory {
	private static int failures;

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.addView(ModelTreeView.ID, IPageLayout.LEFT, 0.3f, layout.getEditorArea());
		layout.setEditorAreaVisible(false);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		for(String file : (String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
			ModelFile.load(Path.of(file));
		}
		Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "com.garmelix.host.perspective";
			}

			@Override
			public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
				return new WorkbenchWindowAdvisor(configurer) {
					@Override
					public void preWindowOpen() {
						configurer.setShowCoolBar(true);
						configurer.setInitialSize(new Point(1100, 750));
					}

					@Override
					public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
						return new ActionBarAdvisor(actionBars) {
							@Override
							protected void fillMenuBar(IMenuManager menuBar) {
								MenuManager window = new MenuManager("&Window");
								window.add(ActionFactory.PREFERENCES.create(configurer.getWindow()));
								menuBar.add(window);
							}
						};
					}
				};
			}

			@Override
			public void postStartup() {
				String tests = System.getProperty("vista.tests");
				if(tests != null) {
					display.asyncExec(() -> runTests(tests.split("[:,]")));
				}
			}
		});
		display.dispose();
		return failures == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	// The first name is the bundle that loads the test classes
	private static void runTests(String[] names) {
		try {
			Class<?>[] classes = new Class<?>[names.length - 1];
			for(int i = 1; i < names.length; i++) {
				classes[i - 1] = Platform.getBundle(names[0]).loadClass(names[i]);
			}
			Result result = new JUnitCore().run(classes);
			result.getFailures().forEach(failure -> System.out.println(failure.getTestHeader() + ": " + failure.getTrace()));
			failures = result.getFailureCount();
			System.out.println(result.getRunCount() - failures + " passed, " + failures + " failed");
		}
		catch(ClassNotFoundException ex) {
			ex.printStackTrace();
			failures = 1;
		}
		PlatformUI.getWorkbench().close();
	}

	@Override
	public void stop() {
	}
}
