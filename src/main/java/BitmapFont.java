/*
 * Draws text from one horizontal strip of glyph cells, one cell per character code starting at
 * '!', loaded from a resource image. Before the image is decoded, the loader writes the requested
 * RGB color into fixed byte offsets of the file and recomputes that chunk's CRC-32 so the edited
 * image still loads. charWidth and drawChar apply the same per-character left and right trims, so
 * the widths that are measured and the widths that are drawn stay equal. drawBytes uses those
 * widths to place the text by its anchor and then advance along it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	/**
	 * Lookup table for byte-at-a-time CRC-32. It stays null until make_crc_table runs, which crc32
	 * triggers on its first use.
	 */
	static public int[] crc_table;

	static public void make_crc_table( ) {
		crc_table = new int[256];

		for (int n = 0; n < 256; n++) {
			int c = n;

			// Eight reflected shift steps per byte value with the standard CRC-32 polynomial, so
			// entry n is the CRC remainder of the single byte n.
			for (int k = 8; --k >= 0; ) {
				if ((c & 1) != 0) {
					c = 0xEDB88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crc_table[n] = c;
		}
	}

	/**
	 * Starts from all ones, folds in one byte per step through the table and complements at the
	 * end. Masking into a long keeps the 32-bit result unsigned, so callers can shift out bytes
	 * without sign extension.
	 */
	static public long crc32( byte[] buff, int ofs, int len ) {
		int crc = 0xFFFFFFFF;

		if (crc_table == null) make_crc_table( );

		for (len--; len >= 0; len--) {
			crc = crc_table[(crc ^ buff[ofs++]) & 0xff] ^ (crc >>> 8);
		}
		return ~crc & 0xFFFFFFFFL;
	}

	public BitmapFont( String filename, int _cellWidth, int _cellHeight, int _spaceWidth, int _baseline, int _color ) {

		cellWidth = _cellWidth;
		cellHeight = _cellHeight;
		spaceWidth = _spaceWidth;
		extraSpacing = 1;    // некоторая предопределенность этого значения
		baseline = _baseline;
		loadImage( filename, _color );
	}

	public Image getImage( ) {
		return glyphImage;
	}

	private void loadImage( String filename, int _color ) {

		try {
			// борьба с ошибками обнаружения CRC
			byte[] buff = ResourceReader.readResource( filename );
			byte r = (byte)((_color >> 16) & 0xff);
			byte g = (byte)((_color >> 8) & 0xff);
			byte b = (byte)(_color & 0xff);
			// Offsets 41 to 43 are the first three data bytes of the chunk that follows the
			// 33-byte PNG signature plus header chunk. The file is rewritten only when those bytes
			// differ from the color, so a matching color skips the CRC work.
			if ((buff[41] != r) || (buff[42] != g) || (buff[43] != b)) {
				buff[41] = r;
				buff[42] = g;
				buff[43] = b;
				// buff[36] is the low byte of that chunk's length. The CRC covers the 4-byte chunk
				// type at 37 plus the data, which is length + 4 bytes. The big-endian CRC goes
				// directly after them, as the chunk layout requires.
				int index = buff[36] + 4;
				long crc = crc32( buff, 37, index );
				buff[37 + index + 0] = (byte)((crc >> 24) & 0xFF);
				buff[37 + index + 1] = (byte)((crc >> 16) & 0xFF);
				buff[37 + index + 2] = (byte)((crc >> 8) & 0xFF);
				buff[37 + index + 3] = (byte)(crc & 0xFF);
			}
			glyphImage = Image.createImage( buff, 0, buff.length );
		} catch (Exception e) {
			System.out.println( "Font:" + e.toString( ) );
		}
	}

	public void drawChar( Graphics g, byte c, int posX, int posY ) {
		if (c == 32) return;

		int pSub = 0;
		int pAdd = 0;

		// Lowercase letters reuse the uppercase cells, so the strip needs no lowercase glyphs.
		if ((c >= 'a') && (c <= 'z')) c -= 32;

		// pSub trims blank columns from the left of the cell and pAdd trims them from the right.
		// Characters that match no case use the full cell width.
		switch (c) {
			case 49: // 1
			case 69: // E
			case 70: // F
				pSub = 1;
				pAdd = 2;
				break;
			case 74: // J
			case 76: // L
			case 84: // T
			case 34:
			case 61: // "=
				pSub = 1;
				pAdd = 2;
				break;
			case 48: // 0
			case 50: // 2
			case 51: // 3
			case 52: // 4
			case 53: // 5
			case 54: // 6
			case 55: // 7
			case 56: // 8
			case 57: // 9
			case 60: // <
			case 62: // >
			case 75: // K
			case 66: // B
			case 67: // C
			case 71: // G
			case 78: // N
			case 80: // P
			case 83: // S
			case 85: // U
			case 90: // Z
				pSub = 1;
				pAdd = 1;
				break;
			case 35: // #
			case 36: // $
			case 72: // H
			case 82: // R
			case 114: // r
			case 88: // X
			case 89: // Y
			case 86: // V
			case 79: // O
			case 81: // Q
			case 68: // D
			case 43: // +
			case 42: // *
				pSub = 0;
				pAdd = 1;
				break;
			case 123: // {
			case 125: // }
			case 45: // -
			case 47: // /
			case 63: // ?
			case 92: // backslash
			case 95: // _
				pSub = 2;
				pAdd = 2;
				break;
			case 40: // (
			case 41: // )
			case 91: // [
			case 73: // I
			case 93: // ]
				pSub = 2;
				pAdd = 3;
				break;
			case 33: // !
			case 124: // |
			case 46: // .
			case 58: // :
				pSub = 3;
				pAdd = 4;
				break;
			case 39: // '
			case 44: // ,
			case 59: // ;
			case 96: // `
				pSub = 3;
				pAdd = 3;
				break;
		}

		// Cell index is c - 33, and pSub shifts the source start past the trimmed columns. With
		// cellWidth 8, 'E' (69) copies 8 - 1 - 2 = 5 columns starting at x = 36 * 8 + 1 = 289.
		Drawer.drawImageClipped( g, glyphImage, posX, posY,
				cellWidth - pSub - pAdd, cellHeight,
				(c - 33) * cellWidth + pSub, 0 );
	}

	public int charWidth( byte c ) {
		if (c == 32) return spaceWidth;

		int pSub = 0;
		int pAdd = 0;

		if ((c >= 'a') && (c <= 'z')) c -= 32;

		switch (c) {
			case 49: // 1
			case 69: // E
			case 70: // F
				pSub = 1;
				pAdd = 2;
				break;
			case 74: // J
			case 76: // L
			case 84: // T
			case 34:
			case 61: // "=
				pSub = 1;
				pAdd = 2;
				break;
			case 48: // 0
			case 50: // 2
			case 51: // 3
			case 52: // 4
			case 53: // 5
			case 54: // 6
			case 55: // 7
			case 56: // 8
			case 57: // 9
			case 60: // <
			case 62: // >
			case 75: // K
			case 66: // B
			case 67: // C
			case 71: // G
			case 78: // N
			case 80: // P
			case 83: // S
			case 85: // U
			case 90: // Z
				pSub = 1;
				pAdd = 1;
				break;
			case 35: // #
			case 36: // $
			case 72: // H
			case 82: // R
			case 114: // r
			case 88: // X
			case 89: // Y
			case 86: // V
			case 79: // O
			case 81: // Q
			case 68: // D
			case 43: // +
			case 42: // *
				pSub = 0;
				pAdd = 1;
				break;
			case 123: // {
			case 125: // }
			case 45: // -
			case 47: // /
			case 63: // ?
			case 92: // backslash
			case 95: // _
				pSub = 2;
				pAdd = 2;
				break;
			case 40: // (
			case 41: // )
			case 91: // [
			case 73: // I
			case 93: // ]
				pSub = 2;
				pAdd = 3;
				break;
			case 33: // !
			case 124: // |
			case 46: // .
			case 58: // :
				pSub = 3;
				pAdd = 4;
				break;
			case 39: // '
			case 44: // ,
			case 59: // ;
			case 96: // `
				pSub = 3;
				pAdd = 3;
				break;
		}

		// The trim table must match drawChar's, or text measurement drifts from what is drawn.
		// With cellWidth 8, 'E' gives 8 - 1 - 2 + 1 = 6, where the extra 1 is extraSpacing.
		return cellWidth - pSub - pAdd + extraSpacing;
	}

	public int measureBytes( byte[] data, int offset, int length ) {
		int res = 0;
		for (int i = offset, li = length + offset; i < li; i++) {
			res += charWidth( data[i] );
		}
		return res;
	}

	public int measureString( String text ) {
		byte[] data = text.getBytes( );
		return measureBytes( data, 0, data.length );
	}

	public void drawBytes( Graphics g, byte[] buff, int pos, int len, int x, int y, int anchor ) {

		// HCENTER shifts left by half the measured width and RIGHT by the full width. BOTTOM and
		// VCENTER move up by all or half of cellHeight. Any other anchor draws from the top-left
		// corner.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= measureBytes( buff, pos, len ) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= measureBytes( buff, pos, len );
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellHeight / 2;
		}

		// Each glyph is drawn and the pen then advances by charWidth, which includes the spacing.
		// A space draws nothing but still advances by spaceWidth.
		for (int i = pos, i0 = 0; i0 < len; i0++) {
			byte c = buff[i++];
			int cw = charWidth( c );
			drawChar( g, c, x, y );
			x += cw;
		}
	}

	public void drawString( Graphics g, String text, int x, int y, int anchor ) {
		byte[] data = text.getBytes( );
		drawBytes( g, data, 0, text.length( ), x, y, anchor );
	}

	public int getCellHeight( ) {
		return cellHeight;
	}

	public int getCellWidth( ) {
		return cellWidth;
	}

	private Image glyphImage;

	private int cellWidth, cellHeight;
	private int spaceWidth;
	private int extraSpacing;
	private int baseline;
}
