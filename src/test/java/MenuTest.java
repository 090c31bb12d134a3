import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest
{
    @Test
    public void boughtStartShowsTheMenuWhoseItemsSlideIntoPlace()
    {
        TestGame.start( true );
        assertTrue( TestGame.game.started );
        // The tests rely on a 176-pixel-wide screen.
        assertEquals( 176, GameCore.screenWidth );
        // Waits until all three items have slid to 0.
        TestGame.waitFor( () -> TweenTable.getValue( 0 ) == 0 && TweenTable.getValue( 1 ) == 0 && TweenTable.getValue( 2 ) == 0 );
        // back from the course choice, the items slide in again from the right
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.COURSE, EventData.menuState );
        TestGame.press( TestGame.SOFT2 );
        assertEquals( GameCore.MENU, EventData.menuState );
        // Slot 2 restarts at 176 + 2 * 24, past the right edge.
        assertTrue( TweenTable.getValue( 2 ) > GameCore.screenWidth );
        TestGame.waitFor( () -> TweenTable.getValue( 2 ) == 0 );
    }
}
