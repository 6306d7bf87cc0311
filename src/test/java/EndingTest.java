/*
 * Checks the year-end flow. A game forced onto the last map move of the year shows the time-up
 * dialog and reaches scene 10. There it picks an ending progress from how many affection scores
 * reach the mark. The failed ending's narration then returns to the title with time and scores
 * reset, and the next new game puts every route back to -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest {

    /** Starts a new game with these affection scores and walks home across the last day of the year. */
    static GameDriver yearEnd(int... scores) throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        // Copies only as many scores as given; the rest keep their new-game values.
        System.arraycopy(scores, 0, game.canvas.scores, 0, scores.length);
        // 3588 plus the 3 that one map move adds is enough for the first select to end the year.
        game.canvas.gameTime = 3588;
        game.press(GameDriver.SELECT);
        assertEquals("一年时间到期，游戏结束！", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.frames(10);
        assertEquals(10, game.canvas.sceneId);
        return game;
    }

    @Test
    public void yearEndShowsTheFailedEndingThenTheTitle() throws Exception {
        GameDriver game = yearEnd();
        assertEquals("no girl at the mark", 15, game.canvas.endProgress);
        game.press(GameDriver.SELECT);
        assertEquals(90, game.canvas.endProgress);
        game.frames(10);
        assertEquals(7, game.canvas.lineRoles[0]);
        assertTrue(game.canvas.dialogLines[0].startsWith("史官：太失败啦"));
        game.readDialog();
        game.frames(2);
        assertEquals(1, game.canvas.sceneId);
        assertEquals(0, game.canvas.gameTime);
        assertEquals(0, game.canvas.scores[0]);
    }

    @Test
    public void oneGirlAtTheMarkChoosesHerEnding() throws Exception {
        assertEquals(1, yearEnd(0, 0, 320, 0).canvas.endProgress);
    }

    @Test
    public void twoGirlsAtTheMarkChooseTheirEnding() throws Exception {
        // 319 falls short, so only indexes 0 and 3 count and give progress 6; together with the
        // one-girl case, this places the mark between 319 and 320.
        assertEquals(6, yearEnd(320, 0, 319, 320).canvas.endProgress);
    }

    @Test
    public void newGameAfterAnEndingStartsEveryRouteIdle() throws Exception {
        GameDriver game = yearEnd();
        // Routes are set to 0 so the test can see that newGame() puts them back to -1 rather than
        // keeping what the ending left.
        game.canvas.diaochanRoute = 0;
        game.canvas.xiaoqiaoRoute = 0;
        game.canvas.daqiaoRoute = 0;
        game.canvas.caiwenjiRoute = 0;
        game.press(GameDriver.SELECT);
        game.frames(10);
        game.readDialog();
        game.frames(2);
        game.newGame();
        assertEquals(9, game.canvas.sceneId);
        assertEquals(-1, game.canvas.diaochanRoute);
        assertEquals(-1, game.canvas.xiaoqiaoRoute);
        assertEquals(-1, game.canvas.daqiaoRoute);
        assertEquals(-1, game.canvas.caiwenjiRoute);
        assertEquals(-1, game.canvas.endProgress);
    }
}
