/**
 * The loading bar's rectangle: where drawLoadingScreen puts it and how much of it is filled.
 */
public class ProgressBar {
    int x;
    int y;
    int width;
    int height;

    /**
     * Only stores the four values; nothing here checks for a negative width or height.
     */
    public ProgressBar(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
