/*
 * 交叉分析页面：聚合（维在轴间拖动、选测度）、切片、展开收拢、钻取、风格、条件外观、
 * 统计图等操作，都向DMServlet发请求（参数olapId），回复的表格放入_olapDiv
 */
var currCid = null;	// 最近点中的单元格的格名
var currMeasure = null;	// 最近点中的测度树节点

function olapParams(action, more) {
	var p = { action: action, olapId: olapId, needFixedHeader: needFixedHeader };
	for (var k in more) p[k] = more[k];
	return p;
}

// 做一个操作，回复的表格替换原表格
function olapDo(action, more) {
	dmRequest(olapParams(action, more), function(html) {
		document.getElementById('_olapDiv').innerHTML = html;
		if (showRelationChart) olapChart(19, {});
	});
}

// 联动统计图放入右边
function olapChart(action, more) {
	dmRequest(olapParams(action, more), function(html) {
		document.getElementById('_olapGraph').innerHTML = html;
	});
}

function axisNames(id) {
	var names = [];
	$('#' + id + ' > div[dndData]').each(function() { names.push($(this).attr('dndData')); });
	return names.join(',');
}

// 聚合：纵轴的维在行上，横轴的维在列上，测度为测度树上选中的节点
function juhe() {
	var exps = [];
	$('#measureTree li').each(function() {
		if ($(this).children('a').hasClass('checked')) exps.push(this.id.substring('_m_tbl_'.length));
	});
	olapDo(3, { rowDims: axisNames('vaxis'), colDims: axisNames('haxis'), exps: exps.join(','),
		cheduAtRow: String(document.getElementById('cheduAtRow').checked) });
}

function juhe_atRow(checked) {
	juhe();
}

// 切片：选中的末级节点为“维名\t层号_序号”
function submitDimAdjust() {
	var nodes = [];
	$('#dimTreeDiv li[dim]').each(function() {
		if ($(this).children('ul').length == 0 && $(this).children('a').hasClass('checked'))
			nodes.push($(this).attr('dim') + '\t' + $(this).attr('pos'));
	});
	olapDo(4, { node: nodes, containSlice: String(document.getElementById('reallySlice').checked) });
}

// 树上的复选：节点的状态传给下级，上级的状态由下级定
function treeCheck(a) {
	var li = $(a).parent();
	var state = $(a).hasClass('checked') ? 'unchecked' : 'checked';
	li.find('a').removeClass('checked unchecked undetermined').addClass(state);
	for (var p = li.parent().closest('li'); p.length > 0; p = p.parent().closest('li')) {
		var kids = p.children('ul').children('li').children('a');
		var n = kids.filter('.checked').length;
		var s = n == kids.length ? 'checked' : (n == 0 && kids.filter('.undetermined').length == 0 ? 'unchecked' : 'undetermined');
		if (p.children('a').is('.checked, .unchecked, .undetermined'))
			p.children('a').removeClass('checked unchecked undetermined').addClass(s);
	}
}

function initTree(id, onCheck) {
	$('#' + id).on('click', 'li', function(e) {
		if (e.target == this && $(this).children('ul').length > 0) $(this).toggleClass('open');
		e.stopPropagation();
	}).on('click', 'a', function(e) {
		e.preventDefault();
		if (!$(this).is('.checked, .unchecked, .undetermined')) return;
		treeCheck(this);
		if (onCheck) onCheck(this);
	});
}

// 测度
function addMeas() {
	currMeasure = null;
	$('#measureTitle').val('');
	$('#layerTable tr:gt(0)').remove();
	changeMeasType(2);
	$('#measureDialog').dialog('open');
}

function editMeas() {
	if (currMeasure == null) return;
	$('#measureTitle').val($(currMeasure).text());
	changeMeasType(2);
	$('#measureDialog').dialog('open');
}

function deleteMeas() {
	if (currMeasure == null || !$(currMeasure).hasClass('checked')) return;
	treeCheck(currMeasure);
	juhe();
}

// 计算类型：2为循环型，3为聚合型
function changeMeasType(type) {
	document.getElementById('measureType' + type).checked = true;
	$('#circleTypeExps').toggle(type == 2);
	$('#aggreTypeExps').toggle(type == 3);
}

function changeMeasDim(dim) {
	$('#layerTable tr:gt(0)').remove();
}

// 所选维的层的下拉框
function getLayerSelect(dim) {
	var s = '<select>';
	for (var i = 0; i < dimsLayers.length; i++) {
		if (dimsLayers[i][0] != dim) continue;
		for (var j = 1; j < dimsLayers[i].length; j++) {
			if (dimsLayers[i][j]) s += '<option>' + dimsLayers[i][j] + '</option>';
		}
	}
	return s + '</select>';
}

function addLayer(analyze, range, select) {
	var tr = $('<tr><td>' + select + '</td><td>' + select + '</td><td align=center><a href="#">删除</a></td></tr>');
	if (analyze) tr.find('select:eq(0)').val(analyze);
	if (range) tr.find('select:eq(1)').val(range);
	tr.find('a').click(function() { tr.remove(); return false; });
	$('#layerTable').append(tr);
}

// 定义分析：标题、维、计算式及各分析层和参考层
function submitAnalyzes() {
	var type = document.getElementById('measureType3').checked ? 3 : 2;
	var layers = [];
	$('#layerTable tr:gt(0)').each(function() {
		layers.push($(this).find('select:eq(0)').val() + ':' + $(this).find('select:eq(1)').val());
	});
	var a = [type, $('#measureTitle').val(), $('#relativeDim').val(),
		$(type == 3 ? '#aggreCalcExp' : '#circleCalcExp').val(), layers.join(';')];
	$('#measureDialog').dialog('close');
	dmRequest(olapParams(16, { analyzes: a.join('|') }), function() { juhe(); });
}

// 条件外观
var expFonts = ['宋体', '黑体', '楷体', 'Arial'];

function addExp() {
	var fonts = '<select><option></option>';
	for (var i = 0; i < expFonts.length; i++) fonts += '<option>' + expFonts[i] + '</option>';
	var tr = $('<tr><td><input style="width:165px"></td><td>' + fonts + '</select><input size=2></td>'
		+ '<td><input type=checkbox><input type=checkbox><input type=checkbox></td>'
		+ '<td><input type=color value="#000000"></td><td><input type=color value="#ffffff"></td>'
		+ '<td>示例</td><td align=center><a href="#">删除</a></td></tr>');
	tr.find('a').click(function() { tr.remove(); return false; });
	tr.find('input, select').change(function() {
		var c = tr.find('td:eq(5)')[0], box = tr.find('input[type=checkbox]');
		c.style.fontFamily = tr.find('select').val();
		c.style.fontWeight = box[0].checked ? 'bold' : 'normal';
		c.style.fontStyle = box[1].checked ? 'italic' : 'normal';
		c.style.textDecoration = box[2].checked ? 'underline' : 'none';
		c.style.color = tr.find('input[type=color]:eq(0)').val();
		c.style.backgroundColor = tr.find('input[type=color]:eq(1)').val();
	});
	$('#expTable').append(tr);
}

function submitExps() {
	var exps = [];
	$('#expTable tr:gt(0)').each(function() {
		var tr = $(this), box = tr.find('input[type=checkbox]');
		var exp = tr.find('input:eq(0)').val();
		if (exp.length == 0) return;
		exps.push({ exp: exp, font: tr.find('select').val(), size: parseInt(tr.find('input:eq(1)').val()) || 0,
			b: box[0].checked, i: box[1].checked, u: box[2].checked,
			color: tr.find('input[type=color]:eq(0)').val(), bg: tr.find('input[type=color]:eq(1)').val() });
	});
	$('#expsDialog').dialog('close');
	olapDo(31, { cid: currCid, exps: JSON.stringify(exps) });
}

// 统计图上的链接：钻取统计图，链接上加本分析的olapId
function link(url) {
	$.get(url + '&olapId=' + encodeURIComponent(olapId), function(html) { document.getElementById('_olapGraph').innerHTML = html; }, 'text');
}

function needCell() {
	if (currCid == null) alert('请先点中一个单元格');
	return currCid != null;
}

// 维的显示层：层名以逗号分隔
function setDimLayers() {
	var dims = [];
	for (var i = 0; i < dimsLayers.length; i++) dims.push(dimsLayers[i][0]);
	var dim = prompt('维名（' + dims.join(',') + '）', dims[0] || '');
	if (!dim) return;
	var layers = '';
	for (i = 0; i < dimsLayers.length; i++) if (dimsLayers[i][0] == dim) layers = dimsLayers[i].slice(1).join(',');
	layers = prompt('显示的层', layers);
	if (layers != null) olapDo(13, { dim: dim, layers: layers });
}

$(function() {
	$('#myolaptab').tabs();
	$('#styleDialog').dialog({ autoOpen: false, width: 300 });
	$('#expsDialog').dialog({ autoOpen: false, width: 720 });
	$('#measureDialog').dialog({ autoOpen: false, width: 340 });
	$('.sortConnector').sortable({ connectWith: '.sortConnector', items: '> div[dndData]', update: function(e, ui) {
		if (ui.sender == null) juhe();
	} });
	initTree('measureTree', function(a) { currMeasure = a; juhe(); });
	initTree('dimTreeDiv', null);
	$('#_olapDiv').on('click', 'td, th', function() {
		currCid = this.id;
		if ($(this).attr('ex') != null) olapDo(2, { cid: this.id });
	}).on('dblclick', 'td.olapValue', function() {
		window.open(dmUrl({ action: 17, olapId: olapId, cid: this.id }));
	});
	if (hideNorth) $('#_toolbarDiv').hide();
	if (hideWest) $('#_leftDiv').hide();
	if (hideEast) $('#_olapGraph').hide();
	olapToolbar();
	if (showRelationChart) olapChart(19, {});
});
