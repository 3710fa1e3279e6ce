/**
 * A portal placed on a lesson page: which portal image, where and how big.
 */
public class VVBPortal {
	/**
	 * Both numbers count from 0; VVBFile.save writes portalNumber plus 1.
	 */
	int pageNumber, portalNumber;
	int x, y, width, height;
	String name;

	public VVBPortal(int pageNumber, int portalNumber, String name) {
		this.pageNumber = pageNumber;
		this.portalNumber = portalNumber;
		this.name = name;
	}

	public void setLocation(int x, int y) { this.x = x; this.y = y; }
	public void setSize(int width, int height) { this.width = width; this.height = height; }
	public int getPortalNumber() { return portalNumber; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public String getName() { return name; }
}
