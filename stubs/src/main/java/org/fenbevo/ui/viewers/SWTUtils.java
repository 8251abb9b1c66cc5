/*
 * Stand-in for the product's UI plug-in: key matching for SWT key events.
 */
package org.fenbevo.ui.viewers;

public class SWTUtils {

    private SWTUtils() {
    }

    public static boolean matchKey(int stateMask, int keyCode, int expectedStateMask,
            int expectedKeyCode) {
        return stateMask == expectedStateMask && keyCode == expectedKeyCode;
    }

}
