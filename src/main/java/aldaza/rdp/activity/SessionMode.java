package aldaza.rdp.activity;

//会话模式：FixModle 触点即鼠标位置；ZoomModle 可缩放平移，点按为单击
public enum SessionMode {
	/**
	 * ToolbarClickListener toggles between these two; ToolbarLongClickListener shows which one is
	 * active.
	 */
	FixModle, ZoomModle
}
