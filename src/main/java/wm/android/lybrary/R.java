package wm.android.lybrary;

public final class R {
	public static final class id {
		public static final int download_tag_url = 0x7f050010;
	};

	public static final class drawable {
		public static final int ic_launcher = 0x7f0200ed;
	};

	public static final class string {
		public static final int app_name = 0x7f0a000f;
	};

	public static final class style {
		public static final int AppTheme = 0x7f0b0059;
	};
}
