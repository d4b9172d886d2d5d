/*
 * 与DMServlet交换数据：参数按UTF-8提交到DMServletAjax，回复为重新生成的HTML；
 * 回复以"error:\n"开头时为出错信息，提示后不调用回调
 */
function dmEncode(params) {
	var s = [];
	for (var name in params) {
		var v = params[name];
		if (v == null) continue;
		var vs = v instanceof Array ? v : [v];
		for (var i = 0; i < vs.length; i++) s.push(encodeURIComponent(name) + '=' + encodeURIComponent(vs[i]));
	}
	return s.join('&');
}

function dmRequest(params, callback) {
	var req = new XMLHttpRequest();
	req.open('POST', contextPath + '/DMServletAjax', true);
	req.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	req.onreadystatechange = function() {
		if (req.readyState != 4) return;
		unBlockUI();
		var text = req.responseText;
		if (req.status != 200) {
			alert(req.status + ' ' + req.statusText);
		} else if (text.indexOf('error:') == 0) {
			var d = document.createElement('div');
			d.innerHTML = text.substring(7);
			alert(d.textContent);
		} else if (callback) {
			callback(text);
		}
	};
	blockUI();
	req.send(dmEncode(params));
}

// 打开一个页面（钻取明细、导出）：GET方式，参数放在URL上
function dmUrl(params) {
	return contextPath + '/DMServlet?' + dmEncode(params);
}
