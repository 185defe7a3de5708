package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

/**
 * Settings from the program's start: the System Settings form, the themes, Restore Default and
 * fullscreen, each applied, saved and back after a restart; the "us" and "ms" records and the
 * legacy stores.
 */
public class SettingsTest {

    /** In the open settings form: opens the selected row's options, moves, chooses, goes to the next row. */
    static void row(int move) throws Exception {
        Phone.key(-5);
        for (int i = 0; i < Math.abs(move); i++) {
            Phone.key(move > 0 ? -2 : -1);
        }
        Phone.key(-5);
        Phone.key(-2);
    }

    @Test
    public void systemSettingsFormAppliesSavesAndRestoresEveryRow() throws Exception {
        Phone.start();
        Application a = Application.instance;
        a.clearSettings();
        Phone.menu(2, 0); // Settings > System Settings
        assertSame(Phone.app().bookmarkScreen, Phone.top());
        row(-2); // Page Font: M -> B
        row(1); // Receive picture: on -> off
        row(1); // Effects: on -> off
        row(1); // Music Buffer: 64K -> 128K
        row(-1); // Music Downloads section: off -> on
        row(-1); // Music transfer compression: off -> on
        row(-1); // Timeout continued with: off -> on
        row(2); // cached pages: 2 -> 4
        row(-1); // bulk identity in the UA: no -> yes
        Phone.key(-6); // OK
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == Phone.app().browserCanvas;
            }
        });
        chosenValues(a);
        Phone.restart();
        chosenValues(a);
    }

    static void chosenValues(Application a) throws Exception {
        assertEquals(1, a.fontSize);
        Thread.sleep(200);
        assertSame("big page font", GraphicsUtil.largeFont, BrowserCanvas.font);
        assertFalse(a.receivePictures || a.effectsOn);
        assertEquals(128 << 10, a.musicBufferBytes);
        assertTrue(a.musicDownloads && a.musicCompression && a.timeoutContinue && a.sendBulkId);
        assertEquals(4, a.cachedPages);
    }

    /** The colour of the title bar's top row as the screen shows it. */
    static int titleColour() {
        Image shot = Image.createImage(RenderLoop.getScreenSize(true), RenderLoop.getScreenSize(false));
        Phone.app().titleBar.paintTitle(shot.getGraphics());
        int[] px = new int[1];
        shot.getRGB(px, 0, 1, 2, 0, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    @Test
    public void nightModeRestylesAndSurvivesARestartAndClassicBlueComesBack() throws Exception {
        Phone.start();
        int blue = titleColour();
        Phone.menu(2, 1, 0); // Settings > Interface themes > Night mode
        assertEquals(2, Application.instance.themeId);
        Thread.sleep(200);
        int night = titleColour();
        assertTrue("grey title bar", night != blue && (night >> 16) == (night & 0xFF) && (night >> 16) == (night >> 8 & 0xFF));
        TitleBar.topColor = 0;
        Phone.restart();
        assertEquals(2, Application.instance.themeId);
        assertEquals(night, titleColour());
        Phone.menu(2, 1, 2); // Classic blue
        Thread.sleep(200);
        assertEquals(blue, titleColour());
    }

    @Test
    public void restoreDefaultResetsEverySettingAndSavesIt() throws Exception {
        Phone.start();
        Application a = Application.instance;
        a.fontSize = 3;
        a.receivePictures = a.effectsOn = false;
        a.musicDownloads = a.musicCompression = a.timeoutContinue = a.sendBulkId = a.fullscreen = true;
        a.musicBufferBytes = 16 << 10;
        a.cachedPages = 1;
        Phone.menu(2, 1, 1); // Pink Charm, saved with the others
        assertEquals(3, a.themeId);
        Phone.restart();
        assertEquals(3, a.themeId);
        assertEquals(1, a.cachedPages);
        Phone.menu(2, 2); // Restore Default
        assertTrue("out of fullscreen", Phone.app().titleBar.isEnabled());
        Phone.restart();
        assertEquals(1, a.themeId);
        assertEquals(2, a.fontSize);
        assertTrue(a.receivePictures && a.effectsOn);
        assertFalse(a.musicDownloads || a.musicCompression || a.timeoutContinue || a.sendBulkId || a.fullscreen);
        assertEquals(64 << 10, a.musicBufferBytes);
        assertEquals(2, a.cachedPages);
    }

    @Test
    public void fullscreenSurvivesARestart() throws Exception {
        Phone.start();
        Phone.key(35); // #
        assertTrue(Application.instance.fullscreen);
        assertFalse("title bar hidden", Phone.app().titleBar.isEnabled());
        Phone.restart();
        assertTrue(Application.instance.fullscreen);
        assertFalse(Phone.app().titleBar.isEnabled());
        Phone.key(35);
    }

    @Test
    public void userAndSessionRecordsComeBackAsTheyWereSaved() throws Exception {
        Phone.start();
        Application a = Application.instance;
        a.statisticId = "id-1";
        a.userToken = "token-1";
        a.savedList = new String[] {"x", "y"};
        a.savedUser = a.pendingNa = "me";
        a.lastLogin = "saved login";
        Object[] session = {a.serverHost, a.keyBlob, a.accountList, a.accountNames, a.accountIds, a.cachedBytes, a.pageIds, a.menuLabels, a.menuUrls};
        int version = a.keyVersion;
        MenuScreen.pendingWorkers[0] = MenuScreen.pendingWorkers[2] = MenuScreen.pendingWorkers[3] = true;
        Phone.waitForSaves();
        a.statisticId = a.userToken = a.savedUser = a.lastLogin = null;
        a.savedList = null;
        Phone.restart();
        assertEquals("id-1", a.statisticId);
        assertEquals("token-1", a.userToken);
        assertArrayEquals(new String[] {"x", "y"}, a.savedList);
        assertEquals("me", a.savedUser);
        assertTrue(a.autoLogin);
        assertEquals("saved login", a.lastLogin);
        assertEquals(version, a.keyVersion);
        assertArrayEquals(session, new Object[] {a.serverHost, a.keyBlob, a.accountList, a.accountNames, a.accountIds, a.cachedBytes, a.pageIds, a.menuLabels, a.menuUrls});
    }

    /** Writes a store as its only record; null deletes it. */
    static void store(String name, byte[] record) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
        if (record != null) {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(record, 0, record.length);
            rs.closeRecordStore();
        }
    }

    @Test
    public void legacyBookmarkAndKeyStoresMoveToTheirOwnStores() throws Exception {
        Phone.start();
        Application a = Application.instance;
        a.statisticId = "id-2";
        MenuScreen.pendingWorkers[0] = true;
        Phone.waitForSaves();
        ByteArrayOutputStream bo = new ByteArrayOutputStream(), key = new ByteArrayOutputStream();
        DataStreams.writeString("Old}http://www.portal.example/news.wml]", bo);
        int[] keys = {-6, -2, -5, -7, -1, -3, 54};
        DataStreams.writeIntArray(keys, key);
        store("boa", bo.toByteArray());
        store("keya", key.toByteArray());
        store("bo", null);
        store("key", null);
        Phone.restart();
        assertEquals("Old}http://www.portal.example/news.wml]", Phone.app().bookmarkScreen.serializeEntries(false));
        assertArrayEquals(keys, a.keyData);
        Phone.restart();
        assertEquals("id-2", a.statisticId);
        assertArrayEquals(keys, a.keyData);
    }
}
