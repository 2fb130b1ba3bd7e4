/*
 * Shows help text over a scrolling sand background. render draws the header and up to five
 * HELP_TEXT lines below topLine. onKey moves topLine, and FIRE sets finished so that execute
 * returns a RaceScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameState {
    public final static String[] HELP_TEXT = {
      "Game Info:",
      "This is a vehicle",
      "race game with",
      "two patterns.",
      "The challenge",
      "pattern requires",
      "you to be top 2",
      "in each ",
      "competition to",
      "move forward to",
      "the next location.",
      "The single field",
      "pattern allows",
      "you to choose",
      "any location to",
      "compete, with",
      "this you can be",
      "familiar with the",
      "location and the",
      "operating mode.",
      "Controls:",
      "key up or 1,2:",
      "accelerate.",
      "key down or 5,6:",
      "brake.",
      "key left or 3:",
      "accelerate and",
      "left.",
      "key right or 4:",
      "accelerate and",
      "right.",
      "# key:",
      "pause.",
      "* key:",
      "sound on/off",
    };
    private volatile int finished;
    /**
     * These fields are volatile because onKey changes topLine on the event thread while execute's
     * loop repaints.
     */
    private volatile int scrollX,scrollY,topLine;

    public final void render(Graphics g) {
        int x,y;

        for (x=0;x<11;x++) for (y=0;y<11;y++) drawSprite(g,0,x*24-scrollX,y*24-scrollY);

        drawSprite(g,1,0,0);
  		g.setColor(0xFFFFFF);
        drawSprite(g,2,55+5,12);
        for (int i=0;i<HELP_TEXT.length;i++){
            drawHelpLine(g,HELP_TEXT[i], i);
        }
    }

    public final void drawHelpLine(Graphics g,String text,int lineno){
      int x,y;
      x = 5;
      lineno-=topLine;
      if (lineno<=0||lineno>5) return;
      y = 15 +(lineno)*20;
      g.drawString(text,x,y,Graphics.TOP|Graphics.LEFT);
    }


    public final void drawSprite(Graphics g,int s,int x,int y) {
        int sx=0,sy=0,w=0,h=0;
        switch (s) {
            case  0: sx=144; sy=198;  w=24;  h=24; break;
            case  1: sx=132; sy=0;    w=128; h=28; break; //head
            case  2: sx=132; sy=84;   w=66;  h=13; break; //string
        }
        g.setClip(x,y,w,h);
        g.drawImage(Game.spriteSheet,x-sx,y-sy,Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }
      
    public final void onKey(int key,int ch)  {
		if (key==42){
            MusicPlayer.setMuted(!(MusicPlayer.isMuted()));
        }else {
			if (ch==Canvas.UP || ch==Canvas.LEFT){
				// Scrolling up stops at 0.
				topLine=topLine>0?topLine-1:0;
				// Update display
		        HelpScreen.refresh();
		        return;
			} else if (ch==Canvas.DOWN || ch==Canvas.RIGHT){
				// With 35 lines, topLine stops at 30. At that point indices 31 to 34 fill four
				// rows and the fifth row is empty.
				topLine=topLine>=(HELP_TEXT.length-5)?(HELP_TEXT.length-5):topLine+1;
				// Update display
		        HelpScreen.refresh();
		        return;
			} else if (ch==GameCanvas.FIRE){
				finished=1;
			}
		}
    }

    public final GameState execute() throws Exception {
        // The view starts at the top each time the screen is entered.
        topLine=0;
        HelpScreen.refresh();
        HelpScreen.refresh();
        finished=0;
        while (finished!=1) {
			scrollX=scrollX>=24?0:scrollX+1;
			scrollY=scrollY>=24?0:scrollY+1;
            HelpScreen.refresh();
            HelpScreen.sleep(100);
        }
        return new RaceScreen();

    }

}
