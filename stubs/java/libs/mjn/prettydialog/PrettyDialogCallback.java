package libs.mjn.prettydialog;

/**
 * Stand-in for the PrettyDialog library's button callback (no registry here serves the library).
 */
public interface PrettyDialogCallback {
    void onClick();
}
