package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's code-99 entry (its label is kept hidden) ends the program at once. */
public class HiddenExitTest {

    @Test
    public void code99EntryEndsTheProgramAndSavesWhatChangedSinceTheLastSave() throws Exception {
        Phone.start();
        Phone.menu(2, 1, 0); // Settings > Interface themes > Night mode: saved at once
        Phone.waitForSaves();
        assertTrue(Application.instance.stateSaved);
        Phone.open("http://www.portal.example/news.wml");
        Phone.menu(5);
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != Application.instance;
            }
        });
        assertTrue(RenderLoop.stopped);
        RecordStore hi = RecordStore.openRecordStore(ContentTypeChecker.recordName("hi"), false);
        String saved = DataStreams.readString(new ByteArrayInputStream(hi.getRecord(hi.getNextRecordID() - 1)));
        assertTrue(saved, saved.indexOf("news.wml") >= 0);
    }
}
