/*
 * Stand-in for the VL2 device, not the device itself: it offers one MIDI device, "VL2 Stand-in",
 * to javax.sound.midi, so that the editor opens it as its MIDI out and MIDI in device.
 */
package stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInDeviceProvider extends MidiDeviceProvider {

	private static final StandInDevice DEVICE = new StandInDevice();

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { StandInDevice.INFO };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info != StandInDevice.INFO)
			throw new IllegalArgumentException("Not the stand-in: " + info);
		return DEVICE;
	}
}
