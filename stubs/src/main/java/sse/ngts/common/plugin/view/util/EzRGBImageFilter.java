package sse.ngts.common.plugin.view.util;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Stand-in for the host framework's image filter: pixels of the given colour keep it at the given
 * alpha, every other pixel becomes transparent (used for the watermark on the glass pane).
 */
public class EzRGBImageFilter extends RGBImageFilter {

	private final int alpha;
	private final int rgb;

	public EzRGBImageFilter(int alpha, Color color) {
		this.alpha = alpha & 0xFF;
		this.rgb = color.getRGB() & 0xFFFFFF;
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int pixel) {
		if ((pixel & 0xFFFFFF) == rgb && (pixel >>> 24) != 0) {
			return (alpha << 24) | rgb;
		}
		return 0;
	}
}
