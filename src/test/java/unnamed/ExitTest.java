package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Options > Exit, confirmed: the exit frame, the saves, then the MIDlet ends. */
public class ExitTest {

    @Test
    public void exitSavesThenEndsTheProgram() throws Exception {
        Phone.start();
        Phone.menu(2, 1, 0); // Night mode: a save runs now, before the exit
        Phone.open("http://www.portal.example/news.wml");
        Phone.menu(6); // Exit
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == Phone.app().messageScreen;
            }
        });
        AppCleanup.busy = true; // another save still writing when Exit is confirmed
        Phone.key(-6);
        Thread.sleep(1000);
        assertSame("the exit waits for its saves", Application.instance, MIDletBridge.getCurrentMIDlet());
        assertEquals("exit frame", 5, Application.instance.appState);
        AppCleanup.busy = false;
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != Application.instance;
            }
        });
        assertTrue(RenderLoop.stopped);
        RecordStore hi = RecordStore.openRecordStore("hi", false);
        String history = DataStreams.readString(new ByteArrayInputStream(hi.getRecord(hi.getNextRecordID() - 1)));
        hi.closeRecordStore();
        assertTrue(history, history.endsWith("}http://www.portal.example/news.wml]"));
    }
}
