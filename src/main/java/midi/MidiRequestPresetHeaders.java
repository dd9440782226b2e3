/*
 * Background thread that sends a numbered series of SysEx requests, numbers 1 to 400, while a wait
 * dialog with a progress bar is shown. It clears DLG_Main.bMidiDeviceAlive first. If the flag is
 * still false once ten requests have gone out, it warns and stops. Otherwise, after the loop, it
 * asks DLG_Main for the active preset, the live control values and the setup data, in that order.
 */
package midi;

import dialogs.DLG_Main;
import dialogs.DLG_Wait;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MidiRequestPresetHeaders extends Thread {
	
	private static byte[] sysExData = new byte[10];
	private boolean transferOK = true;
	private static String strMsb, strLsb;
	
	public void run() {
		
		
		final JDialog dialog = new DLG_Wait(null, true );
		dialog.getContentPane().setBackground(Color.darkGray);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = dialog.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		// The dialog is shown from its own thread so that this thread goes on to the request loop
		// without waiting on setVisible.
		Thread t = new Thread(new Runnable() {       
            public void run() {
                dialog.setVisible(true);
            }
        });
		
		t.start();
		
		
		// disable possible MIDI Device dead message for ID calculation
		DLG_Main.bMidiDeviceAlive = false;
		
		// prepare Defins Request and also ID determination
		sysExData[0] = (byte)0xF0;
		sysExData[1] = (byte)0x00;
		sysExData[2] = (byte)0x01;
		sysExData[3] = (byte)0x38;
		sysExData[4] = Byte.parseByte(DLG_Main.props.getProperty("SysExID"), 16);
		sysExData[5] = (byte)0x57;
		
		for ( int i=1; i<=400; i++) {
			// The index is split into two 7-bit bytes, e.g. 300 gives msb 2 and lsb 44 (0x2C).
			int msb = i / 128;
			int lsb = i - (msb*128);				
			strMsb = Integer.toHexString(msb);
			strLsb = Integer.toHexString(lsb);
			sysExData[6] = (byte)0x46;
			sysExData[7] =  Byte.parseByte(strMsb, 16);
			sysExData[8] =  Byte.parseByte(strLsb, 16);
			sysExData[9] = (byte)0xF7;
			
			// send message
			DLG_Main.send_MIDI_SYSEX(DLG_Main.MIDIReceiver, sysExData);
			DLG_Wait.setProgressBar(i);
			
			if ( i >= 10 && DLG_Main.bMidiDeviceAlive == false ) {
				JOptionPane.showMessageDialog(dialog, "VoiceLive2 not responding !", "Warning", JOptionPane.WARNING_MESSAGE);
				transferOK = false;
				break;
			}
		}
		dialog.setVisible(false);
		
		if ( transferOK ) {
			DLG_Main.requestActivePreset();
			DLG_Main.requestDeviceLiveControlValues();
			DLG_Main.requestSetupData();
		}
	}		
}
