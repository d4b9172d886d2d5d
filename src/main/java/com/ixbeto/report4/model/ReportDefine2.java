/*
 * Extends the report definition with an input mode byte, a submit mode byte and a flow variable.
 * The sized constructor only forwards to ReportDefine, so the grid is built the same way as there.
 */
package com.ixbeto.report4.model;

import com.ixbeto.report4.usermodel.input.FlowVar;

/**
 * 可填报的报表定义：在报表定义上加填报方式、提交方式和流水号变量
 */
public class ReportDefine2 extends ReportDefine {
	private static final long serialVersionUID = 1L;

	/**
	 * Both codes start at 0, and flowVar starts null until set.
	 */
	private byte input;
	private byte submit;
	private FlowVar flowVar;

	public ReportDefine2() {
	}

	public ReportDefine2(int rowCount, int colCount) {
		super(rowCount, colCount);
	}

	/** 填报方式 */
	public byte getInput() {
		return input;
	}

	public void setInput(byte input) {
		this.input = input;
	}

	/** 提交方式 */
	public byte getSubmit() {
		return submit;
	}

	public void setSubmit(byte submit) {
		this.submit = submit;
	}

	public FlowVar getFlowVar() {
		return flowVar;
	}

	public void setFlowVar(FlowVar flowVar) {
		this.flowVar = flowVar;
	}
}
