package dialogs;

import static dialogs.Editor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;

import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import midi.MidiRequestPresetHeaders;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start against a device that answers no request, then the window controls.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SilentDeviceTest {

	@BeforeAll
	static void emptyTheDeviceAndStart() throws Exception {
		// With every slot deleted the device answers no preset header request.
		Receiver device = standIn().getReceiver();
		for (int slot = 1; slot <= 400; slot++)
			device.send(new SysexMessage(new byte[] { (byte) 0xF0, 0, 1, 0x38, 0, 0x57, 0x50,
					(byte) (slot / 128), (byte) (slot % 128), (byte) 0xF7 }, 10), -1);
		start();
	}

	@Test
	@Order(1)
	void aSilentDeviceGivesTheNotRespondingWarning() throws Exception {
		JDialog warning = dialog("Warning");
		assertTrue(message(warning).contains("not responding !"));
		answer(warning, "OK");
		window();
		waitUntil(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof DLG_Wait && w.isShowing()),
				"the wait dialog to close");
		// Splitting on the header request leaves one more piece than there are requests, so 11
		// pieces means the editor asked 10 times before giving up.
		assertEquals(10, console.toString().split("stand-in in:  f0 00 01 38 00 57 46").length - 1);
		assertNotSent(0, "f0 00 01 38 00 57 53");

		// A later run, once the device holds a preset again, goes on to the requests.
		byte[] header = Arrays.copyOf(Files.readAllBytes(shipped("Preset_1.syx").toPath()), 32);
		standIn().getReceiver().send(new SysexMessage(header, header.length), -1);
		// Taken before the requests start, so that awaitSent only looks at what is sent after it.
		int mark = mark();
		new MidiRequestPresetHeaders().start();
		awaitSent(mark, "f0 00 01 38 00 57 53");
	}

	/** Drags the window by the mouse, from a point where nothing but the window listens. */
	static void drag(int dx, int dy) throws Exception {
		Robot robot = new Robot();
		// The 50 ms pause between robot events gives the window time to follow each press and
		// move.
		robot.setAutoDelay(50);
		Point at = window.getLocationOnScreen();
		// 10, 10 inside the window's corner, where only the window itself takes the mouse.
		robot.mouseMove(at.x + 10, at.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(at.x + 10 + dx, at.y + 10 + dy);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Returns only once the event queue is idle, so the caller can read the new location right
		// away.
		robot.waitForIdle();
	}

	@Test
	@Order(2)
	void dragMovesTheWindowUnlessItIsPinned() throws Exception {
		window();
		Point start = window.getLocation();
		drag(20, 30);
		// Unpinned, a drag of 20, 30 from start moves the window by exactly that.
		assertEquals(new Point(start.x + 20, start.y + 30), window.getLocation());
		press(tip("Fix main window position"));
		assertEquals("Pinned.png", image(tip("Fix main window position")));
		drag(20, 30);
		// Pinned, the second drag leaves the window where the first one put it.
		assertEquals(new Point(start.x + 20, start.y + 30), window.getLocation());
		press(tip("Fix main window position"));
		assertEquals("Unpinned.png", image(tip("Fix main window position")));
		drag(-20, -30);
		// The drag of -20, -30 undoes the first drag, so the window ends where it started.
		assertEquals(start, window.getLocation());
	}

	@Test
	@Order(3)
	void minimizeIconifiesTheWindow() {
		window();
		press(tip("Minimize"));
		assertEquals(Frame.ICONIFIED, window.getState());
		// Restoring the window lets the later tests work on a shown window.
		onEdt(() -> window.setState(Frame.NORMAL));
	}

	@Test
	@Order(4)
	void theSetupTabSwapsInTheSetupButtonsAndTheRedPointer() {
		window();
		JLabel pointer = find(window, JLabel.class, l -> l.getIcon() instanceof ImageIcon
				&& ((ImageIcon) l.getIcon()).getDescription().contains("ButtonPointer"));
		tab(2);
		assertTrue(tip("Send setup to device").isVisible());
		assertFalse(tip("Send actual preset to device").isVisible());
		assertEquals("ButtonPointerRed.png", image(pointer));
		tab(0);
		assertFalse(tip("Send setup to device").isVisible());
		assertTrue(tip("Send actual preset to device").isVisible());
		assertEquals("ButtonPointerBlue.png", image(pointer));
	}

	@Test
	@Order(5)
	void exitClosesTheDevicesAndSavesThePosition() throws Exception {
		window();
		onEdt(() -> window.setLocation(123, 77));
		int[] status = { -1 };
		// checkExit records the exit code and throws, so System.exit returns to the test instead
		// of ending the JVM; the empty checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("The test keeps the JVM");
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			press(tip("Exit program"));
		} finally {
			// Removed in finally, so the manager is gone even when the press fails.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertFalse(standIn().isOpen());
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream("Settings.xml")) {
			saved.loadFromXML(in);
		}
		assertEquals("123", saved.getProperty("GUI.Window.X"));
		assertEquals("77", saved.getProperty("GUI.Window.Y"));
	}
}
