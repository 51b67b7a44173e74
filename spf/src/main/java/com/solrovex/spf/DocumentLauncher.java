/*
 * A JFace action that opens the file at docPath, through SWT, with the program the operating
 * system links to it. It shows an error dialog when the launch reports failure, and any exception
 * only prints a stack trace.
 */
package com.solrovex.spf;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;

public class DocumentLauncher extends Action {
    private String docPath = null;

    /**
     * Only this constructor gives the action the View label. The path must then be set through
     * setDocPath before run is called.
     */
    public DocumentLauncher () {
        super("View");
    }

    public DocumentLauncher(String filepath) {
        docPath = filepath;
    }

    public void setDocPath(String path) {
        docPath = path;
    }

    public void run() {
        try {
            boolean suc = Program.launch(docPath);
            System.out.println("launch success " + suc);

            if(!suc) {
                MessageDialog.openError(null, "Launch Error", " Failed to open " + docPath);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
