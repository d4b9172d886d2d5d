/*
 * 页面共用：等待遮罩、工具条、格名
 */
var _blockCount = 0;

function blockUI() {
	if (_blockCount++ > 0) return;
	var m = document.getElementById('olap_mengban');
	if (m) {
		m.style.left = '0px';
		m.style.top = '0px';
		m.style.width = '100%';
		m.style.height = '100%';
		m.style.display = '';
	} else if (window.jQuery && jQuery.blockUI) {
		jQuery.blockUI({ message: null });
	}
}

function unBlockUI() {
	if (_blockCount == 0 || --_blockCount > 0) return;
	var m = document.getElementById('olap_mengban');
	if (m) m.style.display = 'none';
	else if (window.jQuery && jQuery.unblockUI) jQuery.unblockUI();
}

/*
 * 在toolbarSpan中生成工具条，items的每项为[标题, 点击时调用的函数]，
 * 标题为"|"时为分隔，函数为一段HTML串时照样放入（如下拉框）
 */
function dmToolbar(items) {
	var span = document.getElementById('toolbarSpan');
	if (!span) return;
	for (var i = 0; i < items.length; i++) {
		var it = items[i];
		if (it[0] == '|') {
			span.appendChild(document.createTextNode(' | '));
		} else if (typeof it[1] == 'string') {
			var s = document.createElement('span');
			s.innerHTML = it[0] + it[1];
			span.appendChild(s);
		} else {
			var b = document.createElement('button');
			b.type = 'button';
			b.className = 'dmToolButton';
			b.appendChild(document.createTextNode(it[0]));
			b.onclick = it[1];
			span.appendChild(b);
		}
	}
}

// 格名：第row行第col列（都从1开始）为列字母加行号，如B3
function dmCellId(row, col) {
	var s = '';
	for (; col > 0; col = Math.floor((col - 1) / 26)) s = String.fromCharCode(65 + (col - 1) % 26) + s;
	return s + row;
}
