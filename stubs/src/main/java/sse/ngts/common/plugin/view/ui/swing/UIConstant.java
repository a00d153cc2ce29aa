package sse.ngts.common.plugin.view.ui.swing;

/**
 * Stand-in for the host framework's UI constants; the program declares all the constants it uses.
 */
public interface UIConstant {
}
