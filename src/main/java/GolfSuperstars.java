import com.movaya.M123456;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GolfSuperstars extends M123456 {

	public Display display;
    private GameCore game;
    
    protected void startApp_123456()
    {
        // The started check keeps a repeated start call from starting the game twice.
        if(!game.started)
            game.startGame();
    }

    protected void pauseApp()
    {
        game.setPaused(true);
    }

    protected void destroyApp(boolean flag)
    {
        System.out.println("------destroyApp-----");
    }

    protected void quit()
    {
        destroyApp(false);
        notifyDestroyed();
    }
    
    public void constructor_123456()
    {
        game = new GameCore(this);
        display = Display.getDisplay(this);
        display.setCurrent(game);
    }

    /**
     * The platform calls this on first start and on every resume. It only hands over to
     * tryNBuy_123456.
     */
    protected final void startApp()
	{
		super.tryNBuy_123456();
	}
}
