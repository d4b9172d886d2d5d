/*
 * 列表的表格：data为列表回复中的表格描述（data各行各格{disV,v,css,edit,focus,rowSpan,colSpan}、
 * rowHeight、colWidth、css为样式类名），editors为编辑方式；格的id为格名（如A1），
 * 合并区中左上角以外的格为空项；有edit的格为焦点格，点中时用它的编辑方式编辑
 */
function grid(div, table, editors, onFocus, onSet) {
	var html = ['<table class="listGrid" cellspacing=0 cellpadding=0><colgroup>'];
	for (var c = 0; c < table.colWidth.length; c++) html.push('<col style="width:' + table.colWidth[c] + 'px">');
	html.push('</colgroup>');
	for (var r = 0; r < table.data.length; r++) {
		var row = table.data[r], focus = false;
		for (c = 0; c < row.length; c++) if (row[c] && row[c].focus) focus = true;
		html.push('<tr style="height:' + table.rowHeight[r] + 'px"' + (focus ? ' class="listFocusRow"' : '') + '>');
		for (c = 0; c < row.length; c++) {
			var cell = row[c];
			if (!cell) continue;
			html.push('<td id="' + dmCellId(r + 1, c + 1) + '" class="' + table.css[cell.css] + (cell.edit ? ' listFocus' : '') + '"'
				+ (cell.rowSpan ? ' rowspan=' + cell.rowSpan : '') + (cell.colSpan ? ' colspan=' + cell.colSpan : '') + '></td>');
		}
		html.push('</tr>');
	}
	div.innerHTML = html.join('') + '</table>';
	for (r = 0; r < table.data.length; r++) {
		for (c = 0; c < table.data[r].length; c++) {
			cell = table.data[r][c];
			if (!cell) continue;
			var td = document.getElementById(dmCellId(r + 1, c + 1));
			td.appendChild(document.createTextNode(cell.disV));
			td.onclick = cell.edit ? gridEditor(td, cell, editors[cell.edit] || { type: 1 }, onSet) : function(e) {
				onFocus(this.id, e.ctrlKey, e.shiftKey);
			};
		}
	}
}

// 焦点格的编辑：1文本、2日期、3复选框、4和6下拉（codes、disps以逗号分隔）、5密码
function gridEditor(td, cell, editor, onSet) {
	return function() {
		if (td.firstChild && td.firstChild.nodeType == 1) return;
		var input;
		if (editor.type == 4 || editor.type == 6) {
			input = document.createElement('select');
			var codes = editor.codes.split(','), disps = editor.disps.split(',');
			for (var i = 0; i < codes.length; i++) input.options.add(new Option(disps[i], codes[i]));
		} else if (editor.type == 3) {
			input = document.createElement('input');
			input.type = 'checkbox';
			input.checked = cell.v == editor.onValue;
		} else {
			input = document.createElement('input');
			input.type = editor.type == 2 ? 'date' : (editor.type == 5 ? 'password' : 'text');
		}
		input.value = cell.v;
		input.style.width = '95%';
		td.innerHTML = '';
		td.appendChild(input);
		input.focus();
		input.onchange = function() {
			onSet(td.id, editor.type == 3 ? (input.checked ? editor.onValue : editor.offValue) : input.value);
		};
		input.onkeydown = function(e) { e.stopPropagation(); };
	};
}
