/*
 * Drives the whole editor through one start shared by all tests, run in the order of their Order
 * annotations, so later tests rely on the presets, slots and settings that earlier ones left
 * behind. Each check on what the editor sent looks for a message in the console text after a mark
 * taken just before the action, while checks on the window read its controls directly. The
 * constants name CCs, slider IDs and the y positions that tell the upper and lower step and preset
 * buttons apart.
 */
package dialogs;

import static dialogs.Editor.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sound.midi.ShortMessage;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import midi.MidiButtonCC;
import midi.MidiSliderSysEx;

/**
 * The jobs of the editor against the device stand-in, which starts holding the shipped presets
 * "Lead Vocal" (slot 1, one step) and "Three Steps" (slot 2) and the shipped setup.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DLG_MainTest {

	static final int CC = ShortMessage.CONTROL_CHANGE;
	static final int PC = ShortMessage.PROGRAM_CHANGE;
	/**
	 * ROW_UP and ROW_DOWN are y positions: button(cc, y) tells two buttons of the same CC apart by
	 * their getY.
	 */
	static final int STEP_CC = 115, ROW_UP = 396, ROW_DOWN = 501;
	/**
	 * IDs of MidiSliderSysEx rows, matched against getID by presetRow and setupRow.
	 */
	static final int BLOCK_DELAY = 891, BLOCK_HARMONY = 893, HARMONY_LEVEL = 191, OVERALL_OUTPUT = 190;

	@BeforeAll
	static void startAndLoad() throws Exception {
		// Starts with the project's Settings.xml unchanged and waits for the main window before
		// anything is looked up in it.
		start();
		window();
		// The last setup block is the last answer to the requests of the start.
		waitUntil(() -> !all(window, MidiSliderSysEx.class,
				s -> s.getID() == OVERALL_OUTPUT && s.getValue() == -10).isEmpty(), "the setup");
	}

	/** Chooses the preset and waits until the device has sent all its blocks and they are shown. */
	static void load(int index, int blocks) {
		// Going through slot 3, which starts empty, makes the selection of index a change even
		// when index was already selected, and the mark taken after it keeps blocks of an earlier
		// load from counting.
		select(2);
		int mark = mark();
		select(index);
		// The last block carries the number blocks - 1 as a hex byte: with 30 blocks the wait is
		// for block 1d, the line ending in 21 1d.
		String lastBlock = String.format("stand-in out: f0 00 01 38 00 57 21 %02x", blocks - 1);
		waitUntil(() -> console.indexOf(lastBlock, mark) >= 0, "preset " + (index + 1));
		// The console line can appear before the window shows the block, so a short pause follows.
		pause(200);
	}

	static void loadThreeSteps() {
		// Three Steps sits at index 1 and comes in 30 blocks, ten per step; the one-step preset at
		// index 0 comes in 10.
		load(1, 30);
	}

	static String hex(String text) {
		// Lowercase two-digit hex of each char, each with a leading space: AB gives " 41 42", and
		// substring(1) drops the first space to leave 41 42.
		StringBuilder hex = new StringBuilder();
		for (char c : text.toCharArray())
			hex.append(String.format(" %02x", (int) c));
		return hex.substring(1);
	}

	@Test
	@Order(1)
	void startLoadsTheNamesTheActivePresetAndTheSetup() {
		// Relies on running first: the wait dialog is still among the application's windows and
		// the console still holds the start's traffic from offset 0.
		assertEquals(100, window.getX());
		assertEquals(50, window.getY());
		JTabbedPane tabs = find(window, JTabbedPane.class);
		assertEquals("Live Preset Setup", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
		Window wait = Arrays.stream(Window.getWindows()).filter(w -> w instanceof DLG_Wait).findFirst().get();
		assertEquals(400, find(wait, JProgressBar.class).getValue());
		// One names request per slot: splitting on the request text yields one piece more than its
		// count, 400 in all, which is also where the progress bar ends.
		assertEquals(400, console.toString().split("stand-in in:  f0 00 01 38 00 57 46").length - 1);
		assertEquals("001: Lead Vocal", presets().getItemAt(0));
		assertEquals("002: Three Steps", presets().getItemAt(1));
		assertEquals("003: -", presets().getItemAt(2));
		// sent(0, ...) searches from the console's start, so these messages may have gone out at
		// any point of the start.
		assertTrue(sent(0, "f0 00 01 38 00 57 53 03 f7"));
		assertTrue(sent(0, "f0 00 01 38 00 57 47 06 77 f7"));
		assertTrue(sent(0, "f0 00 01 38 00 57 15 00 f7"));
		assertEquals(0, presets().getSelectedIndex());
		waitUntil(() -> presetRow(HARMONY_LEVEL).getValue() == -12, "step 1 of the active preset");
		waitUntil(() -> find(window, MidiButtonCC.class, b -> b.getCC() == 112).isActive(), "the Reverb switch of preset 1");
		assertEquals(250, DLG_Main.pnlControlPreset.getComponentCount());
	}

	@Test
	@Order(2)
	void choosingAPresetSwitchesTheDeviceAndShowsStep1() {
		int mark = mark();
		loadThreeSteps();
		// Bank select, CC 32 written b0 20, must go out before the program change c0 01 for index
		// 1, as the indexOf comparison below checks; the block request then names slot 2 as two
		// 7-bit bytes, 00 02.
		awaitSent(mark, "b0 20 00");
		awaitSent(mark, "c0 01");
		awaitSent(mark, "f0 00 01 38 00 57 45 00 02 f7");
		assertTrue(console.indexOf("b0 20 00", mark) < console.indexOf("c0 01", mark));

		mark = mark();
		// Slot 3 is empty: the program change goes out but no block request, and the preset panel
		// is cleared.
		select(2);
		awaitSent(mark, "c0 02");
		assertEquals(0, DLG_Main.pnlControlPreset.getComponentCount());
		assertNotSent(mark, "f0 00 01 38 00 57 45");
	}

	@Test
	@Order(3)
	void presetPlusAndMinusSelectTheNextAndPreviousSlot() {
		select(0);
		int mark = mark();
		// The ROW_UP button with CC 0 is the preset plus button: from index 0 it selects index 1,
		// with the same program change and block request as choosing it in the browser.
		press(button(0, ROW_UP));
		assertEquals(1, presets().getSelectedIndex());
		awaitSent(mark, "c0 01");
		awaitSent(mark, "f0 00 01 38 00 57 45 00 02 f7");
		press(button(0, ROW_DOWN));
		assertEquals(0, presets().getSelectedIndex());
		awaitSent(mark, "c0 00");
	}

	@Test
	@Order(4)
	void stepButtonsSendTheStepAndShowItsSliders() {
		loadThreeSteps();
		int mark = mark();
		// Stepping up sends CC 115, hex 73, with the zero-based step, here 01 for step 2, while
		// the text field shows the one-based 2.
		press(button(STEP_CC, ROW_UP));
		awaitSent(mark, "b0 73 01");
		awaitSent(mark, "f0 00 01 38 00 57 47 06 77 f7");
		assertEquals("2", DLG_Main.jTfActStep.getText());
		assertEquals(1, presetRow(BLOCK_HARMONY).getValue());
		waitUntil(() -> liveRow(12).getValue() == 115, "the Live Harmony level of step 2");
		// On the middle of three steps both step buttons show as usable.
		assertEquals("BtnBigActive.png", image(button(STEP_CC, ROW_UP)));
		assertEquals("BtnBigActive.png", image(button(STEP_CC, ROW_DOWN)));

		press(button(STEP_CC, ROW_DOWN));
		awaitSent(mark, "b0 73 00");
		assertEquals("1", DLG_Main.jTfActStep.getText());
		assertEquals(0, presetRow(BLOCK_HARMONY).getValue());
		assertEquals("BtnBigInactive.png", image(button(STEP_CC, ROW_DOWN)));
	}

	@Test
	@Order(5)
	void effectSwitchesToggleTheirImageAndSendTheirCc() {
		// For each switch the message follows the state before the press: a switch that was off
		// sends 7f, one that was on sends 00, and the second press restores image and state.
		for (int cc : new int[] { 116, 110, 117, 111, 112, 104, 106, 107, 108 }) {
			MidiButtonCC button = find(window, MidiButtonCC.class, b -> b.getCC() == cc);
			String before = image(button);
			boolean active = button.isActive();
			int mark = mark();
			press(button);
			assertNotEquals(before, image(button));
			awaitSent(mark, String.format("b0 %02x %s", cc, active ? "00" : "7f"));
			press(button);
			assertEquals(before, image(button));
			awaitSent(mark, String.format("b0 %02x %s", cc, active ? "7f" : "00"));
		}
	}

	@Test
	@Order(6)
	void levelSlidersSendTheirCcAndMoveTheLinkedSysExSliders() {
		loadThreeSteps();
		int mark = mark();
		// 100 on the Live Harmony slider goes out as b0 0c 64 and moves the linked preset row to
		// -13 in its range of -61 to 0; 127 on CC 7 moves the setup output row to 0.
		slide(liveRow(12), 100);
		awaitSent(mark, "b0 0c 64");
		assertEquals(-13, presetRow(HARMONY_LEVEL).getValue());
		slide(liveRow(7), 127);
		awaitSent(mark, "b0 07 7f");
		assertEquals(0, setupRow(OVERALL_OUTPUT).getValue());
	}

	@Test
	@Order(7)
	void presetSlidersSendTheParameterAndMoveTheLinkedLiveControls() {
		loadThreeSteps();
		int mark = mark();
		slide(presetRow(HARMONY_LEVEL), -20);
		// The parameter message holds the ID as two 7-bit bytes, 01 3f = 128 + 63 = 191, then the
		// value in four 7-bit bytes, where -20 is 7f 7f 7f 6c because 0x6c = 108 = 128 - 20.
		awaitSent(mark, "f0 00 01 38 00 57 22 01 3f 7f 7f 7f 6c f7");
		assertEquals(86, liveRow(12).getValue());

		// Typing into the row's text field sets the slider as well.
		type(presetRow(HARMONY_LEVEL), "-30");
		assertEquals(-30, presetRow(HARMONY_LEVEL).getValue());
	}

	@Test
	@Order(8)
	void sendPresetStoresUnderTheSameNumberOrCopiesToAnother() {
		load(0, 10);
		int mark = mark();
		// A name longer than 15 chars is cut to 15; the header carries the slot as 00 01, two zero
		// bytes, the name, four zero bytes and the step count 01, and the ten blocks of the one
		// step follow, the last numbered 09.
		sendPreset("1", "A Name Longer Than 15");
		awaitSent(mark, "f0 00 01 38 00 57 20 00 01 00 00 " + hex("A Name Longer T") + " 00 00 00 00 01 f7");
		awaitSent(mark, "f0 00 01 38 00 57 21 09");
		assertEquals("001: A Name Longer T", presets().getItemAt(0));

		mark = mark();
		// With no new name the current one is kept; slot 20 goes out as 00 14 in the SysEx and as
		// program 0x13, the zero-based index 19.
		sendPreset("20", null);
		awaitSent(mark, "f0 00 01 38 00 57 20 00 14");
		awaitSent(mark, "f0 00 01 38 00 57 21 09");
		awaitSent(mark, "c0 13");
		awaitSent(mark, "f0 00 01 38 00 57 45 00 14 f7");
		assertEquals(19, presets().getSelectedIndex());
		assertEquals("020: A Name Longer T", presets().getItemAt(19));

		// A letter outside 7-bit ASCII goes out as '?'.
		mark = mark();
		sendPreset("20", "Müller");
		awaitSent(mark, "f0 00 01 38 00 57 20 00 14 00 00 " + hex("M?ller") + " 00");
	}

	/**
	 * Fills the number and, if given, the name field of the Preset dialog and answers Yes; a null
	 * name leaves the name field as the dialog opened it.
	 */
	static void sendPreset(String number, String name) {
		press(tip("Send actual preset to device"));
		JDialog dialog = dialog("Preset");
		onEdt(() -> {
			find(dialog, JFormattedTextField.class).setText(number);
			if (name != null)
				find(dialog, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText(name);
		});
		answer(dialog, "Yes");
	}

	@Test
	@Order(9)
	void sendPresetRefusesBadNumbersAndEmptyPresetsAndAsksBeforeOverwriting() {
		load(0, 10);
		int mark = mark();
		sendPreset("401", null);
		assertMessage("Warning", "Preset number must be between 1 and 400 !");
		// Slot 2 has held Three Steps since the start, so sending to it asks first, and the No
		// answer stores nothing.
		sendPreset("2", null);
		JDialog question = dialog("Preset");
		assertEquals("Preset existing ! Overwrite ?", message(question));
		answer(question, "No");
		// Slot 40 is empty, so the preset shown is empty and sending it is refused; after all
		// three attempts no header went out since the mark.
		select(39);
		sendPreset("40", null);
		assertMessage("Warning", "You can not store empty presets !");
		assertNotSent(mark, "f0 00 01 38 00 57 20");
	}

	@Test
	@Order(10)
	void exportPresetWritesTheHeaderAndTheBlocksOfEveryStep() throws Exception {
		loadThreeSteps();
		press(tip("Export preset to SYX file"));
		choose(file("j9"));
		byte[] syx = Files.readAllBytes(file("j9.syx").toPath());
		// A 32-byte header with the step count at offset 30, then 30 blocks of 110 bytes for three
		// steps, each with 0x21 at offset 6, its number at 7 and F7 at 109.
		assertEquals(32 + 30 * 110, syx.length);
		assertEquals("f0 00 01 38 00 57 20 00 02", DLG_Main.byte2HexString(Arrays.copyOf(syx, 9)));
		assertEquals(3, syx[30]);
		for (int block = 0; block < 30; block++) {
			assertEquals(0x21, syx[32 + 110 * block + 6]);
			assertEquals(block, syx[32 + 110 * block + 7]);
			assertEquals((byte) 0xF7, syx[32 + 110 * block + 109]);
		}
	}

	@Test
	@Order(11)
	void pdfExportWritesTheTitleAndATablePerStep() throws Exception {
		loadThreeSteps();
		// substring(5) drops the slot prefix, 002: and its space, from the browser entry.
		String name = presets().getItemAt(1).substring(5);
		press(tip("Export preset to PDF file"));
		choose(file("j10"));
		PdfReader pdf = new PdfReader(file("j10.pdf").getPath());
		String text = "";
		for (int page = 1; page <= pdf.getNumberOfPages(); page++)
			text += PdfTextExtractor.getTextFromPage(pdf, page);
		assertTrue(text.startsWith("VL2-Preset 2 (" + name + ")"), text);
		assertTrue(text.contains("Step: 1\n \nNAME MIN MAX CENTER VALUE\nParEq Low_Gain Harm -12 12 0 0\n"));
		assertTrue(text.contains("Step: 3"));
		assertTrue(text.contains("Mixer_L Level Harmony -61 0 -60 -6\n"));
	}

	@Test
	@Order(12)
	void importPresetFillsTheSelectedSlotAndLeavesTheDevice() {
		// Index 29, slot 30: the import fills this entry and the preset panel only, and nothing
		// beginning with f0 00 01 38 00 57 2 goes out, which covers the commands 20, 21 and 22.
		select(29);
		int mark = mark();
		press(tip("Import preset from SYX file"));
		choose(shipped("Preset_2.syx"));
		assertMessage("Attention", "Preset imported, not stored to device yet !");
		assertEquals("030: Three Steps", presets().getItemAt(29));
		assertEquals("3", DLG_Main.jTfNrOfSteps.getText());
		assertEquals(1, presetRow(BLOCK_DELAY).getValue());
		assertNotSent(mark, "f0 00 01 38 00 57 2");
	}

	@Test
	@Order(13)
	void deleteSendsTheDeleteAndEmptiesTheSlot() throws Exception {
		// Slot 31 first gets a header from the device so it is not empty; the delete names it as
		// 00 1f, that is 31.
		headerFromDevice(31, "Doomed", 1);
		assertEquals("031: Doomed", presets().getItemAt(30));
		select(30);
		int mark = mark();
		press(tip("Delete actual preset"));
		JDialog question = dialog("Preset");
		assertEquals("Delete actual preset ?", message(question));
		answer(question, "Yes");
		awaitSent(mark, "f0 00 01 38 00 57 50 00 1f f7");
		assertEquals("031: -", presets().getItemAt(30));
		assertEquals(0, DLG_Main.pnlControlPreset.getComponentCount());

		// The slot is now empty, so a second delete is refused with a warning.
		press(tip("Delete actual preset"));
		assertMessage("Warning", "You can not delete empty presets !");
	}

	@Test
	@Order(14)
	void setupSlidersShowTheDeviceSetupAndMoveLinkedLiveControls() {
		tab(2);
		assertEquals("Mixer_L Level OverallOutput", find(setupRow(OVERALL_OUTPUT), JLabel.class).getText());
		assertEquals(1, setupRow(887).getValue());
		int mark = mark();
		// Moving a setup row moves the linked Live slider, -30 to 65, yet sends no CC 7 of its
		// own.
		slide(setupRow(OVERALL_OUTPUT), -30);
		assertEquals(65, liveRow(7).getValue());
		assertNotSent(mark, "b0 07");
	}

	@Test
	@Order(15)
	void sendSetupSendsTheFiveSetupBlocks() {
		tab(2);
		int mark = mark();
		press(tip("Send setup to device"));
		JDialog question = dialog("Setup");
		assertEquals("Send actual setup to device ?", message(question));
		answer(question, "Yes");
		// The five setup blocks are told apart by their number, 00 to 04, right after 13 01 70.
		for (int block = 0; block < 5; block++)
			awaitSent(mark, "f0 00 01 38 00 57 13 01 70 0" + block);
	}

	@Test
	@Order(16)
	void exportSetupWritesTheFiveSetupBlocks() throws Exception {
		tab(2);
		press(tip("Export setup to SYX file"));
		choose(file("j15"));
		byte[] syx = Files.readAllBytes(file("j15.syx").toPath());
		// Each of the five setup blocks is 112 bytes, with 0x13 at offset 6, its number at 9 and
		// F7 at 111.
		assertEquals(5 * 112, syx.length);
		for (int block = 0; block < 5; block++) {
			assertEquals(0x13, syx[112 * block + 6]);
			assertEquals(block, syx[112 * block + 9]);
			assertEquals((byte) 0xF7, syx[112 * block + 111]);
		}
	}

	@Test
	@Order(17)
	void importSetupGivesBackTheExportedValues() {
		tab(2);
		press(tip("Export setup to SYX file"));
		choose(file("j16.syx"));
		// Every SysEx row outside the preset panel, in component order; their values go to the
		// file, each row is then set to -127, and the import must restore every one.
		List<MidiSliderSysEx> rows = all(window, MidiSliderSysEx.class, s -> s.getParent() != DLG_Main.pnlControlPreset);
		List<Integer> exported = new ArrayList<Integer>();
		for (MidiSliderSysEx row : rows)
			exported.add(row.getValue());
		onEdt(() -> rows.forEach(row -> row.setValue(-127)));

		press(tip("Import setup from SYX file"));
		choose(file("j16.syx"));
		assertMessage("Attention", "Setup imported, not stored to device yet !");
		List<Integer> imported = new ArrayList<Integer>();
		for (MidiSliderSysEx row : rows)
			imported.add(row.getValue());
		assertEquals(exported, imported);
	}

	@Test
	@Order(18)
	void programChangeAndActivePresetFromTheDeviceSelectAndReload() throws Exception {
		select(0);
		int mark = mark();
		// Bank 0 by CC 32, then program 1, as the device announces a switch, selects index 1; the
		// editor then asks for slot 2 but echoes no program change.
		shortFromDevice(CC, 32, 0);
		shortFromDevice(PC, 1, 0);
		assertEquals(1, presets().getSelectedIndex());
		awaitSent(mark, "f0 00 01 38 00 57 45 00 02 f7");
		// Command 0x23 with slot 00 01 selects index 0 and asks for the blocks of slot 1.
		sysExFromDevice(0xF0, 0, 1, 0x38, 0, 0x57, 0x23, 0, 1, 0xF7);
		assertEquals(0, presets().getSelectedIndex());
		awaitSent(mark, "f0 00 01 38 00 57 45 00 01 f7");
		assertNotSent(mark, "c0");
	}

	@Test
	@Order(19)
	void controlChangesAndParametersFromTheDeviceMoveTheControls() throws Exception {
		loadThreeSteps();
		MidiButtonCC harmony = find(window, MidiButtonCC.class, b -> b.getCC() == 110);
		// CC 110 at 127 lights the Harmony switch and moves BLOCK_HARMONY of the shown step to 1;
		// CC 106 moves setup row 887.
		shortFromDevice(CC, 110, 127);
		assertEquals("BtnBigActive.png", image(harmony));
		assertEquals(1, presetRow(BLOCK_HARMONY).getValue());
		shortFromDevice(CC, 106, 127);
		assertEquals(1, setupRow(887).getValue());
		shortFromDevice(CC, 110, 0);
		assertEquals("BtnBigInactive.png", image(harmony));
		// CC 12 at 64 moves the Live row to 64 and the linked preset row to -31; the parameter
		// message then sets -20, shown on the Live row as 86, the same pair the sending direction
		// gave.
		shortFromDevice(CC, 12, 64);
		assertEquals(64, liveRow(12).getValue());
		assertEquals(-31, presetRow(HARMONY_LEVEL).getValue());
		sysExFromDevice(0xF0, 0, 1, 0x38, 0, 0x57, 0x22, 0x01, 0x3F, 0x7F, 0x7F, 0x7F, 0x6C, 0xF7);
		assertEquals(-20, presetRow(HARMONY_LEVEL).getValue());
		assertEquals(86, liveRow(12).getValue());

		int mark = mark();
		// The device changes to step 3 itself, then tells the editor.
		standIn().getReceiver().send(new ShortMessage(CC, 0, STEP_CC, 2), -1);
		shortFromDevice(CC, STEP_CC, 2);
		assertEquals("3", DLG_Main.jTfActStep.getText());
		// Step 3 is the last of three, so the up button turns inactive.
		assertEquals(-15, presetRow(193).getValue());
		assertEquals("BtnBigInactive.png", image(button(STEP_CC, ROW_UP)));
		awaitSent(mark, "f0 00 01 38 00 57 47 06 77 f7");
	}

	@Test
	@Order(20)
	void presetHeadersFromTheDeviceNameTheEntries() throws Exception {
		headerFromDevice(50, "Remote", 1);
		assertEquals("050: Remote", presets().getItemAt(49));
		// A name of the full 15 bytes has no zero byte to end it.
		headerFromDevice(61, "Fifteen Chars!!", 1);
		assertEquals("061: Fifteen Chars!!", presets().getItemAt(60));
		// The step count is a hex byte: 10 steps are read as 0a and written back as 0a.
		headerFromDevice(70, "Ten Steps", 10);
		assertEquals("070: Ten Steps", presets().getItemAt(69));
		select(69);
		// The header's step count reaches the steps field in decimal, and the export writes it
		// back as the single byte 10 at offset 30.
		assertEquals("10", DLG_Main.jTfNrOfSteps.getText());
		press(tip("Export preset to SYX file"));
		choose(file("ten"));
		assertEquals(10, Files.readAllBytes(file("ten.syx").toPath())[30]);
	}

	@Test
	@Order(21)
	void fourByteValuesAndBlockChecksumSurviveExportAndImport() throws Exception {
		loadThreeSteps();
		onEdt(() -> {
			// The export puts these three rows in the first twelve value bytes of block 0, four
			// bytes each, which the assertion below reads.
			presetRow(40).setValue(-12);
			presetRow(43).setValue(200);
			presetRow(46).setValue(0);
		});
		File file = file("values.syx");
		onEdt(() -> DLG_Main.exportPreset("FILE", 2, 2, "Three Steps", file.getPath()));
		byte[] syx = Files.readAllBytes(file.toPath());
		// 200 is 1 * 128 + 72, so 00 00 01 48; -12 is 7f 7f 7f 74 since 0x74 = 116 = 128 - 12; 0
		// is four zero bytes.
		assertEquals("7f 7f 7f 74 00 00 01 48 00 00 00 00",
				DLG_Main.byte2HexString(Arrays.copyOfRange(syx, 32 + 8, 32 + 20)));
		// The checksum at offset 108 is the sum of the value bytes 8 to 107 modulo 128; data bytes
		// stay below 128, so the signed Java bytes add up the same.
		int sum = 0;
		for (int i = 32 + 8; i < 32 + 108; i++)
			sum += syx[i];
		assertEquals(sum % 128, syx[32 + 108]);

		onEdt(() -> {
			// Other values first, so the import has to change them back.
			presetRow(40).setValue(5);
			presetRow(43).setValue(5);
			presetRow(46).setValue(5);
		});
		press(tip("Import preset from SYX file"));
		choose(file);
		assertMessage("Attention", "Preset imported, not stored to device yet !");
		assertEquals(-12, presetRow(40).getValue());
		assertEquals(200, presetRow(43).getValue());
		assertEquals(0, presetRow(46).getValue());
	}

	@Test
	@Order(22)
	void bankAndProgramSplitAndTheirInverse() throws Exception {
		// index, bank, program: the last slot of bank 0, the first of bank 1 and slot 400 in bank 3
		for (int[] slot : new int[][] { { 127, 0, 127 }, { 128, 1, 0 }, { 399, 3, 15 } }) {
			int mark = mark();
			select(slot[0]);
			// index = bank * 128 + program: 127 is bank 0 program 127, 128 is bank 1 program 0,
			// and 399 is bank 3 program 15 since 3 * 128 + 15 = 399.
			awaitSent(mark, String.format("b0 20 %02x", slot[1]));
			awaitSent(mark, String.format("c0 %02x", slot[2]));
		}

		select(0);
		int mark = mark();
		// The inverse: bank 3 and program 15 select index 399, and the block request names slot
		// 400 as 03 10, that is 3 * 128 + 16.
		shortFromDevice(CC, 32, 3);
		shortFromDevice(PC, 15, 0);
		assertEquals(399, presets().getSelectedIndex());
		awaitSent(mark, "f0 00 01 38 00 57 45 03 10 f7");
	}

	@Test
	@Order(24)
	void stepButtonsStopAtTheLastAndTheFirstStep() {
		loadThreeSteps();
		MidiButtonCC up = button(STEP_CC, ROW_UP), down = button(STEP_CC, ROW_DOWN);
		// Two presses reach step 3, the last, where the up button turns inactive and a further
		// press sends no step CC.
		press(up);
		press(up);
		assertEquals("BtnBigInactive.png", image(up));
		int mark = mark();
		press(up);
		assertEquals("3", DLG_Main.jTfActStep.getText());
		assertNotSent(mark, "b0 73");

		press(down);
		press(down);
		assertEquals("BtnBigInactive.png", image(down));
		mark = mark();
		press(down);
		assertEquals("1", DLG_Main.jTfActStep.getText());
		assertNotSent(mark, "b0 73");
	}

	@Test
	@Order(25)
	void aTypedValueOutsideTheRangeOrNotANumberIsRefused() {
		loadThreeSteps();
		int before = presetRow(HARMONY_LEVEL).getValue();
		// 5 is above the row's maximum of 0 and -5x is not a number; both bring a warning and
		// leave the value as it was.
		type(presetRow(HARMONY_LEVEL), "5");
		assertMessage("Warning", "Attention: Value not between -61 and 0");
		type(presetRow(HARMONY_LEVEL), "-5x");
		assertMessage("Warning", "Please enter numeric values only");
		assertEquals(before, presetRow(HARMONY_LEVEL).getValue());
	}

	@Test
	@Order(26)
	void settingsWindowSavesAndAppliesTheSettings() throws Exception {
		press(tip("MIDI settings"));
		DLG_GlobalSettings settings = settingsWindow();
		onEdt(() -> {
			// all returns the boxes in component order, the order the rows were added: MIDI in,
			// MIDI out, channel, SysEx ID.
			List<JComboBox> boxes = all(settings, JComboBox.class, b -> true);
			assertEquals("VL2 Stand-in", boxes.get(0).getSelectedItem());
			assertEquals("VL2 Stand-in", boxes.get(1).getSelectedItem());
			boxes.get(2).setSelectedItem("2");
			boxes.get(3).setSelectedItem("05");
			find(settings, JCheckBox.class).setSelected(true);
		});
		int mark = mark();
		// Save goes through later, so the test carries on once the click has run.
		later(() -> find(settings, javax.swing.JButton.class, b -> "Save".equals(b.getText())).doClick());

		Properties saved = new Properties();
		// Read from the working directory, where Editor.start wrote the file and where the saved
		// values are expected.
		try (InputStream in = new FileInputStream("Settings.xml")) {
			saved.loadFromXML(in);
		}
		assertEquals("2", saved.getProperty("MIDIChannel"));
		assertEquals("05", saved.getProperty("SysExID"));
		assertEquals("true", saved.getProperty("AlwaysOnTop"));
		assertTrue(window.isAlwaysOnTop());
		assertTrue(standIn().isOpen());
		select(0);
		// Channel 2 shows as the status byte b1 because MIDI numbers channels from zero, and SysEx
		// ID 05 takes the fifth byte of the SysEx; CC 91 at 50 goes out as 5b 32.
		awaitSent(mark, "b1 20 00");
		awaitSent(mark, "f0 00 01 38 05 57 45 00 01 f7");
		slide(liveRow(91), 50);
		awaitSent(mark, "b1 5b 32");
	}

	/**
	 * Only a showing settings window counts, so one disposed by an earlier Save is skipped.
	 */
	static DLG_GlobalSettings settingsWindow() {
		for (Window w : Window.getWindows())
			if (w instanceof DLG_GlobalSettings && w.isShowing())
				return (DLG_GlobalSettings) w;
		throw new AssertionError("No settings window");
	}
}
