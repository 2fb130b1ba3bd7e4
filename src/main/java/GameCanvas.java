/*
 * A full-screen canvas that passes painting and key events to GameState.currentState. paint clears
 * the area with the state's backgroundColor and then calls its render, and it swallows any
 * exception. getGameAction replaces the platform's number-key mapping. hideNotify and showNotify
 * move the engine status to PAUSED and back to RUNNING, stopping the current music track and
 * possibly restarting it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public final void paint(Graphics g) {
        try{g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
        g.setColor(GameState.currentState.backgroundColor);
        g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
        g.setFont(GameState.font);
        GameState.currentState.render(g);
        }catch(Exception e){}
    }

    public final int getGameAction(int keyCode) {
        // 1 and 2 map to UP, 5 and 6 to DOWN, 4 to RIGHT, 3 to LEFT, and 7 and 8 to FIRE. '*', 0,
        // '#' and 9 give no action, and every other key falls back to the platform mapping.
        switch (keyCode) {
            case KEY_NUM1: 
            case KEY_NUM2: return Canvas.UP;
            case KEY_NUM5: 
            case KEY_NUM6: return Canvas.DOWN;
            case KEY_NUM4: return Canvas.RIGHT;
            case KEY_NUM7: 
            case KEY_NUM8: return Canvas.FIRE;
            case KEY_NUM3: return Canvas.LEFT;
            case KEY_STAR:
            case KEY_NUM0: 
            case KEY_POUND:
            case KEY_NUM9: return 0;
            
        }
        return super.getGameAction(keyCode);
    }

 
    public final void keyPressed(int keyCode) {
        // Both the raw key code and the mapped action are passed on, because the states test the
        // raw code 42 for '*'.
        GameState.currentState.onKey(keyCode,getGameAction(keyCode));
    }
    

    public final void keyReleased(int keyCode) {
        GameState.currentState.onKeyRelease(keyCode,getGameAction(keyCode));
    }

    public final void hideNotify() {    
	      // The player is saved before it is stopped so that showNotify can reload the same track
	      // by name.
	      MusicPlayer.lastPlayer = MusicPlayer.current;
      	MusicPlayer.stop();
  			if ((GameState.currentState.getDisplayable() == this)){
          			GameState.setStatus(GameState.PAUSED);
  			}
    }

		public final void showNotify() {
    		 GameState.setStatus(GameState.RUNNING);
    	      // back to game
 	      if (MusicPlayer.lastPlayer!=null  && MusicPlayer.lastPlayer.loopCount == 0) {
        	    try {
              		MusicPlayer.loadTrack(MusicPlayer.lastPlayer.midiName).play(0);
            	} catch (Exception e){ /* Do nothing */ }
        }
      MusicPlayer.lastPlayer = null;
    }
    public GameCanvas() {
        setFullScreenMode(true);
    }
}
