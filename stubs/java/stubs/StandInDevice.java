/*
 * Stand-in for the VL2 device, not the device itself. It keeps in memory what the device holds
 * (400 preset slots, the setup blocks, the current preset and step, parameter values), stores what
 * the editor sends and answers its requests from its own thread, in the message layouts that
 * DLG_Main builds and parses. It starts holding the presets and the setup of the .syx files
 * shipped beside it, and prints every message it receives and sends.
 */
package stubs;

import dialogs.DLG_Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

public class StandInDevice implements MidiDevice {

	static final MidiDevice.Info INFO = new MidiDevice.Info("VL2 Stand-in", "stand-in",
			"Stand-in for the VL2 device", "1.0") {
	};

	private static final String[] SHIPPED = { "/Preset_1.syx", "/Preset_2.syx", "/Setup.syx" };

	/** Per slot the header, then the data blocks; null for an empty slot. */
	private final List<List<byte[]>> presets = new ArrayList<List<byte[]>>();
	private final Map<Integer, byte[]> setupBlocks = new TreeMap<Integer, byte[]>();
	/** Parameter ID to its four value bytes, as set since the last program change or step change. */
	private final Map<Integer, byte[]> parameters = new HashMap<Integer, byte[]>();
	/**
	 * The parameters that DLG_Main.requestDeviceLiveControlValues requests, each with its row in the
	 * editor's arrSysExPresetData or arrSysExSetupData: the position of its value in the blocks
	 * that exportPreset and storeSetup write.
	 */
	private static final int[][] PRESET_ROWS = { { 191, 77 }, { 193, 79 }, { 226, 98 }, { 227, 99 },
			{ 228, 100 }, { 890, 183 }, { 891, 184 }, { 892, 185 }, { 893, 186 }, { 894, 187 }, { 895, 188 } };
	private static final int[][] SETUP_ROWS = { { 190, 34 }, { 887, 100 }, { 888, 101 }, { 889, 102 } };
	private int currentPreset = 1;
	private int currentStep = 0;
	private int bank = 0;
	/** Slot of the last header received, where the data blocks that follow go. */
	private int storeSlot = 0;

	private final BlockingQueue<MidiMessage> received = new LinkedBlockingQueue<MidiMessage>();
	private final List<Transmitter> transmitters = new CopyOnWriteArrayList<Transmitter>();
	private volatile boolean open = false;

	StandInDevice() {
		for (int i = 0; i < 400; i++)
			presets.add(null);
		for (String name : SHIPPED)
			load(name);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						MidiMessage message = received.take();
						System.out.println("stand-in in:  " + DLG_Main.byte2HexString(message.getMessage()));
						handle(message);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "VL2 stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	/** Splits a .syx file into its messages and handles each as if the editor had sent it. */
	private void load(String name) {
		try (InputStream in = getClass().getResourceAsStream(name)) {
			byte[] content = in.readAllBytes();
			int start = 0;
			for (int i = 0; i < content.length; i++) {
				if (content[i] == (byte) 0xF7) {
					handle(new SysexMessage(Arrays.copyOfRange(content, start, i + 1), i + 1 - start));
					start = i + 1;
				}
			}
		} catch (IOException | InvalidMidiDataException e) {
			throw new IllegalStateException("Stand-in can't read " + name, e);
		}
	}

	private void handle(MidiMessage message) {
		if (message instanceof ShortMessage) {
			ShortMessage sm = (ShortMessage) message;
			if (sm.getCommand() == ShortMessage.CONTROL_CHANGE && sm.getData1() == 32)
				bank = sm.getData2();
			else if (sm.getCommand() == ShortMessage.CONTROL_CHANGE && sm.getData1() == 115) {
				currentStep = sm.getData2();
				parameters.clear();
			} else if (sm.getCommand() == ShortMessage.PROGRAM_CHANGE) {
				currentPreset = bank * 128 + sm.getData1() + 1;
				currentStep = 0;
				parameters.clear();
			}
			return;
		}
		byte[] m = message.getMessage();
		if (!(message instanceof SysexMessage) || m.length < 9)
			return;
		// Bytes 7..8 hold a preset number or a parameter ID in two 7-bit halves.
		int number = m[7] * 128 + m[8];
		switch (m[6]) {
		case 0x46: // preset header request
			if (presets.get(number - 1) != null)
				send(presets.get(number - 1).get(0));
			break;
		case 0x45: // preset data request
			if (presets.get(number - 1) != null)
				for (byte[] part : presets.get(number - 1))
					send(part);
			break;
		case 0x53: // active preset request
			send(new byte[] { (byte) 0xF0, 0, 1, 0x38, m[4], 0x57, 0x23,
					(byte) (currentPreset / 128), (byte) (currentPreset % 128), (byte) 0xF7 });
			break;
		case 0x15: // setup request
			for (byte[] block : setupBlocks.values())
				send(block);
			break;
		case 0x47: // parameter request
			byte[] value = parameters.getOrDefault(number, held(number));
			if (value != null)
				send(new byte[] { (byte) 0xF0, 0, 1, 0x38, m[4], 0x57, 0x22, m[7], m[8],
						value[0], value[1], value[2], value[3], (byte) 0xF7 });
			break;
		case 0x20: // preset header
			storeSlot = number;
			presets.set(number - 1, new ArrayList<byte[]>());
			presets.get(number - 1).add(m);
			break;
		case 0x21: // preset data block, goes to the slot of the last header
			presets.get(storeSlot - 1).add(m);
			break;
		case 0x13: // setup block, byte 9 is the block number
			setupBlocks.put((int) m[9], m);
			break;
		case 0x22: // parameter change
			parameters.put(number, Arrays.copyOfRange(m, 9, 13));
			break;
		case 0x50: // delete preset
			presets.set(number - 1, null);
			break;
		}
	}

	/**
	 * The four value bytes that the current step of the current preset, or the setup, holds for the
	 * parameter; null when neither holds it. A preset block carries 25 values from byte 8, the
	 * 250 rows of step 1 in blocks 0..9, and so on; a setup block carries 25 from byte 10.
	 */
	private byte[] held(int id) {
		for (int[] row : PRESET_ROWS)
			if (row[0] == id && presets.get(currentPreset - 1) != null) {
				int n = currentStep * 250 + row[1];
				for (byte[] block : presets.get(currentPreset - 1))
					if (block[6] == 0x21 && block[7] == n / 25)
						return Arrays.copyOfRange(block, 8 + n % 25 * 4, 12 + n % 25 * 4);
			}
		for (int[] row : SETUP_ROWS)
			if (row[0] == id && setupBlocks.containsKey(row[1] / 25))
				return Arrays.copyOfRange(setupBlocks.get(row[1] / 25), 10 + row[1] % 25 * 4, 14 + row[1] % 25 * 4);
		return null;
	}

	private void send(byte[] data) {
		System.out.println("stand-in out: " + DLG_Main.byte2HexString(data));
		try {
			SysexMessage message = new SysexMessage(data, data.length);
			for (Transmitter transmitter : transmitters)
				if (transmitter.getReceiver() != null)
					transmitter.getReceiver().send(message, -1);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Info getDeviceInfo() {
		return INFO;
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
		transmitters.clear();
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public long getMicrosecondPosition() {
		return -1;
	}

	@Override
	public int getMaxReceivers() {
		return -1;
	}

	@Override
	public int getMaxTransmitters() {
		return -1;
	}

	@Override
	public Receiver getReceiver() {
		return new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
				// A copy, since the editor reuses its message objects.
				received.add((MidiMessage) message.clone());
			}

			public void close() {
			}
		};
	}

	@Override
	public List<Receiver> getReceivers() {
		return new ArrayList<Receiver>();
	}

	@Override
	public Transmitter getTransmitter() {
		Transmitter transmitter = new Transmitter() {
			private Receiver receiver;

			public void setReceiver(Receiver receiver) {
				this.receiver = receiver;
			}

			public Receiver getReceiver() {
				return receiver;
			}

			public void close() {
				transmitters.remove(this);
			}
		};
		transmitters.add(transmitter);
		return transmitter;
	}

	@Override
	public List<Transmitter> getTransmitters() {
		return new ArrayList<Transmitter>(transmitters);
	}
}
