import javax.microedition.lcdui.Graphics;

// A box of wrapped text drawn with the game's fonts; scrolls with up and down when the text is taller.
public final class TextBox {
	private GameCanvas canvas;
	private String[] lines = new String[0];
	private int x;
	private int y;
	private int w;
	private int h;
	private int style;
	private int spacing;
	private int align;
	private int valign;
	private int lineHeight;
	private int top;
	private int scroll;

	public TextBox(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// align as drawTextLine's (0 left, 1 centre, 2 right); valign: 0 centre, 1 top; style as drawTextLine's
	public final void setText(String text, int x, int y, int w, int h, int style, int spacing, int align, int valign) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.style = style;
		this.spacing = spacing;
		this.align = align;
		this.valign = valign;
		setText(text);
	}

	public final void setText(String text) {
		lines = canvas.wrapText(text, w, style, spacing);
		// Styles up to 4 use the big font; a line is the font height plus 2 pixels.
		lineHeight = (style <= 4 ? canvas.bigHeight : canvas.smallHeight) + 2;
		top = y;
		// Text is centred only when it fits; taller text starts at y and scrolls.
		if (valign == 0 && lines.length * lineHeight < h) top += (h - lines.length * lineHeight) >> 1;
		scroll = 0;
	}

	public final void update() {
		// hidden is the pixels beyond the box. For example, 10 lines of 14 in h 100 hide 40, and
		// scroll steps 14, 28, 40.
		int hidden = lines.length * lineHeight - h;
		if (hidden <= 0) return;
		if (canvas.keyUp || canvas.keyTwo) {
			canvas.keyUp = canvas.keyTwo = false;
			scroll = Math.max(0, scroll - lineHeight);
		} else if (canvas.keyDown || canvas.keyEight) {
			canvas.keyDown = canvas.keyEight = false;
			scroll = Math.min(hidden, scroll + lineHeight);
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < lines.length; i++) {
			int lineY = top + i * lineHeight - scroll;
			// Partly visible lines are skipped, not clipped.
			if (lineY < y || lineY + lineHeight > y + h) continue;
			// The free width lets drawTextLine centre or right-align the line.
			int free = w - canvas.measureText(lines[i], spacing, style <= 4);
			canvas.drawTextLine(g, lines[i], x, lineY, spacing, style, align, free);
		}
	}

	// the height above the text (true) or of the text (false)
	public final int getHeight(boolean above) {
		return above ? top : lines.length * lineHeight;
	}
}
