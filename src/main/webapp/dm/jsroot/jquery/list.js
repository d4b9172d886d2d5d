/*
 * 列表页面：向DMServlet（action=41，参数listId、listAction）取当前页的表格并显示；
 * 点格、方向键移动焦点，焦点格可编辑，工具条上保存、增删记录、刷新、排序、过滤、翻页
 */
var bandCount = 1, currBand = 1;

// band为-1时不换页，-2时重取当前页，其它为页号
function listGet(band) {
	var div = document.getElementById('list_center_div');
	dmRequest({ action: 41, listId: listId, listAction: 'get', band: band,
		height: Math.max(div.clientHeight, 100) }, listShow);
}

function listShow(html) {
	var holder = document.createElement('div');
	holder.innerHTML = html;
	var tableDiv = holder.querySelector('#list_table_div');
	if (tableDiv == null) {
		alert(holder.textContent);
		return;
	}
	var table = eval(tableDiv.textContent), editors = eval(holder.querySelector('#editors').textContent);
	var infos = holder.querySelector('#infos').textContent.split(',');
	bandCount = parseInt(infos[0]);
	currBand = parseInt(infos[1]);
	var center = document.getElementById('list_center_div');
	center.innerHTML = '';
	center.appendChild(holder);
	grid(tableDiv, table, editors, listFocus, listSet);
	$('#listPage').text(currBand + '/' + bandCount);
}

// 做一个操作，再重取表格
function listDo(params, band, callback) {
	params.action = 41;
	params.listId = listId;
	dmRequest(params, function(text) {
		if (callback) callback(text);
		listGet(band);
	});
}

function listFocus(cid, ctrl, shift) {
	listDo({ listAction: 'focus', cid: cid, cids: cid, ctrl: String(ctrl), shift: String(shift) }, -1);
}

function listSet(cid, value) {
	listDo({ listAction: 'set', cid: cid, value: value }, -2);
}

function listAction(name) {
	listDo({ listAction: name }, -2, name == 'save' ? function(text) {
		if ($.trim(text).length > 0) alert(text);
	} : null);
}

function submitSortExp() {
	$('#sortExpDialog').dialog('close');
	listDo({ listAction: 'sort', exp: $('#exp4Sort').val() }, -2);
}

function submitFilterExp() {
	$('#filterExpDialog').dialog('close');
	listDo({ listAction: 'filter', exp: $('#exp4Filter').val() }, -2);
}

function listGoto(band) {
	if (band >= 1 && band <= bandCount && band != currBand) listGet(band);
}

$(function() {
	$('#sortExpDialog').dialog({ autoOpen: false });
	$('#filterExpDialog').dialog({ autoOpen: false });
	$(document).keydown(function(e) {
		if (e.keyCode >= 37 && e.keyCode <= 40 && $(e.target).closest('input, select, textarea').length == 0) {
			listDo({ listAction: 'focus', direction: String(e.keyCode) }, -1);
			return false;
		}
	});
	listToolbar();
	listGet(1);
});
