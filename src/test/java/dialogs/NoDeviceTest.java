/*
 * Starts the editor with an unknown MIDI out device and window position 40, 30, then checks the
 * not-available message, that position, three tabs, and that nothing starting f0 is ever sent.
 */
package dialogs;

import static dialogs.Editor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The start with the MIDI out device of the settings missing.
 */
class NoDeviceTest {

	@Test
	void aMissingDeviceGivesTheNotAvailableMessage() throws Exception {
		start("MIDIOutDevice", "No such device", "GUI.Window.X", "40", "GUI.Window.Y", "30");
		assertMessage("Preset loader", "VL2 not available, preset loading not possible !");
		window();
		assertEquals(new Point(40, 30), window.getLocation());
		assertEquals(3, find(window, JTabbedPane.class).getTabCount());
		assertNotSent(0, "f0");
	}
}
