/*
 * Runs the window through its real main method against a local stub of the price service, started
 * once for the class. The stub's port is set as the JVM's HTTP proxy, so plain HTTP requests that
 * use the default proxy settings reach the stub, whatever host they name. open() finds the showing
 * frame and gathers its text fields, in component order, and its button. fetch and retype type
 * text and click on the event thread; console and matlab then read fields 3 and 6. Each test
 * disposes its window afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Runs the window as its main starts it, against the price service's stand-in from stubs/. */
public class YouCanYouUpHaTest {
    private static HttpServer priceService;
    private JFrame frame;
    /** code, start, end, Console, typed low, typed high, MATLAB code: the window's order */
    private final List<JTextField> fields = new ArrayList<JTextField>();
    private JButton button;

    @BeforeClass
    public static void startPriceService() throws Exception {
        // Port 0 lets the stub pick a free port. The prices file path is relative to the working
        // directory.
        priceService = IchartServer.start(0, "stubs/prices.csv");
        // Both properties must be set before the window makes any request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(priceService.getAddress().getPort()));
    }

    @AfterClass
    public static void stopPriceService() {
        priceService.stop(0);
    }

    @After
    public void closeWindow() {
        // A disposed frame stays in Frame.getFrames() but no longer shows, so the isShowing filter
        // in the next test skips it.
        frame.dispose();
    }

    private void open() {
        // The loop below finds the window only if it is already showing when main returns.
        YouCanYouUpHa.main(new String[0]);
        for (Frame showing : Frame.getFrames()) {
            if (showing.isShowing()) {
                // If several frames are showing, the last one in getFrames() wins.
                frame = (JFrame) showing;
            }
        }
        // The search is depth first, so the fields list follows the window's own order, and the
        // fixed indices 3 and 6 depend on that order.
        collect(frame.getContentPane());
    }

    private void collect(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                fields.add((JTextField) component);
            } else if (component instanceof JButton) {
                button = (JButton) component;
            } else if (component instanceof Container) {
                collect((Container) component);
            }
        }
    }

    /** Opens the window, types the code and dates, then presses the button. */
    private void fetch(String code, String start, String end) throws Exception {
        open();
        retype(0, code, start, end);
    }

    /** Types the texts into the open window's fields from the given one on, then presses the button. */
    private void retype(int first, String... texts) throws Exception {
        // doClick runs the button's listeners right here on the event thread, and invokeAndWait
        // returns only after that, so the caller's reads come after the click has been handled.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < texts.length; i++) {
                // The first argument shifts the target: 1 means start and end, and 4 means typed
                // low and high.
                fields.get(first + i).setText(texts[i]);
            }
            button.doClick();
        });
    }

    private String console() {
        return fields.get(3).getText();
    }

    private String matlab() {
        return fields.get(6).getText();
    }

    @Test
    public void startShowsTheWindowWithItsDefaults() {
        open();
        assertTrue(frame.isShowing());
        assertEquals("Sotck Price System by sample-user", frame.getTitle());
        List<String> texts = new ArrayList<String>();
        for (JTextField field : fields) {
            texts.add(field.getText());
        }
        assertEquals(Arrays.asList("600268", "20150103", "20150203", "Nothing to show", "100000.19", "100000.99",
                "Code should be here"), texts);
        assertEquals("Get data and save it", button.getText());
    }

    @Test
    public void shanghaiCodeGivesTheMatlabCode() throws Exception {
        // 2015-02-02 back to 2015-01-26, lows 10.6 10.4 10.2 10.3 10.1 10.0, highs 11.2 11.0 10.9 10.8 10.7 10.5
        fetch("600268", "20150126", "20150202");
        assertEquals("Data updated to the trading day 2015-02-02", console());
        // Legend check, newest first: Low5 = (10.6+10.4+10.2+10.3+10.1)/5 = 10.32, and High3 =
        // (11.2+11.0+10.9)/3 = 11.03.
        assertEquals("A=[10.26,10.86,10.32,10.93,10.4,11.0;10.39,11.0,10.47,11.08,10.6,11.2];"
                + "plot(A, 'LineWidth',1.5); legend('Low5=10.32','High5=10.92','Low3=10.4','High3=11.03',"
                + "'Low','High'); grid on", matlab());

        // 2015-01-26 to 2015-01-29 has four trading days, too few for the 5-day means
        retype(1, "20150126", "20150129");
        assertEquals("Fewer than 5 trading days, Try a longer range!", console());
        // The MATLAB field still begins with the first run's row, so the short range did not
        // replace that row.
        assertTrue(matlab(), matlab().startsWith("A=[10.26,10.86,10.32,10.93,10.4,11.0;"));
    }

    @Test
    public void shenzhenCodeGetsItsOwnRows() throws Exception {
        fetch("000002", "20150112", "20150116");
        assertEquals("Data updated to the trading day 2015-01-16", console());
        assertTrue(matlab(), matlab().startsWith("A=[") && matlab().contains(",13.81,14.36];plot("));
    }

    @Test
    public void typedLastDayGoesAheadOfTheFirstRow() throws Exception {
        fetch("600268", "20150127", "20150202");
        retype(4, "10.80", "11.40");
        assertEquals("Data updated to the trading day 2015-02-02", console());
        // The typed pair 10.8, 11.4 comes after 2015-02-02's 10.6, 11.2 as the last row.
        assertTrue(matlab(), matlab().contains(",10.6,11.2;") && matlab().contains(",10.8,11.4];plot("));

        // a low without its high adds no day
        retype(4, "10.80", "100000.99");
        assertTrue(matlab(), matlab().startsWith("A=[10.39,11.0,10.47,11.08,10.6,11.2];plot("));
    }

    @Test
    public void unknownCodeLeavesTheRetryMessage() throws Exception {
        fetch("699999", "20150103", "20150203");
        // The stub answers 404 when no row matches the code, and the MATLAB field keeps its
        // default text.
        assertEquals("Yahoo is down, Try again!", console());
        assertEquals("Code should be here", matlab());
    }
}
