/*
 * Gives each workbench window an ApplicationActionBarAdvisor to fill its action bars, and passes
 * the window configurer to the superclass unchanged.
 */
package com.solrovex.spf.intro;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
	public ApplicationWorkbenchWindowAdvisor( IWorkbenchWindowConfigurer configurer )
	{
		super( configurer );
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor( IActionBarConfigurer configurer )
	{
		return new ApplicationActionBarAdvisor( configurer );
	}
}
