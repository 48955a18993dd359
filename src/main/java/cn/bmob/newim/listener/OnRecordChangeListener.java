package cn.bmob.newim.listener;

/**
 * Recording callbacks; no main-thread dispatch is defined for them.
 */
public interface OnRecordChangeListener {


	/**
	 * 回调音量大小
	 * @param volume 音量
	 */
	void onVolumeChanged(int volume);

	/**
	 * 回调录音时间
	 * @param time 总时间
	 * @param formatTime 格式化的时间
	 */
	void onTimeChanged(int time, String formatTime);
}
