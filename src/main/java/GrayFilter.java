import java.awt.image.RGBImageFilter;

class GrayFilter extends RGBImageFilter {

	private int darkness=0xffafafaf;
	
	/**
	 * The mask keeps alpha and clears bits 6 and 4 of each colour byte, so every channel is
	 * capped at 0xaf.
	 */
	public int filterRGB(int x, int y, int rgb) {
		return rgb&darkness;
	}

	public GrayFilter() {
		// The result depends only on the pixel colour, so a palette image can be filtered through
		// its colour table alone.
		canFilterIndexColorModel=true;
	}
	
	public GrayFilter(int color) {
		this();
		darkness=color;
	}
}
