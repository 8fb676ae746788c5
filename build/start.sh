#!/usr/bin/env bash
# Starts the program here: the backend stand-in on this machine, then the app under Robolectric (its host here)
# from its launcher activity, printing what each screen shows. `bash build/start.sh accueil` begins behind the
# integrity check, at home, with a session from the sign-in and backend stand-ins.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B surefire:test -Dtest=Lancement -Dm300.depart="${1:-connexion}" -DtrimStackTrace=false
