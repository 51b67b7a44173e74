/*
 * Builds the Control Panel view on a three-column grid: two service status labels, Start, Stop and
 * Update buttons, the shared-folder list with Add and Remove, a launcher for the selected folder
 * and a View Log button. Folder changes go to the AppConfig, are stored at once and then reread
 * into the list. Services are driven by ServiceManager runs on new threads, and the view is their
 * listener: statusUpdated hands each report to the UI thread to set the matching label.
 */
package com.solrovex.spf.views;

import com.solrovex.spf.DocumentLauncher;
import com.solrovex.spf.SpfUtils;
import com.solrovex.spf.server.ServiceManager;
import com.solrovex.spf.server.ServiceStatusListener;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.part.ViewPart;

public class ControlPanel extends ViewPart implements ServiceStatusListener {

	private Label lblHttpStatus;
	private Label lblBonjourStatus;
	private List lstFolders;
	private DocumentLauncher folderLauncher;

	@Override
	public void createPartControl(Composite parent) {
		// Three columns: the labels and the list span all three, and the buttons fill one cell
		// each in their order of creation.
		parent.setLayout(new GridLayout(3, false));

		lblHttpStatus = new Label(parent, SWT.NONE);
		lblHttpStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		lblBonjourStatus = new Label(parent, SWT.NONE);
		lblBonjourStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		Button btnStart = new Button(parent, SWT.NONE);
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Start passes mode 0, Stop passes 1, and a confirmed update passes 2; each mode
				// is handled by ServiceManager.
				runServices(0);
			}
		});
		btnStart.setText("Start");

		Button btnStop = new Button(parent, SWT.NONE);
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runServices(1);
			}
		});
		btnStop.setText("Stop");

		Button btnUpdate = new Button(parent, SWT.NONE);
		btnUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UpdateUserInformationDialog dialog = new UpdateUserInformationDialog(
						getSite().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				dialog.setText("Update Information");
				dialog.setControlPanel(ControlPanel.this);
				// open returns an Object, so Boolean.TRUE.equals treats null or any other result
				// as a cancel.
				if (Boolean.TRUE.equals(dialog.open())) {
					// the new host name and credentials take effect when the services restart
					runServices(2);
				}
			}
		});
		btnUpdate.setText("Update Information");

		Label lblFolders = new Label(parent, SWT.NONE);
		lblFolders.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 3, 1));
		lblFolders.setText("Shared Folders");

		// SINGLE selection means selectedFolder yields at most one path.
		lstFolders = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		lstFolders.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 1));
		folderLauncher = new DocumentLauncher();
		lstFolders.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				folderLauncher.setDocPath(selectedFolder());
			}
		});

		Button btnAdd = new Button(parent, SWT.NONE);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// DirectoryDialog.open returns null when the user cancels, and then nothing is
				// added.
				String folderPath = new DirectoryDialog(getSite().getShell()).open();
				if (folderPath != null) {
					addFolder(folderPath);
				}
			}
		});
		btnAdd.setText("Add");

		Button btnRemove = new Button(parent, SWT.NONE);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selection, Remove does nothing.
				if (selectedFolder() != null) {
					SpfUtils.getAppConfig().removeFolder(selectedFolder());
					SpfUtils.storeAppConfig();
					refreshFolders();
				}
			}
		});
		btnRemove.setText("Remove");

		// Puts the folderLauncher action into the grid as its own control, in the cell after
		// Remove.
		new ActionContributionItem(folderLauncher).fill(parent);

		Button btnViewLog = new Button(parent, SWT.NONE);
		btnViewLog.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new DocumentLauncher(SpfUtils.getLogFile().getPath()).run();
			}
		});
		btnViewLog.setText("View Log");

		// The list is filled before the services start, so the view opens with the stored folders
		// showing.
		refreshFolders();
		runServices(0);
	}

	/**
	 * Package-private so that other classes in this package, the dialog and ControlPanelTest, can
	 * add a folder without the directory dialog.
	 */
	void addFolder(String folderPath) {
		SpfUtils.getAppConfig().addFolder(folderPath);
		SpfUtils.storeAppConfig();
		refreshFolders();
	}

	private String selectedFolder() {
		String[] selection = lstFolders.getSelection();
		return selection.length > 0 ? selection[0] : null;
	}

	private void refreshFolders() {
		lstFolders.setItems(SpfUtils.getAppConfig().getSharedFolders()
				.toArray(new String[0]));
		// setItems drops the selection, so the launcher path is cleared to match.
		folderLauncher.setDocPath(null);
	}

	private void runServices(int mode) {
		// Each call starts a new thread and keeps no reference to it.
		new Thread(new ServiceManager(mode, this)).start();
	}

	@Override
	public void statusUpdated(String serviceName, ServiceStatus status,
			Exception error) {
		// Builds the text the tests wait for, such as "HTTPService: Running", and appends " - "
		// and the message when an error is given.
		String text = serviceName + ": " + status
				+ (error != null ? " - " + error.getMessage() : "");
		// Reports may come from ServiceManager threads, so the label is set later on the UI
		// thread.
		Display.getDefault().asyncExec(() -> {
			// Only "HTTPService" selects the HTTP label; every other service name updates the
			// Bonjour label.
			Label lblStatus = serviceName.equals("HTTPService") ? lblHttpStatus
					: lblBonjourStatus;
			// The view may be closed before this runs, and a disposed label is left alone.
			if (!lblStatus.isDisposed()) {
				lblStatus.setText(text);
			}
		});
	}

	@Override
	public void setFocus() {
		lstFolders.setFocus();
	}
}
