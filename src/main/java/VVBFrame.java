import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * One image of a page: where it lives (a folder, or "ZIP:<zip file>"), its
 * file name, the image itself and its size.
 */
public class VVBFrame {
	private String directory, fileName;
	private Image image;
	private int width, height;
	private boolean okayImage;

	public VVBFrame(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
		MediaTracker tracker = new MediaTracker(new Canvas());
		image = VVBPanel.readFullImage(directory, fileName, tracker);
		// A null image or a tracker error marks the frame bad; width and height then stay 0.
		okayImage = image != null && !tracker.isErrorID(0);
		if (okayImage) {
			// A null observer gives -1 while the size is not yet known.
			width = image.getWidth(null);
			height = image.getHeight(null);
		}
	}

	public String getDirectory() { return directory; }
	public String getFileName() { return fileName; }
	public Image getImage() { return image; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean getOkayImage() { return okayImage; }
}
