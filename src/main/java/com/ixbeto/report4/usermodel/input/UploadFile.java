/*
 * Holds an upload-file edit style: the column for the file name, a short rights value and a list
 * of file extensions.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传文件编辑风格
 */
public class UploadFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileNameCol;
	private short right;
	/**
	 * Raw list, null until setExtNames, kept as the caller's reference.
	 */
	private ArrayList extNames;

	public String getFileNameCol() {
		return fileNameCol;
	}

	public void setFileNameCol(String fileNameCol) {
		this.fileNameCol = fileNameCol;
	}

	public short getRight() {
		return right;
	}

	public void setRight(short right) {
		this.right = right;
	}

	public ArrayList getExtNames() {
		return extNames;
	}

	public void setExtNames(ArrayList extNames) {
		this.extNames = extNames;
	}
}
