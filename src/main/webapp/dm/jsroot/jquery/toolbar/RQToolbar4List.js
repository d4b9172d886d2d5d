/*
 * 列表页面的工具条
 */
function listToolbar() {
	dmToolbar([
		['保存', function() { listAction('save'); }],
		['追加', function() { listAction('add'); }],
		['插入', function() { listAction('insert'); }],
		['删除', function() { listAction('delete'); }],
		['|'],
		['刷新', function() { listAction('refresh'); }],
		['排序', function() { $('#sortExpDialog').dialog('open'); }],
		['过滤', function() { $('#filterExpDialog').dialog('open'); }],
		['重置', function() { listAction('reset'); }],
		['|'],
		['首页', function() { listGoto(1); }],
		['上页', function() { listGoto(currBand - 1); }],
		['', '<span id="listPage"></span>'],
		['下页', function() { listGoto(currBand + 1); }],
		['末页', function() { listGoto(bandCount); }]
	]);
}
