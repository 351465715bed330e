package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsTheCardAndOpensHome() {
        String screen = phone.launch();

        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        assertNotNull(card);
        assertEquals("Harbour Lane Coffee", card.getBusinessName());
        String home = RuntimeEnvironment.getApplication().getString(R.string.INTENT_HOME);
        boolean openedHome = false;
        for (Intent intent : phone.started()) {
            openedHome |= home.equals(intent.getAction());
        }
        assertTrue("Splash did not open Home:\n" + screen, openedHome);
    }

    @Test
    public void theSplashTakesTheLocationGivenBeforeLaunch() {
        phone.line("location 37.7950 -122.3940");
        phone.launch();
        assertNotNull(GalberiaApplication.getAppliation().getLocation());
    }

    @Test
    public void aServerThatIsDownIsToldAndOkClosesTheApp() {
        server.stop();
        String screen = phone.launch();
        assertTrue(screen, screen.contains("dialog"));
        phone.line("dialog OK");
        assertNull(phone.current());
    }
}
