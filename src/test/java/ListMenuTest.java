import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grid menus of two columns 50 px wide at (20, 20), on the art that the started game loaded: the
 * scrollbar's column spans x 120 to 128, right of the cells' hit areas, which end at x 125.
 */
public class ListMenuTest {

    static final int TRACK = 0x602108;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void gridScrollsByRowsAndTapsBesideItScrollNothingWithoutAScrollbar() throws Exception {
        // Five items make three rows, two of them shown: the track scrolls down one row, no more.
        ListMenu grid = new ListMenu(null, new String[] {"A", "B", "C", "D", "E"}, 20, 20, 2, 2, 50);
        Phone.run(() -> grid.pointerPressed(126, 55));
        Phone.run(() -> grid.pointerPressed(126, 55));
        assertEquals(1, grid.scrollOffset);

        // Four items fill the two rows shown and an empty list has none: taps beside the cells
        // scroll nothing and throw nothing, and no scrollbar is drawn.
        ListMenu full = new ListMenu(null, new String[] {"A", "B", "C", "D"}, 20, 20, 2, 2, 50);
        Phone.run(() -> full.pointerPressed(126, 55));
        assertEquals(0, full.scrollOffset);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Phone.run(() -> full.draw(screen.getGraphics()));
        assertTrue(Phone.rgb(screen, 119, 33) != TRACK);
        ListMenu empty = new ListMenu(null, new String[0], 20, 20, 2, 2, 50);
        Phone.run(() -> empty.pointerPressed(126, 55));
    }

    @Test
    public void centredGridDrawsItsScrollbarBelowAPartialRow() throws Exception {
        ListMenu grid = new ListMenu(null, new String[] {"A", "B", "C"}, 20, 20, 1, 2, 50);
        grid.style = 1;
        Phone.run(() -> grid.keyPressed(2));
        assertEquals(1, grid.scrollOffset);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Phone.run(() -> grid.draw(screen.getGraphics()));
        assertEquals(TRACK, Phone.rgb(screen, 119, 33));
    }
}
