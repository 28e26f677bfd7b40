#!/bin/sh
# Runs one command with the backend up: starts it, runs the command, stops it, exits with the command's status.
dir="$(dirname "$0")"
sh "$dir/start.sh" || exit 1
"$@"
status=$?
sh "$dir/stop.sh"
exit $status
