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
   close(j);
   players[j] = null;
   System.gc();
  }
  
  void releaseAll()
  {
    for(int j = 0; j < SLOT_COUNT; j++)
    {
      close(j);
      players[j] = null;
    }
    System.gc();
  }
  
  // Closes the slot's player and its stream, so the device frees them.
  void close(int j)
  {
    if(players[j] != null)
    players[j].close();
    try
    {
      if(streams[j] != null)
      streams[j].close();
    }
    catch(IOException _ex) { }
  }

  /**
   * path is the resource, midi picks MIDI over WAV, loop repeats it endlessly and j is the slot, 0 to 5.
   * Media and IO failures are ignored; playSound and stopSound skip a slot left without a player.
   */
  void load(String path, boolean midi, boolean loop, int j)
  {
    try
    {
      streams[j] = getClass().getResourceAsStream(path);
      if(midi)
      {
        players[j] = Manager.createPlayer(streams[j], "audio/midi");
      } else
      {
        players[j] = Manager.createPlayer(streams[j], "audio/x-wav");
      }
        // The player is realized before its loop count is set, then prefetched so start() begins
        // with less delay.
        players[j].realize();
        if(loop)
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
    // A soundSetting of 1 mutes playback, but stopSound still acts.
    if(screen.soundSetting == 1 || players[index] == null)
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
    // A slot that failed to load holds no player.
    if(players[i] == null)
    return;
    try
    {
      players[i].stop();
    }
    catch(MediaException _ex) { }
  }
}
