/*
 * Boots the real application on the calling thread while a daemon thread runs the tests. That
 * thread waits for the calling thread's Display, runs the test classes with JUnitCore and then
 * closes the workbench or any leftover dialogs, which lets RcpApplication.start return. The main
 * thread then waits up to two minutes for the runner. It prints each failure with a pass/fail
 * count and returns 1 when no result was recorded or a test failed.
 */
package com.zentetor.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.FrameworkUtil;

import com.zentetor.ui.internal.rcp.application.RcpApplication;

/**
 * Starts the program as its own application does (licence dialog, login, workbench) and runs every *Test class of
 * this bundle on a second thread: StartTest first, since it drives the start chain, then the others.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Result[] result = new Result[1];
		final Thread main = Thread.currentThread();
		Thread runner = new Thread(() -> {
			try {
				// findDisplay(main) returns null until the application has created its Display on
				// the main thread, and the tests need that Display to exist.
				while (Display.findDisplay(main) == null)
					Thread.sleep(50);
				JUnitCore core = new JUnitCore();
				result[0] = core.run(testClasses().toArray(new Class<?>[0]));
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeAll();
			}
		}, "tests");
		// As a daemon, a runner still stuck in a test cannot keep the VM alive once start returns.
		runner.setDaemon(true);
		runner.start();
		new RcpApplication().start(context);
		// After 120000 ms the result is read regardless; a null result, left by a timeout or by an
		// exception outside JUnit, is reported as one failure.
		runner.join(120000);
		Result r = result[0];
		if (r == null) {
			System.out.println("tests: 0 passed, 1 failed");
			return Integer.valueOf(1);
		}
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
			System.out.println(f.getTrace());
		}
		// For example, 12 tests run with 2 failures prints "tests: 10 passed, 2 failed".
		System.out.println("tests: " + (r.getRunCount() - r.getFailureCount()) + " passed, " + r.getFailureCount() + " failed");
		return r.wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	private static List<Class<?>> testClasses() throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<>();
		classes.add(StartTest.class);
		// Without recursion, findEntries lists only the class files directly in the tests package
		// folder; e stays null when nothing matches.
		Enumeration<URL> e = FrameworkUtil.getBundle(TestApplication.class).findEntries("com/zentetor/tests", "*Test.class", false);
		List<String> names = new ArrayList<>();
		while (e != null && e.hasMoreElements()) {
			String p = e.nextElement().getPath();
			// Strips the folder and the 6-character ".class" suffix:
			// "/com/zentetor/tests/UsersTest.class" gives "UsersTest".
			names.add(p.substring(p.lastIndexOf('/') + 1, p.length() - 6));
		}
		java.util.Collections.sort(names);
		// zentetor.tests.only is matched by substring, so "UsersTest,PagesTest" selects those two.
		// When it is unset, every class is run, sorted by name after StartTest.
		String only = System.getProperty("zentetor.tests.only");
		for (String n : names) {
			if (!n.equals("StartTest") && (only == null || only.contains(n)))
				classes.add(Class.forName("com.zentetor.tests." + n));
		}
		return classes;
	}

	/** Closes the workbench, or whatever dialog still blocks the start chain. */
	private static void closeAll() {
		Display display = Display.getDefault();
		display.syncExec(() -> {
			// With a workbench window open, child shells and JFace dialog shells are closed first
			// and then the workbench. Otherwise every shell is closed, which ends a start chain
			// that stopped at a dialog.
			if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				for (Shell s : display.getShells())
					if (s.getParent() != null || s.getData() instanceof org.eclipse.jface.dialogs.Dialog)
						s.close();
				PlatformUI.getWorkbench().close();
			} else {
				for (Shell s : display.getShells())
					s.close();
			}
		});
	}
}
