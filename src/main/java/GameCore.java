import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and loop. The screen in use is held in EventData.menuState, 0 until startGame
 * has loaded what the screens draw; every tick of the loop updates it, steps the tweens and repaints.
 */
public class GameCore extends Canvas implements Runnable
{
    /**
     * Values of EventData.menuState, one per screen. 0 holds only before startGame, and tick,
     * keyPressed and paint take no screen-specific action on it.
     */
    public static final int MENU = 1;
    public static final int COURSE = 2;
    public static final int PLAY = 3;
    public static final int EVENT = 4;
    public static final int RESULT = 5;
    public static final int NAME = 6;
    public static final int WAIT = 7;
    public static final int RANKING = 8;
    public static final int MESSAGE = 9;

    public static int screenWidth;
    public static int screenHeight;

    public static boolean networkBusy;
    public static double progress;
    public static String playerName;
    public static int firstScore, secondScore, thirdScore, fourthScore;
    public static int rankCount;
    /**
     * Each ranking array has four slots, in the order of rankTitles: the three courses, then the
     * total. Each table holds at most 10 rows.
     */
    public static int[] playerRanks = new int[4];
    public static int[][] rankScores = new int[4][10];
    public static String[][] rankNames = new String[4][10];
    public static int[] rankInfo = new int[4];

    public static BitmapFont menuFont;
    public static BitmapFont textFont;
    public static boolean imagesLoaded;
    public static int languageCode;

    /**
     * Set by startGame, which is also the only place the loop thread is started.
     */
    public boolean started;

    private static final String[] menuItems = { "PLAY", "RANKING", "EXIT" };
    private static final String[] rankTitles = { "COURSE 1", "COURSE 2", "COURSE 3", "TOTAL" };
    private static final String[] languages = { "fr", "de", "it", "es" };

    private static GolfSuperstars midlet;
    private static EventData events;
    private static Image title;
    private static Image[] smallFont;
    private static Random random = new Random();

    private static int menuItem;
    private static NameInput nameInput;
    private static int rankCategory;
    private static String message;
    private static int messageNext;

    /**
     * The shot points of the course in play. point indexes the last point the ball reached, 0 at
     * the tee; ball coordinates are in course space, and drawPlay adds the screen offset.
     */
    private static short[][] points;
    private static int point;
    private static int ballX, ballY;
    private static int courseTotal;
    private static boolean swinging;
    private static int powerStep;

    public GameCore( GolfSuperstars owner )
    {
        midlet = owner;
        setFullScreenMode( true );
        // EventData's static fields read the screen size, so it is taken before EventData is used
        screenWidth = getWidth();
        screenHeight = getHeight();

        // The Rank-Server application property replaces the server host only when it is set.
        String host = owner.getAppProperty( "Rank-Server" );
        if( host != null )
            ServerSession.serverHost = host;

        String locale = System.getProperty( "microedition.locale" );
        // 0 for a missing or unlisted locale, otherwise the index in languages plus one, e.g.
        // "de-DE" gives 2. It selects the small-font frame used for accented letters.
        languageCode = 0;
        for( int i = 0 ; locale != null && i < languages.length ; i++ )
        {
            if( locale.startsWith( languages[i] ) )
                languageCode = i + 1;
        }
    }

    public static void log( String s )
    {
        System.out.println( s );
    }

    public static void logError( String s )
    {
        System.out.println( "ERROR " + s );
    }

    public static byte[] loadResource( String name )
    {
        return ResourceReader.readResource( name );
    }

    /**
     * Order matters: the fonts, events, images and the tween slots that showMenu fills must all
     * exist before the loop thread starts ticking and painting.
     */
    public void startGame()
    {
        started = true;
        menuFont = new BitmapFont( "/font.png", 8, 12, 4, 10, 0xFFFFFF );
        textFont = new BitmapFont( "/font.png", 8, 12, 4, 10, 0x000000 );
        events = new EventData();
        events.loadEventData();
        EventData.images = Drawer.loadFrames( "/event" );
        smallFont = Drawer.loadFrames( "/smallfont" );
        title = Drawer.loadImage( "/title" );
        TweenTable.allocate( menuItems.length );
        showMenu();
        new Thread( this ).start();
    }

    /**
     * The loop stops repainting while paused, so this repaint is what shows or clears the PAUSED
     * banner.
     */
    public void setPaused( boolean p )
    {
        EventData.paused = p;
        repaint();
    }

    /**
     * Never returns. Each pass sleeps 50 ms after its work; while paused it keeps sleeping but
     * neither ticks, tweens nor repaints.
     */
    public void run()
    {
        while( true )
        {
            if( !EventData.paused )
            {
                tick();
                TweenTable.update();
                repaint();
            }
            try
            {
                Thread.sleep( 50 );
            }
            catch( InterruptedException e )
            {
            }
        }
    }

    /**
     * Synchronized like keyPressed, so a key is never handled between the power step and its
     * bounds check.
     */
    private synchronized void tick()
    {
        if( EventData.menuState == PLAY && swinging )
        {
            // the power climbs to maxPower and falls back to 0, over and over
            EventData.powerLevel += powerStep;
            if( EventData.powerLevel >= EventData.maxPower )
            {
                EventData.powerLevel = EventData.maxPower;
                powerStep = -4;
            }
            else if( EventData.powerLevel <= 0 )
            {
                EventData.powerLevel = 0;
                powerStep = 4;
            }
        }
        else if( EventData.menuState == WAIT && progress >= 1 )
        {
            // progress reaches 1 just before ServerSession stores its result, so that is read a tick later
            if( networkBusy )
                networkBusy = false;
            else
                sessionDone();
        }
    }

    private static void showMenu()
    {
        EventData.menuState = MENU;
        // Slot i starts past the right edge, 24 further per item: 176, 200 and 224 on a 176-wide
        // screen. menuItem is kept, so the cursor stays on the last choice.
        for( int i = 0 ; i < menuItems.length ; i++ )
            TweenTable.setSlot( i, screenWidth + i * 24, 2, 0 );
        TweenTable.extendAllAfterDelay( 5 );
    }

    private static void showName()
    {
        // A fresh, empty name capped at 8 characters.
        nameInput = new NameInput( "", 8 );
        EventData.menuState = NAME;
    }

    private static void showMessage( String text, int next )
    {
        message = text;
        messageNext = next;
        EventData.menuState = MESSAGE;
    }

    private static void launchSession( int mode )
    {
        // Progress and login state are cleared before the task starts, so tick cannot act on the
        // previous session's values.
        progress = 0;
        ServerSession.loginState = 0;
        ServerSession.setMode( mode );
        new ConnectTask().launch( new ServerSession() );
        EventData.menuState = WAIT;
    }

    private static void sessionDone()
    {
        // Mode 92 is the one launched after name entry. On success it chains straight into mode 93
        // without leaving WAIT.
        if( ServerSession.mode == 92 )
        {
            if( ServerSession.loginResult )
                launchSession( 93 );
            else
            {
                // The name is dropped so the next RANKING asks for one again. loginState 2 sends
                // the player back to name entry instead of the menu.
                playerName = null;
                if( ServerSession.loginState == 2 )
                    showMessage( "NAME TAKEN", NAME );
                else
                    showMessage( "NO CONNECTION", MENU );
            }
        }
        else if( ServerSession.loginResult )
        {
            // Any other mode that succeeds opens the first table, course 1.
            rankCategory = 0;
            EventData.menuState = RANKING;
        }
        else
            showMessage( "NO CONNECTION", MENU );
    }

    private static void startCourse()
    {
        // Every course number above 1 uses the third course's points.
        int c = EventData.courseNumber;
        points = c == 0 ? events.shotPointsFirst : c == 1 ? events.shotPointsSecond : events.shotPointsThird;
        // The ball starts on the first point, and the event of point 0 is shown before the first
        // hole.
        courseTotal = 0;
        EventData.maxPower = 80;
        EventData.ballRadius = 3;
        point = 0;
        ballX = points[0][0];
        ballY = points[0][1];
        showEvent();
    }

    private static void showEvent()
    {
        // Each event's text is shown from its first line.
        EventData.imageIndex = eventRow()[2];
        EventData.scrollOffset = 0;
        EventData.menuState = EVENT;
    }

    private static void startHole()
    {
        EventData.strokeCount = 0;
        // Wind is a whole number from -3 to 3 inclusive.
        EventData.windSpeed = (short)(random.nextInt( 7 ) - 3);
        EventData.powerLevel = 0;
        // The swing waits for the first FIRE; the power then rises from 0.
        powerStep = 4;
        swinging = false;
        EventData.menuState = PLAY;
    }

    private static void strike()
    {
        swinging = false;
        // Wind adds to or takes from the power, but the carry never goes below 0, so the ball
        // never moves away from the cup.
        int carry = Math.max( 0, EventData.powerLevel + EventData.windSpeed );
        EventData.strokeCount++;
        int cupX = points[point + 1][0];
        int cupY = points[point + 1][1];
        double dx = cupX - ballX;
        double dy = cupY - ballY;
        double d = Math.sqrt( dx * dx + dy * dy );
        // the ball moves along the line to the cup and lies rest before it, past it when negative
        double rest = d - carry;
        // Landing within 4 units of the cup, short or long, finishes the hole. strike is only
        // reached while point is before the last point, so point + 1 is always valid.
        if( Math.abs( rest ) <= 4 )
        {
            EventData.holeScore = EventData.strokeCount;
            courseTotal += EventData.strokeCount;
            point++;
            ballX = cupX;
            ballY = cupY;
            showEvent();
        }
        else
        {
            // E.g. ball at (0,0) and cup at (30,40) give d = 50. A carry of 44 leaves rest 6 and
            // the ball at (27,36); a carry of 56 leaves rest -6 and the ball at (33,44). The casts
            // truncate toward zero.
            ballX = cupX - (int)(dx * rest / d);
            ballY = cupY - (int)(dy * rest / d);
        }
    }

    private static void endCourse()
    {
        // Only this course's total is replaced; the other courses keep earlier totals, and
        // fourthScore always sums all three.
        EventData.scoreTable[EventData.courseNumber] = courseTotal;
        firstScore = EventData.scoreTable[0];
        secondScore = EventData.scoreTable[1];
        thirdScore = EventData.scoreTable[2];
        fourthScore = firstScore + secondScore + thirdScore;
        EventData.menuState = RESULT;
    }

    // the event of the point reached on this course: first line, line count, image frame
    private static short[] eventRow()
    {
        // Rows are 8 per course, so a course has at most 8 points; course 2 at point 3 reads row
        // 19.
        return events.eventIndex[EventData.courseNumber * 8 + point];
    }

    private static int eventTop()
    {
        // Text starts 8 pixels below the image's height; paint centres the image in the band above
        // it.
        return EventData.images[EventData.imageIndex].getHeight() + 8;
    }

    private static int visibleLines()
    {
        // Counts the small-font lines, each glyph height plus 2, that fit between eventTop and 16
        // pixels above the bottom.
        return (screenHeight - eventTop() - 16) / (smallFont[0].getHeight() + 2);
    }

    protected synchronized void keyPressed( int keyCode )
    {
        // While paused, a key only resumes play; the key itself is dropped.
        if( EventData.paused )
        {
            setPaused( false );
            return;
        }
        int action = getGameAction( keyCode );
        switch( EventData.menuState )
        {
            case MENU:
                // Adding length - 1 steps up without a negative remainder, so UP on the first item
                // wraps to EXIT.
                if( action == UP )
                    menuItem = (menuItem + menuItems.length - 1) % menuItems.length;
                else if( action == DOWN )
                    menuItem = (menuItem + 1) % menuItems.length;
                else if( action == FIRE )
                {
                    // Without a name, RANKING first asks for one; with a name it goes straight to
                    // mode 93.
                    if( menuItem == 0 )
                        EventData.menuState = COURSE;
                    else if( menuItem == 1 && playerName == null )
                        showName();
                    else if( menuItem == 1 )
                        launchSession( 93 );
                    else
                        midlet.quit();
                }
                break;
            case COURSE:
                // courseNumber stays within 0 to 2.
                if( action == LEFT && EventData.courseNumber > 0 )
                    EventData.courseNumber--;
                else if( action == RIGHT && EventData.courseNumber < 2 )
                    EventData.courseNumber++;
                else if( action == FIRE )
                    startCourse();
                else if( keyCode == -7 )
                    showMenu();
                break;
            case PLAY:
                // The first FIRE starts the swing, and the second strikes at the power reached.
                if( action == FIRE && swinging )
                    strike();
                else if( action == FIRE )
                    swinging = true;
                break;
            case EVENT:
                short[] row = eventRow();
                // Scrolling stops once the last line shows: 14 lines with 12 visible allow offsets
                // 0 to 2. At the last point FIRE ends the course; at any other point, including
                // the opening event, it starts the next hole.
                if( action == UP && EventData.scrollOffset > 0 )
                    EventData.scrollOffset--;
                else if( action == DOWN && EventData.scrollOffset + visibleLines() < row[1] )
                    EventData.scrollOffset++;
                else if( action == FIRE && point == points.length - 1 )
                    endCourse();
                else if( action == FIRE )
                    startHole();
                break;
            case RESULT:
                if( action == FIRE )
                    showMenu();
                break;
            case RANKING:
                // Adding 3 before the modulo steps back one category and wraps from 0 to 3.
                if( action == LEFT )
                    rankCategory = (rankCategory + 3) % 4;
                else if( action == RIGHT )
                    rankCategory = (rankCategory + 1) % 4;
                else if( action == FIRE )
                    showMenu();
                break;
            case NAME:
                int res = nameInput.handleKey( keyCode );
                // handleKey returns 1 to cancel and 2 to confirm; any other value stays on the
                // name screen.
                if( res == 1 )
                    showMenu();
                else if( res == 2 )
                {
                    // The name is kept from here on; sessionDone clears it again if the server
                    // refuses it or cannot be reached.
                    playerName = nameInput.getDisplayText();
                    launchSession( 92 );
                }
                break;
            case MESSAGE:
                // Any key leaves the message.
                if( messageNext == NAME )
                    showName();
                else
                    showMenu();
                break;
        }
        repaint();
    }

    protected void paint( Graphics g )
    {
        int cx = screenWidth / 2;
        int top = Graphics.HCENTER | Graphics.TOP;
        int state = EventData.menuState;
        // Blue behind the menu, sky behind play, ice behind every other screen.
        Drawer.fillRectColor( g, 0, 0, screenWidth, screenHeight, state == MENU ? Drawer.colorBlue : state == PLAY ? Drawer.colorSky : Drawer.colorIce );
        switch( state )
        {
            case MENU:
                Drawer.drawImageCentered( g, title, cx, screenHeight / 3 );
                for( int i = 0 ; i < menuItems.length ; i++ )
                {
                    int x = cx + TweenTable.getValue( i );
                    int y = screenHeight * 2 / 3 + i * 16 - 16;
                    menuFont.drawString( g, menuItems[i], x, y, top );
                    if( i == menuItem )
                        Drawer.fillArrowRight( g, x - menuFont.measureString( menuItems[i] ) / 2 - 12, y + 2, 6, 0xFFFF00 );
                }
                break;
            case COURSE:
                textFont.drawString( g, "COURSE " + (EventData.courseNumber + 1), cx, screenHeight / 2, top );
                Drawer.fillArrowLeft( g, cx - 50, screenHeight / 2 + 2, 6, 0 );
                Drawer.fillArrowRight( g, cx + 44, screenHeight / 2 + 2, 6, 0 );
                break;
            case PLAY:
                drawPlay( g );
                break;
            case EVENT:
                short[] row = eventRow();
                int y = eventTop();
                // Never draws more lines than remain after the scroll offset.
                int lines = Math.min( visibleLines(), row[1] - EventData.scrollOffset );
                Drawer.drawImageCentered( g, EventData.images[EventData.imageIndex], cx, y / 2 );
                for( int i = 0 ; i < lines ; i++ )
                    drawSmallText( g, events.eventTexts[row[0] + EventData.scrollOffset + i], y + i * (smallFont[0].getHeight() + 2) );
                break;
            case RESULT:
                textFont.drawString( g, "COURSE " + (EventData.courseNumber + 1), cx, screenHeight / 3, top );
                textFont.drawString( g, "TOTAL " + EventData.scoreTable[EventData.courseNumber], cx, screenHeight / 2, top );
                break;
            case NAME:
                textFont.drawString( g, "YOUR NAME", cx, screenHeight / 3, top );
                nameInput.draw( g, cx, screenHeight / 2, 8, textFont.getCellHeight(), top );
                break;
            case WAIT:
                textFont.drawString( g, "CONNECTING", cx, screenHeight / 3, top );
                Drawer.drawFrameRect( g, cx - 50, screenHeight / 2, 100, 10, 3 );
                // progress is capped at 1 so the bar stays inside its frame; 0.5 fills 49 of 98
                // pixels.
                Drawer.fillRectColor( g, cx - 49, screenHeight / 2 + 1, (int)(98 * Math.min( progress, 1 )), 8, 0 );
                break;
            case RANKING:
                drawRanking( g );
                break;
            case MESSAGE:
                textFont.drawString( g, message, cx, screenHeight / 2, top );
                break;
        }
        // Drawn last, so the banner covers whichever screen is paused.
        if( EventData.paused )
        {
            Drawer.fillRectColor( g, 0, screenHeight / 2 - 4, screenWidth, 20, 3 );
            menuFont.drawString( g, "PAUSED", cx, screenHeight / 2, top );
        }
    }

    private static void drawPlay( Graphics g )
    {
        // the course's path is centred on the screen
        int ox = screenWidth / 2 - 118;
        int oy = screenHeight / 2 - 142;
        for( int i = 1 ; i < points.length ; i++ )
        {
            Drawer.drawLineColor( g, points[i - 1][0] + ox, points[i - 1][1] + oy, points[i][0] + ox, points[i][1] + oy, 2 );
            // Only points not yet reached get a marker.
            if( i > point )
                Drawer.drawCircle( g, points[i][0] + ox, points[i][1] + oy, 3, 3 );
        }
        Drawer.drawCircle( g, ballX + ox, ballY + oy, EventData.ballRadius, 2 );
        textFont.drawString( g, "COURSE " + (EventData.courseNumber + 1) + " HOLE " + (point + 1), 2, 2, 0 );
        textFont.drawString( g, "STROKES " + EventData.strokeCount + " WIND " + EventData.windSpeed, 2, 16, 0 );
        // The fill is powerLevel pixels wide and starts 2 pixels inside the capsule, so at
        // maxPower it leaves 2 pixels on each side.
        Drawer.fillBorderedCapsule( g, 4, screenHeight - 14, EventData.maxPower + 4, 10, 0, 0, 2, 3 );
        Drawer.fillRectColor( g, 6, screenHeight - 12, EventData.powerLevel, 6, 0 );
    }

    private static void drawRanking( Graphics g )
    {
        int cx = screenWidth / 2;
        int top = Graphics.HCENTER | Graphics.TOP;
        int k = rankCategory;
        textFont.drawString( g, rankTitles[k], cx, 2, top );
        Drawer.fillArrowLeft( g, 4, 4, 6, 0 );
        Drawer.fillArrowRight( g, screenWidth - 11, 4, 6, 0 );
        // Draws rankCount rows from the chosen table, 14 pixels apart. rankCount must not exceed
        // 10, the size of the tables.
        for( int j = 0 ; j < rankCount ; j++ )
        {
            textFont.drawString( g, (j + 1) + " " + rankNames[k][j], 4, 20 + j * 14, 0 );
            textFont.drawString( g, "" + rankScores[k][j], screenWidth - 4, 20 + j * 14, Graphics.RIGHT | Graphics.TOP );
        }
        textFont.drawString( g, "YOU " + playerRanks[k] + " OF " + rankInfo[k], cx, screenHeight - 14, top );
    }

    private static void drawSmallText( Graphics g, String s, int y )
    {
        int x = (screenWidth - Drawer.measureText( s )) / 2;
        for( int i = 0 ; i < s.length() ; i++ )
        {
            int glyph = Drawer.glyphIndex( s.charAt( i ) );
            // 99 marks a space: nothing is drawn and x advances 3 pixels instead of a glyph's 6,
            // so "Hi you" measures 33.
            if( glyph == 99 )
            {
                x += 3;
                continue;
            }
            // characters outside the plain table come from the accent strip of the language
            Image strip = smallFont[Drawer.lastCharKnown ? 0 : languageCode];
            // Glyphs are 6 pixels wide and sit side by side in the strip, glyph n at column n * 6.
            Drawer.drawImageClipped( g, strip, x, y, 6, strip.getHeight(), glyph * 6, 0 );
            x += 6;
        }
    }
}
