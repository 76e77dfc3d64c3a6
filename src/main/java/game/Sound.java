package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound 
{
  int volume = 0;
  InputStream streams[] = null;
  static final byte SLOT_COUNT = 6;
  Player players[] = null;
  GameScreen screen;

  public Sound(GameScreen screen)
  {
    this.screen = screen;
    players = new Player[SLOT_COUNT];
    streams = new InputStream[SLOT_COUNT];
  }
  
  void releasePlayer(int j)
  {
   players[j] = null;
   System.gc();
  }
  
  void releaseAll()
  {
    byte byte0 = 0;
    do
    {
      if(byte0 >= SLOT_COUNT)
      {
       break;
      }
      players[byte0] = null;
      byte0++;
    } while(true);
      System.gc();
  }
  
  /**
   * s is the resource, b picks MIDI over WAV, flag loops endlessly and j is the slot, 0 to 5.
   * Media and IO failures are ignored.
   */
  void load(String s, boolean b, boolean flag, int j)
  {
    try
    {
      streams[j] = super.getClass().getResourceAsStream(s);
      if(b)
      {
        players[j] = Manager.createPlayer(streams[j], "audio/midi");
      } else
      {
        players[j] = Manager.createPlayer(streams[j], "audio/x-wav");
      }
        // The player is realized before its loop count is set, then prefetched so start() begins
        // with less delay.
        players[j].realize();
        if(flag)
        {
         players[j].setLoopCount(-1);
        } else
        {
         players[j].setLoopCount(1);
        }
         players[j].prefetch();
    }
    catch(MediaException _ex) { }
    catch(IOException _ex) { }
  }
  
  void playSound(int index)
  {
    // A soundMode of 1 mutes playback, but stopSound still acts.
    if(screen.soundSetting == 1)
    return;
    try
    {
      players[index].start();
    }
    catch(MediaException _ex)
    {
    }
  }
  
  void stopSound(int i)
  {
    try
    {
      players[i].stop();
    }
    catch(MediaException _ex) { }
  }
}
