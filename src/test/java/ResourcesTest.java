import java.util.zip.CRC32;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ResourcesTest
{
    @BeforeClass
    public static void start()
    {
        // Set before start, so the game picks German and languageCode 2.
        System.setProperty( "microedition.locale", "de-DE" );
        TestGame.start( true );
    }

    private static int[] pixels( Image image )
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB( rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight() );
        return rgb;
    }

    private static boolean holds( Image image, int argb )
    {
        for( int p : pixels( image ) )
            if( p == argb )
                return true;
        return false;
    }

    @Test
    public void theBitmapFontIsRecolouredUnderAValidCrc()
    {
        byte[] png = ResourceReader.readResource( "/font.png" );
        // After three bytes change, BitmapFont.crc32 must still agree with java.util.zip.CRC32
        // over the same 10 bytes from offset 37.
        png[41] = 0x12;
        png[42] = 0x34;
        png[43] = 0x56;
        CRC32 crc = new CRC32();
        crc.update( png, 37, 10 );
        assertEquals( crc.getValue(), BitmapFont.crc32( png, 37, 10 ) );

        // The strip is 93 glyphs of 8 pixels. Drawn pixels take the given colour as opaque, and
        // the rest stays fully transparent.
        Image strip = new BitmapFont( "/font.png", 8, 12, 4, 10, 0x123456 ).getImage();
        assertEquals( 93 * 8, strip.getWidth() );
        assertTrue( holds( strip, 0xFF123456 ) );
        assertTrue( holds( strip, 0 ) || holds( strip, 0x00FFFFFF ) );
    }

    @Test
    public void pzdFramesAreRebuiltInBothLayouts()
    {
        Image title = Drawer.loadImage( "/title" );
        assertEquals( 120, title.getWidth() );
        assertEquals( 48, title.getHeight() );
        assertTrue( holds( title, 0xFF006000 ) );

        // the small font's frames pick their own palettes from the shared one
        Image[] frames = Drawer.loadFrames( "/smallfont" );
        // The plain table comes first, then one accent strip per language, each glyph 6 pixels
        // wide.
        int[] glyphs = { 94, 18, 7, 14, 16 };
        assertEquals( glyphs.length, frames.length );
        for( int i = 0 ; i < frames.length ; i++ )
        {
            assertEquals( glyphs[i] * 6, frames[i].getWidth() );
            assertTrue( holds( frames[i], 0xFF000000 ) );
        }
    }

    @Test
    public void smallFontGlyphsFollowTheLanguage()
    {
        assertEquals( 2, GameCore.languageCode );
        // Plain glyphs are counted from '!'.
        assertEquals( 'H' - '!', Drawer.glyphIndex( 'H' ) );
        assertTrue( Drawer.lastCharKnown );
        assertEquals( 99, Drawer.glyphIndex( ' ' ) );
        // Five glyphs of 6 pixels plus one 3-pixel space.
        assertEquals( 5 * 6 + 3, Drawer.measureText( "Hi you" ) );

        // The same letter sits at a different index in each language's strip, and at 0 when no
        // language is chosen.
        assertEquals( 2, Drawer.glyphIndex( '\u00fc' ) );
        assertFalse( Drawer.lastCharKnown );
        GameCore.languageCode = 4;
        assertEquals( 7, Drawer.glyphIndex( '\u00fc' ) );
        GameCore.languageCode = 0;
        assertEquals( 0, Drawer.glyphIndex( '\u00fc' ) );
        assertFalse( Drawer.lastCharKnown );
    }
}
