/*
 * Shows a "Loading" message on a black screen while images are loaded into static fields of Game
 * in six steps, then hands control to SplashScreen. execute sets loadingText, which render draws,
 * and adds one dot after each step. A step that throws is abandoned at the failing image, and the
 * next step still runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AssetLoadScreen extends GameState {
    public String loadingText;

    public final void render(Graphics g) {
        g.setColor(0xffffff);
        g.drawString(loadingText,20,40,Graphics.TOP|Graphics.LEFT);
    }

    public final GameState execute() throws Exception {
        int i;

        // Display loading message
        backgroundColor=0;
        loadingText="Loading.....";
        AssetLoadScreen.refresh();

        // The six passes match cases 0 to 5 of loadAssets. waitFrame repaints and then waits out
        // the rest of about 100 ms, so the dot just added appears before the next step.
        for (i=0;i<6;i++) {
            loadAssets(i);
            loadingText=loadingText+".";
            AssetLoadScreen.waitFrame(100);
        }

        return new SplashScreen();
    }
    private void loadAssets(int step){
    	try{
    		// An exception ends only the current case. For example, if car 2 fails in case 1, cars
    		// 3 and 4 and carImage are not loaded, and the loop still goes on to case 2.
    		switch (step) {
        	    case 0: Game.spriteSheet= Image.createImage("/image/menu1.png"); break;
        	    case 1:
            	// Loads carImages[0] to [4] from folders numbered 0 to 4 under /image/car.
            	for (int k=0;k<5;k++){
            		Game.carImages[k]=Image.createImage("/image/car/"+k+"/car.png");
            	}
        	     Game.carImage= Image.createImage("/image/car/car.png"); break;
        	    case 2: 
        	     Game.backgroundImage= Image.createImage("/image/bkgall.png"); 
        	     Game.endCarImage= Image.createImage("/image/endcar.png");break;
        	    case 3: 
        	     Game.numberImage = Image.createImage("/image/num1.png"); 
        	     Game.fontImage= Image.createImage("/image/num.png");break;
        	    case 4: Game.startImage= Image.createImage("/image/start.png"); break;
        	    case 5:
        	     Game.roadImage= Image.createImage("/image/road.png"); 
        	     Game.treeImage= Image.createImage("/image/tree.png");  break;
        	 }
    	} catch (Exception e) {
            return;
        }
    }

}
