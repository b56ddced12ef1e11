/*
 * Checks the workbench from three sides: the active perspective and whether each expected view is
 * really created, the contribution items that appear in the File menu, and whether every public
 * static String field in the message classes has a text. The perspective and message tests gather
 * their problems into a list and compare its text with "[]", so a failure names every wrong item
 * at once.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.zentetor.ui.views.dict.DictView;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.ui.views.recorder.RecorderView;
import com.zentetor.ui.views.subboard.SubboardView;
import com.zentetor.ui.views.subexplorer.SubExplorerView;
import com.zentetor.ui.views.wordboard.WordboardView;
import com.zentetor.ui.views.wordpad.WordpadView;

/** The workbench window after login: its perspective and views, the File menu, and the message bundles. */
public class WorkbenchTest {

	@Test
	public void perspectiveCreatesAllSevenViews() {
		// A LinkedHashMap keeps the views in this order, so problems are reported in the same
		// order.
		Map<String, Class<?>> views = new LinkedHashMap<>();
		views.put("com.zentetor.ui.views.Player", PlayerView.class);
		views.put("com.zentetor.ui.views.Dict", DictView.class);
		views.put("com.zentetor.ui.views.Subboard", SubboardView.class);
		views.put("com.zentetor.ui.views.subexplorer.SubExplorerView", SubExplorerView.class);
		views.put("com.zentetor.ui.views.Wordboard", WordboardView.class);
		views.put("com.zentetor.ui.views.Wordpad", WordpadView.class);
		views.put("com.zentetor.ui.views.Recorder", RecorderView.class);
		List<String> problems = Ui.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			List<String> p = new ArrayList<>();
			if (!page.getPerspective().getId().equals("com.zentetor.ui.languagePerspective"))
				p.add("perspective " + page.getPerspective().getId());
			for (Map.Entry<String, Class<?>> v : views.entrySet()) {
				IViewReference ref = page.findViewReference(v.getKey());
				// An ErrorViewPart stands in for a view that could not be created.
				Object part = ref == null ? null : ref.getView(true);
				if (!v.getValue().isInstance(part))
					p.add(v.getKey() + " -> " + part);
			}
			return p;
		});
		assertEquals("[]", problems.toString());
	}

	@Test
	public void fileMenuHoldsTheThreeActions() {
		List<String> ids = Ui.sync(() -> {
			List<String> found = new ArrayList<>();
			Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
			for (MenuItem item : bar.getItems()) {
				// Only the menu whose label equals the File menu text is read.
				if (!item.getText().equals(com.zentetor.ui.internal.rcp.Messages.RcpWorkbenchActionBarAdvisor_FileMenuManager_Text))
					continue;
				Menu file = item.getMenu();
				file.notifyListeners(SWT.Show, new Event()); // as when the user opens it
				for (MenuItem i : file.getItems())
					if (i.getData() instanceof IContributionItem)
						found.add(((IContributionItem) i.getData()).getId());
				file.notifyListeners(SWT.Hide, new Event());
			}
			return found;
		});
		// Other items may be present; only these three ids must be among them.
		assertTrue(ids.toString(), ids.containsAll(List.of("com.zentetor.ui.rcp.openLocalAv",
				"com.zentetor.ui.rcp.loadLocalSub", "com.zentetor.ui.rcp.usersAdmin")));
	}

	@Test
	public void everyMessageKeyIsSet() throws Exception {
		List<String> unset = new ArrayList<>();
		for (Class<?> c : new Class<?>[] { com.zentetor.ui.internal.rcp.Messages.class, com.zentetor.ui.internal.rcp.actions.Messages.class,
				com.zentetor.ui.internal.rcp.dialogs.Messages.class, com.zentetor.ui.views.dict.Messages.class,
				com.zentetor.ui.views.player.Messages.class, com.zentetor.ui.views.recorder.Messages.class,
				com.zentetor.ui.views.subboard.Messages.class, com.zentetor.ui.views.subexplorer.Messages.class,
				com.zentetor.ui.views.wordboard.Messages.class, com.zentetor.ui.views.wordpad.Messages.class })
			for (Field f : c.getFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
					Object value = f.get(null);
					// Eclipse NLS fills a field that has no key in the properties file with a text
					// starting "NLS missing message", so that text and null both count as unset.
					if (value == null || value.toString().startsWith("NLS missing message"))
						unset.add(c.getName() + "." + f.getName());
				}
		assertEquals("[]", unset.toString());
	}
}
