/*
 * Shows a small dialog with a label and a progress bar from 1 to 400 that the static
 * setProgressBar moves without needing the dialog itself.
 */
package dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Wait dialog shown while the preset names are requested from the device. The request loop
 * advances its progress bar from 1 to 400.
 */
public class DLG_Wait extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so setProgressBar needs no instance; the one bar is shared, and each new dialog that
	 * adds it takes it from the dialog that held it before.
	 */
	private static JProgressBar progressBar = new JProgressBar(1, 400);

	public DLG_Wait(Frame owner, boolean modal) {
		super(owner, modal);
		setTitle("Please wait");
		setResizable(false);
		getContentPane().setLayout(null);
		setSize(320, 110);

		JLabel label = new JLabel("Loading presets from device ...");
		label.setBounds(10, 10, 290, 20);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setForeground(new Color(204, 204, 204));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(label);

		progressBar.setBounds(10, 40, 290, 20);
		progressBar.setStringPainted(true);
		getContentPane().add(progressBar);
	}

	/**
	 * The bar's model clamps a value outside 1 to 400 to the nearest end.
	 */
	public static void setProgressBar(int value) {
		progressBar.setValue(value);
	}
}
