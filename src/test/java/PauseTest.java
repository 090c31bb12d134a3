import org.junit.Test;

import static org.junit.Assert.*;

public class PauseTest
{
    @Test
    public void pauseStopsTheLoopAndAKeyResumes() throws Exception
    {
        GolfSuperstars midlet = TestGame.start( true );
        // The presses go menu, course choice, opening event, then FIRE starts the swing.
        TestGame.press( TestGame.FIRE, TestGame.FIRE, TestGame.FIRE, TestGame.FIRE );
        assertEquals( GameCore.PLAY, EventData.menuState );
        TestGame.waitFor( () -> EventData.powerLevel > 0 );
        midlet.pauseApp();
        assertTrue( EventData.paused );
        // Lets any tick already under way finish before the level is sampled.
        Thread.sleep( 100 );
        int level = EventData.powerLevel;
        Thread.sleep( 300 );
        // 300 ms spans several ticks, yet the power must not change.
        assertEquals( level, EventData.powerLevel );
        // The key only resumes play, so no stroke is made and the game stays in PLAY.
        TestGame.press( TestGame.FIRE );
        assertFalse( EventData.paused );
        assertEquals( GameCore.PLAY, EventData.menuState );
        TestGame.waitFor( () -> EventData.powerLevel != level );
    }
}
