package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Started by ContentViewCanvas beside its loader thread. It waits until the viewer reports its
 * content loaded, then paints the canvas once more, so the result is shown even when the loader
 * finished before the canvas was on screen.
 */
final class DelayedTask implements Runnable {
	private Canvas canvas = null;
	private ContentViewCanvas viewer = null;

	public DelayedTask(Canvas canvas, ContentViewCanvas viewer) {
		this.canvas = canvas;
		this.viewer = viewer;
	}

	public final void run() {
		// The loader sets loaded as its last step, also after a load error.
		while (!viewer.loaded) {
			MailUtils.sleepQuietly(100L);
		}
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
