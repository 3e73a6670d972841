package ch.dorvovel.dischargeprocessing;

public class VideoData {

	private String path;
	private int rotation;


	/**
	 * Creates a {@link VideoData} with the given information.
	 *
	 * @param path The path of the video.
	 * @param rotation The rotation of the video in degrees.
	 */
	public VideoData(String path, int rotation) {
		this.path = path;
		this.rotation = rotation;
	}

	/**
	 * @return The path of the video.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return The negated rotation of the video in quarter turns.
	 */
	public int getRotation() {
		// Integer division truncates: 90 gives -1, 270 gives -3, and 45 gives 0.
		return -rotation / 90;
	}

}
