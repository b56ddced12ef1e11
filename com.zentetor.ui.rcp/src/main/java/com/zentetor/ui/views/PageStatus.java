package com.zentetor.ui.views;

import java.lang.reflect.Field;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;

/**
 * The pages talk to the views by setting window.status to ttext://, sel:// or subplay:// texts,
 * which Internet Explorer turned into StatusTextEvents at once; WebKitGTK turns none into an event.
 * install gives a browser's pages a window.status setter (after every page load) that calls a
 * BrowserFunction, which hands the text at once, inside the script that set it, to the browser's
 * StatusTextListeners, so a view reads getData("selection") right after execute(selScript).
 */
public class PageStatus {
	private static final String SETTER = "(function() {var text = '';"
			+ " Object.defineProperty(window, 'status', {configurable: true,"
			+ " get: function() {return text;},"
			+ " set: function(value) {text = String(value); zentetorStatus(text);}});})();";

	public static void install(final Browser browser) {
		final Object webBrowser;
		final Field listeners, nonBlocking;
		try {
			// SWT 3.121 keeps the listeners the view added in its WebKit (Browser.webBrowser) with no
			// getter. The page waits on the call below, so while they run, an execute of theirs (each
			// one blanks the status) must not wait on the page, or both hang for SWT's 10-second
			// timeout: WebKit runs scripts without waiting while its nonBlockingEvaluate count is up,
			// as it does in its own key-event callbacks.
			Field field = Browser.class.getDeclaredField("webBrowser");
			field.setAccessible(true);
			webBrowser = field.get(browser);
			listeners = webBrowser.getClass().getSuperclass().getDeclaredField("statusTextListeners");
			nonBlocking = webBrowser.getClass().getDeclaredField("nonBlockingEvaluate");
			listeners.setAccessible(true);
			nonBlocking.setAccessible(true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		new BrowserFunction(browser, "zentetorStatus") {
			@Override
			public Object function(Object[] arguments) {
				StatusTextEvent event = new StatusTextEvent(browser);
				event.display = browser.getDisplay();
				event.widget = browser;
				event.text = (String) arguments[0];
				try {
					nonBlocking.setInt(null, nonBlocking.getInt(null) + 1);
					try {
						for (StatusTextListener listener : (StatusTextListener[]) listeners.get(webBrowser)) {
							listener.changed(event);
						}
					} finally {
						nonBlocking.setInt(null, nonBlocking.getInt(null) - 1);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				return null;
			}
		};
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				browser.execute(SETTER);
			}
		});
	}
}
