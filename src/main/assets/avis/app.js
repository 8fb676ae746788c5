'use strict';
// Avis d'absence : chaque appel à l'API passe par le pont AvisAbsenceAndroid de l'appli,
// qui répond par window.__passerelleReponse(idRequete, {statut, entetes, corps_b64}).

var attentes = {}, compteur = 0, avisCourant = null;

function $(sel, racine) { return (racine || document).querySelector(sel); }

function versB64(octets) {
  var s = '';
  for (var i = 0; i < octets.length; i += 0x8000) s += String.fromCharCode.apply(null, octets.subarray(i, i + 0x8000));
  return btoa(s);
}

function depuisB64(texte) {
  var s = atob(texte || ''), octets = new Uint8Array(s.length);
  for (var i = 0; i < s.length; i++) octets[i] = s.charCodeAt(i);
  return octets;
}

window.__passerelleReponse = function (idRequete, reponse) {
  var attente = attentes[idRequete];
  if (!attente) return;
  delete attentes[idRequete];
  var r = { statut: reponse.statut, type: (reponse.entetes || {})['Content-Type'] || '', octets: depuisB64(reponse.corps_b64) };
  if (/json/.test(r.type)) {
    try { r.donnees = JSON.parse(new TextDecoder().decode(r.octets)); } catch (e) { r.donnees = null; }
  }
  if (r.statut >= 400) {
    var d = r.donnees || {}, texte = d.detail || d.erreur || ('Erreur ' + r.statut + '.');
    var erreur = new Error(typeof texte === 'string' ? texte : JSON.stringify(texte));
    erreur.statut = r.statut;
    attente.rejeter(erreur);
  } else attente.resoudre(r);
};

// corps : objet (envoyé en JSON), Uint8Array (envoyé tel quel) ou rien.
function appel(methode, chemin, corps, contentType) {
  return new Promise(function (resoudre, rejeter) {
    var id = 'r' + (++compteur);
    if (corps != null && !(corps instanceof Uint8Array)) {
      corps = new TextEncoder().encode(JSON.stringify(corps));
      contentType = contentType || 'application/json';
    }
    var requete = { methode: methode, chemin: chemin, entetes: {}, corps_b64: corps ? versB64(corps) : '' };
    if (contentType) requete.entetes['Content-Type'] = contentType;
    attentes[id] = { resoudre: resoudre, rejeter: rejeter };
    try {
      AvisAbsenceAndroid.envoyer(id, JSON.stringify(requete));
    } catch (e) {
      delete attentes[id];
      rejeter(new Error("L'application ne répond pas."));
    }
  });
}

function multipart(champs) {
  var limite = '----AvisAbsence' + Date.now() + Math.random().toString(16).slice(2);
  var enc = new TextEncoder(), morceaux = [], taille = 0;
  Object.keys(champs).forEach(function (nom) {
    var v = champs[nom], entete = '--' + limite + '\r\nContent-Disposition: form-data; name="' + nom + '"';
    if (v.octets) entete += '; filename="' + v.nomFichier.replace(/["\r\n]/g, '_') + '"\r\nContent-Type: ' + (v.type || 'application/octet-stream');
    morceaux.push(enc.encode(entete + '\r\n\r\n'), v.octets || enc.encode(String(v)), enc.encode('\r\n'));
  });
  morceaux.push(enc.encode('--' + limite + '--\r\n'));
  morceaux.forEach(function (m) { taille += m.length; });
  var corps = new Uint8Array(taille), pos = 0;
  morceaux.forEach(function (m) { corps.set(m, pos); pos += m.length; });
  return { corps: corps, type: 'multipart/form-data; boundary=' + limite };
}

function message(texte, erreur) {
  var p = $('#message');
  p.textContent = texte;
  p.className = erreur ? 'erreur' : 'ok';
  p.hidden = !texte;
  if (texte) window.scrollTo(0, 0);
}

// Lance une action et affiche son résultat ou son erreur.
function action(promesse, reussite) {
  return promesse.then(function (r) { if (reussite) message(reussite); return r; },
    function (e) { message(e.message, true); throw e; });
}

function remplir(form, donnees) {
  Array.prototype.forEach.call(form.elements, function (el) {
    if (!el.name || el.type === 'file' || !(el.name in donnees)) return;
    var v = donnees[el.name];
    if (v == null && el.tagName === 'SELECT') return;
    el.value = v == null ? '' : Array.isArray(v) ? v.join('\n') : v;
  });
}

function lire(form, noms) {
  var donnees = {};
  noms.forEach(function (nom) { donnees[nom] = form.elements[nom].value.trim(); });
  return donnees;
}

function echapper(t) {
  return String(t == null ? '' : t).replace(/[&<>"]/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; });
}

// --- Onglets ---
document.querySelectorAll('nav button').forEach(function (b) {
  b.addEventListener('click', function () {
    document.querySelectorAll('nav button').forEach(function (x) { x.classList.toggle('actif', x === b); });
    document.querySelectorAll('main > section').forEach(function (s) { s.hidden = s.id !== b.dataset.onglet; });
    message('');
  });
});

// --- Pharmacie ---
var PROFIL = ['nom', 'prenom_titulaire', 'nom_titulaire', 'adresse', 'email_ammps', 'email_conseil_regional'];
var SMTP = ['email_expediteur', 'smtp_hote', 'smtp_port', 'smtp_utilisateur', 'smtp_mot_de_passe', 'smtp_securite'];

function chargerPharmacie() {
  return appel('GET', '/avis-absence/ma-pharmacie').then(function (r) {
    remplir($('#form-pharmacie'), r.donnees || {});
  }, function (e) { message(e.message, true); });
}

$('#form-pharmacie').addEventListener('submit', function (ev) {
  ev.preventDefault();
  var form = ev.target, donnees = lire(form, PROFIL.concat(SMTP));
  donnees.smtp_port = parseInt(donnees.smtp_port, 10) || 587;
  donnees.emails_copies = form.elements.emails_copies.value.split(/[\s,;]+/).filter(Boolean);
  action(appel('PUT', '/avis-absence/ma-pharmacie', donnees), 'Profil enregistré.')
    .then(function (r) { remplir(form, r.donnees || {}); }, function () {});
});

$('#creer-compte').addEventListener('click', function () {
  var donnees = lire($('#form-pharmacie'), ['nom', 'prenom_titulaire', 'nom_titulaire', 'adresse']);
  if (!donnees.nom) return message('Indiquez le nom de la pharmacie.', true);
  donnees.nom_pharmacie = donnees.nom;
  action(appel('POST', '/auth/creer-compte', donnees), 'Compte créé.').then(chargerPharmacie, function () {});
});

$('#form-test').addEventListener('submit', function (ev) {
  ev.preventDefault();
  message('Envoi en cours…');
  action(appel('POST', '/avis-absence/ma-pharmacie/tester-email', lire(ev.target, ['destinataire'])))
    .then(function (r) { message((r.donnees && r.donnees.message) || 'E-mail de test envoyé.'); }, function () {});
});

// --- Cachets (titulaire : /avis-absence/ma-pharmacie, remplaçant : /avis-absence/remplacants/{id}) ---
function blocCachet(conteneur, base) {
  conteneur.innerHTML = '';
  conteneur.appendChild($('#modele-cachet').content.cloneNode(true));
  var form = $('form', conteneur), img = $('img', conteneur), vide = $('.apercu span', conteneur);

  function apercu() {
    appel('GET', base + '/cachet-signature-apercu').then(function (r) {
      if (img.src) URL.revokeObjectURL(img.src);
      img.src = URL.createObjectURL(new Blob([r.octets], { type: r.type || 'image/png' }));
      img.hidden = false; vide.hidden = true;
    }, function () { img.hidden = true; vide.hidden = false; });
  }

  form.addEventListener('submit', function (ev) {
    ev.preventDefault();
    var fichier = form.elements.fichier.files[0];
    if (!fichier) return message('Choisissez une image.', true);
    fichier.arrayBuffer().then(function (tampon) {
      var m = multipart({
        fichier: { octets: new Uint8Array(tampon), nomFichier: fichier.name, type: fichier.type },
        largeur_cm: form.elements.largeur_cm.value, hauteur_cm: form.elements.hauteur_cm.value,
        forme: form.elements.forme.value
      });
      return action(appel('POST', base + '/cachet-signature', m.corps, m.type), 'Cachet enregistré.');
    }).then(function () { form.elements.fichier.value = ''; apercu(); }, function () {});
  });

  $('.supprimer', conteneur).addEventListener('click', function () {
    if (!confirm('Supprimer ce cachet ?')) return;
    action(appel('DELETE', base + '/cachet-signature'), 'Cachet supprimé.').then(apercu, function () {});
  });
  apercu();
}

// --- Remplaçants ---
function chargerRemplacants() {
  return appel('GET', '/avis-absence/remplacants').then(function (r) {
    var liste = r.donnees || [], ul = $('#liste-remplacants'), choix = $('#form-avis').elements.remplacant_id;
    var choisi = choix.value;
    ul.innerHTML = liste.length ? '' : '<li>Aucun remplaçant.</li>';
    choix.length = 1;
    liste.forEach(function (rp) {
      var li = document.createElement('li'), nom = (rp.prenom || '') + ' ' + (rp.nom || '');
      li.innerHTML = '<span>' + echapper(nom) + ' <small>' + echapper(rp.email || 'sans e-mail') + '</small></span>' +
        '<button type="button" class="modifier">Modifier</button><button type="button" class="supprimer">Supprimer</button>';
      $('.modifier', li).addEventListener('click', function () { editerRemplacant(rp.id); });
      $('.supprimer', li).addEventListener('click', function () { supprimerRemplacant(rp.id, nom); });
      ul.appendChild(li);
      choix.add(new Option(nom, rp.id));
    });
    choix.value = choisi;
  }, function (e) { message(e.message, true); });
}

function nouveauRemplacant() {
  var form = $('#form-remplacant');
  form.reset();
  form.elements.id.value = '';
  $('#titre-remplacant').textContent = 'Nouveau remplaçant';
  $('#cachet-remplacant').hidden = true;
}

function editerRemplacant(id) {
  action(appel('GET', '/avis-absence/remplacants/' + id)).then(function (r) {
    var form = $('#form-remplacant'), rp = r.donnees || {};
    remplir(form, rp);
    form.elements.id.value = id;
    $('#titre-remplacant').textContent = 'Remplaçant : ' + (rp.prenom || '') + ' ' + (rp.nom || '');
    var bloc = $('#cachet-remplacant');
    bloc.hidden = false;
    blocCachet($('div', bloc), '/avis-absence/remplacants/' + id);
  }, function () {});
}

function supprimerRemplacant(id, nom) {
  if (!confirm('Supprimer ' + nom + ' ?')) return;
  action(appel('DELETE', '/avis-absence/remplacants/' + id), 'Remplaçant supprimé.').then(function () {
    if ($('#form-remplacant').elements.id.value === String(id)) nouveauRemplacant();
    chargerRemplacants();
  }, function () {});
}

$('#nouveau-remplacant').addEventListener('click', nouveauRemplacant);

$('#form-remplacant').addEventListener('submit', function (ev) {
  ev.preventDefault();
  var form = ev.target, id = form.elements.id.value, donnees = lire(form, ['prenom', 'nom', 'email']);
  var requete = id ? appel('PUT', '/avis-absence/remplacants/' + id, donnees) : appel('POST', '/avis-absence/remplacants', donnees);
  action(requete, 'Remplaçant enregistré.').then(function (r) {
    chargerRemplacants();
    if (!id && r.donnees && r.donnees.id != null) editerRemplacant(r.donnees.id);
  }, function () {});
});

// --- Avis ---
$('#form-avis').addEventListener('submit', function (ev) {
  ev.preventDefault();
  var form = ev.target, donnees = lire(form, ['date_debut', 'date_fin', 'motif']);
  if (donnees.date_fin < donnees.date_debut) return message('La date de fin précède la date de début.', true);
  if (form.elements.remplacant_id.value) donnees.remplacant_id = Number(form.elements.remplacant_id.value);
  action(appel('POST', '/avis-absence/generer', donnees), 'Avis généré.').then(function (r) {
    avisCourant = r.donnees;
    $('#titre-avis').textContent = 'Avis n° ' + avisCourant.id + ' — du ' + avisCourant.date_debut + ' au ' + avisCourant.date_fin;
    $('#liens-pdf').innerHTML = '';
    $('#resultats').innerHTML = '';
    $('#avis-genere').hidden = false;
  }, function () {});
});

var NOMS_COPIES = { 1: 'ammps', 2: 'conseil_regional' }, LIBELLES = { 1: 'Copie 1 (AMMPS)', 2: 'Copie 2 (conseil régional)' };

document.querySelectorAll('[data-copie]').forEach(function (b) {
  b.addEventListener('click', function () {
    var copie = b.dataset.copie, id = avisCourant.id;
    action(appel('GET', '/avis-absence/' + id + '/pdf/' + copie)).then(function (r) {
      var a = $('#pdf-' + copie) || $('#liens-pdf').appendChild(document.createElement('a'));
      if (a.href) URL.revokeObjectURL(a.href);
      a.id = 'pdf-' + copie;
      a.href = URL.createObjectURL(new Blob([r.octets], { type: 'application/pdf' }));
      a.download = 'avis_absence_' + NOMS_COPIES[copie] + '_' + id + '.pdf';
      a.textContent = 'Ouvrir ' + a.download;
      a.click();
    }, function () {});
  });
});

$('#envoyer-avis').addEventListener('click', function () {
  var id = avisCourant.id, ul = $('#resultats');
  ul.innerHTML = '';
  message('Envoi en cours…');
  action(appel('POST', '/avis-absence/' + id + '/envoyer')).then(function (r) {
    var d = r.donnees || {}, statuts = d.statuts || d.resultats || [], echecs = 0;
    statuts.forEach(function (s) {
      var li = document.createElement('li');
      li.className = s.ok ? 'ok' : 'erreur';
      li.textContent = (LIBELLES[s.numero] || 'Copie ' + s.numero) + ' : ' + (s.ok ? 'envoyée' : 'non envoyée — ' + (s.erreur || 'erreur'));
      ul.appendChild(li);
      if (!s.ok) echecs++;
    });
    message(echecs ? echecs + ' envoi(s) en échec.' : 'Avis envoyé.', echecs > 0);
    // Le plan d'envoi dit à qui les copies sont parties et quelles adresses manquent.
    return appel('GET', '/avis-absence/' + id + '/plan-envoi').then(function (p) {
      var plan = p.donnees || {}, copies = (plan.copies || {}).destinataires || [];
      (plan.officiels || []).forEach(function (o) {
        var li = document.createElement('li');
        li.textContent = LIBELLES[o.numero] + ' → ' + (o.etat === 'sans_adresse' ? 'sans adresse (à compléter dans le profil)' : o.destinataire);
        ul.appendChild(li);
      });
      var li = document.createElement('li');
      li.textContent = 'Copies pour information : ' + (copies.length ? copies.join(', ') : 'aucune');
      ul.appendChild(li);
    });
  }).catch(function () {});
});

blocCachet($('#cachet-titulaire'), '/avis-absence/ma-pharmacie');
chargerPharmacie();
chargerRemplacants();
