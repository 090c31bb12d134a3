import org.junit.Test;

import static org.junit.Assert.*;

public class EventTest
{
    @Test
    public void theShippedEventsLoadAndALongOneScrolls()
    {
        TestGame.start( true );
        EventData data = new EventData();
        data.loadEventData();
        // Event rows 0, 8 and 16 open courses 1, 2 and 3.
        assertEquals( "Welcome to Pine Valley.", data.eventTexts[data.eventIndex[0][0]] );
        assertEquals( "Welcome to Sea Cliffs.", data.eventTexts[data.eventIndex[8][0]] );
        assertEquals( "Welcome to Desert Dunes.", data.eventTexts[data.eventIndex[16][0]] );
        // Row 21 is course 3's point 5; this checks its second line.
        assertEquals( "That is the last green", data.eventTexts[data.eventIndex[21][0] + 1] );

        // course 1 opens on its first event, 14 lines, of which 12 fit the 176x220 screen
        TestGame.press( TestGame.FIRE, TestGame.FIRE );
        assertEquals( GameCore.EVENT, EventData.menuState );
        // UP at the top stays at 0.
        TestGame.press( TestGame.UP );
        assertEquals( 0, EventData.scrollOffset );
        // Four DOWN presses stop at 2, since 14 lines less 12 visible leaves 2.
        TestGame.press( TestGame.DOWN, TestGame.DOWN, TestGame.DOWN, TestGame.DOWN );
        assertEquals( 2, EventData.scrollOffset );
        TestGame.press( TestGame.UP );
        assertEquals( 1, EventData.scrollOffset );
        // FIRE on the opening event starts the first hole.
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.PLAY, EventData.menuState );
    }
}
