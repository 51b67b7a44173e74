package com.solrovex.spf.intro;

import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the actions added to a
 * workbench window. Each window will be populated with new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{
	private ActionFactory.IWorkbenchAction	introAction;

	public ApplicationActionBarAdvisor( IActionBarConfigurer configurer )
	{
		super( configurer );
	}
}
