package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Clase que permite cargar una imagen o parte de ella

public class Image2 
{
  private String path;            //path de este recurso grafico
  private int columns;            //columnas de este recurso en el path
  private int rows;
  public  int imageWidth;        //ancho total de este recurso
  public  int imageHeight;       //alto total del recurso
  public  int frameWidth;        //ancho de un frame
  public  int frameHeight;       //alto de un frame
  public  Image image;           //objeto imagen que almacena una parte dada en el path
  public  boolean loaded;        //si la imagen ya se cargo o no

  /**
   * aColumns and aRows are the columns and rows of the frame grid. When loadNow is true the image
   * loads right away; otherwise load() must run before any drawing.
   */
  public Image2(String aPath, int aColumns, int aRows, boolean loadNow)
  {
    columns = rows = 1;
    imageWidth = imageHeight = 0;
    frameWidth = frameHeight = 1;
    path = aPath;
    columns = aColumns;
    rows = aRows;
    image = null;
    loaded = false;
    if(loadNow)
    {
     load();
    }
  }
  
  //el bit 2 (VCENTER) centra en horizontal y el bit 1 (HCENTER) en vertical
  public void draw(Graphics g, int xs, int ys, int anchor)
  {
    // Aligns a frame inside the static 240x320 area. A centring bit is checked later, so it
    // overrides BOTTOM or RIGHT on the same axis.
    int yOff = 0;
    int xOff = 0;
	    
    if((anchor & Graphics.BOTTOM) != 0)
		yOff = areaHeight - frameHeight;
	
	if((anchor & Graphics.RIGHT) != 0)
		xOff = areaWidth - frameWidth;
	
	if((anchor & Graphics.VCENTER) != 0)
	    xOff = (areaWidth - frameWidth)/2;
	    
	if((anchor & Graphics.HCENTER) != 0)
		yOff = (areaHeight - frameHeight)/2;
	
	draw(g, xOff + xs, yOff + ys);
  }
  
  public void draw(Graphics g, int xs, int ys)
  {
    g.drawImage(image, xs, ys, 0);
  }
  
  public void drawFrame(Graphics g, int xs, int ys, int frame)
  {
    // Clips to one frame cell, then shifts the whole sheet so the wanted cell lands at (xs, ys).
    // The clip stays set after return.
    g.setClip(xs, ys, frameWidth, frameHeight);
    // With 4 columns, frame 5 is column 1, row 1, so the sheet is drawn one frame width left and
    // one frame height up.
    int xs2 = frame % columns;
    xs2 = (xs2 < 0 ? -xs2 : xs2);
    xs2 = xs - xs2 * frameWidth;
    int ys2 = frame / columns;
    ys2 = ys - ys2 * frameHeight;
    g.drawImage(image, xs2, ys2, 0);
  }
  
  //el bit 2 (VCENTER) centra en horizontal y el bit 1 (HCENTER) en vertical
  public void drawFrame(Graphics g, int xs, int ys, int frame, int anchor)
  {
    int yOff = 0;
    int xOff = 0;
	    
    if((anchor & Graphics.BOTTOM) != 0)
		yOff = areaHeight - frameHeight;
	
	if((anchor & Graphics.RIGHT) != 0)
		xOff = areaWidth - frameWidth;
	
	if((anchor & Graphics.VCENTER) != 0)
		xOff = (areaWidth - frameWidth)/2;
		
	if((anchor & Graphics.HCENTER) != 0)
	    yOff = (areaHeight - frameHeight)/2;
	
	drawFrame(g, xOff + xs, yOff + ys, frame);
  }
  
  public boolean load()
  {
    try
    {
      image = Image.createImage(path);
      imageWidth = image.getWidth();
      imageHeight = image.getHeight();
      // Frames are equal cells of the sheet. For example, 120 px wide with 4 columns gives 30 px
      // frames, and integer division drops leftover pixels.
      frameWidth = imageWidth / columns;
      frameHeight = imageHeight / rows;
      loaded = true;
    }
    catch(Exception exception)
    {
      // On failure, image and the frame sizes keep their previous values.
      loaded = false;
    }
    return loaded;
  }
  
  public static int areaWidth = 240;
  public static int areaHeight = 320;
}
