/*
 * Maps AWT fonts to PDF fonts and returns an embedded Code 39 barcode font when a font with that
 * exact name is asked for. The font is loaded once per class from a bundled resource; if loading
 * fails, the error is logged, the font stays null and all fonts go to the default mapping.
 */
package de.ixnovo.javaPrint.output;

import com.itextpdf.awt.DefaultFontMapper;
import com.itextpdf.text.pdf.BaseFont;

import de.ixnovo.Basics.B2Protocol;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BarcodeFontMapper extends DefaultFontMapper {
	public static BaseFont baseBarcodeFont = null;
	static {
		try ( ByteArrayOutputStream out = new ByteArrayOutputStream(); ) {
			try ( InputStream in = BarcodeFontMapper.class.getResourceAsStream("/font/FRE3OF9X.TTF")) {
				in.transferTo(out);
			}
			// The font bytes are passed in directly, so no font file on disk is needed.
			baseBarcodeFont = BaseFont.createFont("Free 3 of 9 Extended Regular.ttf", "Cp1252", true, true, out.toByteArray(), null);
	
		} catch (Throwable t) {
			B2Protocol.getInstance().error(t);
		}
	}
	
	@Override
	public BaseFont awtToPdf(Font paramFont) {
		// Only an exact name match uses the barcode font; every other font, and every font after a
		// failed load, uses the default mapping.
		if (baseBarcodeFont != null && paramFont.getName().equals("Free 3 of 9 Extended Regular")) 
			return baseBarcodeFont;
		
		return super.awtToPdf(paramFont);
	}

	
}
