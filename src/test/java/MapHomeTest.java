/*
 * Exercises the map and the home scene through GameDriver. A map move enters scene 3 plus the
 * place index and adds 3 to the game time. Home offers rest, status pages and leaving, and can
 * host visits from 貂蝉 and 小乔. The tests also cover the calendar jump to town on day 20 and the
 * shared dialog machinery: letter-by-letter reveal, line advance and the three-option prompt
 * cursor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapHomeTest {

    @Test
    public void mapConfirmGoesToThePlaceAndPassesTime() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.press(GameDriver.UP);
        game.press(GameDriver.UP);
        game.press(GameDriver.SELECT);
        game.frames(10);
        // Two UP presses from index 0 choose index 2, scene 5; returnScene 9 is the map the place
        // was entered from.
        assertEquals("the third place is the study", 5, game.canvas.sceneId);
        assertEquals(9, game.canvas.returnScene);
        assertEquals(3, game.canvas.gameTime);
    }

    @Test
    public void mapRouteCheckArmsOnlyOneEvent() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        // A roll of 0 makes every chance check pass, yet only the route value changes and the
        // quest and story values stay -1.
        game.rolls(0);
        game.canvas.stats[0] = 31;
        // With strength 31 and time 540, the move to the tea house lands on day 25 and sets the
        // route to 100.
        game.canvas.gameTime = 540;
        game.press(GameDriver.UP);
        game.press(GameDriver.SELECT);
        assertEquals(4, game.canvas.sceneId);
        assertEquals(25, game.canvas.gameDay);
        assertEquals("貂蝉's route starts", 100, game.canvas.diaochanRoute);
        assertEquals(-1, game.canvas.lostItemQuest);
        assertEquals(-1, game.canvas.storyStage);
    }

    @Test
    public void homeRestRestoresStamina() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        // Stamina is lowered first so the rest can be seen restoring it to 100.
        game.canvas.stats[4] = 20;
        game.press(GameDriver.SELECT);
        assertTrue(game.canvas.actionRunning);
        game.playUntilPopup();
        assertEquals("体力已恢复！", game.canvas.dialogText);
        assertEquals(100, game.canvas.stats[4]);
        // The 3 from the map move plus 40 for the rest.
        assertEquals(3 + 40, game.canvas.gameTime);
        game.press(GameDriver.SELECT);
        assertFalse(game.canvas.popupShown);
    }

    @Test
    public void homeStatusPagesTurnScrollAndClose() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        // Eight items give more rows than the list shows, so scrolling has somewhere to go.
        for (int i = 0; i < 8; i++) {
            game.canvas.itemIds[i] = i;
        }
        game.canvas.itemCount = 8;
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        assertEquals(0, game.canvas.statusTab);
        // Three RIGHT presses leave the tab at 2 rather than wrapping to 0, so the tab stops at
        // its last page.
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.RIGHT);
        assertEquals(2, game.canvas.statusTab);
        for (int i = 0; i < 5; i++) {
            game.press(GameDriver.DOWN);
        }
        // With eight items and five visible rows, 8 - 5 = 3 is the last top index, so the fifth
        // DOWN press has no effect.
        assertEquals("eight items scroll until five rows remain", 3, game.canvas.listIndex);
        game.press(GameDriver.UP);
        assertEquals(2, game.canvas.listIndex);
        game.press(GameDriver.LEFT);
        assertEquals(1, game.canvas.statusTab);
        // The left soft key closes the status view and leaves the player at home, scene 3.
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(-1, game.canvas.statusTab);
        assertEquals(3, game.canvas.sceneId);
    }

    @Test
    public void homeNothingReturnsToTheMap() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        // The third home option leaves for the map and resets the menu cursor to -1.
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        assertEquals(9, game.canvas.sceneId);
        assertEquals(-1, game.canvas.menuIndex);
    }

    @Test
    public void diaochanVisitsHomeThenAffectionRises() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        // Route value 20 starts the visit on the next frame, which drops the value to 10 and gives
        // the second dialog line role 0.
        game.canvas.diaochanRoute = 20;
        game.frames(1);
        assertEquals(10, game.canvas.diaochanRoute);
        assertEquals(0, game.canvas.lineRoles[1]);
        game.playUntilPopup();
        assertEquals(0, game.canvas.diaochanRoute);
        assertEquals(100, game.canvas.scores[0]);
        assertEquals("貂蝉对你的好感大幅上升了！", game.canvas.dialogText);
    }

    @Test
    public void xiaoqiaoNightVisitDuringRest() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        // In month 11, route value 50 turns the rest into 小乔's visit; the rest itself finishes
        // only after her popup is dismissed.
        game.canvas.gameMonth = 11;
        game.canvas.xiaoqiaoRoute = 50;
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals(0, game.canvas.xiaoqiaoRoute);
        assertEquals(100, game.canvas.scores[3]);
        assertEquals("小乔对你的好感大幅上升了！", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("体力已恢复！", game.canvas.dialogText);
    }

    @Test
    public void calendarDayTwentyTakesTheGameToTown() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        // Three months of 300 plus 188, then the move's 3, land on day 20 of month 4 in year 1,
        // which jumps to town (scene 8) for the contest.
        game.canvas.gameTime = 3 * 300 + 188;
        game.press(GameDriver.SELECT);
        assertEquals(1, game.canvas.gameYear);
        assertEquals(4, game.canvas.gameMonth);
        assertEquals(20, game.canvas.gameDay);
        assertEquals(8, game.canvas.sceneId);
        assertEquals("April's music contest", 100, game.canvas.musicStage);
    }

    @Test
    public void dialogRevealsLetterByLetterAndKeysAdvance() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(0);
        game.canvas.diaochanRoute = 20;
        // Three frames reveal part of the first line; the select press below adds one character
        // only through the frame it paints.
        game.frames(3);
        int shown = game.canvas.charsShown;
        game.press(GameDriver.SELECT);
        assertEquals("a key does nothing while the line is revealed", 0, game.canvas.lineIndex);
        assertEquals(shown + 1, game.canvas.charsShown);
        game.frames(40);
        // State 2 marks a fully shown line, the point where select moves on to the next line.
        assertEquals(2, game.canvas.dialogState);
        game.press(GameDriver.SELECT);
        assertEquals(1, game.canvas.lineIndex);
        game.readDialog();
        // Reading every line clears dialogLines to null.
        assertNull(game.canvas.dialogLines);
    }

    @Test
    public void promptCursorMovesAndConfirmLeavesTheAnswer() throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        // Three options, with the cursor starting at 0.
        game.canvas.showDialog("?", 0, 3, "是", "否", "取消");
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.RIGHT);
        // The third RIGHT press still leaves 2, so the cursor stops at the last option.
        game.press(GameDriver.RIGHT);
        assertEquals(2, game.canvas.dialogSelection);
        game.press(GameDriver.LEFT);
        game.press(GameDriver.SELECT);
        assertFalse(game.canvas.popupShown);
        // Confirming closes the popup and leaves the chosen index, 1, in choice.
        assertEquals(1, game.canvas.choice);
    }
}
