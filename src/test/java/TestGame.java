import com.movaya.M123456;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet in the headless emulator, in this class loader, and drives it by keys. */
public class TestGame
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, BACKSPACE = -8;

    public static GameCore game;

    public static GolfSuperstars start( boolean bought )
    {
        M123456.bought = bought;
        Headless.main( new String[]{ "--usesystemclassloader", "GolfSuperstars" } );
        GolfSuperstars midlet = (GolfSuperstars)MIDletBridge.getCurrentMIDlet();
        if( bought )
        {
            waitFor( () -> midlet.display.getCurrent() instanceof GameCore && EventData.menuState == GameCore.MENU );
            game = (GameCore)midlet.display.getCurrent();
        }
        return midlet;
    }

    public static void press( int... keys )
    {
        for( int key : keys )
            game.keyPressed( key );
    }

    public static void waitFor( BooleanSupplier condition )
    {
        long end = System.currentTimeMillis() + 10000;
        while( !condition.getAsBoolean() )
        {
            assertTrue( "timed out", System.currentTimeMillis() < end );
            try
            {
                Thread.sleep( 10 );
            }
            catch( InterruptedException e )
            {
            }
        }
    }
}
