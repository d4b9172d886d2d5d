/*
 * 过滤条件的编辑表格（conditionTable）：每行为左括号、条件名称、比较符、条件值、右括号、逻辑符；
 * fields为可选的字段{name,value,type,viewStyle}，conditions为已有的条件；
 * getConditions()把各行连成DMServlet的过滤条件串：行间以"_;_"分隔，行内各项以"_,_"分隔
 */
var comQuery = {
	fields: [],
	conditions: [],
	calIcon: null,
	fieldColWidth: 120,
	advanced: true,
	operators: [['s_1', '等于'], ['s_2', '不等于'], ['s_3', '大于'], ['s_4', '大于等于'], ['s_5', '小于'],
		['s_6', '小于等于'], ['s_7', '为空'], ['s_8', '不为空'], ['s_9', '包含'], ['s_10', '不包含'],
		['s_11', '大于并且小于'], ['s_12', '大于等于并且小于等于'], ['s_13', '小于或者大于'], ['s_14', '大于等于或者小于等于']],

	table: function() {
		return document.getElementById('conditionTable');
	},

	options: function(list, value) {
		var s = '';
		for (var i = 0; i < list.length; i++) {
			s += '<option value="' + list[i][0] + '"' + (list[i][0] == value ? ' selected' : '') + '>' + list[i][1] + '</option>';
		}
		return s;
	},

	field: function(name) {
		for (var i = 0; i < this.fields.length; i++) if (this.fields[i].value == name) return this.fields[i];
		return this.fields[0];
	},

	// 条件值的输入：按字段的编辑方式为输入框、日期、复选框或下拉框
	valueInput: function(field, value) {
		var style = field ? field.viewStyle : 'input';
		value = value == null ? '' : String(value).replace(/"/g, '&quot;');
		if (style.indexOf('select:') == 0 || style.indexOf('checkbox:') == 0) {
			var items = style.substring(style.indexOf(':') + 1).split(','), list = [];
			for (var i = 0; i < items.length; i++) {
				var p = items[i].split('|');
				list.push([p[0], p.length > 1 ? p[1] : p[0]]);
			}
			return '<select class="cqValue">' + this.options(list, value) + '</select>';
		}
		var s = '<input class="cqValue" style="width:70px" value="' + value + '">';
		if (style == 'calendar') {
			s += '<img style="cursor:pointer;vertical-align:middle" onclick="showIxbetoCalendar(this.previousSibling)" src="'
				+ contextPath + '/' + this.calIcon + '">';
		}
		return s;
	},

	addRow: function(c, before) {
		var self = this, f = this.field(c.fieldValue), fieldList = [];
		for (var i = 0; i < this.fields.length; i++) fieldList.push([this.fields[i].value, this.fields[i].name]);
		var tr = this.table().insertRow(before == null ? -1 : before);
		tr.innerHTML = '<td><select class="cqLeft">' + this.options([['', ''], ['(', '(']], c.left) + '</select></td>'
			+ '<td><select class="cqField" style="width:' + this.fieldColWidth + 'px">' + this.options(fieldList, f ? f.value : '') + '</select></td>'
			+ '<td><select class="cqOperator">' + this.options(this.operators, c.operator) + '</select></td>'
			+ '<td><span>' + this.valueInput(f, c.value_1) + '</span><span>' + this.valueInput(f, c.value_2) + '</span></td>'
			+ '<td><select class="cqRight">' + this.options([['', ''], [')', ')']], c.right) + '</select></td>'
			+ '<td><select class="cqLogic">' + this.options([['&&', '而且'], ['||', '或者']], c.logic) + '</select></td>'
			+ '<td><a href="javascript:void(0);">插入</a> <a href="javascript:void(0);">删除</a></td>';
		var links = tr.getElementsByTagName('a');
		links[0].onclick = function() { self.addRow({}, tr.rowIndex); self.showMode(); };
		links[1].onclick = function() { self.table().deleteRow(tr.rowIndex); };
		tr.querySelector('.cqField').onchange = function() {
			var nf = self.field(this.value), spans = tr.cells[3].getElementsByTagName('span');
			spans[0].innerHTML = self.valueInput(nf, '');
			spans[1].innerHTML = self.valueInput(nf, '');
		};
		tr.querySelector('.cqOperator').onchange = function() { self.showValue2(tr); };
		this.showValue2(tr);
	},

	// 区间比较符（s_11到s_14）有第二个值，为空、不为空没有值
	showValue2: function(tr) {
		var op = parseInt(tr.querySelector('.cqOperator').value.substring(2));
		var spans = tr.cells[3].getElementsByTagName('span');
		spans[0].style.display = op == 7 || op == 8 ? 'none' : '';
		spans[1].style.display = op >= 11 ? '' : 'none';
	},

	init: function() {
		for (var i = 0; i < this.conditions.length; i++) this.addRow(this.conditions[i]);
		if (this.conditions.length == 0) this.addRow({});
		var add = document.createElement('a');
		add.href = 'javascript:void(0);';
		add.appendChild(document.createTextNode('增加条件'));
		var self = this;
		add.onclick = function() { self.addRow({}); self.showMode(); };
		document.getElementById('buttomBar').appendChild(add);
		this.showMode();
	},

	// 高级设置时可以设括号和逻辑符，否则各条件都要满足
	switchMode: function(toggle) {
		if (toggle) this.advanced = !this.advanced;
		document.getElementById('switchBut').innerHTML = this.advanced ? '取消高级设置' : '高级设置';
		this.showMode();
	},

	showMode: function() {
		var rows = this.table().rows;
		for (var i = 0; i < rows.length; i++) {
			var show = this.advanced ? '' : 'none';
			rows[i].cells[0].style.display = show;
			rows[i].cells[4].style.display = show;
			rows[i].cells[5].style.display = show;
		}
	},

	getConditions: function() {
		var rows = this.table().rows, s = [];
		for (var i = 1; i < rows.length; i++) {
			var r = rows[i], v = r.querySelectorAll('.cqValue');
			var adv = this.advanced;
			s.push([adv ? r.querySelector('.cqLeft').value : '', r.querySelector('.cqField').value,
				r.querySelector('.cqOperator').value, v[0].value, v[1].value, adv ? r.querySelector('.cqRight').value : '',
				i == rows.length - 1 ? '' : (adv ? r.querySelector('.cqLogic').value : '&&'), -1].join('_,_'));
		}
		return s.join('_;_');
	}
};
