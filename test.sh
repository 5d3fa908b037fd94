#!/usr/bin/env bash
# Builds and tests each app of the family that a test needs: the resource APPID is compiled in,
# so every app id is its own build (-Dapp.id), running its own tests.
set -euo pipefail
cd "$(dirname "$0")"
run() { mvn -B test -Dsurefire.failIfNoSpecifiedTests=false "$@" | grep -E "Tests run:|FAIL|ERROR|BUILD"; }
run -Dtest='*Test,!Manager*Test,!Reformabit*Test'
run -Dapp.id=com.zenbetix.appbuilder.manager -Dtest='Manager*Test'
run -Dapp.id=com.zenbetix.sports.reformabit -Dtest='Reformabit*Test'
