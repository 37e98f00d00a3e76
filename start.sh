#!/usr/bin/env bash
# Starts the program under Robolectric against the backend stand-in:
#   bash start.sh [activity class] [name=value ...]   (value: digits -> long, int:N -> int, true/false)
# prints the screen's visible texts and writes start.png.
cd "$(dirname "$0")"
activity="${1:-}"; shift || true
exec mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.extras="$*" -Dstart.png="$(pwd)/start.png"
