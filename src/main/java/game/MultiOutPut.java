/*
 * Draws text with a bitmap font whose glyph sheet is a 13-by-6 grid, using the strings of one
 * locale section of a resource file. The constructor picks the locale, loads the font image,
 * derives the glyph metrics, calls loadLines to fill lines, and then caches each line's pixel
 * width in lineWidths. drawText, drawTextAligned and drawNumber work out an anchor offset inside
 * areaWidth by areaHeight and hand off to drawString, which draws each character by clipping to
 * one glyph cell. The static locale is shared, so each new instance overwrites it before loading
 * its lines.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut 
{
  public String[] lines;
  public int charWidth;
  int charHeight;
  public int charAdvance;
  public int lineHeight;
  int letterSpacing;
  int lineSpacing;
  public int stringCount;
  int spaceAdvance;
  int lineWidths[];
  /**
   * Both lines and lineWidths are sized by this, so a section supplies at most 241 lines.
   */
  static int maxStrings = 241;
  Image fontImage;
  static final String gfxPath = "/gfx/";
  public static String locale = null;
  public String sourceText;
  
  public int areaWidth;
  public int areaHeight;

  public MultiOutPut(int aWidth, int aHeight, int fontIndex, int aLetterSpacing, String aFile)
  {
    letterSpacing = 0;
    lineSpacing = 0;
    spaceAdvance = 0;
    stringCount = 0;
    fontImage = null;
    areaWidth = aWidth;
    areaHeight = aHeight;
    letterSpacing = aLetterSpacing;
    lines = new String[maxStrings];
    lineWidths = new int[maxStrings];
    locale = GameMidlet.language;
    // The locale comes from GameMidlet.language, then the device property, then "en".
    if(locale == null)
    locale = System.getProperty("microedition.locale");
    if(locale == null)
    locale = "en";
    try
    {
      fontImage = Image.createImage(gfxPath + "RegularFont" + fontIndex + ".png");
    }
    catch(IOException e)
    {
      System.out.println("Didnt find the font file (.png)");
    }
    // The sheet is 13 glyphs across and 6 down. For example, charWidth 10 and letterSpacing 2 give
    // charAdvance 12 and spaceAdvance 7.
    charWidth = fontImage.getWidth() / 13;
    charHeight = fontImage.getHeight() / 6;
    charAdvance = charWidth + letterSpacing;
    lineHeight = charHeight + lineSpacing;
    spaceAdvance = charAdvance / 2 + 1;
    loadLines(aFile);
    
    boolean flag = false;
    // flag is reset for each character, so after the inner loop it tells whether the last
    // character was a non-space; only then is the trailing letterSpacing removed. For "ab c" with
    // the numbers above: 12+12+7+12-2 = 41.
    for(int i = 0; i < stringCount; i++)
    {
      lineWidths[i] = 0;
      for(int j = 0; j < lines[i].length(); j++)	      
      {
        flag = false;
      	if(lines[i].charAt(j) == 32)
      	lineWidths[i] += spaceAdvance;
      	else	      
       	{
          flag = true;
          lineWidths[i] += charAdvance;
       	}
       	
      }
      if(flag)
      lineWidths[i] -= letterSpacing;
    }
    System.gc();
  }
  
  public void drawText(Graphics gg, int xx, int yy, String t)
  {
    drawString(gg, xx, yy, t);
  }
  /**
   * Counts characters, not pixels.
   */
  public int textLength(int i) {
    
    return lines[i].length();
  }
  
  
  
  //lee las lineas de la seccion [locale] del fichero, una por cada fin de linea CR LF
  boolean loadLines(String lFile)
  {
    stringCount = 0;
    int locLen = locale.length();
    boolean locFound = false;
    byte tempB[] = new byte[1];
    byte locStr[] = locale.getBytes();
    InputStream transFile = this.getClass().getResourceAsStream(lFile);
    try
    {
      // Only the first locale-length bytes after '[' are compared, so a header that begins with
      // the locale also matches. On a mismatch the scan goes on after the ']'.
      while(!locFound)
      {
        // The end of the file before the section is found leaves no lines.
        if(transFile.read(tempB) < 0)
        return false;
        if(tempB[0] == 91)
        {
          locFound = true;
          for(int i = 0; i < locLen; i++)
          {
            transFile.read(tempB);
            if(tempB[0] != locStr[i])
            {
              i = locLen;
              locFound = false;
            	}
          }
          while(tempB[0] != 93) {
           if(transFile.read(tempB) < 0)
           return false;
          }
        }
      }
      String line = "";
      // These reads skip the two bytes that end the header line.
      transFile.read(tempB);
      transFile.read(tempB);
      while(tempB[0] != 91)
      {
        if(transFile.read(tempB) < 0)
        break;
        // At CR this skips the LF and reads the first byte of the next line. Only lines ending in
        // CR LF are stored, and the next '[' or the end of the file ends the section.
        if(tempB[0] == 13)
        {
          transFile.read(tempB);
          transFile.read(tempB);
          lines[stringCount] = line;
          line = "";
          stringCount++;
        }
        // The '[' of the next header is not appended, and it also ends the loop.
        if(tempB[0] != 91) {
         line = line+(char)tempB[0];
        }
      }
      return true;
    }
    catch(IOException e)
    {
      System.out.println("ERROR: loading trad.txt");
    }
    finally
    {
      try
      {
        transFile.close();
      }
      catch(IOException e) { }
    }
    return false;
  }
  
  //el bit 2 (VCENTER) centra en horizontal y el bit 1 (HCENTER) en vertical
  public void drawText(Graphics g, int x, int y, int i, int anchor)
  {
    int xOff = 0;
    int yOff = 0;
    if((anchor & Graphics.RIGHT) != 0)
	xOff = areaWidth - lineWidths[i];
	
    if((anchor & Graphics.BOTTOM) != 0)
	yOff = areaHeight - charHeight;
	       
    if((anchor & Graphics.VCENTER) != 0)
    xOff = (areaWidth - lineWidths[i]) >> 1;
		
    if((anchor & Graphics.HCENTER) != 0)
    yOff = (areaHeight - charHeight) >> 1;
	    
    drawLine(g, xOff + x, yOff + y, i);
  }
  
  public void drawTextAligned(Graphics g, int x, int y, String s, int anchor)
  {
    int xOff = 0;
    int yOff = 0;
    int lineWidth = 0;
    boolean flag = false;
	    
    // Measures the string the same way the constructor measures the loaded lines.
    for(int j = 0; j < s.length(); j++)
    {
      flag = false;
	        
      if(s.charAt(j) == 32)
      lineWidth += spaceAdvance;
      else
      {
        flag = true;
        lineWidth += charAdvance;
      }
    }
    if(flag)
    lineWidth -= letterSpacing;
	    
    if((anchor & Graphics.RIGHT) != 0)
	xOff = areaWidth - lineWidth;
	
    if((anchor & Graphics.BOTTOM) != 0)
    yOff = areaHeight - charHeight;
		
    if((anchor & Graphics.VCENTER) != 0)
    xOff = (areaWidth - lineWidth) >> 1;
	    
	    
    if((anchor & Graphics.HCENTER) != 0)
    yOff = (areaHeight - charHeight) >> 1;
	    
	   
    drawString(g, xOff + x, yOff + y, s);
  }

  public void drawLine(Graphics g, int x, int y, int i)
  {	 
   drawString(g, x, y, lines[i]);
  }
  
  void drawString(Graphics graphics, int x, int y, String s)
  {
    boolean flag = false;
    int length = s.length();
	    
    for(int i = 0; i < length; i++)
    {
      int symbol = s.charAt(i);
      if(symbol == 32)
	        flag = true;
	        else
	        flag = false;
	          // Maps characters to glyph indices: 'a'-'z' become 0-25, 'A'-'Z' become 26-51,
	          // '0'-'9' become 52-61, and the listed punctuation becomes 62-75. Characters not
	          // listed keep their own code as the index.
	          if(symbol >= 97 && symbol <= 122)
	          symbol -= 97;
	          else
	          if(symbol >= 65 && symbol <= 90)
	          symbol -= 39;
	          else
	          if(symbol >= 48 && symbol <= 57)
	          symbol += 4;
	          else
	          if(symbol == 33)
	          symbol = 62;
	          else
	          if(symbol == 63)
	          symbol = 63;
	          else
	          if(symbol == 44)
	          symbol = 64;
	          else
	          if(symbol == 46)
	          symbol = 65;
	          else
	          if(symbol == 58)
	          symbol = 66;
	          else
	          if(symbol == 39)
	          symbol = 67;
	          else
	          if(symbol == 96)
	          symbol = 68;
	          else
	          if(symbol == 34)
	          symbol = 69;
	          else
	          if(symbol == 94)
	          symbol = 70;
	          else
	          if(symbol == 43)
	          symbol = 71;
	          else
	          if(symbol == 45)
	          symbol = 72;
	          else
	          if(symbol == 38)
	          symbol = 73;
	          else
	          if(symbol == 40)
	          symbol = 74;
	          else
	          if(symbol == 41)
	          symbol = 75;
	          // The index picks a cell. For example, 'C' gives 28, which is column 2 and row 2;
	          // with charWidth 10 and charHeight 12 the sheet is shifted by 20 and 24.
	          int xo = symbol % 13 * charWidth;
	          int yo = symbol / 13 * charHeight;
	          if(!flag)
	          {
	            // The clip shows only one cell of the whole sheet, and it stays set after the call
	            // returns.
	            graphics.setClip(x, y, charWidth, charHeight);
	            graphics.drawImage(fontImage, x - xo, y - yo, 0);
	            x += charAdvance;
	          } else
	          {
		        x += spaceAdvance;
	          }
	       }
  }
  		
  public void drawNumber(Graphics g, int x, int y, int number, int anchor)
  {	
    int xOff = 0;
    int yOff = 0;
    int num = number;
    int size = charWidth;
    	 	   	       
    // Each digit past the first adds charAdvance. For 345 the loop runs twice, giving charWidth +
    // 2*charAdvance, which matches the measured width of the digits. A negative number skips the
    // loop.
    while(num > 9)
    {
      num /= 10;
      size += charAdvance;
    }
	    
	
    if((anchor & Graphics.RIGHT) != 0)
    xOff = areaWidth - size;
	
    if((anchor & Graphics.BOTTOM) != 0)
    yOff = areaHeight - charHeight;
		
    if((anchor & Graphics.VCENTER) != 0)
    xOff = (areaWidth - size) >> 1;
	   	    
    if((anchor & Graphics.HCENTER) != 0)
    yOff = (areaHeight - charHeight) >> 1;
	    
    drawText(g, xOff + x, yOff + y, String.valueOf(number));
  }

  public void drawNumber(Graphics g, int x, int y, int number)
  {
   drawString(g, x, y, String.valueOf(number));
  }
}
