package com.ixrotor.flexdesigner;

import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 生成报表文件树的xml
 * 
 */
public class GenReportTree extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * This is replaced only when the type is "file" or "folder". Any other type clears the
	 * filter, and a null filter lists every entry.
	 */
	private FilenameFilter fileFilter;
	/**
	 * Held on the servlet instance, so each request overwrites it and buildTree reads it later.
	 */
	private String reportType = "";

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request, response);

	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	@Override
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html;charset=utf-8");
		// Must be set before buildTreeXml runs, since buildTree chooses its filter from it.
		this.reportType = request.getParameter("type");

		PrintWriter pw = response.getWriter();
		String xmlInfo = "";
		try {
			// 生成报表目录树的xml
			xmlInfo =
					buildTreeXml(PathUtils.getAppPhyPath()
							+ Context.getMainDir()
							+ "/flexdesigner/reportFiles/freedom/");
		} catch (Exception e) {
			// On any failure the response body is the empty string.
			e.printStackTrace();
		}
		pw.print(xmlInfo);
		pw.flush();
		pw.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException if an error occurs
	 */
	@Override
	public void init() throws ServletException {

	}

	private String buildTreeXml(String reportFolder) {

		String xmlInfo = "";
		Document doc = DocumentHelper.createDocument();
		// 报表文件根路径为空时返回空串
		if (reportFolder == null || "".equals(reportFolder.trim()))
			return xmlInfo;
		// 添加根节点
		Element reportFiles = doc.addElement("node");
		reportFiles.addAttribute("label", "freedom");
		// Only the root gets isBranch. Nested folder and file nodes carry just label and
		// absolutePath.
		reportFiles.addAttribute("isBranch", "true");
		// The root path is trimmed but keeps its separators, while child paths have backslashes
		// turned into '/'.
		reportFiles.addAttribute("absolutePath", reportFolder.trim());
		buildTree(reportFiles, reportFolder);
		xmlInfo = doc.asXML();
		return xmlInfo;
	}

	@SuppressWarnings("unchecked")
	private void buildTree(Element element, String folderPath) {
		File f = new File(folderPath);
		if ("file".equals(this.reportType)) {
			this.fileFilter = new ReportFileNameFilter();
		} else if ("folder".equals(this.reportType)) {
			this.fileFilter = new ReportFileNameFilterForFolder();
		} else {
			this.fileFilter = null;
		}

		// listFiles returns null for a plain file, so recursing from a file node adds no children.
		File[] fileArr = f.listFiles(this.fileFilter);

		// Folders come first, then files.
		List newList = sortFiles(fileArr);
		for (int i = 0; i < newList.size(); i++) {
			Element newFileName = null;
			File tempFile = (File) newList.get(i);
			// In file mode a folder is dropped only when it has no entries at all. The check
			// ignores the filter, so a folder holding only filtered-out entries is still listed.
			if (tempFile.isDirectory()) {
				// 只列文件时跳过空文件夹
				if ((tempFile.listFiles() == null || tempFile.listFiles().length == 0)
						&& "file".equals(this.reportType))
					continue;
				newFileName = element.addElement("node");
				newFileName.addAttribute("label", ((File) newList.get(i)).getName());
				newFileName.addAttribute("absolutePath", ((File) newList.get(i))
						.getAbsolutePath().replace("\\", "/"));
				buildTree(newFileName, ((File) newList.get(i)).getAbsolutePath());
			} else if (tempFile.isFile()) {
				newFileName = element.addElement("node");
				newFileName.addAttribute("label", ((File) newList.get(i)).getName());
				newFileName.addAttribute("absolutePath", ((File) newList.get(i))
						.getAbsolutePath().replace("\\", "/"));
				buildTree(newFileName, ((File) newList.get(i)).getAbsolutePath());
			}

		}
	}

	/**
	 * Splits entries into folders and files and sorts each group with ContentComparator. Returns
	 * folders followed by files, and a null array gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List sortFiles(File[] fileArr) {
		List folderList = new ArrayList(); // 存放文件夹的集合
		List fileList = new ArrayList(); // 存放文件的集合
		List newFolderList = new ArrayList(); // 已排序的文件夹集合
		List newFileList = new ArrayList(); // 已排序的文件集合

		// 初始化文件夹和文件集合
		for (int i = 0; (fileArr != null && i < fileArr.length); i++) {
			if (fileArr[i].isDirectory()) {
				folderList.add(fileArr[i]);
			} else {
				fileList.add(fileArr[i]);
			}
		}

		// 调用排序方法
		newFolderList = sortList(folderList);
		newFileList = sortList(fileList);

		// 把排序好的放入一个集合中
		newFolderList.addAll(newFileList);

		return newFolderList;

	}

	/**
	 * Sorts in place and returns the same list, so the caller's list is reordered.
	 */
	@SuppressWarnings("unchecked")
	private List sortList(List list) {
		ContentComparator contentComparator = new ContentComparator();// 自定义比较器类
		Collections.sort(list, contentComparator);// 调用Collections类静态方法sort对该list排序
		// 上面两行作用是对list所包含的元素(在此为File对象)按照ContentComparator类所定义的规则进行排序

		return list;
	}

	/**
	 * Shows that the regex "\\\\" matches a single backslash: "d:\a\b\c" prints "d:/a/b/c".
	 */
	public static void main(String[] args) {
		String s = "d:\\a\\b\\c";

		System.out.println(s.replaceAll("\\\\", "/"));
	}
}
