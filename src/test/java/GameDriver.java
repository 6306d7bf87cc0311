import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in headless MicroEmulator (record stores in memory) and drives its canvas. */
class GameDriver {

    static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, SELECT = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

    final MIDlet midlet;
    final GameCanvas canvas;
    final Image screen;
    final Display display;

    GameDriver() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/default/motorola.xml", "Beauty" });
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        canvas = (GameCanvas) waitFor(GameCanvas.class);
        // The test ticks and paints in place of the canvas's own thread, so frames are counted exactly.
        canvas.running = false;
        canvas.thread.join();
        screen = Image.createImage(128, 128);
    }

    /** Waits until the display shows the given screen, and returns it. */
    Displayable waitFor(Class screenClass) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 500 && !screenClass.isInstance(current = display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return current;
    }

    /** Ticks and paints n frames, as the canvas's own thread would. */
    void frames(final int n) {
        serially(new Runnable() {
            public void run() {
                for (int i = 0; i < n; i++) {
                    tick();
                }
            }
        });
    }

    /** One tick of the canvas's thread and the paint it asks for; only on the event thread. */
    void tick() {
        canvas.animFrame++;
        canvas.paint(screen.getGraphics());
    }

    /** Runs the action on the display's event thread, in turn with the emulator's own paints and events. */
    void serially(Runnable action) {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        final Runnable body = action;
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    body.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                }
            }
            if (!ran[0]) {
                throw new IllegalStateException("the display's event thread did not run the action");
            }
        }
    }

    /** Leaves the logo, starts a new game from the title through the nickname form, and waits on the map; chance rolls fail. */
    void newGame() throws InterruptedException {
        rolls(99);
        frames(45);
        press(SELECT);
        NicknameForm form = (NicknameForm) waitFor(NicknameForm.class);
        form.nicknameField.setString("小明");
        form.commandAction(form.okCommand, form);
        waitFor(GameCanvas.class);
        frames(12);
    }

    /** Makes the game's chance rolls come out as these values out of 100, in turn and then again. */
    void rolls(final int... values) {
        canvas.random = new Random() {
            int next;

            public int nextInt() {
                return values[next++ % values.length];
            }
        };
    }

    /** Walks from the map to place 0..4 (home, tea house, study, martial hall, 大乔's house). */
    void enter(int place) {
        for (int i = 0; i < place; i++) {
            press(UP);
        }
        press(SELECT);
        frames(10);
    }

    /** Plays frames until a popup shows, reading any dialog on the way. */
    void playUntilPopup() {
        serially(new Runnable() {
            public void run() {
                for (int i = 0; i < 3000 && !canvas.popupShown; i++) {
                    tick();
                    if (!canvas.popupShown && canvas.dialogState > 0) {
                        canvas.keyPressed(SELECT);
                    }
                }
            }
        });
    }

    /** Plays on, pressing select at the end of each line, until no dialog line is left. */
    void readDialog() {
        serially(new Runnable() {
            public void run() {
                for (int i = 0; i < 3000 && canvas.dialogState != -1; i++) {
                    tick();
                    if (canvas.dialogState > 0) {
                        canvas.keyPressed(SELECT);
                    }
                }
            }
        });
    }

    /** Presses a key, then paints a frame. */
    void press(int key) {
        key(key);
        frames(1);
    }

    /** Delivers a key press, as the handset does, on the event thread. */
    void key(final int key) {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
    }
}
