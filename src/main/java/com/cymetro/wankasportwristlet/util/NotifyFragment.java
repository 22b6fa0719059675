package com.cymetro.wankasportwristlet.util;

/**
 * Meaning of flag and args is left to each implementer.
 */
public interface NotifyFragment {
	/**
	 * 刷新
	 * 
	 * @param flag
	 * @param args
	 *            数据 多个参数
	 */
	public void refresh(int flag, Object... args);
}
