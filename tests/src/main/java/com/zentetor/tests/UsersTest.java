/*
 * Creates, logs in, deletes, backs up and restores users through the login and users-manager
 * dialogs, and checks the outcome directly in the database with native SQL. A click that opens a
 * modal dialog is sent through Display.asyncExec and the next dialog is awaited with Ui.shellOf,
 * because a synchronous call would not return while the modal loop runs. Users come either from
 * the dialogs or from addUser, which uses the same model calls. After each test, adminBack makes
 * the user read at construction the current user again.
 */
package com.zentetor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.entity.RunModeEntity;
import com.zentetor.entity.RunModeItemEntity;
import com.zentetor.entity.UserEntity;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.RunModeEditModel;
import com.zentetor.ui.internal.models.UserModel;
import com.zentetor.ui.internal.rcp.actions.UsersAdminAction;
import com.zentetor.ui.internal.rcp.dialogs.AdminDialog;
import com.zentetor.ui.internal.rcp.dialogs.BusyIndicatorDialog;
import com.zentetor.ui.internal.rcp.dialogs.Messages;
import com.zentetor.ui.internal.rcp.dialogs.NewUserDialog;
import com.zentetor.ui.internal.rcp.dialogs.UpdateUserDialog;
import com.zentetor.ui.internal.rcp.dialogs.UserLoginDialog;
import com.zentetor.ui.internal.rcp.dialogs.UsersManagerDialog;

/** The user jobs: create (login > users manager > New), log in, delete (File > users manager), back up and restore. */
public class UsersTest {

	/**
	 * JUnit creates a new instance for each test, so these are read at the start of every test;
	 * admin is whichever user is current at that moment.
	 */
	private final UserModel users = ZentetorPlugin.getDefault().getUserModel();
	private final User admin = ZentetorPlugin.getDefault().getUser();

	@After
	public void adminBack() {
		Ui.run(() -> ZentetorPlugin.getDefault().setUser(admin));
	}

	@Test
	public void newUserHasDefaultModesAndLogsIn() {
		// at login: users manager behind the admin password, New, then log in as the new user
		Shell login = openLogin();
		Display.getDefault().asyncExec(() -> Ui.click(button(login, Messages.UserLoginDialog_UsersManagerButton_Text)));
		Shell adminShell = Ui.shellOf(AdminDialog.class, 5000);
		// A wrong admin password must leave the admin dialog open with its error message set.
		typePassword(adminShell, "wrong");
		Ui.pressButton(adminShell, IDialogConstants.OK_ID);
		AdminDialog adminDialog = (AdminDialog) Ui.sync(adminShell::getData);
		assertTrue(Ui.sync(() -> !adminShell.isDisposed() && adminDialog.getErrorMessage() != null));
		typePassword(adminShell, StartTest.ADMIN_PASSWORD);
		// Here OK is pressed asynchronously, because the right password opens the users manager
		// modally.
		Display.getDefault().asyncExec(() -> Ui.pressButton(adminShell, IDialogConstants.OK_ID));
		Shell manager = Ui.shellOf(UsersManagerDialog.class, 5000);
		Display.getDefault().asyncExec(() -> Ui.click(button(manager, Messages.UsersManagerDialog_NewUserButton_Text)));
		Shell dlg = Ui.shellOf(NewUserDialog.class, 5000);
		Ui.run(() -> {
			// The fields are told apart by echo character: the name field has none, and both
			// password fields use '*'.
			Ui.find(dlg, Text.class, t -> t.getEchoChar() == 0).setText("Ann");
			Ui.find(dlg, Text.class, t -> t.getEchoChar() == '*').setText("pw");
			// Once the first password field is filled, the only empty '*' field left is the
			// confirmation, so this finder reaches it.
			Ui.find(dlg, Text.class, t -> t.getEchoChar() == '*' && t.getText().isEmpty()).setText("pw");
		});
		Ui.pressButton(dlg, IDialogConstants.OK_ID);
		Ui.pressButton(manager, IDialogConstants.OK_ID);
		User ann = Ui.sync(() -> named("Ann"));
		assertNotNull(ann);
		// The new user's mode rows, as modes() builds them, must equal the rows stored under user
		// id -1.
		assertEquals(modes(-1), modes(ann.getUserId()));

		// with "save password": the first-run profile comes first, then Ann is the current user
		choose(login, "Ann");
		// Ui.click flips the check box's selection before sending Selection, so the save-password
		// option ends up ticked.
		Ui.run(() -> Ui.click(Ui.find(login, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0)));
		typePassword(login, "pw");
		Display.getDefault().asyncExec(() -> Ui.pressButton(login, IDialogConstants.OK_ID));
		Shell profile = Ui.shellOf(UpdateUserDialog.class, 5000);
		assertNotNull("first-run profile shown", profile);
		Ui.pressButton(profile, IDialogConstants.OK_ID);
		// Once the profile dialog is confirmed, the login closes, the same user object becomes the
		// plugin's current user, and the stored entity's ini flag is 1.
		assertTrue(Ui.waitFor(login::isDisposed, 5000));
		assertSame(ann, ZentetorPlugin.getDefault().getUser());
		assertEquals(1, entity(ann.getUserId()).getIniFlag());

		// File > users manager shows Ann only herself
		Shell own = openManager();
		// Logged in as Ann, the manager's list must hold her name alone.
		assertEquals("[Ann]", Ui.sync(() -> Arrays.toString(Ui.find(own, org.eclipse.swt.widgets.List.class, l -> true).getItems())));
		Ui.pressButton(own, IDialogConstants.OK_ID);

		// next time the saved password is filled in
		Shell again = openLogin();
		choose(again, "Ann");
		assertEquals("pw", Ui.sync(() -> Ui.find(again, Text.class, t -> t.getEchoChar() == '*').getText()));
		Ui.pressButton(again, IDialogConstants.CANCEL_ID);
	}

	@Test
	public void deletedUserIsGoneWithKnownWords() {
		// Bob gets one known word so that the removal of his word rows can be checked.
		User bob = addUser("Bob", "plane");
		int id = bob.getUserId();
		assertEquals(Arrays.asList("plane"), words(id));
		Shell manager = openManager();
		// the admin can't be deleted
		select(manager, "admin");
		Display.getDefault().asyncExec(() -> Ui.click(button(manager, Messages.UsersManagerDialog_DeleteUserButton_Text)));
		Ui.pressButton(Ui.shellOf(MessageDialog.class, 5000), IDialogConstants.OK_ID);
		select(manager, "Bob");
		Display.getDefault().asyncExec(() -> Ui.click(button(manager, Messages.UsersManagerDialog_DeleteUserButton_Text)));
		// Once the second message is answered, Bob must disappear from the manager's list within 5
		// s.
		Ui.pressButton(Ui.shellOf(MessageDialog.class, 5000), IDialogConstants.OK_ID);
		assertTrue(Ui.waitFor(() -> Ui.find(manager, org.eclipse.swt.widgets.List.class, l -> true).indexOf("Bob") < 0, 5000));
		Ui.pressButton(manager, IDialogConstants.OK_ID);
		// User 1 must remain, while the model user, the stored entity, the known words and the run
		// modes under Bob's id must all be gone.
		assertNotNull(users.findUser(1));
		assertNull(users.findUser(id));
		assertNull(entity(id));
		assertEquals(0, words(id).size() + modes(id).size());
	}

	@Test
	public void restoredUserHasTheirDataBack() throws Exception {
		User cy = addUser("Cy", "apple", "book");
		int id = cy.getUserId();
		// Cy's current mode is his second one
		String curName = Ui.sync(() -> {
			// The mode at index 1 is read through a run-mode model on the UI thread and made Cy's
			// current mode; its name is kept for comparison after the restore.
			RunModeEditModel m = new RunModeEditModel();
			m.setUserId(id);
			RunModeEntity e = (RunModeEntity) m.getModes().get(1);
			m.close();
			cy.setCurMode(e.getId());
			users.save();
			return e.getName();
		});
		String file = new File(System.getProperty("user.home"), "cy.jbu").getPath();
		// The backup records the password pw, the words apple and book, and the current mode as
		// they stand now.
		users.backupUser(id, file);

		// After the backup, the password, the known words and the first mode are all changed:
		// dropping apple and adding plane leaves book and plane.
		Ui.run(() -> {
			cy.setPassword("changed");
			users.save();
			UserWord.getDefault().setUser(id);
			UserWord.getDefault().setKnownWord("apple", false);
			UserWord.getDefault().setKnownWord("plane", true);
			RunModeEditModel m = new RunModeEditModel();
			m.setUserId(id);
			m.deleteMode((RunModeEntity) m.getModes().get(0));
			m.save();
			m.close();
		});
		assertEquals(Arrays.asList("book", "plane"), words(id));

		// users manager: Cy, Restore, the confirmation answered, then the file chooser
		Shell manager = openManager();
		select(manager, "Cy");
		Display.getDefault().asyncExec(() -> Ui.click(button(manager, Messages.UsersManagerDialog_RestoreUserButton_Text)));
		Ui.pressButton(Ui.shellOf(MessageDialog.class, 5000), IDialogConstants.OK_ID);
		Ui.chooseFile(file);
		// Restoring replaces the user. A user named Cy must appear while the old id disappears, so
		// the restored user is looked up by name, not by id.
		assertTrue(Ui.waitFor(() -> named("Cy") != null && users.findUser(id) == null, 10000));
		Ui.pressButton(manager, IDialogConstants.OK_ID);
		User back = Ui.sync(() -> named("Cy"));
		assertEquals("pw", back.getPassword());
		// The data back in place are those at backup time, not the changes made after it.
		assertEquals(Arrays.asList("apple", "book"), words(back.getUserId()));
		// the run-mode editor's model lists the restored modes with their steps, and the current one is among them
		String[] cur = new String[1];
		// Rows are built in the same "name flags itemId" form as modes(), so they can be compared
		// with the rows under user id -1. The mode whose id equals the restored current mode must
		// have the name saved earlier.
		List<String> edited = Ui.sync(() -> {
			RunModeEditModel m = new RunModeEditModel();
			m.setUserId(back.getUserId());
			List<String> l = new ArrayList<>();
			for (Object o : m.getModes()) {
				RunModeEntity e = (RunModeEntity) o;
				if (e.getId() == back.getCurMode())
					cur[0] = e.getName();
				for (RunModeItemEntity i : e.getItems())
					l.add(e.getName() + " " + e.getFlags() + " " + i.getItemId());
			}
			m.close();
			return l;
		});
		assertEquals(modes(-1), edited);
		assertEquals(curName, cur[0]);

		// a file that is no backup leaves the users as they were
		File bad = new File(System.getProperty("user.home"), "bad.jbu");
		// A one-byte file is no backup; restoring from it must change neither the user count nor
		// Cy's words.
		Files.write(bad.toPath(), new byte[] { 1 });
		int count = users.getUsers().size();
		users.restoreUser(back.getUserId(), bad.getPath());
		Ui.run(users::refresh);
		assertEquals(count, users.getUsers().size());
		assertEquals(Arrays.asList("apple", "book"), words(back.getUserId()));
	}

	@Test
	public void corruptArchiveLeavesTheUsers() throws Exception {
		int count = users.getUsers().size();
		// users manager: Restore All with an archive whose manifest lacks the user count tells of the failure
		File bad = archive("bad.jba", "[0.0.3.1]\n");
		Shell manager = openManager();
		Display.getDefault().asyncExec(() -> Ui.click(button(manager, Messages.UsersManagerDialog_RestoreAllButton_Text)));
		Ui.pressButton(Ui.shellOf(MessageDialog.class, 5000), IDialogConstants.OK_ID);
		Ui.chooseFile(bad.getPath());
		Shell error = Ui.shellOf(MessageDialog.class, 10000);
		assertNotNull("failure shown", error);
		assertNull(Ui.shellOf(BusyIndicatorDialog.class, 0));
		Ui.pressButton(error, IDialogConstants.OK_ID);
		Ui.pressButton(manager, IDialogConstants.OK_ID);
		// an archive whose user can't be read leaves the users in place and no blank user
		users.restoreUsers(archive("unread.jba", "[0.0.3.1]\n1\n").getPath());
		// The model is refreshed before the user count is compared with the count taken at the
		// start.
		Ui.run(users::refresh);
		assertEquals(count, users.getUsers().size());
		assertNotNull(users.findUser(1));
	}

	/** A backup archive holding only the given manifest. */
	private static File archive(String name, String manifest) throws Exception {
		// Written under user.home; the try block closes the stream, which also finishes the zip
		// archive.
		File f = new File(System.getProperty("user.home"), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new ZipEntry("manifest.jmf"));
			out.write(manifest.getBytes());
		}
		return f;
	}

	private static Shell openManager() {
		// UsersAdminAction opens the manager modally, so it runs asynchronously and the manager's
		// shell is awaited.
		Display.getDefault().asyncExec(() -> new UsersAdminAction().run());
		return Ui.shellOf(UsersManagerDialog.class, 5000);
	}

	private static Shell openLogin() {
		// A login dialog with no parent shell, opened again after start-up so that users can be
		// chosen in it.
		Display.getDefault().asyncExec(() -> new UserLoginDialog(null).open());
		return Ui.shellOf(UserLoginDialog.class, 5000);
	}

	private static void choose(Shell login, String name) {
		// Waits until the name is in the login combo, then selects it and fires Selection by hand,
		// since select() alone sends no event.
		Ui.waitFor(() -> Ui.find(login, Combo.class, x -> true).indexOf(name) >= 0, 5000);
		Ui.run(() -> {
			Combo c = Ui.find(login, Combo.class, x -> true);
			c.select(c.indexOf(name));
			c.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static void typePassword(Shell shell, String password) {
		Ui.run(() -> Ui.find(shell, Text.class, t -> t.getEchoChar() == '*').setText(password));
	}

	private static Button button(Shell shell, String text) {
		return Ui.find(shell, Button.class, b -> text.equals(b.getText()));
	}

	private static void select(Shell manager, String name) {
		Ui.run(() -> {
			org.eclipse.swt.widgets.List l = Ui.find(manager, org.eclipse.swt.widgets.List.class, x -> true);
			l.select(l.indexOf(name));
			l.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Searches the model's users by exact name and returns null when none matches.
	 */
	private User named(String name) {
		for (Object u : users.getUsers())
			if (((User) u).getUserName().equals(name))
				return (User) u;
		return null;
	}

	/** A user made as NewUserDialog makes one, with password pw and the given known words. */
	private User addUser(String name, String... known) {
		// On the UI thread, the entity is initialised and added through the model, then named,
		// given the password pw and saved. UserWord is switched to the new user before the words
		// are marked known, and it stays on that user afterwards.
		return Ui.sync(() -> {
			UserEntity e = new UserEntity();
			users.initUserEntity(e);
			User u = users.addUser(e);
			u.setUserName(name);
			u.setPassword("pw");
			users.save();
			UserWord.getDefault().setUser(u.getUserId());
			for (String w : known)
				UserWord.getDefault().setKnownWord(w, true);
			return u;
		});
	}

	/**
	 * A fresh EntityManager per call reads the stored row and is closed in finally; find returns
	 * null when no row has the id.
	 */
	private static UserEntity entity(int id) {
		EntityManager em = EntityPlugin.getDefault().getEntityManagerFactory().createEntityManager();
		try {
			return em.find(UserEntity.class, id);
		} finally {
			em.close();
		}
	}

	private static List<String> words(int userId) {
		// Sorted by word, so tests compare against alphabetical lists.
		return query("SELECT WORD_ITEM FROM USER_KNOWN_WORD WHERE USER_ID = ? ORDER BY WORD_ITEM", userId);
	}

	/** Each run mode of the user as name, flags and its items' ids. */
	private static List<String> modes(int userId) {
		// Each row joins a mode with one of its items and reads as name, flags and item id
		// separated by spaces: mode M with flags 1 and item av gives "M 1 av". Rows are ordered by
		// mode sequence and then item sequence, and a mode with no items yields no row.
		return query("SELECT m.M_NAME || ' ' || TRIM(CHAR(m.FLAGS)) || ' ' || i.ITEM_ID FROM RUN_MODE m, RUN_MODE_ITEM i"
				+ " WHERE i.MODE_ID = m.ID AND m.USER_ID = ? ORDER BY m.M_SEQUENCE, i.M_SEQUENCE", userId);
	}

	@SuppressWarnings("unchecked")
	private static List<String> query(String sql, int userId) {
		EntityManager em = EntityPlugin.getDefault().getEntityManagerFactory().createEntityManager();
		try {
			// Parameter 1 fills the single ? in the SQL; the results are copied into an ArrayList
			// before the EntityManager is closed.
			return new ArrayList<>(em.createNativeQuery(sql).setParameter(1, userId).getResultList());
		} finally {
			em.close();
		}
	}
}
