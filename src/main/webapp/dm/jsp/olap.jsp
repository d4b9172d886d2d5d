<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib uri="/dm" prefix="dm" %>
<%-- 交叉分析页面：majFile 为应用中保存的分析文件（如 /files/a.maj），打开后以 olapId 重新进入本页 --%>
<html>
<head><title>交叉分析</title></head>
<body>
<dm:olap majFile='<%= request.getParameter("majFile") %>' needFixedHeader="no"/>
</body>
</html>
