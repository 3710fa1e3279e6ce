/**
 * Holds an overlay's page number, overlay number and name, plus a transparency value that starts
 * at 0; each field except the name, which is fixed at construction, has a getter and setter.
 */
public class VVBOverlay {
	int pageNumber, transparency, overlayNumber;
	String name;

	public VVBOverlay(int pageNumber, int overlayNumber, String name) {
		this.pageNumber = pageNumber;
		this.overlayNumber = overlayNumber;
		this.name = name;
		transparency = 0;
	}

	public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
	public int getPageNumber() { return pageNumber; }
	public void setOverlayNumber(int overlayNumber) { this.overlayNumber = overlayNumber; }
	public int getOverlayNumber() { return overlayNumber; }
	public int getTransparency() { return transparency; }
	public void setTransparency(int t) { transparency = t; }

	public String getName() { return name; }

}
