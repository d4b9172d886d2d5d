/*
 * 条件值的日历（IE浏览器）：没有自带的日期选择，用jQuery UI的datepicker，日期形如2010-01-31
 */
function _createIxbetoCalendar() {
	$.datepicker.setDefaults({ dateFormat: 'yy-mm-dd' });
}

function showIxbetoCalendar(input) {
	if (!$(input).hasClass('hasDatepicker')) $(input).datepicker();
	$(input).datepicker('show');
}
