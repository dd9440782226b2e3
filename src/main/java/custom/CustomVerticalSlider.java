package custom;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * UI of the vertical level sliders on the Live tab.
 */
public class CustomVerticalSlider extends BasicSliderUI {

	public CustomVerticalSlider(JSlider slider) {
		super(slider);
	}
}
