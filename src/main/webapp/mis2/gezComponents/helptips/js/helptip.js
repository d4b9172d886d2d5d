/* 帮助提示（gez:helpInfo 标签）：指针停在 div.helptips 的标记 span.helpButton 上时显示同一 div 中的
   提示文字 div.helpDivMsg，移开时隐藏。按事件所在的元素判断，页面中后写出的提示也起作用 */
(function () {
	function toggle(e, show) {
		var mark = e.target || e.srcElement;
		if (mark.className != "helpButton" || mark.parentNode.className != "helptips") {
			return;
		}
		var divs = mark.parentNode.getElementsByTagName("div");
		for (var i = 0; i < divs.length; i++) {
			if (divs[i].className == "helpDivMsg") {
				divs[i].style.display = show ? "block" : "none";
			}
		}
	}
	document.addEventListener("mouseover", function (e) { toggle(e, true); }, false);
	document.addEventListener("mouseout", function (e) { toggle(e, false); }, false);
})();
