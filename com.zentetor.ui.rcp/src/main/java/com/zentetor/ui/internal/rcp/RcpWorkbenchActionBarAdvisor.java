package com.zentetor.ui.internal.rcp;

import com.zentetor.ui.IZentetorActionConstants;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Builds the window's menus: File, Command, Window and Help. The groups named by IZentetorActionConstants are the
 * slots that the action set of plugin.xml fills (menubarPath "file/open.av" and so on).
 */
public final class RcpWorkbenchActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchAction exitAction;

	private IContributionItem showViewItem;

	public RcpWorkbenchActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		// The views the perspective lists with addShowViewShortcut.
		showViewItem = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(Messages.RcpWorkbenchActionBarAdvisor_FileMenuManager_Text,
				IWorkbenchActionConstants.M_FILE);
		fileMenu.add(new GroupMarker(IZentetorActionConstants.OPEN_AV));
		fileMenu.add(new GroupMarker(IZentetorActionConstants.LOAD_SUB));
		fileMenu.add(new GroupMarker(IZentetorActionConstants.OPEN_DOC));
		fileMenu.add(new Separator(IZentetorActionConstants.FILE_USERS));
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);

		MenuManager commandMenu = new MenuManager(Messages.RcpWorkbenchActionBarAdvisor_CommandMenuManager_Text,
				"command"); //$NON-NLS-1$
		commandMenu.add(new GroupMarker(IZentetorActionConstants.CMD_AV));
		commandMenu.add(new GroupMarker(IZentetorActionConstants.CMD_EXT));

		MenuManager windowMenu = new MenuManager(Messages.RcpWorkbenchActionBarAdvisor_WindowMenuManager_Text,
				IWorkbenchActionConstants.M_WINDOW);
		MenuManager showViewMenu = new MenuManager(Messages.RcpWorkbenchActionBarAdvisor_ShowViewMenuManager_Text,
				"showView"); //$NON-NLS-1$
		showViewMenu.add(showViewItem);
		windowMenu.add(showViewMenu);

		MenuManager helpMenu = new MenuManager(Messages.RcpWorkbenchActionBarAdvisor_HelpMenuManager_Text,
				IWorkbenchActionConstants.M_HELP);
		helpMenu.add(new GroupMarker(IZentetorActionConstants.HELP_NAVI));
		addHelpGroup(helpMenu, "group.main"); //$NON-NLS-1$
		addHelpGroup(helpMenu, "group.assist"); //$NON-NLS-1$
		addHelpGroup(helpMenu, "group.updates"); //$NON-NLS-1$

		menuBar.add(fileMenu);
		menuBar.add(commandMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	/**
	 * A help group shows a separator line when its preference "useSeparator.help.<group>" (set by
	 * RcpPreferenceInitializer) is true, and is a bare marker otherwise.
	 */
	private void addHelpGroup(MenuManager helpMenu, String groupId) {
		if (RcpWorkbenchPlugin.getDefault().getPreferenceStore()
				.getBoolean("useSeparator." + helpMenu.getId() + "." + groupId)) { //$NON-NLS-1$ //$NON-NLS-2$
			helpMenu.add(new Separator(groupId));
		} else {
			helpMenu.add(new GroupMarker(groupId));
		}
	}
}
