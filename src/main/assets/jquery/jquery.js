/* A few lines standing in for jQuery: the pages and the app's ONREADY scripts use only $(fn), $(selector).show(),
   .hide() and .html(text). */
function $(a) {
	if (typeof a === 'function') { document.addEventListener('DOMContentLoaded', a); return; }
	var n = document.querySelectorAll(a);
	var o = {
		show: function () { n.forEach(function (e) { e.style.display = 'block'; }); return o; },
		hide: function () { n.forEach(function (e) { e.style.display = 'none'; }); return o; },
		html: function (h) { n.forEach(function (e) { e.innerHTML = h; }); return o; }
	};
	return o;
}
/* Hands a form's action to the app: JSListener.RetrieveData(json{urn,...}) */
function send(o) { JSListener.RetrieveData(JSON.stringify(o)); }
function val(id) { return document.getElementById(id).value; }
