import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenMainMenuAfterAKey() throws Exception {
        Play.start();
        Play.action(Canvas.FIRE);
        assertTrue(Play.waitFor(MenuScene.class) instanceof MenuScene);
    }
}
