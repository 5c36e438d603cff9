/*
 * Starts the game: the constructor reads the saved sound setting, creates the MainCanvas and makes
 * it the current display, and destroyApp writes the setting back before the MIDlet ends. The
 * setting is one byte in record 1 of the "pxSet" record store, shared through the static soundOn
 * flag.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet{
  public static MainCanvas 
  screen;
  public static Display 
  display;
  public static boolean soundOn, continueGame;

  public GameMidlet(){
    loadSettings();
    screen = new MainCanvas(this);
    display = Display.getDisplay(this);
    display.setCurrent(screen);
  }

  public final void startApp() throws MIDletStateChangeException{
  }

  public final void pauseApp(){
  }

  public final void destroyApp(boolean unconditional){
    saveSettings();
    this.notifyDestroyed();
    System.gc();
  }

  /**
   * Record 1 holds 1 for sound on and 0 for off. An empty store gets a 1 written and sound turned
   * on. Any other byte, or an exception before the flag is set, leaves soundOn unchanged.
   */
  static private void loadSettings(){
    RecordStore setRs;
    byte[] temp = new byte[1];
    try{
      setRs = RecordStore.openRecordStore("pxSet", true);
      if (setRs.getNumRecords() == 0){
        soundOn = true;
        temp[0] = 1;
        setRs.addRecord(temp, 0, temp.length);
      }
      else{
        byte[] currentSetting;
        currentSetting = setRs.getRecord(1);
        if (currentSetting[0] == 1){
          soundOn = true;
        }
        else if (currentSetting[0] == 0){
          soundOn = false;
        }
      }
      setRs.closeRecordStore();
    }
    catch (Exception error){
      System.out.println("open set Rms is Error:");
      error.printStackTrace();
    }
  }

   static private void saveSettings(){
    RecordStore setRs;
    byte[] temp = new byte[1];
    try {
      setRs = RecordStore.openRecordStore("pxSet", true);
      // Stored as 1 or 0 to match what loadSettings reads; an empty store gets the record added,
      // otherwise record 1 is overwritten.
      temp[0] = (byte) (soundOn ? 1 : 0);
      if (setRs.getNumRecords() == 0){
        setRs.addRecord(temp, 0, temp.length);
      }
      else{
        setRs.setRecord(1, temp, 0, temp.length);
      }
      setRs.closeRecordStore();
    }
    catch (Exception error){
      System.out.println("write set Rms is Error:");
      error.printStackTrace();
    }
  }
}
