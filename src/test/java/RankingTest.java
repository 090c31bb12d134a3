import java.net.Socket;
import org.junit.Test;

import static org.junit.Assert.*;

public class RankingTest
{
    /**
     * Sets the four scores directly, then goes through RANKING, name entry and confirm, and waits
     * for the session to end.
     */
    private static void rankingAs( int[] scores, int... nameKeys )
    {
        GameCore.firstScore = scores[0];
        GameCore.secondScore = scores[1];
        GameCore.thirdScore = scores[2];
        GameCore.fourthScore = scores[3];
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.NAME, EventData.menuState );
        TestGame.press( nameKeys );
        TestGame.press( TestGame.FIRE );
        TestGame.waitFor( () -> EventData.menuState != GameCore.WAIT );
    }

    private static void assertCategory( int k, String first, int firstScore, String second, int secondScore )
    {
        assertEquals( first, GameCore.rankNames[k][0] );
        assertEquals( firstScore, GameCore.rankScores[k][0] );
        assertEquals( second, GameCore.rankNames[k][1] );
        assertEquals( secondScore, GameCore.rankScores[k][1] );
    }

    @Test
    public void rankingChecksTheNameUploadsTheScoresAndShowsTheTables() throws Exception
    {
        TestGame.start( true );
        ServerSession.serverHost = "localhost";
        // Moves the cursor to RANKING; showMenu keeps it there for every later FIRE.
        TestGame.press( TestGame.DOWN );

        // no server: NO CONNECTION, back to the menu without a name
        rankingAs( new int[]{ 10, 0, 7, 17 }, '2', '2', '3' );
        assertEquals( GameCore.MESSAGE, EventData.menuState );
        assertNull( GameCore.playerName );
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.MENU, EventData.menuState );

        // A daemon thread, so the server does not keep the JVM alive; the wait below lasts until
        // its port accepts connections.
        Thread server = new Thread( () -> {
            try
            {
                RankServer.main( new String[0] );
            }
            catch( Exception e )
            {
                throw new RuntimeException( e );
            }
        } );
        server.setDaemon( true );
        server.start();
        TestGame.waitFor( () -> {
            try( Socket s = new Socket( "localhost", RankServer.PORT ) )
            {
                return true;
            }
            catch( Exception e )
            {
                return false;
            }
        } );

        // The keys 2, 2, 3 type B, then D.
        rankingAs( new int[]{ 10, 0, 7, 17 }, '2', '2', '3' );
        assertEquals( GameCore.RANKING, EventData.menuState );
        assertEquals( "BD", GameCore.playerName );
        // One player gives one row per table. A score of 0, as for course 2, gives no entry and
        // rank 0.
        assertEquals( 1, GameCore.rankCount );
        assertCategory( 0, "BD", 10, "", 0 );
        assertArrayEquals( new int[]{ 1, 0, 1, 1 }, GameCore.playerRanks );
        assertArrayEquals( new int[]{ 1, 0, 1, 1 }, GameCore.rankInfo );
        TestGame.press( TestGame.FIRE );

        // another phone with the same name: NAME TAKEN, then the name screen again, empty
        GameCore.playerName = null;
        // With the name cleared, this looks like another phone choosing BD.
        rankingAs( new int[]{ 8, 12, 0, 20 }, '2', '2', '3' );
        assertEquals( GameCore.MESSAGE, EventData.menuState );
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.NAME, EventData.menuState );
        // Three presses of 2 give C, and two presses of 3 give E.
        TestGame.press( '2', '2', '2', '3', '3', TestGame.FIRE );
        TestGame.waitFor( () -> EventData.menuState != GameCore.WAIT );
        assertEquals( GameCore.RANKING, EventData.menuState );
        assertEquals( "CE", GameCore.playerName );
        assertEquals( 2, GameCore.rankCount );
        // Lower scores rank first, both per course and in the total.
        assertCategory( 0, "CE", 8, "BD", 10 );
        assertCategory( 1, "CE", 12, "", 0 );
        assertCategory( 2, "BD", 7, "", 0 );
        assertCategory( 3, "BD", 17, "CE", 20 );
        // CE has no course 3 score, so its rank there is 0.
        assertArrayEquals( new int[]{ 1, 1, 0, 2 }, GameCore.playerRanks );
        assertArrayEquals( new int[]{ 2, 1, 1, 2 }, GameCore.rankInfo );
        TestGame.press( TestGame.FIRE );

        // with a name, RANKING uploads at once
        GameCore.thirdScore = 5;
        GameCore.fourthScore = 25;
        // With a name kept, RANKING skips name entry, and the new 5 beats BD's 7.
        TestGame.press( TestGame.FIRE );
        assertEquals( GameCore.WAIT, EventData.menuState );
        TestGame.waitFor( () -> EventData.menuState != GameCore.WAIT );
        assertCategory( 2, "CE", 5, "BD", 7 );
        assertArrayEquals( new int[]{ 1, 1, 1, 2 }, GameCore.playerRanks );
    }
}
