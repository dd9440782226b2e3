package custom;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Mouse and mouse motion listener that moves an undecorated window while it is dragged.
 */
public class DragWindowAdapter extends MouseAdapter {

	private JFrame frame;
	private Point pressedAt;

	public DragWindowAdapter(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		pressedAt = evt.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		// The press point stays under the mouse pointer.
		frame.setLocation(frame.getX() + evt.getX() - pressedAt.x, frame.getY() + evt.getY() - pressedAt.y);
	}
}
