/*
 * Horizontal slider row with a label, a slider and an editable number field, bound to a SysEx
 * parameter number held in ID. When the slider is moved by hand and ID is positive, a "Preset" row
 * builds a 14-byte SysEx message from the value, sends it to DLG_Main.MIDIReceiver, and then
 * passes ID and value to DLG_Main.setCcControls; a "Setup" row only makes that last call. A number
 * typed into the field within range goes through setValue. setValues lets one panel be relabelled
 * and rebound to another parameter.
 */
package midi;

import custom.SliderModel;

import dialogs.DLG_Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class MidiSliderSysEx extends JPanel {

	private static final long serialVersionUID = 1L;

	private String messageType;

	private int ID;

	private int lowValue;
	private int highValue;

	private JLabel label;
	private JSlider slider;
	private JTextField value;

	/**
	 * The same array is reused for every send, and each of its 14 bytes is rewritten before each
	 * message.
	 */
	private byte[] sysExData = new byte[14];
	private String strMsb, strLsb;


	final SliderModel sliderModel = new SliderModel();

	public MidiSliderSysEx(String strLabel, String type, int sysExID, int loVal, int hiVal, int initVal) {
		setBorder(new LineBorder(Color.DARK_GRAY));
		setOpaque(false);
		setLayout(null);
		setSize(500, 40);

		lowValue = loVal;
		highValue = hiVal;
		messageType = type;

		label = new JLabel();
		label.setBounds(10, 5, 220, 30);
		label.setBackground(new Color(0, 0, 0));
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setForeground(new Color(204, 204, 204));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setText(strLabel);
		label.setToolTipText("Min: " + Integer.toString(loVal) +
		                   " / Max: " + Integer.toString(hiVal) +
		                   " / Init: " + Integer.toString(initVal));
		add(label);

		// action listener for this slider model
		// fired on mouse move of the slider
		sliderModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ("valueChangedManually".equals(e.getActionCommand())) {
					value.setText(Integer.toString(slider.getValue()));

					// don't transmit control change values when id is undefined (0)
					if (ID <= 0)
						return;

					if ( messageType.equals("Preset") ) {

						// prepare SysEx Message
						sysExData[0] = (byte)0xF0;
						sysExData[1] = (byte)0x00;
						sysExData[2] = (byte)0x01;
						sysExData[3] = (byte)0x38;
						// The device number comes from the SysExID property and is read as hex on
						// every send, so a changed property takes effect on the next slider move.
						sysExData[4] = Byte.parseByte(DLG_Main.props.getProperty("SysExID"), 16);
						sysExData[5] = (byte)0x57;
						sysExData[6] = (byte)0x22;

						// The parameter number is split into two 7-bit bytes, e.g. ID 200 gives
						// msb 1 and lsb 72. Parsing the hex string back gives the same byte as a
						// plain cast while each part is 0 to 127.
						int msb = ID / 128;
						int lsb = ID - (msb*128);				
						strMsb = Integer.toHexString(msb);
						strLsb = Integer.toHexString(lsb);
						sysExData[7] =  Byte.parseByte(strMsb, 16);
						sysExData[8] =  Byte.parseByte(strLsb, 16);

						// check if negative value
						if ( slider.getValue() < 0 ) {
							// set negative flag bytes to 7F
							sysExData[9] = (byte)0x7F;
							sysExData[10] = (byte)0x7F;
							sysExData[11] = (byte)0x7F;

							// Negative values are marked by three 0x7F bytes and carried as value
							// + 128 in the last byte, e.g. -5 becomes 123 (0x7B).
							int bVal = slider.getValue() + 128;

							String strVal = Integer.toHexString(bVal);
							sysExData[12] =  Byte.parseByte(strVal, 16);
						} else {
							sysExData[9] = (byte)0x00;
							sysExData[10] = (byte)0x00;

							// Non-negative values use two zero bytes followed by a 7-bit split,
							// e.g. 300 gives 0x02 and 0x2C.
							msb = slider.getValue() / 128;
							lsb = slider.getValue() - (msb*128);				
							strMsb = Integer.toHexString(msb);
							strLsb = Integer.toHexString(lsb);
							sysExData[11] =  Byte.parseByte(strMsb, 16);
							sysExData[12] =  Byte.parseByte(strLsb, 16);
						}
						sysExData[13] = (byte)0xF7;
						// send message
						DLG_Main.send_MIDI_SYSEX(DLG_Main.MIDIReceiver, sysExData);

						DLG_Main.setCcControls(ID, slider.getValue());

					} else if ( messageType.equals("Setup") ) {
						DLG_Main.setCcControls(ID, slider.getValue());
					}
				} else if ("valueChangedExternally".equals(e.getActionCommand())) {
					value.setText(Integer.toString(slider.getValue()));
				}
			}
		});


		slider = new JSlider(sliderModel);
		slider.setBounds(240, 5, 180, 30);
		slider.setMinimum(loVal);
		slider.setMaximum(hiVal);
		slider.setOrientation(SwingConstants.HORIZONTAL);
		slider.setValue(initVal);
		slider.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider.setAlignmentY(Component.TOP_ALIGNMENT);
		slider.setOpaque(false);
		slider.setPreferredSize(new Dimension(200,20));
		add(slider);


		// Value of the Slider
		value = new JTextField();
		value.setHorizontalAlignment(SwingConstants.RIGHT);
		value.setEditable(true);
		value.setBounds(425, 5, 65, 30);
		value.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Text that is not an integer, or lies outside the inclusive range
				// lowValue..highValue, only raises a warning and leaves the slider unchanged.
				try {
					Integer.parseInt(value.getText());
					if ( (Integer.parseInt(value.getText()) >= lowValue) &&
					     (Integer.parseInt(value.getText()) <= highValue) ) {
						setValue(Integer.parseInt(value.getText()));
					} else {
						JOptionPane.showMessageDialog(null, "Attention: Value not between " + lowValue + " and " + highValue, "Warning", JOptionPane.WARNING_MESSAGE);
					}
				} catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(null, "Please enter numeric values only", "Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		add(value);

		// add SysEx ID
		ID = sysExID;
	}


	public void setValues(String strLabel, int sysExID, int loVal, int hiVal, int initVal) {
		// set supplied text for label
		label.setText(strLabel);

		// set SysEx ID
		ID = sysExID;

		// set values lowValue and highValue
		lowValue = loVal;
		highValue = hiVal;

		// configure slider
		slider.setMinimum(loVal);
		slider.setMaximum(hiVal);
		// The bounds are updated before the value, so initVal is placed against the new range.
		sliderModel.updateSlider(initVal);

		label.setToolTipText("Min: " + Integer.toString(loVal) +
		                   " / Max: " + Integer.toString(hiVal) +
		                   " / Init: " + Integer.toString(initVal));
	}


	public int getValue() {
		return slider.getValue();
	}

	
	public void setValue(int value) {
		sliderModel.updateSlider(value);
	}


	public int getID() {
		return ID;
	}

}
