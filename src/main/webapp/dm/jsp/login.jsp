<%@ page contentType="text/html;charset=GBK" import="com.valtavan.web.view.web.SessionContext,java.net.URLEncoder,java.util.ArrayList" %>
<%-- 登录页面：用户和密码交 /remoteDMServer 检查（用户在 WEB-INF/remote 中）；登录后列出用户的空间，点击经 action=6 打开，
     并可经 action=8 修改密码；登录不成功时显示服务器的提示 --%>
<%!
	static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
<%
	request.setCharacterEncoding("GBK");
	String ctx = request.getContextPath();
	String userId = request.getParameter("userId");
	ArrayList spaces = null;
	String msg = null;
	if (userId != null) {
		try {
			spaces = SessionContext.userLogin(request, userId, request.getParameter("password"));
		} catch (Exception e) {
			msg = e.getMessage();
		}
	}
%>
<html>
<head><title>登录</title>
<link rel="stylesheet" href="<%= ctx %>/dm/jsroot/jquery/jquery-ui.css" type="text/css"/>
<script type="text/javascript" src="<%= ctx %>/dm/jsroot/jquery/jquery.js"></script>
<script type="text/javascript" src="<%= ctx %>/dm/jsroot/jquery/jquery.ui.all.js"></script>
</head>
<body style="font-size:12px">
<% if (spaces == null) { %>
<% if (msg != null) { %><p id="loginError" style="color:red"><%= esc(msg) %></p><% } %>
<form method="post" action="login.jsp">
用户 <input type="text" name="userId" value="<%= userId == null ? "" : esc(userId) %>"/>
密码 <input type="password" name="password"/>
<input type="submit" value="登录"/>
</form>
<% } else { %>
<p><%= esc(userId) %> 的空间（点击打开）：</p>
<ul>
<% for (int i = 0; i < spaces.size(); i++) { %>
<li><a target="spaceFrame" href="<%= ctx %>/DMServletAjax?action=6&spaceName=<%= URLEncoder.encode((String) spaces.get(i), "UTF-8") %>"><%= esc(spaces.get(i)) %></a></li>
<% } %>
</ul>
<iframe name="spaceFrame" style="width:300px;height:40px;border:0"></iframe>
<p><input type="button" value="修改密码" onclick="$('#pwdDialog').dialog('open')"/></p>
<div id="pwdDialog" title="修改密码" style="display:none">
原密码 <input type="password" id="oldPwd"/><br/>
新密码 <input type="password" id="newPwd"/><br/>
<input type="button" value="确定" onclick="modifyPwd()"/>
</div>
<div id="pwdResult"></div>
<script type="text/javascript">
	$('#pwdDialog').dialog({autoOpen: false});
	function modifyPwd() {
		$.post('<%= ctx %>/DMServletAjax?action=8', {'old': $('#oldPwd').val(), 'new': $('#newPwd').val()},
			function(r) { $('#pwdResult').html(r); }, 'text');
	}
</script>
<% } %>
</body>
</html>
