/*
 * Plays the ending screen. execute loads the end picture and pass.mid, then scrolls the sand
 * background until a key other than '*' sets finished. After that the picture reference is
 * dropped, the music is stopped, and a new RaceScreen is returned.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndScreen extends GameState {
    private volatile int finished;
    private volatile int scrollX,scrollY;
    private Image endImage;
    public MusicPlayer music;

    public final void render(Graphics g) {
        int x,y;
        // The 24 px sand tiles are offset by the scroll values, just as on the other menu screens.
        for (x=0;x<11;x++) for (y=0;y<11;y++) drawSprite(g,0,x*24-scrollX,y*24-scrollY);
        //Y=12
		drawSprite(g,2,55+5,12);
        //Y=32
		g.drawImage(endImage,0+4,32,20); 
    }

    public final void drawSprite(Graphics g,int s,int x,int y) {
        int sx=0,sy=0,w=0,h=0;
        switch (s) {
            case  0: sx=144; sy=198;  w=24;  h=24; break; // sand
            case  1: sx=132; sy=0;    w=128; h=28; break; //head
            case  2: sx=198; sy=156;   w=66;  h=13; break; //string
        }
        g.setClip(x,y,w,h);
        g.drawImage(Game.spriteSheet,x-sx,y-sy,Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
    }

    public final void onKey(int scanCode,int key) {
		// The '*' key (42) only toggles mute. Any other key ends the screen.
		if (scanCode==42){
            MusicPlayer.setMuted(!(MusicPlayer.isMuted()));
        }else {
        finished=1;
		}
    }
    public final GameState execute() throws Exception {
        endImage =  Image.createImage("/image/end_1.png");
       	music=MusicPlayer.loadTrack("pass.mid"); 
        music.play(1);
        EndScreen.refresh();
        finished=0;

        while (finished!=1) {
			scrollX=scrollX>=24?0:scrollX+1;
			scrollY=scrollY>=24?0:scrollY+1;
            EndScreen.refresh();
            EndScreen.sleep(100);
        }
        // Releasing the reference lets the end picture be collected once the screen is done.
        endImage=null;
        MusicPlayer.stop();
        return new RaceScreen();

    }

}
