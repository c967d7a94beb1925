/*
 * Renders text with one glyph sheet loaded from a resource that holds six-byte glyph records
 * followed by PNG image data. The private constructor is reached only through create. It reads the
 * whole resource, fills a 256-entry table indexed by character code, and decodes the remaining
 * bytes as an Image. draw validates the anchor and uses measureWidth to shift the starting point.
 * drawGlyphs then paints each character by clipping the Graphics to that glyph's box and drawing
 * the whole sheet offset so only the glyph shows, then restores the caller's clip at the end.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	/**
	 * The single sheet holding every glyph; each character is drawn by painting this whole image
	 * under a narrow clip.
	 */
	private Image image;
	/**
	 * Line height used only to shift the text for BOTTOM and VCENTER anchors; it is never compared
	 * with the glyph heights in the table.
	 */
	private int fontSize;
	/**
	 * Pixels added after every character, and subtracted once at the end of measureWidth so the
	 * last character has no trailing gap.
	 */
	private int spacing = 1;
	// per character: source x, source y, width, height and vertical offset
	private int[][] glyphTable;
	
	/**
	 * A missing resource throws IOException, but a read error part way through is only printed,
	 * and whatever bytes were read so far are parsed.
	 */
	private BitmapFont(String fontDefinition, int size) throws IOException {
		fontSize = size;
		
		InputStream fontPackFile;
		if ((fontPackFile= this.getClass().getResourceAsStream(fontDefinition)) == null) {
			throw new IOException();
		}
	    
		
		int physicalSize = 0;
		// available() and a single read() may each give less than the whole file
		ByteArrayOutputStream fileData = new ByteArrayOutputStream();
	    try {
			byte chunk[] = new byte[512];
			for (int count; (count = fontPackFile.read(chunk)) != -1; ) {
				fileData.write(chunk, 0, count);
			}
		}	
	    catch (IOException e) {
			e.printStackTrace();
		}
		
		byte defBuffer[] = fileData.toByteArray();
		physicalSize = defBuffer.length;
		
		if(fontPackFile!=null) {
			
			try {
				fontPackFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Codes the file never defines keep a null entry; drawGlyphs and measureWidth catch the
		// resulting NullPointerException to skip those characters.
		glyphTable = new int[256][];
		
	    // 6-byte glyph entries come first, the PNG image follows them
	    int i=0; 
	    // Each record is the character code followed by the five table values; the loop stops when
	    // the next four bytes match the start of the PNG signature. A later record with the same
	    // code replaces an earlier one.
	    while((defBuffer[i]&0xFF) != 137 || (defBuffer[i+1]&0xFF) != 80 || (defBuffer[i+2]&0xFF) != 78 || (defBuffer[i+3]&0xFF) != 71 ) {
	    
		int c = defBuffer[i]&0xFF;
		
		glyphTable[c] = new int[5];
		glyphTable[c][0] = defBuffer[i+1]&0xFF;
		glyphTable[c][1] = defBuffer[i+2]&0xFF;
		glyphTable[c][2] = defBuffer[i+3]&0xFF;
		glyphTable[c][3] = defBuffer[i+4]&0xFF;
		glyphTable[c][4] = defBuffer[i+5]&0xFF;
		
		i += 6;
		
	}
	
	// Every byte from the end of the records to the end of the file is passed to createImage as
	// the PNG.
	byte[] chunkBuffer = new byte[physicalSize - i];
	System.arraycopy(defBuffer,i,chunkBuffer,0,physicalSize-i);
	
	image = Image.createImage(chunkBuffer, 0, chunkBuffer.length);
	
}
	
	
	
	
	/**
	 * The only way to build a font; it throws the same IOException as the constructor when the
	 * resource is missing.
	 */
	public static BitmapFont create(String definition, int size) throws IOException {
			return new BitmapFont(definition,size);
	}
	
	public final void draw(Graphics g,String string,int x,int y,int anchor){
		try{
			// Exactly one horizontal flag must remain after masking, so an anchor of 0 or one
			// combining LEFT with RIGHT is rejected, and nothing is drawn.
			int horizontal = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
			if(horizontal != Graphics.HCENTER && horizontal != Graphics.LEFT && horizontal != Graphics.RIGHT) throw new IllegalArgumentException();
			
			int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
			if(vertical != Graphics.VCENTER && vertical != Graphics.TOP && vertical != Graphics.BOTTOM) throw new IllegalArgumentException();
			
			final int width = this.measureWidth(string);
			
			int offsetX=0;
			// With a width of 40 and x of 64, RIGHT starts the text at 24 and HCENTER starts it at
			// 44.
			if ((anchor & Graphics.RIGHT) != 0) {
				offsetX = -width;
			}
			else if ((anchor & Graphics.HCENTER) != 0) {
				offsetX = -(width >> 1);
			}
			int offsetY=0;
			// With a fontSize of 12, BOTTOM raises the text by 12 pixels and VCENTER raises it by
			// 6.
			if ((anchor & Graphics.BOTTOM) != 0) {
				offsetY = -this.fontSize;
			}
			else if ((anchor & Graphics.VCENTER) != 0) {
				offsetY = -(this.fontSize >> 1);
			}
			
			drawGlyphs(g, string, x+offsetX, y+offsetY, spacing);
		}catch(IllegalArgumentException iae){
			return;
		} catch (NullPointerException ae) {
			return;
		}
	}	

	private void drawGlyphs(Graphics g, String string, int drawX, int drawY,
			int gap) {
		// The caller's clip is saved so each glyph's clip can be intersected with it, and so the
		// clip can be reset after the loop.
		final int[] clip = new int[4];
	    clip[0] = g.getClipX();
	    clip[1] = g.getClipY();
	    clip[2] = g.getClipWidth();
	    clip[3] = g.getClipHeight();
	    int index = 0;
		while (index < string.length()) {
			int c = string.charAt(index);
			try {
			
				// Codes above 255 fall outside the table. Four typographic punctuation marks
				// become their ASCII counterparts, and any other such character is skipped without
				// moving drawX.
				if(c > 255) {
					if(c == 8217) {
						c = 39;
					} else if(c == 8211) {
						c = 45;
					} else if(c == 8220) {
						c = 34;
					} else if(c == 8221) {
						c = 34;
					} else {
						// characters outside the font's range are skipped
						index++;
						continue;
					}
				}
				
				
				final int glyphClipX = clip[0];
				final int glyphClipY = clip[1];
				final int glyphClipW = clip[2];
				final int glyphClipH = clip[3];
				final int glyphY = drawY + glyphTable[c][4];
				final int glyphW = glyphTable[c][2];
				final int glyphH = glyphTable[c][3];
				
				// intersection of the saved clip with the glyph's box
				final int[] glyphClip = new int[4];
				glyphClip[0] = ((glyphClipX > drawX) ? glyphClipX : drawX);
				glyphClip[1] = ((glyphClipY > glyphY) ? glyphClipY : glyphY);
				// The width and height are the nearer right or bottom edge minus the chosen left
				// or top edge. Example: a clip with x 0 and width 128, drawX 120 and a glyph width
				// of 10 give x 120 and width 8.
				glyphClip[2] = (((glyphClipX + glyphClipW < drawX + glyphW) ? (glyphClipX + glyphClipW) : (drawX + glyphW)) - glyphClip[0]);
				glyphClip[3] = (((glyphClipY + glyphClipH < glyphY + glyphH) ? (glyphClipY + glyphClipH) : (glyphY + glyphH)) - glyphClip[1]);
				
				g.setClip(glyphClip[0], glyphClip[1], glyphClip[2], glyphClip[3]);
				// The sheet is shifted left by the glyph's source x and up by its source y, so the
				// glyph's corner lands at drawX and drawY plus its vertical offset.
				g.drawImage(image,drawX - glyphTable[c][0],drawY - glyphTable[c][1]+glyphTable[c][4],Graphics.TOP|Graphics.LEFT);
			
				
				// The pen advances by the glyph width plus gap, and a space gets 3 extra pixels.
				drawX += glyphTable[c][2] + gap;
				if(c == 32){
					drawX += 3;
				} 
			} catch(NullPointerException e) {
				// For a glyph missing from the font, a message is printed and drawX stays
				// unchanged.
				System.out.println("'"+string.charAt(index)+"'"+"("+index+")"+" cannot be found in the font.");
			}
			index++;
		}
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		
	}


	private int measureWidth(String string) {
		int width = 0;
		for (int i = 0; i < string.length(); ++i) {
			try {
				int c = string.charAt(i);
				if (c > 255) {
					// as drawGlyphs: these four are drawn as ASCII, the others are skipped
					c = (c == 8217) ? 39 : (c == 8211) ? 45 : (c == 8220 || c == 8221) ? 34 : -1;
					if (c < 0) {
						continue;
					}
				}
				// A space counts as 3 pixels plus spacing, without reading its table entry.
				if (c == ' ') {
					width += 3 + this.spacing;
				}
				else {
					width += glyphTable[c][2] + this.spacing;
				}
			}
			// characters missing from the font add no width
			catch (NullPointerException ex) {}
		}
		// Example: two glyphs of width 5 and 6 with a spacing of 1 give 5+1+6+1-1 = 12.
		return width - this.spacing;
	}
}
