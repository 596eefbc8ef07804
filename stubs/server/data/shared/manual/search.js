
var marks = [], current = 0;
window.searchKeyword = function (word) {
  window.cancelSearch();
  var body = document.body.innerHTML, re = new RegExp('(' + word.replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + ')(?![^<]*>)', 'gi');
  document.body.innerHTML = body.replace(re, '<mark>$1</mark>');
  marks = document.getElementsByTagName('mark');
  current = 0;
  if (marks.length) marks[0].scrollIntoView();
  return marks.length;
};
window.nextKeywordResult = function () { if (marks.length) marks[current = (current + 1) % marks.length].scrollIntoView(); };
window.previousKeywordResult = function () { if (marks.length) marks[current = (current + marks.length - 1) % marks.length].scrollIntoView(); };
window.cancelSearch = function () { document.body.innerHTML = document.body.innerHTML.replace(/<\/?mark>/g, ''); marks = []; };
if (window._dsbridge) _dsbridge.supportDSBridge(null);
