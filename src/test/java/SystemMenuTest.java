/*
 * Covers the system menu opened with the right soft key: its cursor, closing, save, load, help and
 * return to the title. The save test changes stats, a score, the pack and the quest fields, then
 * saves. It changes them again in another place and loads, expecting all of them back along with
 * the saved scene and time. Loading is also tried from the title and with nothing saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SystemMenuTest {

    static GameDriver menuAtHome() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        game.press(GameDriver.RIGHT_SOFT);
        // The menu opens with its cursor at entry 0.
        assertEquals(0, game.canvas.systemMenuIndex);
        return game;
    }

    /** Picks entry 0..4 of the open system menu. */
    static void pick(GameDriver game, int entry) {
        for (int i = 0; i < entry; i++) {
            game.press(GameDriver.DOWN);
        }
        game.press(GameDriver.SELECT);
    }

    @Test
    public void menuOpensOnTheMapMovesAndCloses() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.canvas.systemMenuIndex);
        // Six DOWN presses stop at 4, the last of the five entries.
        for (int i = 0; i < 6; i++) {
            game.press(GameDriver.DOWN);
        }
        assertEquals(4, game.canvas.systemMenuIndex);
        game.press(GameDriver.UP);
        assertEquals(3, game.canvas.systemMenuIndex);
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(-1, game.canvas.systemMenuIndex);
        // After the menu closes, UP moves the map cursor, so the menu no longer takes keys.
        game.press(GameDriver.UP);
        assertEquals("the map takes keys again", 1, game.canvas.mapIndex);
    }

    @Test
    public void saveThenLoadFromTheMenuRestoresTheGame() throws Exception {
        GameDriver game = menuAtHome();
        game.canvas.stats[0] = 123;
        game.canvas.scores[2] = 200;
        game.canvas.itemIds[0] = 18;
        game.canvas.itemCount = 1;
        game.canvas.lostItemQuest = 5;
        game.canvas.lostItem = 3;
        // Entry 0 saves.
        pick(game, 0);
        assertEquals("保存成功！", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.press(GameDriver.LEFT_SOFT);
        // Clearing the quest after saving lets the load show it coming back. The three presses
        // below leave home for the map by its third option.
        game.canvas.lostItemQuest = -1;
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.frames(10);
        game.rolls(99);
        // Entering the martial hall adds another 3 to time; the load must bring back time 3 and
        // home, scene 3.
        game.enter(3);
        game.canvas.stats[0] = 5;
        game.canvas.scores[2] = 0;
        game.press(GameDriver.RIGHT_SOFT);
        // Entry 1 loads and closes the menu, restoring everything saved, including the player
        // name.
        pick(game, 1);
        assertEquals(-1, game.canvas.systemMenuIndex);
        assertEquals(3, game.canvas.sceneId);
        assertEquals(3, game.canvas.gameTime);
        assertEquals("小明公子", GameCanvas.playerName);
        assertEquals(123, game.canvas.stats[0]);
        assertEquals(200, game.canvas.scores[2]);
        assertEquals(18, game.canvas.itemIds[0]);
        assertEquals(1, game.canvas.itemCount);
        assertEquals("the lost-item quest", 5, game.canvas.lostItemQuest);
        assertEquals(3, game.canvas.lostItem);
    }

    @Test
    public void loadWithNoSaveSaysSo() throws Exception {
        GameDriver game = menuAtHome();
        // With nothing saved, load reports it and the scene stays at home.
        pick(game, 1);
        assertEquals("没有存档记录！", game.canvas.dialogText);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void helpFromTheMenuReturnsToTheScene() throws Exception {
        GameDriver game = menuAtHome();
        // Entry 2 opens help, scene 2. DOWN there scrolls charsShown to 1, and the left soft key
        // returns to the scene help was opened from.
        pick(game, 2);
        assertEquals(2, game.canvas.sceneId);
        game.press(GameDriver.DOWN);
        assertEquals(1, game.canvas.charsShown);
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void backToTitleThenLoadFromTheTitle() throws Exception {
        GameDriver game = menuAtHome();
        game.canvas.stats[2] = 77;
        pick(game, 0);
        game.press(GameDriver.SELECT);
        // Entry 4 goes back to the title, scene 1, with the menu closed.
        pick(game, 4);
        game.frames(2);
        assertEquals(1, game.canvas.sceneId);
        assertEquals(-1, game.canvas.systemMenuIndex);
        game.press(GameDriver.DOWN);
        assertEquals("the title takes keys again", 1, game.canvas.titleIndex);
        // Title option 1 loads the save made above, taking the player home with music 77.
        game.press(GameDriver.SELECT);
        game.frames(2);
        assertEquals(3, game.canvas.sceneId);
        assertEquals(77, game.canvas.stats[2]);
    }
}
