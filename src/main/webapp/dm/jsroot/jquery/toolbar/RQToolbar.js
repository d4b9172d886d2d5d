/*
 * 交叉分析页面的工具条
 */
function olapToolbar() {
	var names = chartNames.length > 0 ? chartNames.split(',') : [], charts = '<select id="olapChartName">';
	for (var i = 0; i < names.length; i++) {
		charts += '<option' + (names[i] == currChartName ? ' selected' : '') + '>' + names[i] + '</option>';
	}
	var items = [
		['撤销', function() { olapDo(27, { type: 'undo' }); }],
		['重做', function() { olapDo(27, { type: 'redo' }); }],
		['|'],
		['汇总列', function() { olapDo(33, {}); }],
		['测度类型', function() { olapDo(34, {}); }],
		['测度值', function() { olapDo(35, {}); }],
		['显示层', setDimLayers],
		['|'],
		['风格', function() { if (needCell()) { $('#cs_cid').val(currCid); $('#styleDialog').dialog('open'); } }],
		['条件外观', function() { if (needCell()) $('#expsDialog').dialog('open'); }],
		['', '<select id="olapCss"><option value="">套用风格</option>' + cssOptions + '</select>'],
		['存为风格', function() {
			var name = needCell() ? prompt('风格名', '') : null;
			if (name) dmRequest(olapParams(40, { cid: currCid, css: name }), function() { location.reload(); });
		}],
		['|'],
		['钻取', function() { if (needCell()) window.open(dmUrl({ action: 17, olapId: olapId, cid: currCid })); }],
		['统计图', function() {
			showRelationChart = !showRelationChart;
			dmRequest(olapParams(38, {}), function() { olapChart(19, {}); });
		}],
		['', charts + '</select>'],
		['|'],
		['打印', dm_print],
		['导出Excel', function() { document.getElementById('excelFrame').src = dmUrl({ action: 10, olapId: olapId }); }]
	];
	if (needSetMtx) {
		items.push(['矩阵过滤', function() {
			var filter = prompt('矩阵的过滤表达式', '');
			if (filter != null) olapDo(32, { filter: filter });
		}]);
	}
	dmToolbar(items);
	$('#olapCss').change(function() {
		if (this.value && needCell()) olapDo(39, { cid: currCid, css: this.value });
	});
	$('#olapChartName').change(function() { olapChart(37, { chartName: this.value }); });
}
