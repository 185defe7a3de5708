package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The ticker under the browser: date and time from Clock, the app server's ads, choosing an ad. */
public class TickerTest {

    @Test
    public void showsDateTimeAndAdsAndChoosingAnAdOpensIt() throws Exception {
        ScreenManager app = Phone.start();
        final ListContainer rows = (ListContainer) Phone.field(app.carouselWidget, "model");
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return rows.items.length == 6;
            }
        });
        String before = now();
        String time = rows.items[4].getText();
        assertTrue(time, before.endsWith(" " + time) || now().endsWith(" " + time));
        assertTrue(rows.items[3].getText(), before.startsWith(rows.items[3].getText() + " "));

        AdItem text = (AdItem) rows.items[0], iconText = (AdItem) rows.items[1], icon = (AdItem) rows.items[2];
        assertEquals("Stand-in news: sunny, 24 degrees", text.getText());
        assertEquals(1, text.parts.length);
        assertTrue(iconText.parts[0].content instanceof SpriteImage);
        assertEquals("New songs to play", iconText.getText());
        assertTrue(icon.parts[0].content instanceof SpriteImage);
        assertEquals(1, icon.parts.length);
        assertEquals("http://www.portal.example/images.wml", icon.link);

        Phone.tap(rows.viewX + 5, rows.viewY + 5);
        assertTrue(app.carouselWidget.isActive());
        for (int i = 0; i < 6 && !"http://www.portal.example/music.wml".equals(((AdItem) rows.items[rows.selectedIndex]).link); i++) {
            Phone.key(56);
        }
        int shown = rows.scrollOffset + rows.pendingScroll;
        Thread.sleep(4000);
        assertEquals("focused, the ticker holds still", shown, rows.scrollOffset);
        Phone.key(-5);
        ChannelTest.waitUrl("http://www.portal.example/music.wml");
    }

    @Test
    public void clockShowsMinuteZeroAndCatchesUpAfterAPause() throws Exception {
        Phone.start();
        Constructor<Clock> make = Clock.class.getDeclaredConstructor();
        make.setAccessible(true);
        Clock fresh = make.newInstance();
        field(Clock.class, "minute").setInt(fresh, 0);
        assertNotNull("a first call shows the time during minute 0 too", fresh.formatTime());

        Clock clock = Clock.getInstance();
        Field millis = field(Clock.class, "timeMillis"), hour = field(Clock.class, "hour");
        // As a pause leaves it: the last tick two hours ago
        millis.setLong(clock, millis.getLong(clock) - 2 * 3600000L);
        hour.setInt(clock, (hour.getInt(clock) + 22) % 24);
        clock.tick();
        field(Clock.class, "lastMinuteShown").setInt(clock, -1);
        String time = clock.formatTime();
        assertTrue(time, now().endsWith(" " + time));
    }

    /** "y-m-d HH:mm" now, as Clock counts it (the zone's raw offset). */
    static String now() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(System.currentTimeMillis() + TimeZone.getDefault().getRawOffset());
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
                + (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + c.get(Calendar.HOUR_OF_DAY) + ":"
                + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + c.get(Calendar.MINUTE);
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
