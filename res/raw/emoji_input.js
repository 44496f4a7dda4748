var emojiInputTarget = null;
function emojiInputOpen() {
	emojiInputTarget = this;
	this.blur();
	location.href = 'jshandler:emoji:showDialog:' + encodeURIComponent(this.value.replace(/:/g, 'esc:'));
}
function setAction() {
	var list = document.querySelectorAll('textarea, input[type=text]');
	for (var i = 0; i < list.length; i++) {
		list[i].onfocus = emojiInputOpen;
	}
}
function setValue(s) {
	if (emojiInputTarget != null) {
		emojiInputTarget.value = s;
	}
}
function initFocus() {
	if (emojiInputTarget != null) {
		emojiInputTarget.blur();
	}
}
