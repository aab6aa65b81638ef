/*
 * All tests share one game started once for the class, so each returns to the menu at its end and
 * resets the menu state it relies on. Input goes through Phone onto the host's event thread, and
 * the checks read either shared GameCanvas fields or pixels of a fresh paint. Battle outcomes are
 * waited for, because acts finish only as the repaint thread paints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu, the map, the battle and the music switch, as the phone's keys and taps reach them.
 */
public class GameControllerTest {

    /**
     * Phone key codes as the canvas receives them; keyPressed turns them into 1 to 7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
    /**
     * Colour of the background tile at the checked pixels; seeing it means nothing is drawn there.
     */
    static final int TILE = 0x2f6f3f;

    static GameController game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
    }

    @Test
    public void menuKeysMoveScrollAndSelect() throws Exception {
        ListMenu menu = game.menu;
        // Resets the menu so this test does not depend on what others left behind.
        Phone.run(() -> menu.cursor = menu.scrollOffset = 0);
        // Four items on three rows: the scrollbar's track is drawn right of the items.
        assertEquals(0x602108, Phone.rgb(Phone.draw(), 165, 190));
        Phone.key(DOWN);
        // '8' moves down like DOWN, so two steps bring the cursor from 0 to 2.
        Phone.key('8');
        assertEquals(2, menu.cursor);
        Phone.key(DOWN);
        assertEquals(3, menu.cursor);
        assertEquals(1, menu.scrollOffset);
        Phone.key(DOWN);
        // Down from the last item wraps to the first and scrolls back to the top.
        assertEquals(0, menu.cursor);
        assertEquals(0, menu.scrollOffset);
        Phone.key(UP);
        assertEquals(3, menu.cursor);
        assertEquals(1, menu.scrollOffset);
        // '2' moves up like UP: 3, then 2, then 1.
        Phone.key('2');
        Phone.key('2');
        assertEquals(1, menu.cursor);
        Phone.key(FIRE);
        assertEquals(GameController.BATTLE, GameCanvas.screenMode);
        Phone.key(RIGHT_SOFT);
        assertEquals(GameController.MENU, GameCanvas.screenMode);
        // '5' selects like FIRE.
        Phone.key('5');
        assertEquals(GameController.BATTLE, GameCanvas.screenMode);
        Phone.key(RIGHT_SOFT);
    }

    @Test
    public void menuTapsScrollAndSelect() throws Exception {
        ListMenu menu = game.menu;
        Phone.run(() -> menu.cursor = menu.scrollOffset = 0);
        // The track below the thumb scrolls down, above it up.
        Phone.tap(170, 190);
        assertEquals(1, menu.scrollOffset);
        Phone.tap(170, 130);
        assertEquals(0, menu.scrollOffset);
        Phone.tap(170, 190);
        // The first row now shows Battle: one tap moves the cursor there, a second selects it.
        Phone.tap(100, 148);
        assertEquals(1, menu.cursor);
        assertEquals(GameController.MENU, GameCanvas.screenMode);
        Phone.tap(100, 148);
        assertEquals(GameController.BATTLE, GameCanvas.screenMode);
        Phone.key(RIGHT_SOFT);
    }

    @Test
    public void mapHeroWalksTurnsStaysOnScreenAndBouncesWhenTapped() throws Exception {
        Phone.run(() -> game.listItemSelected(game.menu, 0));
        AnimatedSprite hero = game.hero;
        assertEquals(GameController.MAP, GameCanvas.screenMode);
        assertEquals(108, hero.posX);
        assertEquals(144, hero.posY);
        // Each step moves 4 px.
        Phone.key(RIGHT);
        assertEquals(112, hero.posX);
        assertEquals(4, hero.facing);
        Phone.key(UP);
        assertEquals(140, hero.posY);
        assertEquals(3, hero.facing);
        Phone.key(DOWN);
        assertEquals(144, hero.posY);
        assertEquals(1, hero.facing);
        Phone.key(LEFT);
        assertEquals(108, hero.posX);
        assertEquals(2, hero.facing);
        for (int i = 0; i < 100; i++) {
            Phone.key(LEFT);
            Phone.key(UP);
        }
        // A hundred steps towards the corner stop at the screen edges: 0 and 0, then 240 - 24 and
        // 320 - 32.
        assertEquals(0, hero.posX);
        assertEquals(0, hero.posY);
        for (int i = 0; i < 100; i++) {
            Phone.key(RIGHT);
            Phone.key(DOWN);
        }
        assertEquals(240 - 24, hero.posX);
        assertEquals(320 - 32, hero.posY);

        Phone.tap(10, 10);
        assertEquals(0, hero.bubbleTimer);
        // A tap bounces the hero once: its feet leave the ground for a few draws, then land.
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        StringBuilder feet = new StringBuilder();
        Phone.run(() -> {
            // The tap and the six paints run in one event-thread call, so the repaint thread
            // cannot paint in between.
            game.pointerPressed(hero.posX + 12, hero.posY + 16);
            for (int i = 0; i < 6; i++) {
                game.paint(screen.getGraphics());
                // Tile colour under the feet means the sprite has left the ground there.
                feet.append(Phone.rgb(screen, hero.posX + 1, hero.posY + 31) == TILE ? '^' : '_');
            }
        });
        // Expected pattern: on the ground, then up for some draws, then landed.
        assertTrue(feet.toString(), feet.toString().matches("_+\\^+_+"));
        assertTrue(hero.bubbleTimer > 0);
        assertEquals(0xf0e498, Phone.rgb(Phone.draw(), hero.posX + 12, hero.posY - 8));

        Phone.key(RIGHT_SOFT);
        assertEquals(GameController.MENU, GameCanvas.screenMode);
    }

    @Test
    public void battleActorsActOnTheirTargetsAndLeavingStopsTheTune() throws Exception {
        Phone.run(() -> game.listItemSelected(game.menu, 1));
        assertEquals(GameController.BATTLE, GameCanvas.screenMode);
        assertEquals(1, GameCanvas.musicPlayer.playing);
        assertEquals(60, GameCanvas.hp[1]);
        assertEquals(60, GameCanvas.hp[7]);

        Phone.key(DOWN);
        assertEquals(1, GameCanvas.allyTarget);
        assertTrue(GameCanvas.allies[1].showMarker);
        assertFalse(GameCanvas.allies[0].showMarker);
        Phone.key(RIGHT);
        assertEquals(1, GameCanvas.enemyTarget);

        Phone.run(() -> {
            // Pressed inside run, so the asserts see the act before any paint can end it.
            game.keyPressed(FIRE);
            assertSame(GameCanvas.allies[1], game.acting);
            assertTrue(GameCanvas.allies[1].acting);
            assertTrue(GameCanvas.enemies[1].beingHit);
        });
        // The archer's 12 hits the wolf, then the wolf's 10 answers the archer.
        Phone.waitFor(() -> GameCanvas.hp[1] < 60);
        Phone.run(() -> {
            assertNull(game.acting);
            assertFalse(GameCanvas.enemyTurn);
            assertFalse(GameCanvas.allies[1].beingHit);
            assertFalse(GameCanvas.enemies[1].beingHit);
            // 60 - 12 = 48 for the wolf and 60 - 10 = 50 for the archer.
            assertEquals(48, GameCanvas.hp[7]);
            assertEquals(50, GameCanvas.hp[1]);
            assertEquals("Wolf hits Archer for 10", GameCanvas.message);
        });

        Phone.key(RIGHT_SOFT);
        assertEquals(GameController.MENU, GameCanvas.screenMode);
        assertEquals(0, GameCanvas.musicPlayer.playing);
    }

    @Test
    public void allyTakesItsWeakenedPoseAtAFifthOfItsHp() throws Exception {
        Phone.run(() -> game.listItemSelected(game.menu, 1));
        // With 60 hp a fifth is 12, so 13 keeps animation 0 and 12 switches to animation 2.
        Phone.run(() -> GameCanvas.hp[0] = 13);
        Phone.draw();
        assertEquals(0, animation(GameCanvas.allies[0]));
        Phone.run(() -> GameCanvas.hp[0] = 12);
        Phone.draw();
        assertEquals(2, animation(GameCanvas.allies[0]));
        Phone.key(RIGHT_SOFT);
    }

    @Test
    public void fallenActorsNoLongerActAndAFallenEnemyVanishes() throws Exception {
        Phone.run(() -> game.listItemSelected(game.menu, 1));
        // The knight's 15 fells the goblin, which does not answer.
        Phone.run(() -> GameCanvas.hp[6] = 15);
        Phone.key(FIRE);
        Phone.waitFor(() -> GameCanvas.hp[6] == 0);
        Phone.run(() -> {
            assertNull(game.acting);
            assertFalse(GameCanvas.enemyTurn);
            assertEquals(60, GameCanvas.hp[0]);
            assertEquals(3, animation(GameCanvas.enemies[0]));
            // Fire on a fallen enemy starts nothing.
            game.keyPressed(FIRE);
            assertNull(game.acting);
        });
        Phone.waitFor(() -> {
            try {
                // Waits until the spot where the fallen goblin stood shows the background again.
                return Phone.rgb(Phone.draw(), 50, 145) == TILE;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The wolf's answer fells the monk, who then no longer acts.
        Phone.key(UP);
        Phone.key(RIGHT);
        // 10 hp, so the wolf's answer of 10 fells the monk.
        Phone.run(() -> GameCanvas.hp[2] = 10);
        // The monk falls where it stood.
        Actor monk = GameCanvas.allies[2];
        int body = Phone.rgb(Phone.draw(), monk.screenX - 8, monk.screenY - 4);
        assertTrue(body != TILE);
        Phone.key(FIRE);
        Phone.waitFor(() -> GameCanvas.hp[2] == 0);
        // The monk's pixel is unchanged, so it falls where it stood.
        assertEquals(body, Phone.rgb(Phone.draw(), monk.screenX - 8, monk.screenY - 4));
        Phone.run(() -> {
            assertNull(game.acting);
            // Only the monk's hit landed on the wolf: 60 - 10 = 50.
            assertEquals(50, GameCanvas.hp[7]);
            assertEquals(3, animation(GameCanvas.allies[2]));
            game.keyPressed(FIRE);
            assertNull(game.acting);
        });
        Phone.key(RIGHT_SOFT);
    }

    @Test
    public void soundItemSwitchesTheMusicOffAndOn() throws Exception {
        Phone.run(() -> game.listItemSelected(game.menu, 2));
        assertEquals(0, MusicPlayer.volume);
        Phone.run(() -> game.listItemSelected(game.menu, 2));
        assertEquals(100, MusicPlayer.volume);
    }

    /**
     * Reads the actor's private sprite field by reflection to get its current animation.
     */
    private static int animation(Actor actor) {
        try {
            java.lang.reflect.Field sprite = Actor.class.getDeclaredField("sprite");
            sprite.setAccessible(true);
            return ((Sprite) sprite.get(actor)).animation;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
