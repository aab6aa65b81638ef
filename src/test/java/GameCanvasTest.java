/*
 * Each test calls GameCanvas's static helpers directly, after Phone.start has brought up the whole
 * game once for the class. The setVar helper writes straight into varValues at the index
 * findVarIndex gives, so later variable lookups read the values it stores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GameCanvas's helpers for scripts, text, random picks, tables and images, on a GameCanvas that
 * the started game has built, so that the variable hashes are filled.
 */
public class GameCanvasTest {

    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
    }

    private static void setVar(String name, int value) {
        GameCanvas.varValues[GameCanvas.findVarIndex(name)] = value;
    }

    @Test
    public void scriptParametersAndVariables() {
        // Parameter 1 is the first comma-separated field after the space that follows the command;
        // an index past the last field, or a line with no fields, gives null.
        assertEquals("5", GameCanvas.getParam("m 5,ark3,true", 1));
        assertEquals("ark3", GameCanvas.getParam("m 5,ark3,true", 2));
        assertNull(GameCanvas.getParam("m 5,ark3,true", 5));
        assertNull(GameCanvas.getParam("m", 1));

        // The name lookup ignores case: ARK3, ark3 and Ark3 all find index 4.
        assertEquals(4, GameCanvas.findVarIndex("ARK3"));
        assertEquals(-1, GameCanvas.findVarIndex("nosuch"));
        setVar("ark3", 7);
        assertEquals(7, GameCanvas.getVarValue("Ark3"));
        // A field naming a variable yields that variable's value, and a number is parsed; anything
        // else, or a missing field, gives 0.
        assertEquals(7, game.getIntParam("m 5,ARK3", 2));
        assertEquals(5, game.getIntParam("m 5,ARK3", 1));
        assertEquals(0, game.getIntParam("m x9", 1));
        assertEquals(0, game.getIntParam("m 5", 3));

        // Only the word true counts as true, in any case; yes and a missing field give false.
        assertTrue(game.getBoolParam("m 5,TRUE", 2));
        assertFalse(game.getBoolParam("m 5,yes", 2));
        assertFalse(game.getBoolParam("m 5", 2));

        GameCanvas.labels = new Vector();
        GameCanvas.labels.addElement("start:");
        GameCanvas.labels.addElement("loop:");
        // The match is reported through matchIndex, and a miss leaves the previous value there, 1
        // from LOOP.
        GameCanvas.findLabelIndex("LOOP");
        assertEquals(1, GameCanvas.matchIndex);
        GameCanvas.findLabelIndex("nosuch");
        assertEquals(1, GameCanvas.matchIndex);
    }

    @Test
    public void conditionsCompareVariablesWithNumbersAndVariables() {
        setVar("ark1", 3);
        setVar("ark2", 5);
        // With ark1 3 and ark2 5 the cases show ! as not equal, ] as at least and [ as at most; a
        // bare name with no operator fails.
        String[] holding = {"ark1<4", "ark1=3", "ark1>2", "ark1!4", "ark1]3", "ark1[3", "ark1<ark2",
                "ark1=3 && ark2=5", "ark1=4 || ark2=5"};
        String[] failing = {"ark1<3", "ark1=4", "ark1>3", "ark1!3", "ark1]4", "ark1[2", "ark2<ark1",
                "ark1=3 && ark2=4", "ark1=4 || ark2=4", "ark1"};
        for (String condition : holding) {
            assertTrue(condition, game.evaluateCondition(condition));
        }
        for (String condition : failing) {
            assertFalse(condition, game.evaluateCondition(condition));
        }
    }

    @Test
    public void textWrapsDecodesAndReadsInts() throws Exception {
        int x = GameCanvas.smallFont.charWidth('x');
        // At a width of three x's the text breaks into lines of two.
        assertArrayEquals(new String[] {"xx", "xx", "xx"}, GameCanvas.wrapText("xxxxxx", 3 * x));
        // A newline always breaks, even when the width would fit the whole text.
        assertArrayEquals(new String[] {"ab", "cd"}, GameCanvas.wrapText("ab\ncd", 1000));

        byte[] utf8 = "a\u00e9\u4e2d\u6587abc".getBytes("UTF-8");
        assertEquals("a\u00e9\u4e2d\u6587abc", GameCanvas.decodeUtf8(utf8, 0, utf8.length));
        assertEquals("hello", GameCanvas.decodeUtf8("hello".getBytes("UTF-8"), 0, 5));

        // Four bytes are read big-endian: 1 * 256 + 2 = 258.
        assertEquals(258, GameCanvas.readInt(new byte[] {0, 0, 1, 2}));
        assertEquals(0x010000FF, GameCanvas.readInt(new byte[] {1, 0, 0, (byte) 0xFF}));
    }

    @Test
    public void randomPicksFollowTheirWeightsAndBounds() {
        // A fixed seed keeps the counts repeatable.
        GameCanvas.random = new Random(7);
        int[] counts = new int[3];
        for (int i = 0; i < 100000; i++) {
            // Weights are out of 10000, so 5000, 3000 and 2000 should pick the indexes about half,
            // three tenths and a fifth of the time.
            counts[GameCanvas.pickWeightedIndex(new int[] {5000, 3000, 2000})]++;
        }
        assertEquals(50000, counts[0], 2000);
        assertEquals(30000, counts[1], 2000);
        assertEquals(20000, counts[2], 2000);
        // Weights short of 10000 leave the rest to the last index.
        int last = 0;
        for (int i = 0; i < 10000; i++) {
            // Index 0 takes 1000 of 10000 and index 1 the remaining 9000, so 10000 picks sum to
            // about 9000.
            last += GameCanvas.pickWeightedIndex(new int[] {1000, 1000});
        }
        assertEquals(9000, last, 500);
        assertEquals(0, GameCanvas.pickWeightedIndex(null));

        boolean[] seen = new boolean[7];
        for (int i = 0; i < 1000; i++) {
            // The upper bound is exclusive: 3 to 6 appear and 7, which would overflow the array,
            // never does.
            seen[GameCanvas.randomInRange(3, 7)] = true;
        }
        assertArrayEquals(new boolean[] {false, false, false, true, true, true, true}, seen);
        assertEquals(5, GameCanvas.randomInRange(5, 5));
        // A maximum not above the minimum returns the minimum.
        assertEquals(5, GameCanvas.randomInRange(5, 2));

        for (int i = 0; i < 1000; i++) {
            assertFalse(GameCanvas.rollChance(0));
            assertTrue(GameCanvas.rollChance(10000));
        }
    }

    @Test
    public void levelTables() {
        assertEquals(6, GameCanvas.getLevelValue(2, -1));
        assertEquals(5, GameCanvas.getLevelValue(2, 0));
        assertEquals(0, GameCanvas.getLevelValue(9, 0));

        // Bytes 76 and 77 hold 0x01F4, which is 500, and the test expects them at (1, 2): two
        // header bytes and then 37 two-byte entries, as with rows of 35.
        GameCanvas.levelLayoutA = new byte[2 + 2 * 35 * 2];
        GameCanvas.levelLayoutA[76] = 0x01;
        GameCanvas.levelLayoutA[77] = (byte) 0xF4;
        assertEquals(500, GameCanvas.getLevelTileA(1, 2));
        assertEquals(0, GameCanvas.getLevelTileA(1, 1));
    }

    @Test
    public void splitImageCutsTilesAndClearsTheBlankColour() throws Exception {
        // A blank 16x16 sheet with its left 8 columns red.
        Image sheet = Image.createImage(16, 16);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 8, 16);
        // The 16x16 sheet gives four tiles in row order, so tiles 0 and 2 are the red left column;
        // the blank ones read back as 0, not opaque.
        Image[] tiles = GameCanvas.splitImage(sheet, 8, 8);
        assertEquals(4, tiles.length);
        int[] pixel = new int[1];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].getRGB(pixel, 0, 1, 4, 4, 1, 1);
            assertEquals("tile " + i, i % 2 == 0 ? 0xFFFF0000 : 0, pixel[0]);
        }

        // A blank 20x16 sheet, 4 spare pixels on the right, with its bottom-left 8x8 square red.
        sheet = Image.createImage(20, 16);
        g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 8, 8, 8);
        // The 4 spare columns on the right are dropped, so there are still two tiles per row and
        // the red bottom-left square is tile 2.
        tiles = GameCanvas.splitImage(sheet, 8, 8);
        assertEquals(4, tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].getRGB(pixel, 0, 1, 4, 4, 1, 1);
            assertEquals("tile " + i + " of the wider sheet", i == 2 ? 0xFFFF0000 : 0, pixel[0]);
        }
    }
}
