/*
 * Borderless, icon-only Swing button that carries a MIDI controller number and switches between
 * two icon pairs, one for the active state and one for the inactive state, each with a released
 * and a pressed image. The constructor stores all four classpath paths and shows the inactive
 * pair. setActive later swaps the pair and records the state that isActive reports. getCC only
 * returns the stored number, so sending any MIDI is left to the caller.
 */
package midi;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class MidiButtonCC extends JButton implements MouseListener {

	private static final long serialVersionUID = 1L;

	private boolean active;

	private int midiCc;
	/**
	 * Icon paths are resolved with getClass().getResource, so a path without a leading slash is
	 * looked up relative to this class's package.
	 */
	private String IconPressedActive;
	private String IconReleasedActive;
	private String IconPressedInactive;
	private String IconReleasedInactive;
	
	
	public MidiButtonCC(String strLabel,
	                     int cc,
	                     String iconPressedActive,
	                     String iconReleasedActive,
	                     String iconPressedInactive,
	                     String iconReleasedInactive) {

        super();
		
		// Configure Button
		setMargin(new Insets(5, 0, 5, 0));
		setHorizontalTextPosition(SwingConstants.CENTER);
		// The text is cleared so that only the icon is drawn on the button face.
		setText("");
		setFont(new Font("Tahoma", Font.BOLD, 10));
		setBorder(null);
		setBorderPainted(false);
		setDefaultCapable(false);
		setFocusPainted(false);
		setRolloverEnabled(false);
        
        // store the midi controller number
        midiCc = cc;
		
		// Button Icons for active and inactive button status
		IconPressedActive = iconPressedActive;
		IconReleasedActive = iconReleasedActive;
		IconPressedInactive = iconPressedInactive;
		IconReleasedInactive = iconReleasedInactive;

		// set Button Icon and Button Pressed Icon
		setIcon(new ImageIcon(getClass().getResource(IconReleasedInactive)));
		setPressedIcon(new ImageIcon(getClass().getResource(IconPressedInactive)));
    }
	

	@Override
	public void paintComponent(Graphics g) {
		// draw the button
		super.paintComponent(g);
	}

	
	/**
	 * Set Button Active
	 * sets button status to active/inactive
	 * @param bActive
	 */
	public void setActive(boolean bActive) {
		// Both icons and the flag always change together, and setting the same state twice just
		// reloads the same images.
		if (bActive) {
			setIcon(new ImageIcon(getClass().getResource(IconReleasedActive)));
			setPressedIcon(new ImageIcon(getClass().getResource(IconPressedActive)));
			active = true;
		} else {
			setIcon(new ImageIcon(getClass().getResource(IconReleasedInactive)));
			setPressedIcon(new ImageIcon(getClass().getResource(IconPressedInactive)));
			active = false;
		}
	}

	
	/**
	 * Get status of the Button
	 * @return status of the Button
	 */
	public boolean isActive() {
		return active;
	}
	
	
    /**
     * @return midiCC
     */
    public int getCC() {
        return midiCc;
    }
    

	@Override
	public void mouseClicked(MouseEvent evt) {
	}


	@Override
	public void mouseEntered(MouseEvent evt) {
	}


	@Override
	public void mouseExited(MouseEvent evt) {
	}


	@Override
	public void mousePressed(MouseEvent e) {
	}


	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
