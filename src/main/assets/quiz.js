// Shared by every topic page. A page sets `topic` (its score key prefix) and `questions`
// ({q: prompt, a: answer, points, games: [FullScreenActivity keys]}) before including this file,
// and may set `links` ([[text, href]]). Talks to QuestionsScreen through the `app` bridge and alert().
var current = 0;

function key(i) { return topic + "Q" + (i + 1); }

function done(i) { return app.checkFinishedQ(key(i)) != 0; }

function render() {
  var html = "<h2>" + document.title + "</h2><p>";
  for (var i = 0; i < questions.length; i++) {
    html += '<a href="#" onclick="current=' + i + ';render();return false;">' + (i == current ? "<b>" : "")
      + "Q" + (i + 1) + (done(i) ? " &#10003;" : "") + (i == current ? "</b>" : "") + "</a> ";
  }
  html += "</p>";
  var q = questions[current];
  if (q) {
    html += "<p>" + q.q + " (" + q.points + (q.points == 1 ? " point" : " points") + ")</p>"
      + '<input id="answer" autocomplete="off"> <button onclick="answer()">Check</button>';
    (q.games || []).forEach(function (g, n) {
      html += '<p><a href="#" onclick="app.fullscreen(\'' + g + '\');return false;">Play game ' + (n + 1) + "</a></p>";
    });
  }
  (window.links || []).forEach(function (l) { html += '<p><a href="' + l[1] + '">' + l[0] + "</a></p>"; });
  html += '<p><a href="?closeGame">Back to menu</a></p>';
  document.body.innerHTML = html;
}

function answer() {
  if (!app.ensureLogin()) {
    alert("Please login to continue");
    return;
  }
  var q = questions[current];
  if (document.getElementById("answer").value.trim().toLowerCase() != String(q.a).toLowerCase()) {
    alert("Try Again!");
    return;
  }
  if (app.checkFinishedQ(key(current)) == 0) {
    app.finishedQ(key(current), 1);
    app.addScores(topic + "Score", q.points);
  }
  render();
  alert(current == questions.length - 1 ? "CorrectEnd" : "Correct");
  if (questions.every(function (q, i) { return done(i); })) app.showFinishAllQuestions();
}

function goNextQuestion() {
  current = Math.min(current + 1, questions.length - 1);
  render();
}

function stay() {
  render();
}

function back() {
  location.href = "?closeGame";
}

window.onload = render;
