package com.ixrotor.flexdesigner.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AutoCalc, this class is Serializable, so its list elements must be serializable too.
 */
public class BackColorGuide  implements Serializable{
	private static final long serialVersionUID = 4115779567181729034L;
	/**
	 * Raw list with no type check, so anything can be added besides AlarmInfoVO.
	 */
	private List backcolors = new ArrayList();//保存条件实体AlarmInfoVO
	/**
	 * @return the backcolors
	 */
	public List getBackcolors() {
		return backcolors;
	}
	/**
	 * @param backcolors the backcolors to set
	 */
	public void setBackcolors(List backcolors) {
		this.backcolors = backcolors;
	}
	
}
