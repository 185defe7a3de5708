/*
 * A menu item that carries a target, command and tag, paints its text in CommandBar.labelColor and
 * draws no selection overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MessageLabel extends MenuItem {


	int target;

	int command;
	
	Object tag;
	
	public MessageLabel(int target, int command) {
		this.target = target;
		this.command = command;
	}
	
	/**
	 * Uses CommandBar.labelColor as both text colours.
	 */
	final void setText(String text) {
		super.setText(text, CommandBar.labelColor, CommandBar.labelColor);
	}
	
	protected final void paintOverlay(Graphics g, boolean selected, int x, int y, int w, int h) {
	}
	
	protected final void paintContent(Graphics g) {
		// Paints the item at its own stored position and size.
		super.paint(g, super.x, super.y, super.width, super.height);
	}

	
}
