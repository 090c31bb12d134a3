import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest
{
    // starts the swing and strikes when the power reaches level
    private static void strikeAt( int level )
    {
        TestGame.press( TestGame.FIRE );
        TestGame.waitFor( () -> {
            // Holding the lock that tick and keyPressed take stops the power from stepping between
            // this check and the strike.
            synchronized( TestGame.game )
            {
                if( EventData.powerLevel != level )
                    return false;
                TestGame.press( TestGame.FIRE );
                return true;
            }
        } );
    }

    private static int powerFor( double distance )
    {
        // Power moves in steps of 4, so the distance less the wind is rounded to a multiple of 4
        // and clamped to 0..80. A distance of 50 with wind 2 gives 48, which carries 50.
        int level = (int)Math.round( (distance - EventData.windSpeed) / 4 ) * 4;
        return Math.max( 0, Math.min( 80, level ) );
    }

    private static void assertEventAt( EventData data, int point )
    {
        assertEquals( GameCore.EVENT, EventData.menuState );
        assertEquals( data.eventIndex[16 + point][2], EventData.imageIndex );
    }

    @Test
    public void aCourseIsPlayedByKeysAndItsTotalGoesIntoTheScores()
    {
        TestGame.start( true );
        EventData data = new EventData();
        data.loadEventData();
        short[][] p = data.shotPointsThird;
        // The third RIGHT is clamped at course 3; FIRE then opens its first event.
        TestGame.press( TestGame.FIRE, TestGame.RIGHT, TestGame.RIGHT, TestGame.RIGHT, TestGame.FIRE );
        assertEquals( 2, EventData.courseNumber );
        assertEventAt( data, 0 );
        for( int hole = 1 ; hole < p.length ; hole++ )
        {
            TestGame.press( TestGame.FIRE );
            assertEquals( GameCore.PLAY, EventData.menuState );
            double d = Math.hypot( p[hole][0] - p[hole - 1][0], p[hole][1] - p[hole - 1][1] );
            if( hole == 1 )
            {
                // a stroke without power carries the wind alone and leaves the ball short
                strikeAt( 0 );
                assertEquals( GameCore.PLAY, EventData.menuState );
                assertEquals( 1, EventData.strokeCount );
                d -= Math.max( 0, EventData.windSpeed );
            }
            strikeAt( powerFor( d ) );
            assertEventAt( data, hole );
            // The first hole took the extra zero-power stroke.
            assertEquals( hole == 1 ? 2 : 1, EventData.holeScore );
        }
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.RESULT, EventData.menuState );
        // Two strokes on hole 1 plus one on each of the other holes make 6.
        assertEquals( 6, EventData.scoreTable[2] );
        assertEquals( 6, GameCore.thirdScore );
        assertEquals( 0, GameCore.firstScore );
        assertEquals( 6, GameCore.fourthScore );
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.MENU, EventData.menuState );
    }
}
