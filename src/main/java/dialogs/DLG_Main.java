/*
 * Builds and runs the main window of a MIDI editor for one effects device. The window is an
 * undecorated frame with three tabs: Live sends Control Change messages, while Preset and Setup
 * show one SysEx-parameter slider per row of the two parameter tables. All state is static and
 * shared: the settings in props, the open MIDI devices and MIDIReceiver, the 400-entry preset
 * browser with its arrPresetData headers, and the slider arrays, which drawGUI must create before
 * any other method touches them. Messages go out through send_MIDI_CC, send_MIDI_SYSEX and
 * switchPreset. Incoming ones enter through process_MIDI_ShortMessage and process_MIDI_SysEx,
 * which parse hex strings and move sliders and buttons through setControlItems, setCcControls and
 * setSysExControls. Presets and setups leave as blocks of 25 four-byte values, sent to the device
 * or written to .syx files, and a preset can also be printed to PDF with iText.
 */
package dialogs;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import custom.DragWindowAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import midi.MidiButtonCC;
import midi.MidiMessageReceiver;
import midi.MidiRequestPresetHeaders;
import midi.MidiSliderCC;
import midi.MidiSliderSysEx;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class DLG_Main extends JFrame {
	  private static final long serialVersionUID = 1L;
	  /**
	   * The single window instance, assigned in main. The minimize and exit buttons and
	   * setGUIValues reach the frame through this field, so they rely on main having run first.
	   */
	  private static JFrame mainFrame = null;
	  private JPanel contentPane;
	  private JButton btnExit;
	  private JButton btnMinimize;
	  private JButton btnPin;
	  private JButton btnSettings;

	  /**
	   * Backing model of the preset browser: 400 strings of the form "NNN: name", with a one-based
	   * slot number padded to three digits. A name of "-" marks an empty slot. Every handler finds
	   * the name with indexOf(":") + 2, so each entry must keep exactly this shape, colon and
	   * single space included.
	   */
	  private static DefaultComboBoxModel cbmPreset;
	  private static JComboBox cboPreset;
	  /**
	   * Receiver of the opened output device, or null when none is open. send_MIDI_CC,
	   * send_MIDI_SYSEX and switchPreset still build their message in that case, then drop it
	   * without sending.
	   */
	  public static Receiver MIDIReceiver;
	  static MidiDevice MIDIInDevice, MIDIOutDevice;
	  /**
	   * Set only after open() succeeds in openMidiDevices and cleared again by closeMidiDevices.
	   * The constructor asks the device for preset headers only when both flags are true.
	   */
	  private static boolean MIDIInDevice_isOpen = false;
	  private static boolean MIDIOutDevice_isOpen = false;
	  /**
	   * True while code, not the user, changes the browser selection. The item listener then skips
	   * switchPreset and the preset request, so a change that came from the device, or from
	   * renaming an entry, is not echoed back to the device as a new program change.
	   */
	  private static boolean bExternPresetChange = false;
	  /**
	   * Settings read from Settings.xml. These keys are used: GUI.Window.X and GUI.Window.Y;
	   * MIDIChannel, one-based, so "1" becomes MIDI channel 0; SysExID, parsed as hex into byte 4
	   * of every SysEx message; MIDIOutDevice and MIDIInDevice, device names matched exactly; and
	   * AlwaysOnTop, where only "true" turns it on.
	   */
	  public static Properties props = new Properties();
	  private static DragWindowAdapter dwa = null;
	  /**
	   * Last value received on CC 0x20. A following program change selects browser index 128 *
	   * bank + program.
	   */
	  private static int currentProgramBank = 0;
	  /**
	   * Set true by every call of process_MIDI_SysEx, whatever message arrives. Nothing in this
	   * class sets it back to false.
	   */
	  public static boolean bMidiDeviceAlive = false;
	  /**
	   * Live-tab buttons. Indices 0 and 1 step through presets, 2 and 3 change steps, and 4 to 9
	   * toggle effect blocks. Incoming values find a button by its CC number. Buttons 0 and 1
	   * carry CC 0, which setControlItems never passes on, so only user clicks move them.
	   */
	  private static MidiButtonCC[] arrBigCCButtons;
	  private static MidiButtonCC[] arrSmallCCButtons;
	  /**
	   * Six Live-tab faders on CC 12, 15, 91, 90, 62 and 7. These are the numbers the CC column of
	   * the two parameter tables points at, which lets an incoming SysEx value move a fader.
	   */
	  private static MidiSliderCC[] arrCCSliders;
	  /**
	   * Indexed [parameter row][step]: 250 rows matching arrSysExPresetData and 10 steps, 2500
	   * slider objects in all. Only the column of the shown step sits on the panel. Incoming data
	   * and exports use every column, so these sliders are also the store of the preset's values.
	   */
	  private static MidiSliderSysEx[][] arrPresetSliders;
	  /**
	   * 125 setup sliders, one per row of arrSysExSetupData. They keep the label "-" and the range
	   * 0..127 until a setup block from the device, or a setup file, fills them in.
	   */
	  private static MidiSliderSysEx[] arrSetupSliders;
	  static String[] vocalizerPresetList = new String[400];
	  /**
	   * Header data per preset slot, as strings of hex bytes separated by spaces. [0] holds the 15
	   * name bytes, [1] the step count in decimal, [2] the two bytes before the name and [3] the
	   * four bytes after it. process_MIDI_SysEx fills these from a 0x20 message and exportPreset
	   * rebuilds that message from them, so the token counts 15, 1, 2 and 4 must hold.
	   */
	  static String[][] arrPresetData = new String[400][4];
	  /**
	   * One row per preset parameter, in the order values travel in 0x21 blocks: row j is slider
	   * arrPresetSliders[j][step] and the j-th value of each step. Columns are SysEx ID, label,
	   * lower and upper limit, default (printed only in the PDF) and an optional CC, "" for none.
	   * 238 real rows are followed by 12 placeholders with ID 0, padding the table to 250, which
	   * is ten blocks of 25 per step. ID 0 never matches anything, because setControlItems drops
	   * IDs of zero or less.
	   */
	  private static String[][] arrSysExPresetData = {
			    // SysEx:0 / Label:1 / LowerLimit:2 / UpperLimit:3 / Default:4 / CC:5
	            {"40","ParEq Low_Gain Harm","-12","12","0", ""},           // arrSysExData[0]
	            {"43","ParEq Low_Freq Harm","0","240","140", ""},          // arrSysExData[1]
	            {"46","ParEq Par1_Gain Harm","-12","12","0", ""},          // arrSysExData[2]
	            {"49","ParEq Par1_Freq Harm","0","240","140", ""},         // arrSysExData[3]
	            {"52","ParEq Par1_BW Harm","0","16","8", ""},              // arrSysExData[4]
	            {"55","ParEq Hi_Gain Harm","-12","12","0", ""},            // arrSysExData[5]
	            {"58","ParEq Hi_Freq Harm","0","240","140", ""},           // arrSysExData[6]
	            {"63","AutoGateT ManualThreshold","-61","0","-60", ""},    // arrSysExData[7]
	            {"64","AutoGateGain GroupStyle","0","1","0", ""},          // arrSysExData[8]
	            {"77","Harmony GroupStyle_NP","0","14","0", ""},           // arrSysExData[9]
	            {"78","Harmony GroupStyle_NOTES","0","3","0", ""},         // arrSysExData[10]
	            {"79","Harmony GroupStyle_NOTES4CH","0","3","0", ""},      // arrSysExData[11]
	            {"80","Harmony GroupStyle_SHIFT","0","3","0", ""},         // arrSysExData[12]
	            {"81","Harmony HumanStyle","0","6","0", ""},               // arrSysExData[13]
	            {"82","Harmony VibratoStyle","0","7","0", ""},             // arrSysExData[14]
	            {"83","Harmony HumanAmount","0","100","50", ""},           // arrSysExData[15]
	            {"84","Harmony VibratoAmount","0","100","50", ""},         // arrSysExData[16]
	            {"87","Choir Style","0","14","0", ""},                     // arrSysExData[17]
	            {"88","Choir Mix","0","100","50", ""},                     // arrSysExData[18]
	            {"105","Harmony NaturalPlay","0","7","3", ""},             // arrSysExData[19]
	            {"106","Harmony Key","0","11","6", ""},                    // arrSysExData[20]
	            {"107","Harmony Scale","0","6","3", ""},                   // arrSysExData[21]
	            {"110","Harmony Tuning","0","2","0", ""},                  // arrSysExData[22]
	            {"111","Harmony Int_NP V1","0","6","2", ""},               // arrSysExData[23]
	            {"112","Harmony Int_NP V2","0","6","2", ""},               // arrSysExData[24]
	            {"113","Harmony Int_NP V3","0","6","2", ""},               // arrSysExData[25]
	            {"114","Harmony Int_NP V4","0","6","2", ""},               // arrSysExData[26]
	            {"115","Harmony Int_scale V1","0","28","14", ""},          // arrSysExData[27]
	            {"116","Harmony Int_scale V2","0","28","14", ""},          // arrSysExData[28]
	            {"117","Harmony Int_scale V3","0","28","14", ""},          // arrSysExData[29]
	            {"118","Harmony Int_scale V4","0","28","14", ""},          // arrSysExData[30]
	            {"119","Harmony Int_shift V1","-24","24","0", ""},         // arrSysExData[31]
	            {"120","Harmony Int_shift V2","-24","24","0", ""},         // arrSysExData[32]
	            {"121","Harmony Int_shift V3","-24","24","0", ""},         // arrSysExData[33]
	            {"122","Harmony Int_shift V4","-24","24","0", ""},         // arrSysExData[34]
	            {"127","Harmony Smoothing V1","0","100","50", ""},         // arrSysExData[35]
	            {"128","Harmony Smoothing V2","0","100","50", ""},         // arrSysExData[36]
	            {"129","Harmony Smoothing V3","0","100","50", ""},         // arrSysExData[37]
	            {"130","Harmony Smoothing V4","0","100","50", ""},         // arrSysExData[38]
	            {"131","Harmony Latch","0","1","0", ""},                   // arrSysExData[39]
	            {"132","Harmony ChordStyle","0","1","0", ""},              // arrSysExData[40]
	            {"133","Harmony Attack","0","1000","500", ""},             // arrSysExData[41]
	            {"135","Harmony Release","0","2000","1000", ""},           // arrSysExData[42]
	            {"138","Harmony Hold_Release","0","100","0", ""},          // arrSysExData[43]
	            {"141","Harmony NotesExtSwitch","0","1","0", ""},          // arrSysExData[44]
	            {"142","Harmony Gender V1","-50","50","0", ""},            // arrSysExData[45]
	            {"143","Harmony Gender V2","-50","50","0", ""},            // arrSysExData[46]
	            {"144","Harmony Gender V3","-50","50","0", ""},            // arrSysExData[47]
	            {"145","Harmony Gender V4","-50","50","0", ""},            // arrSysExData[48]
	            {"146","Harmony Portamento V1","0","200","25", ""},        // arrSysExData[49]
	            {"147","Harmony Portamento V2","0","200","25", ""},        // arrSysExData[50]
	            {"148","Harmony Portamento V3","0","200","25", ""},        // arrSysExData[51]
	            {"149","Harmony Portamento V4","0","200","25", ""},        // arrSysExData[52]
	            {"156","Harmony Notes_Pan","0","2","0", ""},               // arrSysExData[53]
	            {"157","Harmony Notes_Smoothing","0","100","50", ""},      // arrSysExData[54]
	            {"158","Harmony Notes_Gender","-50","50","0", ""},         // arrSysExData[55]
	            {"159","Harmony Notes_Portamento","0","200","25", ""},     // arrSysExData[56]
	            {"160","Doubling GroupStyle","0","5","0", ""},             // arrSysExData[57]
	            {"161","Doubling HumanStyle","0","6","0", ""},             // arrSysExData[58]
	            {"162","Doubling HumanAmount","0","100","50", ""},         // arrSysExData[59]
	            {"163","Doubling Smoothing V1","0","100","50", ""},        // arrSysExData[60]
	            {"164","Doubling Smoothing V2","0","100","50", ""},        // arrSysExData[61]
	            {"165","Doubling Smoothing V3","0","100","50", ""},        // arrSysExData[62]
	            {"166","Doubling Smoothing V4","0","100","50", ""},        // arrSysExData[63]
	            {"167","Doubling Portamento V1","0","200","25", ""},       // arrSysExData[64]
	            {"168","Doubling Portamento V2","0","200","25", ""},       // arrSysExData[65]
	            {"169","Doubling Portamento V3","0","200","25", ""},       // arrSysExData[66]
	            {"170","Doubling Portamento V4","0","200","25", ""},       // arrSysExData[67]
	            {"171","Harmony Doubling","0","1","0", ""},                // arrSysExData[68]
	            {"175","Mixer_L Level Dry2uMod","-61","0","-60", ""},      // arrSysExData[69]
	            {"176","Mixer_L Level Harm2uMod","-61","0","-60", ""},     // arrSysExData[70]
	            {"177","Mixer_L Level Dry2Delay","-61","0","-60", ""},     // arrSysExData[71]
	            {"178","Mixer_L Level Harm2Delay","-61","0","-60", ""},    // arrSysExData[72]
	            {"179","Mixer_L Level uMod2Delay","-61","0","-60", ""},    // arrSysExData[73]
	            {"181","Mixer_L Level Dry2Reverb","-61","0","-60", ""},    // arrSysExData[74]
	            {"182","Mixer_L Level Harm2Reverb","-61","0","-60", ""},   // arrSysExData[75]
	            {"183","Mixer_L Level Delay2Reverb","-61","0","-60", ""},  // arrSysExData[76]
	            {"191","Mixer_L Level Harmony","-61","0","-60","12"},      // arrSysExData[77]
	            {"192","Mixer_L Level HarmonyDoubling","-61","0","-60", ""}, // arrSysExData[78]
	            {"193","Mixer_L Level Doubling","-61","0","-60","15"},     // arrSysExData[79]
	            {"198","Mixer_LP Level Lead","-61","0","-60", ""},         // arrSysExData[80]
	            {"199","Mixer_LP Level H1","-61","0","-60", ""},           // arrSysExData[81]
	            {"200","Mixer_LP Level H2","-61","0","-60", ""},           // arrSysExData[82]
	            {"201","Mixer_LP Level H3","-61","0","-60", ""},           // arrSysExData[83]
	            {"202","Mixer_LP Level H4","-61","0","-60", ""},           // arrSysExData[84]
	            {"207","Mixer_LP Level D1","-61","0","-60", ""},           // arrSysExData[85]
	            {"208","Mixer_LP Level D2","-61","0","-60", ""},           // arrSysExData[86]
	            {"209","Mixer_LP Level D3","-61","0","-60", ""},           // arrSysExData[87]
	            {"210","Mixer_LP Level D4","-61","0","-60", ""},           // arrSysExData[88]
	            {"212","Mixer_LP Pan Lead","-100","100","0", ""},          // arrSysExData[89]
	            {"213","Mixer_LP Pan H1","-100","100","0", ""},            // arrSysExData[90]
	            {"214","Mixer_LP Pan H2","-100","100","0", ""},            // arrSysExData[91]
	            {"215","Mixer_LP Pan H3","-100","100","0", ""},            // arrSysExData[92]
	            {"216","Mixer_LP Pan H4","-100","100","0", ""},            // arrSysExData[93]
	            {"221","Mixer_LP Pan D1","-100","100","0", ""},            // arrSysExData[94]
	            {"222","Mixer_LP Pan D2","-100","100","0", ""},            // arrSysExData[95]
	            {"223","Mixer_LP Pan D3","-100","100","0", ""},            // arrSysExData[96]
	            {"224","Mixer_LP Pan D4","-100","100","0", ""},            // arrSysExData[97]
	            {"226","Mixer_LW Level Voc_uMod","-61","0","-60","90"},    // arrSysExData[98]
	            {"227","Mixer_LW Level Voc_Delay","-61","0","-60","62"},   // arrSysExData[99]
	            {"228","Mixer_LW Level Voc_Reverb","-61","0","-60","91"},  // arrSysExData[100]
	            {"231","Mixer_LW Width Voc_uMod","0","100","0", ""},       // arrSysExData[101]
	            {"232","Mixer_LW Width Voc_Delay","0","100","0", ""},      // arrSysExData[102]
	            {"233","Mixer_LW Width Voc_Reverb","0","100","0", ""},     // arrSysExData[103]
	            {"236","MicroMod Style Voice","0","24","0", ""},           // arrSysExData[104]
	            {"238","MicroMod Detune_L Voice","-25","25","0", ""},      // arrSysExData[105]
	            {"240","MicroMod Detune_R Voice","-25","25","0", ""},      // arrSysExData[106]
	            {"242","MicroMod Mod_Depth_L Voice","0","100","0", ""},    // arrSysExData[107]
	            {"244","MicroMod Mod_Depth_R Voice","0","100","0", ""},    // arrSysExData[108]
	            {"246","MicroMod Mod_Speed Voice","5","1000","0", ""},     // arrSysExData[109]
	            {"248","MicroMod Mod_LR_Phase Voice","0","180","0", ""},   // arrSysExData[110]
	            {"250","MicroMod Mod_Wave Voice","0","2","0", ""},         // arrSysExData[111]
	            {"252","MicroMod Delay_L Voice","0","230","200", ""},      // arrSysExData[112]
	            {"254","MicroMod Delay_R Voice","0","230","200", ""},      // arrSysExData[113]
	            {"256","MicroMod FB_L Voice","-100","100","0", ""},        // arrSysExData[114]
	            {"258","MicroMod FB_R Voice","-100","100","0", ""},        // arrSysExData[115]
	            {"260","MicroMod XFB_L Voice","-100","100","0", ""},       // arrSysExData[116]
	            {"262","MicroMod XFB_R Voice","-100","100","0", ""},       // arrSysExData[117]
	            {"264","MicroMod LoCut_L Voice","0","240","0", ""},        // arrSysExData[118]
	            {"266","MicroMod LoCut_R Voice","0","240","0", ""},        // arrSysExData[119]
	            {"268","MicroMod HiCut_L Voice","0","240","0", ""},        // arrSysExData[120]
	            {"270","MicroMod HiCut_R Voice","0","240","0", ""},        // arrSysExData[121]
	            {"272","MicroMod OutPhase Voice","0","3","1", ""},         // arrSysExData[122]
	            {"274","Delay Style","0","12","0", ""},                    // arrSysExData[123]
	            {"275","Delay Source","0","2","0", ""},                    // arrSysExData[124]
	            {"276","Delay Tempo","25","300","0", ""},                  // arrSysExData[125]
	            {"277","Delay DelayTime_L","0","2500","0", ""},            // arrSysExData[126]
	            {"278","Delay DelayTime_R","0","2500","0", ""},            // arrSysExData[127]
	            {"279","Delay Division_L","0","19","9", ""},               // arrSysExData[128]
	            {"280","Delay Division_R","0","19","9", ""},               // arrSysExData[129]
	            {"281","Delay FB_L","0","100","50", ""},                   // arrSysExData[130]
	            {"282","Delay FB_R","0","100","50", ""},                   // arrSysExData[131]
	            {"283","Delay XFB_L_R","0","100","50", ""},                // arrSysExData[132]
	            {"284","Delay XFB_R_L","0","100","50", ""},                // arrSysExData[133]
	            {"285","Delay LoCut_L","0","240","0", ""},                 // arrSysExData[134]
	            {"286","Delay LoCut_R","0","240","0", ""},                 // arrSysExData[135]
	            {"287","Delay HiCut_L","0","240","0", ""},                 // arrSysExData[136]
	            {"288","Delay HiCut_R","0","240","0", ""},                 // arrSysExData[137]
	            {"289","Reverb StyleVoice","0","30","0", ""},               // arrSysExData[138]
	            {"295","Reverb Decay Voice","1","290","1", ""},             // arrSysExData[139]
	            {"297","Reverb PreDelay Voice","0","100","0", ""},          // arrSysExData[140]
	            {"299","Reverb Diffuse Voice","-50","50","0", ""},          // arrSysExData[141]
	            {"301","Reverb LoColor Voice","-50","50","0", ""},          // arrSysExData[142]
	            {"303","Reverb HiColor Voice","-50","50","0", ""},          // arrSysExData[143]
	            {"305","Reverb HiFactor Voice","-25","25","0", ""},         // arrSysExData[144]
	            {"307","Reverb ModSpeed Voice","-25","25","0", ""},         // arrSysExData[145]
	            {"309","Reverb ModDepth Voice","-25","25","0", ""},         // arrSysExData[146]
	            {"311","Reverb EarlyLevel Voice","-25","0","0", ""},        // arrSysExData[147]
	            {"313","Reverb ReverbLevel Voice","-25","0","0", ""},       // arrSysExData[148]
	            {"315","Reverb DryLevel Voice","-25","0","0", ""},          // arrSysExData[149]
	            {"801","Transducer Style","0","15","0", ""},                // arrSysExData[150]
	            {"802","Transducer Routing","0","5","1", ""},               // arrSysExData[151]
	            {"803","Transducer DistortionAmount","0","100","50", ""},   // arrSysExData[152]
	            {"804","Transducer BandLimitHP","50","240","120", ""},      // arrSysExData[153]
	            {"805","Transducer BandLimitLP","75","238","120", ""},      // arrSysExData[154]
	            {"806","Transducer PreGain","-20","20","0", ""},            // arrSysExData[155]
	            {"807","Transducer PostGain","-20","20","0", ""},           // arrSysExData[156]
	            {"808","Transducer DistortionType","0","14","0", ""},       // arrSysExData[157]
	            {"823","Transducer PresenceGain","-20","20","0", ""},       // arrSysExData[158]
	            {"824","Transducer PresenceFC","100","195","140", ""},      // arrSysExData[159]
	            {"825","Transducer PresenceBW","0","16","8", ""},           // arrSysExData[160]
	            {"826","Correct KeySource","0","1","0", ""},                // arrSysExData[161]
	            {"827","Correct Amount","0","100","50", ""},                // arrSysExData[162]
	            {"828","Correct Window","0","60","30", ""},                 // arrSysExData[163]
	            {"829","Correct Rate","0","100","50", ""},                  // arrSysExData[164]
	            {"830","Correct Shift","-12","12","0", ""},                 // arrSysExData[165]
	            {"834","Correct Scale","0","5","0", ""},                    // arrSysExData[166]
	            {"836","Ducking Enable Delay","0","1","0", ""},             // arrSysExData[167]
	            {"837","Ducking Enable Reverb","0","1","0", ""},            // arrSysExData[168]
	            {"838","Ducking Level Delay","-61","0","-60", ""},          // arrSysExData[169]
	            {"839","Ducking Level Reverb","-61","0","-60", ""},         // arrSysExData[170]
	            {"840","Ducking Attack Delay","0","45","0", ""},            // arrSysExData[171]
	            {"841","Ducking Attack Reverb","0","45","0", ""},           // arrSysExData[172]
	            {"842","Ducking Release Delay","0","45","0", ""},           // arrSysExData[173]
	            {"843","Ducking Release Reverb","0","45","0", ""},          // arrSysExData[174]
	            {"874","Utility Dry_Level uMod","-61","0","-60", ""},       // arrSysExData[175]
	            {"875","Utility Dry_Level Delay","-61","0","-60", ""},      // arrSysExData[176]
	            {"876","Utility Dry_Level Reverb","-61","0","-60", ""},     // arrSysExData[177]
	            {"877","Utility Dry_Level Harmony","-61","0","-60", ""},    // arrSysExData[178]
	            {"878","Utility Dry_Level Double","-61","0","-60", ""},     // arrSysExData[179]
	            {"879","Utility Dry_Level Preset","-61","0","-60", ""},     // arrSysExData[180]
	            {"885","Preset PrePost","0","1","0", ""},                   // arrSysExData[181]
	            {"886","Preset Shortcut","1","28","0", ""},                 // arrSysExData[182]
	            {"890","Block MicroMod","0","1","0","116"},                 // arrSysExData[183]
	            {"891","Block Delay","0","1","0","117"},                    // arrSysExData[184]
	            {"892","Block Reverb","0","1","0","112"},                   // arrSysExData[185]
	            {"893","Block Harmony","0","1","0","110"},                  // arrSysExData[186]
	            {"894","Block Double","0","1","0","111"},                   // arrSysExData[187]
	            {"895","Block FX","0","1","0","104"},                       // arrSysExData[188]
	            {"896","Block Transducer","0","1","0", ""},                 // arrSysExData[189]
	            {"897","Block Choir","0","1","0", ""},                      // arrSysExData[190]
	            {"898","Block Correct","0","1","0", ""},                    // arrSysExData[191]
	            {"924","HarmonyMapCus V12_Root","0","4095","0", ""},        // arrSysExData[192]
	            {"925","HarmonyMapCus V12_Minor2","0","4095","0", ""},      // arrSysExData[193]
	            {"926","HarmonyMapCus V12_Major2","0","4095","0", ""},      // arrSysExData[194]
	            {"927","HarmonyMapCus V12_Minor3","0","4095","0", ""},      // arrSysExData[195]
	            {"928","HarmonyMapCus V12_Major3","0","4095","0", ""},      // arrSysExData[196]
	            {"929","HarmonyMapCus V12_Perfect4","0","4095","0", ""},    // arrSysExData[197]
	            {"930","HarmonyMapCus V12_Augmented4","0","4095","0", ""},  // arrSysExData[198]
	            {"931","HarmonyMapCus V12_Peftect5","0","4095","0", ""},    // arrSysExData[199]
	            {"932","HarmonyMapCus V12_Minor6","0","4095","0", ""},      // arrSysExData[200]
	            {"933","HarmonyMapCus V12_Major6","0","4095","0", ""},      // arrSysExData[201]
	            {"934","HarmonyMapCus V12_Minor7","0","4095","0", ""},      // arrSysExData[202]
	            {"935","HarmonyMapCus V12_Major7","0","4095","0", ""},      // arrSysExData[203]
	            {"936","HarmonyMapCus V34_Root","0","4095","0", ""},        // arrSysExData[204]
	            {"937","HarmonyMapCus V34_Minor2","0","4095","0", ""},      // arrSysExData[205]
	            {"938","HarmonyMapCus V34_Major2","0","4095","0", ""},      // arrSysExData[206]
	            {"939","HarmonyMapCus V34_Minor3","0","4095","0", ""},      // arrSysExData[207]
	            {"940","HarmonyMapCus V34_Major3","0","4095","0", ""},      // arrSysExData[208]
	            {"941","HarmonyMapCus V34_Perfect4","0","4095","0", ""},    // arrSysExData[209]
	            {"942","HarmonyMapCus V34_Augmented4","0","4095","0", ""},  // arrSysExData[210]
	            {"943","HarmonyMapCus V34_Peftect5","0","4095","0", ""},    // arrSysExData[211]
	            {"944","HarmonyMapCus V34_Minor6","0","4095","0", ""},      // arrSysExData[212]
	            {"945","HarmonyMapCus V34_Major6","0","4095","0", ""},      // arrSysExData[213]
	            {"946","HarmonyMapCus V34_Minor7","0","4095","0", ""},      // arrSysExData[214]
	            {"947","HarmonyMapCus V34_Major7","0","4095","0", ""},      // arrSysExData[215]
	            {"948","CorrectionMapCus Bitfield","0","4095","0", ""},     // arrSysExData[216]
	            {"953","Preset Exp_Func","0","17","0", ""},                 // arrSysExData[217]
	            {"954","Correct Key_Storage","0","11","0", ""},             // arrSysExData[218]
	            {"955","Reserved UnusedPreset3","0","65535","0", ""},       // arrSysExData[219]
	            {"956","Rhythmic Division","0","19","9", ""},               // arrSysExData[220]
	            {"957","Rhythmic Rhythmn_OnOff","0","1","0", ""},           // arrSysExData[221]
	            {"958","Rhythmic Metronome_OnOff","0","1","0", ""},         // arrSysExData[222]
	            {"975","Rhythmic Style","0","5","0", ""},                   // arrSysExData[223]
	            {"976","Rhythmic Depth","0","100","50", ""},                // arrSysExData[224]
	            {"982","Rhythmic Metronome_Level","-30","0","-15", ""},     // arrSysExData[225]
	            {"985","Rhythmic Target","0","6","0", ""},                  // arrSysExData[226]
	            {"986","Rhythmic Rhythmn","0","22","0", ""},                // arrSysExData[227]
	            {"987","Rhythmic Path","0","1","0", ""},                    // arrSysExData[228]
	            {"989","Rhythmic Pattern_Playback","0","1","0", ""},        // arrSysExData[229]
	            {"995","Rhythmic Sample_Len","9","19","9", ""},             // arrSysExData[230]
	            {"996","Rhythmic Sample_Mode","0","1","0", ""},             // arrSysExData[231]
	            {"998","Rhythmic Sample_Reverse","0","1","0", ""},          // arrSysExData[232]
	            {"1003","Doubling Gender V1","-50","50","0", ""},           // arrSysExData[233]
	            {"1004","Doubling Gender V2","-50","50","0", ""},           // arrSysExData[234]
	            {"1005","Doubling Gender V3","-50","50","0", ""},           // arrSysExData[235]
	            {"1006","Doubling Gender V4","-50","50","0", ""},           // arrSysExData[236]
	            {"1007","Delay Trails","0","1","0", ""},                    // arrSysExData[237]
	            // Placeholder for GUI sliders
	            {"0","-","-127","127","0", ""},                             // arrSysExData[238]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[239]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[240]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[241]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[242]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[243]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[244]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[245]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[246]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[247]
	            {"0","-","-127","127","0", ""},                             // arrSysExData[248]
	            {"0","-","-127","127","0", ""}};                            // arrSysExData[249]
	  /**
	   * Same column layout, for the global setup parameters. 116 real rows plus 9 placeholders
	   * make 125, exactly five blocks of 25, which is how many values storeSetup sends and
	   * process_MIDI_SysEx reads for a setup. Row i belongs to arrSetupSliders[i]. The labels only
	   * reach the sliders when a setup block arrives.
	   */
	  private static String[][] arrSysExSetupData = {
              // SysEx:0 / Label:1 / LowerLimit:2 / UpperLimit:3 / Default:4 / CC:5
			{"2","PreFX CompThresh ","-60","0","0", ""},                        // arrSysExData[0]
            {"3","PreFX CompRatio ","0","14","0", ""},                          // arrSysExData[1]
            {"6","AutoShape Amount ","0","100","50", ""},                       // arrSysExData[2]
            {"7","AutoShape Warmth ","0","1","0", ""},                          // arrSysExData[3]
            {"8","AutoShape Auto ","0","1","0", ""},                            // arrSysExData[4]
            {"22","DynSmooth Amount ","0","100","50", ""},                      // arrSysExData[5]
            {"23","DynSmooth Auto ","0","1","0", ""},                           // arrSysExData[6]
            {"24","DynSmooth Threshold ","-30","0","0", ""},                    // arrSysExData[7]
            {"25","DynSmooth Ratio ","10","40","10", ""},                       // arrSysExData[8]
            {"31","DeEsser Amount ","0","100","50", ""},                        // arrSysExData[9]
            {"39","ParEq Low_Gain Voice","-12","12","0", ""},                   // arrSysExData[10]
            {"41","ParEq Low_Gain Guitar","-12","12","0", ""},                  // arrSysExData[11]
            {"42","ParEq Low_Freq Voice","0","240","140", ""},                  // arrSysExData[12]
            {"44","ParEq Low_Freq Guitar","0","240","140", ""},                 // arrSysExData[13]
            {"45","ParEq Par1_Gain Voice","-12","12","0", ""},                  // arrSysExData[14]
            {"47","ParEq Par1_Gain Guitar","-12","12","0", ""},                 // arrSysExData[15]
            {"48","ParEq Par1_Freq Voice","0","240","140", ""},                 // arrSysExData[16]
            {"50","ParEq Par1_Freq Guitar","0","240","140", ""},                // arrSysExData[17]
            {"51","ParEq Par1_BW Voice","0","16","8", ""},                      // arrSysExData[18]
            {"53","ParEq Par1_BW Guitar","0","16","8", ""},                     // arrSysExData[19]
            {"54","ParEq Hi_Gain Voice","-12","12","0", ""},                    // arrSysExData[20]
            {"56","ParEq Hi_Gain Guitar","-12","12","0", ""},                   // arrSysExData[21]
            {"57","ParEq Hi_Freq Voice","0","240","140", ""},                   // arrSysExData[22]
            {"59","ParEq Hi_Freq Guitar","0","240","140", ""},                  // arrSysExData[23]
            {"60","AutoGate Mode ","0","2","0", ""},                            // arrSysExData[24]
            {"61","AutoGate ManualThreshold ","-61","0","-60", ""},             // arrSysExData[25]
            {"68","AutoGateGain Level Lead","-61","0","-60", ""},               // arrSysExData[26]
            {"69","AutoGateGain Level Harm","-61","0","-60", ""},               // arrSysExData[27]
            {"70","AutoGateGain Attack Lead","0","4","0", ""},                  // arrSysExData[28]
            {"71","AutoGateGain Attack Harm","0","4","0", ""},                  // arrSysExData[29]
            {"72","AutoGateGain Release Lead","0","4","0", ""},                 // arrSysExData[30]
            {"73","AutoGateGain Release Harm","0","4","0", ""},                 // arrSysExData[31]
            {"86","Harmony VibratoControl ","0","1","0", ""},                   // arrSysExData[32]
            {"188","Mixer_L Level AuxLevel","-61","0","-60", ""},               // arrSysExData[33]
            {"190","Mixer_L Level OverallOutput","-61","0","-60","7"},          // arrSysExData[34]
            {"196","Mixer_L_6dB Level DlyRevLevel","-61","6","-60", ""},        // arrSysExData[35]
            {"197","Mixer_L_6dB Level VoicesLevel","-61","6","-60", ""},        // arrSysExData[36]
            {"229","Mixer_LW Level Gtr_uMod","-61","0","-60", ""},              // arrSysExData[37]
            {"230","Mixer_LW Level Gtr_Reverb","-61","0","-60", ""},            // arrSysExData[38]
            {"234","Mixer_LW Width Gtr_uMod","0","100","0", ""},                // arrSysExData[39]
            {"235","Mixer_LW Width Gtr_Reverb","0","100","0", ""},              // arrSysExData[40]
            {"237","MicroMod Style Guitar","0","24","0", ""},                   // arrSysExData[41]
            {"239","MicroMod Detune_L Guitar","-25","25","0", ""},              // arrSysExData[42]
            {"241","MicroMod Detune_R Guitar","-25","25","0", ""},              // arrSysExData[43]
            {"243","MicroMod Mod_Depth_L Guitar","0","100","0", ""},            // arrSysExData[44]
            {"245","MicroMod Mod_Depth_R Guitar","0","100","0", ""},            // arrSysExData[45]
            {"247","MicroMod Mod_Speed Guitar","5","1000","0", ""},             // arrSysExData[46]
            {"249","MicroMod Mod_LR_Phase Guitar","0","180","0", ""},           // arrSysExData[47]
            {"251","MicroMod Mod_Wave Guitar","0","2","0", ""},                 // arrSysExData[48]
            {"253","MicroMod Delay_L Guitar","0","230","200", ""},              // arrSysExData[49]
            {"255","MicroMod Delay_R Guitar","0","230","200", ""},              // arrSysExData[50]
            {"257","MicroMod FB_L Guitar","-100","100","0", ""},                // arrSysExData[51]
            {"259","MicroMod FB_R Guitar","-100","100","0", ""},                // arrSysExData[52]
            {"261","MicroMod XFB_L Guitar","-100","100","0", ""},               // arrSysExData[53]
            {"263","MicroMod XFB_R Guitar","-100","100","0", ""},               // arrSysExData[54]
            {"265","MicroMod LoCut_L Guitar","0","240","0", ""},                // arrSysExData[55]
            {"267","MicroMod LoCut_R Guitar","0","240","0", ""},                // arrSysExData[56]
            {"269","MicroMod HiCut_L Guitar","0","240","0", ""},                // arrSysExData[57]
            {"271","MicroMod HiCut_R Guitar","0","240","0", ""},                // arrSysExData[58]
            {"273","MicroMod OutPhase Guitar","0","3","1", ""},                 // arrSysExData[59]
            {"290","Reverb StyleGuitar ","0","30","0", ""},                     // arrSysExData[60]
            {"296","Reverb Decay Guitar","1","290","1", ""},                    // arrSysExData[61]
            {"298","Reverb PreDelay Guitar","0","100","0", ""},                 // arrSysExData[62]
            {"300","Reverb Diffuse Guitar","-50","50","0", ""},                 // arrSysExData[63]
            {"302","Reverb LoColor Guitar","-50","50","0", ""},                 // arrSysExData[64]
            {"304","Reverb HiColor Guitar","-50","50","0", ""},                 // arrSysExData[65]
            {"306","Reverb HiFactor Guitar","-25","25","0", ""},                // arrSysExData[66]
            {"308","Reverb ModSpeed Guitar","-25","25","0", ""},                // arrSysExData[67]
            {"310","Reverb ModDepth Guitar","-25","25","0", ""},                // arrSysExData[68]
            {"312","Reverb EarlyLevel Guitar","-25","0","0", ""},               // arrSysExData[69]
            {"314","Reverb ReverbLevel Guitar","-25","0","0", ""},              // arrSysExData[70]
            {"316","Reverb DryLevel Guitar","-25","0","0", ""},                 // arrSysExData[71]
            {"835","Correct Pitch_Amount ","0","100","50", ""},                 // arrSysExData[72]
            {"844","Utility Shortcut ","0","30","0", ""},                       // arrSysExData[73]
            {"845","Utility Mic_GainSetMode ","0","1","0", ""},                 // arrSysExData[74]
            {"846","Utility Mic_Phantom ","0","2","0", ""},                     // arrSysExData[75]
            {"848","Utility Input_DynamicGain ","0","66","30", ""},             // arrSysExData[76]
            {"849","Utility Input_CondenserGain ","0","66","30", ""},           // arrSysExData[77]
            {"850","Utility AutoTargetGain ","-20","0","-6", ""},               // arrSysExData[78]
            {"851","Utility MonoStereo ","0","3","0", ""},                      // arrSysExData[79]
            {"852","Utility MIDI_Channel ","0","16","0", ""},                   // arrSysExData[80]
            {"853","Utility CCChan ","0","16","0", ""},                         // arrSysExData[81]
            {"854","Utility Filter ","0","3","0", ""},                          // arrSysExData[82]
            {"855","Utility SysEx_ID ","0","127","0", ""},                      // arrSysExData[83]
            {"856","Utility PB_Range ","0","12","2", ""},                       // arrSysExData[84]
            {"857","Utility Trans ","-4","4","0", ""},                          // arrSysExData[85]
            {"858","Utility KBSplit_AB ","0","1","0", ""},                      // arrSysExData[86]
            {"859","Utility KBSplit ","0","127","64", ""},                      // arrSysExData[87]
            {"860","Utility Tune ","840","920","0", ""},                        // arrSysExData[88]
            {"862","Utility GuitarInputGain ","-30","24","0", ""},              // arrSysExData[89]
            {"863","Utility GuitarMute ","0","1","0", ""},                      // arrSysExData[90]
            {"865","Utility Natplay_Global ","0","8","0", ""},                  // arrSysExData[91]
            {"866","Utility KeyScale_Global ","0","1","0", ""},                 // arrSysExData[92]
            {"867","Utility Tap_Global ","0","1","0", ""},                      // arrSysExData[93]
            {"868","Utility Contrast ","0","15","0", ""},                       // arrSysExData[94]
            {"869","Utility Dry_Delay ","0","2","0", ""},                       // arrSysExData[95]
            {"870","Utility InputSelect ","0","3","1", ""},                     // arrSysExData[96]
            {"871","Utility USB_Control ","0","1","0", ""},                     // arrSysExData[97]
            {"872","Utility Output_Level_Range ","0","5","0", ""},              // arrSysExData[98]
            {"873","Utility Dry_Mute ","0","1","0", ""},                        // arrSysExData[99]
            {"887","Block Tone ","0","1","0","106"},                            // arrSysExData[100]
            {"888","Block Pitch ","0","1","0","107"},                           // arrSysExData[101]
            {"889","Block GuitarFX ","0","1","0","108"},                        // arrSysExData[102]
			{"949","Utility Digital_Out ","0","1","0", ""},                     // arrSysExData[103]
            {"950","Utility Exp_Calib ","0","2097151","0", ""},                 // arrSysExData[104]
            {"951","Utility Exp_Func ","0","17","0", ""},                       // arrSysExData[105]
            {"952","Utility Last_Preset ","0","65535","0", ""},                 // arrSysExData[106]
            {"972","Utility GuitarPhase ","0","1","0", ""},                     // arrSysExData[107]
            {"973","Utility MicPhase ","0","1","0", ""},                        // arrSysExData[108]
            {"974","Utility MomentaryHarm ","0","3","0", ""},                   // arrSysExData[109]
            {"1000","Utility Advanced_Looping ","0","1","0", ""},               // arrSysExData[110]
            {"1001","Utility Undo_Enabled ","0","1","0", ""},                   // arrSysExData[111]
            {"1002","Utility Loop_Rec_Decay ","0","100","50", ""},              // arrSysExData[112]
            {"1016","Utility MicButton ","0","1","0", ""},                      // arrSysExData[113]
            {"1017","Utility MidiSpeed ","0","1","0", ""},                      // arrSysExData[114]
            {"1020","Utility DigOutputTrim ","-12","12","0", ""},               // arrSysExData[115]
            // Placeholder for GUI sliders
            {"0","-","-127","127","0", ""},                                     // arrSysExData[116]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[117]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[118]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[119]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[120]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[121]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[122]
            {"0","-","-127","127","0", ""},                                     // arrSysExData[123]
            {"0","-","-127","127","0", ""}};                                    // arrSysExData[124]

	  /**
	   * Current step, one-based, kept as text in a hidden field. Many methods parse it to pick a
	   * column of arrPresetSliders, so it must always hold a number from 1 to the step count, and
	   * never more than 10.
	   */
	  static JTextField jTfActStep;
	  /**
	   * Number of steps of the shown preset, also hidden. getSteps sets it. exportPreset reads it
	   * to decide how many steps to send or print, and the step buttons read it to find the last
	   * step.
	   */
	  static JTextField jTfNrOfSteps;
	  /**
	   * Scroll content of the Preset tab. displayPresetSliders swaps the 250 sliders of one step
	   * into it, and an empty slot leaves it blank.
	   */
	  static JPanel pnlControlPreset = new JPanel();

	/**
	 * The order matters. Settings load first because openMidiDevices needs the device names and
	 * drawGUI reads MIDIChannel. The GUI is then complete before the header request can deliver
	 * data into the browser and arrPresetData.
	 */
	public DLG_Main() {
		loadParameterFile("Settings.xml");
		openMidiDevices();
		drawGUI();
		// Load previously selected window position
		int x = Integer.parseInt(props.getProperty("GUI.Window.X"));
		int y = Integer.parseInt(props.getProperty("GUI.Window.Y"));
		// 1102 x 712 leaves a one-pixel margin around the 1100 x 710 main panel. The size is
		// fixed, and setResizable(false) in drawGUI keeps it that way.
		this.setBounds(x,y, 1102, 712);      

		// If send and receive Midi is available, request preset information
		if(MIDIInDevice_isOpen && MIDIOutDevice_isOpen) {
		  // Request preset headers in background
		  MidiRequestPresetHeaders requestPresetHeaders = new MidiRequestPresetHeaders();
		  requestPresetHeaders.start();
		}   
		else // No MIDI connection to VL2, display message and skip preset requests
		{
		  // Without both devices no reply can come back, so the browser keeps its "-" entries. The
		  // editor still opens and can work on files.
		  JOptionPane.showMessageDialog(this, "VL2 not available, preset loading not possible !", "Preset loader",
		     JOptionPane.ERROR_MESSAGE);         
		}
	}
	/**
	 * Builds every component of the window, then, at the end, the slider arrays, the blank preset
	 * headers and the step fields. The listeners created earlier rely on those, so nothing during
	 * construction may fire them before this method has finished.
	 */
	private void drawGUI() {
	    contentPane = new JPanel();
	    setContentPane(contentPane);
	    JPanel jPanMain = new JPanel();
	    // Absolute pixel positions everywhere: the main panel fills the frame, and the header
	    // strip and the tab pane sit at fixed offsets inside it.
	    jPanMain.setBounds(0, 0, 1100, 710);
	    jPanMain.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED,
	    	    new Color(128, 128, 128), new Color(128, 128, 128), new Color(128, 128, 128),
	    	    new Color(128, 128, 128)), 
	    	    new BevelBorder(BevelBorder.RAISED,
	    	    new Color(64, 64, 64), new Color(64, 64, 64), new Color(64, 64, 64),
	    	    new Color(64, 64, 64))));
	    JPanel jPanHeader = new JPanel();
	    jPanHeader.setOpaque(false);
	    jPanHeader.setBounds(10, 15, 1080, 72);	    
	    
	    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    setTitle("VL2-Editor");
	    setResizable(false);
	    // With no title bar, the header buttons at the right edge take over closing and
	    // minimizing. main adds a drag adapter so the frame can still be moved.
	    setUndecorated(true);
	    addWindowListener(new WindowAdapter() {
	    	@Override
	    	public void windowClosing(WindowEvent evt) {
	    		// Closing through the window system only closes the MIDI devices. Unlike the exit
	    		// button, it stores neither the window position nor Settings.xml.
	    		formWindowClosing(evt);
	    	}
	    });
	    getContentPane().setLayout( new AbsoluteLayout() );
	    // Null layout: every child below sits at its setBounds position, which is why each
	    // component gets explicit bounds.
	    contentPane.setLayout(null);
	     
	    jPanMain.setBackground( new Color( 193, 193, 193 ) );
	    jPanMain.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),BorderFactory.createBevelBorder(BevelBorder.RAISED))); 
	    jPanMain.setLayout(null);
	    contentPane.add(jPanMain);           	    
	    
	    jPanHeader.setBackground( new Color( 104, 104, 104 ) );
	    jPanHeader.setLayout(null);
	      
	    btnSettings = new JButton();
	    btnSettings.setToolTipText("MIDI settings");
	    btnSettings.setBounds(990, 2, 22, 22);
	    btnSettings.setBackground(new Color(0,0,0));
	    btnSettings.setIcon(new ImageIcon(getClass().getResource("/Settings.png")));
	    // The four header buttons share one flat style: icon only, with no border, focus ring,
	    // rollover or default-button role.
	    btnSettings.setBorderPainted(false);
	    btnSettings.setDefaultCapable(false);
	    btnSettings.setFocusPainted(false);
	    btnSettings.setOpaque(false);
	    btnSettings.setRolloverEnabled(false);
	    btnSettings.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	  // Opens the settings frame centred on the screen. Its size is clamped to the screen
	    	  // first, so a frame larger than the screen lands at 0,0 rather than at a negative
	    	  // position.
	    	  JFrame frame = new DLG_GlobalSettings();
	    	  frame.getContentPane().setBackground(Color.darkGray);
	    	  Toolkit toolkit = Toolkit.getDefaultToolkit();
	    	  Dimension screenSize = toolkit.getScreenSize();
	    	  Dimension frameSize = frame.getSize();
	    	  if (frameSize.height > screenSize.height) {
	    	    frameSize.height = screenSize.height;
	    	  }
	    	  if (frameSize.width > screenSize.width) {
	    	    frameSize.width = screenSize.width;
	    	  }
	    	  frame.setLocation((screenSize.width - frameSize.width) / 2,
	    	      (screenSize.height - frameSize.height) / 2);
	    	  frame.setVisible(true);
	      }
	    });
	    jPanHeader.add(btnSettings);
	    
	    btnPin = new JButton();
	    btnPin.setToolTipText("Fix main window position");	    
	    btnPin.setBounds(960, 2, 22, 22);
	    btnPin.setBackground(new Color(0,0,0));
	    btnPin.setIcon(new ImageIcon(getClass().getResource("/Unpinned.png")));
	    btnPin.setBorderPainted(false);
	    btnPin.setDefaultCapable(false);
	    btnPin.setFocusPainted(false);
	    btnPin.setOpaque(false);
	    btnPin.setRolloverEnabled(false);
	    btnPin.addMouseListener(new MouseAdapter() {
	    	public void mousePressed(MouseEvent evt) {
	    		// pinWindow toggles whether the frame can be dragged and swaps the icon.
	    		pinWindow(evt);
	    	}
	    });
	    jPanHeader.add(btnPin);
	    
	    btnMinimize = new JButton();  
	    btnMinimize.setToolTipText("Minimize");
	    btnMinimize.setBounds(1020, 2, 22, 22);
	    btnMinimize.setBackground(new Color(0,0,0));
	    btnMinimize.setIcon(new ImageIcon(getClass().getResource("/Minimize.png")));
	    btnMinimize.setBorderPainted(false);
	    btnMinimize.setDefaultCapable(false);
	    btnMinimize.setFocusPainted(false);
	    btnMinimize.setOpaque(false);
	    btnMinimize.setRolloverEnabled(false);
	    btnMinimize.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	  // ICONIFIED is the Frame constant inherited by DLG_Main, and mainFrame is this same
	    	  // window.
	    	  mainFrame.setState(DLG_Main.ICONIFIED);
	      }
	    });
	    jPanHeader.add(btnMinimize);
	    
	    btnExit = new JButton();  
	    btnExit.setToolTipText("Exit program");
	    btnExit.setBounds(1050, 2, 22, 22);
	    btnExit.setBackground(new Color(0,0,0));
	    btnExit.setIcon(new ImageIcon(getClass().getResource("/Exit.png")));
	    btnExit.setBorderPainted(false);
	    btnExit.setDefaultCapable(false);
	    btnExit.setFocusPainted(false);
	    btnExit.setOpaque(false);
	    btnExit.setRolloverEnabled(false);
	    btnExit.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	          // The devices close first. The current position then goes into props before
	          // updateParameterfile writes Settings.xml, so the next start reopens the window
	          // here. System.exit ends the program without running the window-closing listener.
	          closeMidiDevices();
	    	  int x = mainFrame.getX();
	    	  int y = mainFrame.getY();
	    	  props.setProperty("GUI.Window.X", Integer.toString(x));
	        props.setProperty("GUI.Window.Y", Integer.toString(y));
	        updateParameterfile();
	        System.exit(0);
	      }
	    });
	    jPanHeader.add(btnExit);
	    
	    // Add combobox with presets
	    // 000:ffffffffffffffff
	    cbmPreset = new DefaultComboBoxModel();                                            
	    // Starts with 400 empty slots numbered from 1 and padded to three digits, so index 6 gives
	    // "007: -". Headers from the device replace these entries through updatePresetName.
	    for (int j = 0; j < 400; j++ ) {
	        cbmPreset.addElement(String.format("%03d", (j+1)) + ": -");
	    }
	    cboPreset = new JComboBox(cbmPreset);
	    cboPreset.setToolTipText("Preset browser");
	    cboPreset.setBounds(10, 10, 502, 30);
	    cboPreset.setFont(new Font("Tahoma", Font.BOLD, 12));
	    cboPreset.addItemListener(new ItemListener() {
	    	public void itemStateChanged(ItemEvent evt) {
	    		// An ItemListener fires once for the item that loses the selection and once for
	    		// the one that gains it. Only the new selection counts, and only when no
	    		// code-driven change is in progress.
	    		if (evt.getStateChange() == ItemEvent.SELECTED && !bExternPresetChange) {  
	    			String presetInfo = (String) cboPreset.getSelectedItem();      
	    			// The slot number is read back from the text before the colon: "012: Lead"
	    			// gives 12 and index 11.
	    			int presetNumber = Integer.valueOf(presetInfo.substring(0,presetInfo.indexOf(":")));
	    			int presetIndex = presetNumber - 1;
	    			showDebug("New preset " + presetNumber + " selected");
	    			// The device is switched first in every case, even to an empty slot.
	    			switchPreset(presetIndex);
	    			// For an empty slot there is nothing to show. Otherwise the preset's data is
	    			// requested, the step fields are reset from its stored header and step 1 is
	    			// shown. The request only sends; any 0x21 data handled later by
	    			// process_MIDI_SysEx lands in the same slider objects placed on the panel
	    			// here.
	    			if (presetInfo.substring(presetInfo.indexOf(":")+2).equals("-"))
	    			    pnlControlPreset.removeAll();
	    			else { 
	    				requestPresetData(presetNumber);          
	    				getSteps(presetNumber);
	    				// Display preset data
	    				displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
	    			}
	    			pnlControlPreset.repaint();
	    		}  	
	    	}
	     });
	    // Index 0 is already selected, because the model selects the first element added, so this
	    // fires no item event. That matters here: the step fields and sliders the listener uses do
	    // not exist yet.
	    cboPreset.setSelectedIndex(0);
	    jPanHeader.add(cboPreset);	 

	    jPanMain.add(jPanHeader);
		
		// Stores the shown preset on the device under a number and name the user confirms. Three
		// cases follow. The same number renames the preset and resends it. A different, empty slot
		// receives a copy. An occupied slot asks first before being overwritten.
		final JButton btnStorePreset = new JButton("");
		btnStorePreset.setToolTipText("Send actual preset to device");
		btnStorePreset.setOpaque(false);
		btnStorePreset.setBorderPainted(false);
		btnStorePreset.setBackground(Color.BLACK);
		btnStorePreset.setBounds(525, 10, 30, 30);
		btnStorePreset.setIcon(new ImageIcon(getClass().getResource("/SaveBlue.png")));
		btnStorePreset.addMouseListener(new MouseAdapter() {
		  public void mousePressed(MouseEvent evt) {
		   String presetInfo = (String) cboPreset.getSelectedItem();      
		   int presetNumberAct = cboPreset.getSelectedIndex() + 1;
		   int presetIndexAct = cboPreset.getSelectedIndex();
		   // A JFormattedTextField using the locale's number format, prefilled with the current
		   // one-based number.
		   JTextField tfPresetNumber = new JFormattedTextField(NumberFormat.getInstance());
		   tfPresetNumber.setText(Integer.toString(presetNumberAct));
		   JTextField tfPresetName = new JTextField();
		   // The current name is offered for editing; for an empty slot this is the "-" marker.
		   tfPresetName.setText(presetInfo.substring(presetInfo.indexOf(":")+2));
		   Object[] message = {
		   "Send Preset to device:", tfPresetNumber,
		   tfPresetName};
		   Object[] options = {"Yes", "No"};
		   // Option index 0 is "Yes", which equals YES_OPTION. "No" is the default button.
		   int n = JOptionPane.showOptionDialog(jPanMain, message, "Preset", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
		   if (n == JOptionPane.YES_OPTION) 
		   {
			 int presetNumberNew = Integer.parseInt(tfPresetNumber.getText());
			 int presetIndexNew = Integer.parseInt(tfPresetNumber.getText()) - 1;
			 // Preset name is cut to max. 15 chars
			 // Input check: Preset must be between 1 and 400  
			 if (presetNumberNew >= 1 && presetNumberNew <= 400 ) {
			   // Preset name changed but same number --> Just change name
			   if (presetNumberNew  == presetNumberAct) { 
			     if (presetInfo.substring(presetInfo.indexOf(":")+2).equals("-")) {
			       JOptionPane.showMessageDialog(jPanMain, "You can not store empty presets !", "Warning", JOptionPane.WARNING_MESSAGE);
			       return;
			     }  
			     else {  
			        // Source and destination are the same slot. The header carries the new name,
			        // cut to 15 characters here, and all steps are sent again from the current
			        // slider values.
			        exportPreset("DEVICE", presetNumberAct, presetNumberAct, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15)),null);
					// Passing the same index as the current selection keeps the browser on this
					// slot while its text changes.
					updatePresetName(presetIndexAct, presetNumberAct, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15))); 
			     }	
			   }     
			   // Preset changed
			   else {
	    		 // Text of the target slot's entry, checked for the "-" marker of an empty slot.
	    		 String newPreset = (String) cboPreset.getItemAt(presetIndexNew);  
	    		 // Preset existing, check if preset must be overwritten
	    		 if (!newPreset.substring(newPreset.indexOf(":")+2).equals("-")) {
	    		    n = JOptionPane.showOptionDialog(jPanMain, "Preset existing ! Overwrite ?", "Preset", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
	    		    if (n == JOptionPane.YES_OPTION) {
			         // Copies the shown preset: the source slot's header data plus the current
			         // slider values, stored under the new number. The browser then moves to the
			         // new slot with its listener suppressed, so the device switch and the
			         // read-back are done here by hand.
			         exportPreset("DEVICE", presetNumberAct, presetNumberNew, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15)),null);
			         updatePresetName(presetIndexNew, presetNumberNew, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15)));
			         switchPreset(presetIndexNew);
			         requestPresetData(presetNumberNew);          
			         getSteps(presetNumberNew);
			         // Display preset data
			         displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
	    		    } 		
	    		 }
	    		 // New preset/name in empty location can be stored without question
	    		 else {
			       // Same copy as the overwrite case, but without asking, because the target slot
			       // holds no preset.
			       exportPreset("DEVICE", presetNumberAct, presetNumberNew, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15)),null);
			       updatePresetName(presetIndexNew, presetNumberNew, tfPresetName.getText().substring(0, Math.min(tfPresetName.getText().length(), 15)));
			       switchPreset(presetIndexNew);
			       requestPresetData(presetNumberNew);          
			       getSteps(presetNumberNew);
			       // Display preset data
			       displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
	    		 }       
			   }                   
			 }   
			 else {
				// Numbers outside 1..400 would address a slot beyond the browser's 400 entries, so
				// nothing is sent.
				JOptionPane.showMessageDialog(jPanMain, "Preset number must be between 1 and 400 !", "Warning", JOptionPane.WARNING_MESSAGE); 
	    	    return;
			 }  
		   } 
		  }
		});
		jPanHeader.add(btnStorePreset);
		
        // Shares its bounds with btnStorePreset. The tab listener shows exactly one of the two,
        // and the same holds for the export and import pairs at x 561 and 597.
        final JButton btnStoreSetup = new JButton("");
        btnStoreSetup.setToolTipText("Send setup to device");
        btnStoreSetup.setOpaque(false);
        btnStoreSetup.setBorderPainted(false);
        btnStoreSetup.setBackground(Color.BLACK);
        btnStoreSetup.setBounds(525, 10, 30, 30);
        btnStoreSetup.setIcon(new ImageIcon(getClass().getResource("/SaveRed.png")));
        btnStoreSetup.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
            Object[] options = {"Yes", "No"};
            // storeSetup sends all five setup blocks built from the setup sliders.
            int n = JOptionPane.showOptionDialog(jPanMain, "Send actual setup to device ?", "Setup", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
            if (n == JOptionPane.YES_OPTION) 
              storeSetup("DEVICE",null);
          }
        });
        jPanHeader.add(btnStoreSetup);        
                
        final JLabel lblButtonPointer = new JLabel("");
        lblButtonPointer.setBounds(10, 45, 689, 20);
        // The pointer image under the header buttons is blue on the Live and Preset tabs and red
        // on Setup. The tab listener sets it.
        lblButtonPointer.setIcon(new ImageIcon(getClass().getResource("/ButtonPointerBlue.png")));
        jPanHeader.add(lblButtonPointer);
    
	    final JButton btnPresetExport = new JButton("");
	    btnPresetExport.setToolTipText("Export preset to SYX file");
	    btnPresetExport.setOpaque(false);
	    btnPresetExport.setBackground(Color.BLACK);
	    btnPresetExport.setBounds(561, 10, 30, 30);
	    btnPresetExport.setIcon(new ImageIcon(getClass().getResource("/Export.png")));
	    btnPresetExport.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	String presetInfo = (String) cboPreset.getSelectedItem();      
	    	// An empty slot has no header data to export.
	    	if (presetInfo.substring(presetInfo.indexOf(":")+2).equals("-")) {
	    	   JOptionPane.showMessageDialog(jPanMain, "You can not export empty presets !", "Warning", JOptionPane.WARNING_MESSAGE);
	    	   return;
	    	}   
	    	else {
	    		
	    	  JFileChooser fileChooser = new JFileChooser();
	    	  fileChooser.setCurrentDirectory(new File("./Presets"));
	    	  fileChooser.setFileSelectionMode(
		          JFileChooser.FILES_ONLY); 
	    	  fileChooser.setAcceptAllFileFilterUsed(false);
	    	  FileFilter fileFilter = new FileNameExtensionFilter("SYX-Files", "syx");
	    	  fileChooser.addChoosableFileFilter(fileFilter);
	    	  // Suggested file name: slot 12 named Lead gives Preset_12_Lead.syx, inside
	    	  // ./Presets.
	    	  fileChooser.setSelectedFile(new File ("Preset_" + (cboPreset.getSelectedIndex() + 1) + "_" + presetInfo.substring(presetInfo.indexOf(":")+2) + ".syx"));
	    	  int chooseOption = fileChooser.showSaveDialog(jPanMain); 
	    	  if(chooseOption == JFileChooser.APPROVE_OPTION) {
	    		 String outputFile = "";
	    		 // ".syx" is added only when the chosen name has no extension at all;
	    		 // getFileExtension covers names that contain dots.
	    		 if (getFileExtension(fileChooser.getSelectedFile()) == null) 
	    		   outputFile = fileChooser.getSelectedFile().getAbsolutePath() + ".syx";
	    		 else
	    		   outputFile = fileChooser.getSelectedFile().getAbsolutePath();  
	    		 // Source and destination are the same number, so the file's header addresses the
	    		 // slot the preset came from.
	    		 exportPreset("FILE", cboPreset.getSelectedIndex()+1, cboPreset.getSelectedIndex()+1,presetInfo.substring(presetInfo.indexOf(":")+2),outputFile);
	    	  }
	    	}  
	      }
	    });
	    jPanHeader.add(btnPresetExport);
	    
	    final JButton btnPDFExport = new JButton("");
	    btnPDFExport.setToolTipText("Export preset to PDF file");
	    btnPDFExport.setOpaque(false);
	    btnPDFExport.setBackground(Color.BLACK);
	    btnPDFExport.setBounds(669, 10, 30, 30);
	    btnPDFExport.setIcon(new ImageIcon(getClass().getResource("/PDF.png")));
	    btnPDFExport.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	String presetInfo = (String) cboPreset.getSelectedItem();     
	    	if (presetInfo.substring(presetInfo.indexOf(":")+2).equals("-")) {
	    	   JOptionPane.showMessageDialog(jPanMain, "You can not export empty presets !", "Warning", JOptionPane.WARNING_MESSAGE);
	    	   return;
	    	}   
	    	else {
	    	  JFileChooser fileChooser = new JFileChooser();
	    	  fileChooser.setCurrentDirectory(new File("./PDF"));
	    	  fileChooser.setFileSelectionMode(
		          JFileChooser.FILES_ONLY); 
	    	  fileChooser.setAcceptAllFileFilterUsed(false);
	    	  FileFilter fileFilter = new FileNameExtensionFilter("PDF-Files", "pdf");
	    	  fileChooser.addChoosableFileFilter(fileFilter);
	    	  // PDF file name built the same way as the SYX one, inside ./PDF.
	    	  fileChooser.setSelectedFile(new File ("Preset_" + (cboPreset.getSelectedIndex() + 1) + "_" + presetInfo.substring(presetInfo.indexOf(":")+2) + ".pdf"));
	    	  int chooseOption = fileChooser.showSaveDialog(jPanMain); 
	    	  if(chooseOption == JFileChooser.APPROVE_OPTION) {
	    		 String outputFile = "";
	    		 if (getFileExtension(fileChooser.getSelectedFile()) == null) {
	    			 outputFile = fileChooser.getSelectedFile().getAbsolutePath() + ".pdf";
	    		 } 
	    		 else
	    			 outputFile = fileChooser.getSelectedFile().getAbsolutePath();  
	    		 // The PDF lists every row of arrSysExPresetData for each step, with the current
	    		 // slider values.
	    		 exportPreset("PDF", cboPreset.getSelectedIndex()+1, cboPreset.getSelectedIndex()+1,presetInfo.substring(presetInfo.indexOf(":")+2),outputFile);
	    	  }
	    	}  
	      }
	    });
	    jPanHeader.add(btnPDFExport);
	    
	    final JButton btnPresetImport = new JButton("");
	    btnPresetImport.setToolTipText("Import preset from SYX file");
	    btnPresetImport.setOpaque(false);
	    btnPresetImport.setBorderPainted(false);
	    btnPresetImport.setBackground(Color.BLACK);
	    btnPresetImport.setBounds(597, 10, 30, 30);
	    btnPresetImport.setIcon(new ImageIcon(getClass().getResource("/Import.png")));
	    btnPresetImport.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	  
	    	  JFileChooser fileChooser = new JFileChooser();
	    	  fileChooser.setCurrentDirectory(new File("./Presets"));
	    	  fileChooser.setFileSelectionMode(
		          JFileChooser.FILES_ONLY); 
	    	  fileChooser.setAcceptAllFileFilterUsed(false);
	    	  FileFilter fileFilter = new FileNameExtensionFilter("SYX-Files", "syx");
	    	  fileChooser.addChoosableFileFilter(fileFilter);
	    	  
	    	  fileChooser.setMultiSelectionEnabled(false);
	    	  int chooseOption = fileChooser.showOpenDialog(jPanMain);
	    	  if(chooseOption == JFileChooser.APPROVE_OPTION) {
	    	    // A single .syx file is read and its messages are applied to the currently
	    	    // selected slot.
	    	    File file = fileChooser.getSelectedFile();
	    	      
	    	    // Read and process SYX file
	    	    FileInputStream in = null;
		  	    try {
		  	      in = new FileInputStream(file);
		  	    } catch (FileNotFoundException e) {
		  	      e.printStackTrace();
		  	    }
		  	    // The whole file is read with one read call into a buffer the length of the file.
		  	    byte[] fileContent = new byte[(int) file.length()];  
		  	    try {
		  	      in.read(fileContent);
		  	      in.close();
		  	    } catch (IOException e) {
		  	      e.printStackTrace();
		  	    }        
		  	    // byte2HexString produces lowercase two-digit bytes separated by spaces, so "f7"
		  	    // can only match a whole F7 byte. Splitting on it gives one message per piece,
		  	    // each still starting with F0.
		  	    String strFileContent = byte2HexString(fileContent);
		  	    String[] arrSysex = strFileContent.split("f7");
	            for (int i = 0; i < arrSysex.length; i++) {
		          // Each piece gets its uppercase form and the F7 back, the string shape
		          // process_MIDI_SysEx compares against. The selected index is passed, so a header
		          // block names the slot shown now rather than the number stored in the file. The
		          // file's values overwrite the sliders of that preset.
		          process_MIDI_SysEx(cboPreset.getSelectedIndex(), arrSysex[i].trim().toUpperCase() +  " F7");          
		        }  
	            // Display preset sliders
	            getSteps(cboPreset.getSelectedIndex()+1);
	            displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
	            // Importing changes only this program's copy of the preset; the store button must
	            // be used to send it to the device.
	            JOptionPane.showMessageDialog(jPanMain, "Preset imported, not stored to device yet !", "Attention", JOptionPane.INFORMATION_MESSAGE);
	    	    return;     
	    	  }      
	      }
	    });
	    jPanHeader.add(btnPresetImport);
	    
	    final JButton btnPresetDelete = new JButton("");
	    btnPresetDelete.setToolTipText("Delete actual preset");
	    btnPresetDelete.setOpaque(false);
	    btnPresetDelete.setBackground(Color.BLACK);
	    btnPresetDelete.setBorderPainted(false);
	    btnPresetDelete.setBounds(633, 10, 30, 30);
	    btnPresetDelete.setIcon(new ImageIcon(getClass().getResource("/Delete.png")));
	    btnPresetDelete.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent evt) {
	    	String presetInfo = (String) cboPreset.getSelectedItem();
	    	// Ten bytes: F0; the three ID bytes 00 01 38; the device ID from SysExID; 0x57;
	    	// command 0x50; the slot number as two seven-bit bytes; and F7.
	    	byte[] sysExData = new byte[10];
	    	if (presetInfo.substring(presetInfo.indexOf(":")+2).equals("-")) {
	    	   JOptionPane.showMessageDialog(jPanMain, "You can not delete empty presets !", "Warning", JOptionPane.WARNING_MESSAGE);
	    	   return;
	    	} 	
	    	// Ask for deletion
	    	Object[] options = {"Yes", "No"};
	    	int n = JOptionPane.showOptionDialog(jPanMain, "Delete actual preset ?", "Preset", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
	    	if (n == JOptionPane.YES_OPTION) {
	    	  int presetNr = Integer.valueOf(presetInfo.substring(0,presetInfo.indexOf(":")));
	  	      sysExData[0] = (byte) 0xf0;
	  	      sysExData[1] = 0;
	  	      sysExData[2] = 1;
	  	      sysExData[3] = 0x38;
	  	      sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
	  	      sysExData[5] = 0x57;
	  	      // Two seven-bit bytes, as in every message here: slot 300 gives msb 2 and lsb 44,
	  	      // sent as 0x02 and 0x2C. Going through toHexString and parseByte with radix 16
	  	      // returns the same number for values 0..127.
	  	      int msb = presetNr / 128;
	  	      int lsb = presetNr - msb * 128;
	  	      String strMsb = Integer.toHexString(msb);
	  	      String strLsb = Integer.toHexString(lsb);
	  	      sysExData[6] = 0x50; 
	  	      sysExData[7] = Byte.parseByte(strMsb, 16);
	  	      sysExData[8] = Byte.parseByte(strLsb, 16);
	  	      sysExData[9] = (byte) 0xf7;
	  	      send_MIDI_SYSEX(MIDIReceiver, sysExData);
	  	      // The slot is marked empty locally right after sending; no reply from the device is
	  	      // awaited.
	  	      updatePresetName(cboPreset.getSelectedIndex(), presetNr, "-");
	  	      pnlControlPreset.removeAll();	
	  	      pnlControlPreset.repaint();
	    	}  
	      }
	    });
	    jPanHeader.add(btnPresetDelete);

        final JButton btnSetupExport = new JButton("");
        btnSetupExport.setToolTipText("Export setup to SYX file");
        btnSetupExport.setOpaque(false);
        btnSetupExport.setBackground(Color.BLACK);
        btnSetupExport.setBounds(561, 10, 30, 30);
        btnSetupExport.setIcon(new ImageIcon(getClass().getResource("/Export.png")));
        btnSetupExport.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
            
            JFileChooser fileChooser = new JFileChooser();
            // Setup files default to Setup.syx in ./Setups and hold five 112-byte messages.
            fileChooser.setCurrentDirectory(new File("./Setups"));
            fileChooser.setFileSelectionMode(
                JFileChooser.FILES_ONLY); 
            fileChooser.setAcceptAllFileFilterUsed(false);
            FileFilter fileFilter = new FileNameExtensionFilter("SYX-Files", "syx");
            fileChooser.addChoosableFileFilter(fileFilter);
            fileChooser.setSelectedFile(new File ("Setup" + ".syx"));
            int chooseOption = fileChooser.showSaveDialog(jPanMain); 
            if(chooseOption == JFileChooser.APPROVE_OPTION) {
               String outputFile = "";
               if (getFileExtension(fileChooser.getSelectedFile()) == null) 
                 outputFile = fileChooser.getSelectedFile().getAbsolutePath() + ".syx";
               else
                 outputFile = fileChooser.getSelectedFile().getAbsolutePath();  
               storeSetup("FILE",outputFile);
            }
          }
        });
        jPanHeader.add(btnSetupExport);
        
        final JButton btnSetupImport = new JButton("");
        btnSetupImport.setToolTipText("Import setup from SYX file");
        btnSetupImport.setOpaque(false);
        btnSetupImport.setBorderPainted(false);
        btnSetupImport.setBackground(Color.BLACK);
        btnSetupImport.setBounds(597, 10, 30, 30);
        btnSetupImport.setIcon(new ImageIcon(getClass().getResource("/Import.png")));
        btnSetupImport.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
            
          JFileChooser fileChooser = new JFileChooser();
          fileChooser.setCurrentDirectory(new File("./Setups"));
          fileChooser.setFileSelectionMode(
              JFileChooser.FILES_ONLY); 
          fileChooser.setAcceptAllFileFilterUsed(false);
          FileFilter fileFilter = new FileNameExtensionFilter("SYX-Files", "syx");
          fileChooser.addChoosableFileFilter(fileFilter);
        
          fileChooser.setMultiSelectionEnabled(false);
          int chooseOption = fileChooser.showOpenDialog(jPanMain);
          if(chooseOption == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
              
            // Read and process SYX file
            FileInputStream in = null;
            try {
              in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            byte[] fileContent = new byte[(int) file.length()];  
            try {
              in.read(fileContent);
              in.close();
            } catch (IOException e) {
              e.printStackTrace();
            }        
            String strFileContent = byte2HexString(fileContent);
            String[] arrSysex = strFileContent.split("f7");
            for (int i = 0; i < arrSysex.length; i++) {
              // Index -1 marks a setup import. 0x13 blocks update the setup sliders, while a 0x20
              // header in such a file would be stored under the number it carries.
              process_MIDI_SysEx(-1, arrSysex[i].trim().toUpperCase() +  " F7");          
            }  
            JOptionPane.showMessageDialog(jPanMain, "Setup imported, not stored to device yet !", "Attention", JOptionPane.INFORMATION_MESSAGE);
            return;     
          }      
        }
      });
      jPanHeader.add(btnSetupImport);        
	    
	    final JTabbedPane jTabPanMain = new JTabbedPane();
	    jTabPanMain.setBackground(Color.black);
	    jTabPanMain.setLocation(10, 90);
	    jTabPanMain.setSize(1080,609);
	    jPanMain.add(jTabPanMain);	    
	    
	      // Keeps the header buttons in step with the tab. Live and Preset share the preset
	      // buttons, since case 0 falls through to case 1, and Setup shows the setup buttons in
	      // the same places. The listener is registered before any tab exists; adding the first
	      // tab selects it, which runs case 0 and hides the setup buttons from the start.
	      jTabPanMain.addChangeListener(new ChangeListener() {
	          @Override
	          public void stateChanged(ChangeEvent evt) {
	              JTabbedPane pane = (JTabbedPane) evt.getSource();
	              int sel = pane.getSelectedIndex();
	              switch (sel) {
                    case 0: // Live
                    case 1: // Preset
                        btnStorePreset.setVisible(true);
                        btnPresetImport.setVisible(true);
                        btnPresetExport.setVisible(true);
                        btnPresetDelete.setVisible(true);
                        btnPDFExport.setVisible(true);
                        btnStoreSetup.setVisible(false);
                        btnSetupImport.setVisible(false);
                        btnSetupExport.setVisible(false);
                        lblButtonPointer.setIcon(new ImageIcon(getClass().getResource("/ButtonPointerBlue.png")));
                      break;
                    case 2: // Setup
                        btnStorePreset.setVisible(false);
                        btnPresetImport.setVisible(false);
                        btnPresetExport.setVisible(false);
                        btnPresetDelete.setVisible(false);
                        btnPDFExport.setVisible(false);
                        btnStoreSetup.setVisible(true);  
                        btnSetupImport.setVisible(true);
                        btnSetupExport.setVisible(true);                      
                        lblButtonPointer.setIcon(new ImageIcon(getClass().getResource("/ButtonPointerRed.png")));
                      break;
                  }  
	          }
	      }); 						
		
		final JPanel jPanLive = new JPanel();    
		jPanLive.setBackground(Color.black);
		jPanLive.setLayout(null);
		jTabPanMain.addTab("Live", null, jPanLive, null);          
		// Tab indices 0, 1 and 2 are Live, Preset and Setup in the order added, which is the
		// numbering the tab listener switches on.
		jTabPanMain.setEnabledAt(0, true);
		
		final JLabel lblVL2 = new JLabel("");
		lblVL2.setBounds(88, 50, 220, 133);
		jPanLive.add(lblVL2);  
		lblVL2.setIcon(new ImageIcon(getClass().getResource("/VL2.png")));
		
		final JLabel lblVl2Logo = new JLabel("");
        lblVl2Logo.setBounds(447, 60, 398, 104);
        lblVl2Logo.setIcon(new ImageIcon(getClass().getResource("/VL2_Logo.png")));
        jPanLive.add(lblVl2Logo);
        
        final JLabel lblMicro = new JLabel("");
        lblMicro.setBounds(870, 60, 93, 100);
        lblMicro.setIcon(new ImageIcon(getClass().getResource("/Microphone.png")));
        jPanLive.add(lblMicro);
        
        // Small toggles for CC 106, 107 and 108. Each click flips the button's own state first,
        // then sends 127 for on or 0 for off on channel MIDIChannel minus one. The display does
        // not wait for any answer from the device.
        arrSmallCCButtons = new MidiButtonCC[3];
        arrSmallCCButtons[0] = new MidiButtonCC ("Tone", 106, "/BtnSmallActive.png", "/BtnSmallActive.png", "/BtnSmallInactive.png", "/BtnSmallInactive.png");
        arrSmallCCButtons[0].setBounds(108, 300, 40, 40);
        arrSmallCCButtons[0].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  // The state before the click decides what is sent: an active button goes off and
        	  // sends 0.
        	  if (arrSmallCCButtons[0].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrSmallCCButtons[0].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[0].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrSmallCCButtons[0].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[0].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrSmallCCButtons[0]);
        
        final JLabel lblTone = new JLabel("Tone");
        lblTone.setHorizontalAlignment(SwingConstants.CENTER);
        lblTone.setForeground(new Color(204, 204, 204));
        lblTone.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblTone.setBounds(98, 281, 60, 14);
        jPanLive.add(lblTone);
        
        // Same toggle pattern, on CC 107.
        arrSmallCCButtons[1] = new MidiButtonCC ("Pitch", 107, "/BtnSmallActive.png", "/BtnSmallActive.png", "/BtnSmallInactive.png", "/BtnSmallInactive.png");
        arrSmallCCButtons[1].setBounds(178, 300, 40, 40);
        arrSmallCCButtons[1].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrSmallCCButtons[1].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrSmallCCButtons[1].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[1].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrSmallCCButtons[1].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[1].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrSmallCCButtons[1]);
        
        final JLabel lblPitch = new JLabel("Pitch");
        lblPitch.setHorizontalAlignment(SwingConstants.CENTER);
        lblPitch.setForeground(new Color(204, 204, 204));
        lblPitch.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblPitch.setBounds(168, 281, 60, 14);
        jPanLive.add(lblPitch);
        
        // Same toggle on CC 108. The label below reads GuitarFx, while the button's own name is
        // GuitarEx.
        arrSmallCCButtons[2] = new MidiButtonCC ("GuitarEx", 108, "/BtnSmallActive.png", "/BtnSmallActive.png", "/BtnSmallInactive.png", "/BtnSmallInactive.png");
        arrSmallCCButtons[2].setBounds(248, 300, 40, 40);
        arrSmallCCButtons[2].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrSmallCCButtons[2].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrSmallCCButtons[2].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[2].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrSmallCCButtons[2].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrSmallCCButtons[2].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrSmallCCButtons[2]);
        
        final JLabel lblGuitarFx = new JLabel("GuitarFx");
        lblGuitarFx.setHorizontalAlignment(SwingConstants.CENTER);
        lblGuitarFx.setForeground(new Color(204, 204, 204));
        lblGuitarFx.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblGuitarFx.setBounds(238, 281, 60, 14);
        jPanLive.add(lblGuitarFx);
        
        // Add large CC buttons
        arrBigCCButtons = new MidiButtonCC[10];
        // Preset+ moves the browser selection, which fires the browser listener to switch the
        // device and load the preset. The CC number 0 here is never sent. Index 399 is the last
        // slot, so the button does nothing there.
        arrBigCCButtons[0] = new MidiButtonCC("PresetUp", 0, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[0].setBounds(28, 396, 60, 60);
        arrBigCCButtons[0].addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
              int actPreset = cboPreset.getSelectedIndex(); 
              if (actPreset < 399) {
                  arrBigCCButtons[0].setActive(true);
                  cboPreset.setSelectedIndex(actPreset + 1);
              } 
            }
          // Releasing the button clears the pressed look, whether or not a preset change happened.
          public void mouseReleased(MouseEvent evt) {
              arrBigCCButtons[0].setActive(false);
         }
        });
        jPanLive.add(arrBigCCButtons[0]);
        
        final JLabel lblPresetUp = new JLabel("Preset+");
        lblPresetUp.setHorizontalAlignment(SwingConstants.CENTER);
        lblPresetUp.setForeground(new Color(204, 204, 204));
        lblPresetUp.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblPresetUp.setBounds(28, 377, 60, 14);
        jPanLive.add(lblPresetUp);
        
        // Preset- mirrors Preset+: index 0 is the first slot, so it stops there.
        arrBigCCButtons[1] = new MidiButtonCC ("Preset-", 0, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[1].setBounds(28, 501, 60, 60);
        arrBigCCButtons[1].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
            int actPreset = cboPreset.getSelectedIndex(); 
            if (actPreset > 0) {
                arrBigCCButtons[1].setActive(true);
                cboPreset.setSelectedIndex(actPreset - 1);
            }
          }
          public void mouseReleased(MouseEvent evt) {
            arrBigCCButtons[1].setActive(false);
          }
       });
        jPanLive.add(arrBigCCButtons[1]);
        
        final JLabel lblPresetDown = new JLabel("Preset-");
        lblPresetDown.setHorizontalAlignment(SwingConstants.CENTER);
        lblPresetDown.setForeground(new Color(204, 204, 204));
        lblPresetDown.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblPresetDown.setBounds(28, 482, 60, 14);
        jPanLive.add(lblPresetDown);
        
        
        // Step+ and Step- both use CC 115 and send the new step zero-based, so moving from step 2
        // to 3 sends value 2. setControlItems reads CC 0x73 (115) the same way when the device
        // changes step.
        arrBigCCButtons[2] = new MidiButtonCC ("StepUp", 115, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[2].setBounds(98, 396, 60, 60);
        arrBigCCButtons[2].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
              // Nothing happens for a single-step preset. At the last step only the button look is
              // refreshed.
              if (Integer.parseInt(jTfNrOfSteps.getText()) > 1) {
            	  if (Integer.parseInt(jTfActStep.getText()) <  Integer.parseInt(jTfNrOfSteps.getText())) { 
                      jTfActStep.setText(Integer.toString(Integer.parseInt(jTfActStep.getText())+1));
        		      // The field is updated before sending, so the value sent is the new step
        		      // minus one.
        		      send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrBigCCButtons[2].getCC(), Integer.parseInt(jTfActStep.getText()) - 1);
            		  displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
            		  // Live values can differ per step, so after the step moves they are asked
            		  // for again.
            		  requestDeviceLiveControlValues();
            	  }
            	  setStepButtons();  
              }    
       
          }
        });
        jPanLive.add(arrBigCCButtons[2]);
        
        final JLabel lblStepUp = new JLabel("Step+");
        lblStepUp.setBackground(Color.BLACK);
        lblStepUp.setHorizontalAlignment(SwingConstants.CENTER);
        lblStepUp.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblStepUp.setForeground(new Color(204, 204, 204));
        lblStepUp.setBounds(98, 377, 60, 14);
        jPanLive.add(lblStepUp); 
        
        arrBigCCButtons[3] = new MidiButtonCC ("StepDown", 115, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[3].setBounds(98, 501, 60, 60);
        arrBigCCButtons[3].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (Integer.parseInt(jTfNrOfSteps.getText()) > 1) {
        	   // Step 1 is the lower limit; going below it only refreshes the button look.
        	   if (Integer.parseInt(jTfActStep.getText()) > 1) {
        	     jTfActStep.setText(Integer.toString(Integer.parseInt(jTfActStep.getText())-1));
        	     send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrBigCCButtons[3].getCC(), Integer.parseInt(jTfActStep.getText()) - 1);
        	     displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
            	 requestDeviceLiveControlValues();
            	}    
               setStepButtons();
            }     
          }
        });
        jPanLive.add(arrBigCCButtons[3]);
            
        final JLabel lblStepDown = new JLabel("Step-");
        lblStepDown.setBackground(Color.BLACK);
        lblStepDown.setHorizontalAlignment(SwingConstants.CENTER);
        lblStepDown.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblStepDown.setForeground(new Color(204, 204, 204));
        lblStepDown.setBounds(98, 482, 60, 14);
        jPanLive.add(lblStepDown);
    
        // Hidden text fields that only store the step state; neither is ever shown.
        jTfActStep = new JTextField();
        jTfActStep.setFont(new Font("Tahoma", Font.BOLD, 11));
        jTfActStep.setHorizontalAlignment(SwingConstants.CENTER);
        jTfActStep.setEditable(false);
        jTfActStep.setForeground(new Color(204, 204, 204));
        jTfActStep.setBackground(Color.BLACK);
        jTfActStep.setBounds(98, 460, 60, 20);
        jTfActStep.setColumns(10);
        jTfActStep.setVisible(false);
        jPanLive.add(jTfActStep); 
        
        jTfNrOfSteps = new JTextField();
        jTfNrOfSteps.setHorizontalAlignment(SwingConstants.RIGHT);
        jTfNrOfSteps.setForeground(new Color(204, 204, 204));
        jTfNrOfSteps.setFont(new Font("Tahoma", Font.BOLD, 11));
        jTfNrOfSteps.setEditable(false);
        jTfNrOfSteps.setColumns(10);
        jTfNrOfSteps.setBackground(Color.BLACK);
        jTfNrOfSteps.setBounds(112, 435, 35, 20);
        jTfNrOfSteps.setVisible(false);
        
        // Effect-block toggles on CC 116, 110, 117, 111, 112 and 104, using the same
        // flip-then-send pattern as the small buttons.
        arrBigCCButtons[4] = new MidiButtonCC ("uMod", 116, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[4].setBounds(168, 396, 60, 60);
        arrBigCCButtons[4].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[4].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrBigCCButtons[4].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[4].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[4].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[4].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[4]);  
        
        final JLabel lblUmod = new JLabel("uMod");
        lblUmod.setHorizontalAlignment(SwingConstants.CENTER);
        lblUmod.setForeground(new Color(204, 204, 204));
        lblUmod.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblUmod.setBounds(168, 377, 60, 14);
        jPanLive.add(lblUmod);
        
        // Harmony block toggle on CC 110. Preset row 186, Block Harmony, names the same CC, so
        // SysEx values for that row also light this button.
        arrBigCCButtons[5] = new MidiButtonCC ("Harmony", 110, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[5].setBounds(168, 501, 60, 60);
        arrBigCCButtons[5].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[5].isActive()) {
        		  // Active but state must be set to inactive, send inactive state
        		  arrBigCCButtons[5].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrBigCCButtons[5].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[5].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, arrBigCCButtons[5].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[5]);
        
        final JLabel lblHarmony = new JLabel("Harmony");
        lblHarmony.setHorizontalAlignment(SwingConstants.CENTER);
        lblHarmony.setForeground(new Color(204, 204, 204));
        lblHarmony.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblHarmony.setBounds(168, 482, 60, 14);
        jPanLive.add(lblHarmony);
        
        arrBigCCButtons[6] = new MidiButtonCC ("Delay", 117, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[6].setBounds(238, 396, 60, 60);
        arrBigCCButtons[6].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[6].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrBigCCButtons[6].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[6].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[6].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[6].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[6]);
        
        final JLabel lblDelay = new JLabel("Delay");
        lblDelay.setHorizontalAlignment(SwingConstants.CENTER);
        lblDelay.setForeground(new Color(204, 204, 204));
        lblDelay.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblDelay.setBounds(238, 377, 60, 14);
        jPanLive.add(lblDelay);
        
        arrBigCCButtons[7] = new MidiButtonCC ("Double", 111, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[7].setBounds(238, 501, 60, 60);
        arrBigCCButtons[7].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[7].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrBigCCButtons[7].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[7].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[7].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[7].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[7]);
        
        final JLabel lblDouble = new JLabel("Double");
        lblDouble.setHorizontalAlignment(SwingConstants.CENTER);
        lblDouble.setForeground(new Color(204, 204, 204));
        lblDouble.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblDouble.setBounds(238, 482, 60, 14);
        jPanLive.add(lblDouble);
        
        arrBigCCButtons[8] = new MidiButtonCC ("Reverb", 112, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[8].setBounds(308, 396, 60, 60);
        arrBigCCButtons[8].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[8].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrBigCCButtons[8].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[8].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[8].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[8].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[8]);
        
        final JLabel lblReverb = new JLabel("Reverb");
        lblReverb.setHorizontalAlignment(SwingConstants.CENTER);
        lblReverb.setForeground(new Color(204, 204, 204));
        lblReverb.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblReverb.setBounds(308, 377, 60, 14);
        jPanLive.add(lblReverb);
        
        // FX toggle on CC 104, paired with preset row 188 (Block FX).
        arrBigCCButtons[9] = new MidiButtonCC ("FX", 104, "/BtnBigPressedActive.png", "/BtnBigActive.png", "/BtnBigPressedInactive.png", "/BtnBigInactive.png");
        arrBigCCButtons[9].setBounds(308, 501, 60, 60);
        arrBigCCButtons[9].addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent evt) {
        	  if (arrBigCCButtons[9].isActive()) {
        		  // Active but state must be set to off, send inactive state
        		  arrBigCCButtons[9].setActive(false);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[9].getCC(), 0);
              }
        	  else {
        	      // Inactive but state must be set to active, send active state
        		  arrBigCCButtons[9].setActive(true);
        		  send_MIDI_CC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1,
        				  arrBigCCButtons[9].getCC(), 127);
        	  }
          }
        });
        jPanLive.add(arrBigCCButtons[9]);
        
        final JLabel lblFx = new JLabel("FX");
        lblFx.setHorizontalAlignment(SwingConstants.CENTER);
        lblFx.setForeground(new Color(204, 204, 204));
        lblFx.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblFx.setBounds(308, 482, 60, 14);
        jPanLive.add(lblFx);
        
        // Add FX Sliders
        arrCCSliders = new MidiSliderCC[6]; 
        // Each fader gets the receiver and zero-based channel as they are at this moment, plus its
        // CC number. CC 12 is named by preset row 77, Mixer_L Level Harmony, and CC 15 by row 79.
        arrCCSliders[0] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 12, "Harm.", 0, 127, 0);
        arrCCSliders[0].setBounds(447, 241, 60, 320);
        jPanLive.add(arrCCSliders[0]);
        arrCCSliders[1] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 15, "Double", 0, 127, 0);
        arrCCSliders[1].setBounds(517, 241, 60, 320);
        jPanLive.add(arrCCSliders[1]);
        // CC 91, 90 and 62 are named by preset rows 100, 98 and 99, the three Voc sends for
        // reverb, uMod and delay.
        arrCCSliders[2] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 91, "Reverb", 0, 127, 0);
        arrCCSliders[2].setBounds(587, 241, 60, 320);
        jPanLive.add(arrCCSliders[2]);
        arrCCSliders[3] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 90, "uMod", 0, 127, 0);
        arrCCSliders[3].setBounds(657, 241, 60, 320);
        jPanLive.add(arrCCSliders[3]);
        arrCCSliders[4] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 62, "Delay", 0, 127, 0);
        arrCCSliders[4].setBounds(727, 241, 60, 320);
        jPanLive.add(arrCCSliders[4]);
        // CC 7 is the CC of setup row 34, Mixer_L Level OverallOutput, so setup values also reach
        // this fader.
        arrCCSliders[5] = new MidiSliderCC(MIDIReceiver, Integer.valueOf(props.getProperty("MIDIChannel")) - 1, 7, "Gain", 0, 127, 0);
        arrCCSliders[5].setBounds(880, 241, 60, 320);
        jPanLive.add(arrCCSliders[5]);
        
        // Add preset page and fill with sliders
        final JPanel jPanPreset = new JPanel();    
        jPanPreset.setBackground(Color.BLACK); 
		jPanPreset.setLayout(null);
		jTabPanMain.addTab("Preset", null, jPanPreset, null);  
		jTabPanMain.setEnabledAt(1, true);
		
        pnlControlPreset.setLayout(null);
        // Tall enough for 250 sliders in two columns: 125 rows 44 pixels apart, with the last row
        // at y 5466.
        pnlControlPreset.setPreferredSize(new Dimension(1055, 5520));
        pnlControlPreset.setBackground(Color.BLACK);
        JScrollPane scrpPreset = new JScrollPane(pnlControlPreset);
        scrpPreset.setBackground(Color.BLACK);
        scrpPreset.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Only vertical scrolling: the 1055-pixel content width matches the scroll pane.
        scrpPreset.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        
        scrpPreset.setBounds(10, 20, 1055, 545);
        scrpPreset.setViewportView(pnlControlPreset);
        jPanPreset.add(scrpPreset); 
        
        final JPanel jPanSetup = new JPanel();    
        jPanSetup.setBackground(Color.BLACK);
        jPanSetup.setLayout(null); 
        jTabPanMain.addTab("Setup", null, jPanSetup, null); 
        jTabPanMain.setEnabledAt(2, true);
        
        final JPanel pnlControlSetup = new JPanel();
        pnlControlSetup.setLayout(null);
        // Room for 125 setup sliders in two columns; the last one, index 124, sits at y 2738.
        pnlControlSetup.setPreferredSize(new Dimension(1055, 2790));
        pnlControlSetup.setBackground(Color.BLACK);
        JScrollPane scrpSetup = new JScrollPane();
        
        scrpSetup.setOpaque(false);
        scrpSetup.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrpSetup.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrpSetup.setBackground(Color.BLACK);
        scrpSetup.setBounds(10, 20, 1055, 545);
        scrpSetup.setViewportView(pnlControlSetup);
        jPanSetup.add(scrpSetup);  
        
        final JLabel lblSystemBck = new JLabel("");
        lblSystemBck.setBounds(0, 0, 1075, 581);
        jPanSetup.add(lblSystemBck); 
        
		// Added last to a null-layout panel, so it paints beneath the header and tabs added before
		// it.
		final JLabel lblBackground = new JLabel();
		lblBackground.setBounds(5, 5,1090, 700);
	    lblBackground.setBackground(Color.DARK_GRAY);
	    lblBackground.setAlignmentX(Component.RIGHT_ALIGNMENT);
	    lblBackground.setAlignmentY(Component.BOTTOM_ALIGNMENT);
	    lblBackground.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),BorderFactory.createBevelBorder(BevelBorder.RAISED))); 
	    lblBackground.setOpaque(true);
	    lblBackground.setIcon(new ImageIcon(getClass().getResource("/BackgroundMain.png")));
	    jPanMain.add(lblBackground);
	    
	    // Create preset sliders
        arrPresetSliders = new MidiSliderSysEx[250][10];    // 250 sliders for each of 10 possible steps
        // Every step gets its own full set of 250 sliders, labelled and limited from the table
        // rows and starting at 0.
        for(int stepIdx = 0; stepIdx < 10; stepIdx++) {
   	      for(int j = 0; j < 250; j++) {
   	          arrPresetSliders[j][stepIdx] = new  MidiSliderSysEx("-", "Preset", 0, 0, 127, 0);
   	          // Populate all preset objects
   	          arrPresetSliders[j][stepIdx].setValues(arrSysExPresetData[j][1], Integer.parseInt(arrSysExPresetData[j][0]),
   	            Integer.parseInt(arrSysExPresetData[j][2]), Integer.parseInt(arrSysExPresetData[j][3]), 0); 
   		  }
        }
        
        arrSetupSliders = new MidiSliderSysEx[125];
        // Create and lay out sliders on setup pane
        for(int setupIdx = 0; setupIdx < arrSetupSliders.length; setupIdx++) {
         arrSetupSliders[setupIdx] = new MidiSliderSysEx("-","Setup", 0, 0, 127, 0);
         // Render setup parameters to setup panel in two columns
         if ((setupIdx % 2) == 0)  
           arrSetupSliders[setupIdx].setLocation(10, (setupIdx * 22) + 10);
         else
           arrSetupSliders[setupIdx].setLocation(520, ((setupIdx - 1) * 22) + 10);
         pnlControlSetup.add(arrSetupSliders[setupIdx]);
        }
        
	    // Initialize preset data strings for all 400 Vocalizer presets
	    for (int presetIdx = 0; presetIdx < 400; presetIdx++) {
   	      // Blank headers with the token counts exportPreset expects (15, 1, 2 and 4) and a step
   	      // count of 0, which getSteps treats as one step.
   	      arrPresetData[presetIdx][0] = "00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
   	      arrPresetData[presetIdx][1] = "0";
   	      arrPresetData[presetIdx][2] = "00 00";
   	      arrPresetData[presetIdx][3] = "00 00 00 00";
	    }
  
	    // Initialize number of steps with valid values
	    jTfNrOfSteps.setText("1");
	    jTfActStep.setText("1");
	}
	
    // Reload settings, apply window mode and reopen MIDI devices
    static void setGUIValues() {
      loadParameterFile("Settings.xml");
      if (props.getProperty("AlwaysOnTop").equals("true"))
        mainFrame.setAlwaysOnTop(true);
      else
        mainFrame.setAlwaysOnTop(false);
      openMidiDevices();
    }

    /**
     * Each byte becomes two lowercase hex digits. Adding 0x100 forces three digits, and
     * substring(1) drops the leading 1, so 0x0A gives "10a" and then "0a". Bytes are joined by
     * single spaces, so byte k starts at character 3k, the layout the SysEx parsers index into. An
     * empty array gives "".
     */
    public static String byte2HexString(byte[] bytes) {
      String result = "";
      for (int i = 0; i < bytes.length; i++) {
        if (i == 0)
          result += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1); 
        else
          result += " " + Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
      }
      return result;
    } 
    // Load XML parameter file   
    static void loadParameterFile(String parFile) {
      FileInputStream propsFile = null;
      try {
        propsFile = new FileInputStream(parFile);
      } catch (FileNotFoundException e) {
          System.out.println(e.toString());
      }      
      try {
          props.clear();
          props.loadFromXML(propsFile);
      } catch (IOException e) {
          System.out.println(e.toString());
       }
      try {
        propsFile.close();
      } catch (IOException e) {
          System.out.println(e.toString());
      }  
    }
    
    // Update Parameterfile
    static void updateParameterfile() {
        try (FileOutputStream out = new FileOutputStream("Settings.xml", false)) {
        	props.storeToXML(out, "VL2_Editor parameters");
        } catch (FileNotFoundException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }
    
    // Update Presetname
    static void updatePresetName(int actualSelectedPresetIndex, int presetNumber,String presetName) {
    	bExternPresetChange = true;
    	cbmPreset.removeElementAt(presetNumber - 1);
    	cbmPreset.insertElementAt(String.format("%03d", presetNumber) + ": " + presetName, presetNumber - 1);
    	cboPreset.setSelectedIndex(actualSelectedPresetIndex);
    	bExternPresetChange = false;
    }
  
    // Close all MIDI devices
    static void closeMidiDevices() {
        // Closes the devices and clears MIDIReceiver and both flags, so a device that is not
        // found again on reopening is not sent to.
        showDebug("Closing MIDI devices");
        if (MIDIOutDevice_isOpen)
        	MIDIOutDevice.close();
        if (MIDIInDevice_isOpen)
            MIDIInDevice.close();
        MIDIOutDevice_isOpen = false;
        MIDIInDevice_isOpen = false;
        MIDIReceiver = null;
    }    
    // Init MIDI devices with parameters from XML file
    static void openMidiDevices() {
        // Starts from a closed state, so calling this again after a settings change releases the
        // previous devices first.
        closeMidiDevices();
        showDebug("Opening MIDI devices");
        boolean bDeviceAllowsInput;
        boolean bDeviceAllowsOutput;
        MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
        for (int i = 0; i < aInfos.length; i++) {
            try {
        	    MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);
                bDeviceAllowsInput = (device.getMaxReceivers() != 0);
                if (bDeviceAllowsInput) {
                    if (device.getDeviceInfo().getName().equals(props.getProperty("MIDIOutDevice"))) {
                    	MIDIOutDevice = device;
                        // The flag is set only after open() and getReceiver() have returned. An
                        // exception leaves the flag false and MIDIReceiver null.
                        MIDIOutDevice.open();
                        MIDIReceiver = MIDIOutDevice.getReceiver();
                        MIDIOutDevice_isOpen = true;
                    }   
                }
            } catch (MidiUnavailableException e) {
                System.out.println(e.toString());
            }
        }
        aInfos = MidiSystem.getMidiDeviceInfo();
        for (int i = 0; i < aInfos.length; i++) {
            try {
        	    MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);
                bDeviceAllowsOutput = (device.getMaxTransmitters() != 0);
                if (bDeviceAllowsOutput)
                    if (device.getDeviceInfo().getName().equals(
                        props.getProperty("MIDIInDevice"))) {
                    	MIDIInDevice = device;
                        MIDIInDevice.open();
                        MIDIInDevice_isOpen = true;
                        // Open receiver to get feedback from VL2
                        Receiver r = new MidiMessageReceiver(System.out);
                        try {
                          Transmitter t = MIDIInDevice.getTransmitter();
                          // Everything the input device transmits goes to a MidiMessageReceiver
                          // built on System.out.
                          t.setReceiver(r);
                        } catch (MidiUnavailableException e) {
                            System.out.println(e.toString());
                        }
                    }   
            } catch (MidiUnavailableException e) {
                System.out.println(e.toString());
            }
        }  
    }   
    // Send controller change message       
    public static void send_MIDI_CC(Receiver rcv, int channel, int controller, int value) {
      showDebug("Sending CC " + controller + " / value " + value );
      ShortMessage MIDIMsg = new ShortMessage();
      long timeStamp = -1;
      try {
    	MIDIMsg.setMessage(ShortMessage.CONTROL_CHANGE, channel, controller, value);
    	if (rcv != null) rcv.send(MIDIMsg, timeStamp);
      } catch (InvalidMidiDataException e) {
    	System.out.println(e.toString());  
      }
    }  
    // Send byte array incl. SysEx message
    public static void send_MIDI_SYSEX(Receiver rcv, byte[] data) {
    	showDebug("Sending SysEx <" + byte2HexString(data) + ">");
        SysexMessage sm = new SysexMessage();
        try {
          sm.setMessage(data, data.length);
          if (rcv != null) rcv.send(sm, 0);
        } catch (InvalidMidiDataException e) {
          e.printStackTrace();
        }
        // Wait a short moment
        try {
          Thread.sleep(25);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
    }
    
    // Switch selected preset to correct bank
    public static void switchPreset (int presetIndex) {
        showDebug("Switching preset to index: " + presetIndex);   
        ShortMessage MIDIMsg = new ShortMessage();
        long timeStamp = -1;
        int channel = Integer.valueOf(props.getProperty("MIDIChannel")) - 1;
        int bank = 0, program = 0;
        
        if (presetIndex >= 0 && presetIndex <= 127) 
          { bank = 0;}
        else if (presetIndex >= 128 && presetIndex <= 255)
          { bank = 1;}
        else if (presetIndex >= 256 && presetIndex <= 383)
          { bank = 2;}
        else if (presetIndex >= 384 && presetIndex <= 511)
          { bank = 3;}
        program = presetIndex - (bank * 127) - bank;
        showDebug("Selecting bank: " + bank + " / preset: " + program);
        try {
          MIDIMsg.setMessage(ShortMessage.CONTROL_CHANGE, channel,32, bank); // Bank select
    	  if (MIDIReceiver != null) MIDIReceiver.send(MIDIMsg, timeStamp);
    	  MIDIMsg.setMessage(ShortMessage.PROGRAM_CHANGE, channel, program, 0);
    	  if (MIDIReceiver != null) MIDIReceiver.send(MIDIMsg, timeStamp);
        } catch (InvalidMidiDataException e) {
    	  System.out.println(e.toString());  
        }    
    }
    
    // Send SysEx request for active preset
    public static void requestActivePreset() {
 	   byte[] sysExData = new byte [9];
 	   showDebug("Requesting active preset");
 	   sysExData[0] = (byte) 0xf0;
 	   sysExData[1] = 0;
 	   sysExData[2] = 1;
 	   sysExData[3] = 0x38;
 	   sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
 	   sysExData[5] = 0x57;
 	   sysExData[6] = 0x53;
 	   sysExData[7] = 0x03;
 	   sysExData[8] = (byte) 0xf7;
 	   send_MIDI_SYSEX(MIDIReceiver, sysExData);	
    }	
    
    // Send SysEx request for preset data
    static void requestPresetData(int presetNumber) {
     showDebug("Requesting preset " + presetNumber);
  	 byte[] sysExData = new byte [10];
  	 sysExData[0] = (byte) 0xf0;
  	 sysExData[1] = 0;
  	 sysExData[2] = 1;
  	 sysExData[3] = 0x38;
  	 sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
  	 sysExData[5] = 0x57;
  	 sysExData[6] = 0x45;
  	 int msb = presetNumber / 128;
  	 int lsb = presetNumber - msb * 128;
  	 String strMsb = Integer.toHexString(msb);
  	 String strLsb = Integer.toHexString(lsb);
  	 sysExData[7] = Byte.parseByte(strMsb, 16);
  	 sysExData[8] = Byte.parseByte(strLsb, 16);
  	 sysExData[9] = (byte) 0xf7;
  	 send_MIDI_SYSEX(MIDIReceiver, sysExData);	
    }
    
    // Send SysEx setup/global parameters request
    public static void requestSetupData() {
 	  byte[] sysExData = new byte [9];
 	  showDebug("Requesting setup");
 	  sysExData[0] = (byte) 0xf0;
 	  sysExData[1] = 0;
 	  sysExData[2] = 1;
 	  sysExData[3] = 0x38;
 	  sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
 	  sysExData[5] = 0x57;
 	  sysExData[6] = 0x15;
 	  sysExData[7] = 0;
 	  sysExData[8] = (byte) 0xf7;
	 
 	  send_MIDI_SYSEX(MIDIReceiver, sysExData);	
    }
    
    // Export/store/print actual preset to a SYX file, the device or a PDF file
    static void exportPreset (String destination, int presetNumberSrc, int presetNumberDest,String presetName, String fileName) {
 	  byte[] sysExDataHeader = new byte[32];  
 	  byte[] sysExData = new byte [110];
 	  OutputStream out = null;
      Document doc = null;
      Paragraph title = null;
      Paragraph step = null;
      PdfPTable table = null;  
 	  int listIndex = presetNumberSrc - 1;
 	  
 	  showDebug("Storing preset Nr. " + presetNumberSrc + " <" + presetName + "> listindex " + listIndex + " to preset Nr. " + presetNumberDest + " on " + destination);
 	  
 	  // The file is opened before anything is built, so a failure returns with nothing written or
 	  // sent.
 	  if (destination.equals("FILE"))
 	  {
 	    try {
 	      out = new FileOutputStream(fileName);
 	    } catch (FileNotFoundException e) {
 	      e.printStackTrace();
 	      return;
 	    }
 	  }
 	  else if (destination.equals("PDF")) {
 		// Set PDF document and title
 		  try {
 		    // A4 with 25-point margins on every side. The title chunk is underlined 0.5 points
 		    // thick, 5 points below the baseline.
 		    doc = new Document(PageSize.A4,25,25,25,25);
 		    PdfWriter.getInstance(doc, new FileOutputStream(fileName));
 		    doc.open();
            // Set document title
            Chunk underline = new Chunk("VL2-Preset " + presetNumberSrc + " (" + presetName + ")");
            underline.setUnderline(0.5f, -5f); 
            // Font here is java.awt.Font. Its BOLD (1) and PLAIN (0) values are passed as iText
            // styles, where 1 is bold and 0 is normal as well.
            underline.setFont(FontFactory.getFont(FontFactory.COURIER, 18, Font.BOLD));
            title = new Paragraph(underline);
            title.setAlignment(Element.ALIGN_CENTER); 
            title.setSpacingBefore(0);
            title.setSpacingAfter(15);
            doc.add(title);   
 		   } 
 		   catch (FileNotFoundException e) {
 		    e.printStackTrace();
 		   } catch (DocumentException e) {
 		    e.printStackTrace();
 		   }
 	   }
 	  // Store name and general preset parameters
 	  sysExDataHeader[0] = (byte) 0xf0;
 	  sysExDataHeader[1] = 0;
 	  sysExDataHeader[2] = 1;
 	  sysExDataHeader[3] = 0x38;
 	  sysExDataHeader[4] = Byte.parseByte(props.getProperty("SysExID"), 16);
 	  sysExDataHeader[5] = 0x57;
 	  sysExDataHeader[6] = 0x20;
 	  int msb = presetNumberDest / 128;
 	  int lsb = presetNumberDest - msb * 128;
 	  sysExDataHeader[7] = Byte.parseByte(Integer.toHexString(msb), 16);
 	  sysExDataHeader[8] = Byte.parseByte(Integer.toHexString(lsb), 16);
 	  int byteIndex = 9;
 	  char c;
 	  // [2] supplies bytes 9 and 10, as hex tokens.
 	  StringTokenizer tokenizer = new StringTokenizer(arrPresetData[listIndex][2]);
 	  // Get first two parameter bytes
 	  while (tokenizer.hasMoreTokens()) {
 	    sysExDataHeader[byteIndex] = Byte.parseByte(tokenizer.nextToken(), 16);
 	    byteIndex++;
 	  }
 	  // Add preset name, max. 15 bytes
 	  for (int i = 0; i < 15; i++) {
 		  // Names shorter than 15 characters are padded with zero bytes, and longer names are cut
 		  // at 15. A char outside 0..127, such as an umlaut, is sent as '?'.
 		  if (i < presetName.length()) {
 			  c = presetName.charAt(i);
 			  sysExDataHeader[byteIndex] = Byte.parseByte(Integer.toHexString(c < 128 ? c : '?'), 16);
 		  }
 		  else
 			  sysExDataHeader[byteIndex] = Byte.parseByte(Integer.toHexString(0), 16);
 		  byteIndex++;
 	  }
 	  // Get last four parameter bytes, then the step count
 	  tokenizer = new StringTokenizer(arrPresetData[listIndex][3]);
 	  while (tokenizer.hasMoreTokens()) {
 	    sysExDataHeader[byteIndex] = Byte.parseByte(tokenizer.nextToken(), 16);
 	    byteIndex++;
 	  }
 	  // The step count is stored in decimal, so it is parsed without a radix, unlike the hex
 	  // tokens.
 	  tokenizer = new StringTokenizer(arrPresetData[listIndex][1]);
 	  while (tokenizer.hasMoreTokens()) {
 	    sysExDataHeader[byteIndex] = Byte.parseByte(tokenizer.nextToken());
 	    byteIndex++;
 	  }	
 	  // With 2 + 15 + 4 + 1 data bytes, byteIndex reaches 31, the last slot.
 	  sysExDataHeader[byteIndex] = (byte) 0xf7;	
 	  // Io processing
 	  if (destination.equals("FILE"))
 	  {  try {
 	      // The header is the file's first message.
 	      out.write(sysExDataHeader, 0, sysExDataHeader.length);
 	     } catch (IOException e) {
 		   e.printStackTrace();
 		 }  
 	  }
 	  else if (destination.equals("DEVICE")) 
 	    send_MIDI_SYSEX(MIDIReceiver, sysExDataHeader);
 	  
 	  // Prepare SysEx preset parameter array for preset transmission
 	  sysExData[0] = (byte) 0xf0;
 	  sysExData[1] = 0;
 	  sysExData[2] = 1;
 	  sysExData[3] = 0x38;
 	  sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
 	  sysExData[5] = 0x57;
 	  sysExData[6] = 0x21;
 	  // Init counters
 	  int blockIndex = 0;
 	  // Parameter values start at byte 8. Byte 7 receives the block number once the block is
 	  // complete.
 	  byteIndex = 8;
 	  int blockCounter = 1;
 	  int chkSum = 0;	 
 	  showDebug("Storing for stepcount: " + jTfNrOfSteps.getText());
 	  
 	  if (destination.equals("PDF"))
 	  {  	  
 		  
 		// Sysex parameter / Label / Value
 	    for (int i = 0; i < Integer.parseInt(jTfNrOfSteps.getText()); i++)
 	    {	    	
 	      // Print data for each step with own table, step paragraph and page break
 	       try {
            step = new Paragraph("Step: " + (i+1), FontFactory.getFont(FontFactory.COURIER, 18, Font.BOLD));
            step.setAlignment(Element.ALIGN_CENTER); 
            step.setSpacingBefore(0);
            step.setSpacingAfter(25);
 		    doc.add(step);    
 		   } catch (DocumentException e) {
 		    e.printStackTrace();
 		   }
 		  
 	      // Add header for data table
 	      String[] headerData = {"Name", "Min", "Max", "Center", "Value"};
          table = new PdfPTable(headerData.length);
          // Relative widths: the name column takes 60 of 140 parts, and each other column 20.
          float[] columnWidths = {60, 20, 20, 20, 20}; 
          try {
 		    table.setWidths(columnWidths);
 		   } catch (DocumentException e) {
 		    e.printStackTrace();
 		   }
 	      for (int j = 0; j < headerData.length; j++) {
 		    PdfPCell cell = new PdfPCell();
 		    // Light grey header cells; completeRow then closes the header row.
 		    cell.setGrayFill(0.9f);
 		    cell.setPhrase(new Phrase(headerData[j].toUpperCase(), FontFactory.getFont(FontFactory.COURIER, 10, Font.BOLD)));
 		    table.addCell(cell);
 	      }
 	      table.completeRow();
 	      
          for (int j = 0; j < 250; j++) {     		    
        	// Add sysex parameter data to PDF file
 		    table.addCell(new Phrase(arrSysExPresetData[j][1], FontFactory.getFont(FontFactory.COURIER, 10, Font.PLAIN)));               	                    
 		    table.addCell(new Phrase(arrSysExPresetData[j][2], FontFactory.getFont(FontFactory.COURIER, 10, Font.PLAIN)));
 		    table.addCell(new Phrase(arrSysExPresetData[j][3], FontFactory.getFont(FontFactory.COURIER, 10, Font.PLAIN)));
 		    table.addCell(new Phrase(arrSysExPresetData[j][4], FontFactory.getFont(FontFactory.COURIER, 10, Font.PLAIN)));
 		    table.addCell(new Phrase(Integer.toString(arrPresetSliders[j][i].getValue()), FontFactory.getFont(FontFactory.COURIER, 10, Font.PLAIN)));
 		    table.completeRow();
 		   }
 		  try {
 		    doc.add(table);
 		   } catch (DocumentException e) {
 		    e.printStackTrace();
 		   }
 		  doc.newPage();
 	    }  
 	   }   
 	  else { 
 	     // Values go out step by step and row by row, so with 250 rows each step fills exactly 10
 	     // blocks.
 	     for (int i = 0; i < Integer.parseInt(jTfNrOfSteps.getText()); i++)
 	     {
          for (int j = 0; j < 250; j++) {
            	  // Read parameter value from GUI slider control, handling negative values
            	  if (arrPresetSliders[j][i].getValue() < 0) { 
         		    // Convert parameter -127 to 127 to positive values for sysex
         		    sysExData[byteIndex++] = (byte) 127;
         		    // Each value becomes four bytes. A negative value is three 7F bytes followed
         		    // by value + 128, so -60 gives 7F 7F 7F 44. Zero and positive values are 00 00
         		    // followed by value / 128 and value % 128, so 1000 gives 00 00 07 68.
         		    // process_MIDI_SysEx decodes both forms, and the checksum adds all four bytes.
         		    chkSum += 127;
         		    sysExData[byteIndex++] = (byte) 127;
         		    chkSum += 127;
         		    sysExData[byteIndex++] = (byte) 127;
         		    chkSum += 127;
         	        String strVal = Integer.toHexString(arrPresetSliders[j][i].getValue() + 128); 
         		    sysExData[byteIndex++] = Byte.parseByte(strVal, 16);
         		    chkSum += Byte.parseByte(strVal, 16);
         		  } 
         		  else {
                    sysExData[byteIndex++] = 0;
           		    sysExData[byteIndex++] = 0;
           		    msb = arrPresetSliders[j][i].getValue() / 128;
           		    lsb = arrPresetSliders[j][i].getValue() - msb * 128;
           		    sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(msb), 16);
           		    chkSum += Byte.parseByte(Integer.toHexString(msb), 16);
           		    sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(lsb), 16);
           		    chkSum += Byte.parseByte(Integer.toHexString(lsb), 16);
         		  }
         		  
         		  // End of current SysEx data block ?
         		  if (blockCounter >= 25) {
         		    // 25 parameters with 4 bytes each + 8 bytes header + 1 byte checksum + 1 byte (F7)					     
             	    // Set current block number
         		    sysExData[7] = Byte.parseByte(Integer.toHexString(blockIndex), 16);
         		    // Calculate checksum
         		    int chkSumMod = chkSum % 128;
         		    // Complete data record for transmission to device
         		    sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(chkSumMod), 16);
         		    // After 25 values byteIndex is 108. The checksum, the sum of the 100 value
         		    // bytes modulo 128, goes there, and F7 goes into byte 109, the last one, so
         		    // each block rewrites the whole array. For example, 25 values of -60 sum to 25
         		    // * 449 = 11225, and 11225 % 128 = 89.
         		    sysExData[byteIndex] = (byte) 0xf7;
         		    // Transmit preset block to VL2 or store to file
         		    if (destination.equals("FILE"))
         		    {	
         		      try {
         		        out.write(sysExData, 0, sysExData.length);
         		      } catch (IOException e) {
         			    e.printStackTrace();
         			  }
         		    }
         		    else if (destination.equals("DEVICE"))
         		      send_MIDI_SYSEX(MIDIReceiver, sysExData);
         		    // Re-init counters
         		    chkSum = 0;
         		    chkSumMod = 0;
         		    byteIndex = 8;
         		    // blockIndex keeps counting across steps, so step 2 starts at block 10. The
         		    // receiver maps block b, value i back to step (25b + i) / 250 + 1 in the same
         		    // way.
         		    blockIndex++;
         		    blockCounter = 1;
         		  }
         		  else 
         		    blockCounter++;	  				  				    				
              }
        }
 	  }
 	  // Close streams
 	  if (destination.equals("FILE")) { 
 		try {
 		  out.close();
 		 } catch (IOException e) {
 		  e.printStackTrace();
 		 } 
 	  }
 	  else if (destination.equals("PDF"))
 		  doc.close();
    }
    
    // Export/store actual setup to a SYX file or the device
    static void storeSetup (String destination, String fileName) {
 	  byte[] sysExData = new byte [112];
 	  OutputStream out = null;
 	  int blockCounter = 1;
 	  int blockIndex = 0;
 	  int chkSum = 0;
 	  int chkSumMod = 0;
 	  int byteIndex = 0;
 	  
 	  showDebug("Storing setup");
 	  
 	  if (destination.equals("FILE"))
 	  { 
 	    try {
 	      out = new FileOutputStream(fileName);
 	    } catch (FileNotFoundException e) {
 	      e.printStackTrace();
 	      return;
 	    }
 	  }
 	  // Prepare SysEx setup array
 	  sysExData[0] = (byte) 0xf0;
 	  sysExData[1] = 0;
 	  sysExData[2] = 1;
 	  sysExData[3] = 0x38;
 	  sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
 	  sysExData[5] = 0x57;
 	  sysExData[6] = 0x13;
 	  sysExData[7] = 1;
 	  sysExData[8] = 112;
 	  byteIndex = 10;
 	  
 	  // The slider count must stay a multiple of 25, because a block is sent only once it holds 25
 	  // values; 125 gives blocks 0 to 4.
 	  for (int i = 0; i < arrSetupSliders.length; i++) {
 		// Read parameter value from GUI slider control, handling negative values
   	    if (arrSetupSliders[i].getValue() < 0) { 
 		 // Convert parameter -127 to 127 to positive values for sysex
 		 sysExData[byteIndex++] = (byte) 127;
 		 chkSum += 127;
 		 sysExData[byteIndex++] = (byte) 127;
 		 chkSum += 127;
 		 sysExData[byteIndex++] = (byte) 127;
 		 chkSum += 127;
 	     String strVal = Integer.toHexString(arrSetupSliders[i].getValue() + 128); 
 		 sysExData[byteIndex++] = Byte.parseByte(strVal, 16);
 		 chkSum += Byte.parseByte(strVal, 16);
 		 } 
 		 else {
           sysExData[byteIndex++] = 0;
      		  sysExData[byteIndex++] = 0;
      		  		  
      		  int msb = arrSetupSliders[i].getValue() / 128;
      		  int lsb = arrSetupSliders[i].getValue() - msb * 128;
  		      sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(msb), 16);
  		      chkSum += Byte.parseByte(Integer.toHexString(msb), 16);
  		      sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(lsb), 16);
  		      chkSum += Byte.parseByte(Integer.toHexString(lsb), 16);
 		 }
 		  // End of current SysEx data block ?
 		 if (blockCounter >= 25) {
  		    // 25 parameters with 4 bytes each + 10 bytes header + 1 byte checksum + 1 byte (F7)					     
      	    // Set current block number
  		    sysExData[9] = Byte.parseByte(Integer.toHexString(blockIndex), 16);
  		    // Calculate checksum
  		    chkSumMod = chkSum % 128;
  		    // Complete data record for transmission to device
  		    sysExData[byteIndex++] = Byte.parseByte(Integer.toHexString(chkSumMod), 16);
  		    // With the ten-byte header, byteIndex is 110 after 25 values: the checksum goes there
  		    // and F7 into byte 111, the array's last byte.
  		    sysExData[byteIndex] = (byte) 0xf7;
  		    // Transmit setup block to VL2 or store to file
  		    if (destination.equals("FILE"))
  		    {	
  		      try {
  		        out.write(sysExData, 0, sysExData.length);
  		      } catch (IOException e) {
  			    e.printStackTrace();
  			  }
  		    }
  		    else if (destination.equals("DEVICE"))
  		      send_MIDI_SYSEX(MIDIReceiver, sysExData);
  		    // Re-init counters
  		    chkSum = 0;
  		    chkSumMod = 0;
  		    // Reset for the next block; the header bytes 0-8 stay as set and byte 9 is rewritten.
  		    byteIndex = 10;
  		    blockIndex++;
  		    blockCounter = 1;
  		  }
  		  else 
  		    blockCounter++;
 	   }
 	  if (destination.equals("FILE")) { 
 	     try {
 	        out.close();
 	      } catch (IOException e) {
 	        e.printStackTrace();
 	      }  
 	  }
    }
    
    // Process incoming MIDI short messages from VL2
    public static void process_MIDI_ShortMessage (ShortMessage message) {
        switch (message.getCommand()) {
            case ShortMessage.CONTROL_CHANGE:
                showDebug("Control change " + "<" + message.getData1() + ">"
                       + " received on channel: " + message.getChannel() 
                       + " value: " + message.getData2());
                setControlItems("CC",message.getData1(), message.getData2());
             break;
            case ShortMessage.PROGRAM_CHANGE:
                showDebug("Program change bank/program <"+ currentProgramBank + "/" + message.getData1() + ">"
                       + " received on channel: " + message.getChannel());	
                int newIndex = (128 * currentProgramBank) + message.getData1();
                bExternPresetChange = true;
                // The selection changes under the guard, so the listener does not send the change
                // back. The request, the step reset and the display are then done here instead.
                cboPreset.setSelectedIndex(newIndex);
                bExternPresetChange = false;
                requestPresetData(newIndex+1);
                getSteps(newIndex+1);
                displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
            break;
        }        
    }
    
    // Process incoming MIDI SysEx messages from VL2
    public static void process_MIDI_SysEx (int presetIndex, String data) {
        int value = 0;  
        showDebug("Received SysEx data: " + data);
        // Set "Device present" flag for MIDI watchdog
        bMidiDeviceAlive = true;
               
        // Check for correct Vocalizer ID and process incoming data            
        if (data.substring(3, 11).equals("00 01 38")) {
          // Setup data block, update setup sliders
          if (data.substring(18, 20).equals("13")) {
        	// Setup block: byte 9 is the block number, and values start at byte 10, character 30,
        	// twelve characters per value.
        	showDebug("Received SysEx setup");
            int messageIndex = Integer.parseInt(data.substring(27,29),16);
        	int iBufferPos = 30;
            for (int i = 0; i < 25; i++)
            { 
        	  // Check for negative parameters (transmitted as MSB 0x7f and LSB 0x+128)
              if (data.substring(iBufferPos, iBufferPos + 8).equals("7F 7F 7F"))
            	value = Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16) - 128;
              else
              {
                // Bytes 0 and 1 of a value are ignored. 7F 7F 7F marks a negative value, equal to
                // byte 3 - 128, so 7F 7F 7F 44 gives -60. Otherwise the value is byte 2 * 128 +
                // byte 3, so 00 00 07 68 gives 1000.
                value = Integer.parseInt(data.substring(iBufferPos + 6, iBufferPos + 8),16) * 128 
                    + Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16);
              }  
              // Displayed number
              int messageNumber = i + (messageIndex * 25);
              // Block b holds rows 25b to 25b + 24. Rows past the table are skipped. The read
              // position then stops advancing, which has no effect because every later row is past
              // the table too.
              if(messageNumber < arrSetupSliders.length) {
            	  
            	// Update setup parameter list and GUI sliders
                arrSetupSliders[messageNumber].setValues(arrSysExSetupData[messageNumber][1], 
                		Integer.parseInt(arrSysExSetupData[messageNumber][0]), 
                		Integer.parseInt(arrSysExSetupData[messageNumber][2]), 
                		Integer.parseInt(arrSysExSetupData[messageNumber][3]), value);  
                // setValues brings the row's label, ID and limits along with the value.
                // setControlItems then moves any other slider with this ID and, through
                // setCcControls, the Live control tied to it.
                setControlItems("SysEx",Integer.parseInt(arrSysExSetupData[messageNumber][0]), value);
                iBufferPos = iBufferPos + 12;
              }
            }
          }
          else if (data.substring(18, 20).equals("20")) {
              showDebug("Received SysEx preset header");
              // Get preset title
              String presetNameOnly = data.substring(33, 77);
              String presetData = "";
              int presetIdx = 0;
              if (presetNameOnly.indexOf("00", 33) > 0)
                presetData = presetNameOnly.substring(0, Math.max(presetNameOnly.indexOf("00") - 1, 0));
              else
                presetData = presetNameOnly;
              // Each remaining hex token becomes one character: 4C 65 61 64 gives "Lead".
              StringTokenizer tokenizer = new StringTokenizer(presetData);
              String presetName = "";
              while (tokenizer.hasMoreTokens()) {
                presetName += (char) Integer.parseInt(tokenizer.nextToken(),16);
	          }
              // An import passes the slot shown. Otherwise the message's own number decides: bytes
              // 7-8 of 02 2C give 300, which is index 299.
              if (presetIndex < 0)
                presetIdx = (Integer.parseInt(data.substring(21,23),16) * 128) + Integer.parseInt(data.substring(24,26),16) - 1;
              else
                presetIdx = presetIndex;
              // Store name and general preset parameters
              arrPresetData[presetIdx][0] = data.substring(33, 77);
              // These are the positions exportPreset writes. Characters 27-32 are bytes 9-10,
              // 78-89 are bytes 26-29, and 90-92 hold the step count at byte 30, which is stored
              // in decimal.
              arrPresetData[presetIdx][1] = Integer.toString(Integer.parseInt(data.substring(90, 92), 16));
              arrPresetData[presetIdx][2] = data.substring(27, 32);
              arrPresetData[presetIdx][3] = data.substring(78, 89);	
              // The browser keeps its current selection while this slot's entry is renamed.
              updatePresetName(cboPreset.getSelectedIndex(), (presetIdx+1), presetName);
          }        
          else if (data.substring(18, 20).equals("21")) {
              showDebug("Received SysEx preset data");
        	  // Data block: byte 7 is the block number, and values start at byte 8, character 24.
        	  int messageIndex = Integer.parseInt(data.substring(21,23),16);
        	  int iBufferPos = 24;
              for (int i = 0; i < 25; i++)
              { 
                // Check for negative parameters (transmitted as MSB 0x7f and LSB 0x+128)
                if (data.substring(iBufferPos, iBufferPos + 8).equals("7F 7F 7F"))
              	  value = Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16) - 128;
                else 
                  value = Integer.parseInt(data.substring(iBufferPos + 6, iBufferPos + 8),16) * 128 
                      + Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16);
                // Displayed number
                int messageNumber = i + (messageIndex * 25) + 1;
                // Calculate preset block and positions
                int presetBlock = (int) Math.ceil(messageNumber/250.0);
                // messageNumber is one-based across all steps. Block 12, value 3 gives 304; step
                // ceil(304 / 250) = 2; row 250 + 304 - 500 = 54, so the value goes to
                // arrPresetSliders[53][1].
                int blockPos = 250 + (messageNumber - (250 * presetBlock));
                
                // Only the value changes; labels and limits stay as drawGUI set them from the
                // table.
                arrPresetSliders[blockPos-1][presetBlock-1].setValue(value);
                
                iBufferPos = iBufferPos + 12;
              }
          }
          else if (data.substring(18, 20).equals("22")) {
            // Get SysEx ID and change GUI objects with this ID 
            showDebug("Received SysEx parameter data");
            // Single parameter: the ID is bytes 7-8 as two seven-bit bytes, so 01 5B gives 219.
            // The value is bytes 9-12, decoded as in the block branches.
            int parameterID = (Integer.parseInt(data.substring(21,23),16) * 128) + Integer.parseInt(data.substring(24,26),16);
            
            if (data.substring(27, 35).equals("7F 7F 7F"))
        	  value = Integer.parseInt(data.substring(36, 38),16) - 128;
            else {
              value = (Integer.parseInt(data.substring(33, 35),16) * 128) + Integer.parseInt(data.substring(36, 38),16);
            } 
            setControlItems("SysEx", parameterID, value);	
          }
          else if (data.substring(18, 20).equals("23")) {
            // Active preset SysEx returned, activate preset in comboBox and display presetsliders of step #1
            int activePreset = (Integer.parseInt(data.substring(21,23),16) * 128) + Integer.parseInt(data.substring(24,26),16);
            showDebug("Active preset " + activePreset);
            requestPresetData(activePreset);
            getSteps(activePreset);
            bExternPresetChange = true;
            cboPreset.setSelectedIndex(activePreset-1);
            bExternPresetChange = false;
            displayPresetSliders(Integer.parseInt(jTfActStep.getText()));
          }
        }   
    }
    
  // Import preset data from incoming SysEx strings
  public static void import_SysEx_PresetData (int presetIndex, String data) { 
    int value = 0;  
    showDebug("Importing SysEx data: " + data);
    if (data.substring(3, 11).equals("00 01 38")) { 
      // Import general preset data
      if (data.substring(18, 20).equals("20")) {
        // Get preset title
        String presetNameOnly = data.substring(33, 77);
        String presetData = "";
        if (presetNameOnly.indexOf("00", 33) > 0)
          presetData = presetNameOnly.substring(0, Math.max(presetNameOnly.indexOf("00") - 1, 0));
        else
          presetData = presetNameOnly;
        StringTokenizer tokenizer = new StringTokenizer(presetData);
        String presetName = "";
        while (tokenizer.hasMoreTokens()) {
          presetName += (char) Integer.parseInt(tokenizer.nextToken(),16);
        }
        // Update list and GUI dropCombo with preset name
        updatePresetName(cboPreset.getSelectedIndex(), (presetIndex+1), presetName);
        // Store header incl. presetname and general preset parameters
        arrPresetData[presetIndex][0] = data.substring(33, 77);
        arrPresetData[presetIndex][1] = Integer.toString(Integer.parseInt(data.substring(90, 92), 16));
        arrPresetData[presetIndex][2] = data.substring(27, 32);
        arrPresetData[presetIndex][3] = data.substring(78, 89);	
      }      
      else if (data.substring(18, 20).equals("21")) {
        int messageIndex = Integer.parseInt(data.substring(21,23),16);
        int iBufferPos = 24;
        for (int i = 0; i < 25; i++)
        { 
          // Check for negative parameters (transmitted as MSB 0x7f and LSB 0x+128)
          if (data.substring(iBufferPos, iBufferPos + 8).equals("7F 7F 7F"))
            value = Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16) - 128;
          else 
            value = Integer.parseInt(data.substring(iBufferPos + 6, iBufferPos + 8),16) * 128 
                  + Integer.parseInt(data.substring(iBufferPos + 9, iBufferPos + 11),16);
          // Displayed number
          int messageNumber = i + (messageIndex * 25) + 1;
          // Calculate preset block and positions
          int presetBlock = (int) Math.ceil(messageNumber/250.0);
          int blockPos = 250 + (messageNumber - (250 * presetBlock));
          
          // The same step and row mapping as in process_MIDI_SysEx, so block 10 value 0 lands in
          // row 0 of step 2.
          arrPresetSliders[blockPos-1][presetBlock-1].setValue(value);
          iBufferPos = iBufferPos + 12;
        }
      }
    }    
  }

  // Display preset sliders for selected preset and actual steplevel
  public static void displayPresetSliders(int stepNr) {
    showDebug("Display sliders for step: " + stepNr);
    pnlControlPreset.removeAll();
    for(int i = 0; i < 250; i++) {
      if ((i % 2) == 0)  
        arrPresetSliders[i][stepNr - 1].setLocation(10, (i * 22) + 10);
      else
        arrPresetSliders[i][stepNr - 1].setLocation(520, ((i - 1) * 22) + 10);
      pnlControlPreset.add(arrPresetSliders[i][stepNr - 1]);
    }
    // Adding and removing children repaints nothing, so the tab shows the new step only now.
    pnlControlPreset.repaint();
  }
  
  // Handling CC and SysEx messages of actual slider and drop down objects
  private static void setControlItems (String type, int parameterID, int value) {
    // Don't process invalid parameter IDs
    if (parameterID <= 0) return;
    // SysEx messages		
    if (type.equals("SysEx")) { 	
      // Set preset control slider for appropriate step
      for(int i = 0; i < 250; i++) {  
        // A SysEx value goes to the matching slider of the current step only; other steps keep
        // their values. The Live control tied to that ID follows.
        if (arrPresetSliders[i][Integer.parseInt(jTfActStep.getText()) - 1].getID() == parameterID) {
          arrPresetSliders[i][Integer.parseInt(jTfActStep.getText()) - 1].setValue(value);
          setCcControls(parameterID, value);
        }  
      }
      // Set setup control slider
      for (int i = 0; i < arrSetupSliders.length; i++) {
        // A setup ID can match here as well, since both tables are searched for every SysEx value.
        if (arrSetupSliders[i].getID() == parameterID) { 
          arrSetupSliders[i].setValue(value);
          // Set corresponding CC control if assigned
          setCcControls(parameterID, value);
        }
      }   
    }  
    // MIDI CC messages
    else if (type.equals("CC")) {
      // Handle Bank Select 
      if (parameterID == 0x20)
        currentProgramBank = value;
      // Handle Step Change 
      else if (parameterID == 0x73) {
        // The device sends the step zero-based, so value 2 means step 3. The display, the live
        // values and the step button looks all follow.
        jTfActStep.setText(Integer.toString(value + 1));
        displayPresetSliders(value + 1);
        requestDeviceLiveControlValues();
        setStepButtons();
      }      
      // Treat other CC's
      else {    
    	// Set CC slider value
        for (int i = 0; i < arrCCSliders.length; i++) {
          if (arrCCSliders[i].getID() == parameterID) {
            // Faders take the CC value directly, 0..127.
            arrCCSliders[i].setValue(value);
          }
        }
        // Set large CC buttons, upper half of the CC range means active
        for (int i = 0; i < arrBigCCButtons.length; i++) {
          if (arrBigCCButtons[i].getCC() == parameterID) {
        	// Buttons follow the usual MIDI switch convention: 64 and above is on.
        	if (value >= 64) 
        	  arrBigCCButtons[i].setActive(true);
        	else
        	  arrBigCCButtons[i].setActive(false);
          }  
        }
        // Set small CC buttons, upper half of the CC range means active
        for (int i = 0; i < arrSmallCCButtons.length; i++) {
          if (arrSmallCCButtons[i].getCC() == parameterID) {
            if (value >= 64) 
        	  arrSmallCCButtons[i].setActive(true);
        	else
        	  arrSmallCCButtons[i].setActive(false);
          }  
        }
        // Set corresponding SysEx assigned parameter control item (slider or button)
        setSysExControls(parameterID,value);
      }  
    }       
  }    
    
  // Set corresponding CC control if assigned by active SysEx parameter
  public static void setCcControls (int parameterID, int value) { 
    // Find matching SysEx parameter and get assigned CC
    for (int j = 0; j < arrSysExPresetData.length; j++) {
      if ((Integer.parseInt(arrSysExPresetData[j][0]) == parameterID) && (arrSysExPresetData[j][5] != "")) {
        showDebug("Found corresponding CC control: " + arrSysExPresetData[j][5]);
        for (int k = 0; k < arrCCSliders.length; k++) {
       	  if (arrCCSliders[k].getID() == Integer.parseInt(arrSysExPresetData[j][5])) {
       		// Handle value range differences between SysEx and CC
            arrCCSliders[k].setValue(Math.abs((int)(value * 2.09) + 127));
          }    
        }  
        // Set large CC buttons, SysEx value 1 means active
        for (int k = 0; k < arrBigCCButtons.length; k++) {    
          // Block switches such as Block Harmony (row 186, CC 110) arrive as 0 or 1, so 1 lights
          // the matching button.
          if (arrBigCCButtons[k].getCC() == Integer.parseInt(arrSysExPresetData[j][5])) {
        	if (value == 1) 
        	  arrBigCCButtons[k].setActive(true);
        	else
        	  arrBigCCButtons[k].setActive(false);
          }  
        }
        // Set small CC buttons, SysEx value 1 means active
        for (int k = 0; k < arrSmallCCButtons.length; k++) {
          if (arrSmallCCButtons[k].getCC() == Integer.parseInt(arrSysExPresetData[j][5])) {
        	if (value == 1) 
        	  arrSmallCCButtons[k].setActive(true);
        	else
        	  arrSmallCCButtons[k].setActive(false);
          }  
        }
       }
    }    
    
    // Find matching setup parameter and get assigned CC
    for (int j = 0; j < arrSysExSetupData.length; j++) {
      // In the setup table only rows 34 and 100 to 102 carry a CC, so only the Gain fader and the
      // three small buttons are moved from here.
      if ((Integer.parseInt(arrSysExSetupData[j][0]) == parameterID) && (arrSysExSetupData[j][5] != "")) {
        for (int k = 0; k < arrCCSliders.length; k++) {
          if (arrCCSliders[k].getID() == Integer.parseInt(arrSysExSetupData[j][5])) {
        	// Handle value range differences between SysEx and CC
            arrCCSliders[k].setValue(Math.abs((int)(value * 2.09)+ 127));
          }    
        }  
        // Set large CC buttons, SysEx value 1 means active
        for (int k = 0; k < arrBigCCButtons.length; k++) {    
          if (arrBigCCButtons[k].getCC() == Integer.parseInt(arrSysExSetupData[j][5])) {
        	if (value == 1) 
        	  arrBigCCButtons[k].setActive(true);
          	else
          	  arrBigCCButtons[k].setActive(false);
          }  
        }
        // Set small CC buttons, SysEx value 1 means active
        for (int k = 0; k < arrSmallCCButtons.length; k++) {
          if (arrSmallCCButtons[k].getCC() == Integer.parseInt(arrSysExSetupData[j][5])) {
        	if (value == 1) 
        	  arrSmallCCButtons[k].setActive(true);
        	else
        	  arrSmallCCButtons[k].setActive(false);
          }  
        }
       }
    }   
  }
  
  // Set corresponding SysEx controls if assigned by active CC parameter
  public static void setSysExControls (int CC, int value) {
    // Find and update matching preset SysEx parameter with assigned CC
    for (int i = 0; i < 250; i++) {
      // The inverse scale of setCcControls: CC 127 gives -|61 - 61| = 0, 64 gives -|30 - 61| =
      // -31, and 0 gives -61. On/off rows (max 1) take 64..127 as 1, like the CC buttons. Only
      // the slider of the current step moves.
      if (arrSysExPresetData[i][5] != "") {  
        if (Integer.parseInt(arrSysExPresetData[i][5]) == CC) {
          // Move preset SysEx slider and store new SysEx value     
          if (arrSysExPresetData[i][3].equals("1"))
            arrPresetSliders[i][Integer.parseInt(jTfActStep.getText()) - 1].setValue(value >= 64 ? 1 : 0);
          else
            arrPresetSliders[i][Integer.parseInt(jTfActStep.getText()) - 1].setValue(Math.abs((int)(value / 2.08) - 61) * -1);
        }
       }     
    }
    // Find and update matching setup SysEx parameter with assigned CC
    for (int i = 0; i < arrSetupSliders.length; i++) {  
      // Setup rows use the same scale; row 34 drives the Gain fader's SysEx value, and rows 100 to
      // 102 are on/off rows.
      if (arrSysExSetupData[i][5] != "") {  
        if (Integer.parseInt(arrSysExSetupData[i][5]) == CC) {
          // Move setup SysEx slider and store new SysEx value     
          if (arrSysExSetupData[i][3].equals("1"))
            arrSetupSliders[i].setValue(value >= 64 ? 1 : 0);
          else
            arrSetupSliders[i].setValue(Math.abs((int)(value / 2.08) - 61) * -1);
        }
       }     
    }
  }
  
  /**
   * Uses the active look of Step+ and Step- as their enabled state. Step+ lights while the current
   * step is below the count, and Step- while it is above 1, so step 2 of 3 lights both. The click
   * handlers check the same limits themselves.
   */
  private static void setStepButtons() {
	  // Check for last preset step to disable/enable Step Up/Down buttons
	  if (Integer.parseInt(jTfActStep.getText()) >= Integer.parseInt(jTfNrOfSteps.getText())) {
        // Disable Step Up button
	    arrBigCCButtons[2].setActive(false);
      }
      else
  	    arrBigCCButtons[2].setActive(true);
 	  if (Integer.parseInt(jTfActStep.getText()) <= 1) {
 		// Disable Step Down button
        arrBigCCButtons[3].setActive(false);
 	  } 
 	  else
        arrBigCCButtons[3].setActive(true);
  }
  
  // Set active step and Step Up/Down buttons
  static void getSteps(int presetNumber) {
	 showDebug("Getting steps for preset: " + presetNumber);
	 if (Integer.parseInt(arrPresetData[presetNumber - 1][1]) > 1) {  
	  arrBigCCButtons[2].setActive(true);
	  arrBigCCButtons[3].setActive(false);
	  jTfNrOfSteps.setText(arrPresetData[presetNumber - 1][1]);
	  jTfActStep.setText("1");
	 }
	 else {
	  arrBigCCButtons[2].setActive(false);
	  arrBigCCButtons[3].setActive(false);	
	  jTfNrOfSteps.setText("1");
	  jTfActStep.setText("1");
	}
  } 
  
  // Send SysEx request for updating live control values, called after each step change
  public static void requestDeviceLiveControlValues()  {
	 byte[] sysExData = new byte [10];
	 showDebug("Requesting Live Control Values");
	 sysExData[0] = (byte) 0xf0;
	 sysExData[1] = 0;
	 sysExData[2] = 1;
	 sysExData[3] = 0x38;
	 sysExData[4] =  Byte.parseByte(props.getProperty("SysExID"), 16);
	 sysExData[5] = 0x57;
	 sysExData[6] = 0x47;
	 sysExData[9] = (byte) 0xf7;
	 // F7 was placed in byte 9 beforehand; each line only rewrites the two ID bytes and sends, so
	 // the array is reused for all 15 requests.
	 sysExData[7] = 0x06; sysExData[8] = 0x77; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x78; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x79; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7d; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7e; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7c; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7a; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7b; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x06; sysExData[8] = 0x7f; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 // The last six are the mixer levels 190, 191, 193, 228, 226 and 227, which belong to the
	 // Gain, Harm., Double, Reverb, uMod and Delay faders.
	 sysExData[7] = 0x01; sysExData[8] = 0x3e; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x01; sysExData[8] = 0x3f; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x01; sysExData[8] = 0x41; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x01; sysExData[8] = 0x64; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x01; sysExData[8] = 0x62; send_MIDI_SYSEX(MIDIReceiver, sysExData);
	 sysExData[7] = 0x01; sysExData[8] = 0x63; send_MIDI_SYSEX(MIDIReceiver, sysExData);
  }
  
  /**
   * Creates the window on the event dispatch thread after selecting Nimbus when it is installed.
   * Any look-and-feel error is ignored and the default stays.
   */
  public static void main(String[] args) {
    
	  EventQueue.invokeLater(new Runnable() {
      public void run() { 
        try {
          for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
              UIManager.setLookAndFeel(info.getClassName());
              break;
            }
          }
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) { }
        // The constructor has already loaded settings, opened devices and started the header
        // requests when this returns.
        mainFrame = new DLG_Main();
        // Allow window dragging without title bar for close, minimize, fix buttons
        mainFrame.setAlwaysOnTop(true);
        // The same adapter listens for presses and motion, so the undecorated frame can be dragged
        // by its body; pinWindow later removes and re-adds only the motion part.
        dwa = new DragWindowAdapter(mainFrame);    // create the listener
        mainFrame.addMouseListener(dwa);           // add it as mouse listener
        mainFrame.addMouseMotionListener(dwa);     // and as motion listener
        
        mainFrame.setVisible(true); 
        // The frame is kept on top while it is being built, then switched to the AlwaysOnTop
        // setting once visible.
        if (props.getProperty("AlwaysOnTop").equals("true"))
          mainFrame.setAlwaysOnTop(true);
        else
          mainFrame.setAlwaysOnTop(false);
      }
    });
  }
  private void formWindowClosing(WindowEvent evt) {
    // Releases the devices before EXIT_ON_CLOSE ends the program.
    closeMidiDevices();
  }
  private void pinWindow(MouseEvent evt) {
    // Only dwa is added as a motion listener in this class, so zero listeners means the window is
    // pinned. Unpinning adds it back and shows the Unpinned icon. Pinning removes only the motion
    // part, which stops dragging while the press listener stays.
    if (this.getMouseMotionListeners().length == 0) {
    	addMouseMotionListener(dwa);
  	  btnPin.setIcon(new ImageIcon(getClass().getResource("/Unpinned.png")));
    } else {
    	removeMouseMotionListener(dwa);
  	  btnPin.setIcon(new ImageIcon(getClass().getResource("/Pinned.png")));
    }
  }
  
  /**
   * Empty, so debug messages go nowhere; the strings passed to it are still built at every call.
   */
  private static void showDebug(String debugInfo) {
  }
  
  /**
   * Returns the text after the last dot of the file name, or null for a null file or a name
   * without a dot. "a.b.syx" gives "syx", "name." gives "" and "Preset_1_V1.2" gives "2". Only
   * null makes the export handlers append their extension.
   */
  public static String getFileExtension(File file) {
    if (file == null) {
      return null;
    }
    String name = file.getName();
    int extIndex = name.lastIndexOf(".");
    if (extIndex == -1) {
      return null;
    }
    return name.substring(extIndex + 1);
  }  
}
