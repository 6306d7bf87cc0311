import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest {

    @Test
    public void logoGivesWayToTitle() throws Exception {
        GameDriver game = new GameDriver();
        assertNotNull("the trial launch shows the canvas", game.canvas);
        assertEquals(0, game.canvas.sceneId);
        game.frames(45);
        assertEquals(1, game.canvas.sceneId);
        game.frames(1);
    }
}
