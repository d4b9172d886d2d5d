/*
 * 数据透视页面：字段在统计字段、行分组、列分组间拖动，统计方式拖到字段上，
 * 计算字段、过滤条件、风格，都向DMServlet（action=5，参数pajId、groupAction）发请求，
 * 回复的表格放入table1_div
 */
var computePairs = [];	// 计算字段：[字段名, 表达式]

function groupDo(params, callback) {
	params.action = 5;
	params.pajId = pajId;
	dmRequest(params, callback || function(html) { $('#table1_div').html(html); });
}

// 页面上已有的计算字段，形如"_;_字段名_,_表达式_;_..."
function initComputeField(pairs) {
	var parts = pairs.split('_;_');
	for (var i = 0; i < parts.length; i++) {
		var f = parts[i].split('_,_');
		if (f.length == 2) {
			computePairs.push(f);
			addComputeField(f[0], f[1]);
		}
	}
}

function addComputeField(name, exp) {
	var tr = $('<tr><td><input style="width:95px"></td><td><input style="width:98%"></td><td align=center><a href="#">删除</a></td></tr>');
	tr.find('input:eq(0)').val(name || '');
	tr.find('input:eq(1)').val(exp || '');
	tr.find('a').click(function() { tr.remove(); return false; });
	$('#computeFieldTable').append(tr);
}

function submitComputeField() {
	var s = '_;_';
	$('#computeFieldTable tr:gt(0)').each(function() {
		var name = $(this).find('input:eq(0)').val(), exp = $(this).find('input:eq(1)').val();
		if (name.length > 0 && exp.length > 0) s += name + '_,_' + exp + '_;_';
	});
	groupDo({ groupAction: 'compute', fields: s }, function() { location.reload(); });
}

var computeCol = null;	// 正在编辑的计算字段，为null时为增加

function addComputeCol() {
	computeCol = null;
	$('#colName4Compute').val('');
	$('#colExp4Compute').val('');
	$('#computeColDialog').dialog('open');
}

function editComputeCol(name) {
	computeCol = name;
	$('#colName4Compute').val(name);
	for (var i = 0; i < computePairs.length; i++) if (computePairs[i][0] == name) $('#colExp4Compute').val(computePairs[i][1]);
	$('#computeColDialog').dialog('open');
}

function removeComputeCol(name) {
	groupDo({ groupAction: 'computeOper', oper: 'remove', col: name }, function() { location.reload(); });
}

function submitComputeCol() {
	groupDo({ groupAction: 'computeOper', oper: computeCol == null ? 'add' : 'edit', col: computeCol,
		newCol: $('#colName4Compute').val(), exp: $('#colExp4Compute').val() }, function() { location.reload(); });
}

function fieldNames(id) {
	var names = [];
	$('#' + id + ' > div.fields').each(function() { names.push(this.id); });
	return names;
}

// 统计字段的顺序、是否显示、统计方式，行、列分组字段
function getFieldsInfo() {
	var status = [], cols = [], funcs = [];
	$('#statField_0 > div.fields').each(function() {
		var field = this.id;
		status.push($(this).find('input:checkbox')[0].checked ? '1' : '0');
		$(this).children('span:eq(2)').children('a').each(function() {
			cols.push(field);
			funcs.push($(this).text());
		});
	});
	return { fields: fieldNames('statField_0').join(','), status: status.join(','),
		rowGroups: fieldNames('statField_1').join(','), colGroups: fieldNames('statField_2').join(','),
		calcColumns: cols.join(','), calcFunctions: funcs.join(',') };
}

function refreshGroupTable(info) {
	info.groupAction = 'info';
	groupDo(info);
}

// 双击分组格展开或收拢
function olap_Expand(e) {
	for (var t = e.target; t && t.id != 'table1_div'; t = t.parentNode) {
		if ((t.tagName == 'TD' || t.tagName == 'TH') && t.id) {
			groupDo({ groupAction: 'flex', cid: t.id });
			return;
		}
	}
}

function groupShowAll() {
	groupDo({ groupAction: 'expend' });
}

function submitFilter() {
	$('#filterDialog').dialog('close');
	groupDo({ groupAction: 'filter', conditions: comQuery.getConditions() });
}

// 数据透视中保存的统计图
function showChartDialog() {
	var name = prompt('统计图名', '');
	if (name) window.open(dmUrl({ action: 18, pajId: pajId, graphName: name }));
}

// 统计方式拖到字段上
function addStat(field, name) {
	var span = $(field).children('span:eq(2)');
	var a = $('<a style="margin:0 0 0 5px" href="javascript:void(0);"></a>').text(name);
	a.click(function() { this.parentNode.removeChild(this); refreshGroupTable(getFieldsInfo()); });
	span.append(a);
	refreshGroupTable(getFieldsInfo());
}

$(function() {
	$('#computeFieldDialog').dialog({ autoOpen: false, width: 420 });
	$('#computeColDialog').dialog({ autoOpen: false, width: 300 });
	$('#filterDialog').dialog({ autoOpen: false, width: 740 });
	$('#styleDialog').dialog({ autoOpen: false, width: 300 });
	$('#statField_0, #statField_1, #statField_2').sortable({ connectWith: '.header_bg3', items: '> div.fields',
		update: function(e, ui) { if (ui.sender == null) refreshGroupTable(getFieldsInfo()); } });
	$('.fieldStat').draggable({ helper: 'clone' });
	$('div.fields').droppable({ accept: '.fieldStat', drop: function(e, ui) {
		if (this.parentNode.id == 'statField_0') addStat(this, ui.draggable.text());
	} });
	$('#table1_div').on('click', 'table.groupTitle th', function() {
		groupDo({ groupAction: 'order', orderField: $(this).text() });
	});
	groupDo({ groupAction: 'get' });
});
