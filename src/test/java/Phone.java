import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host on the 240x320 device, once per test class (each has a JVM of its own),
 * and hands keys, taps and paints to the host's event thread, where the game's own run.
 */
final class Phone {

    static GameController start() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "GameMIDlet"});
        waitFor(() -> GameController.instance != null && GameController.instance.isShown());
        return GameController.instance;
    }

    static void run(Runnable call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    static void key(int keyCode) throws Exception {
        run(() -> GameController.instance.keyPressed(keyCode));
    }

    static void tap(int x, int y) throws Exception {
        run(() -> GameController.instance.pointerPressed(x, y));
    }

    /** Paints the game once into a mutable screen-sized image. */
    static Image draw() throws Exception {
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        run(() -> GameController.instance.paint(screen.getGraphics()));
        return screen;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
