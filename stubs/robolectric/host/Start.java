/*
 * The start (README): runs the app under Robolectric, its host here, with the stand-ins, launches
 * MainActivity and prints what the screen shows. Run with: mvn test -Dtest=Start
 * Its name keeps it out of the test run.
 */
package host;

import com.ms.musicplayer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.setUp();
        MainActivity activity = Host.launch().get();
        System.out.println("\n===== The main screen shows =====\n" + Host.screen(activity) + "=================================");
    }
}
