// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the two members
// the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    /** Manipulation FLIP_HORIZONTAL mirrors the image; 0 draws it as is. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);

    /** Fills the polygon with an ARGB colour, its alpha honoured. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
