/*
 * Shows a loading message on a black screen while the game's images are loaded into static Game
 * fields in six groups. A dot is added to the message after each group, and then control passes to
 * TitleScreen. An exception inside a group silently ends that group, so any images after the
 * failing one stay unloaded and loading moves on to the next group.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoadScreen extends GameEngine {

    public String loadingText;

    public ImageLoadScreen() {
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        // Anchor 20 is TOP|LEFT, so (20, 40) is the top-left corner of the text.
        g.drawString(loadingText, 20, 40, 20);
    }

    public final GameEngine execute()
            throws Exception {
        // 0 is not -1, so GameView.paint fills the screen black behind the text.
        super.backgroundColor = 0;
        // localeIndex 0 and 1 pick the two Cyrillic texts, and any other value gets English.
        if (LoadingScreen.localeIndex == 0) {
            loadingText = "Загрузка.....";
        } else if (LoadingScreen.localeIndex == 1) {
            loadingText = "Завант.....";
        } else {
            loadingText = "Loading.....";
        }
        GameEngine.repaintCanvas();
        int j = 0;
        // Runs groups 0 to 5 in order and calls throttle(100) after each one. An id above 5 would
        // hit the default case and load nothing.
        do {
            if (j >= 6) {
                break;
            }
            loadAsset(j);
            loadingText = loadingText + ".";
            GameEngine.throttle(100L);
            j++;
        } while (true);
        return new TitleScreen();
    }

    private void loadAsset(int assetId) {
        try {
            switch (assetId) {
                default:
                    break;

                case 0:
                {
                    // The path inserts the locale's directory from localeDirs, so the sheet that
                    // later menus cut their sprites from differs by language.
                    String path = "/image" + LoadingScreen.localeDirs[LoadingScreen.localeIndex] + "/menu1.png";
                    Game.spriteSheet = Image.createImage(path);
                    break;
                }

                case 1:
                    // Car images come from the numbered folders 0 to 4, one per slot of
                    // Game.carImages, plus one shared image.
                    for (int j = 0; j < 5; j++) {
                        String path = "/image/car/" + j + "/car.png";
                        Game.carImages[j] = Image.createImage(path);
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
                    String path = "/image" + LoadingScreen.localeDirs[LoadingScreen.localeIndex] + "/start.png";
                    Game.startImage = Image.createImage(path);
                    // Each row is {width, height, srcX, srcY}, the order SpriteSheet.load reads;
                    // for example, row 0 is a 20x7 frame taken from (178, 3).
                    short metadata[][] = {
                        {
                            20, 7, 178, 3
                        }, {
                            27, 7, 171, 14
                        }, {
                            29, 7, 169, 26
                        }
                    };
                    // start.png is loaded a second time here, now split into three frames. No
                    // ProgressCounter is passed.
                    Game.ticker = SpriteSheet.load(path, metadata, null);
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
