/*
 * Builds the starting layout of a perspective with the editor area hidden. Five view folders are
 * made by splitting the editor area, then earlier folders by their string ids, so the order of
 * creation matters. Each placed view is also offered as a Show View shortcut.
 */
package com.zentetor.ui.internal.rcp.application;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public final class LanguagePerspective implements IPerspectiveFactory {

    public LanguagePerspective() {
    }

    public final void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);

    	defineLayout(layout);
    }

    public final void defineLayout(IPageLayout layout) {
    	// Only the first folder splits the editor area. The others name an earlier folder by id,
    	// which must already exist.
    	final String editorArea = layout.getEditorArea();
    	
    	// 左上区
    	IFolderLayout leftTopArea = layout.createFolder("leftTop", IPageLayout.LEFT, 0.95f, editorArea);
        leftTopArea.addView("com.zentetor.ui.views.Player");
    	
    	// 右上区
    	IFolderLayout rightTopArea = layout.createFolder("rightTop", IPageLayout.RIGHT, 0.70f, "leftTop");
        // The ratio is the left or top part's share: leftTop keeps 70% of its width and this right
        // column gets 30%.
        rightTopArea.addView("com.zentetor.ui.views.Dict");

    	// 左下区
    	IFolderLayout leftBottomArea = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.80f, "leftTop");
        leftBottomArea.addView("com.zentetor.ui.views.Subboard");
        leftBottomArea.addView("com.zentetor.ui.views.subexplorer.SubExplorerView");
        
    	// 中右区
    	IFolderLayout rightCenterArea = layout.createFolder("rightCenter", IPageLayout.BOTTOM, 0.30f, "rightTop");
        // rightCenter takes 70% of the right column's height below rightTop. rightBottom then
        // takes 40% of that, which is 28% overall.
        rightCenterArea.addView("com.zentetor.ui.views.Wordboard");
    	
    	// 右下区
    	IFolderLayout rightBottomArea = layout.createFolder("rightBottom", IPageLayout.BOTTOM, 0.60f, "rightCenter");
        rightBottomArea.addView("com.zentetor.ui.views.Wordpad");
        rightBottomArea.addView("com.zentetor.ui.views.Recorder");

        layout.addShowViewShortcut("com.zentetor.ui.views.Player");
        layout.addShowViewShortcut("com.zentetor.ui.views.Subboard");
        layout.addShowViewShortcut("com.zentetor.ui.views.subexplorer.SubExplorerView");
        layout.addShowViewShortcut("com.zentetor.ui.views.Dict");
        layout.addShowViewShortcut("com.zentetor.ui.views.Wordboard");
        layout.addShowViewShortcut("com.zentetor.ui.views.Wordpad");
        layout.addShowViewShortcut("com.zentetor.ui.views.Recorder");
    }

    public final void defineActions(IPageLayout layout) {
    }

}
