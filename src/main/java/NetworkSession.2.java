import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class NetworkSession extends GameCanvas implements Runnable, Constants, CommandListener {

  public static final void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor) {
    // Anchor is resolved to a top-left position first, so TOP|LEFT is passed to drawImage.
    g.drawImage(image, alignCoord(x, anchor, image.getWidth(), 0), alignCoord(y, anchor, image.getHeight(), 1), 4 | 0x10);
  }
  
  public void drawImageTinted(Graphics g, Image image, int x, int y, int anchor) {
	    int actualX = alignCoordCopy(x, anchor, image.getWidth(), 0);
	    int actualY = alignCoordCopy(y, anchor, image.getHeight(), 1);
	    // backBuffer is replaced with a new tinted copy on every call.
	    backBuffer = tintImage(image, 0xeeeeee);
	    g.drawImage(backBuffer, actualX, actualY, 4 | 0x10);
  }

  public static final void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int border) {
  }

  public static final void drawBorder(Graphics g, int x, int y, int w, int h, int border, int fill) {
  }

  /**
   * Turns an anchored coordinate into a top-left one along one axis (0 = x, 1 = y). RIGHT (8) and
   * BOTTOM (32) win over the centre bits. Example: x = 100, width 40, HCENTER gives 80.
   */
  private static final int alignCoord(int coord, int anchor, int dim, int axis) {
    if (axis == 0) {
      if ((anchor & 8) != 0) {
        return coord - dim;
      }
      if ((anchor & 1) != 0) {
        return coord - (dim / 2);
      }
    } else if (axis == 1) {
      if ((anchor & 32) != 0) {
        return coord - dim;
      }
      if ((anchor & 2) != 0) {
        return coord - (dim / 2);
      }
    }
    return coord;
  }
  
  private static final int alignCoordCopy(int coord, int anchor, int dim, int axis) {
	    if (axis == 0) {
	      if ((anchor & 8) != 0) {
	        return coord - dim;
	      }
	      if ((anchor & 1) != 0) {
	        return coord - (dim / 2);
	      }
	    } else if (axis == 1) {
	      if ((anchor & 32) != 0) {
	        return coord - dim;
	      }
	      if ((anchor & 2) != 0) {
	        return coord - (dim / 2);
	      }
	    }
	    return coord;
  }

  private final Image loadImage2(String path) {
    // Frees heap before decoding. Returns null if the resource is missing or fails to decode.
    System.gc();
    Image iz = null;
    
    try {
      iz = Image.createImage(getClass().getResourceAsStream(path));
    } catch (Exception e) {
    }
    
    return iz;
  }

  public static final int ANCHOR_TOP_LEFT = 4;
  Player player;
  int frameDelay = 50;
  Image backBuffer;
  private Image cachedImage2;
  int selectedIndex = -1;
  public void loadSound(int soundId) {
      try {
          // The resource name comes from the id, e.g. 3 gives "/s3.mid". On failure, player keeps
          // its previous value.
          InputStream input = getClass().getResourceAsStream("/s" + soundId + ".mid");
          player = Manager.createPlayer(input, "audio/midi");
      }
      catch (Exception e) {
          System.out.println("load sound = " + e);
      }
  }
  private void playSound(int soundId, boolean flag) {
	  
	  // Plays only while the value loaded from record 4 is 0.
	  if(lives == 0){
		  try {
		          // A request for the sound already playing is ignored, so it keeps playing
		          // instead of restarting.
		          if (selectedIndex != soundId) {
		              stopSound();
		              loadSound(soundId);
		              player.setLoopCount(254);
		              System.out.println("播放声音" + soundId);
		              player.start();
		              selectedIndex = soundId;
		          }      
		      }
		      catch (Exception e) {
		          System.out.println("play sound : " + e);
		      }
	  }
	 
  }
  private void stopSound() {
      // -1 means no player is open. It is reset only if stop and close both succeed.
      if (selectedIndex != -1) {
          try {
        	  System.out.println("停止声音");
              player.stop();
              player.close();
              selectedIndex = -1;
          }
          catch (Exception e) {
        	  System.out.println("停止声音错误=" + e);
          }
      }
  }
    
  int userId = 0;
  int tickCount = 0;
  private int lives;
  String statusText = "";
  boolean active = true;
  int timeLimit = 300;
  public static final int KEY_CANCEL = 0x1B;
  
  public static final int maxItems = 8;
  
  // Reads the stored records; creates the store with defaults if it does not exist yet.
  private int loadUserId() {
	  byte[] record = null;
      byte[] infoByte = new byte[10];
      byte[] nameByte = new byte[8];
      try {
          recordStore = RecordStore.openRecordStore("TowerDefence",false);
          recordStore.getNumRecords();
          
          if((record = recordStore.getRecord(1)) != null){
              for (int i = 0; i < 8; i++) {
                  nameByte[i] = record[i];
              }
              userId = Integer.parseInt(new String(recordStore.getRecord(2)));
              tickCount = Integer.parseInt(new String(recordStore.getRecord(3)));
              System.out.println("user===" + userId);
              System.out.println("userCnt===" + tickCount);
              lives = Integer.parseInt(new String(recordStore.getRecord(4)));
              statusText = new String(nameByte);
              active = false;
              
          }
          recordStore.closeRecordStore();
          return userId;
      } catch (RecordStoreNotFoundException notFound) {
      	try {
      		recordStore = RecordStore.openRecordStore("TowerDefence",true);

      		// Added in this order, the new store gives these records IDs 1 to 4. Defaults: name
      		// "00000000", userId 0, tickCount 2, lives 0.
      		recordStore.addRecord("00000000".getBytes(), 0, 8);
      		recordStore.addRecord(Integer.toString(0).getBytes(), 0, 1);
      		recordStore.addRecord(Integer.toString(2).getBytes(), 0, 1);
      		recordStore.addRecord(Integer.toString(0).getBytes(), 0, 1);
      		recordStore.closeRecordStore();
      		
      		active = true;
			} catch (RecordStoreFullException e) {
				notFound.printStackTrace();
			}catch (RecordStoreException e) {
				notFound.printStackTrace();
			}
      	return 0;
      } catch (Exception e) {
      	return 0;
      }
  }

  /**
   * Writes records 1 to 3 only, so record 4 is left as it is. The store is not created here, so a
   * missing store saves nothing.
   */
  private void saveRecords(byte[] nameInfo, int userCnt, int index) {
      try {
          recordStore = RecordStore.openRecordStore("TowerDefence", false);
          if (recordStore.getNumRecords() == 0) {
              recordStore.addRecord(nameInfo, 0, nameInfo.length);
              // Only the first character is stored, so values must be 0 to 9 to read back
              // unchanged.
              recordStore.addRecord(Integer.toString(userCnt).getBytes(), 0, 1);
              recordStore.addRecord(Integer.toString(index).getBytes(), 0, 1);
          } else {
              recordStore.setRecord(1, nameInfo, 0, nameInfo.length);
              recordStore.setRecord(2, Integer.toString(userCnt).getBytes(), 0, 1);
              recordStore.setRecord(3, Integer.toString(index).getBytes(), 0, 1);
          }
          recordStore.closeRecordStore();
      } catch (RecordStoreFullException e) {
          e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
          e.printStackTrace();
      } catch (RecordStoreNotOpenException e) {
          e.printStackTrace();
      } catch (InvalidRecordIDException e) {
          e.printStackTrace();
      } catch (RecordStoreException e) {
          e.printStackTrace();
      }
  }
  
  private void saveUserCount(int z) {
	try {
	  recordStore = RecordStore.openRecordStore("TowerDefence", false);
      if (recordStore.getNumRecords() != 0) {
          // Record 3 is read back into tickCount by loadUserId.
          recordStore.setRecord(3, Integer.toString(z).getBytes(), 0, 1);
      }
      recordStore.closeRecordStore();
	} catch (RecordStoreFullException e) {
		  e.printStackTrace();
	} catch (RecordStoreNotFoundException e) {
	      e.printStackTrace();
	}catch (RecordStoreNotOpenException e) {
		  e.printStackTrace();
	}catch (InvalidRecordIDException e) {
	      e.printStackTrace();
	}catch (RecordStoreException e) {
	      e.printStackTrace();
	}
  }
  
  private void saveSoundFlag(int z) {
	 
	  try {
		  recordStore = RecordStore.openRecordStore("TowerDefence", false);
		  if (recordStore.getNumRecords() != 0) {
			  // Record 4 is read back into lives, which gates playSound.
			  recordStore.setRecord(4, Integer.toString(z).getBytes(), 0, 1);
		  }
		  recordStore.closeRecordStore();
		} catch (RecordStoreFullException e) {
			  e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		      e.printStackTrace();
		}catch (RecordStoreNotOpenException e) {
			  e.printStackTrace();
		}catch (InvalidRecordIDException e) {
		      e.printStackTrace();
		}catch (RecordStoreException e) {
		      e.printStackTrace();
		}
  }
  public void tick3()
  {
  }
  
  boolean running = false;
  
  Command backCommand;
  Command cancelCommand;
  private RecordStore recordStore;
  // Each command is queued as a press followed by a release; a full queue drops the event.
  public void commandAction(Command command, Displayable paramDisplayable) {
      if (command == backCommand) {
          // Only a back command with this label exits. Otherwise it is queued as key -6.
          if (backCommand.getLabel().equals("確認")) {
        	  midlet.notifyDestroyed();
          } else {
              lastKey = -6;

	      // actionQueue is a 20-slot ring. If advancing head would reach tail, the queue is full:
	      // head is restored and the event is dropped. One slot always stays empty, so at most 19
	      // events are waiting.
	      int i = eventHead;
	      if(++eventHead >= 20)
	      {
	          eventHead = 0;
	      }
	
	      if(eventHead == eventTail)
	      {
	          eventHead = i;
	      } else
	      {
	          actionQueue[i] = -6;
	          // true marks a press, false a release.
	          actionIsMethod[i] = true;
	      }
	
	      // The release goes through its own capacity check, so with one free slot the press is
	      // kept and the release dropped.
	      i = eventHead;
	      if(++eventHead >= 20)
	      {
	          eventHead = 0;
	      }
	
	      if(eventHead == eventTail)
	      {
	          eventHead = i;
	          return;
	      } else
	      {
	          actionQueue[i] = -6;
	          actionIsMethod[i] = false;
	          return;
	      }
          }
      } else if (command == cancelCommand) {
          lastKey = -7;

      int i = eventHead;
      if(++eventHead >= 20)
      {
          eventHead = 0;
      }

      if(eventHead == eventTail)
      {
          eventHead = i;
      } else
      {
          actionQueue[i] = -7;
          actionIsMethod[i] = true;
      }

      i = eventHead;
      if(++eventHead >= 20)
      {
          eventHead = 0;
      }

      if(eventHead == eventTail)
      {
          eventHead = i;
          return;
      } else
      {
          actionQueue[i] = -7;
          actionIsMethod[i] = false;
          return;
      }
      }
  }
  
  public Midlet midlet;
  public int eventHead;
  public int eventTail;
  public int actionQueue[];
  public boolean actionIsMethod[];
  
  public void keyReleased(int paramInt) {
    // -21 and -22 are never queued, in keyPressed or keyReleased.
    if (paramInt != -21 && paramInt != -22)
    {
      int i = eventHead;
      if (++eventHead >= 20) {
        eventHead = 0;
      }
      if (eventHead == eventTail) {
        eventHead = i;
      } else {
        actionQueue[i] = paramInt;
        actionIsMethod[i] = false;
      }
    }
  }

  public void keyPressed(int paramInt) {
    if (paramInt != -21 && paramInt != -22) {
      
    	// lastKey and lastKeyPressed are set even when the queue is full and the event is dropped.
    	lastKey = paramInt;
    	lastKeyPressed = paramInt;
      int i = eventHead;
      if (++eventHead >= 20) {
        eventHead = 0;
      }
      if (eventHead == eventTail) {
        eventHead = i;
      } else {
        actionQueue[i] = paramInt;
        actionIsMethod[i] = true;
      }
    }
  }
  
  int lastKey;
  int lastKeyPressed;
  
  private static final void reserved(int i) {
  }
  
}
