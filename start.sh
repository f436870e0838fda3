#!/usr/bin/env bash
# Starts the program: broker, backend and video stand-ins on this machine, then the app under Robolectric from its
# launcher activity; each screen is printed and saved under target/screens/.
# Usage: ./start.sh [ACCOUNT PASSWORD]   (with an account, it logs in from the login screen)
cd "$(dirname "$0")"
args=()
[ -n "${1:-}" ] && args=(-Dlogin="$1" -Dpassword="${2:-}")
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" 2>&1 | grep -E '^(==|   |\[ERROR\]|Tests run)'
