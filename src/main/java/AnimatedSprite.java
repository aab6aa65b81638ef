/*
 * Reads one sprite's settings from a binary table held by GameCanvas, loads its sheet image, and
 * draws one frame of it on each draw call. The constructor reads big-endian unsigned shorts in a
 * fixed order from the block for its type, so the fields must be read exactly in sequence. draw
 * advances the animation only when the position changed since the previous draw, or on every draw
 * in fixedFrame mode. It picks a sheet cell from facing and frameSequence, lifts the sprite by any
 * active bounce, overlays the bubble icon, and then records the position for the next comparison.
 * move and nudge shift the scroll and position values by speed, and contains tests the hit
 * rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{

    /**
     * 类型索引，用于读取数据块、名称和图片
     */
    int type;
    int variant;


    String name;


    /**
     * 动作模式，为 4 时 autoRepeat 为 true
     */
    int mode;
    /**
     * 宽 单位px
     */
    int frameWidth;
    /**
     * 高
     */
    int frameHeight;
    /**
     * 方向数
     */
    int directions;
    /**
     * 每个方向的帧数
     */
    private int frameCount;
    /**
     * 每次移动的步长
     */
    int speed;
    public boolean autoRepeat;
    /**
     * Counts draw calls, including those made while the sprite is invisible; resetElapsed sets it
     * back to zero.
     */
    int elapsed;


    public boolean locked = false;


    private String imagePath;


    String caption;


    int gap;


    int spacing;


    /**
     * Changed only by move, which keeps it between zero and the maxX or maxY limits, checked
     * before each step.
     */
    int scrollX;


    int scrollY;


    /**
     * Position relative to the offset given to draw; the hit rectangle and the bubble are placed
     * from it.
     */
    int posX;

    int posY;


    /**
     * A value from 1 to 4 that selects which block of frameCount cells in the sheet is used; reset
     * sets it to 1.
     */
    byte facing;

    private Image image;


    int hitX;


    int hitY;


    int hitWidth;


    int hitHeight;


    /**
     * Animation counter; draw wraps it to 0 once it passes 9999, so the modulo frame choice never
     * sees an overflow.
     */
    private int tick;


    private int frame;
    /**
     * Position at the previous draw, compared with posX and posY to tell whether the sprite moved.
     */
    private int lastX;
    private int lastY;


    /**
     * When above 0 it counts down once per visible draw while the bubble is shown; -1 keeps the
     * bubble up until changed; 0 hides it.
     */
    public int bubbleTimer;


    private int drawX;
    private int drawY;


    /**
     * x轴帧数
     */
    private int columns;
    /**
     * Cell index in the sheet, counted row-major using columns.
     */
    private int sourceFrame;
    int extra;
    /**
     * 固定帧模式下静止时使用的帧，-1 表示不使用
     */
    int forcedFrame = -1;
    /**
     * bounceState is 0 between bounces, 1 while rising and 3 while falling; bounceSteps is the
     * number of bounces still to start.
     */
    private int bounceTimer = 0;
    private byte bounceState = 0;
    private int bouncePeak = 0;
    private int bounceSteps = 0;
    /**
     * These values are shared by every sprite. With speed 5 and 2 frames each way, one bounce
     * lifts the sprite by 0, 5, 10, 5 and then 0 px over five draws.
     */
    private static byte riseSpeed = 5;
    private static byte fallSpeed = 5;
    private static byte riseFrames = 2;
    private static byte fallFrames = 2;
    /**
     * Walk cycle within one direction block; frame indexes this four-entry array, so in non-fixed
     * mode frame has to stay below 4.
     */
    private int[] frameSequence;

    public AnimatedSprite(String title, int type, int variant)
    {
        frameSequence = new int[]{0, 1, 0, 2};


        this.type = type;
        this.variant = variant;


        // A null title falls back to the stored name for this type.
        if (title == null)
        {
            this.name = GameCanvas.spriteNames[this.type];

        } else
        {
            this.name = title;
        }
        /**
         * 定位到该类型的数据块，跳过开头两个字节
         */
        this.readPos = 2 + this.type * GameCanvas.spriteRecordSize;

        /**
         * 第一个值不使用
         */
        this.readShort();

        // Each readShort advances readPos by two bytes, so this order is the record layout: one
        // skipped value, then mode, size, directions, frameCount, speed and the four hit-rectangle
        // values, 22 bytes in all.
        this.mode = this.readShort();

        this.frameWidth = this.readShort();

        this.frameHeight = this.readShort();

        this.directions = this.readShort();

        this.frameCount = this.readShort();

        this.speed = this.readShort();

        /**
         * 点击区域
         */
        this.hitX = this.readShort();

        this.hitY = this.readShort();

        this.hitWidth = this.readShort();

        this.hitHeight = this.readShort();

        this.imagePath = "/" + GameCanvas.spriteImageNames[this.type];
        if (this.mode == 4)
        {
            this.autoRepeat = true;
        }
        // columns is derived from the loaded sheet by integer division; for example, a 96 px wide
        // sheet with frameWidth 32 gives 3 columns.
        this.image = GameCanvas.loadImage(this.imagePath);

        //获取列数量，及x帧
        this.columns = this.image.getWidth() / this.frameWidth;

        // Starts the sprite visible and enabled, at the origin, facing 1.
        this.reset();
    }

    public final void releaseImage()
    {
        // After this, draw still advances the animation and the bubble but skips drawing the sheet
        // frame.
        if (this.image != null)
        {
            this.image = null;
        }
    }

    public final void resetElapsed()
    {
        this.elapsed = 0;
    }

    /**
     * Queues the given number of bounces; each one runs over five draws with the default static
     * speeds and frame counts.
     */
    public final void startBounce(int steps)
    {
        this.bounceSteps = steps;
        this.bounceState = 0;
        this.bounceTimer = 0;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 读取两个字节组成的无符号 short，高位在前
     *
     * @return 读取的值
     */
    private int readShort()
    {
        // Masking with 0xff turns the signed byte into 0 to 255; for example, bytes 0x01 and 0x2C
        // give 300.
        int i = GameCanvas.spriteData[this.readPos] & 0xff;
        this.readPos++;
        int j = GameCanvas.spriteData[this.readPos] & 0xff;
        this.readPos++;
        return (i << 8) | j;
    }

    private int readPos;
    boolean enabled;
    boolean visible;
    /**
     * 为 true 时按顺序循环播放所有帧
     */
    boolean fixedFrame;


    /**
     * 绘制精灵
     *
     * @param   graphics 画笔
     * @param   offsetX x位移
     * @param   offsetY y位移
     */
    public final void draw(Graphics graphics, int offsetX, int offsetY)
    {
        // Counted before the visibility check, so hidden sprites still accumulate elapsed.
        this.elapsed++;

        if (!this.visible)
        {
            return;
        }
        if (this.tick > 9999)
        {
            this.tick = 0;
        }

        /**
         * 位置变化时推进动画
         */
        if (this.lastX != this.posX || this.lastY != this.posY)
        {
            // A moving sprite in non-fixed mode also gets tick++ below, so tick advances by
            // animSpeed + 1 per moving draw.
            this.tick += GameCanvas.animSpeed;
        }
        if (this.fixedFrame)
        {
            this.tick++;
            // fixedFrame cycles through every frame whether or not the sprite moves; for example,
            // frameCount 6 plays 0 to 5.
            this.frame = this.tick % this.frameCount;
        }
        this.drawX = this.posX + offsetX;
        this.drawY = this.posY + offsetY;

        /**
         * 运动帧动画实现
         */
        if (this.lastX == this.posX && this.lastY == this.posY)
        {
            // Standing still shows sequence entry 0 in non-fixed mode; in fixed mode a forcedFrame
            // other than -1 overrides the frame chosen above.
            if (!this.fixedFrame)
            {
                this.frame = 0;
            }
            else if (this.forcedFrame != -1)
            {
                this.frame = this.forcedFrame;
            }
        } else
        {
            if (!this.fixedFrame)
            {
                this.tick++;
                if (this.frameCount == 3)
                {
                    // Three-frame sheets step through all four entries of the 0, 1, 0, 2 sequence.
                    this.frame = this.tick % 4;
                } else
                {
                    this.frame = this.tick % this.frameCount;
                }
            }
        }
        if (!this.fixedFrame)
        {
            // Facing f selects the block that starts at (f - 1) * frameCount; for example, facing
            // 3 with frameCount 3 and frame 3 gives 6 + 2 = 8. Any other facing keeps the previous
            // sourceFrame.
            switch (this.facing)
            {
                case 1:
                    this.sourceFrame = this.frameSequence[this.frame];
                    break;
                case 2:
                    this.sourceFrame = this.frameCount + this.frameSequence[this.frame];
                    break;
                case 3:
                    this.sourceFrame = 2 * this.frameCount + this.frameSequence[this.frame];
                    break;
                case 4:
                    this.sourceFrame = 3 * this.frameCount + this.frameSequence[this.frame];
                    break;
            }
        } else
        {
            // Fixed mode ignores facing and uses the frame number as the cell.
            this.sourceFrame = this.frame;
        }

        graphics.setColor(0);
        int bounceOffset = 0;

        /**
         * 跳动偏移：先上升再落回
         */
        if (this.bounceSteps > 0 || this.bounceState != 0)
        {
            // A bounce rises riseSpeed px per draw for riseFrames draws, then falls from
            // the peak stored in bouncePeak. bounceOffset is subtracted from y, so positive values
            // lift the sprite.
            this.bounceTimer++;
            if (this.bounceState == 0)
            {
                this.bounceSteps--;
                this.bounceState = 1;
                this.bounceTimer = 0;
            }
            if (this.bounceState == 1)
            {
                if (this.bounceTimer == riseFrames)
                {
                    this.bounceState = 3;
                    this.bouncePeak = this.bounceTimer * riseSpeed;
                    this.bounceTimer = 0;
                }
                bounceOffset += this.bounceTimer * riseSpeed;
            }
            if (this.bounceState == 3)
            {
                bounceOffset += this.bouncePeak - this.bounceTimer * fallSpeed;
                if (this.bounceTimer == fallFrames)
                {
                    this.bounceState = 0;
                    this.bounceTimer = 0;
                }
            }
        }

        if (this.image != null)
        {
            // drawSpriteFrame uses columns to locate sourceFrame within the sheet.
            GameCanvas.drawSpriteFrame(graphics, this.image, this.drawX, this.drawY - bounceOffset, this.frameWidth, this.frameHeight, this.sourceFrame, this.columns, 0);
        }

        /**
         *
         * 气泡图标
         */
        if (this.bubbleTimer > 0 || this.bubbleTimer == -1)
        {
            // Centres a 16 px bubble above the sprite; with frameWidth 32 it sits at drawX + 8 and
            // 16 px above drawY.
            int bubbleX = this.drawX + (this.frameWidth - 16) / 2;
            int bubbleY = this.drawY - 16;
            graphics.drawImage(GameCanvas.bubbleImage, bubbleX, bubbleY, 0);
            if (this.bubbleTimer > 0)
            {
                this.bubbleTimer--;
                if (this.bubbleTimer < 0)
                {
                    this.bubbleTimer = 0;
                }
            }
        }
        /**
         * 记录本帧位置，用于判断是否在移动
         */
        this.lastX = this.posX;
        this.lastY = this.posY;
    }

    /**
     * 在范围内移动
     *
     * @param   dir 1上 2右 3下 4左
     * @param   maxX x 最大值
     * @param   maxY y 最大值
     */
    public final void move(int dir, int minX, int minY, int maxX, int maxY)
    {
        // Each accepted step changes scroll by speed and moves the position through nudge by the
        // same amount. The bound is checked before the step, so scrollY can pass maxY by less than
        // speed; for example, 96 with speed 8 and maxY 100 becomes 104.
        switch (dir)
        {
            case 1:
                if (this.scrollY > 0)
                {
                    this.scrollY -= this.speed;
                    this.nudge(dir);
                    return;
                }
                break;
            case 2:
                if (this.scrollX < maxX)
                {
                    this.scrollX += this.speed;
                    this.nudge(dir);
                }
                break;
            case 3:
                if (this.scrollY < maxY)
                {
                    this.scrollY += this.speed;
                    this.nudge(dir);
                    return;
                }
                break;
            case 4:
                if (this.scrollX > 0)
                {
                    this.scrollX -= this.speed;
                    this.nudge(dir);
                    return;
                }
                break;
            default:
                break;
        }
    }


    /**
     * 按方向移动坐标
     *
     * @param   dir 1上 2右 3下 4左
     */
    public final void nudge(int dir)
    {
        // Up lowers y and left lowers x; any other dir leaves the position unchanged.
        switch (dir)
        {
            case 1:
                this.posY -= this.speed;
                return;
            case 2:
                this.posX += this.speed;
                break;
            case 3:
                this.posY += this.speed;
                return;
            case 4:
                this.posX -= this.speed;
                return;
            default:
                break;
        }
    }

    /**
     * Both edges are inclusive, so a hitWidth of 20 covers 21 px; an invisible sprite never
     * reports a hit.
     */
    public final boolean contains(int x, int y)
    {
        if (this.visible)
        {
            if (x >= this.posX + this.hitX && y >= this.posY + this.hitY && x <= this.posX + this.hitX + this.hitWidth && y <=
                    this.posY + this.hitY + this.hitHeight)
            {
                return true;
            }
            return false;
        } else
        {
            return false;
        }
    }

    /**
     * 设置朝向，超出方向数时不变
     *
     * @param   dir 1~4
     */
    public final void setDirection(int dir)
    {
        // Direction 1 is always accepted; a higher direction is ignored when the sheet has fewer
        // directions, so with directions 2, values 3 and 4 leave facing unchanged.
        switch (dir)
        {
            case 1:
                this.facing = 1;
                return;
            case 2:
                if (this.directions >= 2)
                {
                    this.facing = 2;
                    return;
                }
                break;
            case 3:
                if (this.directions >= 3)
                {
                    this.facing = 3;
                    return;
                }
                break;
            case 4:
                if (this.directions >= 4)
                {
                    this.facing = 4;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 移动方向转为朝向
     *
     * @param dir 1上 2右 3下 4左
     */
    public final void setDirectionFromKey(int dir)
    {
        // Maps up to 3, right to 4, down to 1 and left to 2, and then applies the directions limit
        // in setDirection.
        switch (dir)
        {
            default:
                return;
            case 1:
                this.setDirection(3);
                return;
            case 2:
                this.setDirection(4);
                return;
            case 3:
                this.setDirection(1);
                return;
            case 4:
                this.setDirection(2);
                return;
        }
    }

    /**
     * Does not clear tick, frame, the bubble or the bounce state.
     */
    public final void reset()
    {
        // Puts the sprite back at the origin with scroll zero, facing 1, visible, enabled and out
        // of fixed-frame mode.
        this.scrollY = 0;
        this.scrollX = 0;
        this.posY = 0;
        this.posX = 0;
        this.facing = 1;
        this.visible = true;
        this.enabled = true;
        this.fixedFrame = false;
    }
}
