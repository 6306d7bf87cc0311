/*
 * Plays each place's menu from the map through at(), which enters place p and checks scene 3 + p.
 * Each action is checked through its popup text and the stats it changes. Index 3 holds silver and
 * index 4 stamina, while indexes 0, 1 and 2 rise with training in the martial hall, the study and
 * 大乔's house. Route, story, duel and quest values set by hand start the events each place hosts,
 * and fixed rolls choose chance outcomes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlacesTest {

    static GameDriver at(int place) throws Exception {
        GameDriver game = new GameDriver();
        game.newGame();
        game.enter(place);
        // Place p shows as scene 3 + p, so home is 3 and 大乔's house is 7.
        assertEquals(3 + place, game.canvas.sceneId);
        return game;
    }

    @Test
    public void teaHouseWorkPaysSilverForStamina() throws Exception {
        GameDriver game = at(1);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("银子+120两,体力-25.", game.canvas.dialogText);
        // Silver starts at 100, so the 120 earned gives 220; stamina 100 less 25 leaves 75; time
        // is the move's 3 plus 30.
        assertEquals(220, game.canvas.stats[3]);
        assertEquals(75, game.canvas.stats[4]);
        assertEquals(3 + 30, game.canvas.gameTime);
    }

    @Test
    public void actionsCheckStaminaAndSilverFirst() throws Exception {
        GameDriver game = at(1);
        // Stamina 10 is below the job's cost of 25, so select shows the shortage popup without
        // starting the action.
        game.canvas.stats[4] = 10;
        game.press(GameDriver.SELECT);
        assertEquals("体力不足！", game.canvas.dialogText);
        assertFalse(game.canvas.actionRunning);
        // Dismiss the popup, then take the third option back to the map.
        game.press(GameDriver.SELECT);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.frames(10);
        // With 5 silver, the lesson at 大乔's house, which costs 25, is refused and silver stays as
        // it was.
        game.canvas.stats[3] = 5;
        game.enter(4);
        game.press(GameDriver.SELECT);
        assertEquals("体力或银子不够！", game.canvas.dialogText);
        assertEquals(5, game.canvas.stats[3]);
    }

    @Test
    public void teaHouseRumourOncePerVisit() throws Exception {
        GameDriver game = at(1);
        // With a roll of 0 the rumour plays as dialog (state 0), and a second try on the same
        // visit gets the no-response popup.
        game.rolls(0);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        assertEquals(0, game.canvas.dialogState);
        game.readDialog();
        game.press(GameDriver.SELECT);
        assertEquals("没人理会！", game.canvas.dialogText);
    }

    @Test
    public void lostItemQuestOfferedAndAccepted() throws Exception {
        GameDriver game = at(1);
        // Under newGame()'s roll of 99, the second option offers the quest instead of a rumour.
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("是否接受任务？", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.frames(1);
        assertEquals("the tea-house owner gives the quest", 5, game.canvas.lostItemQuest);
        // Accepting sets the quest value to 5 and picks an item index of 0 or more.
        assertTrue(game.canvas.lostItem >= 0);
    }

    @Test
    public void diaochanRouteGoesFromTeaHouseToMartialHall() throws Exception {
        GameDriver game = at(1);
        // Score 11 keeps the route going; the next test shows that 10 ends it.
        game.canvas.scores[0] = 11;
        game.canvas.diaochanRoute = 100;
        // The route plays over several frames and dialogs, so the loop steps until the scene
        // leaves the tea house, with 20 rounds as a cap.
        for (int i = 0; i < 20 && game.canvas.sceneId == 4; i++) {
            game.frames(1);
            game.readDialog();
        }
        assertEquals(6, game.canvas.sceneId);
        // Arriving at the martial hall, scene 6, leaves the route at 70; its dialog there takes
        // the route on to 50.
        assertEquals(70, game.canvas.diaochanRoute);
        game.frames(10);
        game.readDialog();
        assertEquals(50, game.canvas.diaochanRoute);
    }

    @Test
    public void diaochanRouteEndsWithoutHerAffection() throws Exception {
        GameDriver game = at(1);
        // With score 10 the route ends at -1 after two dialogs, and the player stays in the tea
        // house.
        game.canvas.scores[0] = 10;
        game.canvas.diaochanRoute = 100;
        game.frames(1);
        game.readDialog();
        game.frames(1);
        game.readDialog();
        assertEquals(-1, game.canvas.diaochanRoute);
        assertEquals(4, game.canvas.sceneId);
    }

    @Test
    public void studyLearningRaisesCalligraphy() throws Exception {
        GameDriver game = at(2);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        // Calligraphy starts at 10, so +9 gives 19.
        assertEquals("书画+9,银子-10两,体力-10.", game.canvas.dialogText);
        assertEquals(19, game.canvas.stats[1]);
    }

    @Test
    public void studyStrollWithNothingSaysSo() throws Exception {
        GameDriver game = at(2);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        // The default roll of 99 makes the stroll uneventful, costing only 5 stamina.
        assertEquals("没有什么特别的事，体力-5.", game.canvas.dialogText);
        assertEquals(95, game.canvas.stats[4]);
    }

    @Test
    public void studyStrollMeetsTheVendor() throws Exception {
        GameDriver game = at(2);
        // A roll of 0 with quest value 5 brings the vendor: silver 100 + 35 = 135 and calligraphy
        // 10 + 10 = 20.
        game.rolls(0);
        game.canvas.lostItemQuest = 5;
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("画的不错！得到35两银子,书画+10。", game.canvas.dialogText);
        assertEquals(135, game.canvas.stats[3]);
        assertEquals(20, game.canvas.stats[1]);
        game.press(GameDriver.SELECT);
        // The stroll then ends with its own stamina cost, and vendorStage is back at -1.
        game.playUntilPopup();
        assertEquals(-1, game.canvas.vendorStage);
        assertEquals("the stroll ends after the vendor", "体力-5.", game.canvas.dialogText);
    }

    @Test
    public void strollEndingOnTheMonthEventLeavesNoEventMark() throws Exception {
        GameDriver game = at(2);
        game.rolls(0);
        game.canvas.lostItemQuest = 5;
        // Time 185 plus the move's 3 is 188, so the stroll's time cost carries the game into the
        // month's day-20 event and into town.
        game.canvas.gameTime = 185;
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        // Each round plays to the next popup and dismisses it, until the scene changes; 200 rounds
        // cap the loop.
        for (int i = 0; i < 200 && game.canvas.sceneId == 5; i++) {
            game.playUntilPopup();
            game.press(GameDriver.SELECT);
        }
        assertEquals(8, game.canvas.sceneId);
        assertFalse("the next plain stroll must say nothing happened", game.canvas.sideEventStarted);
    }

    @Test
    public void martialHallTrainingRaisesStrength() throws Exception {
        GameDriver game = at(3);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("武力+7,银子-20两,体力-15.", game.canvas.dialogText);
        // Strength 10 + 7 = 17.
        assertEquals(17, game.canvas.stats[0]);
    }

    @Test
    public void martialHallTeachingTurnsIntoTheRobberFight() throws Exception {
        GameDriver game = at(3);
        // The first roll, 0, turns teaching into the robber fight, and the 99 after it ends the
        // fight in the reward: silver 100 + 100 and strength 10 + 15.
        game.rolls(0, 99);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("得到银子100两,武力+15。", game.canvas.dialogText);
        assertEquals(200, game.canvas.stats[3]);
        assertEquals(25, game.canvas.stats[0]);
        assertEquals(-1, game.canvas.fightStage);
    }

    @Test
    public void martialHallTeachingMayInjure() throws Exception {
        GameDriver game = at(3);
        // With every roll at 0, the teaching ends in injury instead and stamina drops to 0.
        game.rolls(0);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("言传身教，意外受伤。消耗完了体力！", game.canvas.dialogText);
        assertEquals(0, game.canvas.stats[4]);
    }

    @Test
    public void martialHallDefenceAgainstTheHallKicker() throws Exception {
        GameDriver game = at(3);
        // Story value 70 starts the defence on entry. Losing it leaves 41 and 0 stamina; once the
        // popup is dismissed, the stage resets to -1 and the player is sent home.
        game.canvas.storyStage = 70;
        game.playUntilPopup();
        assertEquals(41, game.canvas.storyStage);
        assertEquals("受伤，回去休息！貂蝉对你的好感上升了！", game.canvas.dialogText);
        assertEquals(0, game.canvas.stats[4]);
        game.press(GameDriver.SELECT);
        game.frames(10);
        assertEquals(-1, game.canvas.storyStage);
        assertEquals("a lost defence sends the player home", 3, game.canvas.sceneId);
    }

    @Test
    public void daqiaoHouseLessonAndPerformance() throws Exception {
        GameDriver game = at(4);
        // Lesson, then performance: music 10 + 9 + 4 = 23 and silver 100 - 25 + 38 = 113.
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("曲艺+9,银子-25两,体力-10.", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.SELECT);
        game.playUntilPopup();
        assertEquals("曲艺+4,银子+38两,体力-15.", game.canvas.dialogText);
        assertEquals(23, game.canvas.stats[2]);
        assertEquals(113, game.canvas.stats[3]);
    }

    @Test
    public void daqiaoRouteRewardsAStrongPlayer() throws Exception {
        GameDriver game = at(4);
        // Music 50 with route value 100 lets the visit raise score 2 to 100.
        game.canvas.stats[2] = 50;
        game.canvas.daqiaoRoute = 100;
        game.playUntilPopup();
        assertEquals("大乔对你的好感大幅上升了！", game.canvas.dialogText);
        assertEquals(100, game.canvas.scores[2]);
    }

    @Test
    public void daqiaoStreetFollowUp() throws Exception {
        GameDriver game = at(4);
        game.rolls(0);
        // Story value 74 with a roll of 0 pays silver and sets 30; one select then resets the
        // stage to -1.
        game.canvas.storyStage = 74;
        game.playUntilPopup();
        assertEquals(30, game.canvas.storyStage);
        assertTrue(game.canvas.dialogText.startsWith("银子+"));
        game.press(GameDriver.SELECT);
        assertEquals(-1, game.canvas.storyStage);
    }

    @Test
    public void daqiaoDuelWonRaisesMusic() throws Exception {
        GameDriver game = at(4);
        game.rolls(0);
        // Duel value 100 with a roll of 0 is won; after the popup the duel resets to -1.
        game.canvas.duelStage = 100;
        game.playUntilPopup();
        assertEquals("大乔对你的好感上升了！曲艺+15。", game.canvas.dialogText);
        game.press(GameDriver.SELECT);
        game.frames(1);
        assertEquals(-1, game.canvas.duelStage);
    }

    @Test
    public void daqiaoLostItemQuestDeclined() throws Exception {
        GameDriver game = at(4);
        // Quest value 100 asks about 大乔's items; RIGHT then select picks the second option, which
        // clears both quest and item to -1.
        game.canvas.lostItemQuest = 100;
        game.playUntilPopup();
        assertEquals("去找大乔的失窃物品？", game.canvas.dialogText);
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.SELECT);
        game.frames(1);
        assertEquals(-1, game.canvas.lostItemQuest);
        assertEquals(-1, game.canvas.lostItem);
    }
}
