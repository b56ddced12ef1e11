/*
 * Opens the run-mode editor from the Player view's edit button and adds a mode with one item by
 * clicking table cells and choosing values in their CCombo editors. Saving with an unset item must
 * be refused with a message, and saving with a valid item must close the editor and show the new
 * mode in the Player's combo. A fresh RunModeEditModel then reads the stored mode back, checks it,
 * deletes it and refreshes the plugin's run-mode model, so the mode list is as it was before.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.zentetor.entity.RunModeEntity;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.RunModeEditModel;
import com.zentetor.ui.internal.rcp.dialogs.Messages;
import com.zentetor.ui.internal.rcp.dialogs.RunModeEditDialog;
import com.zentetor.ui.views.player.PlayerView;

/** The Player's mode-edit button opens RunModeEditDialog; a new mode with one chosen item is saved and listed. */
public class RunModeEditTest {

	@Test
	public void newModeWithOneItemIsSavedAndListed() {
		// Shows the Player view and returns the workbench window's shell, whose widget tree is
		// searched for the mode combo and the edit button.
		Shell window = Ui.sync(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(PlayerView.ID);
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		});
		Combo modes = Ui.sync(() -> Ui.find(window, Combo.class,
				c -> com.zentetor.ui.views.player.Messages.PlayerView_ModeCombo_ToolTipText.equals(c.getToolTipText())));
		// The count taken before editing is also the index the new mode gets, both in the combo
		// and in the editor's mode table.
		int before = Ui.sync(modes::getItemCount);
		// The edit button opens a modal dialog, so it is clicked asynchronously and the dialog is
		// awaited with shellOf.
		Display.getDefault().asyncExec(() -> Ui.click(Ui.find(window, Button.class,
				b -> com.zentetor.ui.views.player.Messages.PlayerView_ModeEditButton_ToolTipText.equals(b.getToolTipText()))));
		Shell dlg = Ui.shellOf(RunModeEditDialog.class, 10000);
		assertNotNull("mode editor shown", dlg);
		// The table without a header holds the modes, and the one with a header holds the chosen
		// mode's items; tables[0] and tables[1] keep that order.
		Table[] tables = Ui.sync(() -> new Table[] { Ui.find(dlg, Table.class, t -> !t.getHeaderVisible()),
				Ui.find(dlg, Table.class, Table::getHeaderVisible) });
		press(dlg, Messages.RunModeEditDialog_AddModeButton_ToolTipText);
		press(dlg, Messages.RunModeEditDialog_AddItemButton_ToolTipText);
		assertEquals(1, (int) Ui.sync(tables[1]::getItemCount));

		// an item without a chosen item id is refused, and the editor stays open
		Display.getDefault().asyncExec(() -> Ui.pressButton(dlg, IDialogConstants.CLIENT_ID + 2));
		Shell msg = Ui.shellOf(MessageDialog.class, 5000);
		assertNotNull("invalid mode refused", msg);
		Ui.pressButton(msg, IDialogConstants.OK_ID);
		assertTrue(Ui.sync(() -> !dlg.isDisposed()));

		// Column 0 gets no label: edit() only clicks it, which toggles its check box.
		edit(tables[1], 0, null);
		edit(tables[1], 1, Messages.RunModeEditDialog_GroupPlay);
		edit(tables[1], 2, Messages.RunModeEditDialog_KindPlay);
		edit(tables[1], 3, Messages.RunModeEditDialog_ItemAv);
		edit(tables[1], 4, Messages.RunModeEditDialog_RateSlow);
		// the new mode and its item show their values while still being edited
		assertEquals(Arrays.asList("New Mode", Messages.RunModeEditDialog_ItemAv, "1", "0"), Ui.sync(() -> Arrays.asList(
				tables[0].getItem(before).getText(), tables[1].getItem(0).getText(3), tables[1].getItem(0).getText(5),
				tables[1].getItem(0).getText(6))));
		// With a valid item, the same button saves and closes the editor; it is pressed
		// synchronously because no message is expected this time.
		Ui.pressButton(dlg, IDialogConstants.CLIENT_ID + 2);
		assertTrue("editor closed", Ui.waitFor(dlg::isDisposed, 5000));
		assertEquals(before + 1, (int) Ui.sync(modes::getItemCount));
		assertEquals("New Mode", Ui.sync(() -> modes.getItem(before)));

		// A new model reads the stored modes for the current user, so what is checked is the saved
		// data rather than the editor's copy.
		RunModeEditModel model = new RunModeEditModel();
		model.setUserId(ZentetorPlugin.getDefault().getUserId());
		RunModeEntity mode = (RunModeEntity) model.getModes().get(before);
		assertEquals(Arrays.asList("av", 3, 1), Arrays.asList(mode.getItems().get(0).getItemId(),
				mode.getItems().get(0).getRate(), mode.getFlags()));
		// The mode is deleted and saved, and the plugin's run-mode model is refreshed, so later
		// tests start from the earlier mode list.
		model.deleteMode(mode);
		model.save();
		model.close();
		Ui.run(() -> ZentetorPlugin.getDefault().getRunModeModel().refresh());
	}

	private static void press(Shell dlg, String toolTip) {
		Ui.run(() -> Ui.click(Ui.find(dlg, Button.class, b -> toolTip.equals(b.getToolTipText()))));
	}

	/** Clicks a cell of the first row as a user does; picks the label in the combo editor that opens (none: a checkbox). */
	private static void edit(Table table, int column, String label) {
		Ui.run(() -> {
			table.setSelection(0);
			// The press goes to the centre of the cell: for bounds with x 100 and width 60, down.x
			// is 130.
			Rectangle r = table.getItem(0).getBounds(column);
			Event down = new Event();
			down.button = 1;
			down.x = r.x + r.width / 2;
			down.y = r.y + r.height / 2;
			table.notifyListeners(SWT.MouseDown, down);
			if (label != null) {
				// The editor opened by the click is taken to be the visible CCombo in the table.
				// The label's index among its items is selected, and DefaultSelection commits it.
				CCombo combo = Ui.find(table, CCombo.class, CCombo::isVisible);
				combo.select(Arrays.asList(combo.getItems()).indexOf(label));
				combo.notifyListeners(SWT.DefaultSelection, new Event());
			}
		});
	}
}
