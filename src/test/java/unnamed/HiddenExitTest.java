package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's code-99 entry (its label is kept hidden) ends the program at once. */
public class HiddenExitTest {

    @Test
    public void code99EntryEndsTheProgram() throws Exception {
        Phone.start();
        Phone.menu(5);
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != Application.instance;
            }
        });
        assertTrue(RenderLoop.stopped);
    }
}
