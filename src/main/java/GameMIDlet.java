/*
 * Builds the GameController only on the first startApp, so resuming after a pause shows the same
 * canvas again; destroyApp stops the shared music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the GameController once and shows it.
 */
public class GameMIDlet extends MIDlet
{

    private GameController controller;

    protected void startApp()
    {
        if (this.controller == null)
        {
            this.controller = new GameController(this);
        }
        Display.getDisplay(this).setCurrent(this.controller);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        GameCanvas.stopMusic();
    }
}
