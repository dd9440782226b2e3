/*
 * Starts the editor in the test JVM and gives the tests a small user model of it: finding
 * components, pressing, sliding, typing, answering dialogs and choosing files, plus sending
 * messages as if from the device. System.out is copied into the console buffer, and waits poll it
 * and the window list every 50 ms for up to 30 s. Actions that may open a modal dialog run through
 * later, so the test thread keeps going while the dialog waits for an answer.
 */
package dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import midi.MidiButtonCC;
import midi.MidiSliderCC;
import midi.MidiSliderSysEx;

/**
 * Starts the editor as its main() does, against the device stand-in, and works its controls the
 * way a user does. What the stand-in received is read from the lines it prints.
 */
final class Editor {

	/**
	 * A StringBuffer, so appends from printing threads and reads from the test thread are
	 * synchronized.
	 */
	static final StringBuffer console = new StringBuffer();
	static DLG_Main window;

	/** Writes the project's Settings.xml, with the given keys and values changed, and starts. */
	static void start(String... settings) throws Exception {
		// Settings are key, value pairs, so an odd count runs past the array end; the changed copy
		// goes to Settings.xml in the working directory while the file under basedir stays as it
		// is.
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("basedir"), "Settings.xml"))) {
			props.loadFromXML(in);
		}
		for (int i = 0; i < settings.length; i += 2)
			props.setProperty(settings[i], settings[i + 1]);
		try (OutputStream out = new FileOutputStream("Settings.xml")) {
			props.storeToXML(out, null);
		}
		PrintStream out = System.out;
		// Every byte printed goes both to the buffer and to the former System.out, and the
		// single-byte write is routed through the array one.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				console.append(new String(b, off, len));
				out.write(b, off, len);
			}
		}, true));
		DLG_Main.main(new String[0]);
	}

	static DLG_Main window() {
		// The last showing DLG_Main in the frame list wins; window stays null until one shows.
		waitUntil(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof DLG_Main && frame.isShowing())
					window = (DLG_Main) frame;
			return window != null;
		}, "the main window");
		return window;
	}

	static void waitUntil(BooleanSupplier condition, String what) {
		// Polls every 50 ms and fails once 30 s have passed without the condition holding.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Waited in vain for " + what);
			pause(50);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Interruption becomes an unchecked error so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The console length now; searches from this offset see only output printed later.
	 */
	static int mark() {
		return console.length();
	}

	/** Waits until the stand-in has received the message that begins with hex since mark. */
	static void awaitSent(int mark, String hex) {
		waitUntil(() -> sent(mark, hex), "stand-in in:  " + hex);
	}

	static boolean sent(int mark, String hex) {
		// The two spaces after in: are part of the printed line, and putting hex right after them
		// makes only a message that begins with hex match.
		return console.indexOf("stand-in in:  " + hex, mark) >= 0;
	}

	/** Gives the stand-in time to print what it received, then checks that hex is not among it. */
	static void assertNotSent(int mark, String hex) {
		// There is no event to wait for, so a fixed 500 ms covers the time the device takes to
		// print.
		pause(500);
		if (sent(mark, hex))
			fail("The stand-in received " + hex);
	}

	static void onEdt(Runnable action) {
		try {
			// Checked failures, and an AssertionError thrown inside the action, come back wrapped
			// in an IllegalStateException.
			EventQueue.invokeAndWait(action);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs an action that may open a modal dialog, and waits until it has run or opened it. */
	static void later(Runnable action) {
		// The empty invokeAndWait returns only once the action has finished or blocks in a modal
		// dialog, whose own event loop goes on dispatching queued events.
		EventQueue.invokeLater(action);
		onEdt(() -> {
		});
	}

	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// Depth-first, each component before its children, so a match nested inside another match
		// is found too.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type, test));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		// Fails the test instead of returning null; with several matches the first in that order
		// wins.
		if (found.isEmpty())
			fail("No " + type.getSimpleName() + " found");
		return found.get(0);
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	static JComponent tip(String toolTip) {
		return find(window, JComponent.class, c -> toolTip.equals(c.getToolTipText()));
	}

	/** A mouse press and release, as the mouse delivers them. */
	static void press(Component c) {
		later(() -> {
			long now = System.currentTimeMillis();
			// Press and release at (5, 5) with the left button, sent straight to the component; no
			// MOUSE_CLICKED follows, so only press or release handlers react.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	@SuppressWarnings("unchecked")
	static JComboBox<String> presets() {
		// The preset browser is found by its tooltip; the cast is unchecked.
		return (JComboBox<String>) tip("Preset browser");
	}

	static void select(int index) {
		onEdt(() -> presets().setSelectedIndex(index));
	}

	static void tab(int index) {
		onEdt(() -> find(window, javax.swing.JTabbedPane.class).setSelectedIndex(index));
	}

	static MidiButtonCC button(int cc, int y) {
		// Two buttons can share a CC, so the y position picks one.
		return find(window, MidiButtonCC.class, b -> b.getCC() == cc && b.getY() == y);
	}

	static String image(Component c) {
		Icon icon = c instanceof AbstractButton ? ((AbstractButton) c).getIcon() : ((JLabel) c).getIcon();
		// An ImageIcon built from a URL keeps the URL as its description, and the part after the
		// last slash is the file name, as in BtnBigActive.png; a component that is neither a
		// button nor a JLabel, or an icon that is not an ImageIcon, fails with ClassCastException.
		String location = ((ImageIcon) icon).getDescription();
		return location.substring(location.lastIndexOf('/') + 1);
	}

	static MidiSliderCC liveRow(int cc) {
		return find(window, MidiSliderCC.class, s -> s.getID() == cc);
	}

	/** The row of the parameter among the preset sliders of the step shown. */
	static MidiSliderSysEx presetRow(int id) {
		return find(DLG_Main.pnlControlPreset, MidiSliderSysEx.class, s -> s.getID() == id);
	}

	static MidiSliderSysEx setupRow(int id) {
		// The same IDs can exist on the preset panel, so setup rows are those whose direct parent
		// is not that panel.
		return find(window, MidiSliderSysEx.class, s -> s.getID() == id && s.getParent() != DLG_Main.pnlControlPreset);
	}

	static void slide(Component row, int value) {
		// setValue on the row's JSlider, as a drag would set it, on the event thread.
		onEdt(() -> find((Container) row, JSlider.class).setValue(value));
	}

	static void type(Component row, String text) {
		JTextField field = find((Container) row, JTextField.class);
		later(() -> {
			// postActionEvent fires as Enter would; it runs through later because a refused value
			// opens a warning dialog.
			field.setText(text);
			field.postActionEvent();
		});
	}

	static JDialog dialog(String title) {
		List<JDialog> found = new ArrayList<JDialog>();
		// Only a showing JDialog with exactly this title counts; several found in one pass give
		// the first.
		waitUntil(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found.add((JDialog) w);
			return !found.isEmpty();
		}, "dialog " + title);
		return found.get(0);
	}

	static String message(JDialog dialog) {
		return find(dialog, JOptionPane.class).getMessage().toString();
	}

	/** Answers the dialog with the button of that text. */
	static void answer(JDialog dialog, String text) {
		// Through later, because the click may start work that opens the next dialog.
		later(() -> find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	static void assertMessage(String title, String text) {
		JDialog dialog = dialog(title);
		assertEquals(text, message(dialog));
		answer(dialog, "OK");
	}

	/** Picks the file in the file chooser that has opened. */
	static void choose(File file) {
		List<JFileChooser> found = new ArrayList<JFileChooser>();
		// The chooser is looked for inside showing dialogs, where the JFileChooser dialog methods
		// place it.
		waitUntil(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					found.addAll(all((JDialog) w, JFileChooser.class, c -> true));
			return !found.isEmpty();
		}, "a file chooser");
		later(() -> {
			// approveSelection closes the chooser as accepted, so the caller gets this file as the
			// user's choice.
			found.get(0).setSelectedFile(file);
			found.get(0).approveSelection();
		});
	}

	static File file(String name) {
		// Relative to the working directory; mkdirs creates it when missing and does nothing when
		// it exists.
		File dir = new File("files");
		dir.mkdirs();
		return new File(dir, name);
	}

	static File shipped(String name) {
		return new File(System.getProperty("basedir"), "stubs/resources/" + name);
	}

	static MidiDevice standIn() throws Exception {
		// The first device with exactly this name; if there is none, an IllegalStateException
		// follows.
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
			if (info.getName().equals("VL2 Stand-in"))
				return MidiSystem.getMidiDevice(info);
		throw new IllegalStateException("No stand-in");
	}

	/** Sends as the device does: through the transmitter of the MIDI in device. */
	static void fromDevice(MidiMessage message) throws Exception {
		// Each transmitter of the MIDI in device passes the message to its receiver, the path
		// MidiMessageReceiver gets device traffic by; -1 means no timestamp.
		for (Transmitter t : standIn().getTransmitters())
			t.getReceiver().send(message, -1);
	}

	static void shortFromDevice(int command, int data1, int data2) throws Exception {
		// Channel 0 in the API is MIDI channel 1, the b0 and c0 of the messages.
		fromDevice(new ShortMessage(command, 0, data1, data2));
	}

	static void sysExFromDevice(int... bytes) throws Exception {
		byte[] data = new byte[bytes.length];
		// Each int is cut to its low 8 bits, so 0xF0 becomes the byte F0.
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		fromDevice(new SysexMessage(data, data.length));
	}

	/** A preset header of the device for the slot, with the name and step count. */
	static void headerFromDevice(int slot, String name, int steps) throws Exception {
		// 32 entries, zero except those set: the slot as high and low 7 bits at 7 and 8, so 31
		// gives 0 and 31, the name's chars from 11 on, at most 15, the step count at 30 and F7 at
		// 31.
		int[] header = new int[32];
		int[] start = { 0xF0, 0, 1, 0x38, 0, 0x57, 0x20, slot / 128, slot % 128 };
		System.arraycopy(start, 0, header, 0, start.length);
		for (int i = 0; i < name.length(); i++)
			header[11 + i] = name.charAt(i);
		header[30] = steps;
		header[31] = 0xF7;
		sysExFromDevice(header);
	}
}
