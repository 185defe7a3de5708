package unnamed;

import static org.junit.Assert.*;


import org.junit.Before;
import org.junit.Test;

/**
 * Music: a link opens the player, the app server gives the stream URL, the song plays in chunks of
 * the Music Buffer setting to its end, the controls act on it and a failure shows "Mistake".
 */
public class MusicTest {

    @Before
    public void startWithNoPlayer() throws Exception {
        Phone.start();
        if (player() != null) {
            Phone.post(Phone.app().browserCanvas, 9, 2, null);
            Phone.waitFor(3000, new Phone.Check() {
                public boolean ok() throws Exception {
                    return player() == null;
                }
            });
        }
        // Music Buffer 16K (the form's smallest): each stand-in song is two or three chunks
        Application.instance.musicBufferBytes = 16 << 10;
        Application.instance.musicCompression = false;
    }

    @Test
    public void aLookedUpSongPlaysThroughItsChunksToTheEndWhileTheUserBrowses() throws Exception {
        Phone.open("http://www.portal.example/music.wml");
        Phone.key(-5); // "Melody (looked up)": datou://play:Nmelody, a name the app server resolves
        waitShown("Play", 10000);
        assertTrue("the player bar has the focus", Phone.app().mediaPlayerScreen.isActive());
        // Once the song is in, the network is free for other jobs, and browsing meanwhile
        // neither stops the song nor asks for it again
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return Phone.idle();
            }
        });
        Phone.open("http://www.portal.example/index.wml");
        // The first chunk ends, the second plays and the progress bar moves
        Phone.waitFor(8000, new Phone.Check() {
            public boolean ok() throws Exception {
                return progress() > 0;
            }
        });
        assertEquals("Play", shown());
        waitShown("Stop", 8000);
    }

    /**
     * A plain mp3 link's pop-up offers Lyrics, which plays it; the page may take the focus from the
     * player bar, the pop-up opens again each time, down gives the bar the focus back, then 5
     * pauses and Close ends the song.
     */
    @Test
    public void aPlainMp3LinkOffersLyricsAndThePlayerBarGetsTheFocusBackFromThePage() throws Exception {
        ScreenManager app = Phone.app();
        Phone.open("http://www.portal.example/music.wml");
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5); // "melody.mp3 (plain link)": the answer is music, so the Lyrics/Download popup
        waitPopup();
        Phone.key(-5); // "1.Lyrics"
        waitShown("Play", 10000);
        Phone.tap(10, (Integer) Phone.field(app.browserCanvas, "originY") + 10);
        assertTrue(app.browserCanvas.isActive());
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return Phone.idle();
            }
        });
        Phone.key(-5);
        waitPopup();
        Phone.key(-7); // Cancel
        for (int i = 0; i < 8 && !app.mediaPlayerScreen.isActive(); i++) {
            Phone.key(-2);
        }
        assertTrue("the player bar has the focus", app.mediaPlayerScreen.isActive());
        Phone.key('5');
        assertEquals("Suspension", shown());
        Phone.key(-7); // Close
        assertNull(player());
        assertTrue(app.browserCanvas.isActive());
    }

    private static void waitPopup() throws Exception {
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(Phone.app().browserCanvas, "menuOpen") == Boolean.TRUE;
            }
        });
    }

    @Test
    public void keysTapsAndTheMenuPauseResumeSetTheVolumeAndStop() throws Exception {
        Phone.open("http://www.portal.example/music.wml");
        Phone.key(-2);
        Phone.key(-5); // "Hello (direct stream)"
        waitShown("Play", 10000);
        Phone.key('5');
        assertEquals("Suspension", shown());
        Phone.key('5');
        assertEquals("Play", shown());
        Phone.key('2');
        assertVolume(80);
        Phone.key('8');
        Phone.key('8');
        assertVolume(40);

        EqualizerView bar = bar();
        Phone.tap(bar.x + 50, bar.y + 20); // the play/pause button
        assertEquals("Suspension", shown());
        Phone.tap(bar.x + 50, bar.y + 20);
        assertEquals("Play", shown());
        Phone.tap(bar.x + 30, bar.y + 10); // volume up
        assertVolume(60);
        Phone.tap(bar.x + 30, bar.y + 36); // volume down
        assertVolume(40);

        Phone.menu(0); // Menu: Play/Pause, Stop, Volume increased, Volume reduction, ...
        assertEquals("Suspension", shown());
        Phone.menu(2);
        assertVolume(60);
        Phone.menu(1);
        assertNull("Stop ends the song and closes the player", player());
    }

    @Test
    public void aMissingSongShowsMistake() throws Exception {
        Phone.open("http://www.portal.example/music.wml");
        for (int i = 0; i < 3; i++) {
            Phone.key(-2);
        }
        Phone.key(-5); // "A song that is missing": the server knows no such song, no stream
        waitShown("Mistake", 10000);
    }

    /** A lookup the app server fails streams the link as given; the bar takes a state before its first paint. */
    @Test
    public void aFailedLookupStreamsTheLinkAsGiven() throws Exception {
        String server = Application.instance.serverUrl;
        Application.instance.serverUrl = "http://www.portal.example/none";
        try {
            Phone.post(Phone.app().browserCanvas, 9, 1, "Nhttp://music.example/hello.mp3");
            waitShown("Play", 10000);
        } finally {
            Application.instance.serverUrl = server;
        }
        EqualizerView unpainted = new EqualizerView();
        unpainted.setState(50, 0);
        unpainted.setState(60, 0);
        assertEquals("Suspension", Phone.field(unpainted, "statusText"));
    }

    /** "Y" links stream as given; with Music transfer compression on they too are looked up. */
    @Test
    public void yMarkedLinksAreLookedUpOnlyWithMusicCompression() throws Exception {
        String elsewhere = "Yhttp://elsewhere.example/hello.mp3";
        Phone.post(Phone.app().browserCanvas, 9, 1, elsewhere);
        waitShown("Mistake", 10000);
        Application.instance.musicCompression = true;
        Phone.post(Phone.app().browserCanvas, 9, 1, elsewhere);
        waitShown("Play", 10000);
    }

    /**
     * A page load takes the network from a running download (it has the higher priority); the
     * download goes on from where it stopped, and the chunk it had ready still plays.
     */
    @Test
    public void aPageLoadPausesTheDownloadWhichResumesWithNoChunkLost() throws Exception {
        Phone.post(Phone.app().browserCanvas, 9, 1, "Nmedley"); // three chunks at 16K
        waitShown("Play", 10000);
        Phone.post(Phone.app().browserCanvas, 8, 7, "http://www.portal.example/index.wml");
        final int[] most = {0};
        Phone.waitFor(20000, new Phone.Check() {
            public boolean ok() throws Exception {
                most[0] = Math.max(most[0], progress());
                return "Stop".equals(shown());
            }
        });
        // two of three 16K chunks of 42283 bytes played: 7 tenths
        assertEquals(7, most[0]);
    }

    /** ChunkFetcher.start skips an ID3v2 tag (header and its syncsafe size) and reports it. */
    @Test
    public void theStreamStartsAfterAnId3Tag() throws Exception {
        PlayerController pc = new PlayerController(Phone.app().mediaPlayerScreen);
        ChunkFetcher tagged = new ChunkFetcher(new MediaStreamLoader(pc, "http://music.example/medley.mp3", 0));
        assertEquals(91, tagged.start());
        assertFrameStart(tagged.nextChunk());
        ChunkFetcher plain = new ChunkFetcher(new MediaStreamLoader(pc, "http://music.example/melody.mp3", 0));
        assertEquals(0, plain.start());
        assertFrameStart(plain.nextChunk());
        assertTrue(new ChunkFetcher(new MediaStreamLoader(pc, "http://music.example/none.mp3", 0)).start() < 0);
    }

    @Test
    public void theServersAnswersGiveTheStreamUrlAndTheAds() {
        XmlElement music = nd("<?xml version=\"1.0\"?><c><k>music</k><nd><type>musicurl</type>"
                + "<value>http://music.example/a.mp3?x=1&amp;y=2</value></nd></c>");
        assertEquals("musicurl", music.type);
        assertEquals("http://music.example/a.mp3?x=1&y=2", music.value);

        XmlElement ads = nd("<c><k>adver</k><nd><type>statead</type><data>2</data>"
                + "<e><kind>0</kind><link>http://a.example/</link><text>News &lt;1&gt;</text></e>\n"
                + "<e><kind>1</kind><link>http://b.example/</link><text>Songs</text><img>http://b.example/i.png</img></e>"
                + "</nd></c>");
        assertEquals("statead", ads.type);
        assertEquals("2", ads.data);
        assertEquals(2, ads.entries.length);
        assertEquals("0", ads.entries[0].kind);
        assertEquals("http://a.example/", ads.entries[0].link);
        assertEquals("News <1>", ads.entries[0].text);
        assertNull(ads.entries[0].imageUrl);
        assertEquals("http://b.example/i.png", ads.entries[1].imageUrl);
        assertEquals("", nd("<c><nd><id/></nd></c>").type);
    }

    /** The <nd> element of an answer, read as MusicDownloader and ServerSyncTask read it. */
    private static XmlElement nd(String xml) {
        Tokenizer t = new Tokenizer(xml.toCharArray());
        do {
            t.next();
        } while (t.type != -1 && !(t.type == 1 && t.value.equals("nd")));
        XmlElement e = XmlElement.parse(t);
        t.next();
        assertEquals("the element is read through </nd>", "c", t.value);
        return e;
    }

    private static void assertFrameStart(byte[] chunk) {
        assertEquals("an MPEG audio frame", 0xff, chunk[0] & 0xff);
        assertEquals(0xfb, chunk[1] & 0xff);
    }

    private static void assertVolume(int volume) throws Exception {
        assertEquals(volume, Application.instance.volume);
        assertEquals("lit marks", volume / 20, Phone.field(bar(), "level"));
    }

    private static void waitShown(final String text, long ms) throws Exception {
        Phone.waitFor(ms, new Phone.Check() {
            public boolean ok() throws Exception {
                return text.equals(shown());
            }
        });
    }

    static PlayerController player() throws Exception {
        return (PlayerController) Phone.field(Phone.app().mediaPlayerScreen, "player");
    }

    static EqualizerView bar() throws Exception {
        return (EqualizerView) Phone.field(Phone.app().mediaPlayerScreen, "slider");
    }

    /** The state the player bar shows: Buffer N%, Play, Suspension, Stop or Mistake. */
    static String shown() throws Exception {
        EqualizerView bar = bar();
        return bar == null ? null : (String) Phone.field(bar, "statusText");
    }

    /** The player bar's progress, in tenths of the song. */
    static int progress() throws Exception {
        EqualizerView bar = bar();
        return bar == null ? 0 : ((ProgressBar) Phone.field(bar, "progressBar")).progress;
    }

}
