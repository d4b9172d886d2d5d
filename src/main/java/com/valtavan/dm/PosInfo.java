package com.valtavan.dm;

/**
 * 位置信息
 *
 */
public final class PosInfo {
	
	private int startPos; //起始位置
	private int endPos; //结束位置
	private boolean upOutOfBound;  //是否向上越界
	private boolean downOutOfBound;  //是否向下越界
		
	/**
	 * 构造函数
	 * @param startPos 起始位置
	 * @param endPos 结束位置
	 */
	public PosInfo(int startPos, int endPos) {
		// Both out-of-bound flags stay false, so isOutOfBound returns false.
		this.startPos = startPos;
		this.endPos = endPos;
	}
	
	/**
	 * 带是否越界提示的构造函数
	 * @param startPos
	 * @param endPos
	 * @param upOutOfBound
	 * @param downOutOfBound
	 */
	public PosInfo(int startPos, int endPos, boolean upOutOfBound, boolean downOutOfBound) {
		this.startPos = startPos;
		this.endPos = endPos;		
		this.upOutOfBound = upOutOfBound;
		this.downOutOfBound = downOutOfBound;
	}
	
	public int getEndPos() {
		return endPos;
	}
	
	/**
	 * 返回起始位置
	 * @return
	 */
	public int getStartPos() {
		return startPos;
	}
	
	/**
	 * 是否向下越界
	 * @return
	 */
	public boolean isDownOutOfBound() {
		return downOutOfBound;
	}
	
	/**
	 * 是否越界
	 * @return
	 */
	public boolean isOutOfBound() {
		// True when either the upward or the downward flag is set.
		if(upOutOfBound || downOutOfBound){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否向上越界
	 * @return
	 */
	public boolean isUpOutOfBound() {
		return upOutOfBound;
	}
}
