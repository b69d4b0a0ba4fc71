// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that takes the
// whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nothing here overrides Canvas's command methods, so commands can still be added; Nokia's
 * FullCanvas throws IllegalStateException instead.
 */
public abstract class FullCanvas extends Canvas {

    /** Key codes of the left, right and middle (select) soft keys. */
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SOFTKEY3 = -5;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
