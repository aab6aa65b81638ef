/*
 * The constructor loads the shared art and two data files into GameCanvas's fields, builds the
 * main menu and starts a thread that only requests a repaint every tickInterval ms. Key and
 * pointer events go by the shared screenMode to the menu, the map handlers or the battle handlers.
 * A battle exchange spans several calls: fire calls startAct, each paint draws the acting actor's
 * overlay, and once that overlay reports finished, paint itself calls endAct, which applies the
 * damage and may start the enemy's answer. Battle state (hp, allies, enemies, both target indexes,
 * enemyTurn, message) sits in static fields shared with GameCanvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas the player sees. It loads the shared art and tables, then shows the main menu, the
 * map or the battle, as screenMode says, and repaints every tickInterval ms.
 */
public class GameController extends GameCanvas implements Runnable
{

    /**
     * Values of GameCanvas.screenMode; keyPressed, pointerPressed and paint each switch on them.
     */
    static final int MENU = 0;
    static final int MAP = 1;
    static final int BATTLE = 2;

    /**
     * Slot order for drawing the battle actors, so that each pair is painted back to front; see
     * paint.
     */
    private static final int PAINT_ORDER[] = {1, 0, 2};

    /**
     * Set by the constructor so that code holding no reference, such as the tests' Phone helper,
     * can reach the running canvas.
     */
    static GameController instance;

    private GameMIDlet midlet;

    ListMenu menu;

    /**
     * The walking sprite of the map.
     */
    AnimatedSprite hero;

    /**
     * The battle actor whose act runs, and the one it acts on; acting is null between acts.
     */
    Actor acting;
    /**
     * Kept for the whole act so that endAct, called later from paint, knows whom to damage and who
     * answers.
     */
    Actor target;

    public GameController(GameMIDlet midlet)
    {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        detectTransparentColor();
        borderImages = splitImage(loadImage("/border.png"), 8, 8);
        frameImages = splitImage(loadImage("/frame.png"), 8, 8);
        scrollArrows = splitImage(loadImage("/arrows.png"), 8, 8);
        tileImage = loadImage("/tile.png");
        bubbleImage = loadImage("/bubble.png");
        markerImage = loadImage("/marker.png");
        spriteData = readResource("/sprite.dat");
        actorData = readResource("/actor.dat");
        this.menu = new ListMenu("Main menu", menuTexts, 0, 0, 3, 1, 100);
        this.menu.centerHorizontally();
        this.menu.centerVertically();
        // The repaint loop starts last, after the art and the menu that paint draws are in place.
        new Thread(this).start();
    }

    private static byte[] readResource(String path)
    {
        // Reads one byte at a time until read returns -1; an IOException ends the read, and the
        // bytes gathered so far are returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            InputStream in = GameController.class.getResourceAsStream(path);
            int b;
            while ((b = in.read()) != -1)
            {
                out.write(b);
            }
            in.close();
        } catch (IOException e)
        {
        }
        return out.toByteArray();
    }

    public void run()
    {
        // Never returns. Battle acts advance in paint, so this loop is also what drives endAct; an
        // interrupt only cuts one sleep short.
        while (true)
        {
            repaint();
            try
            {
                Thread.sleep(tickInterval);
            } catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Negative phone codes (-1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the soft keys)
     * become 1 to 7; digits are handed on as they come.
     */
    protected void keyPressed(int keyCode)
    {
        // Only negative codes are negated, so digit characters such as '8' (56) reach the menu
        // unchanged.
        int key = keyCode < 0 ? -keyCode : keyCode;
        switch (screenMode)
        {
            case MENU:
                this.menu.keyPressed(key);
                break;
            case MAP:
                mapKeyPressed(key);
                break;
            case BATTLE:
                battleKeyPressed(key);
                break;
        }
    }

    protected void pointerPressed(int x, int y)
    {
        // Taps during a battle are ignored, and on the map only a tap inside the hero counts.
        if (screenMode == MENU)
        {
            this.menu.pointerPressed(x, y);
        } else if (screenMode == MAP && this.hero.contains(x, y))
        {
            this.hero.startBounce(1);
            // Starts the bubble's countdown; a tap outside the hero leaves it at zero.
            this.hero.bubbleTimer = 20;
        }
    }

    public void listItemSelected(ListMenu list, int index)
    {
        switch (index)
        {
            case 0:
                this.hero = new AnimatedSprite(null, 0, 0);
                // Centres the new hero: on a 240x320 screen with a 24x32 frame, (240 - 24) / 2 =
                // 108 and (320 - 32) / 2 = 144.
                this.hero.posX = this.hero.scrollX = (screenWidth - this.hero.frameWidth) / 2;
                this.hero.posY = this.hero.scrollY = (screenHeight - this.hero.frameHeight) / 2;
                screenMode = MAP;
                break;
            case 1:
                startBattle();
                break;
            case 2:
                // Toggles between silent and full volume from the shared MusicPlayer.volume: 0
                // goes to 100, any other value to 0.
                musicPlayer.setVolume(MusicPlayer.volume == 0 ? 100 : 0);
                break;
            case 3:
                // destroyApp stops the music before notifyDestroyed tells the platform the MIDlet
                // is done.
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
                break;
        }
    }

    /**
     * The keys give 1 up, 2 down, 3 left and 4 right; the sprite takes 1 up, 2 right, 3 down and
     * 4 left. The right soft key goes back to the menu.
     */
    private void mapKeyPressed(int key)
    {
        if (key >= 1 && key <= 4)
        {
            // Indexed by key: 1 (up) gives 1, 2 (down) gives 3, 3 (left) gives 4, 4 (right) gives
            // 2; index 0 is never read.
            int dir = new int[]{0, 1, 3, 4, 2}[key];
            this.hero.setDirectionFromKey(dir);
            // The limits keep the whole frame on screen: with a 24x32 frame on 240x320, x stays in
            // 0..216 and y in 0..288.
            this.hero.move(dir, 0, 0, screenWidth - this.hero.frameWidth, screenHeight - this.hero.frameHeight);
        } else if (key == 7)
        {
            screenMode = MENU;
            // The map sprite's image is dropped on leaving; choosing the map again builds a new
            // hero.
            this.hero.releaseImage();
        }
    }

    private void startBattle()
    {
        for (int slot = 0; slot < 3; slot++)
        {
            allies[slot] = new Actor(slot, slot, 10);
            allies[slot].placeAt(slot);
            enemies[slot] = new Actor(6 + slot, slot, 10);
            enemies[slot].placeAt(slot);
        }
        // Every hp entry is reset, not only those of the six actors placed above, so each battle
        // starts at full health.
        for (int type = 0; type < hp.length; type++)
        {
            hp[type] = maxHp[type];
        }
        enemyTurn = false;
        battlePhase = 0;
        allyTarget = 0;
        enemyTarget = 0;
        // The marker starts on ally 0 to match allyTarget 0.
        allies[0].showMarker = true;
        this.acting = null;
        message = "";
        playDefaultMusic();
        screenMode = BATTLE;
    }

    /**
     * Up and down choose the acting ally, left and right the enemy it targets, fire starts the
     * exchange; none of them while an act runs. The right soft key leaves the battle.
     */
    private void battleKeyPressed(int key)
    {
        if (key == 7)
        {
            screenMode = MENU;
            stopMusic();
            // Every actor is disposed; startBattle builds fresh ones for the next battle.
            for (int slot = 0; slot < 3; slot++)
            {
                allies[slot].dispose();
                enemies[slot].dispose();
            }
            return;
        }
        // While an act runs the selection is frozen, so it cannot change in the middle of an
        // exchange.
        if (this.acting != null)
        {
            return;
        }
        switch (key)
        {
            case 1:
            case 2:
                allies[allyTarget].showMarker = false;
                // Adding 2 mod 3 steps back one slot: up from slot 0 goes to 2, down from slot 2
                // goes to 0.
                allyTarget = (allyTarget + (key == 1 ? 2 : 1)) % 3;
                allies[allyTarget].showMarker = true;
                break;
            case 3:
            case 4:
                enemyTarget = (enemyTarget + (key == 3 ? 2 : 1)) % 3;
                setMessage(enemies[enemyTarget].name);
                break;
            case 5:
                // Both the chosen ally and the chosen enemy need hp left; fire with either one
                // fallen does nothing.
                if (hp[allies[allyTarget].type] > 0 && hp[enemies[enemyTarget].type] > 0)
                {
                    startAct(allies[allyTarget], enemies[enemyTarget]);
                }
                break;
        }
    }

    private void startAct(Actor actor, Actor target)
    {
        this.acting = actor;
        this.target = target;
        actor.acting = true;
        actor.setEffect(0);
        // Cleared again in endAct.
        target.beingHit = true;
        target.shake(2);
    }

    /**
     * Takes the act's damage from the target; an enemy left standing then answers the ally.
     */
    private void endAct()
    {
        Actor actor = this.acting;
        // Cleared first because startAct below may set it again for the answer.
        this.acting = null;
        actor.release();
        this.target.beingHit = false;
        // Damage is clamped at 0; for example 15 hp less a hit of 15 gives 0, which starts the
        // fall below.
        hp[this.target.type] = Math.max(0, hp[this.target.type] - actor.damage);
        setMessage(actor.name + " hits " + this.target.name + " for " + actor.damage);
        if (hp[this.target.type] == 0)
        {
            this.target.playFallAnim();
        }
        // Alternates turns: after an ally's act enemyTurn was false, so it turns true only if the
        // target still stands, and the roles swap; after the answer it was true, so it turns false
        // and the exchange ends. For example the archer takes the wolf from 60 to 48, the wolf
        // answers and takes the archer from 60 to 50, and the exchange stops there.
        enemyTurn = !enemyTurn && hp[this.target.type] > 0;
        if (enemyTurn)
        {
            startAct(this.target, actor);
        }
    }

    protected void paint(Graphics g)
    {
        // The tile fills the whole screen first, as the background in every mode.
        tileImage(g, null, 0, 0, screenWidth, screenHeight);
        switch (screenMode)
        {
            case MENU:
                this.menu.draw(g);
                break;
            case MAP:
                this.hero.draw(g, 0, 0);
                break;
            case BATTLE:
                // Back to front: slot 1 stands highest on screen, slot 2 lowest.
                for (int i = 0; i < 3; i++)
                {
                    // The ally and the enemy of one slot are drawn together, slot by slot in
                    // PAINT_ORDER.
                    paintActor(g, allies[PAINT_ORDER[i]]);
                    paintActor(g, enemies[PAINT_ORDER[i]]);
                }
                if (this.acting != null)
                {
                    this.acting.paintOverlay(g);
                    // endAct runs inside paint, so an exchange only advances as often as the
                    // canvas is painted.
                    if (this.acting.finished)
                    {
                        endAct();
                    }
                }
                drawShadowedText(g, message, 4, 4, colorBlack, colorWhite, true);
                break;
        }
    }

    private void paintActor(Graphics g, Actor actor)
    {
        // A fallen actor keeps drawing its animation, which endAct set with playFallAnim; a
        // standing acting actor is skipped here because paintOverlay draws it after all the
        // others.
        if (hp[actor.type] == 0)
        {
            actor.drawAnimation(g);
        } else if (actor != this.acting)
        {
            actor.paint(g);
        }
    }
}
