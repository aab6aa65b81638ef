import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animation an Actor plays: a sheet of equal frames, and an .asp file of big-endian shorts
 * giving the frame width, the frame height, the animation count, then each animation's first
 * frame in the sheet and its frame count.
 */
public final class Sprite {

    int frame;

    int[][] animations;

    int animation;

    private int frameWidth;

    private int frameHeight;

    private int columns;

    private Image image;

    public Sprite(final String aspPath, final String imagePath) {
        try {
            final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(aspPath));
            this.frameWidth = in.readShort();
            this.frameHeight = in.readShort();
            this.animations = new int[in.readShort()][2];
            for (int a = 0; a < this.animations.length; ++a) {
                this.animations[a][0] = in.readShort();
                this.animations[a][1] = in.readShort();
            }
            in.close();
        } catch (final IOException e) {
        }
        this.image = GameCanvas.loadImage(imagePath);
        this.columns = this.image.getWidth() / this.frameWidth;
    }

    /**
     * Selects animation a and rewinds it to its first frame.
     */
    public final void setAnimation(final int a) {
        this.animation = a;
        this.frame = 0;
    }

    public final int frameCount() {
        return this.animations[this.animation][1];
    }

    /**
     * Steps to the next frame, back to the first after the last.
     */
    public final void nextFrame() {
        if (++this.frame >= this.frameCount()) {
            this.frame = 0;
        }
    }

    /**
     * Draws the current frame with its left edge at x and its bottom at y.
     */
    public final void draw(final Graphics g, final int x, final int y) {
        GameCanvas.drawSpriteFrame(g, this.image, x, y - this.frameHeight, this.frameWidth, this.frameHeight, this.animations[this.animation][0] + this.frame, this.columns, 0);
    }

    public final void release() {
        this.image = null;
    }
}
