<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib uri="/dm" prefix="dm" %>
<%-- 数据列表页面：listFile 为 WEB-INF/dm/dwx 下的列表文件，dsName 为 dmConfig.xml 中的数据源；打开后以 listId 重新进入本页 --%>
<% String listFile = request.getParameter("listFile"); %>
<html>
<head><title>数据列表</title></head>
<body>
<dm:list listFile='<%= listFile == null ? null : application.getRealPath("/WEB-INF/dm/dwx/" + listFile) %>' dsName='<%= request.getParameter("dsName") %>'/>
</body>
</html>
