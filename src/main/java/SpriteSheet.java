/*
 * Holds one image and a source rectangle for each frame, built from a table of shorts, and draws a
 * chosen frame with drawRegion. load can report the finished sheet to a ProgressCounter.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public Image sheetImage;
    public int srcX[];
    public int srcY[];
    public int width[];
    public int height[];
    public int offsetX[];
    public int offsetY[];

    public final void drawFrame(Graphics g, int idx, int x, int y) {
        // Draws with no transform and a TOP|LEFT anchor; offsetX and offsetY are not applied here.
        g.drawRegion(sheetImage, srcX[idx], srcY[idx], width[idx], height[idx], 0, x, y, 20);
    }

    public static final SpriteSheet load(String resourceName, short[][] metadata, ProgressCounter progress)
            throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.sheetImage = ResourceLoader.loadImage(resourceName);
        sheet.srcX = new int[metadata.length];
        sheet.srcY = new int[metadata.length];
        sheet.width = new int[metadata.length];
        sheet.height = new int[metadata.length];
        sheet.offsetX = new int[metadata.length];
        sheet.offsetY = new int[metadata.length];
        for (int i = 0; i < metadata.length; i++) {
            // Rows are {width, height, srcX, srcY, offsetX, offsetY}, and rows shorter than six
            // leave both offsets at 0. A row with fewer than four entries throws
            // ArrayIndexOutOfBoundsException.
            sheet.srcX[i] = metadata[i][2];
            sheet.srcY[i] = metadata[i][3];
            sheet.width[i] = metadata[i][0];
            sheet.height[i] = metadata[i][1];
            if (metadata[i].length >= 6) {
                sheet.offsetX[i] = metadata[i][4];
                sheet.offsetY[i] = metadata[i][5];
            }
        }
        // A null progress skips reporting, as the start.png load in ImageLoadScreen does.
        if (progress != null) {
            progress.advance(sheet);
        }
        return sheet;
    }

    private SpriteSheet() {
    }
}
