package midi;

import dialogs.DLG_Main;

import java.io.PrintStream;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Receiver on the MIDI in device. Short messages and SysEx messages from the device go to the
 * main window, which updates its controls.
 */
public class MidiMessageReceiver implements Receiver {

	public MidiMessageReceiver(PrintStream printStream) {
	}

	@Override
	public void send(MidiMessage message, long timeStamp) {
		if (message instanceof ShortMessage)
			DLG_Main.process_MIDI_ShortMessage((ShortMessage) message);
		else if (message instanceof SysexMessage)
			// The whole message, F0 to F7, in the uppercase form process_MIDI_SysEx compares
			// against. -1: a preset header goes to the slot named inside it.
			DLG_Main.process_MIDI_SysEx(-1, DLG_Main.byte2HexString(message.getMessage()).toUpperCase());
	}

	@Override
	public void close() {
	}
}
