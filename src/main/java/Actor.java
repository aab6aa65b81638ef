/*
 * Builds one battle combatant from a record of big-endian 16-bit values in GameCanvas.actorData,
 * multiplies its per-scale rates by scale, and drives its sprite through a small numbered state
 * machine. paint and paintOverlay pick an attack, hit, idle or overlay animation through setState,
 * which restarts the sprite animation and fixes the draw position only when the state changes;
 * updateAndDraw then advances frames and draws at drawX/drawY. Positions come from shared
 * GameCanvas state: battlePhase, enemyTurn, allyTarget, enemyTarget and the allies and enemies
 * arrays. placeAt sets screenX/screenY, which every later position is based on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Built from one fixed-size record of GameCanvas.actorData selected by type. Types below 6 are allies
 * and stand on the right; the rest are enemies and stand on the left.
 */
public final class Actor {

    int slot;

    String name;

    int type;

    private int dataOffset;

    int posX;

    int baseX;

    private int velocityX;

    int posY;

    int baseY;

    private int velocityY;

    private int driftOffset;

    private int driftRate;

    int maxDistance;

    int height;

    private int heightRate;

    int targetX;

    private int targetRate;

    int curveX;

    private int curveRate;

    int damage;

    int cooldown;

    int range;

    int armor;

    int speed;

    int fireRate;

    int[] flagTimers;

    int ammo;

    private int ammoRate;

    int rangeY;

    private int rangeYRate;

    int attackX;

    private int attackXRate;

    int attackY;

    private int attackYRate;

    int hitWidth;

    int hitHeight;

    int anchorY;

    private int scale;

    private String spritePath;

    private Sprite sprite;

    int anchorX;

    int offsetY;

    public boolean showMarker;

    public boolean showStatus;

    private int shakeTimer;

    int recoil;

    private boolean isAlly;

    int screenX;

    int screenY;

    private int markerOffsetY;

    private int[] attackOffsetX;

    private int[] attackOffsetY;

    boolean acting;

    private boolean showEffect;

    private int blinkTick;

    public boolean paused;

    public boolean selected;

    boolean beingHit;

    private byte state;

    public boolean finished;

    private boolean animDone;

    private Image effectImage;

    private boolean active;

    private int drawX;

    private int drawY;

    private Image[] effectFrames;

    public Actor(int type, int slot, int scale) {
        this.showMarker = false;
        this.showStatus = false;
        this.isAlly = false;
        this.screenX = 0;
        this.screenY = 0;
        this.markerOffsetY = 20;
        this.attackOffsetX = new int[]{15, 0, 5};
        this.attackOffsetY = new int[]{0, -30, 35};
        this.beingHit = false;
        // 100 matches none of the states 0 to 5, so whichever animation is chosen first makes
        // setState return true and starts it.
        this.state = 100;
        this.finished = false;
        this.animDone = false;
        this.maxDistance = 1000;
        this.flagTimers = new int[7];
        this.scale = 10;
        this.paused = false;
        this.type = type;
        if (this.type < 6) {
            this.isAlly = true;
        } else {
            this.isAlly = false;
        }
        this.slot = slot;
        this.name = GameCanvas.actorNames[this.type];
        this.scale = scale;
        // Records sit after a 2-byte header, each recordSize bytes long, so the record for type 3
        // starts at byte 2 + 3 * recordSize.
        this.dataOffset = 2 + this.type * GameCanvas.recordSize;
        // The first value of the record is read and discarded only to advance dataOffset by 2; the
        // reads below must keep this exact order to match the record layout.
        this.readShort();
        this.posX = this.readShort();
        this.baseX = this.posX;
        this.velocityX = this.readShort();
        this.posY = this.readShort();
        this.baseY = this.posY;
        this.velocityY = this.readShort();
        this.driftOffset = this.readShort();
        this.driftRate = this.readShort();
        this.height = this.readShort();
        this.heightRate = this.readShort();
        this.targetX = this.readShort();
        this.targetRate = this.readShort();
        this.curveX = this.readShort();
        this.curveRate = this.readShort();
        this.attackX = this.readShort();
        this.attackXRate = this.readShort();
        this.attackY = this.readShort();
        this.attackYRate = this.readShort();
        this.damage = this.readShort();
        this.cooldown = this.readShort();
        this.range = this.readShort();
        this.armor = this.readShort();
        this.speed = this.readShort();
        this.fireRate = this.readShort();
        final int flags;
        if ((flags = this.readShort()) > 0) {
            // each set bit in the low byte starts the timer of the matching slot
            for (int bit = 0; bit < this.flagTimers.length; ++bit) {
                // The timer is (scale / 10 + 10) * 1000; with scale 20 and flags 5, bits 0 and 2
                // are set, so slots 0 and 2 get 12000 and the rest 0.
                this.flagTimers[bit] = ((flags & 255 & 1 << bit) == 1 << bit) ? (this.scale / 10 + 10) * 1000 : 0;
            }
        }
        this.ammo = this.readShort();
        this.ammoRate = this.readShort();
        this.rangeY = this.readShort();
        this.rangeYRate = this.readShort();
        this.hitWidth = this.readShort();
        this.hitHeight = this.readShort();
        this.anchorX = this.readShort();
        this.offsetY = this.readShort();
        // Two record values are read only to step over them so that anchorY lands on the right
        // offset.
        this.readShort();
        this.readShort();
        this.anchorY = this.readShort();
        this.spritePath = "/" + GameCanvas.spriteNames[this.type];
        this.sprite = new Sprite(this.spritePath + ".asp", this.spritePath + ".png");
        // Each base value grows by its rate times scale, e.g. posX 100 with velocityX 3 and scale
        // 20 becomes 160; baseX and baseY are reassigned afterwards so they hold the scaled
        // values, not the raw ones read above.
        this.posX += this.velocityX * this.scale;
        this.baseX = this.posX;
        this.posY += this.velocityY * this.scale;
        this.baseY = this.posY;
        this.driftOffset += this.driftRate * this.scale;
        this.height += this.heightRate * this.scale;
        this.targetX += this.targetRate * this.scale;
        this.curveX += this.curveRate * this.scale;
        this.attackX += this.attackXRate * this.scale;
        this.attackY += this.attackYRate * this.scale;
        this.ammo += this.ammoRate * this.scale;
        this.rangeY += this.rangeYRate * this.scale;
    }

    /**
     * offset must be 0, 1 or 2 to index the offset tables. Allies are measured from the right edge
     * and enemies from the left, so offset 0 puts an ally at screenWidth - 45 and an enemy at x
     * 45, both at y 160; offset 1 lifts either one to y 130.
     */
    public final void placeAt(final int offset) {
        this.active = false;
        if (this.isAlly) {
            this.screenX = GameCanvas.screenWidth - 60 + this.attackOffsetX[offset];
            this.screenY = 160 + this.attackOffsetY[offset];
        } else {
            this.screenX = 60 - this.attackOffsetX[offset];
            this.screenY = 160 + this.attackOffsetY[offset];
        }
    }

    /**
     * shakeTimer swings sign so the sprite jitters: after shake sets 2, this frame draws at +2 and
     * leaves 1, the next flips 1 to -1, draws at -1 and leaves 0, and then it rests.
     */
    public final void paint(final Graphics g) {
        g.setColor(GameCanvas.colorBlack);
        if (this.shakeTimer % 2 == 1) {
            this.shakeTimer = -this.shakeTimer;
        }
        if (this.isAlly) {
            if (this.acting) {
                this.playAttackAnim();
            } else if (this.beingHit) {
                // While battlePhase is not 0 an ally being hit picks no animation, so it keeps its
                // last state and draw position.
                if (GameCanvas.battlePhase == 0) {
                    this.playHitAnim();
                }
            } else {
                this.playIdleAnim();
            }
            this.drawMarker(g);
        } else {
            if (this.acting) {
                this.playAttackAnim();
            } else if (this.beingHit) {
                this.playHitAnim();
            } else {
                this.playIdleAnim();
            }
            // Enemies reset the clip to the full screen before their sprite is drawn.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (Math.abs(this.shakeTimer) > 0) {
            this.shakeTimer = Math.abs(this.shakeTimer);
            --this.shakeTimer;
        }
        this.updateAndDraw(g);
        // recoil is cleared after each paint, so a recoil value moves the sprite for one frame
        // only.
        this.recoil = 0;
    }

    /**
     * Ally not acting switches to state 5, whose animation holds on its last frame, and its
     * position is set only on the player's turn. An enemy not acting on the player's turn is drawn
     * 40 pixels left of the targeted ally.
     */
    public final void paintOverlay(final Graphics g) {
        if (this.isAlly) {
            if (this.acting) {
                this.playAttackAnim();
            } else {
                this.setState((byte) 5);
                if (!GameCanvas.enemyTurn) {
                    this.sprite.setAnimation(5);
                    this.drawX = this.screenX - this.anchorX + this.shakeTimer + this.recoil;
                    this.drawY = this.screenY;
                }
            }
        } else if (this.acting) {
            this.playAttackAnim();
        } else if (!GameCanvas.enemyTurn) {
            int index;
            // A target index outside 0 to 2 falls back to slot 0; the same guard repeats below.
            if ((index = GameCanvas.allyTarget) < 0 || index >= 3) {
                index = 0;
            }
            this.drawX = GameCanvas.allies[index].screenX - 40;
            this.drawY = GameCanvas.allies[index].screenY;
        }
        this.updateAndDraw(g);

        // showEffect is set by setEffect and cleared by release.
        if (this.showEffect) {
            if (this.isAlly) {
                // An ally's effect is not drawn during the enemy turn.
                if (GameCanvas.enemyTurn) {
                    return;
                }

                int index;
                if ((index = GameCanvas.enemyTarget) < 0 || index >= 3) {
                    index = 0;
                }

                final int x = GameCanvas.enemies[index].screenX;
                final int y = GameCanvas.enemies[index].screenY;
                // The effect is drawn 48 pixels left of and above the targeted enemy's screen
                // position, moved down by this actor's offsetY.
                GameCanvas.drawImage(g, this.effectImage, x - 48, y - 48 + this.offsetY);
            } else if (GameCanvas.enemyTurn) {
                int index;
                if ((index = GameCanvas.enemyTarget) < 0 || index >= 3) {
                    index = 0;
                }

                final int x = GameCanvas.enemies[index].screenX;
                final int y = GameCanvas.enemies[index].screenY;
                GameCanvas.drawImage(g, this.effectImage, x - this.anchorX, y + this.offsetY + 10);

            } else {
                int index;
                if ((index = GameCanvas.allyTarget) < 0 || index >= 3) {
                    index = 0;
                }

                final int x = GameCanvas.allies[index].screenX;
                final int y = GameCanvas.allies[index].screenY;
                // The 32x32 frame is drawn mirrored.
                g.drawRegion(this.effectImage, 0, 0, 32, 32, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - this.anchorX, y - 48 + this.offsetY, 0);
            }
        }
    }

    /**
     * Position is computed only when entering state 1, so drawX and drawY stay fixed for the whole
     * attack.
     */
    private void playAttackAnim() {
        if (this.setState((byte) 1)) {
            if (this.isAlly) {
                if (GameCanvas.enemyTurn) {
                    int index;
                    if ((index = GameCanvas.allyTarget) < 0 || index >= 3) {
                        index = 0;
                    }

                    this.sprite.setAnimation(1);
                    this.drawX = GameCanvas.allies[index].screenX - this.hitWidth;
                    this.drawY = GameCanvas.allies[index].screenY;
                    return;
                }

                int index;
                if ((index = GameCanvas.enemyTarget) < 0 || index >= 3) {
                    index = 0;
                }
                this.sprite.setAnimation(1);
                // Lines this actor's anchor up with the middle of the target's hit box: enemy
                // screenX 45, anchorX 20, hitWidth 40 and own anchorX 30 give 45 - 20 + 20 - 30 =
                // 15.
                this.drawX = GameCanvas.enemies[index].screenX - GameCanvas.enemies[index].anchorX + GameCanvas.enemies[index].hitWidth / 2 - this.anchorX;
                this.drawY = GameCanvas.enemies[index].screenY;
                return;
            }

            if (GameCanvas.enemyTurn) {
                int index;
                if ((index = GameCanvas.enemyTarget) < 0 || index >= 3) {
                    index = 0;
                }

                this.sprite.setAnimation(1);
                this.drawX = GameCanvas.enemies[index].screenX - GameCanvas.enemies[index].anchorX + GameCanvas.enemies[index].hitWidth;
                // Vertically the attacker stands at the target's screenY plus the target's
                // hitHeight, raised by half its own hitHeight and shifted by its own offsetY.
                this.drawY = GameCanvas.enemies[index].screenY + GameCanvas.enemies[index].hitHeight - (this.hitHeight >> 1) + this.offsetY;
            } else {
                int index;
                if ((index = GameCanvas.allyTarget) < 0 || index >= 3) {
                    index = 0;
                }

                this.sprite.setAnimation(1);
                this.drawX = GameCanvas.allies[index].screenX - 40;
                this.drawY = GameCanvas.allies[index].screenY;
            }
        }
    }

    /**
     * Position, including the shake offset at that moment, is taken only when the hit state starts
     * and is not updated while it plays.
     */
    private void playHitAnim() {
        if (this.setState((byte) 4)) {
            this.sprite.setAnimation(4);
            this.drawX = this.screenX - this.anchorX + this.shakeTimer;
            this.drawY = this.screenY;
        }
    }

    /**
     * Unlike the attack and hit animations, the idle position is recomputed every frame so shake
     * and recoil show; recoil is added for allies on the right and subtracted for enemies on the
     * left.
     */
    private void playIdleAnim() {
        if (this.isAlly) {
            // below a fifth of the maximum, the weakened animation is used
            if (GameCanvas.hp[this.type] > GameCanvas.maxHp[this.type] / 5) {
                if (this.setState((byte) 0)) {
                    this.sprite.setAnimation(0);
                }
            } else {
                if (this.setState((byte) 2)) {
                    this.sprite.setAnimation(2);
                }
            }
            this.drawX = this.screenX - this.anchorX + this.shakeTimer + this.recoil;
            this.drawY = this.screenY;
        } else {
            if (this.setState((byte) 0)) {
                this.sprite.setAnimation(0);
            }
            this.drawX = this.screenX - this.anchorX + this.shakeTimer - this.recoil;
            this.drawY = this.screenY;
        }
    }

    /**
     * Draws the marker above the hit box; blinkTick % 3 bobs it by 0, 2 or 4 pixels, and the
     * counter wraps above 1000.
     */
    public final void drawMarker(final Graphics g) {
        if (!this.showMarker && !this.showStatus) {
            return;
        }
        ++this.blinkTick;
        if (this.blinkTick > 1000) {
            this.blinkTick = 0;
        }
        GameCanvas.drawImage(g, GameCanvas.markerImage, this.screenX - this.anchorX - 5, this.screenY - (this.hitHeight >> 1) - this.markerOffsetY - 2 + 2 * (this.blinkTick % 3) - 10);
    }

    /**
     * A new shake starts only when none is running, so repeated calls during a shake do not extend
     * it.
     */
    public final void shake(final int n) {
        if (this.shakeTimer <= 0) {
            this.shakeTimer = 2;
        }
    }

    /**
     * The sheet is cut into 32x32 frames on first use; n must index one of those frames.
     */
    public final void setEffect(final int n) {
        if (this.effectFrames == null) {
            this.effectFrames = GameCanvas.splitImage(GameCanvas.loadImage("/xuehen.png"), 32, 32);
        }
        this.effectImage = this.effectFrames[n];
        this.showEffect = true;
    }

    /**
     * Clearing the frames makes the next setEffect reload the sheet.
     */
    public final void release() {
        this.finished = false;
        this.effectImage = null;
        this.acting = false;
        this.showEffect = false;
        if (this.effectFrames != null) {
            for (int i = 0; i < 3; ++i) {
                this.effectFrames[i] = null;
            }
            this.effectFrames = null;
        }
        // System.gc asks the VM to reclaim the dropped images right away.
        System.gc();
    }

    /**
     * State 3 stops at its last frame in updateAndDraw, and for an enemy it then sets animDone.
     */
    public final void playFallAnim() {
        if (this.setState((byte) 3)) {
            this.sprite.setAnimation(3);
            this.drawX = this.screenX - this.anchorX + this.shakeTimer + this.recoil;
            this.drawY = this.screenY;
        }
    }

    /**
     * Advances and draws the current animation without using updateAndDraw; an ally holds its last
     * frame, while an enemy stops being drawn once animDone is set and it is never reset.
     */
    public final void drawAnimation(final Graphics g) {
        if (this.isAlly) {
            if (this.sprite.frame < this.sprite.frameCount() - 1) {
                this.sprite.nextFrame();
            }
            this.sprite.draw(g, this.drawX, this.drawY);
        } else {
            if (this.sprite.frame < this.sprite.frameCount() - 1) {
                this.sprite.nextFrame();
            } else {
                this.animDone = true;
            }
            if (!this.animDone) {
                this.sprite.draw(g, this.drawX, this.drawY);
            }
        }
    }

    // reads a big-endian unsigned 16-bit value from the actor table
    private int readShort() {
        final byte[] data = GameCanvas.actorData;
        final int high = data[this.dataOffset] & 0xFF;
        ++this.dataOffset;
        final int low = data[this.dataOffset] & 0xFF;
        ++this.dataOffset;
        // Bytes 0x01 and 0x2C combine to 300; results range from 0 to 65535 and are never
        // negative.
        return high << 8 | low;
    }

    /**
     * Returning true only on a change lets callers set the animation and position once per entry
     * instead of restarting every frame.
     */
    private boolean setState(final byte newState) {
        if (this.state != newState) {
            this.state = newState;
            return true;
        }
        return false;
    }

    /**
     * States 0, 2 and 4 advance every frame with no end check; state 1 sets finished when its
     * frame reaches the length stored in animations[1][1] minus one; states 3 and 5 stop on their
     * last frame.
     */
    private void updateAndDraw(final Graphics g) {
        switch (this.state) {
            case 0: {
                this.sprite.nextFrame();
                break;
            }
            case 1: {
                if (this.sprite.frame < this.sprite.animations[1][1] - 1) {
                    this.sprite.nextFrame();
                } else {
                    this.finished = true;
                }
                break;
            }
            case 2: {
                this.sprite.nextFrame();
                break;
            }
            case 3: {
                if (this.sprite.frame < this.sprite.frameCount() - 1) {
                    this.sprite.nextFrame();
                } else if (!this.isAlly) {
                    this.animDone = true;
                }
                break;
            }
            case 4: {
                this.sprite.nextFrame();
                break;
            }
            case 5: {
                if (this.sprite.frame < this.sprite.frameCount() - 1) {
                    this.sprite.nextFrame();
                }
                break;
            }
        }
        this.sprite.draw(g, this.drawX, this.drawY);
    }

    /**
     * Every draw path uses sprite, so call this only once the actor will no longer be painted.
     */
    public final void dispose() {
        this.sprite.release();
        this.sprite = null;
        this.effectImage = null;
    }
}
