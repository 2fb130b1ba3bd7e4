import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoadScreen extends GameEngine {

    public String loadingText;

    public ImageLoadScreen() {
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawString(loadingText, 20, 40, 20);
    }

    /**
     * Loads asset groups 0..5 one at a time and adds a dot to the text after each.
     */
    public final GameEngine execute()
            throws Exception {
        super.backgroundColor = 0;
        if (LoadingScreen.localeIndex == 0) {
            loadingText = "Загрузка.....";
        } else if (LoadingScreen.localeIndex == 1) {
            loadingText = "Завант.....";
        } else {
            loadingText = "Loading.....";
        }
        GameEngine.repaintCanvas();
        int j = 0;
        do {
            if (j >= 6) {
                break;
            }
            loadAsset(j);
            loadingText = (new StringBuffer()).append(loadingText).append(".").toString();
            GameEngine.throttle(100L);
            j++;
        } while (true);
        return new TitleScreen();
    }

    /**
     * Any exception is swallowed, so a failed load leaves its Game field unchanged and loading
     * carries on.
     */
    private void loadAsset(int assetId) {
        try {
            switch (assetId) {
                default:
                    break;

                case 0:
                {
                    // The sprite sheet is locale-specific, for example "/image/en/menu1.png".
                    String ext = (new StringBuffer("/image")).append(LoadingScreen.localeDirs[LoadingScreen.localeIndex]).append("/menu1.png").toString();
                    Game.spriteSheet = Image.createImage(ext);
                    break;
                }

                case 1:
                    // Loads five car images, "/image/car/0/car.png" through
                    // "/image/car/4/car.png".
                    for (int j = 0; j < 5; j++) {
                        String ext = (new StringBuffer("/image/car/")).append(j).append("/car.png").toString();
                        Game.carImages[j] = Image.createImage(ext);
                    }

                    Game.carImage = Image.createImage("/image/car/car.png");
                    break;

                case 2:
                    Game.backgroundImage = Image.createImage("/image/bkgall.png");
                    Game.endCarImage = Image.createImage("/image/endcar.png");
                    break;

                case 3:
                    Game.numberImage = Image.createImage("/image/num1.png");
                    Game.fontImage = Image.createImage("/image/num.png");
                    break;

                case 4:
                {
                    String ext2 = (new StringBuffer("/image")).append(LoadingScreen.localeDirs[LoadingScreen.localeIndex]).append("/start.png").toString();
                    Game.startImage = Image.createImage(ext2);
                    // Each row is {width, height, srcX, srcY} as read by SpriteSheet.load. There
                    // are no offsets, so they stay 0.
                    short metadata[][] = {
                        {
                            20, 7, 178, 3
                        }, {
                            27, 7, 171, 14
                        }, {
                            29, 7, 169, 26
                        }
                    };
                    String ext4 = (new StringBuffer("/image")).append(LoadingScreen.localeDirs[LoadingScreen.localeIndex]).append("/start.png").toString();
                    // A null progress means no progress callbacks.
                    Game.ticker = SpriteSheet.load(ext4, metadata, null);
                    break;
                }

                case 5:
                    Game.roadImage = Image.createImage("/image/road.png");
                    Game.treeImage = Image.createImage("/image/tree.png");
                    break;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }
}
