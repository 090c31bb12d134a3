import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class NameEntryTest
{
    @BeforeClass
    public static void start()
    {
        TestGame.start( true );
        // Confirming a name launches a session, so the session targets the local machine.
        ServerSession.serverHost = "localhost";
    }

    @Test
    public void lettersAreTypedByMultiTapAndTheNameIsConfirmedOrCancelled()
    {
        // With no name yet, RANKING opens name entry.
        TestGame.press( TestGame.DOWN, TestGame.FIRE );
        assertEquals( GameCore.NAME, EventData.menuState );
        // delete on an empty name cancels
        TestGame.press( TestGame.SOFT2 );
        assertEquals( GameCore.MENU, EventData.menuState );

        // showMenu keeps the cursor on RANKING, so FIRE opens name entry again.
        TestGame.press( TestGame.FIRE );
        // 2 cycles A B C A; RIGHT starts the next letter; 7 has four letters; backspace and soft key 2 delete
        TestGame.press( '2', '2', '2', '2', TestGame.RIGHT, '2', '7', '7', '7', '7', '9', TestGame.BACKSPACE, '3', '3', TestGame.SOFT2, '6' );
        // Soft key 1 confirms the name and starts the session.
        TestGame.press( TestGame.SOFT1 );
        assertEquals( "AASM", GameCore.playerName );
        assertEquals( GameCore.WAIT, EventData.menuState );
    }

    @Test
    public void theNextLetterStartsAfterTheCursorBlinksAndTheLengthIsCapped()
    {
        Graphics g = Image.createImage( GameCore.screenWidth, GameCore.screenHeight ).getGraphics();
        // Capped at 3 characters.
        NameInput input = new NameInput( "", 3 );
        input.handleKey( '5' );
        input.handleKey( '5' );
        // Drawing advances the cursor blink until K is committed, so the next 5 starts a fresh J.
        for( int i = 0 ; i < 27 ; i++ )
            input.draw( g, 88, 100, 8, 12, Graphics.HCENTER | Graphics.TOP );
        input.handleKey( '5' );
        // Two presses of 8 give U.
        input.handleKey( '8' );
        input.handleKey( '8' );
        assertEquals( "KJU", input.getDisplayText() );
        // A fourth letter is ignored at the cap.
        input.handleKey( '2' );
        assertEquals( "KJU", input.getDisplayText() );
        // 2 is the confirm result.
        assertEquals( 2, input.handleKey( TestGame.FIRE ) );
    }
}
