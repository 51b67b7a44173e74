/*
 * Tells the workbench how to build each window and which perspective the first window opens with;
 * ProgramTest checks that perspective id.
 */
package com.solrovex.spf.intro;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{
	private static final String	PERSPECTIVE_ID	= "com.solrovex.spf.intro.Perspective";

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor( IWorkbenchWindowConfigurer configurer )
	{
		return new ApplicationWorkbenchWindowAdvisor( configurer );
	}

	@Override
	public String getInitialWindowPerspectiveId()
	{
		return PERSPECTIVE_ID;
	}
}
