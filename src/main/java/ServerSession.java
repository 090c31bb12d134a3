public class ServerSession
{

    public static String serverHost = "rank.example";

    /**
     * One shared connection, which each task replaces and then closes.
     */
    public static GameSocket connection;

    public static int mode;



    /**
     * Set to 1 when the name is accepted and 2 when the server answers -7. Other answers leave it
     * unchanged.
     */
    public static int loginState = 0;
    public static boolean loginResult = false;

    public ServerSession()
    {
        closed = false;
    }
    public static void setMode( int m )
    {
        mode = m;
    }

    public boolean checkName()
    {

        boolean result = false;
        closed = false;

        try
        {
            connection = new GameSocket();
            GameCore.progress = 0.1D;

            if( connection.connect(
                    GameCore.playerName,
                    21591,
                    100,
                    serverHost,
                    30803 ) )
            {
                GameCore.progress = 0.4D;
                int res = connection.checkName( GameCore.playerName );


                if( res == 1 )
                {
                    loginState = 1;
                    System.out.println( "Check Name : OK" );
                    result = true;
                }
                else if( res == -7 )
                {
                    loginState = 2;
                    // closeConnection nulls the connection, so the second call at the end does
                    // nothing.
                    closeConnection();
                    System.out.println( "Check Name : EXIST" );
                    result = false;
                }
                else
                {
                    closeConnection();
                    System.out.println( "Check Name : ERROR" );
                    result = false;
                }
                GameCore.progress = 0.8D;
            }
        }
        catch( Exception e )
        {
            result = false;
        }

        // Runs on every path, so progress always ends at 1.0 and the socket is released.
        closeConnection();
        GameCore.progress = 1.0D;

        return result;
    }


    public boolean uploadScores()
    {
        boolean result = false;
        closed = false;

        try
        {
            connection = new GameSocket();
            GameCore.progress = 0.1D;

            if( connection.connect(
                    GameCore.playerName,
                    21591,
                    100,
                    serverHost,
                    30803 ) )
            {
                GameCore.progress = 0.5D;

                if( connection.submitScore(
                        GameCore.playerName,
                        GameCore.firstScore,
                        GameCore.secondScore,
                        GameCore.thirdScore,
                        GameCore.fourthScore ) )
                {
                    GameCore.progress = 0.7D;
                    result = connection.requestRanking(GameCore.playerName);

                    if( result )
                    {
                        GameCore.progress = 0.9D;
                        GameCore.rankCount = connection.getCount();

                        // Four categories of up to ten rows each. Rows beyond the server's count
                        // are cleared, so older results do not remain.
                        for( int i = 0 ; i < 4 ; i++ )
                        {
                            GameCore.playerRanks[i] = connection.getEntryAt( i );
                            for( int j = 0 ; j < 10 ; j++ )
                            {
                                if( j < GameCore.rankCount )
                                {
                                    // Row j of category i.
                                    GameCore.rankScores[i][j] = connection.getValueAt( j, i );
                                    GameCore.rankNames[i][j] = connection.getNameAt( j, i );
                                }
                                else
                                {
                                    GameCore.rankScores[i][j] = 0;
                                    GameCore.rankNames[i][j] = "";
                                }
                            }

                        }
                        GameCore.rankInfo[0] = connection.getRecordCount();
                        GameCore.rankInfo[1] = connection.getScoreValue();
                        GameCore.rankInfo[2] = connection.getNameValue();
                        GameCore.rankInfo[3] = connection.getRankValue();
                    }
                }
            }
        }
        catch( Exception e )
        {
            System.out.println( e );
            result = false;
        }

        closeConnection();
        GameCore.progress = 1.0D;

        return result;
    }

    public boolean closed;
    private void closeConnection()
    {
        if( connection != null )
        {
            connection.disconnect();
            connection = null;
            // closed is set only when there was a connection to close.
            closed = true;
        }
    }

    void runTask()
    {
        GameCore.networkBusy = true;
        // mode 92 runs the name check, any other mode the score upload
        if( mode == 92 )
        {
            // Written from the background thread started by ConnectTask.
            loginResult = checkName();
        }
        else
            loginResult = uploadScores();
    }
}
