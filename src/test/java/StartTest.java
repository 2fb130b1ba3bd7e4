import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game starts in its host, shows the title and, after a key, the main menu. */
public class StartTest {
    @Test
    public void titleThenMainMenuAfterAKey() throws Exception {
        Play.startToMenu();
        Play.paint();
        assertEquals(1, GameState.getStatus());
    }
}
