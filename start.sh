#!/usr/bin/env bash
# Starts the stand-in backend and runs the app under Robolectric from its launcher activity;
# the screen it reaches is written to target/main-screen.png. Usage: bash start.sh [app id]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dapp.id="${1:-com.zenbetix.petservice.mobileapp.v1}" -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
