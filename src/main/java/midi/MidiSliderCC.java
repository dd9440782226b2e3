package midi;

import custom.CustomVerticalSlider;
import custom.SliderModel;

import dialogs.DLG_Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.Receiver;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Vertical slider panel. When it is moved by hand, it sends its value as a MIDI control change on
 * the saved MIDI channel to the open MIDI out device, with the given controller number.
 */
public class MidiSliderCC extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label;
	private JSlider slider;
	private JTextField value;

	private Receiver midiReceiver;
	private int midiChannel;
	private int midiCc;

	final SliderModel sliderModel = new SliderModel();

	public MidiSliderCC(Receiver receiver, int channel, int cc, String strLabel, int loVal, int upVal, int initVal) {
		setOpaque(false);
		// Null layout, so every child is placed by its fixed bounds inside the 60x320 panel.
		setLayout(null);
		setSize(60, 320);

		midiReceiver = receiver;
		midiChannel = channel;
		midiCc = cc;

		label = new JLabel();
		label.setBounds(5, 5, 50, 15);
		label.setBackground(new Color(0, 0, 0));
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setForeground(new Color(204, 204, 204));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText(strLabel);
		add(label);

		// action listener for this slider model
		// fired on mouse move of the slider
		sliderModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a manual change goes out to the receiver. An external change just refreshes
				// the number shown.
				if ("valueChangedManually".equals(e.getActionCommand())) {
					value.setText(Integer.toString(slider.getValue()));

					// don't transmit control change values when cc is undefined (0)
					if (midiCc <= 0)
						return;

					DLG_Main.send_MIDI_CC(DLG_Main.MIDIReceiver, Integer.valueOf(DLG_Main.props.getProperty("MIDIChannel")) - 1, midiCc, slider.getValue());
					// setSysExControls gets the same controller number and value that were just
					// sent.
					DLG_Main.setSysExControls(midiCc, slider.getValue());
				} else if ("valueChangedExternally".equals(e.getActionCommand())) {
					value.setText(Integer.toString(slider.getValue()));
				}
			}
		});


		slider = new JSlider(sliderModel);
		slider.setBounds(10, 30, 40, 250);
		slider.setMinimum(loVal);
		slider.setMaximum(upVal);
		slider.setOrientation(SwingConstants.VERTICAL);
		slider.setValue(initVal);
		slider.setAlignmentX(Component.LEFT_ALIGNMENT);
		slider.setAlignmentY(Component.TOP_ALIGNMENT);
		slider.setOpaque(false);
		slider.setPreferredSize(new Dimension(200,20));
		slider.setUI(new CustomVerticalSlider(slider));
		add(slider);


		// Value of the Slider
		value = new JTextField();
		value.setBounds(10, 290, 40, 25);
		value.setEditable(false);
		value.setForeground(new Color(54, 54, 54));
		value.setHorizontalAlignment(SwingConstants.RIGHT);
		value.setText(Integer.toString(initVal));
		add(value);
	}
	
    
	/**
	 * Reads the slider directly. setValue instead goes through the model's updateSlider.
	 */
	public int getValue() {
		return slider.getValue();
	}
	
	
	/**
	 * @return slider ID (MIDI CC Number)
	 */
	public int getID() {
		return midiCc;
	}



	/**
	 * Set value of slider
	 * @param value
	 */
	public void setValue(int value) {
		sliderModel.updateSlider(value);
	}
	
}
