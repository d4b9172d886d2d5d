<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib uri="/dm" prefix="dm" %>
<%-- 数据透视页面：pajFile 为应用中保存的数据透视文件（如 /files/g.paj），打开后以 pajId 重新进入本页 --%>
<html>
<head><title>数据透视</title></head>
<body>
<dm:group pajFile='<%= request.getParameter("pajFile") %>'/>
</body>
</html>
