/*
 * Wizard with no pages whose finish step always returns false, reporting that finishing did not
 * succeed.
 */
package com.solrovex.spf.welcome;

import org.eclipse.jface.wizard.Wizard;

public class SetupWizard extends Wizard {

	public SetupWizard() {
		setWindowTitle("New Wizard");
	}

	@Override
	public void addPages() {
	}

	@Override
	public boolean performFinish() {
		return false;
	}

}
