/*
 * Stand-in for the outside try-and-buy wrapper that the MIDlet extends; the real one can't be had.
 * It answers unpaid: startApp shows a plain not-bought screen with an Exit command and never calls
 * the game's hooks. Only a test's own call may set bought.
 */
package com.movaya;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public abstract class M123456 extends MIDlet implements CommandListener {

    public static boolean bought = false;

    private boolean constructed = false;

    public abstract void constructor_123456();

    protected abstract void startApp_123456();

    protected void tryNBuy_123456()
    {
        if(!bought)
        {
            Form form = new Form("Not bought");
            form.append("This game is not bought.");
            form.addCommand(new Command("Exit", Command.EXIT, 1));
            form.setCommandListener(this);
            Display.getDisplay(this).setCurrent(form);
            return;
        }
        if(!constructed)
        {
            constructed = true;
            constructor_123456();
        }
        startApp_123456();
    }

    public void commandAction(Command c, Displayable d)
    {
        notifyDestroyed();
    }
}
