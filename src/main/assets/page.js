function setCompany(name) { document.querySelectorAll('.company').forEach(function (e) { e.textContent = name; }); }
function textModify(name) { document.querySelectorAll('.app').forEach(function (e) { e.textContent = name; }); }
function setVipContent(text) { document.getElementById('content').textContent = '会员权益：' + text; }
function setNotice(text) { document.getElementById('notice').textContent = text; }
