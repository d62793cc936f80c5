import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
    @Test
    public void startShowsTheIntro() throws Exception {
        ArkaMidlet midlet = Phone.start();
        assertTrue(Phone.shown(midlet) instanceof IntroScreen);
    }
}
