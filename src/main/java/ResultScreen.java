/*
 * Lists the best times for five tracks from GameData.bestTimes over a scrolling sand background.
 * Any key other than '*' sets finished, and a RaceScreen follows.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends GameState {
    private volatile int finished;
    private volatile int scrollX,scrollY;

    public final void render(Graphics g) {
        int x,y;
        for (x=0;x<11;x++) for (y=0;y<11;y++) drawSprite(g,0,x*24-scrollX,y*24-scrollY);

        drawSprite(g,1,0,0);
		drawSprite(g,2,55+5,12);
        for (int i = 0;i<5;i++){
			// Lines are spaced 18 px apart from y = 35. For example, a bestTimes[0] of 754 shows
			// as "way1 01:15:4".
			Game.drawText(g,"way"+(i+1)+" "+formatTime(GameData.bestTimes[i]),20,35+i*18);
		}
        
    }

    public final void drawSprite(Graphics g,int s,int x,int y) {
        int sx=0,sy=0,w=0,h=0;
        switch (s) {
            case  0: sx=144; sy=198;  w=24;  h=24; break; // sand
            case  1: sx=132; sy=0;    w=128; h=28; break; //head
            case  2: sx=216; sy=66;    w=48; h=13; break; //string
        }
        g.setClip(x,y,w,h);
        g.drawImage(Game.spriteSheet,x-sx,y-sy,Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    public final void onKey(int scanCode,int key) {
        // The '*' key (42) toggles mute, and any other key leaves the screen.
        if(scanCode==42){
            MusicPlayer.setMuted(!(MusicPlayer.isMuted()));
        }else {
        finished=1;
		}
    }
    public final GameState execute() throws Exception {
        ResultScreen.refresh();
       	ResultScreen.refresh();
        finished=0;

        while (finished!=1) {
			scrollX=scrollX>=24?0:scrollX+1;
			scrollY=scrollY>=24?0:scrollY+1;
            ResultScreen.refresh();
            ResultScreen.sleep(100);
        }
        return new RaceScreen();

    }
    /**
     * Reads time in tenths of a second. Tracing 754: the tenth is 4, 75 seconds gives 1 minute and
     * 15 seconds, and the result is "01:15:4". Minutes past 99 print more than two digits.
     */
    public final String formatTime(int time){
       int ms = time % 10;
       int sec = time / 10;
       int min = sec / 60;
       sec %= 60;
       String str="";
       str+=min < 10? "0"+min:""+min;
       str+=sec < 10? ":0"+sec:":"+sec;
       str+=":"+ms;
       return str;
    }
}
