/*
 * Lays out the perspective with the editor area hidden and one folder docked to its left, holding
 * the control panel view, which cannot be closed, and the help browser view stacked as a second
 * tab.
 */
package com.solrovex.spf.intro;

import com.solrovex.spf.SpfLogger;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective implements IPerspectiveFactory
{

	@Override
	public void createInitialLayout(IPageLayout layout) {
		System.out.println("Perspective called");
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// The 0.25 ratio gives the new folder a quarter of the space it splits off from the editor
		// area.
		IFolderLayout fldrLayoutTL = layout.createFolder("topleft",IPageLayout.LEFT,0.25f,editorArea);
		fldrLayoutTL.addView("com.solrovex.spf.views.ControlPanel");
		IViewLayout viewLayout =  layout.getViewLayout("com.solrovex.spf.views.ControlPanel");
		viewLayout.setCloseable(false);
		fldrLayoutTL.addView("com.solrovex.spf.views.HelpBrowser");
		SpfLogger.debug("Just added view");
	}

}
