import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NameInput
{
    public NameInput( String initialName, int maxLen)
    {
        name = new StringBuffer( initialName );
        maxNameLength = maxLen;

        font = GameCore.textFont;

        keyRight = -4;
        keySoftLeft = -6;
        keySoftRight = -7;
        keyClear = -8;
        keyFire = -5;
    }

    public void draw( Graphics g, int x, int y, int cursorSize, int cursorOffset, int anchor)
    {
        int cx = 0;

        // Anchors other than HCENTER or LEFT leave the cursor at x = 0.
        if(( anchor & Graphics.HCENTER) != 0)
        {
            cx = x + font.measureString( getDisplayText() ) / 2 - font.getCellWidth();
        }
        else if((anchor & Graphics.LEFT) != 0)
        {
            cx = x + font.measureString( getDisplayText() ) - font.getCellWidth();
        }

        font.drawString( g, getDisplayText(), x, y, anchor );

        if( getDisplayText().length() < maxNameLength )
        {
            // After a commit the cursor moves one cell right, to the next letter position.
            if( lastKey == keyRight )
            {
                cx += font.getCellWidth();
            }

            Drawer.drawLineColor( g, cx, y + cursorOffset - 1, cx +cursorSize, y + cursorOffset - 1, 0xFF000000);

            if( name.length() > 0)
            {
                // Once more than 25 draws pass without a key press, the current letter is
                // committed as if the right key were pressed.
                if( 25 < cursorBlinkCount )
                {
                    lastKey = keyRight;
                    cursorBlinkCount = 0;
                }
            }
            cursorBlinkCount++;
        }
    }

    public String getDisplayText()
    {
        StringBuffer text = new StringBuffer( name.toString() );

        if( text.length() > 0)
        {
            // Only the shown text is capitalised; the stored name keeps its case.
            text.setCharAt(0, Character.toUpperCase(name.charAt(0)));
        }
        return text.toString();
    }

    /**
     * Returns 1 when clear is pressed on an empty name, 2 when fire or the left soft key confirms
     * a non-empty name, and 0 otherwise.
     */
    public int handleKey(int keyCode)
    {
        int pos = name.length() - 1;

        cursorBlinkCount = 0;

        if((keyCode == keySoftRight) || (keyCode == keyClear))
        {
            if(pos < 0)
                return(1);

            name.setLength( pos );
            // Recording the clear key makes the next digit append a new letter instead of cycling.
            lastKey = keyCode;
        }
        else if(keyCode == keyRight)
        {
            // Commits the current letter, so the next press of the same digit appends instead of
            // cycling.
            if(pos >= 0)
                lastKey = keyCode;
        }
        else if((keyCode == keyFire) || (keyCode == keySoftLeft))
        {
            if(pos >= 0)
                return(2);
        }
        else if((keyCode >= Canvas.KEY_NUM2) && (keyCode <= Canvas.KEY_NUM9))
        {
            int startCode = 'A';
            int length = 3;

            switch(keyCode)
            {
                case '2':startCode = 'A';     break;
                case '3':startCode = 'D';     break;
                case '4':startCode = 'G';     break;
                case '5':startCode = 'J';     break;
                case '6':startCode = 'M';     break;
                case '7':startCode = 'P';     length = 4; break;
                case '8':startCode = 'T';     break;
                case '9':startCode = 'W';     length = 4; break;
            }

            // Pressing the same digit again cycles the last letter within its group: on 7 it goes
            // P, Q, R, S, then back to P. This still works at full length.
            if( (pos >= 0) && (lastKey == keyCode) )
            {
                int chr = name.charAt(pos);
                name.setCharAt( pos, (char)( startCode + ( ( chr - startCode + 1 ) % length ) ));
            }
            else if( name.length() < maxNameLength )
            {
                name.append( (char)startCode );
                lastKey = keyCode;
            }
        }
        return(0);
    }

    private BitmapFont font;

    private StringBuffer name;
    private int lastKey;
    private int maxNameLength;
    private int cursorBlinkCount;
    
    private static int keyRight;
    private static int keySoftLeft;
    private static int keySoftRight;
    private static int keyClear;
    private static int keyFire;

}
