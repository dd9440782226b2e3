package custom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Slider model that tells its listeners where a value change came from. The slider itself (mouse,
 * keys) sets the value through setValue and fires "valueChangedManually". Code sets it through
 * updateSlider, which fires "valueChangedExternally". Changes of the range fire nothing.
 */
public class SliderModel extends DefaultBoundedRangeModel {

	private static final long serialVersionUID = 1L;

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	@Override
	public void setValue(int n) {
		int oldValue = getValue();
		super.setValue(n);
		if (getValue() != oldValue)
			fireAction("valueChangedManually");
	}

	/**
	 * Set value from code, so only the shown number follows
	 * @param n
	 */
	public void updateSlider(int n) {
		super.setValue(n);
		fireAction("valueChangedExternally");
	}

	private void fireAction(String command) {
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener listener : listenerList.getListeners(ActionListener.class))
			listener.actionPerformed(evt);
	}
}
