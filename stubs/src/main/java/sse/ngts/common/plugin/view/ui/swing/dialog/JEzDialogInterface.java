package sse.ngts.common.plugin.view.ui.swing.dialog;

/**
 * Stand-in for the host framework's dialog callback: {@link JEzDialog} calls it with the id of
 * the pressed button; true lets the dialog close.
 */
public interface JEzDialogInterface {

	boolean perform(int nResourceID);
}
