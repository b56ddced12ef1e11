package com.zentetor.tests;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/** Runs test steps on the UI thread and finds and presses controls as a user would. */
public final class Ui {

	private Ui() {
	}

	public static <T> T sync(Callable<T> c) {
		Object[] out = new Object[1];
		RuntimeException[] err = new RuntimeException[1];
		Display.getDefault().syncExec(() -> {
			try {
				out[0] = c.call();
			} catch (Exception e) {
				err[0] = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		});
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	public static void run(Runnable r) {
		sync(() -> {
			r.run();
			return null;
		});
	}

	/** Waits up to ms for a condition checked on the UI thread. */
	public static boolean waitFor(Callable<Boolean> c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(sync(c)))
				return true;
			sleep(100);
		}
		return false;
	}

	/** The open shell whose JFace window (shell data) is of the given class. */
	public static Shell shellOf(Class<?> window, long ms) {
		Shell[] found = new Shell[1];
		waitFor(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (!s.isDisposed() && s.isVisible() && window.isInstance(s.getData()))
					found[0] = s;
			return found[0] != null;
		}, ms);
		return found[0];
	}

	/** The view of the id, shown in the active page. */
	public static Object show(String id) throws Exception {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
	}

	/** A private field of a view or model, as the test reads what a user sees. */
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Widget> T find(Composite parent, Class<T> type, Predicate<T> p) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && p.test((T) c))
				return (T) c;
			if (c instanceof Composite) {
				T t = find((Composite) c, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Presses the dialog button that JFace created for the id. */
	public static void pressButton(Shell shell, int id) {
		run(() -> click(find(shell, Button.class, b -> Integer.valueOf(id).equals(b.getData()))));
	}

	public static void click(Button b) {
		if ((b.getStyle() & (SWT.CHECK | SWT.TOGGLE | SWT.RADIO)) != 0)
			b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Presses each character's key, with the modifier (SWT.CTRL, or 0) held, through the window system as a user's keys
	 * come. A lone shift press goes first: the first faked key can be lost (seen under Xvfb).
	 */
	public static void keys(int modifier, String chars) {
		post(SWT.KeyDown, SWT.SHIFT, '\0');
		post(SWT.KeyUp, SWT.SHIFT, '\0');
		for (char c : chars.toCharArray()) {
			if (modifier != 0)
				post(SWT.KeyDown, modifier, '\0');
			post(SWT.KeyDown, c, c);
			post(SWT.KeyUp, c, c);
			if (modifier != 0)
				post(SWT.KeyUp, modifier, '\0');
		}
	}

	private static void post(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		Display.getDefault().post(e);
		sleep(30);
	}

	/** Answers the native file chooser that is opening as a user would: the path pasted into its location, then Return. */
	public static void chooseFile(String path) {
		run(() -> new Clipboard(Display.getCurrent()).setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() }));
		sleep(2000);
		keys(SWT.CTRL, "lv");
		sleep(1000);
		// Return's press alone: the chooser closes on it, and GDK, which is not thread-safe, must get no more events
		// from this thread while the UI thread goes on.
		post(SWT.KeyDown, SWT.SHIFT, '\0');
		post(SWT.KeyUp, SWT.SHIFT, '\0');
		post(SWT.KeyDown, '\r', '\r');
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
