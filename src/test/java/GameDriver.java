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

    GameDriver() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/default/motorola.xml", "Beauty" });
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) waitFor(GameCanvas.class);
        screen = Image.createImage(128, 128);
    }

    /** Waits until the display shows the given screen, and returns it. */
    Displayable waitFor(Class screenClass) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 200 && !screenClass.isInstance(current = Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(20);
        }
        return current;
    }

    /** Paints n frames, as the canvas's own repaints would. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            synchronized (canvas) {
                canvas.paint(screen.getGraphics());
            }
        }
    }

    /** Leaves the logo, starts a new game from the title through the nickname form, and waits on the map. */
    void newGame() throws InterruptedException {
        frames(45);
        press(SELECT);
        NicknameForm form = (NicknameForm) waitFor(NicknameForm.class);
        form.nicknameField.setString("小明");
        form.commandAction(form.okCommand, form);
        waitFor(GameCanvas.class);
        frames(12);
    }

    /** Presses a key, then paints a frame. */
    void press(int key) {
        synchronized (canvas) {
            canvas.keyPressed(key);
        }
        frames(1);
    }
}
