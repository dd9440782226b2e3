/*
 * Builds a MIDI settings window of four combo boxes and a check box, preselected from the shared
 * DLG_Main.props. The device lists are read from the Java Sound system once, when the window is
 * built. Save copies every choice back into DLG_Main.props as text, has DLG_Main write the
 * parameter file and apply the values, then closes the window.
 */
package dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * MIDI settings window. It offers the MIDI devices, channels and SysEx IDs to choose from, and on
 * saving puts them into DLG_Main.props, writes Settings.xml and applies them.
 */
public class DLG_GlobalSettings extends JFrame {

	private static final long serialVersionUID = 1L;

	private JComboBox<String> cboMidiIn = new JComboBox<String>();
	private JComboBox<String> cboMidiOut = new JComboBox<String>();
	private JComboBox<String> cboChannel = new JComboBox<String>();
	private JComboBox<String> cboSysExID = new JComboBox<String>();
	private JCheckBox chkAlwaysOnTop = new JCheckBox("Always on top");

	public DLG_GlobalSettings() {
		setTitle("MIDI settings");
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Stays above the main window, which may be always on top itself.
		setAlwaysOnTop(true);
		getContentPane().setLayout(null);
		setSize(400, 260);

		// Inputs are devices with transmitters, outputs devices with receivers, as openMidiDevices
		// looks for them.
		MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
		for (int i = 0; i < aInfos.length; i++) {
			try {
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);
				// getMaxTransmitters and getMaxReceivers return -1 for no limit, so only a count
				// of exactly zero keeps a device out of a list, and one device may appear in both
				// lists.
				if (device.getMaxTransmitters() != 0)
					cboMidiIn.addItem(aInfos[i].getName());
				if (device.getMaxReceivers() != 0)
					cboMidiOut.addItem(aInfos[i].getName());
			} catch (MidiUnavailableException e) {
				// A device that cannot be obtained is printed and left out of both lists.
				System.out.println(e.toString());
			}
		}
		for (int channel = 1; channel <= 16; channel++)
			cboChannel.addItem(Integer.toString(channel));
		// SysExID is stored as hex text, 00..7F.
		for (int id = 0; id < 128; id++)
			cboSysExID.addItem(String.format("%02X", id));

		// A combo box that is not editable ignores an item it does not hold, so a stored name that
		// is missing or unknown leaves the first added entry selected.
		cboMidiIn.setSelectedItem(DLG_Main.props.getProperty("MIDIInDevice"));
		cboMidiOut.setSelectedItem(DLG_Main.props.getProperty("MIDIOutDevice"));
		cboChannel.setSelectedItem(DLG_Main.props.getProperty("MIDIChannel"));
		// The empty default keeps toUpperCase from failing on a missing key, and the upper-casing
		// lets a stored 7f still match the item 7F.
		cboSysExID.setSelectedItem(DLG_Main.props.getProperty("SysExID", "").toUpperCase());
		chkAlwaysOnTop.setSelected("true".equals(DLG_Main.props.getProperty("AlwaysOnTop")));

		addRow("MIDI In device", cboMidiIn, 10);
		addRow("MIDI Out device", cboMidiOut, 45);
		addRow("MIDI channel", cboChannel, 80);
		addRow("SysEx ID", cboSysExID, 115);
		chkAlwaysOnTop.setBounds(140, 150, 240, 25);
		chkAlwaysOnTop.setOpaque(false);
		chkAlwaysOnTop.setForeground(new Color(204, 204, 204));
		getContentPane().add(chkAlwaysOnTop);

		JButton btnSave = new JButton("Save");
		btnSave.setBounds(280, 185, 100, 28);
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DLG_Main.props.setProperty("MIDIInDevice", (String) cboMidiIn.getSelectedItem());
				DLG_Main.props.setProperty("MIDIOutDevice", (String) cboMidiOut.getSelectedItem());
				DLG_Main.props.setProperty("MIDIChannel", (String) cboChannel.getSelectedItem());
				DLG_Main.props.setProperty("SysExID", (String) cboSysExID.getSelectedItem());
				// The check box is stored as the text true or false, the form the constructor
				// compares against.
				DLG_Main.props.setProperty("AlwaysOnTop", Boolean.toString(chkAlwaysOnTop.isSelected()));
				// The file is written before the values are applied, and the window is disposed
				// only after both calls return.
				DLG_Main.updateParameterfile();
				DLG_Main.setGUIValues();
				dispose();
			}
		});
		getContentPane().add(btnSave);
	}

	/**
	 * Places a bold label at x 10 and its combo box at x 140 on the same row y; the callers space
	 * the rows 35 pixels apart, from 10 to 115.
	 */
	private void addRow(String text, JComboBox<String> comboBox, int y) {
		JLabel label = new JLabel(text);
		label.setBounds(10, y, 120, 25);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setForeground(new Color(204, 204, 204));
		getContentPane().add(label);
		comboBox.setBounds(140, y, 240, 25);
		getContentPane().add(comboBox);
	}
}
