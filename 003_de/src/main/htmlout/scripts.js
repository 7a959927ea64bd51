// Viewer of the javaPrint HTML output (htmlout.jar). index.html opens the frameset index2.html;
// each page file is loaded into the hidden frame "dataframe" and its content is copied into the
// frames: column heads (colfixed, colfloat), data (fixeddata, floatdata) and navigation (naviframe).
// position.css, written per job, shifts each copy so that every frame shows its part of the page.

var firstPage = "";
var shownComment = null;

function testBrowser() {
  if (document.getElementById && window.frames) location.replace("index2.html");
}

// Loads a page into the data frame; returns false so that a link calling it does not navigate.
function initData(page) {
  var t = top;
  if (t.firstPage == "") t.firstPage = page;
  var frame = t.document.getElementsByName("dataframe")[0];
  frame.onload = showData;
  t.frames["dataframe"].location.href = page;
  return false;
}

function content(doc) {
  var body = doc.getElementById("content") || doc.body;
  var copy = body.cloneNode(true);
  var nav = copy.querySelectorAll("#htmldata, #htmldataButtons, script");
  for (var i = 0; i < nav.length; i++) nav[i].parentNode.removeChild(nav[i]);
  return copy.innerHTML;
}

function showData() {
  var t = top;
  var doc = t.frames["dataframe"].document;
  if (doc.getElementById("chart")) return;
  var html = content(doc);
  var parts = ["colfixed", "colfloat", "fixeddata", "floatdata"];
  var frames = ["colfixed", "colfloat", "fixedframe", "floatframe"];
  for (var i = 0; i < parts.length; i++) {
    var div = t.frames[frames[i]].document.getElementById(parts[i]);
    if (div) div.innerHTML = html;
  }
  if (t.frames["dataframe"].loadContent) t.frames["dataframe"].loadContent();
  initNavi();
  t.frames["floatframe"].scrollTo(0, 0);
}

// Fills the navigation frame with the combos and buttons of the page in the data frame.
function initNavi() {
  var t = top;
  if (!t.frames["dataframe"] || !t.frames["naviframe"]) return;
  var doc = t.frames["dataframe"].document;
  var navi = t.frames["naviframe"].document;
  var data = doc.getElementById("htmldata");
  var buttons = doc.getElementById("htmldataButtons");
  if (data && navi.getElementById("navi")) navi.getElementById("navi").innerHTML = data.innerHTML;
  if (buttons && navi.getElementById("naviButtons")) navi.getElementById("naviButtons").innerHTML = buttons.innerHTML;
}

// The floating data frame scrolls; the column heads follow horizontally, the fixed data vertically.
function syncScroll() {
  var t = top;
  var f = t.frames["floatframe"];
  t.frames["colfloat"].scrollTo(f.scrollX, 0);
  t.frames["fixedframe"].scrollTo(0, f.scrollY);
}

function selectLevel(n) {
  var select = top.frames["naviframe"].document.forms["selectIt"]["level" + n];
  var page = select.options[select.selectedIndex].value;
  if (page == "") return;
  if (page == "index.html") initData(top.firstPage);
  else if (/\.html(#.*)?$/.test(page) && page.indexOf(":") < 0) initData(page);
  else window.open(page, "_blank");
}
function selectLevel0() { selectLevel(0); }
function selectLevel1() { selectLevel(1); }
function selectLevel2() { selectLevel(2); }
function selectLevel3() { selectLevel(3); }
function selectLevel4() { selectLevel(4); }
function selectLevel5() { selectLevel(5); }
function selectLevel6() { selectLevel(6); }
function selectLevel7() { selectLevel(7); }
function selectLevel8() { selectLevel(8); }
function selectLevel9() { selectLevel(9); }

function clickHtmlButton(page) {
  return initData(page);
}

function openChart(page) {
  window.open(page, "chart", "width=800,height=600,resizable=yes,scrollbars=yes");
}

// A chart page stands alone in its window: without the navigation of the page.
function loadChart() {
  var ids = ["htmldata", "htmldataButtons"];
  for (var i = 0; i < ids.length; i++) {
    var e = document.getElementById(ids[i]);
    if (e) e.style.display = "none";
  }
}

// Shows the comment box with the id below the text; without an id hides the one shown.
function toggleComment(id, offset) {
  if (shownComment) shownComment.style.display = "none";
  shownComment = null;
  if (!id) return;
  var e = document.getElementById(id);
  if (!e) return;
  e.style.display = "block";
  if (offset) e.style.marginTop = offset + "px";
  shownComment = e;
}

function disableSelection() {
  return false;
}
