#!/usr/bin/env bash
# Stops the stand-in for the app's real download server of its databases, started by start.sh.
# Usage: bash stubs/server/stop.sh [port]   (default 8765)
set -euo pipefail
PORT=${1:-8765}
PIDFILE=${TMPDIR:-/tmp}/download-server-$PORT.pid
[ -f "$PIDFILE" ] || exit 0
PID=$(cat "$PIDFILE")
if ps -p "$PID" -o args= 2>/dev/null | grep -q download_server.py; then
    kill "$PID"
    for _ in $(seq 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.1
    done
fi
rm -f "$PIDFILE"
