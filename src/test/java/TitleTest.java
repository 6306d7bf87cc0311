/*
 * Checks the start of the MIDlet on a 128 by 128 screen. The logo scene gives way to the title
 * after 45 frames, and the title's cursor wraps over four entries. Those entries lead to a new
 * game through NicknameForm, to help, or out of the MIDlet. '#' toggles sound only during play,
 * not on the title or with the system menu open.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {

    @Test
    public void logoGivesWayToTitle() throws Exception {
        GameDriver game = new GameDriver();
        assertNotNull("the trial launch shows the canvas", game.canvas);
        assertEquals("the handset's screen", 128, game.canvas.getWidth());
        assertEquals(128, game.canvas.getHeight());
        assertEquals(0, game.canvas.sceneId);
        // 45 frames pass the logo.
        game.frames(45);
        assertEquals(1, game.canvas.sceneId);
    }

    @Test
    public void titleCursorWraps() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        // UP from entry 0 wraps to 3, the last entry, and DOWN wraps back to 0.
        game.press(GameDriver.UP);
        assertEquals(3, game.canvas.titleIndex);
        game.press(GameDriver.DOWN);
        assertEquals(0, game.canvas.titleIndex);
    }

    @Test
    public void newGameThroughNicknameForm() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        // The right soft key opens the nickname form; its back command returns to the same canvas,
        // still on the title.
        game.press(GameDriver.RIGHT_SOFT);
        NicknameForm form = (NicknameForm) game.waitFor(NicknameForm.class);
        form.commandAction(form.backCommand, form);
        assertSame(game.canvas, game.waitFor(GameCanvas.class));
        assertEquals(1, game.canvas.sceneId);

        game.press(GameDriver.RIGHT_SOFT);
        form = (NicknameForm) game.waitFor(NicknameForm.class);
        form.nicknameField.setString("小明");
        form.commandAction(form.okCommand, form);
        // On this path the second OK starts the game on the map, scene 9, at month 1 and time 0,
        // with a fixed suffix added to the entered name.
        assertFalse("the -22 path's first OK only clears the request", game.canvas.nicknameRequested);
        assertEquals(1, game.canvas.sceneId);
        form.commandAction(form.okCommand, form);
        assertEquals("小明公子", GameCanvas.playerName);
        assertEquals(9, game.canvas.sceneId);
        assertEquals(1, game.canvas.gameMonth);
        assertEquals(0, game.canvas.gameTime);
    }

    @Test
    public void emptyNicknameGivesTheSuffix() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        // SELECT on entry 0 takes the other path, where one OK with an empty field starts the game
        // and the name is the suffix alone.
        game.press(GameDriver.SELECT);
        NicknameForm form = (NicknameForm) game.waitFor(NicknameForm.class);
        form.commandAction(form.okCommand, form);
        assertEquals("公子", GameCanvas.playerName);
        assertEquals(9, game.canvas.sceneId);
    }

    @Test
    public void helpPageScrollsAndReturns() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        assertEquals(2, game.canvas.sceneId);
        // Forty DOWN presses stop at introLines.length - 6, and one UP moves back one line.
        for (int i = 0; i < 40; i++) {
            game.press(GameDriver.DOWN);
        }
        assertEquals(game.canvas.introLines.length - 6, game.canvas.charsShown);
        game.press(GameDriver.UP);
        assertEquals(game.canvas.introLines.length - 7, game.canvas.charsShown);
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(1, game.canvas.sceneId);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        game.press(GameDriver.UP);
        // The exit press goes through key() alone, with no frame painted after it; afterwards the
        // MIDlet has no context.
        game.key(GameDriver.SELECT);
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
    }

    @Test
    public void hashTurnsSoundOffAndOnInTheGame() throws Exception {
        GameDriver game = new GameDriver();
        game.frames(45);
        // '#' is sent as its character code.
        game.press('#');
        assertTrue("no toggle on the title", game.canvas.soundOn);
        game.newGame();
        game.press('#');
        assertFalse(game.canvas.soundOn);
        game.press('#');
        assertTrue(game.canvas.soundOn);
        game.press(GameDriver.RIGHT_SOFT);
        game.press('#');
        assertTrue("no toggle with the system menu open", game.canvas.soundOn);
    }
}
