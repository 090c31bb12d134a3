import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitFromTheMenuEndsTheMidlet()
    {
        GolfSuperstars midlet = TestGame.start( true );
        // Two DOWN presses select EXIT; the test passes once this midlet is no longer current.
        TestGame.press( TestGame.DOWN, TestGame.DOWN, TestGame.FIRE );
        TestGame.waitFor( () -> MIDletBridge.getCurrentMIDlet() != midlet );
    }
}
