#!/usr/bin/env bash
# Builds and tests each app of the family that a test needs: the resource APPID is compiled in,
# so every app id is its own build (-Dapp.id), running its own tests.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest='!Manager*Test,!Reformabit*Test' -Dsurefire.failIfNoSpecifiedTests=false
mvn -B -q test -Dapp.id=com.zenbetix.appbuilder.manager -Dtest='Manager*Test' -Dsurefire.failIfNoSpecifiedTests=false
mvn -B -q test -Dapp.id=com.zenbetix.sports.reformabit -Dtest='Reformabit*Test' -Dsurefire.failIfNoSpecifiedTests=false
