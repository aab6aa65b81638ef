/*
 * Starts a battle so that music plays, goes back to the menu by setting screenMode directly, then
 * picks the exit item and checks that the music stops and that the emulator's current MIDlet
 * changes.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitItemStopsTheMusicAndEndsTheGame() throws Exception {
        GameController game = Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.run(() -> game.listItemSelected(game.menu, 1));
        // Setting the mode directly skips the battle's own exit, which would already stop the
        // music.
        Phone.run(() -> GameCanvas.screenMode = GameController.MENU);
        assertEquals(1, GameCanvas.musicPlayer.playing);
        Phone.run(() -> game.listItemSelected(game.menu, 3));
        assertEquals(0, GameCanvas.musicPlayer.playing);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
