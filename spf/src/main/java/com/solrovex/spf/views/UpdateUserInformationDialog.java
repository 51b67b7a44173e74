/*
 * Edits the host name and login kept in the shared application configuration through a modal SWT
 * dialog. open builds the widgets, fills them from the configuration, then runs the event loop
 * until the shell is disposed, and returns result, which stays null unless a save completes. When
 * the stored username starts with the credentials prefix, the login fields start hidden and Save
 * stores only the host name. Otherwise Save checks all three fields, crypts the password with a
 * random two-character salt, writes one user line to the realm file and then stores the
 * configuration.
 */
package com.solrovex.spf.views;

import com.solrovex.spf.AppConfig;
import com.solrovex.spf.SpfLogger;
import com.solrovex.spf.SpfUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;

import org.eclipse.jetty.util.security.UnixCrypt;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateUserInformationDialog extends Dialog {

	/**
	 * Alphabet the salt characters are drawn from: 64 symbols, so a two-character salt is one of
	 * 64 × 64 = 4096 values.
	 */
	private static final String SALT_CHARS = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * One generator shared by every newSalt call.
	 */
	private static final SecureRandom SALT_RANDOM = new SecureRandom();

	/**
	 * Stays null unless a save completes; open returns it after the shell is disposed.
	 */
	protected Object result;
	protected Shell shell;
	private Text txtHostname;
	private Text txtUsername;
	private Text txtPassword;
	/**
	 * Held for callers through getControlPanel and setControlPanel.
	 */
	private ControlPanel controlPanel;
	private Label lblStatus;
	private Button btnShowAdvanced;
	private Label lblUsername;
	private Label lblPassword;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public UpdateUserInformationDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before initializeData fills them, and both steps must run before
		// the shell opens.
		createContents();
		initializeData();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching events until Cancel, Save or the window close disposes
		// the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setAlpha(245);
		shell.setSize(555, 379);
		shell.setText(getText());
		// Centres the 555 by 379 shell on the parent: for a parent at x 100 with width 1155, x
		// becomes 100 + (1155 - 555) / 2 = 400.
		shell.setBounds(getParent().getLocation().x
				+ (getParent().getBounds().width - 555) / 2,
				getParent().getLocation().y
						+ (getParent().getBounds().height - 379) / 2, 555, 379);

		// Two equal-width columns filled left to right, so the blank labels act as spacers that
		// keep each label beside its field.
		GridLayout gl_shell = new GridLayout(2, true);
		gl_shell.horizontalSpacing = 10;
		gl_shell.verticalSpacing = 10;
		shell.setLayout(gl_shell);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblHostName = new Label(shell, SWT.NONE);
		lblHostName.setAlignment(SWT.LEFT);
		lblHostName.setText("Host Name");

		txtHostname = new Text(shell, SWT.BORDER);
		txtHostname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		new Label(shell, SWT.NONE);

		btnShowAdvanced = new Button(shell, SWT.NONE);
		btnShowAdvanced.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		btnShowAdvanced.setText("Show Advanced");

		lblUsername = new Label(shell, SWT.NONE);
		lblUsername.setText("Username");

		txtUsername = new Text(shell, SWT.BORDER);
		txtUsername.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		lblPassword = new Label(shell, SWT.NONE);
		lblPassword.setText("Password");

		txtPassword = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// Spans both columns so the status message gets the full row width.
		lblStatus = new Label(shell, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 2, 1));

		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnCancel.setText("Cancel");

		btnShowAdvanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleAdvancedView();
			}
		});

		Button butSave = new Button(shell, SWT.NONE);
		butSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// A prefixed username marks default credentials, so the login fields are not saved
				// even if the user revealed and edited them.
				if (txtUsername.getText().startsWith(SpfUtils.CREDS_PREFIX)) {
					// The default credentials stay; only the host name is stored
					if (txtHostname.getText().trim().length() > 0) {
						SpfUtils.getAppConfig().setHostname(txtHostname.getText().trim());
						SpfUtils.storeAppConfig();
						// A blank host name still closes the dialog but leaves result null.
						result = new Boolean(true);
					}
					shell.close();
					return;
				} else {
					// A custom username is in use, so a password is required
					if (txtPassword.getText().trim().length() == 0) {
						MessageDialog.openWarning(Display.getDefault()
								.getActiveShell(), "Password",
								"Please enter a password");
						return;
					}
				}
				AppConfig ac = SpfUtils.getAppConfig();
				// Reached only for a non-prefixed username with a non-blank password; the host
				// name and username are still checked here.
				if (txtHostname.getText().trim().length() > 0
						&& txtPassword.getText().trim().length() > 0
						&& txtUsername.getText().trim().length() > 0) {
					// The value is trimmed first, so only spaces inside it are rejected.
					if (txtUsername.getText().trim().contains(" ")) {
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								"Username",
								"Username cannot contain a space. Please try again.");
						return;
					}
					if (txtPassword.getText().trim().contains(" ")) {
						MessageDialog.openWarning(
								Display.getDefault().getActiveShell(),
								"Password",
								"Password cannot contain a space. Please try again.");
						return;
					}
					// The crypt result starts with the two salt characters followed by the hash,
					// and this one string goes to both the configuration and the realm file.
					String encr = UnixCrypt.crypt(txtPassword.getText().trim(),
							newSalt());
					SpfLogger.debug("Encrypted password value computed");
					ac.setHostname(txtHostname.getText().trim());
					ac.setUsername(txtUsername.getText().trim());
					ac.setPassword(encr);

					// Write to the realm file as well
					try {
						// Opening without append replaces the realm file, leaving one entry of the
						// form name:CRYPT:hash,user.
						FileWriter fw = new FileWriter(
								SpfUtils.getRealmFilepath());
						fw.write(txtUsername.getText().trim() + ":CRYPT:" + encr
								+ ",user");
						fw.close();
						SpfLogger.debug("Just wrote new username password");
					} catch (IOException ioe) {
						SpfLogger.error(
								"Error updating user data in realm file", ioe);
						MessageDialog.openError(Display.getDefault()
								.getActiveShell(),
								"Error - Updating Information",
								ioe.getLocalizedMessage());
						// Returning before storeAppConfig leaves the in-memory configuration
						// changed but not persisted, and keeps the dialog open.
						return;
					}

					// Persisted only after the realm file was written successfully.
					SpfUtils.storeAppConfig();
					txtPassword.setText("");
					lblStatus.setText("Successfully updated the information");
					shell.close();
					result = new Boolean(true);
				} else {
					MessageDialog
							.openWarning(
									Display.getDefault().getActiveShell(),
									"Update Information",
									"Either the Host Name, Username or Password is blank. Please try again.");
				}

			}
		});
		butSave.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		butSave.setText("Save");
	}

	/**
	 * Picks each of the two salt characters independently and uniformly from SALT_CHARS.
	 */
	private static String newSalt() {
		char[] salt = new char[2];
		for (int i = 0; i < salt.length; i++) {
			salt[i] = SALT_CHARS.charAt(SALT_RANDOM.nextInt(SALT_CHARS
					.length()));
		}
		return new String(salt);
	}

	/**
	 * Flips both login fields and their labels together. The button text is chosen from the state
	 * before the flip, so a visible username field becomes hidden and the button reads Show
	 * Advanced.
	 */
	private void toggleAdvancedView() {
		if (txtUsername.isVisible()) {
			btnShowAdvanced.setText("Show Advanced");
		} else {
			btnShowAdvanced.setText("Hide Advanced");
		}
		txtUsername.setVisible(!txtUsername.isVisible());
		txtPassword.setVisible(!txtPassword.isVisible());
		lblUsername.setVisible(!lblUsername.isVisible());
		lblPassword.setVisible(!lblPassword.isVisible());
	}

	private void initializeData() {
		AppConfig appc = SpfUtils.getAppConfig();
		txtHostname.setText(appc.getHostname());
		txtUsername.setText(appc.getUsername());
		// The stored value is a crypt hash, so the field always starts empty and a new password
		// must be typed to save a custom username.
		txtPassword.setText("");
		// Starts collapsed for prefixed default credentials and expanded for a custom username,
		// with the button label matching each state.
		if (appc.getUsername().startsWith(SpfUtils.CREDS_PREFIX)) {
			// Hide the username and password textboxes
			txtUsername.setVisible(false);
			txtPassword.setVisible(false);
			lblPassword.setVisible(false);
			lblUsername.setVisible(false);
			btnShowAdvanced.setText("Show Advanced");
		} else {
			// Show the username and password textboxes
			txtUsername.setVisible(true);
			txtPassword.setVisible(true);
			lblPassword.setVisible(true);
			lblUsername.setVisible(true);
			btnShowAdvanced.setText("Hide Advanced");
		}
	}

	public ControlPanel getControlPanel() {
		return controlPanel;
	}

	public void setControlPanel(ControlPanel controlPanel) {
		this.controlPanel = controlPanel;
	}
}
