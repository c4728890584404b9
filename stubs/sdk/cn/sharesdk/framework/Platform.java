// Stand-in for ShareSDK (cn.sharesdk, Mob): a share target. The only one here is Android's share chooser.
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final int id;
	private final String name;

	public Platform(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * ShareParams here holds only a title, text, image path and URL, while ShareSDK's class
	 * accepts many more fields.
	 */
	public static class ShareParams {

		private String title;
		private String text;
		private String imagePath;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
