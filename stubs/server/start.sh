#!/usr/bin/env bash
# Starts the stand-in for the app's real download server of its databases (download_server.py) in
# the background on localhost, waits until it answers and writes its pid file.
# Usage: bash stubs/server/start.sh [port]   (default 8765, the port the app's URLs use)
set -euo pipefail
PORT=${1:-8765}
PIDFILE=${TMPDIR:-/tmp}/download-server-$PORT.pid
LOG=${TMPDIR:-/tmp}/download-server-$PORT.log
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "download server already running (pid $(cat "$PIDFILE"), port $PORT)"
    exit 0
fi
python3 "$(dirname "$0")/download_server.py" --port "$PORT" </dev/null >"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for _ in $(seq 50); do
    if python3 -c "import sys, urllib.request; urllib.request.urlopen('http://localhost:%s/bibles.sqlite' % sys.argv[1], timeout=2)" "$PORT" 2>/dev/null; then
        echo "download server on http://localhost:$PORT/ (pid $(cat "$PIDFILE"))"
        exit 0
    fi
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 0.2
done
echo "download server did not start; log $LOG:" >&2
cat "$LOG" >&2
kill "$(cat "$PIDFILE")" 2>/dev/null || true
rm -f "$PIDFILE"
exit 1
