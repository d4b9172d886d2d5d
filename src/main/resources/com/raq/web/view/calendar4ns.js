/*
 * 条件值的日历（非IE浏览器）：用浏览器自带的日期选择
 */
function _createIxbetoCalendar() {
}

function showIxbetoCalendar(input) {
	input.type = 'date';
	if (input.showPicker) input.showPicker();
	else input.focus();
}
