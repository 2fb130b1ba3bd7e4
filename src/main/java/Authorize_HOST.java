import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//This class asks the user for a new serial number once the service has expired
public class Authorize_HOST extends Form implements CommandListener {
  
  private Command exitCommand = new Command("離開", Command.EXIT, 1);                  //Command used to exit from the application
  private Command okCommand =  new Command("確定", Command.SCREEN, 1);                  //Command used to confirm the serial number
  private TextField serialInput;    //The TextField to receive user input
  
  /**
   * Goes up by one on each OK press; the exit command sets it straight to 3.
   */
  private int process = 0;
  
  public Authorize_HOST( ) {                                           //Constructor

    super("GameBox");                       //The Form's title
    
    int [] otherserial = { 135468 , 246137 , 392814 , 403695 , 580679 , 637485 , 759823 , 876134 , 973248 , 691735 };
    
    try {
   
    //Note: The construcion order for a GUI element is normally
    //1. Create the GUI element
    //2. Configure GUI element
    //3. Append GUI element to Form
    //4. Register a listener if one is needed
    
    serialInput = new TextField("請輸入序號:","63109283",10,TextField.NUMERIC);                  
    // The field above takes digits only, at most 10 of them; a preset value that broke either rule
    // would throw and land in the catch below.
    append(serialInput);
    
    this.append("抱歉! 你的月租館服務已經到期, 請完成續訂服務 (至原申請地) , 即可取得新遊戲序號輸入後繼續遊戲!!");

    //Add commands
    this.addCommand(exitCommand);      //Add the exit command (see commandAction method for the event processing code)
    this.addCommand(okCommand);      //Add the ok command (see commandAction method for the event processing code)
    
      
    this.setCommandListener(this);     //Specifiy command events are processed by this object
    
    
 
   
        
    } catch (Exception e) {
      // A failure here leaves the form partly built, and the constructor returns without passing
      // the error on.
      return;
    }
    
    
  } // constructor()
    
    
    
  //This method detects commands that are fired
  public final void commandAction(Command c, Displayable s) {
    // Exit sets process to 3 outright, so three OK presses reach the same value as one exit.
    if(c == exitCommand) {
      process = 3;
    } else if (c == okCommand) {
    	
    if ( serialInput.getString() != null ) {
    	serialInput.getString();
    }
    process++;
    
    }    

  }
    

  
   
  
  
} //class Authorize_HOST
