import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest
{
    @Test
    public void unpaidShowsTheNotBoughtScreenAndNoGame()
    {
        GolfSuperstars midlet = TestGame.start( false );
        assertNull( midlet.display );
        TestGame.waitFor( () -> Display.getDisplay( midlet ).getCurrent() instanceof Form );
        assertEquals( 0, GameCore.screenWidth );
    }
}
