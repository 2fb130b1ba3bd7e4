import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// This is the game engine class. You should implement at least
// execute(),render(),onKey() and onKeyRelease() from this class.
// GameStates could be anything from menu screens to game scenes.
public class GameState implements Runnable, CommandListener {
    /**
     * Shared engine state; only one GameState is current at a time, and all drawing and key
     * handling go through it.
     */
    public static Font font;
    public static Display display;
    public static MIDlet midlet;
    public static Canvas canvas;
    public static int screenWidth,screenHeight;
    public static GameState currentState,rootState;
    public static volatile int status;
    private static volatile long lastFrameTime=System.currentTimeMillis();
    public static Command primaryCommand,secondaryCommand;
    public String primaryLabel,secondaryLabel;
    public int backgroundColor;
    public GameState() {}
    public GameState execute() throws Exception {return nextState();}
    public void onKey(int scanCode,int gameAction) {keyPressed(scanCode,gameAction);}
    public void onKeyRelease(int scanCode,int gameAction) {if (scanCode==keyCode) keyReleased=true;}
    public void render(Graphics g) {paint(g);}
    // The same hooks under the names the MenuScene-style states override.
    public GameState nextState() throws Exception {return null;}
    public void paint(Graphics g) {}
    // Last key pressed, polled by the race loops until clearKeys or releaseAll drops it.
    public static volatile int keyCode,gameAction;
    private static volatile boolean keyReleased;
    public void keyPressed(int scanCode,int action) {keyReleased=false;keyCode=scanCode;gameAction=action;}
    public final static void clearKeys() {keyCode=gameAction=0;}
    // A key still held keeps acting; one released since it was pressed is dropped now.
    public final static void releaseAll() {if (keyReleased) clearKeys();}
    /**
     * Joymaster uses the raw numbers 0, 1 and 2 for these.
     */
    public final static int RUNNING=1,PAUSED=2,EXIT=0;
    private static Random random;

    static {
        font=Font.getDefaultFont();
        random=new Random(System.currentTimeMillis());
    }

    public final static void show(Displayable newState){
    	 display.setCurrent(newState);  
    	 // Polls every 100 ms and does not return until the display reports the new screen as
    	 // current.
    	 while (display.getCurrent()!=newState){sleep(100);}
    }

    public final static void showMessage(String message) {
        showDialog("Information",message,"OK",null);
    }

    // Dialog box for errors
    private static volatile boolean dialogDismissed;

    public final static void showDialog(String title,String message,String buttonCaption,Runnable atExit) {
        // Kept so the earlier screen comes back once the dialog closes.
        Displayable returnState=display.getCurrent();

        sleep(200);
        Form form = new Form(title);
        form.append(message);
        Displayable messageState = form;
        show(messageState);

        // With no callback the calling thread polls every 200 ms until the button is pressed; with
        // one, the callback runs and the old screen returns right after it.
        if (atExit==null) {
            dialogDismissed=false;
            // Wait for the button to be pressed
            messageState.addCommand(new Command(buttonCaption,Command.OK,1));
            // rootState's commandAction sets dialogDismissed; the dialog's command matches neither
            // soft key, so only the flag changes.
            messageState.setCommandListener(rootState);

            while (!dialogDismissed) sleep(200);
        } else atExit.run();

        show(returnState);	
    }
    

   
    public final static void init(MIDlet midlet) {
        // Initialize Display
        display=Display.getDisplay(midlet);
        // Initialize MIDlet
        GameState.midlet=midlet;
        // Initialize Canvas
        canvas=new GameCanvas();
        screenWidth=canvas.getWidth();
        // Height is fixed at 128 rather than read from the canvas; the sprite code also resets
        // clips to 128x128.
        screenHeight=128;
        // Initialize dummy starting state
        currentState=rootState=new GameState();
    }

    public final static int getStatus() {
        return status;
    }

    public final static void setStatus(int newStatus) {
        status=newStatus;
    }

    // Common delay function
    // Interruptions are ignored
    public final static void sleep(long msecs) {
        try {Thread.sleep(msecs);} catch (InterruptedException e) {}
    }

    // Watchdog check
    // If freeze is detected, stop the music and
    // cycle the status through PAUSED back to RUNNING
    private void checkTimeout(long lastFrameTime) {
        // The parameter is the gap since the last frame in ms, not the field of the same name;
        // over 5 s counts as a stall.
        if (lastFrameTime>5000) {
            if ((MusicPlayer.current!=null) && (MusicPlayer.current.loopCount!=0)) MusicPlayer.stop();
            // Ends in RUNNING whatever the status was before.
            setStatus(PAUSED);
            setStatus(RUNNING);
        }
    }

    // Frame-rate software limiter with timeout check
    // Time measured in milliseconds
    public final static boolean waitFrame(long timeout) {
        currentState.checkTimeout(System.currentTimeMillis()-lastFrameTime);
        refresh();
        Thread.yield();
        // Time already spent counts toward the frame: with timeout 100 and 30 ms elapsed it sleeps
        // 70 ms; past 100 ms it does not sleep.
        timeout-=(System.currentTimeMillis()-lastFrameTime);
        if (timeout>0) sleep(timeout);
        // Stamped after the sleep so the next frame is measured from here.
        lastFrameTime=System.currentTimeMillis();
        return true;
    }

    public final static void syncFrame(long timeout) {waitFrame(timeout);}
    public final static void repaintCanvas() {refresh();}
    public final static Font getFont() {return font;}
    public final static int randomInt(int minval,int maxval) {return randomRange(minval,maxval);}

    public final static void refresh() {
        // Refresh the screen
         canvas.repaint();
        // serviceRepaints blocks until paint has run, so the frame is drawn before the caller
        // moves on.
        canvas.serviceRepaints();
    }
    public final Displayable getDisplayable(){
    	return (Displayable)canvas;
    }
    /**
     * Old soft keys are removed before this state's labels add new ones; a null label leaves that
     * key empty. The primary label becomes CANCEL, the secondary OK.
     */
    public final void updateCommands() {
        if (primaryCommand!=null) {
            canvas.removeCommand(primaryCommand);
            primaryCommand=null;
        }
        if (secondaryCommand!=null) {
            canvas.removeCommand(secondaryCommand);
            secondaryCommand=null;
        }
        if (primaryLabel!=null) canvas.addCommand(primaryCommand=new Command(primaryLabel,Command.CANCEL,1));
        if (secondaryLabel!=null) canvas.addCommand(secondaryCommand=new Command(secondaryLabel,Command.OK,1));
        canvas.setCommandListener(this);
        if (display.getCurrent()!=canvas) show((Displayable)canvas);
    }

    public final static void changeState(GameState newState) throws Exception {
        GameState oldState;

        // First call only: stores the state and starts the engine thread, which runs it from
        // run(); returns without waiting.
        if (currentState==rootState) {
            currentState=newState;
            // Remember to call start() instead of run() to
            // generate a new thread
            new Thread(rootState).start();
            return;
        }
        oldState=currentState;

        // Later calls run the chain of states on the caller's thread, then restore the caller's
        // state and soft keys.
        do {
            newState.updateCommands();
            // Instruct game engine which state to run next
            currentState=newState;
            newState=newState.execute();
            // Stop when the engine exits or no next state is returned, then go back to the old state
        } while ((status!=EXIT) && (newState!=null));
        oldState.updateCommands();
        currentState=oldState;
    }

    // Game engine thread
    public final void run() {
        // Starts from the state stored by the first changeState call.
        GameState newState=currentState;
        status=RUNNING;
        try {
            do {
                newState.updateCommands();
                // Set next state and execute it
                currentState=newState;
                newState=newState.execute();
                // Stop when the engine exits or no next state is returned
            } while ((status!=EXIT) && (newState!=null));
            currentState=rootState;
        } catch (Throwable e) {
            showMessage("Insufficient memory, program terminated.");
        }
        // Terminate
        exit();
    }

    public final void commandAction(Command cmd,Displayable d) {
        // Soft keys arrive as onKey with scan code Integer.MIN_VALUE for primary and MIN_VALUE+1
        // for secondary.
        if (cmd==primaryCommand) onKey(Integer.MIN_VALUE,0);
        else if (cmd==secondaryCommand) onKey(Integer.MIN_VALUE+1,0);
        // Set on any command, so it also releases a waiting dialog.
        dialogDismissed=true;
    }

    public final static void exit() {
        // Shut down
        status=EXIT;
        MusicPlayer.stop();
        // notifyDestroyed tells the platform the MIDlet has finished; destroyApp is not called for
        // it.
        midlet.notifyDestroyed();
    }

    public final static int randomRange(int minval,int maxval) {
        // Result lies in [minval, maxval): (5,15) gives rnd%10+5, so 5..14. Equal bounds divide by
        // zero and throw ArithmeticException.
        int rnd=random.nextInt();
        if (rnd<0) rnd=-(rnd+1);
        rnd=(rnd%(maxval-minval))+minval;
        return rnd;
        
    }

}
