/*
 * Runs the car selection screen. execute scrolls a sand background until FIRE sets finished.
 * Meanwhile onKey, called from GameCanvas key events, cycles GameData.selectedIndex through cars 0
 * to 4. render draws the chosen car and three pip bars built from the GameData stat arrays. Once a
 * car is chosen, the four other indices go into GameData.rivals, their speeds are lowered by a
 * random amount, and TrackScreen follows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CarSelectScreen extends GameState {
    /**
     * These fields are volatile because onKey writes them on the event thread while execute's loop
     * reads them.
     */
    private volatile int finished;
    private volatile int scrollX,scrollY;

    public final void render(Graphics g) {
        int x,y;
        for (x=0;x<11;x++) for (y=0;y<11;y++) drawSprite(g,9,x*24-scrollX,y*24-scrollY);

        drawSprite(g,10,0,0);
        // selectedIndex 0 to 4 picks drawSprite cases 0 to 4, which are the car pictures on the
        // sheet.
        drawSprite(g,GameData.selectedIndex,40,35);

        drawSprite(g,5,18,40);
        drawSprite(g,6,100,40);
		drawSprite(g,7,55+5,12);
		drawSprite(g,8,83+7,12);

		Game.drawText(g,"max s:",10,70);
        // Pip count is derived from top speed, for example 315 gives (315-294)/7 = 3 pips and 301
        // gives 1.
        drawPips(g,(GameData.speeds[GameData.selectedIndex]-294)/7,55+7,65);
        Game.drawText(g,"power:",10,85);
        drawPips(g,(GameData.powers[GameData.selectedIndex]-3)/3,55+7,80);
        Game.drawText(g,"controls:",10,100);
        drawPips(g,(GameData.controls[GameData.selectedIndex]-2)/2,55+7,95);
    }

    /**
     * Copies a w by h region at (sx,sy) of spriteSheet to (x,y). It clips to the target rectangle,
     * then draws the whole sheet shifted by (-sx,-sy). Any other s leaves w and h at 0, so nothing
     * is drawn.
     */
    public final void drawSprite(Graphics g,int s,int x,int y) {
        int sx=0,sy=0,w=0,h=0;
        switch (s) {
            case  0: sx=0; sy=192;  w=44;  h=23; break;
            case  1: sx=48; sy=192;  w=44;  h=23; break;
            case  2: sx=96; sy=192;  w=44;  h=23; break;
            case  3: sx=174; sy=174;  w=44;  h=23; break; 
            case  4: sx=174; sy=198;  w=44;  h=23; break; 
            case  5: sx=144; sy=174; w=12;  h=19; break; // arrow
            case  6: sx=156; sy=174; w=12;  h=19; break;
            case  7: sx=84; sy=48;  w=30; h=13; break; //left
            case  8: sx=114; sy=48;  w=36; h=13; break; //right
            case  9: sx=144; sy=198;  w=24;  h=24; break; // sand
            case  10: sx=132; sy=0;    w=128; h=28; break; //head
        }
        g.setClip(x,y,w,h);
        g.drawImage(Game.spriteSheet,x-sx,y-sy,Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }
    public final void drawPips(Graphics g,int v,int x,int y){
       for (int i=0;i<v;i++){
       		g.setClip(x+i*12,y,12,12);
        	// Each pip is a 12x12 cell at (48,32) inside fontImage, repeated v times; v of 0 or
        	// less draws none.
        	g.drawImage(Game.fontImage,x-48+i*12,y-32,Graphics.TOP|Graphics.LEFT);
    	}
    	g.setClip(0,0,128,128);
    }
    public final void onKey(int scanCode,int gameAction) {
    	// 42 is the '*' key code, which toggles mute whatever the status is.
    	if (scanCode==42){
            MusicPlayer.setMuted(!(MusicPlayer.isMuted()));
           
        } else if (GameData.status=="menu") 
            if (gameAction==Canvas.LEFT || gameAction==Canvas.UP) {
         	       // Steps wrap around at the ends, so LEFT or UP from car 0 goes to car 4.
         	       GameData.selectedIndex=GameData.selectedIndex<=0?4:GameData.selectedIndex-1;
        	       // Update display
        	       CarSelectScreen.refresh();
        	    } else if (gameAction==Canvas.RIGHT || gameAction==Canvas.DOWN) {
        	        GameData.selectedIndex=GameData.selectedIndex>=4?0:GameData.selectedIndex+1;
        	        // Update display
        	        CarSelectScreen.refresh();
        	    } else if (gameAction==GameCanvas.FIRE){
				finished=1;
			}
     }

    public final GameState execute() throws Exception {
        // Base speeds are reset on every entry because the rivals' speeds are cut below. Without
        // the reset, each visit would lower them further.
        GameData.speeds[0]=315;
        GameData.speeds[1]=322;
        GameData.speeds[2]=308;
        GameData.speeds[3]=322;
        GameData.speeds[4]=301;
        CarSelectScreen.refresh();
        scrollX=0;
        scrollY=0;
        GameData.status="menu";
        GameData.selectedIndex=0;
        finished=0;
        while (finished!=1) {
			// The offset runs 0 to 24, one tile width, and then restarts, so the tiled pattern
			// scrolls without a visible jump.
			scrollX=scrollX>=24?0:scrollX+1;
			scrollY=scrollY>=24?0:scrollY+1;
            CarSelectScreen.refresh();
            CarSelectScreen.sleep(100);
        }
       	int j=0;
       	// Fills rivals[0..3] in index order, skipping the player's car. For example, selectedIndex
       	// 2 gives rivals 0, 1, 3, 4.
       	for (int i=0;i<5;i++){
       		if (i!=GameData.selectedIndex){
       			GameData.rivals[j]=i;
       			j++;
       		}
       	}
       	for (int i=0;i<5;i++){
       		if (i!=GameData.selectedIndex){
       			// randomRange(5,15) returns 5 to 14, so a rival at 322 ends up between 308 and
       			// 317.
       			GameData.speeds[i]-=CarSelectScreen.randomRange(5,15);
       		}
       	}
       	
        return new TrackScreen();

    }
   

}
