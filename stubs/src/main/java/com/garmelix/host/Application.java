// Stand-in for the host application. -Dvista.tests=BUNDLE:CLASS runs that JUnit class in it.
package com.garmelix.host;

import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.*;
import org.eclipse.jface.action.*;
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
					display.asyncExec(() -> runTests(tests.split(":")));
				}
			}
		});
		display.dispose();
		return failures == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	// The test class, loaded through the bundle named first
	private static void runTests(String[] names) {
		try {
			Result result = new JUnitCore().run(Platform.getBundle(names[0]).loadClass(names[1]));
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
